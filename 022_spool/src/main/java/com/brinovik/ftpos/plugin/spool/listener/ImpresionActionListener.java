/*
 * Takes an ImpresionActionEvent of the same source type and returns an int result.
 */
package com.brinovik.ftpos.plugin.spool.listener;

public interface ImpresionActionListener<T>{
	public int actionExecute(ImpresionActionEvent<T> event);
}
