/*
 * Hibernate DAO for ItemValor that works through the shared sessionFactory's current session, so
 * each call depends on a session bound to the current context. The finders return items of valores
 * whose current state is a target state of a CambioEstado for the given operation type, limited by
 * node and by a half-open emission range. The two compromisos finders share one query builder. A
 * bulk delete removes cancelled items of TipoValor.ID_PEDIDO_SUGERIDO together with the rows that
 * depend on them.
 */
package com.brinovik.ftpos.valor.dao.impl;

import com.brinovik.common.dao.impl.BaseMutableDAOHibernate;
import com.brinovik.ftpos.dao.valor.IItemValorDAO;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftpos.valores.tipoValor.modelo.TipoValor;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.valores.modelo.EstadoItemValor;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.hibernate.Query;
import org.hibernate.Session;

public class ItemValorDAO extends BaseMutableDAOHibernate<Long, ItemValor> implements
	IItemValorDAO {

	@Override
	public Class<ItemValor> getPersistentClass() {
		return ItemValor.class;
	}

	@Override
	public List<ItemValor> findItemsReposicion(final Nodo nodo,
			final TipoOperacion tipoOperacion, final Date fDesde, final Date fHasta) {
		Session session = sessionFactory.getCurrentSession();
		// distinct is needed because joining through tiposOperaValor can return the same item once
		// per matching link. The fetch join loads each item's valor in the same query.
		String queryString = "select distinct iv from ItemValor iv inner join fetch iv.valor v inner join v.tipoValor tv inner join tv.tiposOperaValor tov inner join tov.tipoOperacion to ";
		// Leaves out valores flagged repuesto; the compromisos query has no such filter.
		queryString += "where v.repuesto = :repuesto ";
		queryString += "and v.nodoCreacion.id = :nodo ";
		queryString += "and to.id = :tipoOp ";
        // The range is half-open, so a valor issued exactly at fHasta is excluded. Consecutive
        // ranges that share a bound therefore never count a valor twice.
        queryString += "and v.fechaEmision >= :fDesde ";
        queryString += "and v.fechaEmision < :fHasta ";
		//con items del mismo estado que aparece en cambioEstado
		queryString += "and v.estado.id in (";
		// Keeps only valores whose current estado is a destination of some CambioEstado for this
		// operation and the valor's own subTipoValor. A valor with no matching rule drops out.
		queryString += " select ce.estadoDestino from CambioEstado ce where ce.tipoOperacion.id = :tipoOp ";
		queryString += " and ce.subTipoValor.id = v.subTipoValor.id )";
		queryString += " order by v.fechaEmision, iv.numeroOcurrencia";

		Query queryCM;
		queryCM = session.createQuery(queryString);
		queryCM.setBoolean("repuesto", false);
		queryCM.setLong("nodo", nodo.getId());
		queryCM.setLong("tipoOp", tipoOperacion.getId() );
		// setDate binds through Hibernate's date type, which carries no time of day. With fDesde
		// on day D and fHasta on day D+1, only valores issued on day D match.
		queryCM.setDate("fDesde", fDesde);
		queryCM.setDate("fHasta", fHasta);

		return queryCM.list();
	}
	
	@Override
    public List<ItemValor> findItemsCompromisos(List<Long> idsNodos, TipoOperacion tipoOperacion, Calendar fDesde, Calendar fHasta) {
	    return crearQueryCompromisos(idsNodos, null, tipoOperacion, fDesde, fHasta).list();
	}
	
	@Override
	public List<ItemValor> findItemsCompromisosDeProductos(List<Long> idsNodos, List<Long> idsProductos, TipoOperacion tipoOperacion, Calendar fDesde, Calendar fHasta) {
	    return crearQueryCompromisos(idsNodos, idsProductos, tipoOperacion, fDesde, fHasta).list();
	}

    private Query crearQueryCompromisos(List<Long> idsNodos, List<Long> idsProductos, TipoOperacion tipoOperacion, Calendar fDesde,
            Calendar fHasta) {
        Session session = sessionFactory.getCurrentSession();
		String queryString = "select distinct iv from ItemValor iv inner join fetch iv.valor v inner join v.tipoValor tv inner join tv.tiposOperaValor tov inner join tov.tipoOperacion to ";
		queryString += "where v.nodoCreacion.id in :idsNodos ";
		// When idsProductos is null, the product filter is skipped. The same null check guards the
		// binding below, and the two must stay in step or Hibernate fails on a parameter that is
		// unbound or absent from the query.
		if (idsProductos != null) {
			queryString += "and iv.producto.id in :idsProductos ";
		}
		queryString += "and to.id = :tipoOp ";
		queryString += "and v.fechaEmision >= :fDesde ";
		queryString += "and v.fechaEmision < :fHasta ";
		//con items del mismo estado que aparece en cambioEstado
		queryString += "and v.estado.id in (";
		queryString += " select ce.estadoDestino from CambioEstado ce where ce.tipoOperacion.id = :tipoOp ";
		queryString += " and ce.subTipoValor.id = v.subTipoValor.id )";
		queryString += " order by v.fechaEmision, iv.numeroOcurrencia";

		Query queryCM = session.createQuery(queryString);
		queryCM.setParameterList("idsNodos", idsNodos);
		if (idsProductos != null) {
			queryCM.setParameterList("idsProductos", idsProductos);
		}
		queryCM.setParameter("tipoOp", tipoOperacion.getId() );
		// The Calendar bounds go through setParameter, so Hibernate infers their type.
		queryCM.setParameter("fDesde", fDesde);
		queryCM.setParameter("fHasta", fHasta);
        return queryCM;
    }

	@Override
	public Integer deleteItemsPSCancelados() {
		Session session = sessionFactory.getCurrentSession();
		// The ItemValorPedido rows of cancelled items are removed first and the ItemValorRelacion
		// rows that point at them second. That way nothing still references an ItemValor when the
		// last statement deletes it.
		String queryString1 = "DELETE FROM ItemValorPedido WHERE id IN (SELECT id FROM ItemValor WHERE valor.tipoValor.id = :idTipoValor AND estado = :idEstado)";
		Query queryCM1 = session.createQuery(queryString1);
		queryCM1.setInteger("idEstado", EstadoItemValor.CANCELADO.getId());
		queryCM1.setLong("idTipoValor",TipoValor.ID_PEDIDO_SUGERIDO);
		queryCM1.executeUpdate();

		String queryString2 = "DELETE FROM ItemValorRelacion WHERE itemValorDestino IN (SELECT id FROM ItemValor WHERE valor.tipoValor.id = :idTipoValor AND estado = :idEstado)";
		Query queryCM2 = session.createQuery(queryString2);
		queryCM2.setInteger("idEstado", EstadoItemValor.CANCELADO.getId());
		queryCM2.setLong("idTipoValor",TipoValor.ID_PEDIDO_SUGERIDO);
		queryCM2.executeUpdate();

		// Only this last delete's count is returned. As bulk HQL, none of the three statements
		// updates entities already loaded in the session.
		String queryString = "DELETE FROM ItemValor WHERE id IN (SELECT id FROM ItemValor WHERE valor.tipoValor.id = :idTipoValor AND estado = :idEstado)";
		Query queryCM = session.createQuery(queryString);
		queryCM.setInteger("idEstado", EstadoItemValor.CANCELADO.getId());
		queryCM.setLong("idTipoValor",TipoValor.ID_PEDIDO_SUGERIDO);
		return queryCM.executeUpdate();
	}
	
}
