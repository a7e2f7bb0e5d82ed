/*
 * Holds the state of a replacement lookup for one product: the valid replacement priorities, the
 * element map keyed by priority id, and two lists for the prioritized replacement items and their
 * priorities. Both lists are created empty and filled through their getters, while the valid list
 * and the map are supplied through setters. getSubListPuElemento reads the map to select a
 * priority's elements whose origin flag matches the argument.
 */
package com.brinovik.ftpos.promocion.manager.validacion;

import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftweb.app.manager.Basic;
import com.brinovik.ftweb.contrato.promocion.IPromoUsoElemento;
import com.brinovik.ftweb.contrato.promocion.PromocionPrioridad;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ContextoReemplazo {

    private final Producto producto;
    private List<PromocionPrioridad> productosReemplazoPrioridadVigentes;
    private Map<Long, List<IPromoUsoElemento<? extends Basic>>> mapPuElemento;
    private final List<ItemValor> productosReemplazoPriorizados;
    private final List<PromocionPrioridad> productosReemplazoPrioridadPriorizados;

	public ContextoReemplazo(Producto producto) {
		this.producto = producto;
		this.productosReemplazoPriorizados = new ArrayList<ItemValor>();
		this.productosReemplazoPrioridadPriorizados = new ArrayList<PromocionPrioridad>();
	}

	public Producto getProducto() {
		return producto;
	}

	public List<PromocionPrioridad> getProductosReemplazoPrioridadVigentes() {
		return productosReemplazoPrioridadVigentes;
	}

	public void setProductosReemplazoPrioridadVigentes(List<PromocionPrioridad> productosReemplazoPrioridadVigentes) {
		this.productosReemplazoPrioridadVigentes = productosReemplazoPrioridadVigentes;
	}

	public List<ItemValor> getProductosReemplazoPriorizados() {
		return productosReemplazoPriorizados;
	}

	public List<PromocionPrioridad> getProductosReemplazoPrioridadPriorizados() {
		return productosReemplazoPrioridadPriorizados;
	}

	public Map<Long, List<IPromoUsoElemento<? extends Basic>>> getMapPuElemento() {
		return mapPuElemento;
	}

	public void setMapPuElemento(Map<Long, List<IPromoUsoElemento<? extends Basic>>> mapPuElemento) {
		this.mapPuElemento = mapPuElemento;
	}

	/**
	 * setMapPuElemento must be called first, and the map must hold an entry for pu's id; otherwise
	 * the loop throws NullPointerException. Elements with a null origin flag match neither true
	 * nor false, because Boolean.equals(null) is false.
	 */
	public List<IPromoUsoElemento<? extends Basic>> getSubListPuElemento(PromocionPrioridad pu , boolean origen) {
        List<IPromoUsoElemento<? extends Basic>> subListaPuElementoOrigen = new ArrayList<IPromoUsoElemento<? extends Basic>>(0);
        for (IPromoUsoElemento pue : this.mapPuElemento.get(pu.getId())) {
            if (Boolean.valueOf(origen).equals(pue.getOrigen())) {
                subListaPuElementoOrigen.add(pue);
            }
        }
        return subListaPuElementoOrigen;
    }
}
