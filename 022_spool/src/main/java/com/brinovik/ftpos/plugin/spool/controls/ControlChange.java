/*
 * Asks IdentifyController, on the current display's active shell, to authorize GRABAR_SPOOL, and
 * returns whether that was granted.
 */
package com.brinovik.ftpos.plugin.spool.controls;

import com.brinovik.ftpos.commons.identify.IdentifyController;

import org.eclipse.swt.widgets.Display;

public class ControlChange {

	public boolean isControlChange(String id) {

		boolean acepted = false;

		try {
		    // solicita autorizacion para grabar la configuracion
		    if(!IdentifyController.isAuthorized(Display.getCurrent().getActiveShell(), "Modificaciones en la configuración", "GRABAR_SPOOL",  isForceIdentify() ? IdentifyController.SHOW_MODE.ALWAYS : IdentifyController.SHOW_MODE.WHEN_NEEDED)){
		        return false;
		    }
		    acepted = true;
		} catch (Exception e) {
			acepted = false;
		}

		return acepted;

	}
	
	/**
	 * Always true, so the prompt uses SHOW_MODE.ALWAYS and never WHEN_NEEDED.
	 */
	private boolean isForceIdentify() {
	        return true;
	}
}
