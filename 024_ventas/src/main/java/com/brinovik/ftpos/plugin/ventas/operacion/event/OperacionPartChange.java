/*
 * Generic base for events that announce a change in part of an operation, typed by the changed
 * value given as source. It adds a forced flag, set only through the two-argument constructor, and
 * an execution count that starts at 1 and is read and updated through IMultipleExecutions.
 */
package com.brinovik.ftpos.plugin.ventas.operacion.event;

import com.brinovik.ftpos.commons.publisher.Event;
import com.brinovik.ftpos.plugin.ventas.model.OperacionModel;
import com.brinovik.ftpos.plugin.ventas.validaciononline.event.IMultipleExecutions;

public abstract class OperacionPartChange<T> extends Event<T> implements IMultipleExecutions {

	private boolean forced = false;
	private int executions = 1;
	
	public OperacionPartChange() {
		super(null);
	}
	
	public OperacionPartChange(T source) {
		super(source);
	}
	
	public OperacionPartChange(T source, boolean forced) {
		this(source);
		this.forced = forced;
	}

	public boolean isForced() {
		return this.forced;
	}
	
	@Override
	public void setExecutions(int executions) {
		this.executions = executions;
	}

	@Override
	public int getExecutions() {
		return this.executions;
	}
	
	/**
	 * No model is exposed at this level; subclasses may override this.
	 */
	@Override
	public OperacionModel getModel() {
		return null;
	}
	
	/**
	 * Reports that the event may be run in parallel unless a subclass overrides this.
	 */
	public boolean runParallel() {
		return true;
	}
	
	@Override
	public String toString() {
		return super.toString()+ (forced ? " forced" : "");
	}
}
