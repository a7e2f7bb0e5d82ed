/*
 * Binds the generic mutable DAO to NodoEntidadComercial with Long keys and re-declares only
 * getPersistentClass.
 */
package com.brinovik.ftpos.domain.dao.nodo;

import com.brinovik.common.dao.BaseMutableDAO;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoEntidadComercial;

public interface INodoEntidadComercialDAO extends BaseMutableDAO<Long, NodoEntidadComercial>{
    public Class<NodoEntidadComercial> getPersistentClass();
}
