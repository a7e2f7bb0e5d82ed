/*
 * Offers the same descripcion prefix search for TipoBasicNodo types, without implementing
 * ITipoBasicDAO.
 */
package com.brinovik.common.dao.impl;

import com.brinovik.ftweb.app.manager.TipoBasicNodo;

import java.util.List;

import org.hibernate.Criteria;

public class TipoBasicNodoDAO<T extends TipoBasicNodo> extends GenericDAOHibernateImpl<T> {

	public TipoBasicNodoDAO(Class<T> type) {
		super(type);
	}

	public List<T> findByDescription(String description) {
		Criteria criteria = findByDescriptionCriteria(description);
		return list(criteria, false);
	}

	protected Criteria findByDescriptionCriteria(String descripcion) {
		// Builds the same prefix pattern as TipoBasicDAO. For example, "Ca" becomes "Ca%".
		return findByLikeCriteria("descripcion", descripcion + "%");
	}
	
}
