package com.brinovik.ftpos.spool.dao.impl;

import com.brinovik.common.dao.impl.BaseMutableDAOHibernate;
import com.brinovik.ftpos.spool.dao.IMovimentoECFDAO;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.MovimentoECF;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.Sessao;

import java.util.List;

import org.hibernate.Session;

/**
 * <p>
 * Título: Classe MovimentoECFDAO
 * </p>
 * <p>
 * Descrição: implementa as operações relacionadas a administração do controle de movimentação nas impressoras fiscais.
 * </p>
 */
public class MovimentoECFDAO extends BaseMutableDAOHibernate<Long, MovimentoECF>  implements IMovimentoECFDAO  {

	/**
	 * The session is fetch-joined, so each movement comes back with its session already loaded.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<MovimentoECF> getMoVimento(Sessao sessao) {
		Session session = sessionFactory.getCurrentSession();
		return session.createQuery("from MovimentoECF m  join fetch m.sessao where m.sessao = :sessao ").setEntity("sessao", sessao ).list();
	}

	
	/**
	 * Unlike the session lookup, nothing is fetch-joined here.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<MovimentoECF> getMoVimento(Long operacionId) {
		Session session = sessionFactory.getCurrentSession();
		// The id is a plain value, not a mapped entity, so it is bound as an ordinary parameter
		return session.createQuery("from MovimentoECF m where m.operacion = :operacionId ").setParameter("operacionId", operacionId ).list();
	}
	
	/**
	 * Entity class the base DAO persists.
	 */
	@Override
	public Class<MovimentoECF> getPersistentClass() {
		return MovimentoECF.class;
	}

}
