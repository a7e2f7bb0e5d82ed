/*
 * Callback for mail actions; fireToolbarEvent in ComposeView ignores the returned int.
 */
package com.brinovik.ftpos.plugin.mail.listeners;

public interface MailActionListener<T> {
	int actionExecute(MailActionEvent<T> event);
}
