/*
 * Serves search results from a collection held in memory instead of paged queries. The subclass's
 * search builds the whole result at once, so searchBeans returns it only for the first batch, and
 * searchUniqueBean returns a row only when exactly one matches. findByDescription filters the
 * collection by the text filter.
 */
package com.brinovik.ftpos.commons.search;

import com.brinovik.ftpos.grid.BaseDataAsyncProvider;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public abstract class ExistingListAsyncProvider<BeanType, RowType>  extends BaseDataAsyncProvider<RowType>{
	protected Collection<BeanType> list;

	public ExistingListAsyncProvider(Collection<BeanType> list) {super(); this.list = list;}

	protected abstract List<? extends RowType> search();

	protected <T> List<? extends RowType> searchBeans(Class<T> clazz, int fromIndex, int batchSize) {
	    // Any offset other than zero means the single batch was already delivered.
	    if(fromIndex != 0) {
        return new ArrayList<>();
	    }
	    return search();
	}

	@Override
	public <T> RowType searchUniqueBean(Class<T> clazz) {
	    List<? extends RowType> beans = this.search();
	    hasResults = (beans != null) && (!beans.isEmpty());
	    // Two or more matches still return null, though hasResults stays true.
	    if (hasResults && beans.size() == 1) {
	      return beans.get(0);
	    }
	    return null;
	}

	protected List<BeanType> findByDescription(){
		List<BeanType> filteredList = new ArrayList<BeanType>();

		if(list == null || list.isEmpty()){
			return filteredList;
		}

		if (!StringUtils.isEmpty(getFilter().getTextFilter())){
			for (BeanType bean :  list) {
				Method getDescripcionMethod = null;
				String descripcion = "";
				try {
					// A bean with no public getDescripcion is left out; if the call fails, the
					// description stays empty and cannot match a filter that is not empty.
					getDescripcionMethod = bean.getClass().getMethod("getDescripcion");
					descripcion = (String)getDescripcionMethod.invoke(bean);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (getDescripcionMethod != null){
					// The match is a case-sensitive prefix test: filter "Ca" keeps "Casa" but not
					// "casa".
					if (descripcion != null && descripcion.startsWith(this.getFilter().getTextFilter())) {
						filteredList.add(bean);
					}
				}
			}
		} else {
			filteredList.addAll(list);
		}

		return filteredList;
	}
}
