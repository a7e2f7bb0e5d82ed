/*
 * Turns a Points32 text code, such as "SUMAR PUNTOS" or "100%", into the Action for an authorize
 * or non-authorize request. Lookup goes through a map built once from all constants, and three of
 * the codes share CANCEL_CONSUME for the non-authorize case.
 */
package com.brinovik.ftpos.commons.validadores.api.os.constants;

import java.util.Arrays;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

public enum Points32Action {
    CONSUMIR("CONSUMIR", Action.CONSUME_MAX_COVERAGE, Action.CANCEL_CONSUME),
    FULL_COVERAGE("100%", Action.CONSUME_FULL_COVERAGE, Action.CANCEL_CONSUME),
    ELEGIR("ELEGIR", Action.CONSUME_FIXED_AMOUNT, Action.CANCEL_CONSUME),
    SUMAR_PUNTOS("SUMAR PUNTOS", Action.AUTHORIZE_PRESCRIPTION, Action.CANCEL_PRESCRIPTION);

    private final String code;
    private final Action authAction;
    private final Action nonAuthAction;

    /**
     * Collectors.toMap throws IllegalStateException at class load if two constants share a code.
     */
    private static final Map<String, Points32Action> BY_CODE = Arrays.stream(values())
            .collect(Collectors.toMap(e -> e.code, e -> e));

    Points32Action(String code, Action authAction, Action nonAuthAction) {
        this.code = code;
        this.authAction = authAction;
        this.nonAuthAction = nonAuthAction;
    }

    /**
     * An unknown or null code throws IllegalArgumentException, not null.
     */
    public static Action resolve(String code, boolean auth) {
        return Optional.ofNullable(BY_CODE.get(code))
                .map(p -> auth ? p.authAction : p.nonAuthAction)
                .orElseThrow(() -> new IllegalArgumentException(
                        "Codigo de accion Points32 no reconocido: '" + code + "'"));
    }
}
