package com.brinovik.ftpos.commons.event;

import java.util.Objects;
import java.util.function.Function;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.ui.progress.UIJob;

/**
 * UIJob genérico que ejecuta tareas en el UI Thread.
 * Delega la ejecución a un {@link Function} provisto por el cliente.
 */
public class GenericUIJob extends UIJob {

	private final Object family;
	private final Runnable cancelTask;
	/**
	 * Same contract as GenericValidationJob, but the executor runs on the UI thread, so long work
	 * blocks the interface.
	 */
	private final Function<IProgressMonitor, IStatus> executor;

	public GenericUIJob(String name, Object family, Runnable cancelTask,
			Function<IProgressMonitor, IStatus> executor) {
		super(name);
		// Required because belongsTo calls equals on it.
		this.family = Objects.requireNonNull(family, "family must not be null");
		this.cancelTask = cancelTask;
		this.executor = executor;
	}

	@Override
	public IStatus runInUIThread(IProgressMonitor monitor) {
		return executor.apply(monitor);
	}

	/**
	 * cancelTask is not null-checked, so it must be non-null for any job that can be cancelled.
	 */
	@Override
	protected void canceling() {
		cancelTask.run();
	}

	@Override
	public boolean belongsTo(Object fam) {
		return family.equals(fam);
	}
}
