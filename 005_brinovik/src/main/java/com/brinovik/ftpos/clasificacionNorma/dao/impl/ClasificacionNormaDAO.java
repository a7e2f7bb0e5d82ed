/*
 * Hibernate DAO for ClasificacionNorma built on the mutable base DAO, adding nothing beyond naming
 * its persistent class.
 */
package com.brinovik.ftpos.clasificacionNorma.dao.impl;

import com.brinovik.common.dao.impl.BaseMutableDAOHibernate;
import com.brinovik.ftpos.clasificacionNorma.dao.IClasificacionNormaDAO;
import com.brinovik.ftweb.valores.receta.modelo.ClasificacionNorma;

public class ClasificacionNormaDAO extends BaseMutableDAOHibernate<Long, ClasificacionNorma> implements IClasificacionNormaDAO {

	/**
	 * Supplies the entity class the generic base DAO works on.
	 */
	public Class<ClasificacionNorma> getPersistentClass() {
		return ClasificacionNorma.class;
	}
}
