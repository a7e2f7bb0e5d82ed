/*
 * Pairs an entity id and a node id as a key whose equality and hash depend only on those two ids.
 * The key is valid only when both an Entidad and a Nodo with ids are given; otherwise both ids
 * stay null.
 */
package com.brinovik.ftweb.operaciones.saldos;

import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;

import java.util.Objects;

public class EntidadNodoKey{
	private Long idEntidad;
	private Long idNodo;
	
	public EntidadNodoKey(Entidad entidad, Nodo nodo) {
		if(entidad != null && entidad.getId() != null && nodo != null && nodo.getId() != null){
			this.idEntidad = entidad.getId();
			this.idNodo = nodo.getId();
		}
	}
	
	public boolean isValid(){
		return idEntidad != null && idNodo != null;
	}
	
	public Long getIdEntidad() {
		return idEntidad;
	}
	
	public Long getIdNodo() {
		return idNodo;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// 31 plus the absolute sum of the ids, narrowed to int: ids 5 and 8 give 44, and every
		// invalid key gives 31.
		result = (int) (prime * result + (isValid() ? Math.abs(idEntidad + idNodo) : 0));
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		EntidadNodoKey other = (EntidadNodoKey) obj;
		if (idEntidad == null) {
			if (other.idEntidad != null)
				return false;
		}
		
		if (idNodo == null) {
			if (other.idNodo != null)
				return false;
		}
		
		// Null ids match only null ids, so two invalid keys are equal.
		if(Objects.equals(idEntidad, other.idEntidad) && Objects.equals(idNodo, other.idNodo)){
			return true;
		}
		return false;
	}
}
