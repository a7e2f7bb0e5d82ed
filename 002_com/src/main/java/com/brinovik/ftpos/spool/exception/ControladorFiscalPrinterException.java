/*
 * Exception that carries an optional array of validator messages next to its cause, and getMessage
 * appends those messages after the base text.
 */
package com.brinovik.ftpos.spool.exception;

import com.brinovik.ftpos.spool.impl.ValidadorBase;

import java.util.Arrays;

public class ControladorFiscalPrinterException extends Exception {
    private ValidadorBase.ValidatorMessage[] listMessages;

    public ControladorFiscalPrinterException(String message, Throwable ex, ValidadorBase.ValidatorMessage[] listValidatorMessages) {
        super(message, ex);
        this.listMessages = listValidatorMessages;
    }

    public ValidadorBase.ValidatorMessage[] getListMessages() {
        return listMessages;
    }

    public void setListMessages(ValidadorBase.ValidatorMessage[] listMessages) {
        this.listMessages = listMessages;
    }

    @Override
    public String getMessage() {
        StringBuffer sb = new StringBuffer();
        sb.append(super.getMessage());
        // With a null or empty array the message is just the base text; otherwise it reads like
        // "Error\nMensajes:\n[m1, m2]", using each message's toString.
        if (listMessages != null && listMessages.length > 0) {
            sb.append("\nMensajes:\n");
            sb.append(Arrays.toString(listMessages));
        }
        return sb.toString();
    }
}
