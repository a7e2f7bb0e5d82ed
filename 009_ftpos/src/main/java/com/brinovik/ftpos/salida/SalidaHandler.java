/*
 * A command handler that traces its execution, resets query statistics under a label and publishes
 * a CloseEvent that wraps the execution event. Any exception is shown to the user as a warning
 * dialog. The handler returns null.
 */
package com.brinovik.ftpos.salida;

import com.brinovik.ftpos.commons.actions.FTPosAbstractHandler;
import com.brinovik.ftpos.commons.dialog.OptionDialog;
import com.brinovik.ftpos.commons.event.CloseEvent;
import com.brinovik.ftpos.commons.publisher.Event;
import com.brinovik.ftpos.commons.publisher.Publisher;
import com.brinovik.ftpos.domain.dao.sqlstatistics.QueryStats;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

/**
 * Handler para cerrar el RCP.
 *
 */
public class SalidaHandler extends FTPosAbstractHandler {
	public static final String ID= "com.brinovik.ftpos.salida.SalidaHandler";

	public Object execute(ExecutionEvent event) throws ExecutionException {
		trace(event);
		
		try {
			// The reset comes before publishing, so the label marks where close handling begins.
			QueryStats.reset("Inicio CloseEvent");
			Publisher.pushEvent((Event) new CloseEvent(event));
	
		} catch (Exception e) {
			OptionDialog.openWarning("Error",e.getMessage());
		}
		
		return null;
	}
	
}
