package com.brinovik.common.dao.impl;

import java.io.Serializable;

import org.hibernate.engine.spi.SessionImplementor;
import org.hibernate.id.SequenceGenerator;

/**
 * The sequence's next value, unless the object already carries its id: an entity the central server gave an
 * id to is inserted (forceInsert, BaseMutableDAOHibernate.save) with that id.
 */
public class SequenceOrAssignedGenerator extends SequenceGenerator {

	@Override
	public Serializable generate(SessionImplementor session, Object object) {
		Serializable id = session.getEntityPersister(null, object).getIdentifier(object, session);
		return id != null ? id : super.generate(session, object);
	}
}
