/*
 * Logs every change of keyboard focus in the SWT application from a background thread named
 * FocusMonitor. Every 250 ms the thread reads the focused control on the UI thread and compares it
 * with the last one seen. A new control has its widget tree logged through RCPUtils, and losing
 * focus entirely logs a warning. The loop stops when the display is disposed or the thread is
 * interrupted.
 */
package com.brinovik.ftpos.herramientas;

import com.brinovik.ftpos.commons.RCPUtils;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

public class FocusMonitor {

	protected final Logger logger = Logger.getLogger(getClass());
	
	private Control lastFocusControl;
	
	public void start() {
		new Thread(new Runnable() {
			Control focusControl;
			@Override
			public void run() {
				// This runs on the new thread, which has no display of its own, so
				// Display.getCurrent returns null and getDisplay falls back to the default
				// display.
				Display display = getDisplay();
				try {
					while(!display.isDisposed()) {
					    if (display != null) {
					    	focusControl = null;
							// SWT widgets may only be read on the UI thread, so the check runs
							// inside syncExec, which blocks until it finishes. lastFocusControl is
							// read and written only here.
							display.syncExec(new Runnable() {
								public void run() {
									focusControl = display.getFocusControl();
									if (focusControl == null && lastFocusControl != null) {// no hay foco en ningún control
										lastFocusControl = null;
										logger.warn("¡Ningún control tiene foco!");
									}
									if (focusControl != null && focusControl != lastFocusControl) {
										RCPUtils.logControlTreeInfo(focusControl);
										lastFocusControl = focusControl;
									}									
								}
							});
						}
						Thread.sleep(250);
					}
				} catch (InterruptedException e) {
					logger.error("Error en el thread de FocusMonitor", e);
				} catch (SWTException e) {
					if (!display.isDisposed())
						throw e;
				}
			}
		}, "FocusMonitor").start();
	}	

	private Display getDisplay() {
		Display display = Display.getCurrent();
		// may be null if outside the UI thread
		if (display == null)
			display = Display.getDefault();
		return display;
	}
	
}
