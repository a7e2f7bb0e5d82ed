/*
 * Looks up the single NodoPorImagen row tied to a node's id through a Hibernate Criteria query. A
 * null filter returns null without querying.
 */
package com.brinovik.ftpos.domain.dao.impl.imagen;

import com.brinovik.common.dao.impl.BaseMutableDAOHibernate;
import com.brinovik.ftpos.domain.dao.imagen.INodoPorImagenDAO;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoPorImagen;

import org.hibernate.Criteria;
import org.hibernate.criterion.Restrictions;

@Deprecated
public class NodoPorImagenDAO extends BaseMutableDAOHibernate<Long, NodoPorImagen> implements INodoPorImagenDAO {

	@Override
	public Class<NodoPorImagen> getPersistentClass() {
		return NodoPorImagen.class;
	}

	
	@Override
	public NodoPorImagen findByNodo(Nodo nodoFilter, boolean setRange) {
		Criteria crit = createCriteria();
		if(nodoFilter != null){
			if(nodoFilter.getId() != null){
				crit.add(Restrictions.eq("nodo.id", nodoFilter.getId()));
			}
			// uniqueResult returns null when no row matches and throws when several match. With a
			// null id no restriction is added, so the lookup spans every row.
			return (NodoPorImagen) crit.uniqueResult();
		}
		return null;
	}

}
