/*
 * Reads and updates sales operations and their linked valores in the current Hibernate session,
 * using HQL, native SQL and the database function f_cierre_caja_optimizado. The find overloads
 * build query text piece by piece and then bind only the parameters whose clauses were added. The
 * close-of-caja methods share two keys. getNextCierreCajaSequence yields an idSeq that
 * contarRendicion and asignarRendicion pass to the function. The rendicion number written on
 * operations and valores is then the filter for cierreCajaMonto, getFechaInicioRendicion and
 * getFechasDesdeHastaRendicion.
 */
package com.brinovik.ftpos.operacion.dao.impl;

import com.brinovik.common.dao.impl.BaseMutableDAOHibernate;
import com.brinovik.ftpos.dao.operacion.IOperacionDAO;
import com.brinovik.ftpos.gestion.entidad.modelo.Talonario;
import com.brinovik.ftpos.gestion.entidad.sucursal.modelo.Caja;
import com.brinovik.ftpos.gestion.entidad.sucursal.modelo.PuestoVentaThin;
import com.brinovik.ftpos.gestion.entidad.sucursal.modelo.Rendicion;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftpos.valores.tipoValor.modelo.SubTipoValor;
import com.brinovik.ftpos.valores.tipoValor.modelo.TipoValor;
import com.brinovik.ftweb.circuitosestado.modelo.EstadoValor;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadThin;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.PuestoVenta;
import com.brinovik.seguridadHiber.model.SegUsuario;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.hibernate.Criteria;
import org.hibernate.FetchMode;
import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.Session;

/**
 * Typed on Long ids and Operacion; the sessionFactory, logger, the single-argument findByIds,
 * findByIdsCriteria and addOrder used below come from the base class.
 */
public class OperacionDAO extends BaseMutableDAOHibernate<Long, Operacion> implements IOperacionDAO {

	@Override
	public Class<Operacion> getPersistentClass() {
		return Operacion.class;
	}
	
	/**
	 * Obtiene una {@link Operacion} por el id.
	 */
	@Override
	public Operacion getOperacionFull(Long id) {
		// Wraps the id in a one-element list so the lookup goes through the list path; yields null
		// instead of throwing when nothing matches.
		List<Operacion> list = getOperacionFull(Arrays.asList(id));
		if (!list.isEmpty()) {
			return list.get(0);
		}
		return null;
	}

	/**
	 * Obtiene las {@link Operacion} por los ids.
	 */
	@Override
	public List<Operacion> getOperacionFull(Collection<Long> ids) {
		return findByIds(ids);
	}
	
	/**
	 * Sobrecarga para llamar sin el talonario; en ese caso el numero de rendicion
	 * se obtiene de la secuencia rendicion_sq.
	 */
	@Deprecated
	@Override
	public Integer setCierre(List<EntidadThin> srcCaja, EntidadThin destCaja, BigInteger[] rendicion) {
		// A null talonario sends the four-argument overload down the database sequence branch.
		return setCierre(srcCaja, destCaja, rendicion, null);
	}
	
	@Deprecated
	@Override
	public Integer setCierre(List<EntidadThin> srcCaja, EntidadThin destCaja, BigInteger[] rendicion, Talonario talonario) {
		Session session = sessionFactory.getCurrentSession();

		// rendicion works as an out-parameter: its first slot receives the chosen number, so
		// callers must pass an array of length one or more. A talonario's getProximoNumero is read
		// as is and is not advanced here.
		if (talonario == null) {
			rendicion[0] = (BigInteger) session.createSQLQuery("select nextval('rendicion_sq')").list().get(0);
		} else {
			rendicion[0] = BigInteger.valueOf(talonario.getProximoNumero());
		}

		// Both updates bind the same string, so the valor update finds exactly the operations the
		// first update just stamped.
		String strRendicion = rendicion[0].toString();

		// Moves every operation of the source cajas that has no rendicion yet to the destination
		// caja and stamps the number; operations already stamped are left alone, so a second call
		// does not touch them again.
		Query updateOperacion = session.createQuery("update OperacionVenta o " +
				"   set o.caja = :dest " +
				"    , o.numeroRendicion = :rendicion " +
				" where o.caja in (:list) " +
				"   and o.numeroRendicion is null");

		updateOperacion.setEntity("dest", destCaja);
		updateOperacion.setString("rendicion", strRendicion);
		updateOperacion.setParameterList("list", srcCaja);
		int recordsAffected = updateOperacion.executeUpdate();

		// Runs only when operations moved, and must come after the operation update because its
		// subquery selects valores through operations already at the destination with this number.
		if (recordsAffected > 0) {
			Query updateValor = session.createQuery("update Valor v " +
					"   set v.numeroRendicion = :rendicion " +
					" where v.id in (select ov.valor " +
					"  from Operacion o " +
					"  join o.operacionesValor ov " +
					" where o.caja = :dest " +
					"   and o.numeroRendicion = :rendicion)");

			updateValor.setEntity("dest", destCaja);
			updateValor.setString("rendicion", strRendicion);
			updateValor.executeUpdate();
		}

		// The count is of operations updated, not of valores.
		return recordsAffected;
	}


	@Override
	public Rendicion asignarRendicion(Nodo nodo, Talonario talonario, List<Entidad> cajasOrigen, Entidad cajaDestino, Long idSeq,
			Boolean aplicoTalonario) {

		// With aplicoTalonario true the number is taken one step back, e.g. proximoNumero 1051
		// gives rendicion 1050; aplicoTalonario must be non-null, and true only together with a
		// talonario, or the unboxing throws NullPointerException.
		Long rendicionLong = (talonario == null ? null : talonario.getProximoNumero());
		if (aplicoTalonario) {
			rendicionLong = rendicionLong - 1L;
		}
		// Without a talonario the string stays null, the function receives a null rendicion and
		// the returned Rendicion keeps no numero.
		String strRendicion = (talonario == null ? null : rendicionLong.toString());

		Rendicion rendicion = new Rendicion();
		if (rendicionLong != null) {
			rendicion.setNumero(rendicionLong);
		}

		// cajaDestino must be non-null, since its id is read directly.
		Long idCajaDestino = cajaDestino.getId();
		// Same call as contarRendicion but with soloContar false, a real destination and the
		// number; the integer the function returns becomes cantOperaciones.
		int count = cierreCaja(nodo, cajasOrigen, idCajaDestino, strRendicion, false, idSeq);

		rendicion.setCantOperaciones(count);

		return rendicion;
	}


	@Override
	public int contarRendicion(Nodo nodo, List<Entidad> cajasOrigen, Long idSeq) {

		// Se le indica soloContar=true
		// No se pasa ni caja destino ni nroRendicion

		return this.cierreCaja(nodo, cajasOrigen, null, null, true, idSeq);
	}



	/**
	 * Sums the signed monto_principal of the non-comprobante valores of operations whose
	 * comprobante valor carries the given rendicion on the given node.
	 */
	@Override
	public BigDecimal cierreCajaMonto(Nodo nodo, String nroRendicion, List<Short> idTipoValor, List<Short> idTipoValorExcluidos) {

		final String codNodo = nodo.getCodigoJerarquico();
		Session session = sessionFactory.getCurrentSession();
		StringBuilder sb = new StringBuilder();

		// The outer SUM over the derived table fp gives NULL, returned here as null, when no row
		// qualifies.
		sb.append("SELECT SUM(monto_principal) FROM (");
		//el case se resuelve con un producto que puede ser -1, 0, +1
		sb.append(" SELECT CASE WHEN (v.anulacion = 'R' OR tov.modifica_saldo = '-') THEN -1 WHEN tov.modifica_saldo='=' THEN 0 ELSE 1 END *"
				+ " v.monto_principal AS monto_principal ");
		sb.append(" FROM operacion o ");
		// Each operation is joined twice to operacion_valor: ov picks its comprobante valor (comp)
		// and ov2 its other valores (v), so every non-comprobante valor pairs with each
		// comprobante of the same operation.
		sb.append(" JOIN operacion_valor ov ON ov.operacion = o.id AND ov.comprobante = true ");
		sb.append(" JOIN operacion_valor ov2 on ov2.operacion = o.id and ov2.comprobante = false ");
		sb.append(" JOIN valor v on v.id = ov2.valor ");
		// comp must carry the same anulacion as v, with nulls compared as empty strings, unless
		// the comprobante tipo_valor or the operation type is in one of the fixed id lists.
		sb.append(" JOIN valor comp ON ov.valor = comp.id AND (coalesce(v.anulacion,'') = coalesce(comp.anulacion,'') OR comp.tipo_valor IN (157, 319) OR o.tipo_operacion IN (377, 378, 263, 461, 260, 458,462))");
		// The fragment lands inside the ON clause of the comp join, before the next JOIN; its
		// parameter is bound below under the same non-empty check, so the text and the binding
		// always agree.
		if(idTipoValorExcluidos != null && idTipoValorExcluidos.size() > 0) {
			sb.append("and comp.tipo_valor not in (:pIdsTipoValorExcluidos)");
		}
		// Only the tipo_opera_valor rows of nodo 1 decide the sign, and rows with modifica_saldo
		// '=' are dropped by this join.
		sb.append(" JOIN tipo_opera_valor tov ON (tov.tipo_operacion, tov.tipo_valor) = (o.tipo_operacion, v.tipo_valor) AND tov.nodo = 1 AND tov.modifica_saldo <> '=' ");

		sb.append(" WHERE comp.numero_rendicion = :pRendicion ");
		// pNodo is bound to the plain node code with no wildcard appended, unlike
		// getFechaInicioRendicion.
		sb.append("  AND comp.cod_jerarquico_nodo like :pNodo ");
		sb.append("  AND v.tipo_valor in ( :pTipoValor ) ");
		sb.append(") AS fp");

		
		SQLQuery sqlQuery = session.createSQLQuery(sb.toString());
		sqlQuery.setString("pNodo", codNodo);
		sqlQuery.setString("pRendicion", nroRendicion);
		// idTipoValor is bound unconditionally, so callers must pass a non-empty list.
		sqlQuery.setParameterList("pTipoValor", idTipoValor);
		if(idTipoValorExcluidos != null && idTipoValorExcluidos.size() > 0)
			sqlQuery.setParameterList("pIdsTipoValorExcluidos", idTipoValorExcluidos);
		
		BigDecimal ret = (BigDecimal) sqlQuery.uniqueResult();
		
		return ret;
	}
	
	
	/**
	 * Calls f_cierre_caja_optimizado with the node id, the destination id, the number, an array of
	 * source caja ids, the count-only flag and the sequence id, and returns the function's bigint
	 * result as an int.
	 */
	private int cierreCaja(Nodo nodo, List<Entidad> cajasOrigen, Long idCajaDestino, String nroRendicion, boolean soloContar, Long idSeq) {

		Long idNodo = nodo.getId();

		// Se genera el listado de cajas
		String cajas = "";
		// The increment clause of the loop does the appending: three cajas give
		// ":pCaja0,:pCaja1,:pCaja2," and the trailing comma is then cut.
		for (int i = 0; i < cajasOrigen.size(); cajas += ":pCaja" + (i++) + ",");
		if (cajas.endsWith(",")) {
			cajas = cajas.substring(0, cajas.length() - 1);
		}

		// Each placeholder of this array literal is bound one by one in the loop further down, so
		// the placeholder names and the indexes of cajasOrigen must stay in step.
		String sqlCajas = "array[" + cajas + "]";

		Session session = sessionFactory.getCurrentSession();

		SQLQuery sqlQuery = session.createSQLQuery("select f_cierre_caja_optimizado(:pNodo, :pCajaDestino, :pRendicion, " + sqlCajas + ", :pSoloContar, :pIdSeq)");
		sqlQuery.setLong("pNodo", idNodo);
		// A null destination, as sent by contarRendicion, is passed as 0.
		sqlQuery.setLong("pCajaDestino", null != idCajaDestino ? idCajaDestino : 0L);
		// nroRendicion may be null, as from contarRendicion or from asignarRendicion without a
		// talonario.
		sqlQuery.setString("pRendicion", nroRendicion);
		sqlQuery.setBoolean("pSoloContar", soloContar);
		// setLong takes a primitive, so a null idSeq throws NullPointerException on unboxing.
		sqlQuery.setLong("pIdSeq", idSeq);

		for(int i=0;i<cajasOrigen.size();i++)
		    sqlQuery.setLong("pCaja"+i, cajasOrigen.get(i).getId());

		// The native call returns bigint, read as BigInteger; intValue keeps only its low 32 bits.
		return ((BigInteger) sqlQuery.uniqueResult()).intValue();
	}
	
	
	/**
	 * Devuelve las {@link Operacion} que cumplan los filtros.
	 */
	@Override
	public List<? extends Operacion> find(Nodo nodo, PuestoVentaThin puestoVenta, String nroComprobante, String letra,
			List<TipoValor> tiposValor, SubTipoValor subTipoValor, SegUsuario vendedor, EntidadThin entidad, List<EntidadThin> listCaja,
			EstadoValor estadoValor) {
		
		// Defaults: no date range, filters on the comprobante valor, no empty-rendicion filter,
		// managed rather than read-only entities, and newest first.
		return find(nodo, puestoVenta, nroComprobante, letra,
				tiposValor, subTipoValor, vendedor, entidad, listCaja,
				estadoValor, null, null, true, false, false, false);
	}

	/**
	 * Devuelve las {@link Operacion} que cumplan los filtros.
	 */
	@Override
	public List<? extends Operacion> find(Nodo nodo, PuestoVentaThin puestoVenta, String nroComprobante, String letra,
			List<TipoValor> tiposValor, SubTipoValor subTipoValor, SegUsuario vendedor, EntidadThin entidad, List<EntidadThin> listCaja,
			EstadoValor estadoValor,
			Calendar fechaDesde, Calendar fechaHasta, boolean soloComprobante, boolean soloRendicionVacia, boolean readOnly, boolean ordenaAsc) {

		Session session = sessionFactory.getCurrentSession();
		StringBuilder sb = new StringBuilder();

		// distinct folds the repeated root rows that the collection fetches produce.
		sb.append("select distinct o ");
		sb.append("  from OperacionVenta as o ");
		sb.append("  left join fetch o.operacionesValor ovc ");
		sb.append("  left join fetch ovc.valor vc ");
		sb.append("  left join fetch o.puestoVenta pv ");
		sb.append("  left join fetch o.caja ");
		sb.append("  left join fetch o.objUsuarioCreacion uc ");
		sb.append("  left join fetch o.objUsuarioModificacion uc ");
		sb.append("  left join fetch o.tipoOperacion t ");

		// With soloComprobante the valor filters and the where clause apply to the comprobante
		// link (ovc, vc). Otherwise a second fetch of operacionesValor (ov, v) carries the filters
		// for any valor of the operation, and ovc is still restricted to comprobantes at the end
		// of the branch.
		if (soloComprobante) {

			sb.append("  left join fetch vc.subTipoValor sv ");
			sb.append("  left join fetch vc.centroEmision ce ");
			//se hace el fetch de las entidades solamente cuando se ha solicitado su filtro
			if(null != entidad){
			sb.append("  left join fetch vc.entidad e ");
			sb.append("  left join fetch e.tarjeta ");
			sb.append("  left join fetch e.cuotaPlanPago ");
			}
			sb.append("  left join vc.tipoValor ");
			sb.append(" where ovc.comprobante = true ");

			if (subTipoValor != null) {
				sb.append("  and vc.subTipoValor = :subTipoValor ");
			}

			if (nroComprobante != null && !nroComprobante.isEmpty()) {
				// nroComprobante is bound exactly as given, so any % wildcard has to come from the
				// caller, e.g. "0001%" matches codes starting with 0001.
				sb.append("  and vc.codificacion like :nroComprobante ");
			}

			if (letra != null && !letra.isEmpty()) {
				sb.append("  and vc.letraFactura = :letra ");
			}

			if (estadoValor != null) {
				sb.append("  and vc.estado = :estadoValor ");
			}

		} else {
			sb.append("  left join fetch o.operacionesValor ov ");
			sb.append("  left join fetch ov.valor v ");
			sb.append("  left join fetch v.subTipoValor sv ");
			sb.append("  left join fetch v.centroEmision ce ");
			//se hace el fetch de las entidades solamente cuando se ha solicitado su filtro
			if(null != entidad){
			sb.append("  left join fetch v.entidad e ");
			sb.append("  left join fetch e.tarjeta ");
			sb.append("  left join fetch e.cuotaPlanPago ");
			}
			sb.append("  left join v.tipoValor ");
			// 1=1 lets every later clause start with "and" whatever the branch.
			sb.append("where 1=1 ");

			if (subTipoValor != null) {
				sb.append("  and v.subTipoValor = :subTipoValor ");
			}

			if (nroComprobante != null && !nroComprobante.isEmpty()) {
				sb.append("  and v.codificacion like :nroComprobante ");
			}

			if (letra != null && !letra.isEmpty()) {
				sb.append("  and v.letraFactura = :letra ");
			}

			if (estadoValor != null) {
				sb.append("  and v.estado = :estadoValor ");
			}

			sb.append(" and ovc.comprobante = true ");
		}


		// This filter always goes through vc, the comprobante valor, in both branches.
		if (tiposValor != null && !tiposValor.isEmpty()) {
			sb.append("  and vc.tipoValor in (:tiposValor) ");
		}

		if (soloRendicionVacia) {
			// The subquery declares its own ovc and vc, scoped to it, and keeps operations with at
			// least one comprobante valor that has no rendicion yet.
			sb.append("  and exists (select 1 from OperacionValor as ovc, Valor as vc where ovc.valor = vc.id and ovc.operacion = o.id and ovc.comprobante = true and vc.numeroRendicion is null)");
		}

		if (nodo != null) {
			sb.append("  and o.nodoCreacion = :nodo ");
		}

		if (puestoVenta != null) {
			sb.append("  and o.puestoVenta = :puestoVenta ");
		}

		if (vendedor != null) {
			sb.append("  and o.objUsuarioCreacion = :vendedor ");
		}

		if(entidad != null) {
			// Filters through a separate subquery, so it works even though the alias e exists only
			// when the entidad fetch was added.
			sb.append("  and exists (select 1 from OperacionValor as ovc, Valor as vc where ovc.valor = vc.id and ovc.operacion = o.id and ovc.comprobante = true and vc.entidad = :entidad) ");
		}

		if (listCaja != null && !listCaja.isEmpty()) {
			sb.append("  and o.caja in (:cajas) ");
		}

		// fechaDesde is inclusive and fechaHasta exclusive, e.g. day 1 at 00:00 to day 2 at 00:00
		// covers exactly day 1.
		if (fechaDesde != null) {
			sb.append("  and o.fechaCreacion >= :fechaDesde ");
		}

		if (fechaHasta != null) {
			sb.append("  and o.fechaCreacion < :fechaHasta ");
		}

		if (ordenaAsc) {
			sb.append(" order by o.fechaCreacion asc ");
		} else {
			sb.append(" order by o.fechaCreacion desc ");
		}

		// Each binding below repeats the exact condition that added its clause; Hibernate fails on
		// a named parameter that is in the text but unbound, or bound but absent, so both places
		// must change together.
		Query query = session.createQuery(sb.toString());

		if (nodo != null) {
			query.setEntity("nodo", nodo);
		}

		if (puestoVenta != null) {
			query.setEntity("puestoVenta", puestoVenta);
		}

		if (tiposValor != null && !tiposValor.isEmpty()) {
			query.setParameterList("tiposValor", tiposValor);
		}

		if (subTipoValor != null) {
			query.setEntity("subTipoValor", subTipoValor);
		}

		if (nroComprobante != null && !nroComprobante.isEmpty()) {
			query.setString("nroComprobante", nroComprobante);
		}

		if (letra != null && !letra.isEmpty()) {
			query.setString("letra", letra);
		}

		if (vendedor != null) {
			query.setEntity("vendedor", vendedor);
		}

		if (entidad != null) {
			query.setEntity("entidad", entidad);
		}

		if (listCaja != null && !listCaja.isEmpty()) {
			query.setParameterList("cajas", listCaja);
		}

		if (fechaDesde != null) {
			query.setParameter("fechaDesde", fechaDesde);
		}

		if (fechaHasta != null) {
			query.setParameter("fechaHasta", fechaHasta);
		}

		if (estadoValor != null) {
			query.setEntity("estadoValor", estadoValor);
		}
		// With readOnly true the loaded entities are not dirty-checked, so changes to them are not
		// flushed.
		query.setReadOnly(readOnly);

		return query.list();
	}

	/**
	 * Devuelve las {@link Operacion} que cumplan los filtros.
	 * Ordenado por id descendente.
	 */
	@Override
	public List<? extends Operacion> find(Long estadoValor, Calendar fechaDesde, Calendar fechaHasta, Nodo nodoCreacion) {

		// Without distinct, an operation comes back once per matching fetched row; the condition
		// on v also limits which valores are loaded into each operation's collection.
		Session session = sessionFactory.getCurrentSession();
		StringBuilder sb = new StringBuilder();

		sb.append("select o ");
		sb.append("  from Operacion as o ");
		sb.append("  left join fetch o.operacionesValor ov ");
		sb.append("  left join fetch ov.valor v ");
		sb.append("where v.estado.id = :estadoValor ");
		sb.append("  and o.nodoCreacion = :nodoCreacion ");
		// between is inclusive at both ends; estadoValor is unboxed by setLong and must be
		// non-null.
		sb.append("  and o.fecha between :fechaDesde and :fechaHasta ");
		sb.append(" order by o.id desc");

		Query query = session.createQuery(sb.toString());
		query.setLong("estadoValor", estadoValor);
		query.setEntity("nodoCreacion", nodoCreacion);
		query.setCalendar("fechaDesde", fechaDesde);
		query.setCalendar("fechaHasta", fechaHasta);

		return query.list();
	}
	
	@Override
	public List<? extends Operacion> find(Long estadoValor, Calendar fechaDesde, Calendar fechaHasta, Nodo nodoCreacion, boolean orderByFecha) {

		Session session = sessionFactory.getCurrentSession();
		StringBuilder sb = new StringBuilder();

		sb.append("select o ");
		sb.append("  from Operacion as o ");
		sb.append("  left join fetch o.operacionesValor ov ");
		sb.append("  left join fetch ov.valor v ");
		sb.append("where v.estado.id = :estadoValor ");
		sb.append("  and o.nodoCreacion = :nodoCreacion ");
		sb.append("  and o.fecha between :fechaDesde and :fechaHasta ");
		// orderByFecha sorts by fecha ascending; otherwise the newest id comes first, as in the
		// overload above.
		if (orderByFecha) {
			sb.append(" order by o.fecha ");			
		} else {
			sb.append(" order by o.id desc");
		}

		Query query = session.createQuery(sb.toString());
		query.setLong("estadoValor", estadoValor);
		query.setEntity("nodoCreacion", nodoCreacion);
		query.setCalendar("fechaDesde", fechaDesde);
		query.setCalendar("fechaHasta", fechaHasta);

		return query.list();
	}
	
	
	@Override
	public List<? extends Operacion> find(Long estadoValor,PuestoVenta puestoVenta, Calendar fechaDesde, Calendar fechaHasta, Nodo nodoCreacion, boolean orderByDate) {

        Session session = sessionFactory.getCurrentSession();
        StringBuilder sb = new StringBuilder();

        // distinct folds the rows multiplied by the two joins over operacionesValor.
        sb.append("select distinct o ");
        sb.append("  from Operacion as o ");
        sb.append("  left join fetch o.operacionesValor ov ");
        sb.append("  left join fetch ov.valor ");
        // the state is asked of the operation's valores apart, so that all of them are fetched
        sb.append("  join o.operacionesValor ove join ove.valor v ");
        sb.append("where v.estado.id = :estadoValor ");
        sb.append("  and o.nodoCreacion = :nodoCreacion ");
        sb.append("  and o.puestoVenta = :puestoVenta ");
        sb.append("  and o.fecha between :fechaDesde and :fechaHasta ");
        
        // Without orderByDate no order by is added, so row order is left to the database.
        if(orderByDate){
        	sb.append("  order by o.fechaCreacion asc ");
        }

        Query query = session.createQuery(sb.toString());
        query.setLong("estadoValor", estadoValor);
        query.setEntity("nodoCreacion", nodoCreacion);
        query.setCalendar("fechaDesde", fechaDesde);
        query.setCalendar("fechaHasta", fechaHasta);
        query.setEntity("puestoVenta", puestoVenta);
        
        return query.list();
    }

	/**
	 * Obtiene el valor comprobante de la rendición con la fecha de emisión mas antigua.<br/>
	 * Buscamos por nodo de creación.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public Valor getFechaInicioRendicion(String nroRendicion, Caja caja, Nodo nodo) {
		Session session = sessionFactory.getCurrentSession();
		StringBuilder sb = new StringBuilder();

		sb.append("select v ");
		sb.append("  from Operacion as o ");
		// Inner joins keep only operations that have a comprobante valor.
		sb.append("  inner join  o.operacionesValor ov ");
		sb.append("  inner join  ov.valor v ");
		sb.append("where o.caja.id = :caja ");
		sb.append("  and ov.comprobante = true ");
		sb.append("  and  v.numeroRendicion = :nroRendicion ");
		// The operation and its comprobante valor must both carry the number.
		sb.append("  and o.numeroRendicion = :nroRendicion ");
		// Appending % turns the node code into a prefix, so the code "AB" also matches "AB1".
		sb.append("  and ( v.codJerarquicoNodo like :nodoCreacion || '%' ) ");
		sb.append("  order by v.fechaEmision asc");

		Query query = session.createQuery(sb.toString());
		// Only the first row of the ascending fechaEmision order is read, which is the earliest
		// comprobante; null when there is none.
		query.setMaxResults(1);
		query.setString("nroRendicion", nroRendicion);
		query.setEntity("caja", caja);
		query.setString("nodoCreacion", nodo.getCodigoJerarquico());

		Collection<?> result = query.list();

		if (result != null && result.size() > 0) {
			return (Valor) result.iterator().next();
		}

		return null;
	}

	@Override
	public Long getNextCierreCajaSequence() {
		Session session = sessionFactory.getCurrentSession();

		// Each call advances the database sequence, and the value is not given back if the
		// transaction rolls back.
		Query query = session.createSQLQuery("select nextval('aux_cierre_caja_sq')");

		// nextval returns bigint, which the native query maps to BigInteger.
		Long nextVal = ((BigInteger) query.uniqueResult()).longValue();

		return nextVal;
	}

	@Override
	public List<Object[]> getFechasDesdeHastaRendicion(Nodo nodo, String numeroRendicion) {
		Session session = sessionFactory.getCurrentSession();
		String codNodo = nodo.getCodigoJerarquico();
		StringBuilder sb = new StringBuilder();

		// An aggregate without group by always yields one row of [fechaDesde, fechaHasta], dates
		// with the time cut; both are null when no comprobante valor matches.
		sb.append("select cast(min(o.fecha) as date) as fechaDesde, cast(max(o.fecha) as date) as fechaHasta ");
		sb.append("from valor v ");
		sb.append("join operacion_valor ov on v.id = ov.valor and ov.comprobante = true ");
		sb.append("join operacion o on o.id = ov.operacion ");
		// The row-value comparison matches node code and number together, with an exact node
		// rather than a prefix.
		sb.append("where (cod_jerarquico_nodo, v.numero_rendicion) = ( :codNodo, :numeroRendicion) ");

		Query query = session.createSQLQuery(sb.toString());
		query.setString("numeroRendicion", numeroRendicion);
		query.setString("codNodo", codNodo);

		return query.list();
	}

	/**
	 * Devuelve los ids de las operaciones de venta a incluir en los informes de venta.
	 * orderField y ascendingOrder no se usan.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<Long> findIdsOperacionesVentaParaInforme(Long idTipoOperacionConfig, Calendar emisionDesde, Calendar emisionHasta, Nodo nodoCreacion, boolean validacionAfip,
														Long idCentroEmision, String orderField, Boolean ascendingOrder) {

		Session session = sessionFactory.getCurrentSession();

		// For each valor, the correlated subquery picks the earliest-created operation on this
		// node where the valor is a comprobante with link estado 4. The tipo_opera_valor and
		// cambio_estado joins keep valores whose tipo_valor is set up for idTipoOperacionConfig
		// and whose current estado is an origin state for that operation type and subtipo; no
		// distinct is applied, so an id can repeat.
		String queryString = "select o.id from valor v " +
				"join operacion o on o.id = " +
				"(select o.id " +
				"  from operacion_valor ov " +
				"  join operacion o on ov.operacion = o.id " +
				"  where ov.comprobante = true " +
				"  and ov.valor = v.id " +
				"  and ov.estado = 4 " +
				"  and o.nodo_creacion = :nodoCreacion " +
				"  order by o.fecha_creacion ASC " +
				"  limit 1) " +
				"join tipo_valor tv on tv.id = v.tipo_valor " +
				"join entidad ec on ec.id = v.centro_emision " +
				"join tipo_opera_valor tov on tov.tipo_operacion =  :idTipoOperacionConfig " +
				"join cambio_estado ce on ce.tipo_operacion = :idTipoOperacionConfig and ce.subtipo_valor = v.subtipo_valor and v.estado = ce.estado_origen " +
				"where tv.id = tov.tipo_valor " +
				"and v.nodo_creacion = :nodoCreacion " +
				"and tv.id not in (24, 25, 52, 53) " +
				"and (v.fecha_emision >= :emisionDesde ) and (v.fecha_emision <= :emisionHasta) ";
		// Adds a filter on forma_autorizacion_receta to a fixed pair of ids.
		if (validacionAfip) {
			queryString += "and v.forma_autorizacion_receta in (3, 4) ";
		}
		// The clause and its binding below both depend on idCentroEmision being non-null.
		if (idCentroEmision != null) {
			queryString += "and ec.id = :idCentroEmision ";
		}


		SQLQuery queryInformesDeVenta = session.createSQLQuery(queryString);
		queryInformesDeVenta.setLong("idTipoOperacionConfig", idTipoOperacionConfig);
		queryInformesDeVenta.setParameter("nodoCreacion", nodoCreacion);
		queryInformesDeVenta.setCalendar("emisionDesde", emisionDesde);
		queryInformesDeVenta.setCalendar("emisionHasta", emisionHasta);
		if (idCentroEmision != null) {
			queryInformesDeVenta.setParameter("idCentroEmision", idCentroEmision);
		}

		List<BigInteger> list = queryInformesDeVenta.list();
		// The native query returns ids as BigInteger; they are turned into Long values in the same
		// order.
		return list.stream().mapToLong(BigInteger::longValue).boxed().collect(Collectors.toList());
	}
	
	/**
	 * Busca por ids. Si se indica collectionToFetch, se trae con un join.
	 */
	public List<Operacion> findByIds(Collection<Long> ids, String orderField,
			boolean ascendingOrder, String collectionToFetch) {

		// The message is built only when debug logging is on.
		if (logger.isDebugEnabled()) {
			logger.debug(new StringBuilder("findByIds(")
					.append(ids).append(",")
					.append(orderField).append(",")
					.append(ascendingOrder).append("):")
					.append(getPersistentClass().getSimpleName())
					.append("; maxRows=").append(getMaxRows())
					.toString());
		}

		Criteria crit = this.findByIdsCriteria(ids);
		// A null or blank collectionToFetch skips the join fetch.
		boolean fetch = !StringUtils.isBlank(collectionToFetch);
		if (fetch) {
			try {
				// An invalid association path is only logged, and the query still runs without the
				// join.
				crit.setFetchMode(collectionToFetch, FetchMode.JOIN);
			} catch (HibernateException e) {
				logger.error(e.getMessage());
			}
		}
		// addOrder applies orderField and ascendingOrder to the criteria before the list is read.
		return addOrder(crit, orderField, ascendingOrder).list();
	}
}
