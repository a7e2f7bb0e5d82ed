/*
 * Abstract Eclipse Job base holding a family, a cancel hook and an executor function for
 * subclasses, which supply run and may apply the executor to the monitor.
 */
package com.brinovik.ftpos.commons.event;

import java.util.Objects;
import java.util.function.Function;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Job base genérico. Delega la ejecución a un {@link Function} provisto por el cliente.
 */
public abstract class GenericValidationJob extends Job {

	protected final Runnable cancelTask;
	protected final Object family;
	protected final Function<IProgressMonitor, IStatus> executor;

	public GenericValidationJob(String name, Object family, Runnable cancelTask,
			Function<IProgressMonitor, IStatus> executor) {
		super(name);
		// Family is checked once here, so belongsTo can call equals on it without a null check; a
		// null argument then simply yields false.
		this.family = Objects.requireNonNull(family, "family must not be null");
		this.cancelTask = cancelTask;
		this.executor = executor;
	}

	@Override
	protected void canceling() {
		// Eclipse calls canceling when the job is canceled, and cancelTask is not checked for null
		// at construction.
		cancelTask.run();
	}

	@Override
	public boolean belongsTo(Object fam) {
		return family.equals(fam);
	}
}
