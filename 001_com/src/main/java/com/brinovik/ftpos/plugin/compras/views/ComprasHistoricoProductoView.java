/*
 * Product history viewer for the purchases perspective, identified by the static ID and forwarding
 * confirm actions to the perspective's default action executor.
 */
package com.brinovik.ftpos.plugin.compras.views;

import com.brinovik.ftpos.commons.actions.ActionListener;
import com.brinovik.ftpos.commons.views.historico.HistoricoProductoViewer;
import com.brinovik.ftpos.plugin.compras.PerspectiveCompras;

import org.eclipse.swt.widgets.Composite;

public class ComprasHistoricoProductoView extends HistoricoProductoViewer {

    public static String ID = "com.brinovik.ftpos.plugin.compras.views.comprashistoricoproductoview";

    @Override
    public void create(final Composite parent) {
        super.create(parent);
        // Registered after super.create so the base viewer is built first.
        addActionRequiredListener(new ActionListener() {

            @Override
            public void onConfirm() {
                PerspectiveCompras.getDefaultActionExecutor().onConfirm();
            }
        });
    }

    public String getId() {
        return ID;
    }

    /**
     * The argument is ignored, so getId keeps returning the static ID.
     */
    public void setId(String id) {
    }

}
