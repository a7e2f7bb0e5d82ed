/*
 * Event whose source is an Operacion and which carries one item, scanned traceability data, two
 * item lists and two flags. Every field is final except desdeLectorBarras, which the setter can
 * change after construction. runSync() returns true for every instance. toString() includes the
 * source and desdeLectorBarras only when they are non-null.
 */
package com.brinovik.ftpos.plugin.stock.trazabilidad.event;

import com.brinovik.ftpos.commons.publisher.Event;
import com.brinovik.ftpos.commons.trazabilidad.DatosTrazabilidad;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.valores.modelo.ItemValor;

import java.util.List;

public class TrazabilidadLoteItemValorSelection extends Event<Operacion> {
	
	private final boolean crearNuevoET;
	private final ItemValor item;
	private final DatosTrazabilidad tzScanned;
	private final List<ItemValor> items;
	private final List<ItemValor> itemsCompOriginal;
	/**
	 * A nullable Boolean: null means unset, and toString() then leaves it out.
	 */
	private Boolean desdeLectorBarras;
	
	public TrazabilidadLoteItemValorSelection(final Operacion operacion, final ItemValor item,
	        final DatosTrazabilidad tzScanned, final List<ItemValor> items, final List<ItemValor> itemsCompOriginal, boolean crearNuevoET ,
	        Boolean desdeLectorBarras)
	{
		// The operation becomes the event source that getSource() and toString() read.
		super(operacion);
		this.item = item;
		this.tzScanned = tzScanned;
		// Both lists are kept as the references passed in, so later changes by the caller show
		// through the getters.
		this.items = items;
		this.itemsCompOriginal = itemsCompOriginal;
		this.crearNuevoET = crearNuevoET;
		this.desdeLectorBarras = desdeLectorBarras;
		
	}
	
	public boolean runSync(){
		return true;
	}

	public List<ItemValor> getItemsCompOriginal() {
    	return itemsCompOriginal;
    }

	/**
	 * @return the crearNuevoET
	 */
	public boolean isCrearNuevoET() {
		return crearNuevoET;
	}

	/**
	 * @return the item
	 */
	public ItemValor getItem() {
		return item;
	}

	/**
	 * @return the tzScanned
	 */
	public DatosTrazabilidad getTzScanned() {
		return tzScanned;
	}
	
	/**
	 * @return the items
	 */
	public List<ItemValor> getItems() {
		return items;
	}
	
	public Boolean getDesdeLectorBarras() {
    	return desdeLectorBarras;
    }

	public void setDesdeLectorBarras(Boolean desdeLectorBarras) {
    	this.desdeLectorBarras = desdeLectorBarras;
    }

	/* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
	    // With a null desdeLectorBarras the text reads, for example,
	    // "TrazabilidadLoteItemValorSelection(source=…) crearNuevoET= true, Id = …", and the
	    // source part is dropped when getSource() is null.
	    return getClass().getSimpleName() + ((getSource() != null) ? ("(source=" + getSource() + ")") : "") + " crearNuevoET= " + crearNuevoET+ 
	    (desdeLectorBarras != null ? ", desdeLectorBarras= " + desdeLectorBarras : "") + ", Id = " + getIdEvento();
    }
}
