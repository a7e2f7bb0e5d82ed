/*
 * Takes a CierreActionEvent and returns an int result.
 */
package com.brinovik.ftpos.plugin.spool.listener;

public interface CierreActionListener {
	public int actionExecute(CierreActionEvent event);
}
