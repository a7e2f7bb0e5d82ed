/*
 * Binds Action.CONFIRM; ActionHandler supplies the routing to the active view.
 */
package com.brinovik.ftpos.commons.actions;

public class ConfirmOperationHandler extends ActionHandler<Action<?>> {

     @Override
     public Action<?> getAction() {
          return Action.CONFIRM;
     }
}
