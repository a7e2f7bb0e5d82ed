/*
 * Keeps a set of Movimiento items and keeps each item's back-reference to its Asiento in step as
 * items are added or removed.
 */
package com.brinovik.ftpos.contabilidad.modelo;

import com.brinovik.ftweb.contabilidad.modelo.AsientoBase;

import java.util.HashSet;
import java.util.Set;

public class Asiento extends AsientoBase{
	private static final long serialVersionUID = 6486992789384043929L;

	@SuppressWarnings("unchecked")
	public Set<Movimiento> getMovimientos() {
		return (Set<Movimiento>) super.getMovimientosBase();
	}

	@SuppressWarnings("unchecked")
	public void setMovimientos(Set<Movimiento> movimientos) {
		super.setMovimientosBase(movimientos);
	}

	/**
	 * Creates the set on first use and only sets the back-reference when the item has none, so an
	 * item already tied elsewhere keeps that link.
	 */
	public void addMovimiento(Movimiento movimientoNuevo) {
		if (movimientoNuevo.getAsiento() == null) {
			movimientoNuevo.setAsiento(this);
		}

		if (getMovimientos() == null) {
			setMovimientos(new HashSet<Movimiento>());
		}

		if (!getMovimientos().contains(movimientoNuevo)) {
			getMovimientos().add(movimientoNuevo);
		}
	}

	/**
	 * Expects the set to exist already; the back-reference is cleared only when the item was
	 * really in the set.
	 */
	public void removeMovimiento(Movimiento movimientoEliminar) {
		boolean eliminado = getMovimientos().remove(movimientoEliminar);
		if (eliminado) {
			movimientoEliminar.setAsiento(null);
		}
	}
}
