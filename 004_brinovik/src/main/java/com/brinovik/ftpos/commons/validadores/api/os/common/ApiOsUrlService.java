/*
 * Resolves an endpoint URL from the Action constant for the given environment, rejecting a null
 * action with IllegalArgumentException before delegating.
 */
package com.brinovik.ftpos.commons.validadores.api.os.common;

import com.brinovik.ftpos.commons.validadores.api.Environment;
import com.brinovik.ftpos.commons.validadores.api.os.constants.Action;

public class ApiOsUrlService {
    public String getUrl(Action action, Environment environment) {
        if (action == null) {
            throw new IllegalArgumentException("Action cannot be null");
        }
        return action.getUrl(environment);
    }
}
