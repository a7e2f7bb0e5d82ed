/*
 * Handles the refresh-directory command. It traces the event and publishes a RefreshDirectoryEvent
 * wrapping it, so the refresh itself is left to whatever receives that event. It always returns
 * null.
 */
package com.brinovik.ftpos.plugin.imagen.views.file.handler;

import com.brinovik.ftpos.commons.actions.FTPosAbstractHandler;
import com.brinovik.ftpos.commons.publisher.Publisher;
import com.brinovik.ftpos.plugin.imagen.event.RefreshDirectoryEvent;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class RefreshDirHandler extends FTPosAbstractHandler {

public static final String ID = "com.brinovik.ftpos.plugin.imagen.views.file.refreshdir";

@Override
public Object execute(ExecutionEvent event) throws ExecutionException {
	trace(event);
	Publisher.pushEvent(new RefreshDirectoryEvent(event));
	return null;
}

}
