/*
 * Command handler that opens the tools dialog through the controller's singleton. Any exception,
 * including one thrown because init never ran, is logged and shown as a warning.
 */
package com.brinovik.ftpos.herramientas;

import com.brinovik.ftpos.commons.actions.FTPosAbstractHandler;
import com.brinovik.ftpos.commons.dialog.OptionDialog;

import org.apache.log4j.Logger;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class HerramientasHandler extends FTPosAbstractHandler {
	
	public static final String ID = "com.brinovik.ftpos.herramientas.HerramientasHandler";
	
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		trace(event);
		try {
			HerramientasController.show(event);
		} catch(Exception e) {
			Logger logger = Logger.getLogger(HerramientasHandler.class);
			logger.error(e.getMessage(), e);
			OptionDialog.openWarning("Error", e.getMessage());	
		}		
		// Always returns null, both after success and after a caught error.
		return null;
	}
	
}
