/*
 * Checked exception for an entry that already exists, either wrapping a cause or carrying the
 * translated message for that key.
 */
package com.brinovik.ftpos.impl.contabilidad.manager;

import com.ia.wf.forms.MessagesManager;

public class AsientoExistenteException extends Exception{
    public AsientoExistenteException(Throwable e){
        super(e);
    }
    public AsientoExistenteException(){
        super(MessagesManager.tra("@@com.brinovik.ftweb.contabilidad.exception.AsientoExistente"));
    }
}
