package com.brinovik.ftpos.grid;

import org.eclipse.core.runtime.jobs.IJobChangeListener;

public interface DataAsyncProvider<R>
{
	/**
	 * Defaults allow at most 10 pages of 80 rows, 800 rows per load, before one extra probe page.
	 */
	public static final int DEFAULT_MAX_SEARCHES = 10;
	public static final int DEFAULT_BATCHSIZE = 80;
	
	void beforeStartLoadingGrid();
	
	<T> void startLoadingGrid(Class<T> entityClass, AbstractGridBuilder<R> gridBuilder);
	
	void interrupt();
	
	Filter getFilter();
	
	<T> R searchUniqueBean(Class<T> entityClass);
	
	/**
	 * Returns true when last data stripe was different of empty
	 */
	boolean isMaxSearchsReached();
	
	/**
	 * Indica que la consulta arroja resultados mayores a cero
	 */
	Boolean hasResults();
	
	void addJobChangeListener(final IJobChangeListener listener);
	void removeJobChangeListener(IJobChangeListener listener);
	
	void setFirstPageCache(boolean setFirstPageCache);
	
}
