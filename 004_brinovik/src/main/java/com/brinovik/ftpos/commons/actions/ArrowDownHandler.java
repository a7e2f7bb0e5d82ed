/*
 * Binds Action.ARROW_DOWN; all dispatch logic comes from ActionHandler.
 */
package com.brinovik.ftpos.commons.actions;

public class ArrowDownHandler extends ActionHandler<Action<?>> {
 
     @Override
     public Action<?> getAction() {
          return Action.ARROW_DOWN;
     }
}
