/*
 * Adds a group type, a deprecated product-group set and a set of node-image links to
 * AbstractGrupo. Equality and hashing are based on the name and the group type, with equals also
 * requiring the superclass check to pass. valorParaAuditar builds an audit string from the name
 * and, when Hibernate has already loaded it, the group type's name.
 */
package com.brinovik.ftweb.gestion.grupo.modelo;

import com.brinovik.ftweb.gestion.producto.modelo.GrupoProductoBase;

import java.util.HashSet;
import java.util.Set;

import org.hibernate.Hibernate;

public abstract class GrupoBase extends AbstractGrupo {

	private static final long serialVersionUID = 7927181530139690370L;

	private TipoGrupo tipoGrupo;

	/**
	 * Transient and null until set, unlike nodosPorGrupoImagen below, which starts as an empty
	 * set.
	 */
	private transient Set <? extends GrupoProductoBase> gruposProducto;

	private transient Set <NodoPorGrupoImagen> nodosPorGrupoImagen = new HashSet <NodoPorGrupoImagen>();


	@Deprecated
	public Set<? extends GrupoProductoBase> getGruposProducto() {
		return gruposProducto;
	}

	@Deprecated
	public void setGruposProducto(Set<? extends GrupoProductoBase> gruposProducto) {
		this.gruposProducto = gruposProducto;
	}

	public Set<NodoPorGrupoImagen> getNodosPorGrupoImagen() {
		return nodosPorGrupoImagen;
	}


	public void setNodosPorGrupoImagen(Set<NodoPorGrupoImagen> nodosPorGrupoImagen) {
		this.nodosPorGrupoImagen = nodosPorGrupoImagen;
	}



	public TipoGrupo getTipoGrupo() {
		return tipoGrupo;
	}


	public void setTipoGrupo(TipoGrupo tipoGrupo) {
		this.tipoGrupo = tipoGrupo;
	}



	@Override
	public int hashCode() {
		// Uses only nombre and tipoGrupo, the same fields equals compares, so groups that are
		// equal also hash alike.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((nombre == null) ? 0 : nombre.hashCode());
		result = prime * result + ((tipoGrupo == null) ? 0 : tipoGrupo.hashCode());
		return result;
	}


	@Override
	@SuppressWarnings("unused")
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// The superclass check runs before the field comparison; if it fails, matching name and
		// type do not make two groups equal.
		if (!super.equals(obj))
			return false;
		// Accepts obj only when one class equals or extends the other; two different sibling
		// subclasses are rejected even with the same name and type.
		if(!this.getClass().isAssignableFrom(obj.getClass()) && !obj.getClass().isAssignableFrom(this.getClass()))
			return false;
		GrupoBase other = (GrupoBase) obj;
		if (nombre == null) {
			if (other.nombre != null)
				return false;
		} else if (!nombre.equals(other.nombre))
			return false;
		if (tipoGrupo == null) {
			if (other.tipoGrupo != null)
				return false;
		} else if (!tipoGrupo.equals(other.tipoGrupo))
			return false;
		return true;
	}

	/**
	 *  Genera un string apropiado para ser incluido en una auditoria;
	 *  los atributos inicializados se formatean a modo de ejemplo: nombre=XX, tipoGrupo=YY
	 * @return
	 */
	public String valorParaAuditar() {
		// With name G1 and a loaded type named T1 the result is "nombre=G1, tipoGrupo=T1"; with no
		// name it is "tipoGrupo=T1", without a leading comma.
		String toString = new String();
		if (this.getNombre() != null) toString += "nombre=" + this.getNombre();
		// Checks Hibernate.isInitialized first so that an unloaded lazy type is left out instead
		// of being read.
		if (Hibernate.isInitialized(this.getTipoGrupo())) {
			if (this.getTipoGrupo() != null) {
				if (this.getTipoGrupo().getNombre() != null) {
					toString += (toString.equals("") ? "" : ", ") + "tipoGrupo=" + this.getTipoGrupo().getNombre();
				}
			}
		}
		return formatearValorParaAuditar(toString);
	}
}
