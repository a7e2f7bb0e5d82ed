/*
 * Adds no methods; the inherited rowSelected also accepts MarkRowSelectedKeyEvent.
 */
package com.brinovik.ftpos.grid.event;

public interface MarkRowSelectedKeyEventListener<T> extends ConfirmRowSelectionKeyEventListener<T> {
    
}
