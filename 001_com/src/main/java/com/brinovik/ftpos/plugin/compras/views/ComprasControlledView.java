/*
 * Base view for purchases, where confirming delegates to the purchase item controller singleton's
 * confirmarOperacion.
 */
package com.brinovik.ftpos.plugin.compras.views;

import com.brinovik.ftpos.commons.views.ControlledView;
import com.brinovik.ftpos.plugin.compras.controllers.ItemValorComprasController;

public abstract class ComprasControlledView extends ControlledView<ComprasControlledView> {

    public void onConfirm() {
        ItemValorComprasController.getInstance().confirmarOperacion();
    }

}
