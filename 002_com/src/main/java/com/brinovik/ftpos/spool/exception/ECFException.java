/*
 * Unchecked exception whose message is built from the validator's message list rather than from
 * text passed in.
 */
package com.brinovik.ftpos.spool.exception;

import com.brinovik.ftpos.spool.impl.ValidadorFiscalBrasil;

public class ECFException extends RuntimeException {

    ValidadorFiscalBrasil validador;

    public ECFException(ValidadorFiscalBrasil validador) {
        super();
        this.validador = validador;
    }

    public ValidadorFiscalBrasil getValidador() {
        return validador;
    }

    @Override
    public String getMessage() {
        String msgErro = "";
        // Each message is followed by " | ", so ["a","b"] yields "a | b | " and an empty list
        // yields "".
        for (String msg : getValidador().getMsgList()) {
            msgErro += msg + " | ";
        }
        return msgErro;
    }

}
