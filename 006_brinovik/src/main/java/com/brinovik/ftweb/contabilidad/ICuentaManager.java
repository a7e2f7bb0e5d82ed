/*
 * Contract with two account queries: a yes/no check on a CuentaBase, and a CuentaBase lookup for a
 * Nodo that may throw NingunaCuentaException.
 */
package com.brinovik.ftweb.contabilidad;

import com.brinovik.ftweb.contabilidad.exception.NingunaCuentaException;
import com.brinovik.ftweb.contabilidad.modelo.CuentaBase;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;

public interface ICuentaManager {

    public boolean isCuentaImputable(CuentaBase cuenta);

    public CuentaBase getCuentaDesbalanceo(Nodo nodo)
        throws NingunaCuentaException, Exception;

}
