/*
 * Declares the manager that returns Help rows for a menu code; the interface-level @Transactional
 * covers every method.
 */
package com.brinovik.ftpos.herramientas;

import com.brinovik.ftweb.domain.manager.IExceptionsHandler;
import com.brinovik.ftweb.help.Help;

import java.util.List;

import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Transactional
public interface IHerramientasManager extends IExceptionsHandler {
	/**
	 * SUPPORTS joins the caller's transaction if there is one and otherwise runs without one.
	 */
	@Transactional(propagation = Propagation.SUPPORTS)
	List<Help> getFilas(String codigoMenu);
}
