/*
 * Listener that accepts a RowSelectionEvent of any row type through a wildcard.
 */
package com.brinovik.ftpos.grid.event;

import java.util.EventListener;

public interface RowSelectionEventListener extends EventListener {

    public void rowSelected(RowSelectionEvent<?> event);

}
