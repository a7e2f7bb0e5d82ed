package com.brinovik.ftpos.spool.dao.impl;

import com.brinovik.common.dao.impl.BaseMutableDAOHibernate;
import com.brinovik.ftpos.spool.dao.IECFFabricanteDAO;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.ECFFabricante;

import java.util.List;

import org.hibernate.Session;

/**
 * <p>
 * Título: Classe ECFFabricanteDAO
 * </p>
 * <p>
 * Descrição: DAO de persistencia  para o controle de fabricantes de impressoras
 * </p>
 */
public class ECFFabricanteDAO  extends BaseMutableDAOHibernate<Long, ECFFabricante>  implements IECFFabricanteDAO {

	/**
	 * No filter and no order by, so the order of the result depends on the database.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<ECFFabricante> getFabricantes() {
		Session session = sessionFactory.getCurrentSession();
		String querySQL = "from ECFFabricante fabricante";
		
		// Retorna a lista...
		return session.createQuery(querySQL).list();
	}

	/**
	 * Entity class the base DAO persists.
	 */
	@Override
	public Class<ECFFabricante> getPersistentClass() {
		return ECFFabricante.class;
	}

}
