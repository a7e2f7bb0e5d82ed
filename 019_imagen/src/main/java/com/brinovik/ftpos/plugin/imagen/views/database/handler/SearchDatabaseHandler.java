/*
 * Binds the search-database action to this handler: getAction returns
 * ActionImagen.SEARCH_DATABASE, and ActionHandler supplies all other behaviour.
 */
package com.brinovik.ftpos.plugin.imagen.views.database.handler;

import com.brinovik.ftpos.commons.actions.ActionHandler;
import com.brinovik.ftpos.plugin.imagen.actions.ActionImagen;

public class SearchDatabaseHandler extends ActionHandler<ActionImagen>{
	
	@Override
	public ActionImagen getAction() {
		return ActionImagen.SEARCH_DATABASE;
	}

}
