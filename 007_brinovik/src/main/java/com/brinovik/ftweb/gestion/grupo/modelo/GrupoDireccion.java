package com.brinovik.ftweb.gestion.grupo.modelo;

import com.brinovik.ftweb.app.manager.Basic;
import com.brinovik.ftweb.gestion.modelo.Direccion;

import org.hibernate.Hibernate;

/**
 * Puts an address in a group of addresses (its zona) for one node.
 */
public class GrupoDireccion extends Basic {

	private static final long serialVersionUID = -4790301236851760012L;

	private Direccion direccion;

	private GrupoDeDirecciones grupo;

	public Direccion getDireccion() {
		return direccion;
	}

	public void setDireccion(Direccion direccion) {
		this.direccion = direccion;
	}

	public GrupoDeDirecciones getGrupo() {
		return grupo;
	}

	public void setGrupo(GrupoDeDirecciones grupo) {
		this.grupo = grupo;
	}

	/**
	 * "grupo=<nombre>"; a group that is not loaded is left out.
	 */
	@Override
	public String valorParaAuditar() {
		String toString = new String();
		if (Hibernate.isInitialized(getGrupo()) && getGrupo() != null && getGrupo().getNombre() != null) {
			toString += "grupo=" + getGrupo().getNombre();
		}
		return formatearValorParaAuditar(toString);
	}
}
