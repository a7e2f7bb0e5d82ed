/*
 * Carries an action string and an optional parametros string. The constructor sets only the
 * action, so parametros stays null until setParametros is called.
 */
package com.brinovik.ftpos.plugin.spool.listener;

public class ProgramacionActionEvent {

	private String action;
	private String parametros;

	public ProgramacionActionEvent(String action) {
		super();
		this.action = action;
	}

	public String getParametros() {
		return parametros;
	}

	public void setParametros(String parametros) {
		this.parametros = parametros;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

}
