/*
 * Read-only manager for treatments that forwards both lookups, by entity and treatment type with
 * or without a node list, to the inherited DAO cast to the treatment DAO type, adding no logic of
 * its own.
 */
package com.brinovik.ftpos.impl.clasificacionNorma.manager;

import com.brinovik.ftpos.clasificacionNorma.dao.ITratamientoDAO;
import com.brinovik.ftpos.clasificacionNorma.manager.ITratamientoManager;
import com.brinovik.ftpos.valores.receta.modelo.Tratamiento;
import com.brinovik.ftweb.domain.manager.SimpleReadOnlyManager;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.valores.receta.modelo.TipoTratamiento;

import java.util.List;

public class TratamientoManager extends SimpleReadOnlyManager<Tratamiento> implements ITratamientoManager{
	
    public TratamientoManager() {
		super(Tratamiento.class);
	}


	/**
	 * Because the cast runs on each call, a wrongly typed DAO shows up as a ClassCastException at
	 * the first lookup, not at construction.
	 */
	private ITratamientoDAO getTratamientoDao() {
    	return (ITratamientoDAO)super.getDao();
    }

	@Override
	public List<Tratamiento> getTratamientos(Entidad entidad, TipoTratamiento tipoTratamiento) {
		return this.getTratamientoDao().getTratamientos(entidad, tipoTratamiento);
	}


	@Override
	public List<Tratamiento> getTratamientos(Entidad entidad, TipoTratamiento tipoTratamiento, List<Nodo> nodos) {
		// Arguments, including a null or empty node list, reach the DAO unchanged, and how they
		// are interpreted is left to it.
		return this.getTratamientoDao().getTratamientos(entidad, tipoTratamiento, nodos);
	}
}
