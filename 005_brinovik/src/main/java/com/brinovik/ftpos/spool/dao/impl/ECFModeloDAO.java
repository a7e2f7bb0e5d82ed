package com.brinovik.ftpos.spool.dao.impl;

import com.brinovik.common.dao.impl.BaseMutableDAOHibernate;
import com.brinovik.ftpos.spool.dao.IECFModeloDAO;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.ECFModelo;

import java.util.List;

import org.hibernate.Session;

/**
 * <p>
 * Titulo: Classe ECFModeloDAO
 * </p>
 * <p>
 * Descricao: DAO de persistencia  para o controle de modelos das impressoras.
 * </p>
 */
public class ECFModeloDAO  extends BaseMutableDAOHibernate<Long, ECFModelo>  implements IECFModeloDAO {

	/**
	 * The inner join fetch leaves out models with no manufacturer. No order by, so the row order
	 * is not fixed.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<ECFModelo> getModelos() {
		Session session = sessionFactory.getCurrentSession();
		
		StringBuilder sql  = new StringBuilder();
		sql.append("from ECFModelo m  ");
		sql.append("join fetch m.ecfFabricante ");
		
		// Retorna a lista...
		return session.createQuery(sql.toString()).list();

	}

	/**
	 * Entity class the base DAO persists.
	 */
	@Override
	public Class<ECFModelo> getPersistentClass() {
		return ECFModelo.class;
	}
	
	

}
