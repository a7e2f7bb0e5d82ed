/*
 * Takes a ConfiguracionActionEvent and returns an int result.
 */
package com.brinovik.ftpos.plugin.spool.listener;

public interface ConfiguracionActionListener {
	public int actionExecute(ConfiguracionActionEvent event);
}
