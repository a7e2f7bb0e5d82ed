/*
 * Handles the fiscal menu command by tracing the event and, only when the UsaTouchAndSaleBrasil
 * parameter is enabled, opening a MenuFiscalDialog on the active workbench window's shell.
 */
package com.brinovik.ftpos.plugin.menufiscal.handlers;

import com.brinovik.ftpos.commons.actions.FTPosAbstractHandler;
import com.brinovik.ftpos.parametro.Parametro;
import com.brinovik.ftpos.plugin.menufiscal.dialog.MenuFiscalDialog;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.PlatformUI;

public class AbrirModalMenuFiscalHandller extends FTPosAbstractHandler{

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		trace(event);
		// When the parameter is off, the command does nothing and returns null without opening the
		// dialog.
		if(!Parametro.getManagerInstance().getUsaTouchAndSaleBrasil()){
			return null;
		}
		MenuFiscalDialog menuDialog = new MenuFiscalDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
		menuDialog.open();
		return null;
	}

}
