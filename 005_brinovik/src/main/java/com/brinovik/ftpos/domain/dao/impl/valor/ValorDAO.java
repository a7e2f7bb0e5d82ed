/*
 * Binds the generic Hibernate mutable DAO to the Valor entity with Long keys. It does this through
 * its getPersistentClass override, which returns Valor.class.
 */
package com.brinovik.ftpos.domain.dao.impl.valor;

import com.brinovik.common.dao.impl.BaseMutableDAOHibernate;
import com.brinovik.ftpos.domain.dao.valor.IValorDAO;
import com.brinovik.ftpos.valores.modelo.Valor;

/**
 * Implementación de los DAOs para {@link Valor}
 *
 */
public class ValorDAO extends BaseMutableDAOHibernate<Long, Valor> implements IValorDAO {

    @Override
    public Class<Valor> getPersistentClass() {
        return Valor.class;
    }

}
