/*
 * Holds the cash-desk screen state shared between its callers: entity and period lists, the
 * selected lines, operations, carriers, zones, value types, flags and the current rendicion value.
 * Most lists are final and created empty, so callers fill or clear them in place through their
 * getters. cajas, lineaPeriodo and cajasPeriodo are instead replaced through setters, and the last
 * two stay null until set.
 */
package com.brinovik.ftpos.plugin.caja.models;

import com.brinovik.ftpos.gestion.entidad.sucursal.modelo.Caja;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftpos.valores.tipoValor.modelo.TipoValor;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.grupo.modelo.GrupoDeDirecciones;
import com.brinovik.ftweb.operaciones.modelo.OperacionBase;

import java.util.ArrayList;
import java.util.List;

public class CajaModel {

	/**
	 * Starts empty, but setCajas replaces the reference, so a list taken earlier from getCajas may
	 * no longer be the one the model holds.
	 */
	private List<Entidad> cajas = new ArrayList<>();
	private List<Caja> lineaPeriodo;
	private List<Caja> cajasPeriodo;
	private OperacionBase ultimoComprobanteGuardado;
	private final List<Entidad> lineaSeleccionadas = new ArrayList<>();
	private final List<Operacion> operaciones = new ArrayList<>();
	/**
	 * Boxed flags: conTransferencias defaults to true, while envioDomicilio is null until set, so
	 * unboxing getEnvioDomicilio before setEnvioDomicilio throws NullPointerException.
	 */
	private Boolean conTransferencias = true;
	private Boolean envioDomicilio; //TODO: Definir mejor donde poner estos boolean.
	private final List<Entidad> transportes = new ArrayList<>();
	private final List<GrupoDeDirecciones> zonas = new ArrayList<>();
	private Valor rendicion;
	private final List<TipoValor> tiposValor = new ArrayList<>();
	/**
	 * Primitive flag, so it is never null and defaults to true.
	 */
	private boolean verTodo = true;
	private Entidad cajaLocal;
	private Entidad cajaCajero;

	public List<Entidad> getCajas() {
		return cajas;
	}

	public void setCajas(List<Entidad> cajas) {
		this.cajas = cajas;
	}

	public List<Caja> getLineaPeriodo() {
		return lineaPeriodo;
	}

	public void setLineaPeriodo(List<Caja> lineaPeriodo) {
		this.lineaPeriodo = lineaPeriodo;
	}

	public OperacionBase getUltimoComprobanteGuardado() {
		return ultimoComprobanteGuardado;
	}

	public void setUltimoComprobanteGuardado(OperacionBase ultimoComprobanteGuardado) {
		this.ultimoComprobanteGuardado = ultimoComprobanteGuardado;
	}

	public List<Entidad> getLineaSeleccionadas() {
		return lineaSeleccionadas;
	}

	public Boolean getConTransferencias() {
		return conTransferencias;
	}

	public void setConTransferencias(Boolean conTransferencias) {
		this.conTransferencias = conTransferencias;
	}

	public List<Operacion> getOperaciones() {
		return operaciones;
	}

	/**
	 * Derived, not stored: returns the entity of the current rendicion, or null when no rendicion
	 * is set or that rendicion has no entity.
	 */
	public Entidad getCajaPropia() {
		if(null != rendicion && null != rendicion.getEntidad())
			return rendicion.getEntidad();
		return null;
	}

	public void setRendicion(Valor rendicion) {
		this.rendicion = rendicion;
	}

	public Valor getRendicion() {
		return rendicion;
	}

	public List<TipoValor> getTiposValor() {
		return tiposValor;
	}

	public List<Caja> getCajasPeriodo() {
		return cajasPeriodo;
	}

	public void setCajasPeriodo(List<Caja> cajasPeriodo) {
		this.cajasPeriodo = cajasPeriodo;
	}

	public boolean getVerTodo() {
		return verTodo;
	}

	public void setVerTodo(boolean verTodo) {
		this.verTodo = verTodo;
	}

	public Boolean getEnvioDomicilio() {
		return envioDomicilio;
	}

	public void setEnvioDomicilio(Boolean envioDomicilio) {
		this.envioDomicilio = envioDomicilio;
	}

	public List<GrupoDeDirecciones> getZonas() {
		return zonas;
	}

	public List<Entidad> getTransportes() {
		return transportes;
	}

	public Entidad getCajaLocal() {
		return cajaLocal;
	}

	public void setCajaLocal(Entidad cajaLocal) {
		this.cajaLocal = cajaLocal;
	}

	public Entidad getCajaCajero() {
		return cajaCajero;
	}

	public void setCajaCajero(Entidad cajaCajero) {
		this.cajaCajero = cajaCajero;
	}


}
