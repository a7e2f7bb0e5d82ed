/*
 * Contract for passing created invoices and products to a preparation implementation, asking
 * whether it has an active rule, and requesting total stock, which is handed back through
 * IStockCallback.
 */
package com.brinovik.ftpos.commons.preparacion;

import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftweb.facturaelectronica.modelo.FacturaElectronica;

import java.util.List;

public interface IPreparacionManager {
    void emitirPreparacion(List<FacturaElectronica> creadas, List<com.brinovik.ftpos.gestion.producto.modelo.Producto> productos);

    Boolean existeReglaActiva();

    void pedirStockTotal(IStockCallback callback);

    void emitirPreparacion(List<FacturaElectronica> creadas, List<com.brinovik.ftpos.gestion.producto.modelo.Producto> productos, List<ItemProducto> itemProductos);

    /**
     * Receives the stock as ItemValor entries; PreparacionFacade passes the caller's callback
     * through to the chosen implementation as is.
     */
    public static interface IStockCallback {
        public void stockReceived(List<ItemValor> itemValors);
    }
}
