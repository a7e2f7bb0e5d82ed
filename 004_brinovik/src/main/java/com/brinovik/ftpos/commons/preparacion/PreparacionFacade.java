/*
 * Routes each preparation or stock request to the first injected implementation that reports an
 * active rule. When none does, the request is dropped silently. setImplementaciones must be called
 * before any other method. Every call repeats the search, so the handling implementation can
 * change from one call to the next.
 */
package com.brinovik.ftpos.commons.preparacion;

import com.brinovik.ftweb.facturaelectronica.modelo.FacturaElectronica;

import java.util.List;

public class PreparacionFacade implements IPreparacionManager {
    private List<IPreparacionManager> implementaciones;

    public void setImplementaciones(List<IPreparacionManager> implementaciones) {
        this.implementaciones = implementaciones;
    }

    /**
     * Checks implementations in list order and returns the first with an active rule, or null if
     * the list is empty or none is active.
     */
    private IPreparacionManager getRobotActivo() {
        for (IPreparacionManager robot : implementaciones) {
            if (robot.existeReglaActiva()) {
                return robot;
            }
        }
        return null;
    }

    @Override
    public void emitirPreparacion(List<FacturaElectronica> creadas, List<com.brinovik.ftpos.gestion.producto.modelo.Producto> productos) {
        IPreparacionManager preparador = getRobotActivo();
        if (preparador == null) return;
        preparador.emitirPreparacion(creadas, productos);
    }

    @Override
    public Boolean existeReglaActiva() {
        for (IPreparacionManager robot : implementaciones) {
            if (robot.existeReglaActiva()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void pedirStockTotal(IStockCallback callback) {
        IPreparacionManager preparador = getRobotActivo();
        if (preparador == null) return;
        preparador.pedirStockTotal(callback);
    }

    @Override
    public void emitirPreparacion(List<FacturaElectronica> registrosPreparacionPendientes, List<com.brinovik.ftpos.gestion.producto.modelo.Producto> productosYaProcesados, List<ItemProducto> itemProductosYaProcesados) {
        // Uses the same selection as the two-list form and does nothing when no implementation is
        // active.
        IPreparacionManager preparador = getRobotActivo();
        if (preparador == null) return;
        preparador.emitirPreparacion(registrosPreparacionPendientes, productosYaProcesados);
    }
}
