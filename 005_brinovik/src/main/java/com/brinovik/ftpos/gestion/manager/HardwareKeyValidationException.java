/*
 * Checked exception that carries only a message text and no cause.
 */
package com.brinovik.ftpos.gestion.manager;

public class HardwareKeyValidationException extends Exception {

    private static final long serialVersionUID = 1L;

    public HardwareKeyValidationException(String mensaje) {
        super(mensaje);
    }

}
