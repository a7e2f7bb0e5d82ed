/*
 * Checked exception declared by ICuentaManager.getCuentaDesbalanceo. Besides the cause and
 * plain-key forms, the Entidad form fills a node-specific key with that entity's name.
 */
package com.brinovik.ftweb.contabilidad.exception;

import com.ia.wf.forms.MessagesManager;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;

public class NingunaCuentaException extends Exception {

    public NingunaCuentaException(Throwable cause) {
        super(cause);
    }

    public NingunaCuentaException() {
        super(MessagesManager.tra(
            "@@com.brinovik.ftweb.contabilidad.exception.NingunaCuenta")
        );
    }
    
    public NingunaCuentaException(Entidad nodo) {
    	super(MessagesManager.tra(
    			"@@com.brinovik.ftweb.contabilidad.exception.NingunaCuentaParaNodo",
    			prepararArgumentos(nodo)));
    }
    
    private static String[] prepararArgumentos(Entidad nodo) {
        String[] arg = new String[1];
        // The name is the only argument. A null nodo throws NullPointerException here, before the
        // superclass constructor runs.
        arg[0] = nodo.getNombre();
        return arg;
    }
}
