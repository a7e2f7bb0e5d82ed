/*
 * Carries an action name and a typed source object from a mail view to the listeners that react to
 * it.
 */
package com.brinovik.ftpos.plugin.mail.listeners;

public class MailActionEvent<T> {

	private T source;
	private String action;

	public MailActionEvent(String action, T source) {
		super();
		this.action = action;
		this.source = source;
	}

	public String getAction() {
		return action;
	}

	public T getSource() {
		return source;
	}
}
