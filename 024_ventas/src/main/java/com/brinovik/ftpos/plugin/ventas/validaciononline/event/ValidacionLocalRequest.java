/*
 * Event carrying a validation Respuesta and the operation model it belongs to. Through
 * IMultipleExecutions it also exposes an execution count that starts at 1 and that handlers may
 * change.
 */
package com.brinovik.ftpos.plugin.ventas.validaciononline.event;

import com.brinovik.ftpos.commons.publisher.Event;
import com.brinovik.ftpos.convenio.manager.validacion.Respuesta;
import com.brinovik.ftpos.plugin.ventas.model.OperacionModel;

public class ValidacionLocalRequest extends Event<Respuesta> implements IMultipleExecutions {
	private int executions = 1;
	private final OperacionModel model;

	public ValidacionLocalRequest(Respuesta problemasValidacionOnline, OperacionModel model) {
		super(problemasValidacionOnline);
		this.model = model;
	}

	public @Override void setExecutions(int executions) {
		this.executions = executions;
	}

	public @Override int getExecutions() {
		return this.executions;
	}

	public @Override OperacionModel getModel() {
		return this.model;
	}
}
