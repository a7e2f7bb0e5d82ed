/*
 * Pairs an authorize action with a non-authorize action under a resolver that can be found by one
 * or more string codes. A static index built at class load maps every code to its resolver.
 * PRESCRIPTION has no codes and can only be used directly.
 */
package com.brinovik.ftpos.commons.validadores.api.os.constants;

import java.util.HashMap;
import java.util.Map;

public enum ActionResolver {

    PAYMENT(Action.AUTHORIZE_PAYMENT, Action.CANCEL_PAYMENT, "590020", "50010"),
    VOUCHER(Action.AUTHORIZE_VOUCHER, Action.CANCEL_VOUCHER, "290720", "20710"),
    DECLARE(Action.DECLARE, Action.DECLARE, "290120"),
    VALIDATE(Action.VALIDATE, Action.VALIDATE, "390020"),
    POINTS_BALANCE(Action.GET_POINTS_BALANCE, null, "790020"),
    PRESCRIPTION(Action.AUTHORIZE_PRESCRIPTION, Action.CANCEL_PRESCRIPTION);

    private final Action authAction;
    private final Action nonAuthAction;
    private final String[] codes;

    private static final Map<String, ActionResolver> BY_CODE = new HashMap<>();

    static {
        for (ActionResolver resolver : values()) {
            if (resolver.codes != null) {
                for (String code : resolver.codes) {
                    BY_CODE.put(code, resolver);
                }
            }
        }
    }

    ActionResolver(Action authAction, Action nonAuthAction, String... codes) {
        this.authAction = authAction;
        this.nonAuthAction = nonAuthAction;
        // An empty varargs array is stored as null so that the static index loop skips it.
        this.codes = codes.length > 0 ? codes : null;
    }

    /**
     * Returns null when there is no non-authorize action and auth is false, as with
     * POINTS_BALANCE.resolve(false). Otherwise the flag picks the action.
     */
    public Action resolve(boolean auth) {
        if (nonAuthAction == null && !auth) {
            return null;
        }
        return auth ? authAction : nonAuthAction;
    }

    /**
     * Unknown codes, and null, return null from the map.
     */
    public static ActionResolver fromCode(String code) {
        return BY_CODE.get(code);
    }
}
