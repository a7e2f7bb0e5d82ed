/*
 * Hibernate data access for label-state rows keyed by product and node. It can look up one row,
 * load many rows of a node in blocks of product ids, and return the ids of products whose row has
 * a printed promo price that fails the promo checks below. The single lookup goes through the
 * inherited parameter-map find. The bulk lookup uses Criteria queries, and the promo check runs
 * native SQL on the current session of the inherited sessionFactory.
 */
package com.brinovik.ftpos.etiqueta.dao.impl;

import com.brinovik.common.dao.impl.BaseMutableDAOHibernate;
import com.brinovik.ftpos.dao.etiqueta.IEtiquetaEstadoDAO;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.valores.modelo.EtiquetaEstado;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.hibernate.Criteria;
import org.hibernate.FetchMode;
import org.hibernate.SQLQuery;
import org.hibernate.criterion.Restrictions;
import org.hibernate.type.LongType;

public class EtiquetaEstadoDAO extends BaseMutableDAOHibernate<Long, EtiquetaEstado> implements IEtiquetaEstadoDAO {

	// Tamaño del bloque de IDs por query.
	private static final int TAMANIO_BLOQUE_IDS = 1000;

	@Override
	public Class<EtiquetaEstado> getPersistentClass() {
		return EtiquetaEstado.class;
	}

	@Override
	public EtiquetaEstado findByProductoAndNodo(Producto producto, Nodo nodo) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("producto", producto);
		params.put("nodo", nodo);
		// If several rows match, only the first element of the list returned by find is used, and
		// no match yields null.
		List<EtiquetaEstado> results = this.find(params);
		return results.isEmpty() ? null : results.get(0);
	}

	@SuppressWarnings("unchecked")
	@Override
	public Map<Long, EtiquetaEstado> findByProductosAndNodo(Collection<Long> idsProductos, Nodo nodo) {
		// Keyed by product id; products without a row for the node are simply absent, and null or
		// empty input returns this empty map.
		Map<Long, EtiquetaEstado> result = new HashMap<Long, EtiquetaEstado>();
		if (idsProductos == null || idsProductos.isEmpty()) {
			return result;
		}

		// Ids unicos preservando el orden; se consultan en bloques de TAMANIO_BLOQUE_IDS
		// para acotar la expresion IN.
		List<Long> ids = new ArrayList<Long>(new LinkedHashSet<Long>(idsProductos));

		// For example, 2500 unique ids give blocks 0-999, 1000-1999 and 2000-2499, which is three
		// queries whose results merge into one map.
		for (int desde = 0; desde < ids.size(); desde += TAMANIO_BLOQUE_IDS) {
			List<Long> bloque = ids.subList(desde, Math.min(desde + TAMANIO_BLOQUE_IDS, ids.size()));
			Criteria criteria = createCriteria();
			criteria.add(Restrictions.eq("nodo", nodo));
			criteria.add(Restrictions.in("producto.id", bloque));
			// The product is joined into the same query, so reading its id below comes from the
			// loaded row.
			criteria.setFetchMode("producto", FetchMode.JOIN);
			for (EtiquetaEstado estado : (List<EtiquetaEstado>) criteria.list()) {
				// If two rows share a product, the later one overwrites the earlier one in the
				// map.
				result.put(estado.getProducto().getId(), estado);
			}
		}
		return result;
	}

	@Override
	@SuppressWarnings("unchecked")
	public Set<Long> findProductIdsConPromoSinRespaldo(Nodo nodo, Collection<Nodo> nodos, Collection<Long> idsPromosVigentes) {
		StringBuilder sql = new StringBuilder()
			.append(" select ee.producto as producto ")
			.append(" from etiqueta_estado ee ")
			.append(" where ee.nodo = :nodo ")
			.append("   and ee.precio_promo_impreso is not null ");

		// With null or empty nodos, only the given node's own id is used for the group check.
		List<Long> idsNodos = idsDeNodos(nodos);
		if (idsNodos.isEmpty()) {
			idsNodos.add(nodo.getId());
		}

		// Without current promo ids the extra clause is omitted, so every row of the node with a
		// printed promo price is returned and no empty IN list is ever bound.
		boolean hayVigentes = idsPromosVigentes != null && !idsPromosVigentes.isEmpty();
		if (hayVigentes) {
			// A row qualifies when its printed promo is null or not among the current ones. It
			// also qualifies when the product is linked to that promo neither directly nor through
			// a product group in the given nodes.
			sql.append("   and ( ee.promo_uso_impresa is null ")
				.append("      or ee.promo_uso_impresa not in (:idsVigentes) ")
				.append("      or ( not exists (select 1 from promo_uso_producto pup ")
				.append("                       where pup.promo_uso = ee.promo_uso_impresa ")
				.append("                         and pup.producto = ee.producto) ")
				.append("           and not exists (select 1 from promo_uso_grupo pug ")
				.append("                       inner join grupo_producto gp on gp.grupo = pug.grupo ")
				.append("                           and gp.producto = ee.producto and gp.nodo in (:nodos) ")
				.append("                       where pug.promo_uso = ee.promo_uso_impresa) ) ) ");
		}

		SQLQuery query = this.sessionFactory.getCurrentSession().createSQLQuery(sql.toString());
		query.addScalar("producto", LongType.INSTANCE);
		query.setLong("nodo",nodo.getId());
		// The idsVigentes and nodos parameters exist in the SQL only when the clause was appended,
		// so they are bound only then.
		if (hayVigentes) {
			query.setParameterList("idsVigentes", idsPromosVigentes);
			query.setParameterList("nodos", idsNodos);
		}
		Set<Long> result = new HashSet<Long>();
		for (Object row : query.list()) {
			result.add((Long) row);
		}
		return result;
	}

	/**
	 * Returns a new mutable list, which the caller relies on when it adds the fallback node id; a
	 * null collection gives an empty list.
	 */
	private List<Long> idsDeNodos(Collection<Nodo> nodos) {
		List<Long> ids = new ArrayList<Long>();
		if (nodos == null) {
			return ids;
		}
		for (Nodo n : nodos) {
			ids.add(n.getId());
		}
		return ids;
	}
}
