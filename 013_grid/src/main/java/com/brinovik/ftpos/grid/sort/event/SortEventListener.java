/*
 * Callback receiving a SortEvent through sorted(); extends EventListener for listener lists.
 */
package com.brinovik.ftpos.grid.sort.event;

import java.util.EventListener;

public interface SortEventListener extends EventListener {

	public void sorted(SortEvent event);
}
