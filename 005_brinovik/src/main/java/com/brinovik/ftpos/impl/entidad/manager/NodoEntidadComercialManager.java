/*
 * Handles node commercial entities and keeps the ones loaded by id in an expiring cache. Only ids
 * missing from the cache are passed on to the inherited findByIds.
 */
package com.brinovik.ftpos.impl.entidad.manager;

import com.brinovik.ftpos.gestion.entidad.modelo.EntidadRelacion;
import com.brinovik.ftweb.domain.manager.ExpirableCache;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoEntidadComercial;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class NodoEntidadComercialManager extends EntidadManager<NodoEntidadComercial, EntidadRelacion> {

	
	/**
	 * 10 × 60 × 60 × 1000 = 36,000,000, which is ten hours in milliseconds.
	 */
	private final ExpirableCache<Long, NodoEntidadComercial> cacheNodes = new ExpirableCache<Long, NodoEntidadComercial>(10L * 60L * 60L *1000L);
	
	
	public NodoEntidadComercialManager() {
		super( NodoEntidadComercial.class );
	}


	@Override
	public List<NodoEntidadComercial> findByIds(Collection<Long> ids) {
		List<NodoEntidadComercial> cachedNodes = new ArrayList<NodoEntidadComercial>();
		Collection<Long> idsNotCached = new ArrayList<Long>();
		for (Long id : ids) {
			NodoEntidadComercial nEC = cacheNodes.get(id);
			if(nEC==null) {
				idsNotCached.add(id);
			} else {
				cachedNodes.add(nEC);				
			}
		}
		List<NodoEntidadComercial> allNodes = new ArrayList<NodoEntidadComercial>(cachedNodes);

		if(!idsNotCached.isEmpty()) {
			// Every fetched node is added to the cache, so repeated lookups are served from the
			// cache until their entries expire.
			List<NodoEntidadComercial> notCachedNodes = super.findByIds( idsNotCached );

			for (NodoEntidadComercial nEC : notCachedNodes) {
				cacheNodes.put(nEC.getId(), nEC);
			}

			allNodes.addAll(notCachedNodes);

			return allNodes;
		} else {
			return allNodes;
		}
	}
	
	

}
