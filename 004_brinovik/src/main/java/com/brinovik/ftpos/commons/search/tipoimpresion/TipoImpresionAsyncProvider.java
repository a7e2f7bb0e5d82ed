/*
 * Feeds the print-type search dialog. Each TipoImpresion the manager finds by description for the
 * dialog's text filter becomes one grid row, in the manager's order. getManager exposes that same
 * manager to the AsyncProvider base.
 */
package com.brinovik.ftpos.commons.search.tipoimpresion;

import com.brinovik.ftpos.commons.search.AsyncProvider;
import com.brinovik.ftweb.domain.gestion.ITipoBasicManager;
import com.brinovik.ftweb.domain.manager.IPaginableManager;
import com.brinovik.ftweb.spool.TipoImpresion;

import java.util.ArrayList;
import java.util.List;

public class TipoImpresionAsyncProvider extends AsyncProvider<TipoImpresionSearchGridRow>
{
	private final ITipoBasicManager<TipoImpresion> manager;

	public TipoImpresionAsyncProvider(ITipoBasicManager<TipoImpresion> manager) {
		this.manager = manager;
	}

	@Override
	protected IPaginableManager getManager() {
		return this.manager;
	}

	@Override
	public List<TipoImpresionSearchGridRow> search()
	{
		// Each entity becomes one row, with no sorting or de-duplication, and a new list is
		// returned on each call.
		List<TipoImpresion> elementos = this.manager.findByDescription(getFilter().getTextFilter());
		ArrayList<TipoImpresionSearchGridRow> result = new ArrayList<>();
		TipoImpresionSearchGridRow row;

		for(TipoImpresion elem : elementos){
			row = new TipoImpresionSearchGridRow(elem);

			result.add(row);
		}

		return result;
	}


	protected boolean isFilterTextUpperCased() {
		return false;
	}

}
