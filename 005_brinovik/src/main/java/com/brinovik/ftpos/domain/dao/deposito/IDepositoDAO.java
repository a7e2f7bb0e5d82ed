/*
 * Gives Deposito the entity search methods of IEntidadDAO plus the Long-keyed mutable operations
 * of BaseMutableDAO.
 */
package com.brinovik.ftpos.domain.dao.deposito;

import com.brinovik.common.dao.BaseMutableDAO;
import com.brinovik.ftpos.domain.dao.entidad.IEntidadDAO;
import com.brinovik.ftweb.gestion.entidad.modelo.Deposito;

public interface IDepositoDAO extends IEntidadDAO<Deposito>, BaseMutableDAO<Long, Deposito> {

}
