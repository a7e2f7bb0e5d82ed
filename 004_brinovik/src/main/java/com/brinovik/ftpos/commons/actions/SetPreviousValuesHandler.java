/*
 * Binds Action.SET_PREVIOUS; routing comes from ActionHandler.
 */
package com.brinovik.ftpos.commons.actions;

public class SetPreviousValuesHandler extends ActionHandler<Action<?>> {
 
     @Override
     public Action<?> getAction() {
          return Action.SET_PREVIOUS;
     }
}
