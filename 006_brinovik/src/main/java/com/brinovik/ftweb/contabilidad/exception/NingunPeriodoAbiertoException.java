/*
 * Checked exception declared by getPrimerPeriodoAbierto; it either wraps a cause or uses
 * MessagesManager.tra's message for its key.
 */
package com.brinovik.ftweb.contabilidad.exception;

import com.ia.wf.forms.MessagesManager;

public class NingunPeriodoAbiertoException extends Exception {
    
    public NingunPeriodoAbiertoException(Throwable cause) {
        super(cause);
    }

    public NingunPeriodoAbiertoException() {
        super(MessagesManager.tra(
            "@@com.brinovik.ftweb.contabilidad.exception.NingunPeriodoAbierto")
        );
    }
}
