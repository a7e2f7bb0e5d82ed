/*
 * Reads UnidadTrazable entities through HQL queries and one native SQL query on the current
 * Hibernate session. The product search and the GTIN/serie lookups build their where clauses from
 * the arguments that are present, and bind a parameter only when its clause was added. Both public
 * GTIN/serie/lote lookups go through one private query method. The node-specific lookup first
 * rejects a null node through validarNodo, and results list units with a reception event first.
 * findUnidadesTrazablesPorValor goes from a Valor to the operations that include it, then to the
 * traceable units linked to any Valor in those operations.
 */
package com.brinovik.ftpos.domain.dao.impl.trazabilidad;

import com.brinovik.common.dao.impl.BaseMutableDAOHibernate;
import com.brinovik.ftpos.domain.dao.trazabilidad.IUnidadTrazableDAO;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.trazabilidad.modelo.UnidadTrazable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.springframework.stereotype.Repository;

@Repository
public class UnidadTrazableDAO<EventoTrazabilidad> extends BaseMutableDAOHibernate<Long, UnidadTrazable> implements IUnidadTrazableDAO {
	/**
	 * Movement code whose events sort first in the GTIN/serie lookup order.
	 */
	private static final String COD_MT_RECEPCION_PEDIDOS = "R";
	
	@Override
	public Class<UnidadTrazable> getPersistentClass() {
		return UnidadTrazable.class;
	}

	@Override
	public List<UnidadTrazable> findUnidadesTrazablesPorProducto(Producto producto, String textoBusqueda, Calendar vencimiento, boolean esLote, boolean esVentas, Collection<Nodo> nodos) {
		if (logger.isDebugEnabled()) {
			logger.debug(new StringBuilder("findUnidadesTrazablesPorProducto(Producto ")
					.append(producto)
					.append(", textoBusqueda ")
					.append(textoBusqueda)
					.append(" vencimiento ")
					.append(vencimiento != null ? vencimiento.getTime() : null)
					.append(", esLote ")
					.append(esLote)
					.append(", esVentas ")
					.append(esVentas)
					.append(", Nodos ")
					.append(nodos)
					.append(")")
					.toString());
		}

		// Records whether the date clause was added, because vencimiento being non-null does not
		// show this when text is present.
		boolean hayVencimiento = false;
		Session session = sessionFactory.getCurrentSession();
		StringBuilder sb = new StringBuilder();
		sb.append("from UnidadTrazable as ut ");
		sb.append("where ut.producto.id = :idProducto ");
		if (textoBusqueda != null && !textoBusqueda.isEmpty()) {
			if (!esLote) {
				sb.append("and (ut.gtin like '%' || :textoBusqueda || '%' ");
				sb.append("or ut.serie like '%' || :textoBusqueda || '%' ");
				sb.append("or ut.lote like '%' || :textoBusqueda || '%' )");
			} else {
				sb.append("and ut.lote like '%' || :textoBusqueda || '%' ");
			}
		} else {
			if (vencimiento != null) {
				sb.append("and ut.vencimiento = :vencimiento ");
				hayVencimiento = true;
			}
		}
		// For sales, only units with positive stock are kept.
		if (esVentas) {
			sb.append("and ut.stock > 0 ");
		}
		// A null nodos means no node restriction at all.
		if(nodos != null) {
			sb.append("and nodoCreacion in (:nodos)");
		}
		Query query = session.createQuery(sb.toString());
		query.setParameter("idProducto", producto.getId());
		if (textoBusqueda != null && !textoBusqueda.isEmpty()) {
			query.setParameter("textoBusqueda", textoBusqueda);
		}
		if (hayVencimiento && vencimiento != null) {
			query.setCalendar("vencimiento", vencimiento);
		}

		if(nodos != null) {
			query.setParameterList("nodos", nodos);
		}

		@SuppressWarnings("unchecked")
		List<UnidadTrazable> ret = query.list();
		return ret;
	}

	@Override
	public Long countUnidadesTrazablesPorProductos(List<Producto> productos) {
		List<Long> idsProductos = new ArrayList<>();
		for (Producto prd : productos) {
			idsProductos.add(prd.getId());
		}
		Session session = sessionFactory.getCurrentSession();
		StringBuilder sb = new StringBuilder();
		sb.append("select count (*) from UnidadTrazable as ut ");
		sb.append("where ut.producto.id in :idProducto ");
		Query query = session.createQuery(sb.toString());
		query.setParameterList("idProducto", idsProductos);
		@SuppressWarnings("unchecked")
		List<Object> res = query.list();
		if (res != null && !res.isEmpty()) {
			return (Long) res.get(0);
		}
		return 0L;
	}

	@Override
	public List<UnidadTrazable> findIgnoreCaseByProductoGtinSerieLoteVencimiento(Producto producto, String gtin, String serie, String lote, Calendar vencimiento) {
		// Passing a null node makes the shared query skip the nodoCreacion restriction.
		return findIgnoreCaseByProductoGtinSerieLoteVencimientoYNodo(producto, gtin, serie, lote, vencimiento, null);
	}

	@Override
	public List<UnidadTrazable> findIgnoreCaseByProductoGtinSerieLoteVencimientoEnNodo(Producto producto, String gtin, String serie, String lote, Calendar vencimiento, Nodo nodo) {
		// validarNodo throws IllegalArgumentException for a null node, so a node-specific search
		// never widens to all nodes.
		UnidadTrazableDAO.validarNodo(nodo);
		return findIgnoreCaseByProductoGtinSerieLoteVencimientoYNodo(producto, gtin, serie, lote, vencimiento, nodo);
	}

	@Override
	public List<UnidadTrazable> findIgnoreCaseByProductoLotesEnNodo(Producto producto, Collection<String> lotes, Nodo nodo) {
		UnidadTrazableDAO.validarNodo(nodo);

		List<String> lotesEnMinuscula = new ArrayList<>();

		for(String lote : lotes) {
			if (lote != null) {
				// Locale.ROOT keeps the lowering independent of the JVM's default locale, so rules
				// such as the Turkish dotless i do not apply.
				lotesEnMinuscula.add(lote.toLowerCase(Locale.ROOT));
			}
		}

		// When every lote was null or the collection was empty, an empty list is returned without
		// running a query, so an empty in-list is never bound.
		if(lotesEnMinuscula.isEmpty()) {
			return new ArrayList<>();
		}

		Query query = sessionFactory.getCurrentSession().createQuery("select ut from UnidadTrazable ut where ut.producto = :producto and ut.nodoCreacion = :nodo and lower(ut.lote) in (:lotes)");
		query.setParameter("producto", producto);
		query.setParameter("nodo", nodo);
		query.setParameterList("lotes", lotesEnMinuscula);

		return query.list();
	}


	private static void validarNodo(Nodo nodo) {
		if (nodo == null) {
			throw new IllegalArgumentException("La búsqueda de unidades trazables por nodo requiere un nodo.");
		}
	}

	/**
	 * gtin must match exactly, and serie matches ignoring case. A null lote or vencimiento
	 * requires that column to be null rather than matching any value, so lote null finds only
	 * units without a lote.
	 */
	private List<UnidadTrazable> findIgnoreCaseByProductoGtinSerieLoteVencimientoYNodo(Producto producto, String gtin, String serie, String lote, Calendar vencimiento, Nodo nodo) {
		Session session = sessionFactory.getCurrentSession();
		StringBuilder hql = new StringBuilder();

		hql.append("select ut from UnidadTrazable ut ");
		// The left join keeps units that have no event. A unit with several events can appear once
		// per event.
		hql.append("left join ut.eventoTrazabilidad et ");
		hql.append("where ut.producto = :producto ");
		hql.append("and ut.gtin = :gtin ");
		hql.append("and lower(ut.serie) = lower(:serie) ");

		if (lote != null) {
			hql.append("and lower(ut.lote) = lower(:lote) ");
		} else {
			hql.append("and ut.lote is null ");
		}

		if (vencimiento != null) {
			hql.append("and ut.vencimiento = :vencimiento ");
		} else {
			hql.append("and ut.vencimiento is null ");
		}
		if (nodo != null) {
			hql.append("and ut.nodoCreacion = :nodo ");
		}

		// Units with an event whose codMovimientoTraz equals the reception code sort first. All
		// others sort after them, including units without an event, since a null code is not
		// equal. Within each group, the oldest fechaCreacion comes first.
		hql.append("order by case when et.codMovimientoTraz = '").append(COD_MT_RECEPCION_PEDIDOS).append("' then 0 else 1 end asc, ut.fechaCreacion asc");

		Query query = session.createQuery(hql.toString());
		query.setParameter("producto", producto);
		query.setParameter("gtin", gtin);
		query.setParameter("serie", serie);

		if (lote != null) {
			query.setParameter("lote", lote);
		}
		if (vencimiento != null) {
			query.setCalendar("vencimiento", vencimiento);
		}
		if (nodo != null) {
			query.setParameter("nodo", nodo);
		}

		return query.list();
	}

	@Override
	public List<UnidadTrazable> findUnidadesTrazablesPorValor(Valor valor, Nodo nodo) {
		if (logger.isDebugEnabled()) {
			logger.debug(new StringBuilder("findUnidadesTrazablesPorValor(Valor ")
					.append(valor)
					.append(
							nodo == null
						? "" 
						: new StringBuilder(", Nodo ")
								.append(nodo)
							.toString()
                    )
					.append(")").toString());
		}
		Session session = sessionFactory.getCurrentSession();
		StringBuilder sb = new StringBuilder();

         // distinct collapses a unit reached through several events or operations into a single
         // row.
         sb.append( "select distinct (ut.*) from unidad_trazable ut ")
				.append( nodo == null
						? "join evento_trazabilidad et on et.unidad_trazable = ut.id "
						: "join evento_trazabilidad et on et.unidad_trazable = ut.id and et.nodo_creacion = :idNodo ")
				.append( "join item_valor iv on iv.id = et.item_valor ")
				.append( "join operacion_valor ov on ov.valor = iv.valor ")
				.append( "  where ")
				.append(      "ov.operacion in (")
				.append(          "select distinct ov.operacion ")
				.append(          "from item_valor iv ")
				.append(              "join operacion_valor ov on ov.valor = iv.valor ")
				.append(          "where iv.valor = :idValor ")
			.append( ") ");
		SQLQuery query = session.createSQLQuery(sb.toString());
		if (nodo != null) {
			query.setLong("idNodo", nodo.getId());
		}
		query.setLong("idValor", valor.getId());
		// addEntity maps the ut.* columns of the native result onto managed UnidadTrazable
		// instances.
		query.addEntity(UnidadTrazable.class);
		@SuppressWarnings("unchecked")
		List<UnidadTrazable> res = (List<UnidadTrazable>)query.list();
		return res;
	}
}
