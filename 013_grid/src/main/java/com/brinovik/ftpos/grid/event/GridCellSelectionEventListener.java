/*
 * Listener that receives GridCellSelectionEvent instances typed to the row class T.
 */
package com.brinovik.ftpos.grid.event;

import java.util.EventListener;

public interface GridCellSelectionEventListener<T> extends EventListener {

    public void selection(GridCellSelectionEvent<T> event);

}
