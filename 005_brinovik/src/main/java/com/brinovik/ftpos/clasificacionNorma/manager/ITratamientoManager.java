/*
 * Declares a read-only manager for Tratamiento with lookups by Entidad and TipoTratamiento that
 * match ITratamientoDAO.
 */
package com.brinovik.ftpos.clasificacionNorma.manager;

import com.brinovik.ftpos.valores.receta.modelo.Tratamiento;
import com.brinovik.ftweb.domain.manager.IBasicReadOnlyManager;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.valores.receta.modelo.TipoTratamiento;

import java.util.List;

public interface ITratamientoManager extends IBasicReadOnlyManager<Tratamiento> {

	public List<Tratamiento> getTratamientos(Entidad entidad, TipoTratamiento tipoTratamiento);

	/**
	 * Matches the node-restricted DAO query, taking its node list as ramaUsuario.
	 */
	public List<Tratamiento> getTratamientos(Entidad entidad, TipoTratamiento tipoTratamiento, List<Nodo> ramaUsuario);
	
}
