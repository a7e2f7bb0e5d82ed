/*
 * Wraps a NatTable CellSelectionEvent, which the superclass constructor copies, and adds the
 * selected row object, its column and row indexes and a property name. The constructor sets all
 * four extra values once through private setters, so other classes only read them.
 * GridCellSelectionEventListener receives these events.
 */
package com.brinovik.ftpos.grid.event;

import org.eclipse.nebula.widgets.nattable.selection.event.CellSelectionEvent;

public class GridCellSelectionEvent<T> extends CellSelectionEvent {

    /**
     * These fields are package-private, so classes in this package can still write them directly
     * and bypass the private setters.
     */
    T row;
    int columnIndex;
    int rowIndex;
    String propertyName;

    public GridCellSelectionEvent(CellSelectionEvent e, T row, int columnIndex, int rowIndex, String propertyName) {
        super(e);
        this.setRow(row);
        this.setColumnIndex(columnIndex);
        this.setRowIndex(rowIndex);
        this.setPropertyName(propertyName);
    }

    public T getRow() {
        return row;
    }

    private void setRow(T row) {
        this.row = row;
    }

    public int getColumnIndex() {
        return columnIndex;
    }

    private void setColumnIndex(int columnIndex) {
        this.columnIndex = columnIndex;
    }

    public int getRowIndex() {
        return rowIndex;
    }

    private void setRowIndex(int rowIndex) {
        this.rowIndex = rowIndex;
    }

    public String getPropertyName() {
        return propertyName;
    }

    private void setPropertyName(String propertyName) {
        this.propertyName = propertyName;
    }

}
