/*
 * Listener whose noRowsAdded method receives a NoRowsAddedEvent.
 */
package com.brinovik.ftpos.grid.event;

import java.util.EventListener;

public interface NoRowsAddedEventListener extends EventListener {

    public void noRowsAdded(NoRowsAddedEvent event);

}
