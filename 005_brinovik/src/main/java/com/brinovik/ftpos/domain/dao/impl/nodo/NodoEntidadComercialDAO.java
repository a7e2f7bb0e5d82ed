/*
 * Hibernate data access for NodoEntidadComercial. Any query built through createCriteria loads
 * nodoCreacion, tipoEntidad and estado with separate selects instead of joins. Its id search by
 * name can add the condition on the parameter value inherited from the nearest node in the
 * hierarchy.
 */
package com.brinovik.ftpos.domain.dao.impl.nodo;

import com.brinovik.common.dao.impl.BaseMutableDAOHibernate;
import com.brinovik.ftpos.domain.dao.nodo.INodoEntidadComercialDAO;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoEntidadComercial;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.hibernate.Criteria;
import org.hibernate.FetchMode;
import org.hibernate.criterion.Restrictions;
import org.hibernate.type.StringType;
import org.hibernate.type.Type;

public class NodoEntidadComercialDAO extends BaseMutableDAOHibernate<Long, NodoEntidadComercial> implements INodoEntidadComercialDAO {

	@Override
	public Class<NodoEntidadComercial> getPersistentClass() {
		return NodoEntidadComercial.class;
	}

	/**
	 * Any base-class query that obtains its Criteria through this method picks up these fetch
	 * modes.
	 */
	@Override
	protected Criteria createCriteria() {
		Criteria criteria = super.createCriteria();
		criteria.setFetchMode("nodoCreacion", FetchMode.SELECT);
		criteria.setFetchMode("tipoEntidad", FetchMode.SELECT);
		criteria.setFetchMode("estado", FetchMode.SELECT);
		return criteria;
	}
	
	/**
	 * Reads the optional paramName and paramValue from the map. When both are set, it keeps only
	 * entities whose nearest applicable parameter with that key matches paramValue through ilike.
	 */
	@Override
	public List<Long> findIdsByNameIlike(String nombre, Map<String, Object> map, String orderField, boolean ascendingOrder) {
		String paramName = (String) map.get("paramName");
		String paramValue = (String) map.get("paramValue");
		
		Criteria criteria = findIdsByNameIlikeCriteria(nombre);
		
		if (!StringUtils.isBlank(paramName) && !StringUtils.isBlank(paramValue)) {
		
			Type[] types = { StringType.INSTANCE,
							 StringType.INSTANCE	};
			String[] values = { paramValue,
					 			paramName	};
			
			
			// Placeholders bind in array order: paramValue first, then paramName. DESC with limit
			// 1 picks the parameter row of the deepest node whose code prefixes this entity's
			// code.
			String queryCabeza = "? ilike (select p.valor from parametro p " +
								 "          join tipo_parametro tp on tp.id = p.tipo_parametro " +
								 "          join nodo np on np.id = p.nodo " +
								 "          where tp.clave = ? " +
								 "          and this_.codigo_jerarquico like np.codigo_jerarquico || '%' " +
								 "      order by np.codigo_jerarquico DESC " +
								 "      limit 1 " + 
								 "         ) ";
			criteria.add(Restrictions.sqlRestriction(queryCabeza, values, types));
			
			// Both keys are dropped from the caller's map before it is passed to findIds, so they
			// don't travel on as ordinary entries.
			map.remove("paramName");
			map.remove("paramValue");
		}
		
		return findIds(criteria, map, orderField, ascendingOrder); 
	}
	
}
