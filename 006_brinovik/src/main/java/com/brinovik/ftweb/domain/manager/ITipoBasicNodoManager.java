/*
 * Adds description lookups to the read-only manager for TipoBasicNodo types.
 */
package com.brinovik.ftweb.domain.manager;

import com.brinovik.ftweb.app.manager.TipoBasicNodo;

import java.util.List;

import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

public interface ITipoBasicNodoManager<T extends TipoBasicNodo> extends IBasicReadOnlyManager<T> {

	/**
	 * SUPPORTS joins a running transaction if there is one and otherwise runs without one.
	 */
	@Transactional(propagation = Propagation.SUPPORTS)
	List<T> findByDescription(String description);

	T findByDescriptionOnCache(String description);
}
