/*
 * Checked exception with one constructor, whose message is MessagesManager.tra's result for its
 * fixed key.
 */
package com.brinovik.ftweb.contabilidad.exception;

import com.ia.wf.forms.MessagesManager;

public class NingunPeriodoIvaException extends Exception {

    public NingunPeriodoIvaException() {
        super(MessagesManager.tra(
            "@@com.brinovik.ftweb.contabilidad.exception.NingunPeriodoIva")
        );
    }
}
