/*
 * Holds the working state of a purchase operation: the Operacion whose comprobante receives new
 * item lines, plus a remito, a manual Factura, lists of Valor, ItemValor and ItemPedido, and a map
 * of Factura keyed by Long. saveToMemento builds a snapshot of this object in which those
 * collections are replaced by per-element clones of the arguments, so later edits to the argument
 * lists do not change the snapshot's lists. The operacion reference is shared, not cloned, between
 * this object and each snapshot.
 */
package com.brinovik.ftpos.plugin.compras.model;

import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.valores.comprobante.modelo.Factura;
import com.brinovik.ftpos.valores.comprobante.modelo.ItemPedido;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftpos.valores.modelo.Valor;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Cloneable lets saveToMemento start from Object.clone, which copies every field, operacion
 * included, by reference.
 */
public class OperacionCompraModel implements Cloneable {

    private Operacion operacion;

    private Valor remito;
    private Factura fcTxManual;
    private List<Valor> reclamosAGenerar;
    private List<Valor> valoresCargaDeRobot;
    private List<Valor> valoresPendYFaltas;
    private List<ItemValor> itemsPendYFaltas;
    private List<ItemPedido> itemsParaFcTx;

    /**
     * saveToMemento always gives the snapshot its own HashMap for this field, and that map is
     * empty when no map is passed.
     */
    private Map<Long, Factura> facturasDigitales;

    public OperacionCompraModel() {
        init();
    }

    public void setOperacion(Operacion operacion) {
        this.operacion = operacion;
    }

    public Operacion getOperacion() {
        return operacion;
    }

    /**
     * Needs setOperacion to have been called with a non-null Operacion, or this throws
     * NullPointerException.
     */
    public Valor getComprobante() {
        return getOperacion().getComprobante();
    }

    public void agregarNuevoItem() {
        // The line number is the current item count plus one: with 3 items already on the
        // comprobante, the new line gets number 4.
        ItemValor iv = new ItemValor(getComprobante(),
            getComprobante().getItemsValor().size() + 1);
        // A new line starts at quantity 1, with price, discount and total at zero until it is
        // edited.
        iv.setCantidad(BigDecimal.ONE);
        iv.setPrecio(BigDecimal.ZERO);
        iv.setDescuento(BigDecimal.ZERO);
        iv.setTotal(BigDecimal.ZERO);
        getComprobante().addItemValor(iv);
    }

    public void removerItemSeleccionado() {

    }

    public void init() {

    }

    /**
     * Returns a copy of this model, not only of the arguments. Each non-null argument replaces the
     * matching field in the copy with clones of its elements. A null argument leaves the copy
     * holding this object's own reference for that field, because Object.clone already copied it.
     * facturasDigitales is the exception and is always rebuilt.
     */
    public OperacionCompraModel saveToMemento(Valor remito, Factura fcTxManual,
                                              List<Valor> reclamosAGenerar, List<Valor> valoresCargaDeRobot,
                                              List<Valor> valoresPendYFaltas,
                                              List<ItemValor> itemsPendYFaltas, List<ItemPedido> itemsParaFcTx, Map<Long, Factura> facturasDigitales) {
        OperacionCompraModel cloned = null;
        try {
            cloned = (OperacionCompraModel) super.clone();
        } catch (Exception e) {
            // If clone throws, the fallback is a fresh instance, which has no operacion and holds
            // only the fields set below.
            cloned = new OperacionCompraModel();
        }
        if (remito != null) {
            cloned.remito = (Valor) remito.clone();
        }
        if (fcTxManual != null) {
            cloned.fcTxManual = (Factura) fcTxManual.clone();
        }
        if (reclamosAGenerar != null) {
            cloned.reclamosAGenerar = new ArrayList<Valor>(reclamosAGenerar.size());
            for (Valor reclamo : reclamosAGenerar) {
                cloned.reclamosAGenerar.add((Valor) reclamo.clone());
            }
        }
        if (valoresCargaDeRobot != null) {
            // Uses the setter and Collectors.toList rather than a presized ArrayList, but still
            // clones each element.
            cloned.setValoresCargaDeRobot(valoresCargaDeRobot.stream().map(v -> (Valor) v.clone()).collect(Collectors.toList()));
        }

        if (valoresPendYFaltas != null) {
            cloned.valoresPendYFaltas = new ArrayList<Valor>(valoresPendYFaltas.size());
            for (Valor valor : valoresPendYFaltas) {
                cloned.valoresPendYFaltas.add((Valor) valor.clone());
            }
        }

        if (itemsPendYFaltas != null) {
            cloned.itemsPendYFaltas = new ArrayList<ItemValor>(itemsPendYFaltas.size());
            for (ItemValor item : itemsPendYFaltas) {
                cloned.itemsPendYFaltas.add((ItemValor) item.clone());
            }
        }

        if (itemsParaFcTx != null) {
            cloned.itemsParaFcTx = new ArrayList<ItemPedido>(itemsParaFcTx.size());
            for (ItemPedido item : itemsParaFcTx) {
                cloned.itemsParaFcTx.add((ItemPedido) item.clone());
            }
        }

        // The map is created before the null check, so a null argument gives the snapshot an empty
        // map rather than this object's map. Keys are reused and values are cloned.
        cloned.facturasDigitales = new HashMap<Long, Factura>();
        if (facturasDigitales != null) {
            for (Map.Entry<Long, Factura> entry : facturasDigitales.entrySet()) {
                cloned.facturasDigitales.put(entry.getKey(), (Factura) entry.getValue().clone());
            }
        }

        return cloned;
    }

    public Valor getRemito() {
        return remito;
    }

    public void setRemito(Valor remito) {
        this.remito = remito;
    }

    public Factura getFcTxManual() {
        return fcTxManual;
    }

    public void setFcTxManual(Factura fcTxManual) {
        this.fcTxManual = fcTxManual;
    }

    public List<Valor> getReclamosAGenerar() {
        return reclamosAGenerar;
    }

    public void setReclamosAGenerar(List<Valor> reclamosAGenerar) {
        this.reclamosAGenerar = reclamosAGenerar;
    }

    public List<Valor> getValoresCargaDeRobot() {
        return valoresCargaDeRobot;
    }

    public void setValoresCargaDeRobot(List<Valor> valoresCargaDeRobot) {
        this.valoresCargaDeRobot = valoresCargaDeRobot;
    }

    public List<Valor> getValoresPendYFaltas() {
        return valoresPendYFaltas;
    }

    public void setValoresPendYFaltas(List<Valor> valoresPendYFaltas) {
        this.valoresPendYFaltas = valoresPendYFaltas;
    }

    /**
     * @return the itemsPendYFaltas
     */
    public List<ItemValor> getItemsPendYFaltas() {
        return itemsPendYFaltas;
    }

    /**
     * @param itemsPendYFaltas the itemsPendYFaltas to set
     */
    public void setItemsPendYFaltas(List<ItemValor> itemsPendYFaltas) {
        this.itemsPendYFaltas = itemsPendYFaltas;
    }

    /**
     * Exposes the itemsParaFcTx field under the name itemsParaFactura.
     */
    public List<ItemPedido> getItemsParaFactura() {
        return itemsParaFcTx;
    }

    public void setItemsParaFactura(List<ItemPedido> itemsParaFactura) {
        this.itemsParaFcTx = itemsParaFactura;
    }

    public Map<Long, Factura> getFacturasDigitales() {
        return this.facturasDigitales;
    }

    public void setFacturasDigitales(Map<Long, Factura> facturasDigitales) {
        this.facturasDigitales = facturasDigitales;
    }

}
