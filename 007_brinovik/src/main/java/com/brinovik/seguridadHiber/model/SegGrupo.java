package com.brinovik.seguridadHiber.model;

import com.brinovik.seguridadHiber.model.mapeo.base.BaseSegGrupo;

import org.hibernate.Hibernate;
import org.hibernate.HibernateException;

public class SegGrupo extends BaseSegGrupo {

	private static final long serialVersionUID = -936825333201409950L;
	
	/**
	 * 	Determina si a la hora de Cargar las acciones hay que chequear 
	 * 	si debe elimianara alguna duplicada entre los permisos que se heredan del contenedor y las acciones propias.*/
	protected transient Boolean validaAccionDuplicada=Boolean.TRUE;

	/**
	 * @return true: si chequea al cargar las acciones accion duplicadas.
	 */
	public Boolean getValidaAccionDuplicada() {
		return validaAccionDuplicada;
	}

	/**
	 * Se agrego el validoAcccionRepetida para determinar si al cagarlas acciones del grupo hay que chequear las acciones duplicadas o no.
	 * Por defecto si o si siempre tiene que chequear.
	 * @param validoAccionRepetida true: chequea la accion duplicada.
	 */
	public void setValidaAccionDuplicada(Boolean validoAccionRepetida) {
		this.validaAccionDuplicada = validoAccionRepetida;
	}

	/**
	 * toString que retorna la descripción del Grupo
	 */
	@Override
	public String toString(){
		return super.getDescripcion();
	}
	
	@Override	
	public void initialize() throws HibernateException { 
		// Loads the group users and action permissions while the session is open, so they can be
		// read afterwards. The check skips collections already loaded.
		if(!Hibernate.isInitialized(super.getObjGrupoUsuario()))
			Hibernate.initialize(super.getObjGrupoUsuario());
	
		if(!Hibernate.isInitialized(super.getObjGrupoAccionPermiso()))
			Hibernate.initialize(super.getObjGrupoAccionPermiso());	
		
	}


}
