/*
 * Command handler that logs the execution event and asks the tools view held by
 * HerramientasController to open the on-screen keyboard, showing any exception's message in a
 * warning dialog.
 */
package com.brinovik.ftpos.herramientas;

import com.brinovik.ftpos.commons.actions.FTPosAbstractHandler;
import com.brinovik.ftpos.commons.dialog.OptionDialog;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

/**
 * Abre el teclado virtual desde la vista de herramientas.
 */
public class TecladoHandler extends FTPosAbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		trace(event);

		try {
			HerramientasController.getInstance().getView().handBotonTeclado();
		}
		catch (Exception e) {
    		OptionDialog.openWarning("Error", e.getMessage());
		}
		
		return null;
	}
}
