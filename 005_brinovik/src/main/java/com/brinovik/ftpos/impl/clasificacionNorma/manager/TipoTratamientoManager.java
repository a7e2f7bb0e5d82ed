/*
 * Serves treatment types per entity by casting the inherited DAO to the treatment-type DAO and
 * handing the entity straight to it; all other behaviour comes from the basic type manager it
 * extends.
 */
package com.brinovik.ftpos.impl.clasificacionNorma.manager;

import com.brinovik.ftpos.clasificacionNorma.dao.ITipoTratamientoDAO;
import com.brinovik.ftpos.clasificacionNorma.manager.ITipoTratamientoManager;
import com.brinovik.ftweb.domain.manager.TipoBasicManager;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.valores.receta.modelo.TipoTratamiento;

import java.util.List;

public class TipoTratamientoManager extends TipoBasicManager<TipoTratamiento> implements ITipoTratamientoManager{

    public TipoTratamientoManager() {
		super(TipoTratamiento.class);
	}


	/**
	 * The cast requires the configured DAO to implement the treatment-type DAO interface.
	 */
	private ITipoTratamientoDAO getTipoTratamientoDao() {
    	return (ITipoTratamientoDAO)super.getDao();
    }
	
	@Override
	public List<TipoTratamiento> getTiposTratamiento(Entidad entidad) {
		return this.getTipoTratamientoDao().getTiposTratamiento( entidad);
	}

	
}
