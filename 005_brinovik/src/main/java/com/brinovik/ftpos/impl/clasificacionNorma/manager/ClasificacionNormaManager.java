/*
 * Read-only manager for norm classifications whose shown operations all delegate. Treatment
 * lookups go to the injected treatment manager and treatment-type lookups go to the treatment-type
 * manager, with the arguments passed unchanged. Both collaborators arrive by field injection or
 * through the setters, and a call made before the needed one is set fails with a
 * NullPointerException.
 */
package com.brinovik.ftpos.impl.clasificacionNorma.manager;

import com.brinovik.ftpos.clasificacionNorma.dao.IClasificacionNormaDAO;
import com.brinovik.ftpos.clasificacionNorma.manager.IClasificacionNormaManager;
import com.brinovik.ftpos.clasificacionNorma.manager.ITipoTratamientoManager;
import com.brinovik.ftpos.clasificacionNorma.manager.ITratamientoManager;
import com.brinovik.ftpos.valores.receta.modelo.Tratamiento;
import com.brinovik.ftweb.domain.manager.SimpleReadOnlyManager;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.valores.receta.modelo.ClasificacionNorma;
import com.brinovik.ftweb.valores.receta.modelo.TipoTratamiento;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

public class ClasificacionNormaManager extends SimpleReadOnlyManager<ClasificacionNorma> implements IClasificacionNormaManager{

    /**
     * Injected by Spring; the setters below allow wiring by hand as well.
     */
    @Autowired ITratamientoManager tratamientoManager;
    @Autowired ITipoTratamientoManager tipoTratamientoManager;
	
    public ClasificacionNormaManager() {
		super(ClasificacionNorma.class);
	}


	public void setTratamientoManager(ITratamientoManager tratamientoManager) {
		this.tratamientoManager = tratamientoManager;
	}


	public void setTipoTratamientoManager(ITipoTratamientoManager tipoTratamientoManager) {
		this.tipoTratamientoManager = tipoTratamientoManager;
	}


	/**
	 * Casts the base manager's DAO to the norm-classification DAO type; a DAO of any other type
	 * raises ClassCastException here.
	 */
	private IClasificacionNormaDAO getClasificacionNormaDao() {
    	return (IClasificacionNormaDAO)super.getDao();
    }
	
	
	@Override
	public List<Tratamiento> getTratamientos(Entidad entidad, TipoTratamiento tipoTratamiento) {
		return this.tratamientoManager.getTratamientos( entidad,  tipoTratamiento);
	}


	@Override
	public List<Tratamiento> getTratamientos(Entidad entidad, TipoTratamiento tipoTratamiento, List<Nodo> nodos) {
		return this.tratamientoManager.getTratamientos( entidad,  tipoTratamiento,  nodos);
	}


	@Override
	public List<TipoTratamiento> getTiposTratamiento(Entidad entidad) {
		return this.tipoTratamientoManager.getTiposTratamiento( entidad);
	}
	
	
}
