/*
 * Declares a manager for TipoTratamiento on the ITipoBasicManager base, adding a lookup of the
 * types an Entidad uses.
 */
package com.brinovik.ftpos.clasificacionNorma.manager;

import com.brinovik.ftweb.domain.gestion.ITipoBasicManager;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.valores.receta.modelo.TipoTratamiento;

import java.util.List;

public interface ITipoTratamientoManager extends ITipoBasicManager<TipoTratamiento> {

	List<TipoTratamiento> getTiposTratamiento(Entidad entidad);
}
