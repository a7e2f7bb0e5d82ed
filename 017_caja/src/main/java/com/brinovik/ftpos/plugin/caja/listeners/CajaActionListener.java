/*
 * Callback contract whose implementers receive a CajaActionEvent through actionExecute.
 */
package com.brinovik.ftpos.plugin.caja.listeners;

import com.brinovik.ftpos.plugin.caja.events.CajaActionEvent;

public interface CajaActionListener {
	void actionExecute(CajaActionEvent actionEvent);
}
