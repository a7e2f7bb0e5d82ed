/*
 * Links one ReglaCrp to one GrupoBase. Identity rests on grupo alone, so within a rule's HashSet
 * of links each group appears at most once. valorParaAuditar nests the parent rule's audit text
 * before the group name.
 */
package com.brinovik.ftweb.gestion.producto.modelo.reposicion;

import com.brinovik.ftweb.app.manager.BasicNodo;
import com.brinovik.ftweb.gestion.grupo.modelo.GrupoBase;

public class ReglaCrpGrupo extends BasicNodo {

	private static final long	serialVersionUID	= 3658975660822235477L;

	private ReglaCrp			reglaCrp;
	private GrupoBase			grupo;

	public ReglaCrp getReglaCrp() {
		return reglaCrp;
	}

	public void setReglaCrp(ReglaCrp reglaCrp) {
		this.reglaCrp = reglaCrp;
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
		// With a null grupo the result is 1 * 31 = 31; otherwise it is 31 + grupo.hashCode(). This
		// matches equals, which also looks only at grupo.
		int result = 1;
		if (grupo == null) {
			result *= prime;
		}
		else {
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
		ReglaCrpGrupo other = (ReglaCrpGrupo) obj;
		// A null grupo on either side makes two links unequal unless they are the same object.
		if (grupo == null || other.grupo == null)
			return false;
		else if (!grupo.equals(other.grupo))
			return false;
		return true;
	}

	@Override
	public String valorParaAuditar() {

		String toString = new String();

		if (this.getReglaCrp() != null && this.getNodo() != null && this.getNodo().getNombre() != null) {
			toString += "reglaCrp=[" + this.getReglaCrp().valorParaAuditar() + "]";
		}

		if (this.grupo != null && this.grupo.getNombre() != null) {
			toString += (toString.equals("") ? "" : ", ");
			toString += "grupo=" + this.grupo.getNombre();
		}

		return this.formatearValorParaAuditar(toString);
	}

}
