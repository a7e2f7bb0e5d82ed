/*
 * Service contract for SessaoAccion records. It adds to the inherited basic persistence one read
 * returning the actions of a Sessao, which joins a caller's transaction when present.
 */
package com.brinovik.ftpos.spool.manager;

import com.brinovik.ftweb.domain.manager.IBasicManager;
import com.brinovik.ftweb.domain.manager.IExceptionsHandler;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.Sessao;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.SessaoAccion;

import java.util.List;

import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

public interface ISessaoAccionManager extends IBasicManager<SessaoAccion>, IExceptionsHandler{

	@Transactional(propagation = Propagation.SUPPORTS)
	List<SessaoAccion> getAccion(Sessao sessao);

	
}
