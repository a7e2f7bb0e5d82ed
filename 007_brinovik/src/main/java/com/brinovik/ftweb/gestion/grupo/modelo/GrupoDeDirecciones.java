/*
 * Group whose type is a TipoGrupoDeDirecciones, extending AbstractGrupo's hashing and equality
 * with that type. toString shows the type, the name and, when present, the code.
 */
package com.brinovik.ftweb.gestion.grupo.modelo;

import java.util.Collection;

public class GrupoDeDirecciones extends AbstractGrupo {

	private static final long serialVersionUID = 12121211L;

	private TipoGrupoDeDirecciones tipoGrupo;
	
	public TipoGrupoDeDirecciones getTipoGrupo() {
		return tipoGrupo;
	}

	public void setTipoGrupo(TipoGrupoDeDirecciones tipoGrupo) {
		this.tipoGrupo = tipoGrupo;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		// Starts from the inherited hash so that fields compared by super.equals also feed the
		// result.
		int result = super.hashCode();
		result = prime * result
				+ ((tipoGrupo == null) ? 0 : tipoGrupo.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		// Requires the exact same class, which is stricter than GrupoBase's check allowing
		// subclasses.
		if (getClass() != obj.getClass())
			return false;
		GrupoDeDirecciones other = (GrupoDeDirecciones) obj;
		if (tipoGrupo == null) {
			if (other.tipoGrupo != null)
				return false;
		} else if (!tipoGrupo.equals(other.tipoGrupo))
			return false;
		return true;
	}
	
	@Override
	@SuppressWarnings({ "unused", "rawtypes" })
	public void collectionEvent(Collection ownerDB, Object addedElementDB, String path) {
		super.collectionEvent(ownerDB, addedElementDB, path);
	}
	
	@Override
	public String toString() {
		// With type T, name N and code C this gives "T - N - C"; a null type drops the "T - "
		// prefix and an empty or null code drops " - C".
		String toS = new String();
		if(getTipoGrupo() != null){
			toS = getTipoGrupo().toString() + " - ";
		}
		toS += super.getNombre();
		if (getCodigo() != null && !getCodigo().isEmpty()) {
			return toS.concat(" - " + getCodigo());
		}
		return toS;
	}
}
