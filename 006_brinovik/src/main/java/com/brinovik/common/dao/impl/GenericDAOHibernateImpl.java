/*
 * Binds the mutable Hibernate DAO to Long keys and to a persistent class that is given at
 * construction and returned by getPersistentClass.
 */
package com.brinovik.common.dao.impl;

import java.io.Serializable;

public class GenericDAOHibernateImpl<T extends Serializable> extends BaseMutableDAOHibernate<Long, T> {

    private final Class<T> type;

    @Override
    public Class<T> getPersistentClass() {
        return type;
    }

    public GenericDAOHibernateImpl(Class<T> type) {
        this.type = type;
    }
}
