/*
 * Records how many rows were added, fixed at construction, and toString shows it, for example
 * RowsAddedEvent [addedRowsCount=3].
 */
package com.brinovik.ftpos.grid.event;

public class RowsAddedEvent {
    
    private int addedRowsCount;

    public RowsAddedEvent(int addedRowsCount) {
        this.addedRowsCount = addedRowsCount;
    }

    public int getAddedRowsCount() {
        return addedRowsCount;
    }
    
    @Override
    public String toString() {
        return "RowsAddedEvent [addedRowsCount=" + addedRowsCount + "]";
    }
}
