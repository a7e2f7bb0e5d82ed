package com.brinovik.ftweb.gestion.entidad.modelo;

import com.brinovik.ftweb.app.manager.Basic;

import org.hibernate.Hibernate;

/**
 * Relates an entity to another one for a node, with the kind of relation and an optional code
 * (for example the code the related entity gives to the first one).
 */
public class EntidadRelacionBase extends Basic {

	private static final long serialVersionUID = 6727460021374581092L;

	private EntidadBase entidad;

	private EntidadBase entidadRelacion;

	/**
	 * Id of entidadRelacion, mapped read-only to the same column, so it can be compared without
	 * loading the related entity.
	 */
	private Long idEntidadRelacion;

	private String nombre;

	private TipoRelacion tipoRelacion;

	private String codigo;

	public EntidadBase getEntidad() {
		return entidad;
	}

	public void setEntidad(EntidadBase entidad) {
		this.entidad = entidad;
	}

	public EntidadBase getEntidadRelacion() {
		return entidadRelacion;
	}

	public void setEntidadRelacion(EntidadBase entidadRelacion) {
		this.entidadRelacion = entidadRelacion;
	}

	public Long getIdEntidadRelacion() {
		return idEntidadRelacion;
	}

	public void setIdEntidadRelacion(Long idEntidadRelacion) {
		this.idEntidadRelacion = idEntidadRelacion;
	}

	public String getNombre() {
		return nombre;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}

	public TipoRelacion getTipoRelacion() {
		return tipoRelacion;
	}

	public void setTipoRelacion(TipoRelacion tipoRelacion) {
		this.tipoRelacion = tipoRelacion;
	}

	public String getCodigo() {
		return codigo;
	}

	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}

	/**
	 * "tipoRelacion=X, codigo=Y"; a relation kind that is not loaded is left out.
	 */
	@Override
	public String valorParaAuditar() {
		String toString = new String();
		if (Hibernate.isInitialized(getTipoRelacion()) && getTipoRelacion() != null && getTipoRelacion().getNombre() != null) {
			toString += "tipoRelacion=" + getTipoRelacion().getNombre();
		}
		if (codigo != null) {
			toString += (toString.equals("") ? "" : ", ") + "codigo=" + codigo;
		}
		return formatearValorParaAuditar(toString);
	}
}
