/*
 * Defines two shared action constants. Each is an anonymous subclass whose execute forwards to one
 * listener callback: POP_UP calls onPopUp and IMPORT_OLD_CONFIG calls onImportOldConfig.
 */
package com.brinovik.ftpos.plugin.spool.actions;

import com.brinovik.ftpos.commons.actions.Action;

public class ActionSpool extends Action<IActionSpoolListener> {

	public ActionSpool(String id) {
		super(id);
	}

	public static final ActionSpool POP_UP = new ActionSpool("POP_UP") {
		@Override
		public void execute(IActionSpoolListener listener) {
			listener.onPopUp();

		}
	};

	public static final ActionSpool IMPORT_OLD_CONFIG = new ActionSpool("IMPORT_OLD_CONFIG") {
		@Override
		public void execute(IActionSpoolListener listener) {
			listener.onImportOldConfig();

		}
	};

}
