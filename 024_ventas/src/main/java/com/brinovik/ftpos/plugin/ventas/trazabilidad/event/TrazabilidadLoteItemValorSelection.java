/*
 * Carries, as an event whose source is an Operacion, the item picked for traceability entry
 * together with the scanned DatosTrazabilidad, two item lists and the flags that steer the entry
 * panel. Everything except desdeLectorBarras and forzarApertura is fixed in the constructor. Those
 * two can be changed afterwards through setters. forzarApertura is not a constructor argument and
 * starts false. The runSync override returns true for every instance.
 */
package com.brinovik.ftpos.plugin.ventas.trazabilidad.event;

import com.brinovik.ftpos.commons.publisher.Event;
import com.brinovik.ftpos.commons.trazabilidad.DatosTrazabilidad;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.valores.modelo.ItemValor;

import java.util.List;

/**
 * Evento que indica la selección de un item para el ingreso de TZ
 *
 */
public class TrazabilidadLoteItemValorSelection extends Event<Operacion> {

	/**
	 * Set once in the constructor and always printed by toString, unlike the lists and item.
	 */
	private final boolean crearNuevoET;
	private final ItemValor item;
	private final DatosTrazabilidad tzScanned;
	/**
	 * Both lists are stored as the references passed in, with no copy, so later changes by the
	 * caller show through the getters.
	 */
	private final List<ItemValor> items;
	private final List<ItemValor> itemsCompOriginal;

	/**
	 * Boxed so it can be null, meaning "not given"; toString leaves it out entirely in that case.
	 */
	private Boolean desdeLectorBarras;
	
	/**
	 * Banderita que indica si se debe forzar la apertura del pánel de ingreso de TZ.
	 */
	private boolean forzarApertura;

	public TrazabilidadLoteItemValorSelection(Operacion source,
			ItemValor item,
			DatosTrazabilidad tzScanned,
			List<ItemValor> items, 
			List<ItemValor> itemsCompOriginal,
			boolean crearNuevoET, 
			Boolean desdeLectorBarras) {
		super(source);
		this.item = item;
		this.tzScanned = tzScanned;
		this.items = items;
		this.itemsCompOriginal = itemsCompOriginal;
		this.crearNuevoET = crearNuevoET;
		this.desdeLectorBarras = desdeLectorBarras;
	}

	/**
	 * Constant answer; no field of the event influences it.
	 */
	@Override
	public boolean runSync() {
		return true;
	}

	public List<ItemValor> getItemsCompOriginal() {
		return itemsCompOriginal;
	}

	public boolean isCrearNuevoET() {
		return crearNuevoET;
	}

	public ItemValor getItem() {
		return item;
	}

	public DatosTrazabilidad getTzScanned() {
		return tzScanned;
	}

	public List<ItemValor> getItems() {
		return items;
	}

	public Boolean getDesdeLectorBarras() {
		return desdeLectorBarras;
	}

	public void setDesdeLectorBarras(Boolean desdeLectorBarras) {
		this.desdeLectorBarras = desdeLectorBarras;
	}

	public boolean isForzarApertura() {
		return forzarApertura;
	}

	public void setForzarApertura(boolean forzarApertura) {
		this.forzarApertura = forzarApertura;
	}
	
	/**
	 * Prints only the class name, source, crearNuevoET, desdeLectorBarras and id; for example,
	 * with a null source, crearNuevoET true and desdeLectorBarras null it yields
	 * "TrazabilidadLoteItemValorSelection crearNuevoET= true, Id = " followed by the event id.
	 */
	@Override
	public String toString() {
		return new StringBuilder()
			.append(getClass().getSimpleName())
			.append(this.getSource() != null ? "(source=" + getSource() + ")" : "")
			.append(" crearNuevoET= ").append(this.crearNuevoET)
			.append(this.desdeLectorBarras != null ? ", desdeLectorBarras= " + this.desdeLectorBarras : "")
				.append(", Id = " + this.getIdEvento())
				.toString();
	}
}
