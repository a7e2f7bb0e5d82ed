/*
 * Binds Action.SET_DEFAULTS; routing comes from ActionHandler.
 */
package com.brinovik.ftpos.commons.actions;

public class SetDefaultValuesHandler extends ActionHandler<Action<?>> {
 
     @Override
     public Action<?> getAction() {
          return Action.SET_DEFAULTS;
     }
}
