/*
 * Base for the cash-desk views. Confirming publishes an OperacionConfirmEvent, and the insert key
 * is handed to the perspective's shared listener, so subclasses only supply refresh.
 */
package com.brinovik.ftpos.plugin.caja.controllers;

import com.brinovik.ftpos.commons.publisher.Publisher;
import com.brinovik.ftpos.commons.views.ControlledView;
import com.brinovik.ftpos.plugin.caja.PerspectiveCaja;
import com.brinovik.ftpos.plugin.caja.events.OperacionConfirmEvent;

public abstract class CajasControlledView<T extends CajasControlledView<?>> extends ControlledView<T> {

	public void init() {
	}

	public abstract void refresh();

	public void onConfirm() {
		Publisher.pushEvent(new OperacionConfirmEvent());
	}

	public void onInsert() {
		PerspectiveCaja.getDefaultActionExecutor().onInsert();

	}
}
