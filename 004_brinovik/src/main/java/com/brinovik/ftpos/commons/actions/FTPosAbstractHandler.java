/*
 * Base class for the command handlers here, adding trace logging of each executed command.
 */
package com.brinovik.ftpos.commons.actions;

import org.apache.log4j.Logger;
import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;

public abstract class FTPosAbstractHandler extends AbstractHandler {

	protected void trace (ExecutionEvent event){
		trace (event,getClass());
	}
	/**
	 * Logs, through the given class's logger, the command name plus its parameter map when that
	 * map is not empty; exceptions are printed rather than thrown, so a tracing failure does not
	 * stop the command.
	 */
	public static void trace (ExecutionEvent event, Class<?> clazz){
		try {
			Logger logger = Logger.getLogger(clazz);
			if (event==null){
				logger.trace("null event executed");
			}
			else{
				logger.trace(event.getCommand().getName()+" executed"+(event.getParameters().isEmpty()?"":" "+event.getParameters())+".");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	
	}
}
