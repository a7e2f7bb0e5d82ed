/*
 * Immutable pass/fail outcome of a check. The constructor is private, so callers build it only
 * through the ok and error factories and then read esValido and getMensaje.
 */
package com.brinovik.ftpos.entidad.manager;

/**
 * Resultado de validación ligero.
 */
public class ValidacionResult {

    private final boolean valido;
    private final String mensaje;

    private ValidacionResult(boolean valido, String mensaje) {
        this.valido = valido;
        this.mensaje = mensaje;
    }

    public static ValidacionResult ok() {
        return new ValidacionResult(true, "");
    }

    public static ValidacionResult error(String mensaje) {
        return new ValidacionResult(false, mensaje);
    }

    public boolean esValido() {
        return valido;
    }

    public String getMensaje() {
        return mensaje;
    }

    @Override
    public String toString() {
        // Only the invalid case shows its message, so an error built with a null message prints as
        // "Inválido: null".
        return valido ? "Válido" : "Inválido: " + mensaje;
    }
}
