/*
 * Event type with no fields; receivers learn only that it occurred.
 */
package com.brinovik.ftpos.grid.event;

public class CancelKeyEvent {
    
}
