/*
 * Checked exception for a badly configured entry template. It can wrap a cause, use the translated
 * message alone, or pass the template and creation node names as arguments to that message.
 */
package com.brinovik.ftpos.impl.contabilidad.manager;

import com.ia.wf.forms.MessagesManager;

public class AsientoModeloMalConfiguradoException extends Exception {
    
    public AsientoModeloMalConfiguradoException(Throwable e){
        super(e);
    }
    
    public AsientoModeloMalConfiguradoException(){
        super(MessagesManager.tra("@@com.brinovik.ftweb.contabilidad.exception.AsientoModeloMalConfigurado") );
    }
    
    public AsientoModeloMalConfiguradoException(String asientoModelo, String nodoCreacion){
        super(MessagesManager.tra("@@com.brinovik.ftweb.contabilidad.exception.AsientoModeloMalConfigurado", new String[]{asientoModelo,nodoCreacion} ));
    }
}
