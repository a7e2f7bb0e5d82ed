/*
 * Row selection event subtype that passes its row straight to RowSelectionEvent.
 */
package com.brinovik.ftpos.grid.event;

public class ConfirmRowSelectionKeyEvent<T> extends RowSelectionEvent<T> {

    public ConfirmRowSelectionKeyEvent(T row) {
        super(row);
    }
}
