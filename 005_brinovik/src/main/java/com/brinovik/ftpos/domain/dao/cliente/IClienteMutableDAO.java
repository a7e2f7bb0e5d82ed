/*
 * Combines Long-keyed mutable persistence for Cliente with the shared entity search methods of
 * IEntidadDAO.
 */
package com.brinovik.ftpos.domain.dao.cliente;

import com.brinovik.common.dao.BaseMutableDAO;
import com.brinovik.ftpos.domain.dao.entidad.IEntidadDAO;
import com.brinovik.ftweb.gestion.entidad.cliente.modelo.Cliente;

public interface IClienteMutableDAO extends BaseMutableDAO<Long, Cliente>, IEntidadDAO<Cliente> {

}
