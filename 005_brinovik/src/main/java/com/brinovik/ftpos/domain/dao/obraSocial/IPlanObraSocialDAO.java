/*
 * Combines the generic mutable DAO for PlanObraSocial with the entity DAO contract typed to
 * PlanObraSocial, and adds no methods of its own.
 */
package com.brinovik.ftpos.domain.dao.obraSocial;

import com.brinovik.common.dao.BaseMutableDAO;
import com.brinovik.ftpos.domain.dao.entidad.IEntidadDAO;
import com.brinovik.ftweb.gestion.entidad.obraSocial.modelo.PlanObraSocial;

public interface IPlanObraSocialDAO extends BaseMutableDAO<Long, PlanObraSocial>, IEntidadDAO<PlanObraSocial> {
}
