/*
 * Ties a command handler to OPEN_FILTERS, so executing it calls onOpenFilters on the listener it
 * is given.
 */
package com.brinovik.ftpos.plugin.facturaelectronica.actions;

import com.brinovik.ftpos.commons.actions.ActionHandler;

public class OpenFiltersHandler extends ActionHandler<ActionFacturaElectronica> {

	@Override
	public ActionFacturaElectronica getAction() {
		return ActionFacturaElectronica.OPEN_FILTERS;
	}

}
