/*
 * Balance helpers: loading the latest Saldo recorded for an entity at a node, and turning a
 * balance-modification kind into a sign of +1 or -1.
 */
package com.brinovik.ftweb.operaciones.saldos;

import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.operaciones.saldos.modelo.Saldo;
import com.brinovik.ftweb.operaciones.tipoOperacion.modelo.TipoOperaValorBase;
import com.brinovik.ftweb.operaciones.tipoOperacion.modelo.TipoOperacionBase;

import java.math.BigDecimal;

import org.hibernate.LockMode;
import org.hibernate.Query;
import org.hibernate.Session;

public class SaldosDAOHelper {

	public static Saldo getObjUltimoSaldo(Entidad entidad, Nodo nodo, Session s){
		// Newest by date with ties broken by highest id; setMaxResults(1) keeps uniqueResult from
		// failing on many rows, and it returns null when there are none.
		Query q = s.createQuery("select s from Saldo s where s.entidad = :entidad and s.nodoCreacion = :nodo order by s.fecha desc, s.id desc");
		q.setEntity("entidad", entidad);
		q.setEntity("nodo", nodo);

		q.setCacheable(true);
		q.setMaxResults(1);

		// Locks the selected row for writing so concurrent updates of the same balance wait until
		// this transaction ends.
		q.setLockMode("s", LockMode.PESSIMISTIC_WRITE);

		Saldo saldo = (Saldo)q.uniqueResult();

		return saldo;
	}

	@Deprecated
	public static BigDecimal signo(String modif) {
		return (disminuye(modif) ? BigDecimal.ONE.negate() : BigDecimal.ONE);
	
	}

	@Deprecated
	public static boolean disminuye(String modif) {
		// modif must not be null; either of the two decrease codes yields true, giving -1 from
		// signo.
		return (modif.equals(TipoOperacionBase.DISMINUYE) || modif.equals(TipoOperacionBase.DISMINUYE_NEW) );
	}

	public static BigDecimal signo(TipoOperaValorBase.ModificaSaldoEnum modif) {
		return (modif.disminuye() ? BigDecimal.ONE.negate() : BigDecimal.ONE);
	
	}

}
