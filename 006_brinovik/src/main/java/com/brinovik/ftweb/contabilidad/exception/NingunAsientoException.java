/*
 * Checked exception that either wraps a cause or uses the message MessagesManager.tra returns for
 * its fixed key.
 */
package com.brinovik.ftweb.contabilidad.exception;

import com.ia.wf.forms.MessagesManager;

public class NingunAsientoException extends Exception {

    public NingunAsientoException(Throwable cause) {
        super(cause);
    }

    public NingunAsientoException() {
        super(MessagesManager.tra(
            "@@com.brinovik.ftweb.contabilidad.exception.NingunAsiento")
        );
    }
}
