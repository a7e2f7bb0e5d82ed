/*
 * Persists Saldo rows through the shared Hibernate DAO base and reads the latest balance for
 * either an Entidad and Nodo pair or one OperacionValor. The two OperacionValor queries share one
 * filter and ordering, so the single-row query returns the first element of the list query.
 */
package com.brinovik.ftpos.saldo.dao.impl;

import com.brinovik.common.dao.impl.BaseMutableDAOHibernate;
import com.brinovik.ftpos.dao.saldo.ISaldoDAO;
import com.brinovik.ftpos.operaciones.modelo.OperacionValor;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.operaciones.saldos.SaldosDAOHelper;
import com.brinovik.ftweb.operaciones.saldos.modelo.Saldo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.Session;

public class SaldoDAO extends BaseMutableDAOHibernate<Long, Saldo> implements ISaldoDAO {

    /**
     * The generic base uses this class for its criteria and CRUD calls.
     */
    public Class<Saldo> getPersistentClass() {
	return Saldo.class;
    }       
    
    
    /**
     * Re-reads until two consecutive reads return the same version, or a read returns null. For
     * example, versions 3 then 3 stop after two reads. A first read with version 0 stops at once,
     * because versionAnterior starts at 0.
     */
    public Saldo getUltimoSaldo(Entidad entidad, Nodo nodo)throws Exception {
	Session session = sessionFactory.getCurrentSession();
    	Saldo ultimoSaldo = null;
	Integer versionAnterior = 0;
	do {
	    if (ultimoSaldo != null) {
		versionAnterior = ultimoSaldo.getVersion();
	    }
	    ultimoSaldo = SaldosDAOHelper.getObjUltimoSaldo(entidad, nodo, session);
	} while (ultimoSaldo != null && !versionAnterior.equals(ultimoSaldo.getVersion()));
	return ultimoSaldo;
    }
    
    @SuppressWarnings("unchecked")
    public List <Saldo> getSaldo(OperacionValor _operacionValor) { 
    	Map<String, Object> params =new HashMap<String, Object>();
    	params.put("operacionValor", _operacionValor);
    	// Filters on the operacionValor property and orders by fecha with the addOrder flag false.
    	return addOrder(findCriteria(params), "fecha",false).list();
    }

    public Saldo getUltimoSaldo(OperacionValor _operacionValor) { 
    	Map<String, Object> params =new HashMap<String, Object>();
    	params.put("operacionValor", _operacionValor);
    	// Capping at one row lets uniqueResult return the first row in getSaldo's order, or null
    	// when there are no saldos.
    	return (Saldo) addOrder(findCriteria(params), "fecha",false).setMaxResults(1).uniqueResult();
    }
    



}
