/*
 * Hibernate DAO over CambioEstado rows, each linking a tipoOperacion, a subTipoValor, an optional
 * estadoOrigen and an estadoDestino. Both transition lookups build HQL on the current session.
 * With no origin they use the 'is null' condition so that initial states match, and they bind
 * estado only when an origin is given. The third method gathers every state that appears in either
 * role for a set of subtypes.
 */
package com.brinovik.ftpos.domain.dao.impl.circuitoEstados;

import com.brinovik.common.dao.impl.BaseMutableDAOHibernate;
import com.brinovik.ftpos.domain.dao.circuitoEstados.ICircuitoEstadosDAO;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftpos.valores.tipoValor.modelo.SubTipoValor;
import com.brinovik.ftweb.circuitosestado.modelo.CambioEstado;
import com.brinovik.ftweb.circuitosestado.modelo.EstadoValor;

import java.util.ArrayList;
import java.util.List;

import org.hibernate.Query;
import org.hibernate.Session;

public class CircuitoEstadosDAO extends BaseMutableDAOHibernate<Long, CambioEstado> implements
		ICircuitoEstadosDAO {

	@Override
	public Class<CambioEstado> getPersistentClass() {

		return CambioEstado.class;
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<CambioEstado> buscarEstadosParaStValoryTO(
			SubTipoValor subTipoValor, TipoOperacion tipoOpera,
			EstadoValor estadoOrigen) throws Exception {
		Session session = this.sessionFactory.getCurrentSession();
		String condEstado = "(ce.estadoOrigen=:estado) ";
		// Equality against a null parameter matches no rows in HQL, so a missing origin needs the
		// 'is null' form to find initial transitions.
		if (estadoOrigen==null)
			condEstado = "(ce.estadoOrigen is null) ";
		
		Query q = session.createQuery(
				  "select ce from CambioEstado ce "
				+ "where (ce.tipoOperacion=:tipoOpera) and "
				+ "(ce.subTipoValor = :stValor) and "
				+ condEstado);
		q.setEntity("tipoOpera", tipoOpera);
		q.setEntity("stValor", subTipoValor);
		// Only the non-null branch puts :estado into the query text, so only then is it bound.
		if(estadoOrigen!=null){
			q.setEntity("estado", estadoOrigen);			
		}
		return (List<CambioEstado>)q.list();
	}

	@Override
	public List<CambioEstado> buscarEstadosParaValoryTO(Valor valor,
			TipoOperacion tipoOpera, EstadoValor estadoOrigen)
			throws Exception {
		Session session = this.sessionFactory.getCurrentSession();
		String condEstado = "(ce.estadoOrigen=:estado) ";
		if (estadoOrigen==null)
			condEstado = "(ce.estadoOrigen is null) ";
		
		// Instead of one subtype, this matches any subtype reached from the valor through its
		// ValorConcepto rows and their subTipoValorCpto, so a valor with several concepts can
		// yield transitions for several subtypes.
		Query q = session.createQuery(
				"from CambioEstado ce "
			  + "where (ce.tipoOperacion=:tipoOpera) and "
			  + condEstado + " and "
			  + "(ce.subTipoValor = "
			  + "any (select c.subTipoValor "
			  + "from ValorConcepto vc "
			  + "inner join vc.subTipoValorCpto c "
			  + "where vc.valor=:valor))");
		q.setEntity("tipoOpera", tipoOpera);
		q.setEntity("valor", valor);
		if(estadoOrigen!=null){
			q.setEntity("estado", estadoOrigen);			
		}
		@SuppressWarnings("unchecked")
		List<CambioEstado> lista = (List<CambioEstado>)q.list();
		return lista;
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<EstadoValor> buscarEstadosParaSubtiposValor(
			List<SubTipoValor> subtiposValor) {
		List<EstadoValor> result = new ArrayList<EstadoValor>();
		Session session = this.sessionFactory.getCurrentSession();
		
		Query q = session.createQuery("select distinct evo from CambioEstado ce join ce.estadoOrigen evo where ce.subTipoValor in (:stvs)");
		q.setParameterList("stvs", subtiposValor);
		List<EstadoValor> estadosOrigen = q.list();
		result.addAll(estadosOrigen);
		
		// Origin states are left out of the destinations, so each state appears once in result.
		// For example, origins {A,B} and destinations {B,C} give [A,B,C]. When there are no
		// origins, the NOT IN clause is dropped rather than bound to an empty list.
		String condNoOrigen = estadosOrigen.isEmpty() ? "" : " and evd not in (:estados)";
		q = session.createQuery("select distinct evd from CambioEstado ce join ce.estadoDestino evd where ce.subTipoValor in (:stvs)" + condNoOrigen);
		q.setParameterList("stvs", subtiposValor);
		// The origin list from the first query must be bound here when it has elements, so the two
		// queries must run in this order.
		if (!estadosOrigen.isEmpty()) {
			q.setParameterList("estados", estadosOrigen);
		}
		List<EstadoValor> estadosDestinoDistintos = q.list();
		result.addAll(estadosDestinoDistintos);
		
		return result;
	}
}
