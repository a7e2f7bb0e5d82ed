/*
 * Command handler that traces the incoming event, then publishes a TipoImagenSelectionEvent with a
 * null source; it returns null and passes no command data to subscribers.
 */
package com.brinovik.ftpos.plugin.imagen.actions;

import com.brinovik.ftpos.commons.actions.FTPosAbstractHandler;
import com.brinovik.ftpos.commons.publisher.Publisher;
import com.brinovik.ftpos.plugin.imagen.event.TipoImagenSelectionEvent;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class ChangeTipoImagenHandler extends FTPosAbstractHandler {

    public ChangeTipoImagenHandler() {
    }

    public Object execute( ExecutionEvent event )
            throws ExecutionException {
        trace(event);
        Publisher.pushEvent(new TipoImagenSelectionEvent());
        return null;
    }

}
