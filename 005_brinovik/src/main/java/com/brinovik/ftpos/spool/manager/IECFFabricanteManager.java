/*
 * Read-only service contract for ECF manufacturers. It adds to the read-only manager and exception
 * handler a single call returning a list of manufacturers, which joins a caller's transaction when
 * one exists.
 */
package com.brinovik.ftpos.spool.manager;

import com.brinovik.ftweb.domain.manager.IBasicReadOnlyManager;
import com.brinovik.ftweb.domain.manager.IExceptionsHandler;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.ECFFabricante;

import java.util.List;

import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

public interface IECFFabricanteManager 
							extends IBasicReadOnlyManager<ECFFabricante>, IExceptionsHandler {

	@Transactional(propagation = Propagation.SUPPORTS)
	List<ECFFabricante> getFabricantes();
}
