/*
 * Callbacks that the ActionSpool constants invoke, one for each spool action.
 */
package com.brinovik.ftpos.plugin.spool.actions;

import com.brinovik.ftpos.commons.actions.IActionListener;

public interface IActionSpoolListener extends IActionListener {

	void onPopUp();

	void onImportOldConfig();

}
