/*
 * Subtype of ConfirmRowSelectionKeyEvent that adds nothing beyond the row it carries.
 */
package com.brinovik.ftpos.grid.event;

public class MarkRowSelectedKeyEvent<T> extends ConfirmRowSelectionKeyEvent<T> {

    public MarkRowSelectedKeyEvent(T row) {
        super(row);
    }
}
