package com.brinovik.ftweb.gestion.entidad.sucursal.modelo;

import com.brinovik.ftweb.app.manager.Basic;

/**
 * Message left by a printing device (a validation message or an error), shown newest first in
 * the device view.
 */
public class DispositivoTrace extends Basic {

	private static final long serialVersionUID = -1409837360458713202L;

	private Dispositivo dispositivo;
	private String descripcion;

	public Dispositivo getDispositivo() {
		return dispositivo;
	}

	public void setDispositivo(Dispositivo dispositivo) {
		this.dispositivo = dispositivo;
	}

	public String getDescripcion() {
		return descripcion;
	}

	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}
}
