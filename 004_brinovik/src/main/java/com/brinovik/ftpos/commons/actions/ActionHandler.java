/*
 * Command handler that sends one Action, chosen by the subclass through getAction, to the active
 * workbench view. Subclasses supply only getAction; execute finds the active part, traces the call
 * and then either hands the action to that view or runs it on the current perspective.
 */
package com.brinovik.ftpos.commons.actions;

import com.brinovik.ftpos.commons.RCPUtils;
import com.brinovik.ftpos.commons.perspective.Perspective;
import com.brinovik.ftpos.commons.views.IGenericHandler;

import org.apache.log4j.Logger;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.internal.console.ConsoleView;

public abstract class ActionHandler<T extends Action> extends FTPosAbstractHandler{

     protected transient Logger logger = Logger.getLogger(getClass());

     public abstract T getAction();

     @SuppressWarnings({ "unchecked", "rawtypes" })
   public Object execute(ExecutionEvent event) throws ExecutionException {
		IWorkbenchPart activePart = RCPUtils.getActiveView();
          // A view implementing IActionHandler receives the action and decides itself how to run
          // it.
          if (activePart instanceof IActionHandler) {
			trace(activePart);
			IActionHandler<T> view = (IActionHandler<T>) activePart;
 			view.handleAction(getAction());
         }
		else if (activePart instanceof ConsoleView){
			// en la consola la acción se ejecuta sobre la perspectiva actual
			trace(activePart);
			getAction().execute(Perspective.getCurrentNewInstance());
		}
		// Any other kind of active part is ignored; the handler always returns null.
		return null;
   }

    /**
     * Logs at trace level, naming the part by getId when it is an IGenericHandler, otherwise by
     * its toString.
     */
    protected void trace(IWorkbenchPart activePart) {
        if (activePart instanceof IGenericHandler) {
              IGenericHandler genericHandler = (IGenericHandler) activePart;
              logger.trace(getAction().toString()+" executed on Part "+genericHandler.getId());
        } else {
              logger.trace(getAction().toString()+" executed on Part "+activePart);
        }
  }
}
