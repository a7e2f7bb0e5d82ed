/*
 * Provides Sessao lookups through ISessaoDAO, cast from the inherited DAO. The no-argument
 * getSessao returns the DAO's list unchanged and lets its exceptions propagate.
 */
package com.brinovik.ftpos.impl.spool.manager;

import com.brinovik.ftpos.spool.dao.ISessaoDAO;
import com.brinovik.ftpos.spool.manager.ISessaoManager;
import com.brinovik.ftweb.domain.manager.SimpleManager;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.Sessao;

import java.util.Date;
import java.util.List;

import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

public class SessaoManager extends SimpleManager<Sessao> 
									implements ISessaoManager {

	public SessaoManager() {
		super(Sessao.class);
	}

	@Override
	@Transactional(propagation = Propagation.SUPPORTS)
	public Sessao getSessao(Date data) {
		
		return new Sessao();
	}
	
	private ISessaoDAO getSessaoDAO(){
		return (ISessaoDAO) super.getDao();
		
	}

	@Override
	@Transactional(propagation = Propagation.SUPPORTS)
	public List<Sessao> getSessao() {
		// Also marked SUPPORTS, so the DAO read runs inside the caller's transaction only if one
		// is active.
		List<Sessao> sessao = this.getSessaoDAO().getSessao();
		
		return sessao;
		
	}
}
