/*
 * Queries points of sale (PuestoVentaThin) and the emission centers reachable from a node.
 * Criteria searches start from the overridden createCriteria. The "free" searches also share
 * busquedaPuestosLibres, which selects active points on a node with no address MAC. The HQL
 * methods match node codes as prefixes of the given hierarchical code, with the deepest node first
 * where order matters. getNextValidationSequence reads a database sequence directly. Paging in
 * findPuestosActivos and the one-argument findPuestosLibre comes from the base class's first-row
 * and max-rows state.
 */
package com.brinovik.ftpos.domain.dao.impl.puestoVenta;

import com.brinovik.ftpos.domain.dao.impl.entidad.EntidadDAO;
import com.brinovik.ftpos.domain.dao.puestoVenta.IPuestoVentaDAO;
import com.brinovik.ftpos.gestion.entidad.sucursal.modelo.PuestoVentaThin;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadThin;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.PuestoVenta;
import com.brinovik.ftweb.gestion.modelo.Estado;
import com.brinovik.ftweb.gestion.modelo.TipoEntidad;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.FetchMode;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.hibernate.sql.JoinType;

public class PuestoVentaDAO extends EntidadDAO<PuestoVentaThin> implements IPuestoVentaDAO {

	public PuestoVentaDAO() {
		super(PuestoVentaThin.class);
	}

	@Override
	public Class<PuestoVentaThin> getPersistentClass() {
		return PuestoVentaThin.class;
	}
	
	@Override
	protected Criteria createCriteria() {
		// FetchMode.SELECT loads these associations with separate selects instead of joining them
		// into the main query, so the root query stays one row per point of sale.
		Criteria criteria = super.createCriteria();
		criteria.setFetchMode("nodoCreacion", FetchMode.SELECT);
		criteria.setFetchMode("estado", FetchMode.SELECT);
		criteria.setFetchMode("tipoEntidad", FetchMode.SELECT);
		criteria.setFetchMode("address.nodoCreacion", FetchMode.SELECT);
		criteria.setFetchMode("centroEmisionThin.tipoEntidad", FetchMode.SELECT);
		criteria.setFetchMode("centroEmisionThin.nodoCreacion", FetchMode.SELECT);
		criteria.setFetchMode("centroEmisionThin.estado", FetchMode.SELECT);
		criteria.setFetchMode("puestoVentaPadreThin.tipoEntidad", FetchMode.SELECT);
		criteria.setFetchMode("puestoVentaPadreThin.nodoCreacion", FetchMode.SELECT);
		criteria.setFetchMode("puestoVentaPadreThin.estado", FetchMode.SELECT);
		return criteria;
	}

	/**
	 * Returns active points on the node with an address whose MAC is in the list. The serial test
	 * is reversed: the stored serial must appear inside the given one, ignoring case, so a stored
	 * "ab12" matches an argument of "XXAB12YY".
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<PuestoVentaThin> findByAddresses(String serial, Collection<String> macAddresses, Nodo nodo) {
		Session session = sessionFactory.getCurrentSession();
		Query query = session.createQuery(
			"select p from PuestoVentaThin as p join p.address as a where a.macAddress in (:listMacAddress) and "+
			" a.nodoCreacion = :nodo and "+
			" lower(:serial) like lower('%' || serial || '%') and "+
			" p.estado = :estado"
		);
		query.setParameterList("listMacAddress",macAddresses);
		query.setEntity("nodo", nodo);
		query.setString("serial", serial);
		query.setLong("estado",Estado.ACTIVO);
		return (List<PuestoVentaThin>) query.list();
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<PuestoVentaThin> findPuestosActivos(String filter, Nodo nodo) {
		Session session = sessionFactory.getCurrentSession();
		Query query = session.createQuery(
				"select p from PuestoVentaThin p " +
				"where p.nodoCreacion = :nodo and p.nombre like :nombre and p.estado = :estado " +
				"order by p.nombre");
		query.setEntity("nodo", nodo);
		query.setString("nombre", filter.toUpperCase()+"%");
		query.setLong("estado",Estado.ACTIVO);
		setRangeResult(query, getFirstRow(), getMaxRows());
		return query.list();
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<PuestoVentaThin> findPuestosLibre(Nodo nodo) {
		Criteria busquedaPuestos = busquedaPuestosLibres(nodo);
		busquedaPuestos.setFetchMode("caja", FetchMode.JOIN);
		busquedaPuestos.add(Restrictions.not(
				Restrictions.in("codigoTipoPuesto",
						Arrays.asList(PuestoVenta.MOBILE, PuestoVenta.MULTIPLE, PuestoVenta.UNICO))));
		busquedaPuestos.addOrder(Order.asc("nombre"));
		setRangeResult(busquedaPuestos, getFirstRow(), getMaxRows());
		return busquedaPuestos.list();
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<EntidadThin> findCentrosEmisionHabilitados(String codigoJerarquico) {
		Session session = sessionFactory.getCurrentSession();
		Query  query = session.createQuery(
				"select pv.centroEmisionThin from PuestoVentaThin pv " + 
				" inner join pv.nodoCreacion n " + 
				" where "+
				":codigoJerarquico like n.codigoJerarquico || '%' " + 
				" and pv.estado = :estado " +
				" order by n.codigoJerarquico desc")
				.setString("codigoJerarquico",codigoJerarquico)
				.setLong("estado", Estado.ACTIVO);
		query.setCacheable(true);
		return query.list();
	}

	@SuppressWarnings("unchecked")
	@Override
	public EntidadThin findCentroEmisionByCodigoMasCercano(String codigo, String codigoJerarquico) {
		Session session = sessionFactory.getCurrentSession();
		Query  query = session.createQuery(
				"select ce from EntidadThin ce " + 
				" inner join ce.nodoCreacion n " + 
				" where "+
				"ce.tipoEntidad.id = :tipoEntidad and "+
				"ce.codigo = :codigo and "+
				":codigoJerarquico like n.codigoJerarquico || '%' " +
				" order by n.codigoJerarquico desc")
				.setLong("tipoEntidad", TipoEntidad.ID_CENTRO_EMISION)
				.setString("codigo", codigo)
				.setString("codigoJerarquico",codigoJerarquico);
		query.setCacheable(true);
		List<EntidadThin> result = query.list();
		return result != null && !result.isEmpty()?result.get(0):null;
	}
	
	@Override
	public Long getNextValidationSequence() {
		Session session = sessionFactory.getCurrentSession();
		// The native nextval result is cast to BigInteger, so the sequence value must come back as
		// that type before it is narrowed to long.
		Query query = session.createSQLQuery("select nextval('validacion_puesto_venta_sq')");
		return ((BigInteger)query.uniqueResult()).longValue();
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<PuestoVentaThin> findPuestosLibre(Nodo nodo, Collection<String> tiposDePuestos) {
		Criteria busquedaPuestosLibres = busquedaPuestosLibres(nodo);
		if (tiposDePuestos != null && !tiposDePuestos.isEmpty()) {
			busquedaPuestosLibres.add(Restrictions.in("codigoTipoPuesto", tiposDePuestos));
		}
		busquedaPuestosLibres.addOrder(Order.asc("nombre"));
		
		return busquedaPuestosLibres.list();
	}
	
	/**
	 * The left outer join keeps points with no address row, and the null MAC test keeps those plus
	 * any whose address has no MAC, so "free" means no MAC bound.
	 */
	private Criteria busquedaPuestosLibres(Nodo nodo) {	
		return createCriteria()
				.add(Restrictions.eq("nodoCreacion", nodo))
				.add(Restrictions.eq("estado.id",Estado.ACTIVO))
				.createAlias("address", "address", JoinType.LEFT_OUTER_JOIN)
				.add(Restrictions.isNull("address.macAddress"));
	}
}
