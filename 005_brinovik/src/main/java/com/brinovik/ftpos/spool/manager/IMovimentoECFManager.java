/*
 * Service contract for ECF movements (MovimentoECF). It adds to the inherited basic persistence a
 * list of movements for a Sessao and a lookup by id. Both are SUPPORTS, so they join a caller's
 * transaction when one exists and otherwise run without one.
 */
package com.brinovik.ftpos.spool.manager;

import com.brinovik.ftweb.domain.manager.IBasicManager;
import com.brinovik.ftweb.domain.manager.IExceptionsHandler;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.MovimentoECF;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.Sessao;

import java.util.List;

import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

public interface IMovimentoECFManager 
							extends IBasicManager<MovimentoECF>, IExceptionsHandler {

	@Transactional(propagation = Propagation.SUPPORTS)
	public List<MovimentoECF> getMovimentoList(Sessao sessao);

	@Transactional(propagation = Propagation.SUPPORTS)
	public MovimentoECF getMovimento(Long momentoID);
}
