/*
 * Declares Tratamiento lookups for an Entidad and a TipoTratamiento, either over all creation
 * nodes or limited to a given list of Nodo.
 */
package com.brinovik.ftpos.clasificacionNorma.dao;

import com.brinovik.ftpos.valores.receta.modelo.Tratamiento;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.valores.receta.modelo.TipoTratamiento;

import java.util.List;

public interface ITratamientoDAO {

	List<Tratamiento> getTratamientos(Entidad entidad, TipoTratamiento tipoTratamiento);

	/**
	 * In TratamientoDAO, nodos limits results to tratamientos whose creation node is in the list.
	 */
	List<Tratamiento> getTratamientos(Entidad entidad, TipoTratamiento tipoTratamiento, List<Nodo> nodos);

}
