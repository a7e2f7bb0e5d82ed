/*
 * Event carrying an action name, an optional parameter string and a source of type T; it has no
 * setters, so values are fixed at construction.
 */
package com.brinovik.ftpos.plugin.spool.listener;

public class ImpresionActionEvent<T> {
	
	private T source = null;
	private String action = null;
	private String parameter = null;

	/**
	 * The two-argument form leaves the parameter null, so handlers must allow for that.
	 */
	public ImpresionActionEvent(String action, T source) {
		super();
		this.action = action;
		this.parameter = null;
		this.source = source;
	}
	
	public ImpresionActionEvent(String action, String parameter, T source) {
		super();
		this.action = action;
		this.parameter = parameter;
		this.source = source;
	}

	public String getAction() {
		return this.action;
	}
	
	public String getParameter() {
		return this.parameter;
	}

	public T getSource() {
		return this.source;
	}

}
