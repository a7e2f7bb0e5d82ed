/*
 * Reads the links between operations and values (OperacionValor) through Hibernate HQL on the
 * session factory's current session, so every call needs a bound session. Three loaders fetch
 * links by operations, by values, or by link ids, with joined associations loaded in the same
 * query. A filtered search comes in two forms: `find`, which returns entities, and `findIds`,
 * which returns ids. Both `find` and `findByIds` end with the same ordering clauses, so ids paged
 * by `findIds` can be loaded by `findByIds` in the same sort. Two count queries answer whether a
 * matching voucher or operation already exists.
 */
package com.brinovik.ftpos.operacion.dao.impl;

import com.brinovik.common.dao.impl.BaseMutableDAOHibernate;
import com.brinovik.ftpos.dao.operacion.IOperacionValorDAO;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.operaciones.modelo.OperacionValor;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftpos.valores.tipoValor.modelo.SubTipoValor;
import com.brinovik.ftweb.circuitosestado.modelo.EstadoValor;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.PuestoVenta;
import com.brinovik.seguridadHiber.model.SegUsuario;

import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.BooleanUtils;
import org.hibernate.Query;
import org.hibernate.Session;
import org.springframework.util.StringUtils;

/**
 * Keys are Long; the `sessionFactory` field and the paging settings `getMaxRows`/`getFirstRow`
 * come from the inherited base class.
 */
public class OperacionValorDAO extends BaseMutableDAOHibernate<Long, OperacionValor> implements IOperacionValorDAO {

	@Override
	public Class<OperacionValor> getPersistentClass() {
		return OperacionValor.class;
	}

	@Override
	public List<OperacionValor> findPorOperaciones(final Collection<Operacion> operaciones) {
		// Null or empty input returns an empty list without opening a query, which also avoids
		// binding an empty IN list.
		if (operaciones == null || operaciones.isEmpty()) {
			return Collections.emptyList();
		}
		final Session session = this.sessionFactory.getCurrentSession();
		// Operations without an id (never persisted) are dropped; if every operation lacks one,
		// the next check returns an empty list.
		final List<Long> idOperaciones = operaciones.stream().filter(v -> v.getId() != null).map(v -> v.getId())
				.collect(Collectors.toList());
		if (idOperaciones == null || idOperaciones.isEmpty()) {
			return Collections.emptyList();
		}

		final StringBuilder sb = new StringBuilder();
		sb.append("select ov ");
		sb.append("from OperacionValor ov ");
		// Inner fetch joins drop links whose operation, value, value type or entity is missing;
		// the left joins keep rows lacking a voucher, emission centre, secondary entity or sales
		// point. Everything joined here is initialized by this single query.
		sb.append(" join fetch ov.operacion o ");
		sb.append(" join fetch ov.valor v ");
		sb.append(" left join fetch v.comprobante c ");
		sb.append(" left join fetch v.centroEmision ce ");
		sb.append(" join fetch v.tipoValor tv ");
		sb.append(" join fetch v.entidad e ");
		sb.append(" left join fetch v.entidadSecundaria es ");
		sb.append(" left join fetch o.puestoVenta es ");
		sb.append("where o.id in (:idOperaciones) ");
		// Ordering by link id gives a stable order independent of the order of the input
		// collection.
		sb.append("order by ov.id ");

		final Query query = session.createQuery(sb.toString());
		query.setParameterList("idOperaciones", idOperaciones);
		return query.list();
	}

	@Override
	public List<OperacionValor> findPorValores(final Collection<? extends Valor> valores) {
		if (valores == null || valores.isEmpty()) {
			return Collections.emptyList();
		}

		final Session session = this.sessionFactory.getCurrentSession();
		// Same filtering as for operations: values without an id are ignored, and all-unsaved
		// input yields an empty list.
		final List<Long> idValores = valores.stream().filter(v -> v.getId() != null).map(v -> v.getId())
				.collect(Collectors.toList());
		if (idValores == null || idValores.isEmpty()) {
			return Collections.emptyList();
		}

		final StringBuilder sb = new StringBuilder();
		sb.append("select ov ");
		sb.append("from OperacionValor ov ");
		sb.append(" join fetch ov.operacion o ");
		sb.append(" join fetch ov.valor v ");
		sb.append(" join fetch v.tipoValor tv ");
		sb.append(" join fetch v.entidad e ");
		sb.append(" left join fetch v.entidadSecundaria e2 ");
		sb.append("where v.id in (:idValores) ");
		// Links come back oldest operation first, so for each value its operations appear in
		// creation order.
		sb.append("order by o.fechaCreacion ");

		final Query query = session.createQuery(sb.toString());
		query.setParameterList("idValores", idValores);
		return query.list();
	}

	/**
	 * Builds one HQL string in which each non-null or non-empty filter adds a condition, then
	 * binds the parameters under the same tests. The append test and the bind test for a parameter
	 * must stay identical: a condition without a binding, or a binding without its condition,
	 * makes Hibernate fail when the query is prepared or run.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public List<OperacionValor> find(Nodo nodo, PuestoVenta puestoVenta, String nroComprobante, String letra,
			SubTipoValor subTipoValor, List<EstadoValor> estadoValor, SegUsuario vendedor, Entidad entidad,
			Calendar fechaDesde, Calendar fechaHasta, List<TipoOperacion> tiposOperacion, List<Producto> productos,
			String codificacion, Boolean permiteAgregarItems, Boolean comprobante, List<Entidad> listCajas) {
		final Session session = this.sessionFactory.getCurrentSession();
		final StringBuilder sb = new StringBuilder();

		sb.append("select ov ");
		sb.append("  from OperacionValor ov ");
		sb.append("  inner join fetch ov.valor vc ");
		sb.append("  inner join fetch ov.operacion o ");
		sb.append("  inner join fetch o.objUsuarioCreacion uc ");
		sb.append("  inner join fetch o.tipoOperacion t ");
		sb.append("  inner join fetch vc.subTipoValor sv ");
		sb.append("  inner join fetch vc.entidad e ");
		sb.append("  left join fetch vc.comprobante ");
		sb.append("  left join fetch o.puestoVenta pv ");
		sb.append("  left join o.objUsuarioModificacion uc ");
		sb.append("  left join fetch o.caja ");
		sb.append("  left join fetch vc.centroEmision ce ");

		// A null `comprobante` selects only voucher links, and FALSE selects only non-voucher
		// links. The WHERE clause is always emitted so every later filter can simply start with
		// "and".
		if (comprobante != null) {
			sb.append("where ov.comprobante = :comprobante ");
		} else {
			sb.append("where ov.comprobante = true ");
		}

		if (tiposOperacion != null && !tiposOperacion.isEmpty()) {
			sb.append("  and o.tipoOperacion in (:tiposOperacion) ");
		}
		if (nodo != null) {
			sb.append("  and o.nodoCreacion = :nodo ");
		}
		if (puestoVenta != null) {
			sb.append("  and o.puestoVenta = :puestoVenta ");
		}
		if (subTipoValor != null) {
			sb.append("  and vc.subTipoValor = :subTipoValor ");
		}
		// LIKE is applied to the text exactly as given, so wildcards must come from the caller.
		// "0001" matches only an exact code or summary number, while "%0001" matches any value
		// ending in it. One parameter serves both columns.
		if (StringUtils.hasText(nroComprobante)) {
			sb.append("  and (vc.codificacion like :nroComprobante or vc.numeroResumen like :nroComprobante) ");
		}
		if (StringUtils.hasText(letra)) {
			sb.append("  and vc.letraFactura = :letra");
		}
		if (vendedor != null) {
			sb.append("  and o.objUsuarioCreacion = :vendedor");
		}
		if (entidad != null) {
			sb.append("  and vc.entidad = :entidad");
		}
		// The date range is half-open. With fechaDesde = 1 March 00:00 and fechaHasta = 1 April
		// 00:00, every emission in March is kept and 1 April itself is excluded.
		if (fechaDesde != null) {
			sb.append("  and vc.fechaEmision >= :fechaDesde");
		}
		if (fechaHasta != null) {
			sb.append("  and vc.fechaEmision < :fechaHasta");
		}
		if (estadoValor != null && !estadoValor.isEmpty()) {
			sb.append("  and vc.estado in (:estadoValor) ");
		}
		// EXISTS keeps a value once if any of its items uses one of the products, instead of
		// repeating the row for each matching item.
		if (productos != null && !productos.isEmpty()) {
			sb.append(
					"  and exists (select 1 from ItemValor as ivc where ivc.valor = vc.id and ivc.producto in (:productos))");
		}
		// Si permiteAgregarItems==true, entonces retorna valores que esten vacios o
		// sean de tipo repuesto
		if (BooleanUtils.isTrue(permiteAgregarItems)) {
			// `BooleanUtils.isTrue` treats null and FALSE alike, so those values add no condition.
			// TRUE keeps values flagged as repuesto or values that have no items at all.
			sb.append(
					"  and (vc.repuesto or not exists (select 1 from ItemValor as ivc where ivc.valor = vc.id))");
		}
		if (listCajas != null && !listCajas.isEmpty()) {
			sb.append(" and o.caja in (:cajas) ");
		}

		// `codificacion` is never bound or compared; it only decides whether the code is added as
		// a third sort key.
		if (codificacion == null) {
			sb.append(" order by vc.fechaEmision desc, o.fechaCreacion desc");
		} else {
			sb.append(" order by vc.fechaEmision desc, o.fechaCreacion desc, vc.codificacion desc");
		}

		// The bindings follow the same guards as the appended conditions above. Their order does
		// not matter, because parameters are named.
		final Query query = session.createQuery(sb.toString());
		if (tiposOperacion != null && !tiposOperacion.isEmpty()) {
			query.setParameterList("tiposOperacion", tiposOperacion);
		}
		if (comprobante != null) {
			query.setBoolean("comprobante", comprobante);
		}
		if (nodo != null) {
			query.setEntity("nodo", nodo);
		}
		if (puestoVenta != null) {
			query.setEntity("puestoVenta", puestoVenta);
		}
		if (subTipoValor != null) {
			query.setEntity("subTipoValor", subTipoValor);
		}
		if (StringUtils.hasText(nroComprobante)) {
			query.setString("nroComprobante", nroComprobante);
		}
		if (StringUtils.hasText(letra)) {
			query.setString("letra", letra);
		}
		if (vendedor != null) {
			query.setEntity("vendedor", vendedor);
		}
		if (entidad != null) {
			query.setEntity("entidad", entidad);
		}
		if (listCajas != null && !listCajas.isEmpty()) {
			query.setParameterList("cajas", listCajas);
		}
		if (fechaDesde != null) {
			query.setCalendar("fechaDesde", fechaDesde);
		}
		if (fechaHasta != null) {
			query.setCalendar("fechaHasta", fechaHasta);
		}
		if (estadoValor != null && !estadoValor.isEmpty()) {
			query.setParameterList("estadoValor", estadoValor);
		}
		if (productos != null && !productos.isEmpty()) {
			query.setParameterList("productos", productos);
		}

		// Paging applies only when the inherited max-rows setting is positive. Otherwise all
		// matches are returned and the first-row offset is ignored.
		if (getMaxRows() > 0) {
			query.setMaxResults(getMaxRows()).setFirstResult(getFirstRow());
		}

		return query.list();
	}

	/**
	 * Takes the same filters as `find` but selects only link ids, with plain inner joins and no
	 * fetches. It differs in one filter: a node also restricts the value's hierarchical node code.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public List<Long> findIds(Nodo nodo, PuestoVenta puestoVenta, String nroComprobante, String letra,
			SubTipoValor subTipoValor, List<EstadoValor> estadoValor, SegUsuario vendedor, Entidad entidad,
			Calendar fechaDesde, Calendar fechaHasta, List<TipoOperacion> tiposOperacion, List<Producto> productos,
			String codificacion, Boolean permiteAgregarItems, Boolean comprobante, List<Entidad> listCajas) {
		final Session session = this.sessionFactory.getCurrentSession();
		final StringBuilder sb = new StringBuilder();

		sb.append("select ov.id ");
		sb.append("  from OperacionValor ov ");
		sb.append("  inner join  ov.valor vc ");
		sb.append("  inner join  ov.operacion o ");

		if (comprobante != null) {
			sb.append("where ov.comprobante = :comprobante ");
		} else {
			sb.append("where ov.comprobante = true ");
		}

		// `CollectionUtils.isNotEmpty` makes the same null-or-empty test that `find` writes out by
		// hand, so the behaviour per filter is the same.
		if (CollectionUtils.isNotEmpty(tiposOperacion)) {
			sb.append("  and o.tipoOperacion in (:tiposOperacion) ");
		}
		if (nodo != null) {
			sb.append(" and o.nodoCreacion = :nodo ");
			// The node's hierarchical code is bound unchanged to a LIKE, so it matches exactly
			// unless the code itself contains wildcard characters.
			sb.append(" and vc.codJerarquicoNodo like :nodoCodJer ");
		}
		if (puestoVenta != null) {
			sb.append("  and o.puestoVenta = :puestoVenta ");
		}
		if (subTipoValor != null) {
			sb.append("  and vc.subTipoValor = :subTipoValor ");
		}
		if (StringUtils.hasText(nroComprobante)) {
			sb.append("  and (vc.codificacion like :nroComprobante or vc.numeroResumen like :nroComprobante) ");
		}
		if (StringUtils.hasText(letra)) {
			sb.append("  and vc.letraFactura = :letra");
		}
		if (vendedor != null) {
			sb.append("  and o.objUsuarioCreacion = :vendedor");
		}
		if (entidad != null) {
			sb.append("  and vc.entidad = :entidad");
		}
		if (fechaDesde != null) {
			sb.append("  and vc.fechaEmision >= :fechaDesde");
		}
		if (fechaHasta != null) {
			sb.append("  and vc.fechaEmision < :fechaHasta");
		}
		if (CollectionUtils.isNotEmpty(estadoValor)) {
			sb.append("  and vc.estado in (:estadoValor) ");
		}
		if (CollectionUtils.isNotEmpty(productos)) {
			sb.append("  and exists (select 1 from ItemValor as ivc where ivc.valor = vc.id and ivc.producto in (:productos))");
		}
		// Si permiteAgregarItems==true, entonces retorna valores que esten vacios o
		// sean de tipo repuesto
		if (BooleanUtils.isTrue(permiteAgregarItems)) {
			sb.append("  and (vc.repuesto = true or not exists (select 1 from ItemValor as ivc where ivc.valor = vc.id))");
		}
		if (CollectionUtils.isNotEmpty(listCajas)) {
			sb.append(" and o.caja in (:cajas) ");
		}

		if (codificacion == null) {
			sb.append(" order by vc.fechaEmision desc, o.fechaCreacion desc");
		} else {
			sb.append(" order by vc.fechaEmision desc, o.fechaCreacion desc, vc.codificacion desc");
		}

		final Query query = session.createQuery(sb.toString());
		if (CollectionUtils.isNotEmpty(tiposOperacion)) {
			query.setParameterList("tiposOperacion", tiposOperacion);
		}
		if (comprobante != null) {
			query.setBoolean("comprobante", comprobante);
		}
		if (nodo != null) {
			query.setEntity("nodo", nodo);
			// Both node parameters are bound together because the node condition above adds both
			// of them at once.
			query.setString("nodoCodJer", nodo.getCodigoJerarquico());
		}
		if (puestoVenta != null) {
			query.setEntity("puestoVenta", puestoVenta);
		}
		if (subTipoValor != null) {
			query.setEntity("subTipoValor", subTipoValor);
		}
		if (StringUtils.hasText(nroComprobante)) {
			query.setString("nroComprobante", nroComprobante);
		}
		if (StringUtils.hasText(letra)) {
			query.setString("letra", letra);
		}
		if (vendedor != null) {
			query.setEntity("vendedor", vendedor);
		}
		if (entidad != null) {
			query.setEntity("entidad", entidad);
		}
		if (CollectionUtils.isNotEmpty(listCajas)) {
			query.setParameterList("cajas", listCajas);
		}
		if (fechaDesde != null) {
			query.setCalendar("fechaDesde", fechaDesde);
		}
		if (fechaHasta != null) {
			query.setCalendar("fechaHasta", fechaHasta);
		}
		if (CollectionUtils.isNotEmpty(estadoValor)) {
			query.setParameterList("estadoValor", estadoValor);
		}
		if (CollectionUtils.isNotEmpty(productos)) {
			query.setParameterList("productos", productos);
		}

		// Paging over ids counts links directly. A caller can page here and then load the chosen
		// page with `findByIds`.
		if (getMaxRows() > 0) {
			query.setMaxResults(getMaxRows()).setFirstResult(getFirstRow());
		}

		return query.list();
	}

	/**
	 * Counts voucher links for one entity with an exact code, created at the given node. A missing
	 * node or entity, or a blank code, throws instead of querying.
	 */
	@Override
	public boolean existeComprobante(final Nodo nodo, final Entidad entidad, final String letra, final String codificacion, final Collection<SubTipoValor> subTiposValor) {
		if (nodo == null || entidad == null || org.apache.commons.lang.StringUtils.isBlank(codificacion)) {
			throw new IllegalArgumentException("existeComprobante: nodo, entidad y codificacion son obligatorios");
		}

		final Session session = this.sessionFactory.getCurrentSession();
		final StringBuilder sb = new StringBuilder();
		sb.append("select count(ov.id)");
		sb.append("  from OperacionValor ov");
		sb.append("  inner join ov.valor vc");
		sb.append("  inner join ov.operacion o");
		sb.append(" where ov.comprobante = true");
		sb.append("   and vc.entidad = :entidad");
		sb.append("   and vc.codificacion = :codificacion");
		sb.append("   and o.nodoCreacion = :nodo");

		// A blank letter matches vouchers whose letter is null or empty. Otherwise the comparison
		// ignores case, so "a" matches a stored "A".
		if (org.apache.commons.lang.StringUtils.isBlank(letra)) {
			sb.append("   and (vc.letraFactura is null or vc.letraFactura = '')");
		} else {
			sb.append("   and upper(vc.letraFactura) = upper(:letra)");
		}

		// A null or empty subtype collection puts no limit on subtype.
		if (CollectionUtils.isNotEmpty(subTiposValor)) {
			sb.append("   and vc.subTipoValor in (:subTiposValor)");
		}

		final Query query = session.createQuery(sb.toString());
		query.setEntity("entidad", entidad);
		query.setString("codificacion", codificacion);
		query.setEntity("nodo", nodo);

		if (!org.apache.commons.lang.StringUtils.isBlank(letra)) {
			query.setString("letra", letra);
		}

		if (CollectionUtils.isNotEmpty(subTiposValor)) {
			query.setParameterList("subTiposValor", subTiposValor);
		}

		// True as soon as one match exists; a null count is treated as none.
		final Long count = (Long) query.uniqueResult();
		if (count != null && count > 0) {
			return true;
		}
		return false;
	}

	/**
	 * Checks whether the value already has a link whose operation has the given operation type id.
	 * A null value or type id throws.
	 */
	@Override
	public boolean existeOperacion(final Valor valor, final Long idTipoOperacion) {
		if (valor == null || idTipoOperacion == null) {
			throw new IllegalArgumentException("existeOperacion: valor e idTipoOperacion son obligatorios");
		}

		// The path ov.operacion.tipoOperacion.id is an implicit join, so only links with an
		// operation can match.
		final Query query = this.sessionFactory
				.getCurrentSession()
				.createQuery("select count(ov.id) from OperacionValor ov where ov.valor = :valor and ov.operacion.tipoOperacion.id = :idTipoOperacion");
		query.setEntity("valor", valor);
		query.setLong("idTipoOperacion", idTipoOperacion);

		final Long count = (Long) query.uniqueResult();
		if (count != null && count > 0) {
			return true;
		}
		return false;
	}

	@Override
	public List<OperacionValor> findByIds(List<Long> ids, String codificacion) {
		if (ids == null || ids.isEmpty()) {
			return Collections.emptyList();
		}
		final Session session = this.sessionFactory.getCurrentSession();
		final StringBuilder sb = new StringBuilder();

		sb.append("select ov ");
		sb.append("  from OperacionValor ov ");
		sb.append("  inner join fetch ov.valor vc ");
		sb.append("  inner join fetch ov.operacion o ");
		sb.append("  inner join fetch o.objUsuarioCreacion uc ");
		sb.append("  inner join fetch o.tipoOperacion t ");
		sb.append("  inner join fetch vc.subTipoValor sv ");
		sb.append("  inner join fetch vc.entidad e ");
		sb.append("  left join fetch vc.comprobante comp ");
		sb.append("  left join fetch o.puestoVenta pv ");
		sb.append("  left join o.objUsuarioModificacion uc ");
		sb.append("  left join fetch o.caja ");
		sb.append("  left join fetch vc.centroEmision ce ");

		// The result follows the ORDER BY below, not the order of `ids`.
		sb.append("where ov.id in (:ids) ");

		// Passing the same `codificacion` given to `findIds` reproduces its sort keys, so a page
		// of ids loads here in the same order.
		if (codificacion == null) {
			sb.append(" order by vc.fechaEmision desc, o.fechaCreacion desc");
		} else {
			sb.append(" order by vc.fechaEmision desc, o.fechaCreacion desc, vc.codificacion desc");
		}

		final Query query = session.createQuery(sb.toString());

		query.setParameterList("ids", ids);

		return query.list();
	}

}
