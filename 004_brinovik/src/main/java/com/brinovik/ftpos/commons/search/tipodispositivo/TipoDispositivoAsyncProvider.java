/*
 * Feeds the device-type search dialog. search asks the manager for each TipoDispositivo whose
 * description matches the dialog's text filter and wraps each one in a grid row, keeping the
 * manager's order. getManager hands the same manager to the AsyncProvider base as its paginable
 * manager.
 */
package com.brinovik.ftpos.commons.search.tipodispositivo;

import com.brinovik.ftpos.commons.search.AsyncProvider;
import com.brinovik.ftweb.domain.gestion.ITipoBasicManager;
import com.brinovik.ftweb.domain.manager.IPaginableManager;
import com.brinovik.ftweb.spool.TipoDispositivo;

import java.util.ArrayList;
import java.util.List;

public class TipoDispositivoAsyncProvider extends AsyncProvider<TipoDispositivoSearchGridRow>
{
	private final ITipoBasicManager<TipoDispositivo> manager;

	public TipoDispositivoAsyncProvider(ITipoBasicManager<TipoDispositivo> manager) {
		this.manager = manager;
	}

	@Override
	protected IPaginableManager getManager() {
		return this.manager;
	}

	@Override
	public List<TipoDispositivoSearchGridRow> search()
	{
		// If nothing matches, the result is an empty row list; a new list is built on every call.
		List<TipoDispositivo> elementos = this.manager.findByDescription(getFilter().getTextFilter());
		ArrayList<TipoDispositivoSearchGridRow> result = new ArrayList<>();
		TipoDispositivoSearchGridRow row;

		for(TipoDispositivo elem : elementos){
			row = new TipoDispositivoSearchGridRow(elem);

			result.add(row);
		}

		return result;
	}


	protected boolean isFilterTextUpperCased() {
		return false;
	}

}
