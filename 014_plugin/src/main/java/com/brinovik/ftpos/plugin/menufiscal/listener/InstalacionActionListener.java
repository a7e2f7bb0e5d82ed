/*
 * Callback contract that receives an InstalacionActionEvent carrying the chosen Action.
 */
package com.brinovik.ftpos.plugin.menufiscal.listener;

public interface InstalacionActionListener {

	public void actionExecute(InstalacionActionEvent event);
	
}
