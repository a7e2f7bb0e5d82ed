package com.brinovik.ftpos.plugin.spool.actions;

import com.brinovik.ftpos.commons.actions.ActionListener;

/**
 * Gives empty bodies for both spool callbacks on top of ActionListener, so overriding either one
 * is optional.
 */
public class ActionSpoolListener extends ActionListener implements IActionSpoolListener {

	@Override
	public void onPopUp() {

	}

	@Override
	public void onImportOldConfig() {
	}

}
