/*
 * Command handler that traces the event, then runs the calculator-button action on the tools
 * controller's view, shows any exception message in a warning dialog, and returns null.
 */
package com.brinovik.ftpos.herramientas;

import com.brinovik.ftpos.commons.actions.FTPosAbstractHandler;
import com.brinovik.ftpos.commons.dialog.OptionDialog;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class CalculadoraHandler extends FTPosAbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		trace(event);
		try {
			HerramientasController.getInstance().getView().handBotonCalculadora();
			
		} catch (Exception e) {
			OptionDialog.openWarning("Error", e.getMessage());
		}
		return null;
	}

}
