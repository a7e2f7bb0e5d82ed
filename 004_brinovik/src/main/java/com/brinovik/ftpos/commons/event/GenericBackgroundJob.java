package com.brinovik.ftpos.commons.event;

import java.util.function.Function;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

/**
 * Job genérico que ejecuta tareas en background (WS, DAO, cálculos, etc.).
 * Delega la ejecución a un {@link Function} provisto por el cliente.
 */
public class GenericBackgroundJob extends GenericValidationJob {

	public GenericBackgroundJob(String name, Object family, Runnable cancelTask,
			Function<IProgressMonitor, IStatus> executor) {
		super(name, family, cancelTask, executor);
	}

	/**
	 * Runs off the UI thread. The executor's status becomes the job result. A null executor fails
	 * here, not at construction.
	 */
	@Override
	protected IStatus run(IProgressMonitor monitor) {
		return executor.apply(monitor);
	}
}
