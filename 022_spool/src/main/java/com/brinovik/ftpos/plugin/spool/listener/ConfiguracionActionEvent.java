/*
 * Event pairing an ActionEvent kind (SAVE, READ or POPUP) with an optional ConfiguracionRow, for
 * ConfiguracionActionListener.
 */
package com.brinovik.ftpos.plugin.spool.listener;

import com.brinovik.ftpos.plugin.spool.views.ConfiguracionRow;

public class ConfiguracionActionEvent {
	/*
	 * Tipos de eventos que transmite ConfiguracionActionEvent
	 */
	public enum ActionEvent {
		SAVE, READ, POPUP
	}

	/**
	 * Both fields have setters, so a handler can change the kind or the row after construction.
	 */
	private ActionEvent actionEvent;
	private ConfiguracionRow configuracionRow;

	public ConfiguracionActionEvent(ActionEvent actionEvent,
			ConfiguracionRow configuracionRow) {
		super();
		this.actionEvent = actionEvent;
		this.configuracionRow = configuracionRow;
	}

	/**
	 * The kind-only form leaves the row null until setConfiguracionRow is called, so handlers must
	 * check for null.
	 */
	public ConfiguracionActionEvent(ActionEvent actionEvent) {
		super();
		this.actionEvent = actionEvent;
	}

	public ConfiguracionRow getConfiguracionRow() {
		return configuracionRow;
	}

	public void setConfiguracionRow(ConfiguracionRow configuracionRow) {
		this.configuracionRow = configuracionRow;
	}

	public ActionEvent getActionEvent() {
		return actionEvent;
	}

	public void setActionEvent(ActionEvent actionEvent) {
		this.actionEvent = actionEvent;
	}

}
