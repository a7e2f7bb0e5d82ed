/*
 * Checked exception that either wraps a cause or carries the message MessagesManager.tra returns
 * for its fixed key.
 */
package com.brinovik.ftweb.contabilidad.exception;

import com.ia.wf.forms.MessagesManager;

public class AsientoModeloNoEncontradoException extends Exception {

    public AsientoModeloNoEncontradoException(Throwable cause) {
        super(cause);
    }

    public AsientoModeloNoEncontradoException() {
        super(MessagesManager.tra(
            "@@com.brinovik.ftweb.contabilidad.exception.AsientoModeloNoEncontrado")
        );
    }
}
