/*
 * Publisher event carrying the command's ExecutionEvent as its source, so subscribers get the
 * triggering command context.
 */
package com.brinovik.ftpos.plugin.imagen.event;

import com.brinovik.ftpos.commons.publisher.Event;

import org.eclipse.core.commands.ExecutionEvent;

public class RefreshDirectoryEvent extends Event<ExecutionEvent> {

    public RefreshDirectoryEvent( ExecutionEvent source ) {
        super(source);
    }
    

}
