/*
 * Binds the inherited ActionHandler behaviour to the shared ActionSpool.IMPORT_OLD_CONFIG
 * constant.
 */
package com.brinovik.ftpos.plugin.spool.actions;

import com.brinovik.ftpos.commons.actions.ActionHandler;

public class ImportOldConfigHandler extends ActionHandler<ActionSpool> {

	@Override
	public ActionSpool getAction() {
		return ActionSpool.IMPORT_OLD_CONFIG;
	}
}
