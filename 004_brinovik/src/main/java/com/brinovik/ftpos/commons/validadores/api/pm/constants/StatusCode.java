/*
 * Maps the PM API's numeric status codes 0, 1 and 2 to enum constants.
 */
package com.brinovik.ftpos.commons.validadores.api.pm.constants;

public enum StatusCode {
    SATISFACTORIO(0),
    NO_SATISFACTORIO(1),
    PENDIENTE(2);

    private final Integer code;

    StatusCode(Integer code) {
        this.code = code;
    }

    public Integer getCode() {
        return code;
    }

    /**
     * Walks the constants in declaration order and returns the first match; a code with no match,
     * including null, throws IllegalArgumentException.
     */
    public static StatusCode fromCode(Integer code) {
        for (StatusCode status : StatusCode.values()) {
            if (status.getCode() == code) {
                return status;
            }
        }
        throw new IllegalArgumentException("Invalid code: " + code);
    }

    public static boolean isSuccessful(Integer statusCode) {
        // Calls equals on the constant's own code, so a null argument returns false instead of
        // throwing.
        return SATISFACTORIO.code.equals(statusCode);
    }

    public static boolean isPending(Integer statusCode) {
        return PENDIENTE.code.equals(statusCode);
    }
}
