/*
 * Runs the replace-child-by-parent command only when the workbench's active part is the purchases
 * items view, matched by its site id. From any other part the command does nothing.
 */
package com.brinovik.ftpos.plugin.compras.actions;

import com.brinovik.ftpos.commons.actions.FTPosAbstractHandler;
import com.brinovik.ftpos.plugin.compras.controllers.ItemValorComprasController;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;

/**
 * Handler del comando para reemplazar x hijo el padre.
 * 
 */
public class ReemplazoHijoPadreHandler extends FTPosAbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
	    trace(event);
	    // Assumes an active window, page and part all exist, because a missing one makes this
	    // chain throw a NullPointerException.
	    IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
        IWorkbenchPart activePart = activePage.getActivePart();
        String activePartId = activePart.getSite().getId();
        if (activePartId.equals("com.brinovik.ftpos.plugin.compras.views.itemsvalorcomprasview")) {
    		ItemValorComprasController.getInstance().getPedidoSugeridoHelper().reemplazarHijoXPadre();
        }
		return null;
	}
}
