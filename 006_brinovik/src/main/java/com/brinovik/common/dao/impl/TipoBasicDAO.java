/*
 * Looks up type entities whose descripcion starts with the given text, through the generic DAO and
 * the ITipoBasicDAO contract.
 */
package com.brinovik.common.dao.impl;

import com.brinovik.common.dao.ITipoBasicDAO;
import com.brinovik.ftweb.app.manager.TipoBasic;

import java.util.List;

import org.hibernate.Criteria;

public class TipoBasicDAO<T extends TipoBasic> extends GenericDAOHibernateImpl<T> implements ITipoBasicDAO<T> {

	public TipoBasicDAO(Class<T> type) {
		super(type);
	}

	@Override
	public List<T> findByDescription(String description) {
		Criteria criteria = findByDescriptionCriteria(description);
		return list(criteria, false);
	}

	protected Criteria findByDescriptionCriteria(String descripcion) {
		// Builds a prefix pattern. For example, "Ca" becomes "Ca%", and a null argument becomes
		// the literal "null%".
		return findByLikeCriteria("descripcion", descripcion + "%");
	}
}
