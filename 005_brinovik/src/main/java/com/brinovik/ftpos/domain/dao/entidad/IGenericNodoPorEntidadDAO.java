/*
 * Declares a filtered query over a NodoPorEntidad subtype chosen by class, sorted by the paired
 * arrays porCampos and porOrden.
 */
package com.brinovik.ftpos.domain.dao.entidad;

import com.brinovik.ftweb.gestion.entidad.modelo.NodoPorEntidad;

import java.util.List;
import java.util.Map;

public interface IGenericNodoPorEntidadDAO {

    <E extends NodoPorEntidad> List<E> findByConditions(Class<E> clazz, Map<String, Object> valoresFiltro, String[] porCampos, boolean[] porOrden );

}
