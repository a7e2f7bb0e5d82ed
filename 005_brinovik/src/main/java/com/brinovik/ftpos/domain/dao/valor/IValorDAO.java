/*
 * Mutable Long-keyed DAO for Valor that also exposes its persistent class.
 */
package com.brinovik.ftpos.domain.dao.valor;

import com.brinovik.common.dao.BaseMutableDAO;
import com.brinovik.ftpos.valores.modelo.Valor;

public interface IValorDAO extends BaseMutableDAO<Long, Valor> {
	Class<Valor> getPersistentClass();
}
