/*
 * Answers account questions by handing them to the injected data access object: whether an account
 * can take postings, and which account absorbs a node's imbalance.
 */
package com.brinovik.ftpos.impl.contabilidad.manager;

import com.brinovik.ftpos.contabilidad.modelo.Cuenta;
import com.brinovik.ftweb.contabilidad.ICuentaDAO;
import com.brinovik.ftweb.contabilidad.ICuentaManager;
import com.brinovik.ftweb.contabilidad.modelo.CuentaBase;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;

public class CuentaManager implements ICuentaManager
{
	/**
	 * Wired by field injection only, since there is no setter.
	 */
	@Autowired
	@Qualifier("contabilidadDAO")
	private ICuentaDAO<Cuenta> dao;

	@Override
	public boolean isCuentaImputable(CuentaBase cuenta) {
		return dao.isCuentaImputable(cuenta);
	}
	
	@Override
	public CuentaBase getCuentaDesbalanceo(final Nodo nodo){

		try {
			return (CuentaBase)dao.getCuentaDesbalanceo(nodo);
		} catch (Exception e) {
			// Wraps any lookup failure in an unchecked exception, so callers need not declare it.
			throw new RuntimeException(e);
		}
	}

}
