/*
 * Immutable record of an action chosen from a voucher search, carrying the action, the operation
 * it applies to and that voucher's item rows. The first constructor takes the operation and rows
 * from a search grid row. The second constructor and the preloaded factory take the operation
 * directly and use an empty row list. Only the factory sets preloaded to true.
 */
package com.brinovik.ftpos.plugin.ventas.operacion;

import com.brinovik.ftpos.commons.search.valor.ComprobanteItemGridRow;
import com.brinovik.ftpos.commons.search.valor.ComprobanteSearchAccion;
import com.brinovik.ftpos.commons.search.valor.ComprobanteSearchGridRow;
import com.brinovik.ftpos.operaciones.modelo.Operacion;

import java.util.Collections;
import java.util.List;

class AccionPendiente {

	private final ComprobanteSearchAccion accion;
	private final Operacion operacion;
	private final List<ComprobanteItemGridRow> itemsGrilla;
	private final boolean preloaded;

	AccionPendiente(ComprobanteSearchGridRow aTomar, ComprobanteSearchAccion accion) {
		this.accion = accion;
		operacion = aTomar.getOperacion();
		// The grid row's list is stored by reference, so later changes to it show through
		// getItemsGrilla.
		itemsGrilla = aTomar.getComprobanteItemRows();
		preloaded = false;
	}

	AccionPendiente(ComprobanteSearchAccion accion, Operacion op) {
		this.accion = accion;
		operacion = op;
		// Collections.emptyList is immutable, so items cannot be added to actions built this way.
		itemsGrilla = Collections.emptyList();
		preloaded = false;
	}

	static AccionPendiente preloaded(ComprobanteSearchAccion accion, Operacion op) {
		return new AccionPendiente(accion, op, true);
	}

	private AccionPendiente(ComprobanteSearchAccion accion, Operacion op, boolean preloaded) {
		this.accion = accion;
		operacion = op;
		itemsGrilla = Collections.emptyList();
		this.preloaded = preloaded;
	}

	ComprobanteSearchAccion getAccion() {
		return accion;
	}
	Operacion getOperacion() {
		return operacion;
	}
	List<ComprobanteItemGridRow> getItemsGrilla() {
		return itemsGrilla;
	}
	boolean isPreloaded() {
		return preloaded;
	}

}
