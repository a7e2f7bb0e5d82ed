/*
 * Handler for commands whose feature is not available: it traces the event, shows an informational
 * notification built from the two message keys, and returns null.
 */
package com.brinovik.ftpos.commons.actions;

import com.brinovik.ftpos.commons.notifier.NotificationType;
import com.brinovik.ftpos.commons.notifier.NotifierDialog;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class EnConstruccionHandler extends FTPosAbstractHandler{
	public Object execute(ExecutionEvent event) throws ExecutionException {
		trace(event);
		NotifierDialog.notify("@@EnConstruccion", "@@FuncionalidadEnConstruccion", NotificationType.INFO);
		return null;
	}
}
