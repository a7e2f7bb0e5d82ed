package com.brinovik.ftweb.trazabilidad.modelo;

import com.brinovik.app.manager.BasicId;
import com.brinovik.ftweb.gestion.modelo.TipoEntidadTrazabilidad;
import com.brinovik.ftweb.valores.tipoValor.modelo.SubTipoValorBase;

/**
 * Evento de información de Trazamed.
 */
public class EventosTrazamed extends BasicId {

	private static final long serialVersionUID = 1L;

	/** 
     * Nombre del evento de trazabilidad a informar.
     */           
    protected String evento;

    /** 
     * Tipo de entidad que informa con respecto al evento.
     */
    protected TipoEntidadTrazabilidad tipoTzInformador;

    /** 
     * Tipo de entidad origen con respecto al evento.
     */
    protected TipoEntidadTrazabilidad tipoTzOrigen;

    /** 
     * Tipo de entidad destino con respecto al evento.
     */
    protected TipoEntidadTrazabilidad tipoTzDestino;

    /** 
     * Cod Mov Stock con respecto al evento.
     */
    protected String codMovimientoStock;

    /** 
     * SubTipo con respecto al evento.
     */
    protected SubTipoValorBase subTipoValor;

	/**
	 * Read-only for outside callers: every setter is protected, so only subclasses or classes in
	 * this package can fill an instance.
	 */
	public String getEvento() {
		return evento;
	}

	public TipoEntidadTrazabilidad getTipoTzInformador() {
		return tipoTzInformador;
	}

	public TipoEntidadTrazabilidad getTipoTzOrigen() {
		return tipoTzOrigen;
	}

	public TipoEntidadTrazabilidad getTipoTzDestino() {
		return tipoTzDestino;
	}

	public String getCodMovimientoStock() {
		return codMovimientoStock;
	}

	/**
	 * The stock movement code tied to this Trazamed event.
	 */
	protected void setCodMovimientoStock(String codMovimientoStock) {
		this.codMovimientoStock = codMovimientoStock;
	}

	public SubTipoValorBase getSubTipoValor() {
		return subTipoValor;
	}

	protected void setEvento(String evento) {
		this.evento = evento;
	}

	protected void setTipoTzInformador(TipoEntidadTrazabilidad tipoTzInformador) {
		this.tipoTzInformador = tipoTzInformador;
	}

	protected void setTipoTzOrigen(TipoEntidadTrazabilidad tipoTzOrigen) {
		this.tipoTzOrigen = tipoTzOrigen;
	}

	protected void setTipoTzDestino(TipoEntidadTrazabilidad tipoTzDestino) {
		this.tipoTzDestino = tipoTzDestino;
	}

	/**
	 * The subtype is kept as a reference to the value subtype object.
	 */
	protected void setSubTipoValor(SubTipoValorBase subTipoValor) {
		this.subTipoValor = subTipoValor;
	}

}
