/*
 * Listener whose rowsAdded method receives a RowsAddedEvent with the added count.
 */
package com.brinovik.ftpos.grid.event;

import java.util.EventListener;

public interface RowsAddedEventListener extends EventListener {

    public void rowsAdded(RowsAddedEvent event);

}
