/*
 * Binds Action.INSERT, whose isPossible check consults the receiving listener.
 */
package com.brinovik.ftpos.commons.actions;

public class InsertHandler extends ActionHandler<Action<?>> {
 
     @Override
     public Action<?> getAction() {
          return Action.INSERT;
     }
}
