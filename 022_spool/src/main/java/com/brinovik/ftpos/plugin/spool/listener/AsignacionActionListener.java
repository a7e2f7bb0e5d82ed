/*
 * Takes an AsignacionActionEvent of the same source type and returns an int result.
 */
package com.brinovik.ftpos.plugin.spool.listener;

public interface AsignacionActionListener<T>{
	public int actionExecute(AsignacionActionEvent<T> event);
}
