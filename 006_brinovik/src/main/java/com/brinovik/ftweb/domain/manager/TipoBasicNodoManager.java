/*
 * Adds id and description caches to the read-only manager for node-scoped types. findById checks
 * the id cache, falls back to the DAO, and stores each found entity under both keys.
 * findByDescriptionOnCache only sees entities already loaded by id.
 */
package com.brinovik.ftweb.domain.manager;

import com.brinovik.common.dao.impl.TipoBasicNodoDAO;
import com.brinovik.ftweb.app.manager.TipoBasicNodo;

import java.util.List;

public class TipoBasicNodoManager<T extends TipoBasicNodo>  extends SimpleReadOnlyManager<T> implements ITipoBasicNodoManager<T> {

	private final ExpirableCache<Long, T> cacheMap = new ExpirableCache<>(28800000L);
	private final ExpirableCache<String, T> cacheMapByDesc = new ExpirableCache<>(28800000L);

	public TipoBasicNodoManager(Class<T> type) {
		super(type);
	}
	
	@Override
	public T findById(Long id){
		T t = cacheMap.get(id);
		if(t == null)
			t = super.findById(id);
		if(t != null){
			cacheMap.put(id, t);
			cacheMapByDesc.put(t.getDescripcion(), t);
		}else
			logger.error(new StringBuilder("¡No se encontró el objeto! Clase:").append(type.getName()).append("; id:").append(id).toString());
		return t;
	}

	@Override
	public T findByDescriptionOnCache(String description){
		return cacheMapByDesc.get(description);
	}
	
	@Override
	public List<T> findByDescription(String description){
		// Casts the DAO to TipoBasicNodoDAO to reach findByDescription, which goes to the DAO
		// rather than the cache.
		return ((TipoBasicNodoDAO<T>)super.getDao()).findByDescription(description);
	}
}
