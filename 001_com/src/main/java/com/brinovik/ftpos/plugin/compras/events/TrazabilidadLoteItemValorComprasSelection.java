/*
 * Publisher event with a null source that carries a list of ItemValor together with the lote and
 * new-ET flags; listeners read these values through the getters.
 */
package com.brinovik.ftpos.plugin.compras.events;

import com.brinovik.ftpos.commons.publisher.Event;
import com.brinovik.ftpos.valores.modelo.ItemValor;

import java.util.List;

/**
 * Se provee para informar eventos de Seleccion de captura de item valor
 */
public class TrazabilidadLoteItemValorComprasSelection extends Event<Object> {

	private final boolean crearNuevoET;
	private final boolean tzLote;
	private final List<ItemValor> items;
	/**
	 * Unlike the other fields, this one is nullable and not final, so setDesdeLectorBarras can
	 * change it after construction.
	 */
	private Boolean desdeLectorBarras;
		
	public TrazabilidadLoteItemValorComprasSelection(List<ItemValor> items, boolean tzLote, boolean crearNuevoET, Boolean desdeLectorBarras) {
		super(null);
		this.items = items;
		this.tzLote = tzLote;
		this.crearNuevoET = crearNuevoET;
		this.desdeLectorBarras = desdeLectorBarras;
	}
	
	@Override
	public boolean runSync() {
		// Overrides the base class so that this event is marked for synchronous handling.
		return true;
	}

	public boolean isCrearNuevoET() {
		return crearNuevoET;
	}
	
	public List<ItemValor>
	getItems() {
		return items;
	}

	public Boolean getDesdeLectorBarras() {
		return desdeLectorBarras;
	}

	public void setDesdeLectorBarras(Boolean desdeLectorBarras) {
		this.desdeLectorBarras = desdeLectorBarras;
	}

	public boolean isTzLote() {
		return tzLote;
	}

	@Override
	public String toString() {
		// For example, with crearNuevoET true and a null source and desdeLectorBarras, the result
		// is "TrazabilidadLoteItemValorComprasSelection crearNuevoET= true, Id = " followed by the
		// id.
		return this.getClass().getSimpleName() + 
				(getSource() != null ? "(source=" + getSource() + ")" : "") +
				" crearNuevoET= " + crearNuevoET + (desdeLectorBarras != null ? ", desdeLectorBarras= " + desdeLectorBarras: "") +
				", Id = " + getIdEvento();
	}
}
