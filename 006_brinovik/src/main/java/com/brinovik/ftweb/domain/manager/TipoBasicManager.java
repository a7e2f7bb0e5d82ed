/*
 * Adds two caches to the read-only manager. findById answers from an id cache, falls back to the
 * DAO on a miss, and stores each found entity under both its id and its description. As a result,
 * findByDescriptionOnCache only sees entities already loaded through findById.
 */
package com.brinovik.ftweb.domain.manager;

import com.brinovik.common.dao.ITipoBasicDAO;
import com.brinovik.ftweb.app.manager.TipoBasic;
import com.brinovik.ftweb.domain.gestion.ITipoBasicManager;

import java.util.List;

public class TipoBasicManager<T extends TipoBasic>  extends SimpleReadOnlyManager<T> implements ITipoBasicManager<T> {

	private final ExpirableCache<Long, T> cacheMap = new ExpirableCache<>(28800000L);
	private final ExpirableCache<String, T> cacheMapByDesc = new ExpirableCache<>(28800000L);
	
	public TipoBasicManager(Class<T> type) {
		super(type);
	}

	@Override
	public T findById(Long id){
		T t = cacheMap.get(id);
		if(t == null)
			t = super.findById(id);
		// Puts the entity back under both keys on every non-null result, hit or miss; a null
		// result is logged and is not cached.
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
		return ((ITipoBasicDAO<T>)getDao()).findByDescription(description);
	}
}
