/*
 * Checked exception that NumeroAsientoByEjercicioCache throws when the ejercicio or its id is
 * null.
 */
package com.brinovik.ftweb.contabilidad.exception;

import com.ia.wf.forms.MessagesManager;

public class NingunEjercicioException extends Exception {

    public NingunEjercicioException(Throwable cause) {
        super(cause);
    }

    public NingunEjercicioException() {
        super(MessagesManager.tra(
            "@@com.brinovik.ftweb.contabilidad.exception.NingunEjercicio")
        );
    }
}
