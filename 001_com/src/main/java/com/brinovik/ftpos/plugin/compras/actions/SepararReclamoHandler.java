/*
 * Splits a claim from its products only while the active purchases operation is claims and
 * supplier returns. In any other operation the command is traced and then ignored.
 */
package com.brinovik.ftpos.plugin.compras.actions;

import com.brinovik.ftpos.commons.actions.FTPosAbstractHandler;
import com.brinovik.ftpos.plugin.compras.OperacionCompras;
import com.brinovik.ftpos.plugin.compras.controllers.ItemValorComprasController;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

/**
 * Handler del comando para separar un reclamo de los productos asociados.
 */
public class SepararReclamoHandler extends FTPosAbstractHandler {

    public Object execute(ExecutionEvent event) throws ExecutionException {

        trace(event);

        OperacionCompras operacionActiva =
                ItemValorComprasController.getInstance().getOperacionActiva();
        // Calling equals on the constant keeps a null active operation from throwing, and such an
        // operation just fails the check.
        if (OperacionCompras.RECLAMOS_Y_DEVOLUCIONES_A_PROVEEDORES.equals(operacionActiva)) {
            ItemValorComprasController.getInstance()
                .getDevolucionesHelper().separarReclamoCtrlV();
        }

        return null;
    }

}
