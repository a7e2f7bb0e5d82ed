/*
 * Message-only CMyExcepcion subtype; its line stays 0 and it starts with no nested exceptions.
 */
package com.brinovik.app.exception;

public class CValidateException extends CMyExcepcion {

    /* ==============================================================================
     *  Constructor con Parámetros
     */
    public CValidateException(String _mensaje) {
        super(_mensaje);
    } // CValidateException(String).

} // CValidateException
