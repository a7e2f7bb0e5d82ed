/*
 * Reads MovimentoECF records through the concrete MovimentoECFDAO class: either the list for a
 * Sessao, or the one tied to an operation id. Unlike the other managers here, nothing is caught,
 * so DAO exceptions reach the caller.
 */
package com.brinovik.ftpos.impl.spool.manager;

import com.brinovik.ftpos.spool.dao.impl.MovimentoECFDAO;
import com.brinovik.ftpos.spool.manager.IMovimentoECFManager;
import com.brinovik.ftweb.domain.manager.SimpleManager;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.MovimentoECF;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.Sessao;

import java.util.List;

public class MovimentoECFManager extends SimpleManager<MovimentoECF> 
												implements IMovimentoECFManager{

	public MovimentoECFManager() {
		super(MovimentoECF.class);
	}
	
	private MovimentoECFDAO getMovimentoECFDAO(){
		return(MovimentoECFDAO) super.getDao();
	}

	@Override
	public List<MovimentoECF> getMovimentoList(Sessao sessao) {
		return this.getMovimentoECFDAO().getMoVimento(sessao);
	}

	@Override
	public MovimentoECF getMovimento(Long operacionId) {
		List<MovimentoECF> movimentos = this.getMovimentoECFDAO().getMoVimento(operacionId);
		// Returns the first match when the DAO returns several, and null when the list is empty.
		return movimentos.isEmpty() ? null : movimentos.get(0);
	}

}
