/*
 * Command handler that traces the event and publishes a MostrarConexionQRNodo event through
 * Publisher instead of opening a dialog itself. Any exception is shown in a warning dialog, and
 * the handler returns null.
 */
package com.brinovik.ftpos.herramientas;

import com.brinovik.ftpos.commons.actions.FTPosAbstractHandler;
import com.brinovik.ftpos.commons.dialog.OptionDialog;
import com.brinovik.ftpos.commons.publisher.Publisher;
import com.brinovik.ftpos.plugin.event.MostrarConexionQRNodo;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class ConexionQRHandler extends FTPosAbstractHandler {

	public static final String ID = "com.brinovik.ftpos.herramientas.ConexionQRHandler";

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		trace(event);
		try {
			Publisher.pushEvent(new MostrarConexionQRNodo());
			
		} catch (Exception e) {
			OptionDialog.openWarning("Error", e.getMessage());
		}
		return null;
	}

}
