/*
 * Batch provider that searches by name through an IGenericFindByNameManager, paging with the
 * inherited batch size and the requested start index.
 */
package com.brinovik.ftpos.commons.search.proveedor;

import com.brinovik.ftpos.commons.search.IGenericFindByNameManager;

import java.util.ArrayList;
import java.util.List;

public class GenericAsyncGlazedProvider<T> extends BaseBeanAsyncGlazedProvider<T> {

	private IGenericFindByNameManager<T> searchMgr;

	public static String NAME_FIELD = "nombre";

	public GenericAsyncGlazedProvider(IGenericFindByNameManager<T> manager) {
		this.searchMgr = manager;
	}

	@Override
	public List<T> searchBeans(int fromIndex) {
		// A null or blank filter yields an empty list without calling the manager. Otherwise the
		// untrimmed text is upper-cased, so the filter " ab " is sent as " AB ".
		if ((getFilter() == null) || getFilter().toString().trim().isEmpty()) {
			return new ArrayList<T>();
		} else {
			searchMgr.setMaxRows(getBatchSize());
			searchMgr.setFirstRow(fromIndex);
			return searchMgr.findByName(getFilter().toString().toUpperCase());
		}
	}

	public IGenericFindByNameManager<T> getSearchMgr() {
		return searchMgr;
	}

	public void setSearchMgr(IGenericFindByNameManager<T> searchMgr) {
		this.searchMgr = searchMgr;
	}
}
