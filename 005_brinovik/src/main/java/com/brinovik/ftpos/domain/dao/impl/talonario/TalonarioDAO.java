/*
 * Queries Talonario and Valor entities with HQL on the session factory's current session.
 * buscarTalonarios builds its where clause from whichever optional filters are present, and each
 * optional clause is paired with a guarded bind, so the clause and its bind must change together.
 * validarTalonario looks for another active Talonario that shares a TipoValor and a creation node.
 * Both buscarValorPorTalonario overloads delegate to private helpers. These search Valor rows
 * whose tipoValor belongs to the Talonario and whose node code starts with the Talonario's node
 * code, leaving out ignored states and, optionally, one id.
 */
package com.brinovik.ftpos.domain.dao.impl.talonario;

import com.brinovik.ftpos.domain.dao.impl.entidad.EntidadDAO;
import com.brinovik.ftpos.domain.dao.talonario.ITalonarioDAO;
import com.brinovik.ftpos.gestion.entidad.modelo.Talonario;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftpos.valores.tipoValor.modelo.TipoValor;
import com.brinovik.ftweb.circuitosestado.modelo.EstadoValor;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.modelo.Estado;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.hibernate.Query;
import org.hibernate.Session;

public class TalonarioDAO extends EntidadDAO<Talonario> implements ITalonarioDAO {
	public TalonarioDAO() {
		super(Talonario.class);
	}
	@Override
	public Collection<Talonario> buscarTalonarios(Collection<Nodo> nodos, TipoValor tipoValor, Entidad centroEmision, String letra, TipoOperacion tipoOperacion) {
		Session session = sessionFactory.getCurrentSession();

		StringBuilder query = new StringBuilder();
		query.append("from Talonario t ");
		query.append("join fetch t.tiposValor tv ");
		query.append("join fetch t.nodoCreacion n ");
		query.append("where t.nodoCreacion in (:nodos) ");
		query.append("and :tipoValor in elements(t.tiposValor) ");

		// With a centroEmision, books tied to that centre or to no centre qualify. Without one,
		// only books with no centre qualify.
		if(centroEmision != null) {
			query.append("and (t.centroEmision = :centroEmision or t.centroEmision is null) ");
		} else {
			query.append("and t.centroEmision is null ");
		}

		// coalesce treats a null letter and an empty letter alike. isNotBlank treats a letra of
		// null, "" or only whitespace as absent, so " " selects only books without a letter.
		if(StringUtils.isNotBlank(letra)) {
			query.append("and (t.letraFactura = :letra or coalesce(t.letraFactura, '') = '' ) ");
		} else{
			query.append("and coalesce(t.letraFactura, '') = '' ");
		}
		query.append("and t.estado.id = :estado ");
		// A TipoOperacion whose id is 0 or below counts as absent. The same condition guards the
		// bind below, so the placeholder and its value always appear together.
		if(tipoOperacion != null && tipoOperacion.getId() > 0) {
			query.append("and :tipoOperacion in elements(t.operaciones) ");
		}
		query.append(" order by n.codigoJerarquico desc");

		Query q = session.createQuery(query.toString());
		if(tipoOperacion != null && tipoOperacion.getId() > 0) {
			q.setEntity("tipoOperacion", tipoOperacion);
		}

		q.setParameterList("nodos", nodos);
		q.setEntity("tipoValor", tipoValor);
		if(centroEmision != null) {
			q.setEntity("centroEmision", centroEmision);
		}
		if (StringUtils.isNotBlank(letra)) {
			q.setString("letra", letra);
		}
		q.setLong("estado", Estado.ACTIVO);

		// Fetch-joining the tiposValor collection can return a Talonario once per matching row.
		// The LinkedHashSet drops these repeats and keeps the order-by sequence.
		return new LinkedHashSet<Talonario>(q.list());
	}
	@Override
	public Talonario validarTalonario(TipoValor _tipoValor, Talonario talonario) {
	    Session session = sessionFactory.getCurrentSession();

	    Query q = session.createQuery(new StringBuilder("from Talonario t ")
                    .append(  "where :tipoValor in elements(t.tiposValor) ")
                    .append(    "and t.nodoCreacion = :nodo ")
                    .append(    "and t.id <> :id")
                    .append(    " and t.estado.id = ")
                    .append( Estado.ACTIVO)
	            .toString()
	    );

	    q.setEntity("tipoValor", _tipoValor);
	    q.setEntity("nodo", talonario.getNodoCreacion());
	    // A talonario with a null id gets 0 in its place, so the inequality still has a value to
	    // compare.
	    q.setLong("id", (talonario.getId()==null)?0:talonario.getId());
	    // Capping the result at one row keeps uniqueResult from throwing when several Talonarios
	    // match. Which match comes back is not ordered.
	    q.setMaxResults(1);

	    return (Talonario) q.uniqueResult();
	}

	@Override
	public Valor buscarValorPorTalonario(Talonario talonario, Entidad entidad, String codificacion, Long id, String letraFactura) {
		return doBuscarValorPorTalonario(talonario, entidad, codificacion, id, letraFactura);
	}

	/**
	 * Returns the first Valor with this codificacion and entidad whose tipoValor is one of the
	 * Talonario's and whose state is not EstadoValor.IGNORADO, or null. The node test is a prefix
	 * match: node code "01" matches "01" and "0105" but not "02".
	 */
	private Valor doBuscarValorPorTalonario(Talonario talonario, Entidad entidad, String codificacion, Long id, String letraFactura) {
		Session session = sessionFactory.getCurrentSession();
		Query q = session.createQuery(new StringBuilder("from Valor v ")
				.append("where v.tipoValor in (:tiposValor) ")
				.append("and v.entidad = :entidad ")
				.append("and v.codJerarquicoNodo like :codigoJerarquico || '%'")
				.append(" and v.estado.id != ")
				.append(EstadoValor.IGNORADO)
				.append(id != null ? new StringBuilder(" and v.id != ")
						.append(id)
						.toString() : "")
				.append(letraFactura != null ? " and v.letraFactura = :letraFactura" : "")
				.append(" and v.codificacion = :codificacion")
				.toString());

		q.setParameterList("tiposValor", talonario.getTiposValor());
		q.setParameter("entidad", entidad);
		q.setParameter("codigoJerarquico", talonario.getNodoCreacion().getCodigoJerarquico());
		q.setParameter("codificacion", codificacion);
		if(letraFactura != null) {
			q.setParameter("letraFactura", letraFactura);
		}

		List list = q.list();
		return list == null || list.isEmpty() ? null : (Valor) list.get(0);
	}

	@Override
	public Valor buscarValorPorTalonario(Talonario talonario, String codificacion, Long id) {
		return doBuscarValorPorTalonario(talonario, codificacion, id);
	}

	/**
	 * Same search as the overload above, but without the entidad and letter filters.
	 */
	private Valor doBuscarValorPorTalonario(Talonario talonario, String codificacion, Long id) {
		Session session = sessionFactory.getCurrentSession();
		Query q = session.createQuery(new StringBuilder("from Valor v ")
			.append("where v.tipoValor in (:tiposValor) ")
			.append("and v.codJerarquicoNodo like :codigoJerarquico || '%'")
			.append(" and v.estado.id != ")
			.append(EstadoValor.IGNORADO)
			.append(" ")
			.append(((id != null) ? ("and v.id != " + id) : "") + " ")
			.append("and v.codificacion = :codificacion")
			.toString()
		);

		q.setParameterList("tiposValor", talonario.getTiposValor());
		q.setParameter("codigoJerarquico", talonario.getNodoCreacion().getCodigoJerarquico());
		q.setParameter("codificacion", codificacion);

		List list = q.list();

		return list.isEmpty() ? null : (Valor) list.get(0);
	}
}
