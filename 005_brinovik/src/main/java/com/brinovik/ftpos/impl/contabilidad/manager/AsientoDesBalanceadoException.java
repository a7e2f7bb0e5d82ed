/*
 * Checked exception reporting that a journal entry is unbalanced, with a message made of the
 * translated key text followed by the imbalance amount.
 */
package com.brinovik.ftpos.impl.contabilidad.manager;

import com.ia.wf.forms.MessagesManager;
import com.brinovik.ftweb.contabilidad.modelo.AsientoModeloBase;

import java.math.BigDecimal;

public class AsientoDesBalanceadoException extends Exception {

    public AsientoDesBalanceadoException(BigDecimal desbalanceo) {
        super(MessagesManager.tra("@@com.brinovik.ftweb.contabilidad.exception.AsientoDesBalanceado") + " " + desbalanceo + ".");
    }

    public AsientoDesBalanceadoException(BigDecimal desbalanceo, AsientoModeloBase asientoModelo, String asiento) {
        // Uses the template's creation node, or its node when that is null, then adds an HTML
        // break plus newline and carriage return before the given entry text.
        super(MessagesManager.tra("@@com.brinovik.ftweb.contabilidad.exception.AsientoDesBalanceado") + " " + desbalanceo + ". "
                + asientoModelo.toString() + " - (" + (asientoModelo.getNodoCreacion()!=null ? asientoModelo.getNodoCreacion() : asientoModelo.getNodo()) + ")."
                + ("<br/>" + "\n" + "\r")
                + asiento);
    }
    
}
