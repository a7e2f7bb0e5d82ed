/*
 * Reads, searches and repairs Valor records and their items through the current Hibernate session,
 * using HQL, Criteria and native SQL side by side. Each method takes its session from
 * sessionFactory.getCurrentSession(), so it has to be called where the session factory has a
 * current session bound. Most searches append a clause only when a filter is given and later bind
 * the matching parameter under the same test, so the two tests must stay identical. The transport
 * searches run in two stages: findIdsValoresTransportista returns the full ordered id list, and a
 * findValoresTransportista or findValoresConDetalleTransportista call cuts one page of it and
 * loads the detail rows. parchandoAPleno and recalcularStockPendiente change rows with bulk native
 * statements, which go straight to the database rather than through entities held in the session.
 */
package com.brinovik.ftpos.valor.dao.impl;

import com.brinovik.app.manager.HibernateUtil;
import com.brinovik.common.dao.impl.BaseMutableDAOHibernate;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.json.ComprobantesTransportistaJS;
import com.brinovik.ftpos.json.dto.ComprobanteTransportistaDTO;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion;
import com.brinovik.ftpos.valor.dao.IValoresDAO;
import com.brinovik.ftpos.valores.comprobante.modelo.Factura;
import com.brinovik.ftpos.valores.comprobante.modelo.Pedido;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftpos.valores.tipoValor.modelo.SubTipoValor;
import com.brinovik.ftpos.valores.tipoValor.modelo.TipoValor;
import com.brinovik.ftweb.circuitosestado.modelo.EstadoValor;
import com.brinovik.ftweb.domain.manager.PaginatedResult;
import com.brinovik.ftweb.domain.manager.PaginationConstraints;
import com.brinovik.ftweb.gestion.entidad.modelo.Deposito;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.ImpressoraECF;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.PuestoVenta;
import com.brinovik.ftweb.valores.comprobante.modelo.TipoTransmision;
import com.brinovik.seguridadHiber.model.SegUsuario;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.hibernate.Criteria;
import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.criterion.Conjunction;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Disjunction;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.hibernate.transform.Transformers;
import org.hibernate.type.StringType;
import org.hibernate.type.Type;

/**
 * sessionFactory, logger, createCriteria, initialize, findByIds, findIds, addMapFilters and
 * addOrder are used here without being declared, so they come from BaseMutableDAOHibernate or
 * another supertype, keyed by Long ids.
 */
public class ValoresDAO extends BaseMutableDAOHibernate<Long, Valor> implements IValoresDAO {

	@Override
	public Class<Valor> getPersistentClass() {
		return Valor.class;
	}

	/**
	 * Returns the sub-types of tipoValor whose node's codigoJerarquico is a prefix of the given
	 * node's code, so the node itself and every node above it in the code hierarchy match. Longer
	 * codes sort first, so the most specific sub-type comes first and ties go to the lower id.
	 * Example: for node code "0102" a sub-type on "01" and one on "0102" both match, and the
	 * "0102" one is first. nodo must not be null, because its code is read before the query runs.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<SubTipoValor> obtenerSubTiposValorPorTV (TipoValor tipoValor, Nodo nodo) throws Exception {
		Session session = sessionFactory.getCurrentSession();
		// The two positional parameters are bound by position with explicit types: the entity type
		// for the TipoValor comparison and a string for the code used on the left side of like.
		List<SubTipoValor> l = (List<SubTipoValor>) session.createQuery(
				"select st from SubTipoValor st " +
				"where " +
				"st.tipoValor = ? " +
				"AND ? like st.nodo.codigoJerarquico || '%' " +
				"order by length(st.nodo.codigoJerarquico) desc, st.id asc" )
				.setParameters( new Object [] { tipoValor, nodo.getCodigoJerarquico() },
						new Type[] { HibernateUtil.entity(session,TipoValor.class ), StringType.INSTANCE}
						).list();
		// Guards against a null list, so callers can iterate the result without checking it.
		return l == null ? Collections.<SubTipoValor> emptyList() : l;
	}
	
	/**
	 * Follows the valor's ValorConcepto rows to their concept and returns the sub-type of the one
	 * marked principal. uniqueResult gives null when no principal concept exists and throws when
	 * more than one row matches, so each valor is expected to have at most one principal concept.
	 */
	@Override
	public SubTipoValor obtenerSubTiposValorPorVC (Valor valor) {
		Session session = sessionFactory.getCurrentSession();
		return (SubTipoValor) session.createQuery(
				"select c.subTipoValor from ValorConcepto vc "+
			     " inner join vc.subTipoValorCpto c " +
				 "where vc.valor = ? and c.principal = true ")
				.setParameters( new Object [] { valor},new Type[] { HibernateUtil.entity(session, Valor.class)})
				.uniqueResult();
	}

	/**
	 * Reads the repuesto column straight from the valor table with native SQL, skipping the
	 * entity. The id must exist: with no row, get(0) throws IndexOutOfBoundsException, and a null
	 * column makes the unboxing to boolean throw NullPointerException.
	 */
	@Override
	public boolean getRepuesto(long idValor) {
		Session session =  sessionFactory.getCurrentSession();
		SQLQuery query = session.createSQLQuery("select repuesto from valor where id = :idValor");
		query.setLong("idValor", idValor);
		// The native query returns a single-column list, so each element is the bare column value
		// rather than an Object[].
		List<?> l = query.list();
		return (Boolean)l.get(0);
	}

	/**
	 * Collects the distinct remitos reached through the valor's items. The path
	 * iv.itemValorPedido.remito is an implicit inner join, so items with no itemValorPedido or
	 * with a null remito add nothing, and the distinct keeps one entry per remito however many
	 * items point to it.
	 */
	@Override
	public List<? extends Valor> getRemitos(Valor valor) {
		Session session =  sessionFactory.getCurrentSession();
		StringBuilder sb = new StringBuilder();
		sb.append("select distinct iv.itemValorPedido.remito from ItemValor iv ");
		sb.append("where iv.valor = :valor and iv.itemValorPedido is not null");
		Query query = session.createQuery(sb.toString());
		query.setEntity("valor", valor);
		return query.list();
	}

	/**
	 * Same query shape as getRemitos but follows itemValorPedido.factura, giving each factura once
	 * even when many items of the valor refer to it.
	 */
	@Override
	public List<? extends Factura> getFacturas(Valor valor) {
		Session session =  sessionFactory.getCurrentSession();
		StringBuilder sb = new StringBuilder();
		sb.append("select distinct iv.itemValorPedido.factura from ItemValor iv ");
		sb.append("where iv.valor = :valor and iv.itemValorPedido is not null");
		Query query = session.createQuery(sb.toString());
		query.setEntity("valor", valor);
		return query.list();
	}

	/**
	 * Returns the most recently modified suggested order (TipoValor.ID_PEDIDO_SUGERIDO) that is in
	 * state INGRESADO, was created at the given node and has repuesto set; setMaxResults(1)
	 * fetches only that row. With no match the method returns null.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public Valor getUltimoPedidoSugeridoEnUso(Nodo nodoSesion) {
		Session session = sessionFactory.getCurrentSession();
		String hqlString2 = "FROM Valor AS val WHERE val.tipoValor.id = :tipoValor  AND val.estado.id = :estado AND val.nodoCreacion.id = :nodo AND val.repuesto = :repuesto ORDER BY fechaModificacion DESC";
		Query query = session.createQuery(hqlString2);
		query.setLong("tipoValor", TipoValor.ID_PEDIDO_SUGERIDO);
		query.setLong("estado", EstadoValor.INGRESADO);
		query.setLong("nodo", nodoSesion.getId());
		query.setBoolean("repuesto", true);
		query.setMaxResults(1);
		List<Valor> list = query.list();
		return list.isEmpty() ? null : list.get(0);
	}

    /**
     * Finds the newest valor, by fechaEmision, that takes part in an operation of type
     * ID_CONFIRMAR_INFORME_VENTAS_DIARIO created at the node without being that operation's
     * comprobante. setMaxResults(1) keeps uniqueResult from seeing more than one row; null means
     * no such valor, and the cast fails with ClassCastException if the newest valor is not a
     * Factura.
     */
    @Override
    public Factura getUltimoComprobanteEnInformeVenta(Nodo nodoSesion) {
        Session session = sessionFactory.getCurrentSession();
        
        String hqlString = "select v from OperacionValor ov " + // Debe estar en la operacion correcta.
                "join ov.operacion o " +
                "join ov.valor v " + // Debe estar en la operacion correcta.
                "where ov.comprobante = false " +
                "and o.tipoOperacion = :tipoOperacion " +
                "and o.nodoCreacion = :nodo " +
                "order by v.fechaEmision DESC";
        
        Query query = session.createQuery(hqlString);
        query.setLong("tipoOperacion", TipoOperacion.ID_CONFIRMAR_INFORME_VENTAS_DIARIO);
        query.setLong("nodo", nodoSesion.getId());
        query.setMaxResults(1);
        return (Factura) query.uniqueResult();
    }

	/**
	 * Loads every suggested order in state INGRESADO for the node, then passes each one with its
	 * itemsValor collection to the inherited initialize before returning them.
	 */
	@Override
	public List<Valor> getPedidosSugeridosInicializandoItems(Nodo nodoSesion) {
		List<Valor> pedidosSugeridos = getPedidosSugeridos(nodoSesion);
		for (Valor v : pedidosSugeridos) {
			initialize(v, v.getItemsValor());
		}
		return pedidosSugeridos;
	}

	/**
	 * Same filters as getUltimoPedidoSugeridoEnUso without the repuesto test or ordering, so all
	 * matching orders come back in whatever order the database returns.
	 */
	@SuppressWarnings("unchecked")
	private List<Valor> getPedidosSugeridos(Nodo nodoSesion) {
        Session session = sessionFactory.getCurrentSession();        
        String hqlString2 = "SELECT val FROM Valor AS val WHERE val.tipoValor.id = :tipoValor AND val.estado.id = :estado AND val.nodoCreacion.id = :nodo ";
        Query query = session.createQuery(hqlString2);
        query.setLong("tipoValor", TipoValor.ID_PEDIDO_SUGERIDO);
        query.setLong("estado", EstadoValor.INGRESADO);
        query.setLong("nodo", nodoSesion.getId());
        return query.list();
	}

	/**
	 * Corrige los pedidos sugeridos en estado ingresado del nodo: mueve los items
	 * que deberían estar en otro pedido, inhabilita los pedidos que quedaron sin items,
	 * unifica los items duplicados y borra los repetidos.
	 */
	@Override
	public void parchandoAPleno(Nodo nodoSesion) {
		// The four native statements run in this order on purpose: items are moved first so
		// earlier orders can become empty, empty orders are then retired, duplicates produced by
		// the move are summed, and only then are the duplicate rows deleted. Swapping the last two
		// steps would lose the quantities of the deleted rows.
		Session session = sessionFactory.getCurrentSession();	
		
		// MOVIMOS LOS ITEMS PARA QUE ESTEN TODOS EN UN SOLO PEDIDO.
		//SE PASAN TODOS LOS ITEMS DE UN PEDIDO EN ESTADO INGRESADO A OTRO PEDIDO POR SUCURSAL, TIPO DE OP Y ESTADO.
		String hqlString0 = "UPDATE item_valor SET valor = (" +
		 "SELECT max(v.id) FROM valor v " +
		 "INNER JOIN valor v2 ON v.entidad = v2.entidad AND v2.estado = :estado AND v2.tipo_valor = :tipoValor AND v.nodo_creacion = :nodo AND v2.id = item_valor.valor AND v.id > v2.id " +
		 "WHERE v.estado = :estado AND v.tipo_valor = :tipoValor AND v.nodo_creacion = :nodo" +
		 ") WHERE id IN (" +
		// SE SELECCIONAN LOS ITEMS DE LOS PEDIDOS QUE TIENEN OTRO PEDIDO POSTERIOR DE LA MISMA ENTIDAD
		 "SELECT iv.id " +
		 "FROM item_valor iv INNER JOIN valor v ON iv.valor = v.id AND v.tipo_valor = :tipoValor AND v.estado = :estado AND v.nodo_creacion = :nodo " +
		 "INNER JOIN item_valor iv2 on iv.valor < iv2.valor " +
		 "INNER JOIN valor v2 on iv2.valor = v2.id AND v2.tipo_valor = :tipoValor AND v2.estado = :estado AND v2.nodo_creacion = :nodo " +
		 "WHERE v.entidad = v2.entidad)";
		// createSQLQuery runs the text as native SQL, so the names are table and column names, not
		// entity properties, while the :name placeholders are still bound by Hibernate.
		Query query0 = session.createSQLQuery(hqlString0);
		query0.setLong("tipoValor", TipoValor.ID_PEDIDO_SUGERIDO);
		query0.setLong("estado", EstadoValor.INGRESADO);
		query0.setLong("nodo", nodoSesion.getId());
		// executeUpdate returns the number of rows changed; the count is logged only when it is
		// above zero.
		int lineasAfectadas = query0.executeUpdate();
		if(lineasAfectadas > 0) {
			logger.error("PARCHANDO!!!: Se movieron " + lineasAfectadas + " items que estaban en distintos pedidos.");
		}

		// SE INHABILITAN LOS PEDIDOS QUE NO TIENEN ITEMS
		String hqlString1 = "UPDATE valor SET estado = 36 " +
			"WHERE tipo_valor = :tipoValor AND estado = :estado AND nodo_creacion = :nodo " +
			"AND EXISTS (" +
				"SELECT 1 FROM valor v " +
				"WHERE v.tipo_valor = :tipoValor AND v.estado = :estado AND v.nodo_creacion = :nodo " +
				"AND v.entidad = valor.entidad " +
				"AND v.id > valor.id" +
			") AND 0 = (SELECT count(*) FROM item_valor iv WHERE iv.valor = valor.id) ";
		Query query11 = session.createSQLQuery(hqlString1);
		query11.setLong("tipoValor", TipoValor.ID_PEDIDO_SUGERIDO);
		query11.setLong("estado", EstadoValor.INGRESADO);
		query11.setLong("nodo", nodoSesion.getId());
		lineasAfectadas = query11.executeUpdate();
		if(lineasAfectadas > 0) {
			logger.error("PARCHANDO!!!: Se inhabilitaron " + lineasAfectadas + " pedidos.");
		}

		// SE UNIFICAN LOS ITEMS QUE HAN QUEDADO DOBLES. OJO QUE SOLO SE TOTALIZAN LAS CANTIDAD 1 AL 5.
		String hqlString3 = "update item_valor set " +
				   "cantidad = coalesce(cantidad, 0) + coalesce((" +
				   "select sum(iv.cantidad) " +
				   "from item_valor iv " + 
				   "where iv.producto = item_valor.producto and iv.valor = item_valor.valor and iv.id in (" +
				   "select iv2.id from valor v inner join item_valor iv on iv.valor = v.id " +
				   "and (iv.prescripto_por_generico = false or iv.prescripto_por_generico is null) " +
				   "inner join item_valor iv2 on iv.valor = iv2.valor and iv.producto = iv2.producto " +
				   "and (iv2.prescripto_por_generico = false or iv2.prescripto_por_generico is null) " +
				   "and iv.id < iv2.id " + 
				   "where v.tipo_valor = :tipoValor and v.nodo_creacion = :nodo " +
				   "and not exists (" +
				   "select 1 from item_valor iv3 where iv.valor = iv3.valor " +
				   "and (iv3.prescripto_por_generico = false or iv3.prescripto_por_generico is null) and iv3.id < iv.id " +
				   ")" +
				   ")),0), " +
				   "cantidad1 = coalesce(cantidad1, 0) + coalesce((" +
				   "select sum(iv.cantidad1) " +
				   "from item_valor iv " + 
				   "where iv.producto = item_valor.producto and iv.valor = item_valor.valor and iv.id in (" +
				   "select iv2.id from valor v inner join item_valor iv on iv.valor = v.id " +
				   "and (iv.prescripto_por_generico = false or iv.prescripto_por_generico is null) " +
				   "inner join item_valor iv2 on iv.valor = iv2.valor and iv.producto = iv2.producto " +
				   "and (iv2.prescripto_por_generico = false or iv2.prescripto_por_generico is null) " +
				   "and iv.id < iv2.id " + 
				   "where v.tipo_valor = :tipoValor and v.nodo_creacion = :nodo " +
				   "and not exists (" +
				   "select 1 from item_valor iv3 where iv.valor = iv3.valor " +
				   "and (iv3.prescripto_por_generico = false or iv3.prescripto_por_generico is null) and iv3.id < iv.id " +
				   ")" +
				   ")),0), " +
				   "cantidad2 = coalesce(cantidad2, 0) + coalesce((" +
				   "select sum(iv.cantidad2) " +
				   "from item_valor iv " + 
				   "where iv.producto = item_valor.producto and iv.valor = item_valor.valor and iv.id in (" +
				   "select iv2.id from valor v inner join item_valor iv on iv.valor = v.id " +
				   "and (iv.prescripto_por_generico = false or iv.prescripto_por_generico is null) " +
				   "inner join item_valor iv2 on iv.valor = iv2.valor and iv.producto = iv2.producto " +
				   "and (iv2.prescripto_por_generico = false or iv2.prescripto_por_generico is null) " +
				   "and iv.id < iv2.id " + 
				   "where v.tipo_valor = :tipoValor and v.nodo_creacion = :nodo " +
				   "and not exists (" +
				   "select 1 from item_valor iv3 where iv.valor = iv3.valor " +
				   "and (iv3.prescripto_por_generico = false or iv3.prescripto_por_generico is null) and iv3.id < iv.id " +
				   ")" +
				   ")),0), " +
				   "cantidad3 = coalesce(cantidad3, 0) + coalesce((" +
				   "select sum(iv.cantidad3) " +
				   "from item_valor iv " + 
				   "where iv.producto = item_valor.producto and iv.valor = item_valor.valor and iv.id in (" +
				   "select iv2.id from valor v inner join item_valor iv on iv.valor = v.id " +
				   "and (iv.prescripto_por_generico = false or iv.prescripto_por_generico is null) " +
				   "inner join item_valor iv2 on iv.valor = iv2.valor and iv.producto = iv2.producto " +
				   "and (iv2.prescripto_por_generico = false or iv2.prescripto_por_generico is null) " +
				   "and iv.id < iv2.id " + 
				   "where v.tipo_valor = :tipoValor and v.nodo_creacion = :nodo " +
				   "and not exists (" +
				   "select 1 from item_valor iv3 where iv.valor = iv3.valor " +
				   "and (iv3.prescripto_por_generico = false or iv3.prescripto_por_generico is null) and iv3.id < iv.id " +
				   ")" +
				   ")),0), " +
				   "cantidad4 = coalesce(cantidad4, 0) + coalesce((" +
				   "select sum(iv.cantidad4) " +
				   "from item_valor iv " + 
				   "where iv.producto = item_valor.producto and iv.valor = item_valor.valor and iv.id in (" +
				   "select iv2.id from valor v inner join item_valor iv on iv.valor = v.id " +
				   "and (iv.prescripto_por_generico = false or iv.prescripto_por_generico is null) " +
				   "inner join item_valor iv2 on iv.valor = iv2.valor and iv.producto = iv2.producto " +
				   "and (iv2.prescripto_por_generico = false or iv2.prescripto_por_generico is null) " +
				   "and iv.id < iv2.id " + 
				   "where v.tipo_valor = :tipoValor and v.nodo_creacion = :nodo " +
				   "and not exists (" +
				   "select 1 from item_valor iv3 where iv.valor = iv3.valor " +
				   "and (iv3.prescripto_por_generico = false or iv3.prescripto_por_generico is null) and iv3.id < iv.id " +
				   ")" +
				   ")),0), " +
				   "cantidad5 = coalesce(cantidad5, 0) + coalesce((" +
				   "select sum(iv.cantidad5) " +
				   "from item_valor iv " + 
				   "where iv.producto = item_valor.producto and iv.valor = item_valor.valor and iv.id in (" +
				   "select iv2.id from valor v inner join item_valor iv on iv.valor = v.id " +
				   "and (iv.prescripto_por_generico = false or iv.prescripto_por_generico is null) " +
				   "inner join item_valor iv2 on iv.valor = iv2.valor and iv.producto = iv2.producto " +
				   "and (iv2.prescripto_por_generico = false or iv2.prescripto_por_generico is null) " +
				   "and iv.id < iv2.id " + 
				   "where v.tipo_valor = :tipoValor and v.nodo_creacion = :nodo " +
				   "and not exists (" +
				   "select 1 from item_valor iv3 where iv.valor = iv3.valor " +
				   "and (iv3.prescripto_por_generico = false or iv3.prescripto_por_generico is null) and iv3.id < iv.id " +
				   ")" +
				   ")),0) " +
				   "where id in (" +
				   "select iv.id from valor v inner join item_valor iv on iv.valor = v.id " +
				   "and (iv.prescripto_por_generico = false or iv.prescripto_por_generico is null) " +
				   "inner join item_valor iv2 on iv.valor = iv2.valor and iv.producto = iv2.producto " +
				   "and (iv2.prescripto_por_generico = false or iv2.prescripto_por_generico is null) " +
				   "and iv.id < iv2.id " + 
				   "where v.tipo_valor = :tipoValor and v.nodo_creacion = :nodo and v.estado = :estado " +
				   "and not exists (" +
				   "select 1 from item_valor iv3 where iv.valor = iv3.valor " +
				   "and (iv3.prescripto_por_generico = false or iv3.prescripto_por_generico is null) and iv3.id < iv.id" +
				   ")" +
				   ")";
		// The inner duplicate sets filter only by tipo valor and node, while the outer WHERE also
		// requires estado INGRESADO, so the state filter applies through the choice of kept rows.
		Query query31 = session.createSQLQuery(hqlString3);
		query31.setLong("tipoValor", TipoValor.ID_PEDIDO_SUGERIDO);
		query31.setLong("nodo", nodoSesion.getId());
		query31.setLong("estado", EstadoValor.INGRESADO);
		lineasAfectadas = query31.executeUpdate();
		if(lineasAfectadas > 0) {
			logger.error("PARCHANDO!!!: Se unificaron " + lineasAfectadas + " items.");
		}

		// SE BORRAN LOS QUE QUEDARON REPETIDOS
		String hqlString4 = "delete from item_valor where id in (" +
			   "select iv2.id from valor v inner join item_valor iv on iv.valor = v.id " +
			   "and (iv.prescripto_por_generico = false or iv.prescripto_por_generico is null) " +
			   "inner join item_valor iv2 on iv.valor = iv2.valor and iv.producto = iv2.producto " +
			   "and (iv2.prescripto_por_generico = false or iv2.prescripto_por_generico is null) " +
			   "and iv.id < iv2.id " + 
			   "where v.tipo_valor = :tipoValor and v.nodo_creacion = :nodo and v.estado = :estado " +
			   "and not exists (" +
			   "select 1 from item_valor iv3 where iv.valor = iv3.valor " +
			   "and (iv3.prescripto_por_generico = false or iv3.prescripto_por_generico is null) and iv3.id < iv.id" +
			   ")" +
			   ")";
		Query query41 = session.createSQLQuery(hqlString4);
		query41.setLong("tipoValor", TipoValor.ID_PEDIDO_SUGERIDO);
		query41.setLong("nodo", nodoSesion.getId());
		query41.setLong("estado", EstadoValor.INGRESADO);
		lineasAfectadas = query41.executeUpdate();
		if(lineasAfectadas > 0) {
			logger.error("PARCHANDO!!!: Se borraron " + lineasAfectadas + " items duplicados.");
		}
	}
	
	@Override
	public void recalcularStockPendiente(Nodo nodoSesion) {
		Session session = sessionFactory.getCurrentSession();	
		
		// SE PONE EN CERO EL STOCK PENDIENTE DE TODOS LOS PRODUCTOS DEL NODO
		String hqlResetear = "update nodo_por_producto set stock_pendiente = 0 where nodo = :nodo and stock_pendiente <> 0";
		
		// The stock_pendiente <> 0 condition skips rows already at 0, so the logged count is the
		// number of rows actually reset.
		Query queryResetear = session.createSQLQuery(hqlResetear);
		queryResetear.setLong("nodo", nodoSesion.getId());
		
		int lineasModificadas = queryResetear.executeUpdate();
		if(lineasModificadas > 0) {
			logger.debug(
					new StringBuilder("Se llevaron a 0 el Stock de: ")
						.append(lineasModificadas)
						.toString());
		}

		// SE VUELVE A RECALCULAR EL STOCK PENDIENTE.
		String hqlRecalcular = 
			"update nodo_por_producto set stock_pendiente = " +
			// DEL NODO
			"(select sum(coalesce(iv.cantidad1,0)) from valor v " +
			// LO QUE HAY EN ITEMS
			"inner join item_valor iv on iv.valor = v.id left join item_valor_pedido ivp on ivp.id = iv.id " +
			// DEL PEDIDO A PROVEEDOR CON ESTADO
			"where v.nodo_Creacion = :nodo and v.tipo_valor = :tipoValorPedido and v.estado in :estados and " + 
			// QUE NO TIENE RELACIONADO UN REMITO
	        "ivp.valor_remito is null and " +
	        // DEL MISMO PRODUCTO
	        "nodo_por_producto.producto = iv.producto " +
	        // SE PONE QUE SEA > 0
	        "having sum(coalesce(iv.cantidad1,0)) > 0" +
	        // CIERRE DEL CALCULO 
	        ") where nodo = :nodo and " +
	        // SOLO LOS PRODUCTOS QUE TIENEN CANTIDAD PENDIENTE
	        "producto in (" +
	        // MISMO QUERY QUE ANTES PERO AGRUPADO POR PRODUCTO
	        "select iv.producto from valor v inner join item_valor iv on iv.valor = v.id " +
	        "left join item_valor_pedido ivp on ivp.id = iv.id where v.nodo_creacion = :nodo and " +
	        "v.tipo_valor = :tipoValorPedido and v.estado in :estados and " +
	        "ivp.valor_remito is null " +
	        "group by iv.producto " +
	        "having sum(coalesce(iv.cantidad1,0)) > 0" +
	        ") ";
		// The sum adds cantidad1, treating null as 0, over items of supplier orders
		// (TipoValor.ID_PEDIDO_A_PROVEEDOR) created at the node in the listed states whose
		// item_valor_pedido row has no valor_remito. Because of the left join, items with no
		// item_valor_pedido row count as open too. The outer producto IN list uses the same
		// conditions grouped by product with the sum above 0, so only rows with a positive value
		// are updated. Example: product P with open items of 4 and 6 and a third item already
		// linked to a remito gets 10.
		Query queryRecalcular = session.createSQLQuery(hqlRecalcular);
		queryRecalcular.setLong("nodo", nodoSesion.getId());
		// These four states are the ones whose supplier orders count toward pending stock; an
		// order in any other state adds nothing.
		List<Long> estados = new ArrayList<Long>();
		estados.add(EstadoValor.RECIBIDO_PMENTE);
		estados.add(EstadoValor.RECIBIDO_PMENTE_SIN_FACTURA);
		estados.add(EstadoValor.PENDIENTE);
		estados.add(EstadoValor.PENDIENTE_SIN_FALTAS);
		queryRecalcular.setParameterList("estados", estados);
		queryRecalcular.setLong("tipoValorPedido", TipoValor.ID_PEDIDO_A_PROVEEDOR);
		lineasModificadas = queryRecalcular.executeUpdate();
		if(lineasModificadas > 0) {
			logger.debug(
					new StringBuilder("Se recalculó el Stock de: ")
						.append(lineasModificadas)
						.toString());
		}
	}

	/**
	 * Returns distinct valores of the given tipoValor, optionally narrowed by entidad, creation
	 * nodes, number and letter. The inner joins through tiposOperaValor and tipoOperacion drop
	 * tipos valor with no linked operation type, and distinct removes the repeats those joins
	 * produce. tipoValor must not be null because its id is read unconditionally.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<? extends Valor> find(List<Nodo> nodos, TipoValor tipoValor, Entidad entidad, String nroComprobante, String letra) {
		// This empty list is only a starting value; it is replaced by the query result.
		List<Valor> valores = new ArrayList<Valor>();
		Session session = sessionFactory.getCurrentSession();
		StringBuilder querySB = new StringBuilder();
		querySB.append("select distinct v ");
		querySB.append("from Valor v ");
		querySB.append("inner join v.tipoValor tv ");
		querySB.append("inner join tv.tiposOperaValor tov ");
		querySB.append("inner join tov.tipoOperacion tope ");
		querySB.append("where tv.id = :tipoVal");
		
		if(entidad != null) {
			querySB.append(" and v.entidad = :entOri");
		}
		if(nodos != null && !nodos.isEmpty()) {
			querySB.append(" and v.nodoCreacion in (:nodos)");
		}
		// nroComprobante is bound unchanged to like, so any wildcards have to come from the
		// caller; without them the test is an exact match.
		if(nroComprobante != null && ! nroComprobante.isEmpty()) {
			querySB.append(" and v.codificacion like :nroComprobante ");
		}
		if(letra != null && ! letra.isEmpty()) {
			querySB.append(" and v.letraFactura = :letra ");
		}
		String queryString = querySB.toString();
		Query queryCM = session.createQuery(queryString);
		queryCM.setLong("tipoVal", tipoValor.getId());
		if(entidad != null) {
			queryCM.setLong("entOri", entidad.getId());
		}
		if(nodos != null && !nodos.isEmpty()) {
			queryCM.setParameterList("nodos", nodos);
		}
		if(nroComprobante != null && ! nroComprobante.isEmpty()) {
			queryCM.setString("nroComprobante", nroComprobante);
		}
		if(letra != null && ! letra.isEmpty()) {
			queryCM.setString("letra", letra);
		}
		valores = queryCM.list();
		return valores;
	}

	/**
	 * Wraps the single estadoValor in a one-element list, or passes null when it is absent, so
	 * findByEstados applies no state filter in that case; every other argument is passed through
	 * unchanged.
	 */
	@Override
	public List<? extends Valor> find(
			PuestoVenta puestoVenta, 
			String nroComprobante, 
			String letra, 
			List<TipoValor> tiposValor, 
			SubTipoValor subTipoValor, 
			SegUsuario vendedor, 
			Entidad entidad, 
			List<Entidad> listCaja, 
			EstadoValor estadoValor, 
			Calendar fechaDesde,
			Calendar fechaHasta,
			boolean soloComprobante,
			boolean sinRendicion,
			boolean conNumero,
			boolean ordenaAsc,
			Integer cantResultados,
			Boolean envioDomicilio) {

		List<EstadoValor> estados = estadoValor != null ? Collections.singletonList(estadoValor) : null;
		return findByEstados(puestoVenta, nroComprobante, letra, tiposValor, subTipoValor, vendedor, entidad, listCaja,
				estados, fechaDesde, fechaHasta, soloComprobante, sinRendicion, conNumero, ordenaAsc, 
				cantResultados,
				envioDomicilio);
	}


	/**
	 * Builds one HQL query with fetch joins over the valor's operations and their related data,
	 * then appends a condition for each filter given. The joins are left joins, so valores without
	 * operations are kept unless soloComprobante or a filter on o removes them. No distinct is
	 * used, so a Valor can appear once per joined operation row, and with a collection fetch join
	 * Hibernate applies setMaxResults in memory after loading all rows.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<? extends Valor> findByEstados(
			PuestoVenta puestoVenta, 
			String nroComprobante, 
			String letra, 
			List<TipoValor> tiposValor, 
			SubTipoValor subTipoValor, 
			SegUsuario vendedor, 
			Entidad entidad, 
			List<Entidad> listCaja, 
			Collection<EstadoValor> estadosValor, 
			Calendar fechaDesde,
			Calendar fechaHasta,
			boolean soloComprobante,
			boolean sinRendicion,
			boolean conNumero,
			boolean ordenaAsc,
				Integer cantResultados,
				Boolean envioDomicilio) {

		Session session = sessionFactory.getCurrentSession();
		StringBuilder sb = new StringBuilder();
		sb.append("from Valor as v ");
		sb.append("  left join fetch v.operacionesValorInversa ov ");
		sb.append("  left join fetch ov.operacion o ");
		sb.append("  left join fetch o.puestoVenta pv ");
		sb.append("  left join fetch o.caja ");
		sb.append("  left join fetch o.objUsuarioCreacion uc ");
		sb.append("  left join fetch o.objUsuarioModificacion um ");
		sb.append("  left join fetch o.tipoOperacion t ");
		sb.append("  left join fetch v.tipoValor tv ");
		sb.append("  left join fetch v.subTipoValor sv ");
		sb.append("  left join fetch v.centroEmision ce ");
		// The entidad and its tarjeta and cuotaPlanPago are fetched only when an entidad filter is
		// given; otherwise they are left to their normal loading.
		if(entidad != null) {
			sb.append("  left join fetch v.entidad e ");
			sb.append("  left join fetch e.tarjeta ");                
			sb.append("  left join fetch e.cuotaPlanPago ");
		}
		// The where 1=1 branch gives every later clause a condition to follow, so each one can
		// start with and.
		if (soloComprobante) {
			sb.append("where ov.comprobante = true ");
		} else {
			sb.append("where 1=1 ");
		}
		if (sinRendicion) {
			// A rendición number that is null or an empty string both count as having none.
			sb.append(" and ( v.numeroRendicion is null or v.numeroRendicion = '' ) ");
		}

		if (puestoVenta != null) {
			sb.append(" and o.puestoVenta = :puestoVenta ");
		}

		if(tiposValor != null && !tiposValor.isEmpty()) {
			sb.append(" and v.tipoValor in (:tiposValor) ");
		}

		if(subTipoValor != null) {
			sb.append(" and v.subTipoValor = :subTipoValor ");
		}

		if(nroComprobante != null && !nroComprobante.isEmpty()) {
			sb.append(" and v.codificacion like :nroComprobante ");
		}
		
		// conNumero drops valores whose codificacion equals the sixteen-digit value bound further
		// down; it binds a string, so the comparison is textual.
		if (conNumero) {
			sb.append(" and v.codificacion <> :nroCompDefault");
		}
		
		if(letra != null && !letra.isEmpty()) {
			sb.append(" and v.letraFactura = :letra ");
		}

		if(vendedor != null) {
			sb.append(" and o.objUsuarioCreacion = :vendedor ");
		}
		
		if(entidad != null) {
			sb.append(" and v.entidad = :entidad ");                
		}

		if(listCaja != null && !listCaja.isEmpty()) {
			sb.append(" and o.caja in (:cajas) ");
		}
		if(estadosValor != null && !estadosValor.isEmpty()) {
			sb.append(" and v.estado in (:estadosValor) ");
		}
		if(fechaDesde != null) {
			sb.append(" and o.fechaCreacion >= :fechaDesde ");
		}
		if(fechaHasta != null) {
			sb.append(" and o.fechaCreacion <= :fechaHasta ");
		}
		// envioDomicilio has three cases: null adds no condition, true keeps tipoEnvio 'D', and
		// false keeps tipoEnvio different from 'D'. Under SQL null rules, rows with a null
		// tipoEnvio match neither true nor false.
		if (envioDomicilio != null && envioDomicilio) {
			sb.append(" and v.tipoEnvio = 'D' ");
		}
		if (envioDomicilio != null && !envioDomicilio) {
			sb.append(" and v.tipoEnvio <> 'D' ");
		}
		
		// The sort is on the operation's creation date, so valores with no operation have a null
		// key and their position depends on how the database orders nulls.
		if (ordenaAsc) {
			sb.append(" order by o.fechaCreacion asc ");
		} else {
			sb.append(" order by o.fechaCreacion desc ");
		}


		// Every binding below is guarded by the same test as the clause it fills; a clause
		// appended without its binding, or a binding without its clause, makes Hibernate fail when
		// the query runs.
		Query query = session.createQuery(sb.toString());

		if (puestoVenta != null) {
			query.setEntity("puestoVenta", puestoVenta);
		}
		if(tiposValor != null && !tiposValor.isEmpty()) {
			query.setParameterList("tiposValor", tiposValor);
		}
		if(subTipoValor != null) {
			query.setEntity("subTipoValor", subTipoValor);
		}
		if(nroComprobante != null && !nroComprobante.isEmpty()) {
			query.setString("nroComprobante", nroComprobante);
		}
		if (conNumero) {
			query.setString("nroCompDefault", "9999999999999999");
		}
		if(letra != null && !letra.isEmpty()) {
			query.setString("letra", letra);
		}
		if(vendedor != null) {
			query.setEntity("vendedor", vendedor);
		}
		if(entidad != null) {
			query.setEntity("entidad", entidad);
		}
		if(listCaja != null && !listCaja.isEmpty()) {
			query.setParameterList("cajas", listCaja);
		}
		if(estadosValor != null && !estadosValor.isEmpty()) {
			query.setParameterList("estadosValor", estadosValor);
		}
		if(fechaDesde != null) {
			query.setParameter("fechaDesde", fechaDesde);
		}
		if(fechaHasta != null) {
			query.setParameter("fechaHasta", fechaHasta);
		}
		if (cantResultados != null) {
			query.setMaxResults(cantResultados);
		}

		// The loop below rewrites an empty numeroRendicion to null on the returned entities, which
		// are objects loaded in the current session; both paths return the same list.
		List<? extends Valor> rta = query.list();
		if (sinRendicion) {
			for (Valor valor : rta) {
				if (valor.getNumeroRendicion() != null && StringUtils.isEmpty(valor.getNumeroRendicion())) {
					valor.setNumeroRendicion(null);
				}
			}
			return rta;
		}
		return rta;
	}


	/**
	 * Takes a valor that is the comprobante of one or more operations and returns the ids of the
	 * other valores in those operations, those with comprobante false. idValor is written into the
	 * SQL text, so a null prints as null and the query returns no ids.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<Long> findValoresRelacionadosStock(Long idValor) {
		Session session =  sessionFactory.getCurrentSession();
		Query queryValoresRelacionados = session.createSQLQuery(
				new StringBuilder()
					.append("select distinct v.id from operacion_valor ovcomp ")
					.append("inner join operacion o on ovcomp.operacion = o.id ")
					.append("inner join operacion_valor ov on o.id = ov.operacion and ov.comprobante = false ")
					.append("inner join valor v on ov.valor = v.id ")
					.append("where ovcomp.valor = ").append(idValor).append(" ")
					.append("and ovcomp.comprobante = true")
					.toString());
		return queryValoresRelacionados.list();		
	}

	/**
	 * The HQL names two entities in its from clause, so each row is an Object[] with the ValorECF
	 * at index 0 and the Valor at index 1. A null estado, or one at or below 0, adds no state
	 * filter.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List <? extends Valor> findValorECF( ImpressoraECF ecf, Long estado){
		
		Session session = sessionFactory.getCurrentSession();
		StringBuilder query = new StringBuilder();
		query.append("from ValorECF vECF, Valor v where vECF.valor = v and vECF.ecf = :ecf");
		if( estado != null && estado > 0)
			query.append(" and v.estado = :estado ");
		
		Query hql = session.createQuery( query.toString());
		hql.setEntity("ecf", ecf);
		if( estado != null && estado > 0)
			hql.setLong("estado", estado);
		
		List retorno = hql.list();
		if( retorno != null) {
			// Cada fila trae el ValorECF y el Valor; se devuelven los valores
			List<Valor> valores = new ArrayList<Valor>();
			for (Object fila : retorno)
				valores.add(( Valor)((Object[]) fila)[1]);
			return valores;
		}
		
		return null;
	}
	
	/**
	 * Same two-entity query narrowed by ccf; only the Valor of the first row is returned, or null
	 * when none matches. There is no order by, so if several rows match, which one comes first is
	 * up to the database.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public Valor findValorECFPorCCF( ImpressoraECF ecf, String ccf){
		
		Session session = sessionFactory.getCurrentSession();
		StringBuilder query = new StringBuilder();
		query.append("from ValorECF vECF, Valor v where vECF.valor = v and vECF.ecf = :ecf and vECF.ccf = :ccf ");
		
		Query hql = session.createQuery( query.toString());
		hql.setEntity("ecf", ecf);
		hql.setString("ccf", ccf);
		
		List retorno = hql.list();
		if( retorno != null && !retorno.isEmpty())
			return ( Valor)((Object[]) retorno.get(0))[1];
		
		return null;
	}

	/**
	 * Finds operations of type ID_CONFIRMAR_CONTROL_DE_DIFERENCIAS and returns ids of their
	 * comprobantes that are inventory load comprobantes in state PENDIENTE_RESOL created at the
	 * node. Both joined operacion_valor rows require comprobante = true, so the returned ids are
	 * those operations' comprobante valores themselves. The constants and the node id are written
	 * into the SQL text.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<Long> findValoresPendientesResolInventario(Nodo nodo){
		Session session =  sessionFactory.getCurrentSession();
		Query queryValoresRelacionados = session.createSQLQuery(
				new StringBuilder()
					.append("select distinct v.id from operacion_valor ovcomp ")
					.append("inner join operacion o on ovcomp.operacion = o.id ")
					.append("inner join operacion_valor ov on o.id = ov.operacion and ov.comprobante = true ")
					.append("inner join valor v on ov.valor = v.id ")
					.append(" where o.tipo_operacion = ").append(TipoOperacion.ID_CONFIRMAR_CONTROL_DE_DIFERENCIAS)
					.append(" and ovcomp.comprobante = true ")
					.append(" and v.tipo_valor = ").append(TipoValor.ID_COMP_DE_CARGA_DE_INVENTARIO)
					.append(" and v.estado = ").append(EstadoValor.PENDIENTE_RESOL)
					.append(" and v.nodo_creacion = ").append(nodo.getId())
					.toString());
		return queryValoresRelacionados.list();
	}

	/**
	 * Starts from operations that have a comprobante and returns ids of any valor in them,
	 * comprobante or not, whose type is ID_MOVIMIENTO_INTERNO_STOCK_INGRESO, whose state is
	 * PENDIENTE and that was created at the node.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<Long> findValoresPendientesRecibirMovimientosDepositos(Nodo nodo){
		Session session =  sessionFactory.getCurrentSession();
		Query queryValoresRelacionados = session.createSQLQuery(
				new StringBuilder()
					.append("select distinct v.id from operacion_valor ovcomp ")
					.append("inner join operacion o on ovcomp.operacion = o.id ")
					.append("inner join operacion_valor ov on o.id = ov.operacion ")
					.append("inner join valor v on ov.valor = v.id ")
					.append(" where ovcomp.comprobante = true ") 
					.append(" and v.tipo_valor = ").append(TipoValor.ID_MOVIMIENTO_INTERNO_STOCK_INGRESO)
					.append(" and v.estado = ").append(EstadoValor.PENDIENTE)
					.append(" and v.nodo_creacion = ").append(nodo.getId())
					.toString());
		return queryValoresRelacionados.list();
	}

	/**
	 * Combines the map into one OR of per-type conditions: each entry adds (tipoValor.id equals
	 * the key and estado.id in the set). Example: {5 to {1, 2}, 7 to {3}} gives (tipo 5 with
	 * estado 1 or 2) or (tipo 7 with estado 3). The map filters are added as further conditions,
	 * and the projection makes the query return only ids, ordered by orderField.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public List<Long> findIdsValoresPorEstadosOrigen(Map<Long, Set<Long>> estadosOrigenPorTipoValor,
													 Map<String, Object> filtrosDeValor,
													 String orderField,
													 Boolean ascendingOrder) {
		final Criteria busquedaValores = sessionFactory.getCurrentSession().createCriteria(Valor.class);
		addMapFilters(busquedaValores, filtrosDeValor);
		Disjunction disjunction = Restrictions.disjunction();
		estadosOrigenPorTipoValor.forEach((tipoValor, estados) -> {
			disjunction.add(
					Restrictions.and(Restrictions.eq("tipoValor.id", tipoValor),
									 Restrictions.in("estado.id", estados))
					);
		});
		busquedaValores.add(disjunction);
		busquedaValores.setProjection(Projections.property("id"));
		addOrder(busquedaValores, orderField, ascendingOrder);
		return busquedaValores.list();
	}

	@Override
	public List<Long> findIdsValoresTransportista(final Map<String, Object> filtrosDeValor) {
		// tipoMovimiento picks an operation type whose configured tipos valor narrow the search
		// further down: TIPO_MOV_EXTERNO maps to 552 and TIPO_MOV_INTERNO to 553; any other value,
		// or none, leaves idOpTipoMov null and adds no such filter.
		Short idOpTipoMov = null;
		final Short tipoMovimiento = (Short) filtrosDeValor.get("tipoMovimiento");
		if(Valor.TIPO_MOV_EXTERNO.equals(tipoMovimiento)) {
			idOpTipoMov = (short) 552;
		} else if(Valor.TIPO_MOV_INTERNO.equals(tipoMovimiento)) {
			idOpTipoMov = (short) 553;
		}

		// Reads the optional filters from the map; each list is applied only when present and not
		// empty, anulacion only for "A" or "R", and rendido only when it is a Boolean.
		final List<Long> usuarios = (List<Long>) filtrosDeValor.get("usuariosEntrega");
		final List<Long> transportistas = (List<Long>) filtrosDeValor.get("idsTransportista");
		final String anulacion = (String) filtrosDeValor.get("anulacion");
		final Boolean rendido = (Boolean) filtrosDeValor.get("rendido");
		// The query joins each valor to operations of type 258 or 261, to the comprobante valor of
		// that operation and to that comprobante's entidad and creator user. orend is the
		// highest-id operation of type 260, 263, 462 or 461 on the valor, or null when it has
		// none, and it drives the rendido filter. nodosVisibles, fechaAsignacionDesde and
		// fechaAsignacionHasta appear in the SQL unconditionally, so the map must supply them.
		final Session session = sessionFactory.getCurrentSession();
		String queryString =
		"select distinct v.id " +
		"from valor v " +
		"join operacion_Valor ov on ov.valor = v.id " +
		"join operacion o on o.id = ov.operacion and o.tipo_operacion in (258,261) " +
		"join operacion_valor ova on ova.operacion = o.id and ova.comprobante " +
		"join valor va on va.id = ova.valor " +
		"join entidad ea on ea.id = va.entidad " +
		"join seg_usuario us on us.usuario = va.usuario_creacion " +
		"left join operacion orend on orend.id = (" +
		"select od.id " +
		"from operacion od " +
		"join operacion_valor ovd on ovd.valor = v.id and od.id = ovd.operacion " +
		"where od.tipo_operacion in (260, 263, 462, 461) " +
		"order by od.id DESC limit 1" +
		") " +
		"where v.nodo_creacion in :nodosVisibles " +
		"and o.fecha_creacion >= :fechaDesde " +
		"and o.fecha_creacion <= :fechaHasta ";

		if(usuarios != null && !usuarios.isEmpty()) {
			queryString = queryString + "and us.usuario in :usuarioEntrega ";
		}

		if(transportistas != null && !transportistas.isEmpty()) {
			queryString = queryString + "and ea.id in :transportista ";
		}

		// like without wildcards works as an equality test: "A" keeps valores whose anulacion is
		// 'A' or '@', and "R" keeps only 'R'.
		if("A".equals(anulacion)) {
			queryString = queryString + "and (v.anulacion like 'A' or v.anulacion like '@') ";
		}
		if("R".equals(anulacion)) {
			queryString = queryString + "and v.anulacion like 'R' ";
		}

		if(Boolean.TRUE.equals(rendido)) {
			queryString = queryString + "and orend.id is not null ";
		}
		if(Boolean.FALSE.equals(rendido)) {
			queryString = queryString + "and orend.id is null ";
		}

		// The not exists clause drops a valor when an operation of type 259 or 262 on it was
		// created after the assigning operation. The tipo_valor test keeps only tipos valor
		// configured for operation type 323.
		queryString = queryString + "and not exists (" +
									"select od.id " +
									"from operacion od " +
									"join operacion_valor ovd on ovd.valor = v.id and od.id = ovd.operacion " +
									"where od.tipo_operacion in (259,262) " +
									"and od.fecha_creacion> o.fecha_creacion" +
									") " +
									"and v.tipo_valor in (" +
									"select tov.tipo_valor " +
									"from tipo_opera_valor tov " +
									"where tov.tipo_operacion = 323" +
									") ";


		if(idOpTipoMov != null) {
			queryString = queryString + "and v.tipo_valor in (" +
										"select tov.tipo_valor " +
										"from tipo_opera_valor tov " +
										"where tov.tipo_operacion = "+  idOpTipoMov +
										") ";
		}
		// distinct v.id with order by v.id desc returns each id once, newest first, even when a
		// valor has several assigning operations in range; callers later cut pages from this
		// order.
		queryString = queryString + "order by v.id desc";
		SQLQuery queryTransportista = session.createSQLQuery(queryString);
		queryTransportista.setParameterList("nodosVisibles", (List<Long>) filtrosDeValor.get("nodosVisibles"));
		queryTransportista.setCalendar("fechaDesde", (Calendar) filtrosDeValor.get("fechaAsignacionDesde"));
		queryTransportista.setCalendar("fechaHasta", (Calendar) filtrosDeValor.get("fechaAsignacionHasta"));

		if(usuarios != null && !usuarios.isEmpty()) {
			queryTransportista.setParameterList("usuarioEntrega", usuarios);
		}
		if(transportistas != null && !transportistas.isEmpty()) {
			queryTransportista.setParameterList("transportista", transportistas);
		}
		return (List<Long>) queryTransportista.list();
	}

	/**
	 * For every operation that includes the valor, a scalar subquery finds that operation's
	 * comprobante valor; ordering by o.fecha with limit 1 keeps the earliest operation. Each such
	 * operation should have at most one comprobante row, since a scalar subquery returning more
	 * than one row is rejected by the database. Null comes back when the valor has no operation or
	 * the earliest one has no comprobante.
	 */
	@Override
	public Long findIdComprobanteOperacionOriginal(Long idValor){
		Session session = sessionFactory.getCurrentSession();
		String queryString =
				"select " +
						"(select ov2.valor from operacion_valor ov2 where ov.operacion = ov2.operacion and ov2.comprobante) id_operacion " +
						"from operacion_valor ov  " +
						"join operacion o on ov.operacion = o.id " +
						"where ov.valor = :idValor " +
						"order by o.fecha " +
						"limit 1";
		SQLQuery query = session.createSQLQuery(queryString);
		query.setLong("idValor", idValor);
		// The native query returns the id as a BigInteger, which is turned into a Long.
		BigInteger result = (BigInteger) query.uniqueResult();
		return result != null ? result.longValue(): null;
	}

	/**
	 * Cuts one page out of idsComprobantes and loads detail rows for those ids only. The total
	 * passed to PaginatedResult is the size of the whole id list, not the page. Detail rows need a
	 * valor of tipo 182 on the assigning operation because of the inner join, so an id without one
	 * is missing from the page while still counted in the total.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public PaginatedResult<ComprobantesTransportistaJS> findValoresConDetalleTransportista(Map<String, Object> filtrosDeValor,
																						   List<Long> idsComprobantes,
																						   int firstResult,
																						   int maxResults){
		List<ComprobantesTransportistaJS> comprobantesAsignados;
		final int cantidadElementosEncontrados = idsComprobantes.size();
		int lastResult;
		// maxResults of -1 means the whole list: the page starts at 0 and ends at the list size.
		// Otherwise the end is clipped to the list size. Example: 25 ids, firstResult 20,
		// maxResults 10 gives lastResult 30, clipped to 25, so ids at positions 20 to 24. A
		// firstResult beyond the list size makes subList throw IndexOutOfBoundsException.
		if(maxResults == -1) {
			lastResult = cantidadElementosEncontrados;
			firstResult = 0;
		} else {
			lastResult = firstResult + maxResults;
		}
		List<Long> idsElementosPedidos = idsComprobantes.subList(firstResult, cantidadElementosEncontrados < lastResult ? cantidadElementosEncontrados : lastResult);
		Collection<?> elementos;
		if (cantidadElementosEncontrados > 0) {
			final Session session = sessionFactory.getCurrentSession();
			// Uses the same joins as findIdsValoresTransportista to find the assigning operation,
			// transportista and user, and the same date range and not exists test, so only rows
			// that passed the id search show up again. cobertura is 'S' when a valor of tipo 2
			// with a positive amount points to this valor as its comprobante; rendido is 'S' when
			// orend exists.
			String queryString =
					"select distinct " +
							"v.id as id_valor, " +
							"tv.tipoFT, " +
							"tv.id as id_tv, tv.descripcion as tv_desc, " +
							"v.letra_factura, " +
							"v.codificacion, " +
							"case " +
							"when orend.id is not null then 'S' " +
							"else 'N' " +
							"end as rendido, " +
							"orend.fecha as fecha_rend, " +
							"v.monto_principal as importe, " +
							"case " +
							"when receta.id is not null then 'S' " +
							"else 'N' " +
							"end as cobertura, " +
							"e.id as id_cliente, " +
							"e.nombre as cliente, " +
							"ea.id as id_transportista, " +
							"ea.nombre as transportista, " +
							"us.usuario, " +
							"us.descripcion as usuario_desc, " +
							"us.alias, " +
							"n.id as id_nodo, " +
							"enodo.nombre_corto, " + 
							"n.descripcion as nodo_desc, " +
							"n.codigo_jerarquico, " +
							"vuelto.monto_principal as vuelto, " +
							"o.fecha as fecha_asig, " +
							"v.usuario_creacion as usuarioCreacion, " +
							"v.fecha_emision as fechaEmision " +
							"from valor v " +
							"join operacion_Valor ov on ov.valor = v.id " +
							"join operacion o on o.id = ov.operacion and o.tipo_operacion in (258,261) " +
							"join operacion_valor ova on ova.operacion = o.id and ova.comprobante " +
							"join valor va on va.id = ova.valor " +
							"join entidad ea on ea.id = va.entidad " +
							"join entidad e on e.id = v.entidad " +
							"join tipo_valor tv on tv.id = v.tipo_valor " +
							"join seg_usuario us on us.usuario = va.usuario_creacion " +
							"join nodo n on n.id = v.nodo_creacion " +
							"join entidad enodo on enodo.id = n.id " +
							"left join operacion orend on orend.id = (" +
							"select od.id " +
							"from operacion od " +
							"join operacion_valor ovd on ovd.valor = v.id and od.id = ovd.operacion " +
							"where od.tipo_operacion in (260, 263, 462, 461) " +
							"order by od.id DESC limit 1) " +
							"left join valor receta on receta.tipo_valor = 2 and receta.comprobante = v.id and receta.monto_principal > 0 " +
							"join operacion_valor ovvuelto on ovvuelto.operacion = o.id " +
							"join valor vuelto on vuelto.id = ovvuelto.valor and vuelto.tipo_valor = 182 " +
							"where v.id in (:idsComprobantes) " +
							"and (o.fecha_creacion >= :fechaDesde " +
							"and o.fecha_creacion <= :fechaHasta) " +
							"and not exists (" +
							"select od.id " +
							"from operacion od " +
							"join operacion_valor ovd on ovd.valor = v.id and od.id = ovd.operacion " +
							"where od.tipo_operacion in (259,262) " +
							"and od.fecha_creacion> o.fecha_creacion" +
							") " +
							"order by v.id desc";
			SQLQuery queryTransportista = session.createSQLQuery(queryString);
			queryTransportista.setParameterList("idsComprobantes", idsElementosPedidos);
			queryTransportista.setCalendar("fechaDesde", (Calendar) filtrosDeValor.get("fechaAsignacionDesde"));
			queryTransportista.setCalendar("fechaHasta", (Calendar) filtrosDeValor.get("fechaAsignacionHasta"));
			elementos = queryTransportista.list();
		} else {
			elementos = new ArrayList<>();
		}

		// Each row is an Object[] in the select's column order and goes to
		// ComprobantesTransportistaJS's array constructor, so reordering or inserting columns in
		// the select changes what that constructor reads at each position.
		List<Object[]> rows = (List<Object[]>) elementos;
		comprobantesAsignados = rows.stream()
				.map(ComprobantesTransportistaJS::new)
				.collect(Collectors.toList());

		return new PaginatedResult<ComprobantesTransportistaJS>((long)cantidadElementosEncontrados, comprobantesAsignados);
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<ComprobanteTransportistaDTO> findValoresTransportista(
	        Map<String, Object> filters,
	        List<Long> pagedIds) {

	    final Session session = sessionFactory.getCurrentSession();

	    final String sqlWithPlaceholders = String.join("\n", Arrays.asList(
	            "SELECT DISTINCT",
	            "  v.id                          AS @id,",
	            "  tv.tipoFT                     AS @tipoComprobante,",
	            "  tv.id                         AS @idTipoValor,",
	            "  tv.descripcion                AS @descripcionTipoValor,",
	            "  v.letra_factura               AS @letraFactura,",
	            "  v.codificacion                AS @codificacion,",
	            "  CASE WHEN orend.id IS NOT NULL THEN 'S' ELSE 'N' END AS @rendido,",
	            "  orend.fecha                   AS @fechaRendicion,",
	            "  v.monto_principal             AS @importe,",
	            "  CASE WHEN receta.id IS NOT NULL THEN 'S' ELSE 'N' END AS @cobertura,",
	            "  e.id                          AS @idCliente,",
	            "  e.nombre                      AS @nombreCliente,",
	            "  ea.id                         AS @idTransportista,",
	            "  ea.nombre                     AS @nombreTransportista,",
	            "  us.usuario                    AS @idUsuario,",
	            "  us.descripcion                AS @descripcionUsuario,",
	            "  us.alias                      AS @aliasUsuario,",
	            "  n.id                          AS @idNodo,",
	            "  enodo.nombre_corto            AS @nombreNodo,",
	            "  n.descripcion                 AS @descripcionNodo,",
	            "  n.codigo_jerarquico           AS @codigoJerarquicoNodo,",
	            "  vuelto.monto_principal        AS @vuelto,",
	            "  o.fecha                       AS @fechaAsignacion,",
	            "  usu.usuario                   AS @idUsuarioCreacion,",
	            "  usu.descripcion               AS @descripcionUsuarioCreacion,",
	            "  usu.alias                     AS @aliasUsuarioCreacion,",
	            "  v.fecha_emision               AS @fechaEmision",
	            "FROM valor v",
	            "JOIN operacion_valor ov         ON ov.valor = v.id",
	            "JOIN operacion o                ON o.id = ov.operacion AND o.tipo_operacion IN (258, 261)",
	            "JOIN operacion_valor ova        ON ova.operacion = o.id AND ova.comprobante",
	            "JOIN valor va                   ON va.id = ova.valor",
	            "JOIN entidad ea                 ON ea.id = va.entidad",
	            "JOIN entidad e                  ON e.id = v.entidad",
	            "JOIN tipo_valor tv              ON tv.id = v.tipo_valor",
	            "JOIN seg_usuario us             ON us.usuario = va.usuario_creacion",
	            "JOIN seg_usuario usu            ON usu.usuario = v.usuario_creacion",
	            "JOIN nodo n                     ON n.id = v.nodo_creacion",
	            "JOIN entidad enodo              ON enodo.id = n.id",
	            "LEFT JOIN operacion orend       ON orend.id = (",
	            "    SELECT od.id FROM operacion od",
	            "    JOIN operacion_valor ovd    ON ovd.valor = v.id AND od.id = ovd.operacion",
	            "    WHERE od.tipo_operacion IN (260, 263, 462, 461)",
	            "    ORDER BY od.id DESC LIMIT 1",
	            ")",
	            "LEFT JOIN valor receta          ON receta.tipo_valor = 2 AND receta.comprobante = v.id AND receta.monto_principal > 0",
	            "JOIN operacion_valor ovvuelto   ON ovvuelto.operacion = o.id",
	            "JOIN valor vuelto               ON vuelto.id = ovvuelto.valor AND vuelto.tipo_valor = 182",
	            "WHERE v.id IN (:idsComprobantes)",
	            "AND o.fecha_creacion BETWEEN :fechaDesde AND :fechaHasta",
	            "AND NOT EXISTS (",
	            "    SELECT 1 FROM operacion od",
	            "    JOIN operacion_valor ovd    ON ovd.valor = v.id AND od.id = ovd.operacion",
	            "    WHERE od.tipo_operacion IN (259, 262) AND od.fecha_creacion > o.fecha_creacion",
	            ")",
	            "ORDER BY v.id DESC"
	    ));

	    // The regex turns each @name into a double-quoted "name", for example AS @idCliente
	    // becomes AS "idCliente". Quoting keeps the alias case, which aliasToBean needs to match
	    // the DTO's camelCase setters; an unquoted alias may have its case folded by the database.
	    // Any other @ followed by word characters in the text would be rewritten the same way.
	    final String finalSql = sqlWithPlaceholders.replaceAll("@(\\w+)", "\"$1\"");

	    // BETWEEN in this query includes both dates, the same as the >= and <= pair in the other
	    // transport queries.
	    final SQLQuery query = session.createSQLQuery(finalSql);
	    query.setParameterList("idsComprobantes", pagedIds)
	         .setCalendar("fechaDesde", (Calendar) filters.get("fechaAsignacionDesde"))
	         .setCalendar("fechaHasta", (Calendar) filters.get("fechaAsignacionHasta"))
	         .setResultTransformer(Transformers.aliasToBean(ComprobanteTransportistaDTO.class));

	    return query.list();
	}

	/**
	 * Pages with PaginationConstraints instead of raw offsets. When there are no ids, or the first
	 * result lies at or past the end, it returns an empty result with a total of 0 and runs no
	 * query. Example: 45 ids, firstResult 40, maxResults 10 gives min(50, 45) = 45, so the five
	 * ids at positions 40 to 44.
	 */
	@Override
	public PaginatedResult<ComprobanteTransportistaDTO> findValoresTransportista(
			Map<String, Object> filtros,
			List<Long> idsComprobantes,
			PaginationConstraints pagination) {

		int total = idsComprobantes.size();
		if (total == 0 || pagination.getFirstResult() >= total) {
			return new PaginatedResult<ComprobanteTransportistaDTO>(0L, Collections.emptyList());
		}

		List<Long> pagedIds = idsComprobantes.subList(
				pagination.getFirstResult(),
				Math.min(pagination.getFirstResult() + pagination.getMaxResults(), total)
		);

		Session session = sessionFactory.getCurrentSession();

		// The aliases are double-quoted so aliasToBean finds the camelCase DTO properties.
		// codificacion has no alias, so its column label is the bare column name, and the DTO must
		// have a property of that name for it to be set.
		String querySql = "select distinct " +
				"v.id as \"id\", " +
				"tv.tipoFT as \"tipoComprobante\", " +
				"tv.id as \"idTipoValor\", " +
				"tv.descripcion as \"descripcionTipoValor\", " +
				"v.letra_factura as \"letraFactura\", " +
				"v.codificacion, " +
				"case when orend.id is not null then 'S' else 'N' end as \"rendido\", " +
				"orend.fecha as \"fechaRendicion\", " +
				"v.monto_principal as \"importe\", " +
				"case when receta.id is not null then 'S' else 'N' end as \"cobertura\", " +
				"e.id as \"idCliente\", " +
				"e.nombre as \"nombreCliente\", " +
				"ea.id as \"idTransportista\", " +
				"ea.nombre as \"nombreTransportista\", " +
				"us.usuario as \"idUsuario\", " +
				"us.descripcion as \"descripcionUsuario\", " +
				"us.alias as \"aliasUsuario\", " +
				"n.id as \"idNodo\", " +
				"enodo.nombre_corto as \"nombreNodo\", " +
				"n.descripcion as \"descripcionNodo\", " +
				"n.codigo_jerarquico as \"codigoJerarquicoNodo\", " +
				"vuelto.monto_principal as \"vuelto\", " +
				"o.fecha as \"fechaAsignacion\", " +
				"v.usuario_creacion as \"usuarioCreacion\", " +
				"v.fecha_emision as \"fechaEmision\" " +
				"from valor v " +
				"join operacion_Valor ov on ov.valor = v.id " +
				"join operacion o on o.id = ov.operacion and o.tipo_operacion in (258,261) " +
				"join operacion_valor ova on ova.operacion = o.id and ova.comprobante " +
				"join valor va on va.id = ova.valor " +
				"join entidad ea on ea.id = va.entidad " +
				"join entidad e on e.id = v.entidad " +
				"join tipo_valor tv on tv.id = v.tipo_valor " +
				"join seg_usuario us on us.usuario = va.usuario_creacion " +
				"join nodo n on n.id = v.nodo_creacion " +
				"join entidad enodo on enodo.id = n.id " +
				"left join operacion orend on orend.id = ( " +
				"select od.id " +
				"from operacion od " +
				"join operacion_valor ovd on ovd.valor = v.id and od.id = ovd.operacion " +
				"where od.tipo_operacion in (260, 263, 462, 461) " +
				"order by od.id DESC limit 1) " +
				"left join valor receta on receta.tipo_valor = 2 and receta.comprobante = v.id and receta.monto_principal > 0 " +
				"join operacion_valor ovvuelto on ovvuelto.operacion = o.id " +
				"join valor vuelto on vuelto.id = ovvuelto.valor and vuelto.tipo_valor = 182 " +
				"where v.id in (:idsComprobantes) " +
				"and (o.fecha_creacion >= :fechaDesde and o.fecha_creacion <= :fechaHasta) " +
				"and not exists ( " +
				"select od.id " +
				"from operacion od " +
				"join operacion_valor ovd on ovd.valor = v.id and od.id = ovd.operacion " +
				"where od.tipo_operacion in (259,262) " +
				"and od.fecha_creacion > o.fecha_creacion) " +
				"order by v.id desc";

		SQLQuery query = session.createSQLQuery(querySql);
		query.setParameterList("idsComprobantes", pagedIds)
				.setCalendar("fechaDesde", (Calendar) filtros.get("fechaAsignacionDesde"))
				.setCalendar("fechaHasta", (Calendar) filtros.get("fechaAsignacionHasta"))
				.setResultTransformer(Transformers.aliasToBean(ComprobanteTransportistaDTO.class));

		List<ComprobanteTransportistaDTO> results = query.list();
		// The total is the full id count, while results holds only the rows found for the page.
		return new PaginatedResult<>(pagination, (long) total, results);
	}

	/**
	 * ***********************************************************************
	 * Descripcion: Consulta Multiple de Pedidos
	 *
	 *              x proveedores
	 *              x productos
	 *              x estado
	 *              x tipo de transmision
	 *              x lineas, unidades y monto
	 *              x fechas de generacion, transmision, recepcion y factura
	 *              x codigo externo
	 *
	 * ***********************************************************************
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<Valor> findConsultaMultiplePedidos(
			Nodo nodo,
			List<Long> provs,
			List<Long> prods,
			TipoTransmision tipoTransmision,
			EstadoValor estado,
			Date fGeneracionD,
			Date fGeneracionH,
			Date fTransmisionD,
			Date fTransmisionH,
			Date fRecepcionD,
			Date fRecepcionH,
			Date fFacturaD,
			Date fFacturaH,
			Integer lineasD,
			Integer lineasH,
			Integer unidadesD,
			Integer unidadesH,
			Integer montoD,
			Integer montoH,
			String codigoExterno) {
		// The inner join to item_valor makes a supplier order without items never match, and it
		// repeats each valor once per item, which SELECT DISTINCT v.* collapses. The left joins to
		// operations exist so the reception and invoice date filters can test each operation of
		// the valor.
		Session session = sessionFactory.getCurrentSession();
		String queryString = "SELECT DISTINCT v.* " +
							 "FROM valor v " +
							 "JOIN item_valor iv ON (v.id = iv.valor)";
		queryString += " LEFT JOIN operacion_valor ov ON (v.id = ov.valor)";
		queryString += " LEFT JOIN operacion o ON (o.id = ov.operacion)";

		// The tipo valor, node id, estado and tipo transmisión ids and the numeric bounds are
		// written into the SQL text; only lists, dates and codigoExterno go through named
		// parameters.
		queryString += " WHERE v.tipo_valor = " + TipoValor.ID_PEDIDO_A_PROVEEDOR;

		queryString += " AND v.nodo_creacion = " + nodo.getId();

		if (provs!=null && provs.size()>0) {
			queryString += " AND v.entidad IN (:proveedores) ";
		}
		if (prods!=null && prods.size()>0) {
			queryString += " AND iv.producto IN (:productos) ";
		}
		if (estado != null) {
			queryString += " AND v.estado = " + estado.getId();
		}
		if (tipoTransmision != null){
			queryString += " AND v.tipo_transmision = " + tipoTransmision.getId();
		}
		// Lines, units and amount bounds use correlated subqueries over all the valor's items,
		// with both bounds inclusive. A valor with no items gets a null sum, which no bound
		// matches, though the inner join has already removed such valors.
		if (lineasD != null){
			queryString += " AND (SELECT count(*) FROM item_valor WHERE v.id = valor) >= " + lineasD;
		}
		if (lineasH != null){
			queryString += " AND (SELECT count(*) FROM item_valor WHERE v.id = valor) <= " + lineasH;
		}
		if (unidadesD != null){
			queryString += " AND (SELECT sum(cantidad) FROM item_valor WHERE v.id = valor) >= " + unidadesD;
		}
		if (unidadesH != null){
			queryString += " AND (SELECT sum(cantidad) FROM item_valor WHERE v.id = valor) <= " + unidadesH;
		}
		if (montoD != null){
			queryString += " AND (SELECT sum(monto) FROM item_valor WHERE v.id = valor) >= " + montoD;
		}
		if (montoH != null){
			queryString += " AND (SELECT sum(monto) FROM item_valor WHERE v.id = valor) <= " + montoH;
		}

		// Every date filter has an inclusive lower bound and an exclusive upper bound, and setDate
		// binds only the date part. So an upper bound of a given day stops before that day starts;
		// to include it, callers pass the next day.
		if (fGeneracionD != null) {
			queryString += " AND v.fecha_creacion >= :fGeneracionD ";
		}
		if (fGeneracionH != null) {
			queryString += " AND v.fecha_creacion < :fGeneracionH ";
		}

		if (fTransmisionD != null) {
			queryString += " AND v.fecha_autorizacion >= :fTransmisionD ";
		}
		if (fTransmisionH != null) {
			queryString += " AND v.fecha_autorizacion < :fTransmisionH ";
		}

		// sqlMayorFecha returns the latest creation date among the operations of the current
		// valor; each use adds an operation-type condition to that subquery.
		String sqlMayorFecha = "SELECT max(o1.fecha_creacion) FROM operacion o1 JOIN operacion_valor ov1 on (o1.id = ov1.operacion) ";
		sqlMayorFecha += " WHERE ov1.valor = v.id ";

		String sqlTipoOperaRecepcion = "(tipo_operacion in (" + TipoOperacion.ID_RECIBIR_PEDIDO_PENDIENTE + "," + TipoOperacion.ID_RECIBIR_PEDIDO_PENDIENTE_NUEVO + ")";
		sqlTipoOperaRecepcion += ")";

		String sqlMayorFechaRecepcion = sqlMayorFecha + " AND " + sqlTipoOperaRecepcion;

		// Reception bounds keep a row only when its joined operation is of a reception type, its
		// creation date equals the latest one among the valor's reception operations, and that
		// date is within the bound. In effect the range is tested against the last reception. Each
		// bound repeats the whole condition, so when both are given the same operation must pass
		// both.
		if (fRecepcionD != null) {
			queryString += " AND (o.fecha_creacion = (" + sqlMayorFechaRecepcion + ")";
			queryString += " AND " + sqlTipoOperaRecepcion;
			queryString += " AND o.fecha_creacion >= :fRecepcionD) ";
		}
		if (fRecepcionH != null) {
			queryString += " AND (o.fecha_creacion = (" + sqlMayorFechaRecepcion + ")";
			queryString += " AND " + sqlTipoOperaRecepcion;
			queryString += " AND o.fecha_creacion < :fRecepcionH) ";
		}

		String sqlTipoOperaFactura = "(tipo_operacion = " + TipoOperacion.ID_INGRESO_Y_CONTROL_FACTURAS;
		sqlTipoOperaFactura += " OR tipo_operacion = " + TipoOperacion.ID_INGRESAR_LIQUIDACION_MANDATO_PROV;
		sqlTipoOperaFactura += " OR tipo_operacion = " + TipoOperacion.ID_INGRESO_Y_CONTROL_TRANSFERENCIAS + ")";

		String sqlMayorFechaFactura = sqlMayorFecha + " AND " + sqlTipoOperaFactura;

		// Same rule as the reception bounds, applied to invoice entry, mandate settlement and
		// transfer control operations, so the range is tested against the latest of those
		// operations.
		if (fFacturaD != null) {
			queryString += " AND (o.fecha_creacion = (" + sqlMayorFechaFactura + ")";
			queryString += " AND " + sqlTipoOperaFactura;
			queryString += " AND o.fecha_creacion >= :fFacturaD ) ";
		}
		if (fFacturaH != null) {
			queryString += " AND (o.fecha_creacion = (" + sqlMayorFechaFactura + ")";
			queryString += " AND " + sqlTipoOperaFactura;
			queryString += " AND o.fecha_creacion < :fFacturaH ) ";
		}
		if (codigoExterno != null) {
			queryString += " AND v.codificacion = :codigoExterno";
		}
		
		SQLQuery queryCM = session.createSQLQuery(queryString);

		if (provs!=null && provs.size()>0) {
			queryCM.setParameterList("proveedores", provs);
		}
		if (prods!=null && prods.size()>0) {
			queryCM.setParameterList("productos", prods);
		}
		if (fGeneracionD != null) {
			queryCM.setDate("fGeneracionD", fGeneracionD);
		}
		if (fGeneracionH != null) {
			queryCM.setDate("fGeneracionH", fGeneracionH);
		}
		if (fTransmisionD != null) {
			queryCM.setDate("fTransmisionD", fTransmisionD);
		}
		if (fTransmisionH != null) {
			queryCM.setDate("fTransmisionH", fTransmisionH);
		}
		if (fRecepcionD != null) {
			queryCM.setDate("fRecepcionD", fRecepcionD);
		}
		if (fRecepcionH != null) {
			queryCM.setDate("fRecepcionH", fRecepcionH);
		}
		if (fFacturaD != null){
			queryCM.setDate("fFacturaD", fFacturaD);
		}
		if (fFacturaH != null) {
			queryCM.setDate("fFacturaH", fFacturaH);
		}
		if (codigoExterno != null) {
			queryCM.setString("codigoExterno", codigoExterno);
		}
		// addEntity maps each result row onto Pedido, so every row selected as valor has to carry
		// the columns Pedido expects.
		queryCM.addEntity(Pedido.class);
		return queryCM.list();
	}



	/**
	 * ***********************************************************************
	 * Descripcion: Consulta Multiple de RECLAMOS / DEVOLUCION
	 *
	 *              x proveedores
	 *              x estados
	 * 				x fecha modificacion
	 * 				x informado en cfg
	 *
	 * ***********************************************************************
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<Valor> findReclamosYDevoluciones(
			Nodo nodo,
			List<Long> provs,
			List<Long> prods,
			List<Long> states,
			Date fActualizacionD,
			Date fActualizacionH,
			Boolean informado,
			SubTipoValor stv,
			Integer cantRegistros) {
		Session session = sessionFactory.getCurrentSession();

		String inTipo = "";

		if (stv != null){
			inTipo = " v.subtipo_valor = " + stv.getId().toString() + " ";
		} else {
			inTipo = " v.tipo_valor IN (" +
					TipoValor.ID_RECLAMO_A_PROVEEDOR + "," +
					TipoValor.ID_DEVOLUCION_A_PROVEEDOR + "," +
					TipoValor.ID_RETIRO_DE_PROVEEDOR + "," +
					TipoValor.ID_SOLICITUD_FACTURA_DE_COMPRA + "," +
					TipoValor.ID_SOLICITUD_NOTA_DE_CREDITO +
					") ";
		}

		String queryString = "SELECT DISTINCT v.* " +
				"FROM valor v " +
				"LEFT JOIN item_valor iv ON (v.id = iv.valor) ";

		queryString += " WHERE " + inTipo;

		queryString += " AND v.nodo_creacion = " + nodo.getId();

		if (provs!=null && provs.size()>0) {
			queryString += " AND v.entidad IN (:proveedores) ";
		}
		if (prods!=null && prods.size()>0) {
			queryString += " AND iv.producto IN (:productos) ";
		}
		if (states != null && states.size()>0) {
			queryString += " AND v.estado IN (:estados) ";
		}
		// The update-date bounds reuse the placeholder names fGeneracionD and fGeneracionH; the
		// lower bound is inclusive, the upper exclusive, and only the date part is bound.
		if (fActualizacionD != null) {
			queryString += " AND v.fecha_modificacion >= :fGeneracionD ";
		}
		if (fActualizacionH != null) {
			queryString += " AND v.fecha_modificacion < :fGeneracionH ";
		}
		if (informado != null) {
			queryString += " AND v.diferido = " + informado.toString();
		}

		// LIMIT is appended without an order by, so which rows fall inside the limit is decided by
		// the database.
		if (cantRegistros != null){
			queryString += " LIMIT " + cantRegistros.toString();
		}

		SQLQuery queryCM = session.createSQLQuery(queryString);

		if (provs!=null && provs.size()>0) {
			queryCM.setParameterList("proveedores", provs);
		}
		if (prods!=null && prods.size()>0) {
			queryCM.setParameterList("productos", prods);
		}
		if (states != null && states.size()>0) {
			queryCM.setParameterList("estados", states);
		}
		if (fActualizacionD != null) {
			queryCM.setDate("fGeneracionD", fActualizacionD);
		}
		if (fActualizacionH != null) {
			queryCM.setDate("fGeneracionH", fActualizacionH);
		}
		
		queryCM.addEntity(Pedido.class);
		return queryCM.list();
	}

	/**
	 * Returns valores at the node whose tipo valor is linked to the given operation type and whose
	 * current estado is a destination state of a CambioEstado for that operation type and the
	 * valor's own sub-type. The id is bound under two names, tipoOp and tipoOp2, both with the
	 * same value.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<Valor> findReclamosYDevolucionesCFG(Nodo nodo,TipoOperacion tipoOperacion) {
		Session session = sessionFactory.getCurrentSession();
		String queryString ="select distinct v from Valor v inner join v.tipoValor tv inner join tv.tiposOperaValor tov inner join tov.tipoOperacion to ";

		queryString += "where v.nodoCreacion.id = :nodo ";
		queryString += "and to.id = :tipoOp ";
		queryString += "and v.estado.id in (";
		queryString += " select ce.estadoDestino from CambioEstado ce where ce.tipoOperacion.id = :tipoOp2 ";
		queryString += " and ce.subTipoValor.id = v.subTipoValor.id )";

		Query queryCM = session.createQuery(queryString);
		queryCM.setLong("nodo", nodo.getId());
		queryCM.setLong("tipoOp", tipoOperacion.getId());
		queryCM.setLong("tipoOp2", tipoOperacion.getId());

		return queryCM.list();
	}


	/**
	 * Finds valores of the five complaint and return types that share an operation with the given
	 * order, where that operation is a pending-order reception of either kind. The items join
	 * fetch is an inner join, so complaints without items are left out, and with no distinct a
	 * complaint can appear once per item.
	 */
	@Override
	public List<Valor> findReclamosDelPedido(Valor pedido) {
        Session session = sessionFactory.getCurrentSession();
        StringBuilder queryString = new StringBuilder();
        queryString.append("select v from OperacionValor ov ");
        queryString.append("inner join ov.valor v ");
        queryString.append("inner join v.tipoValor tv ");
        queryString.append("join fetch v.itemsValor iv ");
        queryString.append("where v.tipoValor.id in (:tiposValorReclamos) ");
        queryString.append("and ov.operacion.id in ( ");
        queryString.append("select o2.id from OperacionValor ov2 ");
        queryString.append("inner join ov2.operacion o2 ");
        queryString.append("inner join o2.tipoOperacion to ");
        queryString.append("where ov2.valor.id = :pedido ");
        queryString.append("and to.id in (:tiposOpRecibir) ");
        queryString.append(" )");
        Query query = session.createQuery(queryString.toString());
        query.setLong("pedido", pedido.getId());
        query.setParameterList("tiposValorReclamos", Arrays.asList(
                        TipoValor.ID_RECLAMO_A_PROVEEDOR,
                        TipoValor.ID_RETIRO_DE_PROVEEDOR,
                        TipoValor.ID_DEVOLUCION_A_PROVEEDOR,
                        TipoValor.ID_SOLICITUD_FACTURA_DE_COMPRA,
                        TipoValor.ID_SOLICITUD_NOTA_DE_CREDITO));
        
        query.setParameterList("tiposOpRecibir", Arrays.asList(TipoOperacion.ID_RECIBIR_PEDIDO_PENDIENTE, TipoOperacion.ID_RECIBIR_PEDIDO_PENDIENTE_NUEVO));
        return query.list();
	}

	/**
	 * Returns pairs of valor id and item count. Ids without items are absent because of the inner
	 * join, and a null or empty input returns null, not an empty list.
	 */
	@Override
	public List<Object[]> countItemsPorIdValor(Collection<Long> idsValores) {
		List<Object[]> lista = null;
		if (idsValores != null && !idsValores.isEmpty()) {
			Session session = sessionFactory.getCurrentSession();
			
			Query query = session.createSQLQuery("select v.id, count(*) items from valor v join item_valor iv on v.id = iv.valor where v.id in (:idsValores) group by v.id")
					.setParameterList("idsValores", idsValores);
			
			lista = query.list();
		}
		return lista;
	}

	/**
	 * Delegates to the inherited findIds with the criteria, filter map and ordering unchanged.
	 */
	@Override
	public List<Long> findIdsValoresByExpression(Criteria criteria, Map<String, Object> map, String orderField,
			boolean ascendingOrder) {
		return findIds(criteria, map, orderField, ascendingOrder);
	}

	/**
	 * Adds numeric bounds on codificacion by casting it with ::bigint, so "0099" sorts below
	 * "100". this_ is the alias Hibernate gives the root entity in Criteria SQL. Example: a lower
	 * bound of 100 adds this_.codificacion::bigint >=100. A row whose codificacion is not a whole
	 * number makes the cast fail in the database.
	 */
	@Override
	public Criteria createCriteriaRendiciones(Long codificacionDesde,
			Long codificacionHasta) {
		Criteria criteria = createCriteria();
		if (codificacionDesde != null) {
			Criterion SQLRestrictionFrom = Restrictions
					.sqlRestriction(new StringBuilder()
										.append("this_.codificacion::bigint >=")
										.append(codificacionDesde).toString());
			criteria.add(SQLRestrictionFrom);
		}
		if (codificacionHasta != null) {
			Criterion SQLRestrictionTo = Restrictions
					.sqlRestriction(new StringBuilder()
										.append("this_.codificacion::bigint <=")
										.append(codificacionHasta).toString());
			criteria.add(SQLRestrictionTo);
		}
		return criteria;
	}
	
	/**
	 * Builds one OR term per valor and puts an AND inside each term over the fields that valor has
	 * set: tipo, creation node, external code and orden. A null field adds no condition, so a
	 * valor with all four null adds a term with no conditions.
	 */
	@Override
	public Criteria createCriteriaValoresExistentes(List<Valor> valoresFiltrar) {
		Criteria criteria = createCriteria();
		Disjunction disjunction = Restrictions.disjunction();
		for (Valor valor : valoresFiltrar) {
			Conjunction conjunction = Restrictions.conjunction();
			if (valor.getTipoValor() != null) {
				conjunction.add(Restrictions.eq("tipoValor", valor.getTipoValor()));
			}
			if (valor.getNodoCreacion() != null) {
				conjunction
						.add(Restrictions.eq("nodoCreacion", valor.getNodoCreacion()));
			}
			if (valor.getCodigoExterno() != null) {
				conjunction.add(Restrictions.eq("codigoExterno",
						valor.getCodigoExterno()));
			}
			if (valor.getOrden() != null) {
				conjunction.add(Restrictions.eq("orden", valor.getOrden()));
			}
			disjunction.add(conjunction);
		}
		criteria.add(disjunction);
		return criteria;
	}

	/**
	 * Devuelve los comprobantes origen de la operacion, obtenidos con la
	 * funcion comprobantes_origen_ids de la base de datos.
	 */
	@Override
	public Collection<Valor> getComprobantesOrigen(Long idOperacion) {
		// When the database function gives no ids, the empty list is returned without loading
		// anything by id.
		Collection<Long> comprobantesOrigenIds = getComprobantesOrigenIds(idOperacion);
		if (comprobantesOrigenIds != null && !comprobantesOrigenIds.isEmpty()) {
			logger.debug(new StringBuilder()
							.append("Obteniendo los valores para los ids: ")
							.append(comprobantesOrigenIds).toString());
			List<Valor> valores = findByIds(comprobantesOrigenIds);
			logger.debug("Valores obtenidos");
			return valores;
		}
		return Collections.emptyList();
	}

	/**
	 * Calls the database function comprobantes_origen_ids with the operation id written into the
	 * SQL text. Each returned row is one id, which the native query gives as a BigInteger and
	 * which is turned into a Long.
	 */
	private Collection<Long> getComprobantesOrigenIds(Long idOperacion) {
		Session session = sessionFactory.getCurrentSession();

		logger.debug(
				new StringBuilder()
						.append("Buscando ids de comprobantes origen para la operacion: ")
						.append(idOperacion)
						.toString());
		Query queryValoresRelacionados = session.createSQLQuery(
				new StringBuilder()
						.append("select comprobantes_origen_ids(")
						.append(idOperacion)
						.append(")")
						.toString());
		@SuppressWarnings("unchecked")
		List<BigInteger> list = queryValoresRelacionados.list();
		logger.debug(
				new StringBuilder().append("Se encontraron estos resultados: ")
						.append(list).toString());
		List<Long> listLongs = list.stream().mapToLong(BigInteger::longValue)
				.boxed().collect(Collectors.toList());
		return listLongs;
	}

	/**
	 * HQL search for stock valores of a tipo valor linked to the operation type, narrowed by
	 * origin and destination depósito, state, nodes, dates and products, after which each result
	 * has its items initialized. tipoOperacion must not be null because its id is read
	 * unconditionally; the inner joins and distinct work as in the first find method.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<Valor> getStockWithThisFilters(
			List<Nodo> nodos,
			TipoOperacion tipoOperacion,
			Deposito depositoOri,
			Deposito depositoDes,
			TipoTransmision modoTransmision,
			List<Producto> productos,
			Date fGeneracionD,
			Date fGeneracionH,
			Date fTransmisionD,
			Date fTransmisionH,
			Date fRecepcionD,
			Date fRecepcionH,
			String nroRemito,
			String nroPedido,
			EstadoValor estadoValor) {
		List<Valor> valores = new ArrayList<Valor>();
		Session session = sessionFactory.getCurrentSession();
		StringBuilder querySB = new StringBuilder();
		querySB.append("select distinct v ");
		querySB.append("from Valor v ");
		querySB.append("inner join v.tipoValor tv ");
		querySB.append("inner join tv.tiposOperaValor tov ");
		querySB.append("inner join tov.tipoOperacion tope ");
		// The operation join is added only when a reception date is given, because only those
		// clauses refer to alias o; any change there has to keep the join and the clauses
		// together.
		if (fRecepcionD != null || fRecepcionH != null) {
			querySB.append("left join fetch v.operacionesValorInversa ov ");
			querySB.append("left join fetch ov.operacion o ");
		}
		querySB.append("where tope.id = :tipoOp");
		
		if (depositoOri != null) {
			querySB.append(" and v.entidad = :depoOri");
		}
		if (depositoDes != null) {
			querySB.append(" and v.entidadSecundaria = :depoDes");
		}
		if (estadoValor != null) {
			querySB.append(" and v.estado = :estVal");
		}
		if (nodos != null && !nodos.isEmpty()) {
			querySB.append(" and v.nodoCreacion in (:nodos)");
		}

		// As in the native pedidos search, lower date bounds are inclusive, upper ones exclusive,
		// and setDate binds only the date part.
		if (fGeneracionD != null) {
			querySB.append(" and v.fechaCreacion >= :fGeneracionD");
		}
		if (fGeneracionH != null) {
			querySB.append(" and v.fechaCreacion < :fGeneracionH");
		}
		if (fTransmisionD != null) {
			querySB.append(" and v.fechaAutorizacion >= :fTransmisionD");
		}
		if (fTransmisionH != null) {
			querySB.append(" and v.fechaAutorizacion < :fTransmisionH");
		}
		if (fRecepcionD != null) {
			querySB.append(" and o.fechaCreacion >= :fRecepcionD");
		}
		if (fRecepcionH != null) {
			querySB.append(" and o.fechaCreacion < :fRecepcionH");
		}
		// Products are tested in an exists subquery, so a valor with several matching items still
		// gives a single row and no item join is needed in the main query.
		if (productos != null && !productos.isEmpty()) {
			querySB.append(" and exists (select 1 from ItemValor as ivc ");
			querySB.append("where ivc.valor = v.id and ivc.producto in (:productos))");
		}
		
		String queryString = querySB.toString();
		Query queryCM = session.createQuery(queryString);
		queryCM.setLong("tipoOp", tipoOperacion.getId());
		if (depositoOri != null) {
			queryCM.setLong("depoOri", depositoOri.getId());
		}
		if (depositoDes != null) {
			queryCM.setLong("depoDes", depositoDes.getId());
		}
		if (estadoValor != null) {
			queryCM.setLong("estVal", estadoValor.getId());
		}
		if (fGeneracionD != null) {
			queryCM.setDate("fGeneracionD", fGeneracionD);
		}
		if (fGeneracionH != null) {
			queryCM.setDate("fGeneracionH", fGeneracionH);
		}
		if (fTransmisionD != null) {
			queryCM.setDate("fTransmisionD", fTransmisionD);
		}
		if (fTransmisionH != null) {
			queryCM.setDate("fTransmisionH", fTransmisionH);
		}
		if (fRecepcionD != null) {
			queryCM.setDate("fRecepcionD", fRecepcionD);
		}
		if (fRecepcionH != null) {
			queryCM.setDate("fRecepcionH", fRecepcionH);
		}
		if (nodos != null && !nodos.isEmpty()) {
			queryCM.setParameterList("nodos", nodos);
		}
		if (productos != null && productos.size() > 0) {
			queryCM.setParameterList("productos", productos);
		}
		valores = queryCM.list();
		// Each returned valor is passed with its itemsValor collection to the inherited initialize
		// before the list is returned.
		for (Valor v : valores) {
			initialize(v, v.getItemsValor());
		}
		return valores;
	}

	/**
	 * Adds one condition per configured tipo valor to an OR, which together act as tipo valor id
	 * in the set; each Restrictions.and wraps a single equality. Example: tipos 3 and 8 give
	 * tipoValor.id = 3 or tipoValor.id = 8. The map filters are added as further conditions, and
	 * only ids are returned, ordered by orderField.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<Long> findIdsValoresPorTiposValorConfigurados(Set<TipoValor> tiposValores,
															  Map<String, Object> filtrosDeValor,
															  String orderField,
															  Boolean ascendingOrder) {
		final Criteria busquedaValores = createCriteria();
		addMapFilters(busquedaValores, filtrosDeValor);
		Disjunction disjunction = Restrictions.disjunction();
		tiposValores.forEach(tipoValor -> {
			disjunction.add(
					Restrictions.and(Restrictions.eq("tipoValor.id", tipoValor.getId()))
					);
		});
		busquedaValores.add(disjunction);
		busquedaValores.setProjection(Projections.property("id"));
		addOrder(busquedaValores, orderField, ascendingOrder);
		return busquedaValores.list();
	}
}
