/*
 * Checked exception that either wraps an underlying cause or, when built without arguments,
 * carries a fixed translated message.
 */
package com.brinovik.ftpos.impl.contabilidad.manager;

import com.ia.wf.forms.MessagesManager;

public class NingunaCuentaException extends Exception {

    public NingunaCuentaException(Throwable cause) {
        super(cause);
    }

    public NingunaCuentaException() {
        super(MessagesManager.tra("@@com.brinovik.ftweb.contabilidad.exception.NingunaCuenta"));
    }

}
