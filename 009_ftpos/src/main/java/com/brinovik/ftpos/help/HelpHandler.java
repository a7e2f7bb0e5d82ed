/*
 * Command handler that opens the help through HelpController.show after tracing the event; any
 * exception while opening is shown as a warning with its message, and execute always returns null.
 */
package com.brinovik.ftpos.help;

import com.brinovik.ftpos.commons.actions.FTPosAbstractHandler;
import com.brinovik.ftpos.commons.dialog.OptionDialog;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class HelpHandler extends FTPosAbstractHandler {
	
	public static final String ID = "com.brinovik.ftpos.help.HelpHandler"; 
	
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		trace(event);
		try {
			HelpController.show(event);
		} catch (Exception e) {
			OptionDialog.openWarning("Error", e.getMessage());
		}
		return null;
	}

}
