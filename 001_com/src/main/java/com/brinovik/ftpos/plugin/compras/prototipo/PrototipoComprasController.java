/*
 * A purchasing controller built on PrototipoController. It turns on automatic validation when
 * initialised, and records the received-quantity-modified flag before handing the rest of the
 * opening to the inherited openPrototipo.
 */
package com.brinovik.ftpos.plugin.compras.prototipo;

import com.brinovik.ftpos.commons.prototipo.PrototipoController;
import com.brinovik.ftpos.commons.prototipo.PrototipoModel;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion;
import com.brinovik.ftpos.valores.comprobante.modelo.ItemPedido;

public class PrototipoComprasController extends PrototipoController {
    public void init() {
        validacionAutomatica = true;
    }

    public PrototipoModel openPrototipo(TipoOperacion tipoOpRecibir, ItemPedido itemPedido, int cantRecibir,
                                        boolean modificadoRecibidas, Boolean codeBarReader) {
        // The flag is stored before the super call, so the inherited method can already see it
        // while it runs.
        this.modificadoRecibidas = modificadoRecibidas;
        return super.openPrototipo(tipoOpRecibir, itemPedido, cantRecibir, codeBarReader);

    }

}
