/*
 * Event type with no fields, used purely as a signal.
 */
package com.brinovik.ftpos.grid.event;

public class NoRowsAddedEvent {
    
}
