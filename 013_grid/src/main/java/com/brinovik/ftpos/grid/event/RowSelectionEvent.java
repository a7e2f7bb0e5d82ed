/*
 * Holds one row reference that is set once in the constructor, and is the base of the confirm and
 * mark selection events.
 */
package com.brinovik.ftpos.grid.event;

public class RowSelectionEvent<T> {

    private T row;

    public RowSelectionEvent(T row) {
        this.row = row;
    }

    public T getRow() {
        return row;
    }
}
