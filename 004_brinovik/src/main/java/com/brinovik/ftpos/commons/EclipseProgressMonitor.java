package com.brinovik.ftpos.commons;

import com.brinovik.ftpos.domain.ProgressMonitor;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Hands the progress of a domain task on to an Eclipse progress monitor.
 */
public class EclipseProgressMonitor implements ProgressMonitor {

	private final IProgressMonitor monitor;

	public EclipseProgressMonitor(IProgressMonitor monitor) {
		this.monitor = monitor;
	}

	@Override
	public void beginTask(String taskName, int totalWork) {
		monitor.beginTask(taskName, totalWork);
	}

	@Override
	public void worked(int work) {
		monitor.worked(work);
	}

	@Override
	public void done() {
		monitor.done();
	}
}
