/*
 * Loads grid rows page by page on a background Eclipse job and feeds them into an
 * AbstractGridBuilder. searchUniqueBean fetches page 0 synchronously and, unless turned off
 * through setFirstPageCache, keeps that page so the next job pass reuses it instead of querying
 * again. startLoadingGrid records the builder and entity class, then either creates the job or
 * cancels the pass in progress, and schedules it. Subclasses supply searchBeans and may override
 * the batch size, the page cap and the casing of filter text.
 */
package com.brinovik.ftpos.grid;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.core.runtime.jobs.Job;

public abstract class BaseDataAsyncProvider<R> implements DataAsyncProvider<R>
{
	protected final Logger logger = Logger.getLogger(this.getClass());
	
	/**
	 * isFilterTextUpperCased runs during field initialization, before any subclass constructor
	 * body, so an override must not read subclass fields.
	 */
	private final Filter filters = new Filter(isFilterTextUpperCased());
	
	private Job job;
	
	private boolean maxSearchsReached = false;
	/**
	 * Stays null until searchUniqueBean first runs.
	 */
	protected Boolean hasResults;
	/**
	 * Raw row count of the current page. It is reset to null before each fetch so searchBeans can
	 * set it through setResultCountBeforeFiltering; if it stays null, the returned page size is
	 * used.
	 */
	protected Integer resultCountBeforeFiltering;
	protected List<? extends R> firstPageCache;
	private AbstractGridBuilder<R> gridBuilder;
	private Class<?> entityClass;
	private boolean setFirstPageCache = true;
	
	protected boolean isFilterTextUpperCased() {
		return true;
	}
	
	protected abstract <T> List<? extends R> searchBeans(Class<T> entityClass, int page, int batchSize);
	
	
	
	/* (non-Javadoc)
	 * @see com.brinovik.ftpos.grid.DataAsyncProvider#searchUniqueBean(java.lang.Class)
	 */
	@Override
	public <T> R searchUniqueBean(Class<T> entityClass)
	{
		// Always page 0 with the normal batch size, so a kept list matches what the job would
		// fetch first.
		List<? extends R> beans = searchBeans(entityClass, 0, getBatchSize());
		if (setFirstPageCache) {
			firstPageCache = beans;
		}
		hasResults = beans != null && !beans.isEmpty();
		// Returns a bean only for exactly one hit. Both none and several give null, and hasResults
		// tells those two cases apart.
		if (hasResults && beans.size() == 1) {
			return beans.get(0);
		}
		else {
			return null;
		}
	}
	
	/* (non-Javadoc)
	 * @see com.brinovik.ftpos.grid.DataAsyncProvider#hasResults()
	 */
	@Override
	public Boolean hasResults() {
		return hasResults;
	}
	
	protected void refreshGrid() {
		if (!isGridDisposed()) {
			gridBuilder.refresh();
		}
	}

	/**
	 * True both before any builder has been set and after the builder is disposed, so refreshGrid
	 * does nothing in either case.
	 */
	protected boolean isGridDisposed() {
		if (gridBuilder != null && !gridBuilder.isDisposed()) {
			return false;
		}
		return true;
	}
	
	/**
	 * Override this method to execute some code before start searching
	 */
	public void beforeStartLoadingGrid() {
	}

	/* (non-Javadoc)
	 * @see com.brinovik.ftpos.grid.DataAsyncProvider#startLoadingGrid(java.lang.Class, com.brinovik.ftpos.grid.AbstractGridBuilder)
	 */
	@Override
	public synchronized <T> void startLoadingGrid(final Class<T> clazz, final AbstractGridBuilder<R> gridBuilder)
	{
		this.gridBuilder = gridBuilder;
		this.entityClass = clazz;
		// The job is created once, and its run body reads the class and builder of the latest
		// call from the fields.
		if (job == null) {
			
			job = new Job("Search") {
				
				@Override
				protected IStatus run(IProgressMonitor monitor)
				{
					// These copies keep this pass on one builder and class even if a later
					// startLoadingGrid replaces the fields.
					final AbstractGridBuilder<R> gridBuilder = BaseDataAsyncProvider.this.gridBuilder;
					final Class<?> clazz = entityClass;
					beforeStartLoadingGrid();
					// Empties the grid before the first page arrives.
					gridBuilder.setGridRows(new ArrayList<R>());
					try {
						logger.debug("startLoadingGrid...");
						gridBuilder.setWaitCursor();
						
						// Progress total is the page cap, reached by calling worked(1) once
						// per page.
						monitor.beginTask("Search", getMaxSearches());
						int rowCount = 0;
						int i = 0;
						int iteraciones = 0;
						boolean hasMore = true;
						// Reset on every pass, so the flag reflects only the latest search.
						maxSearchsReached = false;
						// The builder's syncObject stays held for the whole paging loop.
						synchronized (gridBuilder.syncObject) {
							while (i < getMaxSearches() && !monitor.isCanceled() && hasMore) {
								rowCount = 0;
								iteraciones++;
								resultCountBeforeFiltering = null;
								
								if (!monitor.isCanceled()) {
									List<? extends R> newRows;							
									// The kept first page is used once and then cleared, so later
									// passes query page 0 again.
									if (i == 0 && firstPageCache != null) {
										newRows = firstPageCache;
										firstPageCache = null;
									}
									else {
										newRows = searchBeans(clazz, i, getBatchSize());
									}
									
									rowCount = newRows.size();
									
									if (resultCountBeforeFiltering == null) {
										resultCountBeforeFiltering = new Integer(rowCount);
									}
									
									// After the last allowed page, at index getMaxSearches()-1, a
									// full page triggers one probe of the next page. For example,
									// with a cap of 10 and a batch of 80, if page 9 returns 80
									// rows, page 10 is fetched and any row in it sets
									// maxSearchsReached.
									if (iteraciones == getMaxSearches() && resultCountBeforeFiltering.intValue() == getBatchSize() && !monitor.isCanceled()) {
										List<? extends R> lastNewRows = searchBeans(clazz, getMaxSearches(), getBatchSize());
										maxSearchsReached = lastNewRows.size() > 0;
									}
									
									gridBuilder.addGridRows(newRows);
									// A short page ends the loop: with a batch of 80, a raw count
									// of 35 stops it, while 80 continues.
									hasMore = resultCountBeforeFiltering.intValue() >= getBatchSize();
									
									monitor.worked(1);
								}
								
								// Selects the first loaded row right after page 0. The callback
								// only logs when the builder still reports no selection.
								if (i == 0 && rowCount > 0) {
									R row = gridBuilder.getGridRows().get(0);
									if (row != null) {
										
										gridBuilder.selectCell(row, new AbstractGridBuilder.Acknowledge() {
											
											@Override
											public void done() {
												R selrow = gridBuilder.getSelectedRow();
												if (selrow == null) {
													logger.error("Error al seleccionar fila!");
												}
											}
										});
									}
								}
								i++;
								
							}
						}
					} catch (Exception e) {
						logger.error(e.getMessage(), e);
						// Marking the monitor cancelled makes the pass end with CANCEL_STATUS.
						monitor.setCanceled(true);
					} finally {
						logger.debug("startLoadingGrid DONE");
						gridBuilder.setNormalCursor();
						monitor.done();
					}
					
					if (monitor.isCanceled()) {
						return Status.CANCEL_STATUS;
					}
					else {
						// On normal completion, selects the first row if nothing is selected yet.
						if (!gridBuilder.getGridRows().isEmpty()) {
							R row = gridBuilder.getGridRows().get(0);
							if (gridBuilder.getSelectedRow() == null && row != null) {
								gridBuilder.selectCell(row);
							}
						}
						return Status.OK_STATUS;
					}
					
				}
			};
		}
		else {
			// Cancels the pass in progress. The schedule call below queues the job again, and the
			// job manager starts it after the current run ends.
			interrupt();
		}
		
		job.schedule();
	}
	
	/* (non-Javadoc)
	 * @see com.brinovik.ftpos.grid.DataAsyncProvider#interrupt()
	 */
	@Override
	public void interrupt() {
		logger.warn("Búsqueda interrumpida!");
		// Does nothing when no job has been created yet.
		if (job != null) {
			job.cancel();
		}
	}
	
	/* (non-Javadoc)
	 * @see com.brinovik.ftpos.grid.DataAsyncProvider#getFilter()
	 */
	@Override
	public Filter getFilter() {
		return filters;
	}
	
	/* (non-Javadoc)
	 * @see com.brinovik.ftpos.grid.DataAsyncProvider#isMaxSearchsReached()
	 */
	@Override
	public boolean isMaxSearchsReached() {
		return maxSearchsReached;
	}
	
	public int getBatchSize() {
		return DEFAULT_BATCHSIZE;
	}
	
	public int getMaxSearches() {
		return DEFAULT_MAX_SEARCHES;
	}
	
	/* (non-Javadoc)
	 * @see com.brinovik.ftpos.grid.DataAsyncProvider#addJobChangeListener(org.eclipse.core.runtime.jobs.IJobChangeListener)
	 */
	@Override
	public void addJobChangeListener(IJobChangeListener listener) {
		// Call this only after startLoadingGrid has created the job.
		job.addJobChangeListener(listener);
	}
	
	/* (non-Javadoc)
	 * @see com.brinovik.ftpos.grid.DataAsyncProvider#removeJobChangeListener(org.eclipse.core.runtime.jobs.IJobChangeListener)
	 */
	@Override
	public void removeJobChangeListener(IJobChangeListener listener) {
		job.removeJobChangeListener(listener);
	}
	
	/**
	 * Determina si se debe guardar en un caché la primera página
	 * del datagrid (evita una consulta a la base de datos)
	 * Por defecto esta en true
	 */
	@Override
	public void setFirstPageCache(boolean setFirstPageCache) {
		this.setFirstPageCache = setFirstPageCache;
	}
	
	public void setResultCountBeforeFiltering(Integer resultCountBeforeFiltering) {
		this.resultCountBeforeFiltering = resultCountBeforeFiltering;
	}
}
