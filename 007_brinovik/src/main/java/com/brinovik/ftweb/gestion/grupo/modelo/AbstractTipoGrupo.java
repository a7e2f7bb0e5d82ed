/*
 * Base for group-type definitions built on TipoBasic, adding a discriminator, unique and mandatory
 * flags, an order, a state and an update timestamp. The Boolean flags are read through getters
 * that turn null into FALSE, and the "SI"/"NO" display getters rely on that so they never unbox
 * null.
 */
package com.brinovik.ftweb.gestion.grupo.modelo;

import com.brinovik.ftweb.app.manager.TipoBasic;
import com.brinovik.ftweb.gestion.modelo.Estado;

import java.util.Calendar;

public abstract class AbstractTipoGrupo extends TipoBasic {

	private static final long serialVersionUID = 2926042674315315389L;
	protected Long discriminador;
	protected Boolean unico;
	protected Boolean obligatorio;
	protected Long orden;
	
	protected Estado estado; 

	private Calendar fechaActualizacion;

	public AbstractTipoGrupo(){
	}

	public Long getId(){
		return super.getId();
	}
	
	public Long getDiscriminador() {
		return discriminador;
	}

	public void setDiscriminador(Long discriminador) {
		this.discriminador = discriminador;
	}
	

	/**
	 * Writes FALSE into the field the first time it is read as null, so a plain read changes the
	 * object's state.
	 */
	public Boolean getObligatorio() {
		if (this.obligatorio == null)
			this.obligatorio = Boolean.FALSE;
		return obligatorio;
	}


	public void setObligatorio(Boolean obligatorio) {
		this.obligatorio = obligatorio;
	}

	public Long getOrden() {
		return orden;
	}

	public void setOrden(Long orden) {
		this.orden = orden;
	}

	public Boolean getUnico() {
		if (this.unico == null)
			this.unico = Boolean.FALSE;
		return unico;
	}

	public void setUnico(Boolean unico) {
		this.unico = unico;
	}
	
	/**
	 * Getter de campo calculado para visualizacion.
	 * @return
	 */
	public String getEsObligatorio() {
		// Unboxing cannot throw here because getObligatorio never returns null; TRUE gives "SI",
		// FALSE or an unset flag gives "NO".
		return (getObligatorio()) ? "SI" : "NO";
	}
	
	public String getEsUnico() {
		return (getUnico()) ? "SI" : "NO";
	}
	
	public Estado getEstado() {
		return estado;
	}

	public void setEstado(Estado estado) {
		this.estado = estado;
	}
	
	@Override
	public String getNombre() {
		return nombre;
	}

	@Override
	public String getDescripcion() {
		return descripcion;
	}

	public Calendar getFechaActualizacion() {
		return fechaActualizacion;
	}

	/**
	 * Protected, so only subclasses and classes in this package can change the update timestamp.
	 */
	protected void setFechaActualizacion(Calendar fechaActualizacion) {
		this.fechaActualizacion = fechaActualizacion;
	}
}
