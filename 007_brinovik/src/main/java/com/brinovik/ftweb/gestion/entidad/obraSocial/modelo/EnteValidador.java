/*
 * Commercial entity of fixed type 21 that carries a processor code, a timeout value and two
 * nullable flags.
 */
package com.brinovik.ftweb.gestion.entidad.obraSocial.modelo;

import com.brinovik.ftweb.gestion.entidad.modelo.EntidadComercial;

import java.math.BigDecimal;

public class EnteValidador extends EntidadComercial {

	private static final long serialVersionUID = 2342784979372951533L;

    private String codigoProcesador;
    
    /**
     * segTimeOut and the two Boolean flags are wrapper types. Each may be null when unset, so
     * callers must check before unboxing.
     */
    private BigDecimal segTimeOut;
    private Boolean requiereControlReceta;
    private Boolean InterrumpeTimeOut;

    public EnteValidador() {
		super();
	}

	/**
	 * getIdTipoEntidad returns this shared constant, so every instance reports type 21 regardless
	 * of its stored data.
	 */
	public static final Long TIPO_ENTIDAD = new Long(21);

	@Override
	public Long getIdTipoEntidad() {
		return TIPO_ENTIDAD;
	}

	public String getCodigoProcesador() {
		return codigoProcesador;
	}

	public void setCodigoProcesador(String codigoProcesador) {
		this.codigoProcesador = codigoProcesador;
	}

	public Boolean getInterrumpeTimeOut() {
		return InterrumpeTimeOut;
	}

	public void setInterrumpeTimeOut(Boolean interrumpeTimeOut) {
		this.InterrumpeTimeOut = interrumpeTimeOut;
	}

	public Boolean getRequiereControlReceta() {
		return requiereControlReceta;
	}

	public void setRequiereControlReceta(Boolean requiereControlReceta) {
		this.requiereControlReceta = requiereControlReceta;
	}

	public BigDecimal getSegTimeOut() {
		return segTimeOut;
	}

	public void setSegTimeOut(BigDecimal segTimeOut) {
		this.segTimeOut = segTimeOut;
	}
}
