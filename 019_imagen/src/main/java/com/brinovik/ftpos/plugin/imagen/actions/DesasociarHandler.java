/*
 * Command handler that traces the incoming event, then publishes a DesasociarEvent with a null
 * source; it returns null and passes no command data to subscribers.
 */
package com.brinovik.ftpos.plugin.imagen.actions;

import com.brinovik.ftpos.commons.actions.FTPosAbstractHandler;
import com.brinovik.ftpos.commons.publisher.Publisher;
import com.brinovik.ftpos.plugin.imagen.event.DesasociarEvent;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class DesasociarHandler extends FTPosAbstractHandler {

    public DesasociarHandler() {
    }

    public Object execute( ExecutionEvent event )
            throws ExecutionException {
        trace(event);
        Publisher.pushEvent(new DesasociarEvent());
        return null;
    }

}
