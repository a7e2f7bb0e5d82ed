/*
 * Checked exception for an entry template that cannot be found, built from a cause or from the
 * translated message for that key.
 */
package com.brinovik.ftpos.impl.contabilidad.manager;

import com.ia.wf.forms.MessagesManager;

public class AsientoModeloNoEncontradoException extends Exception {

    public AsientoModeloNoEncontradoException(Throwable e){
        super(e);
    }
    
    public AsientoModeloNoEncontradoException() {
        super(MessagesManager.tra("@@com.brinovik.ftweb.contabilidad.exception.AsientoModeloNoEncontrado"));
    }
}
