/*
 * Callback through which the exit view reports a key or button selection.
 */
package com.brinovik.ftpos.salida;

import java.util.EventListener;

public interface SalidaEventListener extends EventListener{
	void salidaSelect(SalidaEvent event);
}
