/*
 * Listener that receives a CancelKeyEvent through its single cancel method.
 */
package com.brinovik.ftpos.grid.event;

import java.util.EventListener;

public interface CancelKeyEventListener extends EventListener {

    public void cancel(CancelKeyEvent event);

}
