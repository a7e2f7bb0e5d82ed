/*
 * Lightweight PuestoVenta that marks itself as the thin version and holds EntidadThin references
 * for its caja, centro de emision and parent puesto in place of full entities; toString builds its
 * label from these.
 */
package com.brinovik.ftpos.gestion.entidad.sucursal.modelo;

import com.brinovik.ftweb.gestion.entidad.modelo.EntidadThin;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.PuestoVenta;

public class PuestoVentaThin extends PuestoVenta {

	private static final long serialVersionUID = -6130620829208931476L;

	protected EntidadThin cajaThin;
	protected EntidadThin centroEmisionThin;
	protected EntidadThin puestoVentaPadreThin;

	public boolean isThinVersion() {
		return true;
	}

	public EntidadThin getCajaThin() {
		return cajaThin;
	}

	public void setCajaThin(EntidadThin cajaThin) {
		this.cajaThin = cajaThin;
	}

	public EntidadThin getCentroEmisionThin() {
		return centroEmisionThin;
	}

	public void setCentroEmisionThin(EntidadThin centroEmisionThin) {
		this.centroEmisionThin = centroEmisionThin;
	}

	public EntidadThin getPuestoVentaPadreThin() {
		return puestoVentaPadreThin;
	}

	public void setPuestoVentaPadreThin(EntidadThin puestoVentaPadreThin) {
		this.puestoVentaPadreThin = puestoVentaPadreThin;
	}

	/**
	 * Gives "nombre - cem", or "nombre - cem - Copia: padre" when a parent is set; with no centro
	 * de emision cem is empty, e.g. "PV1 - ".
	 */
	@Override
	public String toString() {
		String cem = "";
		if (getCentroEmisionThin() != null) {
			cem = getCentroEmisionThin().toString();
		}

		String copia = "";
		if (getPuestoVentaPadreThin() != null) {
			copia = "Copia: " + getPuestoVentaPadreThin().getNombre(); //$NON-NLS-1$
			return getNombre() + " - " + cem + " - " + copia; //$NON-NLS-1$
		}
		return getNombre() + " - " + cem; //$NON-NLS-1$
	}
}
