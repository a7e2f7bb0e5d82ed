/*
 * Deprecated command handler whose execute passes the event to the inherited trace method and
 * returns null, with no other effect.
 */
package com.brinovik.ftpos.plugin.spool;

import com.brinovik.ftpos.commons.actions.FTPosAbstractHandler;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

@Deprecated
public class ReportHandler extends FTPosAbstractHandler {
	public static final String ID = "com.brinovik.ftpos.plugin.spool.ReportHandler";

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		trace(event);
		return null;
	}
}
