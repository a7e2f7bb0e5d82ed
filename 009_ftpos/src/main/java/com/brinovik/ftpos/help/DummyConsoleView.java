/*
 * A view whose execute hands the event to ShowConsoleViewHandler and returns that handler's
 * result; its id is always the fixed constant, and setId ignores the value given.
 */
package com.brinovik.ftpos.help;

import com.brinovik.ftpos.commons.actions.ShowConsoleViewHandler;
import com.brinovik.ftpos.commons.views.ControlledView;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class DummyConsoleView extends ControlledView<ControlledView<DummyConsoleView>>{
	public static final String ID = "com.brinovik.ftpos.help.dummyconsoleview";

	public String getId() {
		return ID;
	}

	public void setId(String id) {
	}

	public Object execute(ExecutionEvent event) throws ExecutionException {
		return new ShowConsoleViewHandler().execute(event);
	}
}
