/*
 * Links a ReglaPpp to one group. Equality and hashing depend only on the group, so inside the
 * rule's HashSet at most one link can exist per group that is not null.
 */
package com.brinovik.ftweb.gestion.producto.modelo;

import com.brinovik.ftweb.app.manager.BasicNodo;
import com.brinovik.ftweb.gestion.grupo.modelo.GrupoBase;

public class ReglaPppGrupo extends BasicNodo {

	private static final long serialVersionUID = 3658975660822235477L;
	private ReglaPpp reglaPpp;
	private GrupoBase grupo;
	
	
	public ReglaPpp getReglaPpp() {
		return reglaPpp;
	}
	public void setReglaPpp(ReglaPpp reglaPpp) {
		this.reglaPpp = reglaPpp;
	}
	public GrupoBase getGrupo() {
		return grupo;
	}
	public void setGrupo(GrupoBase grupo) {
		this.grupo = grupo;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		if ( this.grupo == null) {
			result *= prime;
		} else {
			result = prime * result + grupo.hashCode();
		}
		
		return result;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ReglaPppGrupo other = (ReglaPppGrupo) obj;
		// A link without a group equals only itself, even when compared with another link that
		// also has no group. Such links are therefore never merged as duplicates in a set.
		if ( (this.grupo == null) || (other.grupo == null) ) {
			return false;
		}
		return this.grupo.equals(other.grupo);
	}
}
