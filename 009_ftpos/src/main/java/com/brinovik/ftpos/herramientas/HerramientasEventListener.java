/*
 * Callback receiving each tools selection or key event from the view.
 */
package com.brinovik.ftpos.herramientas;

import java.util.EventListener;

public interface HerramientasEventListener extends EventListener {
	public void herramientasSelect(HerramientasEvent event); 
}
