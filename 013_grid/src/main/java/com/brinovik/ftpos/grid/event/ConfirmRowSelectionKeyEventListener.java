/*
 * Listener that receives ConfirmRowSelectionKeyEvent instances typed to the row class T.
 */
package com.brinovik.ftpos.grid.event;

import java.util.EventListener;

public interface ConfirmRowSelectionKeyEventListener<T> extends EventListener {

    public void rowSelected(ConfirmRowSelectionKeyEvent<T> event);
}
