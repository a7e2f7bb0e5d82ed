package com.brinovik.ftweb.contabilidad;

import com.brinovik.ftweb.contabilidad.exception.NingunaCuentaException;
import com.brinovik.ftweb.contabilidad.modelo.CuentaBase;
import com.brinovik.ftweb.contabilidad.modelo.EjercicioBase;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;

import java.util.List;

import org.hibernate.HibernateException;

public interface ICuentaDAO<T extends CuentaBase> {

	/**
	 * Establece si la cuenta que se solicita es imputable.
	 * 
	 * @param cuenta
	 *            cuenta a verificar.
	 * @return true si la cuenta es imputable, false en caso contrario. <b>Atencion:
	 *         </b> si hubiera mas de una cuenta con el mismo ID, la operacion es
	 *         incorrecta y arroja false.
	 * 
	 * @throws HibernateException
	 */
	boolean isCuentaImputable(CuentaBase cuenta) throws HibernateException;

	/**
	 * Declares NingunaCuentaException for a node that has no plan de cuentas.
	 */
	List getPlanDeCuentas(Nodo nodo) throws NingunaCuentaException, Exception;

	T getCuentaDesbalanceo(Nodo nodo)
			throws NingunaCuentaException, Exception;

	/**
	 * The static helper of the same name returns null rather than throwing when no later open
	 * ejercicio exists on the same creation node.
	 */
	EjercicioBase getEjercicioSiguiente(
			EjercicioBase ejercicio) throws Exception;

}
