package com.brinovik.ftpos.commons.etiquetas;

import com.brinovik.ftpos.gestion.entidad.sucursal.modelo.PuestoVentaThin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Pedido de impresión de etiquetas de góndola: el puesto de venta destino y
 * la lista de líneas con producto + precio + copias.
 */
public class PedidoEtiquetasGondola {

    private final PuestoVentaThin puestoVenta;
    private final List<LineaEtiqueta> lineas;

    public PedidoEtiquetasGondola(PuestoVentaThin puestoVenta, List<LineaEtiqueta> lineas) {
        if (puestoVenta == null) {
            throw new IllegalArgumentException("puestoVenta no puede ser null");
        }
        this.puestoVenta = puestoVenta;
        // The caller's list is copied, so later changes to it do not alter this order. A null list
        // becomes an empty list, never null.
        this.lineas = lineas != null ? new ArrayList<>(lineas) : new ArrayList<>();
    }

    public PuestoVentaThin getPuestoVenta() {
        return puestoVenta;
    }

    /**
     * Read-only view over the internal copy. Calling add or remove on it throws
     * UnsupportedOperationException.
     */
    public List<LineaEtiqueta> getLineas() {
        return Collections.unmodifiableList(lineas);
    }
}
