/*
 * Handles the fiscal report command by tracing the event, then creating a FiscalReportDialog on
 * the active workbench window's shell and opening it. The handler returns null.
 */
package com.brinovik.ftpos.plugin.menufiscal.handlers;

import com.brinovik.ftpos.commons.actions.FTPosAbstractHandler;
import com.brinovik.ftpos.plugin.menufiscal.dialog.FiscalReportDialog;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.PlatformUI;

public class AbrirModalFiscalReportHandller extends FTPosAbstractHandler{

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		trace(event);
		FiscalReportDialog fiscalDialog = new FiscalReportDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
		fiscalDialog.open();
		return null;
	}

}
