/*
 * Service contract for Sessao records. It adds to the inherited persistence two SUPPORTS reads:
 * one taking a Date and returning a single Sessao, and an argument-free overload returning a list.
 */
package com.brinovik.ftpos.spool.manager;

import com.brinovik.ftweb.domain.manager.IBasicManager;
import com.brinovik.ftweb.domain.manager.IExceptionsHandler;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.Sessao;

import java.util.Date;
import java.util.List;

import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

public interface ISessaoManager extends IBasicManager<Sessao>, IExceptionsHandler{

	@Transactional(propagation = Propagation.SUPPORTS)
	Sessao getSessao(Date fecha);

	
	@Transactional(propagation = Propagation.SUPPORTS)
	List<Sessao> getSessao();
}
