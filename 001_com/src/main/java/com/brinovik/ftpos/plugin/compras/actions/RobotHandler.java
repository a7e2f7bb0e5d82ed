package com.brinovik.ftpos.plugin.compras.actions;

import com.brinovik.ftpos.commons.actions.FTPosAbstractHandler;
import com.brinovik.ftpos.plugin.compras.controllers.ItemValorComprasController;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

/**
 * Handler del comando para ingresar la información del robot al pedido sugerido.
 * 
 */
public class RobotHandler extends FTPosAbstractHandler {

	public Object execute(ExecutionEvent event) throws ExecutionException {
	    
	    trace(event);
		// The robot data goes to the active helper, so it lands in whichever operation is
		// currently shown.
		ItemValorComprasController.getInstance().getActiveHelper().ingresoPorRobot();
		return null;
	}
}
