/*
 * Contract for events that carry an operation model together with a readable and settable
 * execution count.
 */
package com.brinovik.ftpos.plugin.ventas.validaciononline.event;

import com.brinovik.ftpos.plugin.ventas.model.OperacionModel;

public interface IMultipleExecutions {

	public void setExecutions(int executions);

	public int getExecutions();

	public OperacionModel getModel();

}
