/*
 * Read-only manager for TipoBasic types that adds lookup by description, either as a SUPPORTS
 * query returning a list or as a single-result variant named for a cache.
 */
package com.brinovik.ftweb.domain.gestion;

import com.brinovik.ftweb.app.manager.TipoBasic;
import com.brinovik.ftweb.domain.manager.IBasicReadOnlyManager;

import java.util.List;

import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

public interface ITipoBasicManager<T extends TipoBasic> extends IBasicReadOnlyManager<T>
{
	@Transactional(propagation = Propagation.SUPPORTS)
	public List<T> findByDescription(String description);
	
	public T findByDescriptionOnCache(String description);
}
