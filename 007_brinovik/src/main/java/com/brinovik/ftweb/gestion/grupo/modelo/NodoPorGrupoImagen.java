package com.brinovik.ftweb.gestion.grupo.modelo;

import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.imagen.modelo.Imagen;

import org.hibernate.Hibernate;

/**
 * Esta clase mantiene la relacion de una Imagen con un Nodo en un Grupo
 * 
 */
public class NodoPorGrupoImagen extends NodoPorGrupoAbstract {

	private static final long serialVersionUID = -2856571899736926779L;

	private Imagen imagen;
	
	public NodoPorGrupoImagen() {
		super();
	}
	
	/**
	 * 
	 * @param grupo
	 * @param nodo
	 */
	public NodoPorGrupoImagen(GrupoBase grupo, Nodo nodo) {
		super(grupo, nodo);
	}
	
	/**
	 * 
	 * @param grupo
	 * @param nodo
	 * @param imagen
	 */
	public NodoPorGrupoImagen(GrupoBase grupo, Nodo nodo, Imagen imagen) {
		// Reuses the two-argument constructor, then sets the image.
		this(grupo, nodo);
		this.imagen = imagen;
	}
	
	public Imagen getImagen() {
		return imagen;
	}

	public void setImagen(Imagen imagen) {
		this.imagen = imagen;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		// Extends the parent hash with imagen, matching the extra check in equals.
		result = prime * result + ((imagen == null) ? 0 : imagen.hashCode());
		return result;
	}

	@Override
	@SuppressWarnings("unused")
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		// Uses instanceof, so subclass instances can compare equal here.
		if (!(obj instanceof NodoPorGrupoImagen))
			return false;
		NodoPorGrupoImagen other = (NodoPorGrupoImagen) obj;
		if (imagen == null) {
			if (other.imagen != null)
				return false;
		} else if (!imagen.equals(other.imagen))
			return false;
		return true;
	}
	
	/**
	 *  Genera un string apropiado para ser incluido en una auditoria;
	 *  los atributos inicializados se formatean a modo de ejemplo: nodo=XX, grupo=YY, imagen=ZZ
	 * @return
	 */
	public String valorParaAuditar() {
		String toString = new String();
		// Each lazy association is read only when already initialized, so auditing loads nothing.
		// Parts that are not initialized, null, or unnamed are left out.
		if (Hibernate.isInitialized(this.getNodo())) {
			if (this.getNodo() != null) {
				if (this.getNodo().getNombre() != null) {
					toString += "nodo=" + this.getNodo().getNombre();
				}
			}
		}
		if (Hibernate.isInitialized(this.getGrupo())) {
			if (this.getGrupo() != null) {
				if (this.getGrupo().getNombre() != null) {
					// A comma is added only after an earlier part, giving "nodo=A, grupo=B,
					// imagen=C" or just "grupo=B".
					toString += (toString.equals("") ? "" : ", ") + "grupo=" + this.getGrupo().getNombre();
				}
			}
		}
		if (Hibernate.isInitialized(this.getImagen())) {
			if (this.getImagen() != null) {
				if (this.getImagen().getNombre() != null) {
					toString += (toString.equals("") ? "" : ", ") + "imagen=" + this.getImagen().getNombre();
				}
			}
		}
		return formatearValorParaAuditar(toString);
	}
}
