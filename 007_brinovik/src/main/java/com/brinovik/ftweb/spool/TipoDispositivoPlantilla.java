/*
 * Pairs one Plantilla with one TipoDispositivo in a plain bean on top of Basic; both references
 * start null and the getters return exactly what the setters stored.
 */
package com.brinovik.ftweb.spool;

import com.brinovik.ftweb.app.manager.Basic;

/**
 * A device type that a Plantilla can be printed on.
 */
public class TipoDispositivoPlantilla extends Basic {

	private static final long serialVersionUID = 2574911868304071552L;

	private Plantilla plantilla;
	private TipoDispositivo tipoDispositivo;

	public Plantilla getPlantilla() {
		return plantilla;
	}

	public void setPlantilla(Plantilla plantilla) {
		this.plantilla = plantilla;
	}

	public TipoDispositivo getTipoDispositivo() {
		return tipoDispositivo;
	}

	public void setTipoDispositivo(TipoDispositivo tipoDispositivo) {
		this.tipoDispositivo = tipoDispositivo;
	}
}
