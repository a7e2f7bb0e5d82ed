/*
 * Declares a read-only manager for ClasificacionNorma that also offers the Tratamiento and
 * TipoTratamiento lookups of an Entidad, with signatures matching ITratamientoDAO and
 * ITipoTratamientoDAO.
 */
package com.brinovik.ftpos.clasificacionNorma.manager;

import com.brinovik.ftpos.valores.receta.modelo.Tratamiento;
import com.brinovik.ftweb.domain.manager.IBasicReadOnlyManager;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.valores.receta.modelo.ClasificacionNorma;
import com.brinovik.ftweb.valores.receta.modelo.TipoTratamiento;

import java.util.List;

public interface IClasificacionNormaManager extends IBasicReadOnlyManager<ClasificacionNorma> {

	public List<Tratamiento> getTratamientos(Entidad entidad, TipoTratamiento tipoTratamiento);
	
	/**
	 * Overload that also takes a list of Nodo, matching the node-restricted DAO query.
	 */
	public List<Tratamiento> getTratamientos(Entidad entidad, TipoTratamiento tipoTratamiento, List<Nodo> nodos);
	
	public List<TipoTratamiento> getTiposTratamiento(Entidad entidad);
}
