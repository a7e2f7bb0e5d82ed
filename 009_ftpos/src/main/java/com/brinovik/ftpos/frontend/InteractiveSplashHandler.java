/*
 * Shows a splash with a progress bar and a right-aligned label, and gives the platform a progress
 * monitor that moves both while bundles load. init must run first, because it builds the controls
 * the monitor's callbacks later change. Each callback makes its change on the splash display's
 * thread through syncExec, which blocks the caller until the change is done, and then lays out the
 * shell again.
 */
package com.brinovik.ftpos.frontend;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.splash.AbstractSplashHandler;

@SuppressWarnings("unused")
public class InteractiveSplashHandler extends AbstractSplashHandler{
	/**
	 * Both controls are created in createControls and read by the monitor's callbacks; they stay
	 * null until init runs.
	 */
	private Label label = null;
	private ProgressBar progressBar = null;
	
	@Override
	public void init(Shell splash) {
		super.init(splash);
		splash.setLayout(new FillLayout());
		// Children take on the splash's background, so the bar and label don't paint their own
		// background over it.
		splash.setBackgroundMode(SWT.INHERIT_DEFAULT);
		createControls(splash);
		splash.layout(true, true);
		// The splash is brought forward, then the loop below dispatches pending events until none
		// are left, so it is drawn before init returns.
		splash.forceActive();
		while (splash.getDisplay().readAndDispatch());
	}
	
	private void createControls(final Shell shell) {
		final Composite parent = new Composite(shell, SWT.NONE);
		parent.setLayout(new GridLayout(1, false));
		progressBar = new ProgressBar(parent, SWT.HORIZONTAL);
		progressBar.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
		label = new Label(parent, SWT.NONE);
		label.setLayoutData(new GridData(SWT.END, SWT.BEGINNING, true, false));
	}

	/**
	 * Monitor that shows the bundle loading progress on the splash bar and label.
	 */
	public IProgressMonitor getBundleProgressMonitor() {
		return new NullProgressMonitor() {
			@Override
			public void worked(final int work) {
				getSplash().getDisplay().syncExec(new Runnable() {
					public void run() {
						// The bar shows the running sum of values passed: worked(3) then
						// worked(5) leaves it at 8.
						progressBar.setSelection(progressBar.getSelection() + work);
						getSplash().layout(true, true);
					}
				});
			}
			@Override
			public void setTaskName(final String name) {
				getSplash().getDisplay().syncExec(new Runnable() {
					public void run() {
						label.setText(name);
						getSplash().layout(true, true);
					}
				});
			}
			@Override
			public void beginTask(final String name, final int totalWork) {
				getSplash().getDisplay().syncExec(new Runnable() {
					public void run() {
						progressBar.setMinimum(0);
						progressBar.setMaximum(totalWork);		
						label.setText(name);
						getSplash().layout(true, true);
					}
				});
			}
		};

	}

	@Override
	public void dispose() {
		super.dispose();
	}
}
