/*
 * Base for providers that load search results in batches. A subclass fetches one batch from a
 * start index, and start() runs an Eclipse Job that fetches the following batches and appends them
 * to the shared EventList under its write lock. The batch at index 0 is not loaded by the job;
 * searchBeans() returns it. setBeans must be called before start, and interrupt cancels the job
 * between batches.
 */
package com.brinovik.ftpos.commons.search.proveedor;

import ca.odell.glazedlists.EventList;

import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public abstract class BaseBeanAsyncGlazedProvider<T> {

	protected final Logger logger = Logger.getLogger(getClass());

	private Object filter;

	protected EventList<T> beans;

	private Job findJob;

	private int batchSize;

	public static Integer MAX_SEARCH_COUNT = 1000;

	public static final Integer DEFAULT_BATCH_SIZE = 50;

	public BaseBeanAsyncGlazedProvider() {
		super();
		setBatchSize(DEFAULT_BATCH_SIZE);
	}

	public BaseBeanAsyncGlazedProvider(int batchSize) {
		super();
		setBatchSize(batchSize);
	}

	public abstract List<T> searchBeans(int fromIndex);

	public List<T> searchBeans() {
		return searchBeans(0);
	}

	public void start() {
		findJob = new Job("Buscar") {

			@Override
			public IStatus run(IProgressMonitor monitor) {
				List<T> beansDB;
				monitor.beginTask("Buscar", IProgressMonitor.UNKNOWN);
				try {
					// Number of batches within the cap. With 1000 and the default 50 this is 20,
					// so the loop requests start indexes 50, 100 … 950. A batch size of 0 throws
					// ArithmeticException, which the catch turns into a cancel. A size above 1000
					// gives 0, and nothing is loaded.
					int maxItera = MAX_SEARCH_COUNT / getBatchSize();
					// Los lotes siguientes al primero se cargan en segundo plano
					for (int i = 1; (i < maxItera && !monitor.isCanceled()); i++) {
						beansDB = searchBeans(i * getBatchSize());
						// Si no se canceló agregamos los beans
						if (!monitor.isCanceled()) {
							beans.getReadWriteLock().writeLock().lock();
							try {
								beans.addAll(beansDB);
							} finally {
								beans.getReadWriteLock().writeLock().unlock();
							}
						}
					}
				} catch (Exception e) {
					logger.error(e.getMessage(), e);
					// Any failure ends the job with CANCEL_STATUS after it is logged.
					monitor.setCanceled(true);
				}
				if (monitor.isCanceled()) {
					return Status.CANCEL_STATUS;
				}
				return Status.OK_STATUS;
			}
		};
		findJob.setPriority(Job.DECORATE);
		findJob.schedule();
	}

	public void interrupt() {
		if (findJob != null) {
			findJob.cancel();
		}
	}

	public Object getFilter() {
		return filter;
	}

	public void setFilter(Object filter) {
		this.filter = filter;
	}

	public void dispose() {
	}

	public EventList<T> getBeans() {
		return beans;
	}

	public void setBeans(EventList<T> beans) {
		this.beans = beans;
	}

	public void setBatchSize(int batchSize) {
		this.batchSize = batchSize;
	}

	public int getBatchSize() {
		return batchSize;
	}
}
