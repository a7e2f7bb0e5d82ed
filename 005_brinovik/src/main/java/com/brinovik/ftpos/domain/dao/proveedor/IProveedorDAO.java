/*
 * Declares EntidadThin access through both the entity DAO contract and the generic mutable DAO. It
 * adds an example-based search and a single preferred-entity lookup.
 */
package com.brinovik.ftpos.domain.dao.proveedor;

import com.brinovik.common.dao.BaseMutableDAO;
import com.brinovik.ftpos.domain.dao.entidad.IEntidadDAO;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadThin;

import java.util.List;

public interface IProveedorDAO extends IEntidadDAO<EntidadThin>, BaseMutableDAO<Long, EntidadThin> {
    List<EntidadThin> findByCustomParams(EntidadThin entidad, boolean habilitado);

    EntidadThin getProveedorPreferido(List<Long> idEntidades, String tipoProvedor);
}
