/*
 * Binds Action.CANCEL; ActionHandler supplies the routing to the active view.
 */
package com.brinovik.ftpos.commons.actions;

public class CancelOperationHandler extends ActionHandler<Action<?>> {

     @Override
     public Action<?> getAction() {
          return Action.CANCEL;
     }
}
