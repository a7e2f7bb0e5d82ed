/*
 * Read-only service contract for ECF models. It adds to the read-only manager and exception
 * handler one call returning a list of models, which joins a caller's transaction when one exists.
 */
package com.brinovik.ftpos.spool.manager;

import com.brinovik.ftweb.domain.manager.IBasicReadOnlyManager;
import com.brinovik.ftweb.domain.manager.IExceptionsHandler;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.ECFModelo;

import java.util.List;

import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

public interface IECFModeloManager 
							extends IBasicReadOnlyManager<ECFModelo>, IExceptionsHandler {

	@Transactional(propagation = Propagation.SUPPORTS)
	List<ECFModelo> getModelos();
}
