/*
 * Lists the online validation states of a value, with one is-method per constant.
 * getEstadoAnulacion gives the state that applies when the associated value type is cancelled.
 * AUTORIZAR and AUTORIZADO swap into each other, and every other state maps to itself.
 */
package com.brinovik.ftweb.valores.modelo;

import java.util.HashMap;
import java.util.Map;

public enum EstadoValidacionOnline {
	
	INDEFINIDO,
	AUTORIZAR,
	DECLARAR,
	CONSULTAR,
	REVERTIR,
	NO_VALIDAR,
	AUTORIZANDO,
	DECLARANDO,
	CONSULTANDO,
	AUTORIZADO,
	IGNORADO,
	FORZADO,
	ERROR;

	public boolean isIndefinido() {
		return INDEFINIDO.equals(this);
	}
	
	public boolean isAutorizar() {
		return AUTORIZAR.equals(this);
	}
	
	public boolean isDeclarar() {
		return DECLARAR.equals(this);
	}
	
	public boolean isConsultar() {
		return CONSULTAR.equals(this);
	}
	
	public boolean isRevertir() {
		return REVERTIR.equals(this);
	}
	
	public boolean isNoValidar() {
		return NO_VALIDAR.equals(this);
	}
	
	public boolean isAutorizando() {
		return AUTORIZANDO.equals(this);
	}
	
	public boolean isDeclarando() {
		return DECLARANDO.equals(this);
	}
	
	public boolean isConsultando() {
		return CONSULTANDO.equals(this);
	}
	
	public boolean isAutorizado() {
		return AUTORIZADO.equals(this);
	}
	
	public boolean isIgnorado() {
		return IGNORADO.equals(this);
	}
	
	public boolean isForzado() {
		return FORZADO.equals(this);
	}
	
	public boolean isError() {
		return ERROR.equals(this);
	}
	
	/**
	 * Enum fields belong to each constant, so every constant builds and keeps its own copy of this
	 * map on first use.
	 */
	private Map<EstadoValidacionOnline, EstadoValidacionOnline> mapAnulacion;
	
	/**
	 * el estado que corresponde cuando el tipo de valor asociado se anula 
	 */
	public synchronized EstadoValidacionOnline getEstadoAnulacion() {
		// The method is synchronized on the constant, so building and reading that constant's map
		// happen under one lock.
		if (mapAnulacion == null) {
			initMapAnulacion();
		}
		EstadoValidacionOnline estadoAnul = mapAnulacion.get(this);
		// A missing entry means cancellation leaves the state unchanged, so ERROR returns ERROR.
		return estadoAnul != null ? estadoAnul : this;
	}

	private void initMapAnulacion() {
		mapAnulacion = new HashMap<EstadoValidacionOnline, EstadoValidacionOnline>();
		map(AUTORIZAR, AUTORIZADO);
		map(AUTORIZADO, AUTORIZAR);
	}

	private void map(EstadoValidacionOnline status, EstadoValidacionOnline statusAnulacion) {
		mapAnulacion.put(status, statusAnulacion);
	}
	
}
