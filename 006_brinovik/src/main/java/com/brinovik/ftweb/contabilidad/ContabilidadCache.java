/*
 * Keeps per-node maps of an imbalance account and an imbalance margin, keyed by the string form of
 * the node id.
 */
package com.brinovik.ftweb.contabilidad;

import com.brinovik.ftweb.contabilidad.modelo.CuentaBase;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;

import java.math.BigDecimal;
import java.util.HashMap;

@Deprecated
public class ContabilidadCache {
	private final HashMap<String, CuentaBase> cuentasDesbalanceoCache = new HashMap<String, CuentaBase>();
	private final HashMap<String, BigDecimal> margenesDesbalanceoCache = new HashMap<String, BigDecimal>();
	
    /**
     * All methods synchronize on the instance, so both maps share one lock; a node never added
     * returns null, and adding again for the same id replaces the earlier value.
     */
    public synchronized CuentaBase getCuentaDesbalanceo(Nodo nodo) throws Exception {
        return cuentasDesbalanceoCache.get(nodo.getId().toString());
    }

    public synchronized void addCuentaDesbalanceo(CuentaBase cuenta, Nodo nodo) {
    	cuentasDesbalanceoCache.put(nodo.getId().toString(), cuenta);
    }

    public synchronized BigDecimal getMargenDesbalanceo(Nodo nodo) {
    	return margenesDesbalanceoCache.get(nodo.getId().toString());
    }
    
    public synchronized void addMargenDesbalanceo(BigDecimal desbalanceo, Nodo nodo) {
        margenesDesbalanceoCache.put(nodo.getId().toString(), desbalanceo);
    }

}
