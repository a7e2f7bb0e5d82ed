/*
 * Declares the lookup of the TipoTratamiento records that an Entidad uses, returned as a list.
 */
package com.brinovik.ftpos.clasificacionNorma.dao;

import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.valores.receta.modelo.TipoTratamiento;

import java.util.List;

public interface ITipoTratamientoDAO {

	List<TipoTratamiento> getTiposTratamiento(Entidad entidad);

}
