/*
 * Handler bound to OPEN_FILTERS; executing that constant calls onOpenFilters on the listener.
 */
package com.brinovik.ftpos.plugin.trazabilidad.actions;

import com.brinovik.ftpos.commons.actions.ActionHandler;

public class OpenFiltersHandler extends ActionHandler<ActionTrazabilidad> {

	@Override
	public ActionTrazabilidad getAction() {
		return ActionTrazabilidad.OPEN_FILTERS;
	}

}
