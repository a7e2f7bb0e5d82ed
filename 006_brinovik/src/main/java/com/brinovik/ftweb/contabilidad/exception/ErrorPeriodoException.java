/*
 * Checked exception whose message always comes from MessagesManager.tra for one fixed key; the
 * Exception constructor also keeps that Exception as the cause.
 */
package com.brinovik.ftweb.contabilidad.exception;

import com.ia.wf.forms.MessagesManager;

public class ErrorPeriodoException extends Exception {

    public ErrorPeriodoException(Exception e) {
        super(MessagesManager.tra(
            "@@com.brinovik.ftweb.contabilidad.exception.ErrorPeriodo"),e
        );
    }
    
    public ErrorPeriodoException() {
        super(MessagesManager.tra(
            "@@com.brinovik.ftweb.contabilidad.exception.ErrorPeriodo")
        );
    }
}
