/*
 * Deprecated settings for printing one operation: a print type, value type and operation type,
 * with a copy count and priority, keyed by a Long id.
 */
package com.brinovik.ftweb.spool;

import com.brinovik.ftweb.operaciones.tipoOperacion.modelo.TipoOperacionBase;
import com.brinovik.ftweb.valores.tipoValor.modelo.TipoValorBase;

import java.io.Serializable;

@Deprecated
public class ImpresionOperacion implements Serializable {
	
	private static final long serialVersionUID = -7394697297418613139L;
	
	private TipoImpresion tipoImpresion;
	private TipoValorBase tipoValor;
	private TipoOperacionBase tipoOperacion;
	/**
	 * Marked transient, so Java serialization drops it; after deserializing,
	 * getDispositivoPlantilla returns null until it is set again.
	 */
	private transient DispositivoPlantilla dispositivoPlantilla;
	/**
	 * copias and prioridad are Short wrappers that may be null; no range is checked here.
	 */
	private Short copias;
	private Short prioridad;
	private Long id;

	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public TipoImpresion getTipoImpresion() {
		return tipoImpresion;
	}
	public void setTipoImpresion(TipoImpresion tipoImpresion) {
		this.tipoImpresion = tipoImpresion;
	}
	public TipoValorBase getTipoValor() {
		return tipoValor;
	}
	public void setTipoValor(TipoValorBase tipoValor) {
		this.tipoValor = tipoValor;
	}
	public Short getCopias() {
		return copias;
	}
	public void setCopias(Short copias) {
		this.copias = copias;
	}
	public Short getPrioridad() {
		return prioridad;
	}
	public void setPrioridad(Short prioridad) {
		this.prioridad = prioridad;
	}
	public void setTipoOperacion(TipoOperacionBase tipoOperacion) {
		this.tipoOperacion = tipoOperacion;
	}
	public TipoOperacionBase getTipoOperacion() {
		return tipoOperacion;
	}
	public DispositivoPlantilla getDispositivoPlantilla() {
		return dispositivoPlantilla;
	}
	public void setDispositivoPlantilla(
			DispositivoPlantilla dispositivoPlantilla) {
		this.dispositivoPlantilla = dispositivoPlantilla;
	}
	
}
