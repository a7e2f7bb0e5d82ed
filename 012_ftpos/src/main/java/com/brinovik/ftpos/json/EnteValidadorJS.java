/*
 * Serializable view of a validator entity that adds a processor code, timeout seconds and two
 * flags to the commercial-entity fields inherited from EntidadComercialJS. The full constructors
 * let the parent copy the shared data first and then copy the four extra values through
 * setearPropiedades.
 */
package com.brinovik.ftpos.json;

import com.brinovik.ftweb.gestion.entidad.modelo.EntidadRelacionBase;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadThin;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoPorEntidad;
import com.brinovik.ftweb.gestion.entidad.obraSocial.modelo.EnteValidador;
import com.brinovik.ftweb.gestion.modelo.Direccion;
import com.brinovik.ftweb.gestion.modelo.Telefono;

import java.math.BigDecimal;
import java.util.Collection;

public class EnteValidadorJS extends EntidadComercialJS{
	
	private String codigoProcesador;
	private BigDecimal segTimeOut;
	private Boolean requiereControlReceta;
	private Boolean InterrumpeTimeOut;

	protected EnteValidadorJS() {
		super();
	}
	
	
	/**
	 * Goes through a one-argument parent constructor, so the inherited phone and address sets
	 * remain null; only the four validator fields are filled here.
	 */
	public EnteValidadorJS(EnteValidador modelo) {
		super(modelo);
		setearPropiedades(modelo);
	}

	// Se usan las colecciones propias del modelo, no las recibidas por parametro
	public EnteValidadorJS(EnteValidador modelo, Collection<Telefono> telefonos, Collection<Direccion> direcciones, Collection<NodoPorEntidad> nodosPorEntidad, Collection<EntidadRelacionBase> entidadRelaciones){
		// The five-argument parent constructor passes null for gruposEntidad, which EntidadJS
		// turns into an empty list.
		super(modelo, modelo.getTelefonosMutable(), modelo.getDireccionesMutable(), modelo.getNodosPorEntidadMutable(), modelo.getEntidadRelacionesMutable());
		setearPropiedades(modelo);
	}

	/**
	 * Must run after the super call; it reads the four values straight from the model, so absent
	 * values stay null.
	 */
	private void setearPropiedades(EnteValidador modelo) {
		codigoProcesador = modelo.getCodigoProcesador();
		segTimeOut = modelo.getSegTimeOut();
		requiereControlReceta = modelo.getRequiereControlReceta();
		InterrumpeTimeOut = modelo.getInterrumpeTimeOut();
	}

	/**
	 * Leaves all four validator fields null.
	 */
	public EnteValidadorJS(EntidadThin modelo) {
		super(modelo);
	}
	
	
	public String getCodigoProcesador() {
		return codigoProcesador;
	}


	public BigDecimal getSegTimeOut() {
		return segTimeOut;
	}


	public Boolean getRequiereControlReceta() {
		return requiereControlReceta;
	}


	public Boolean getInterrumpeTimeOut() {
		return InterrumpeTimeOut;
	}


	protected void setCodigoProcesador(String codigoProcesador) {
		this.codigoProcesador = codigoProcesador;
	}


	protected void setSegTimeOut(BigDecimal segTimeOut) {
		this.segTimeOut = segTimeOut;
	}


	protected void setRequiereControlReceta(Boolean requiereControlReceta) {
		this.requiereControlReceta = requiereControlReceta;
	}


	protected void setInterrumpeTimeOut(Boolean interrumpeTimeOut) {
		InterrumpeTimeOut = interrumpeTimeOut;
	}
	
	
	
	
	

}
