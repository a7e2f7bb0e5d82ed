/*
 * Supplies the prototype search rows. Each search asks the manager for prototypes that match the
 * filter text and the item flag fixed at construction. Every result is wrapped in a
 * PrototipoSearchGridRow, in the order the manager returns them.
 */
package com.brinovik.ftpos.commons.search.prototipo;

import com.brinovik.ftpos.commons.search.AsyncProvider;
import com.brinovik.ftpos.prototipo.manager.IPrototipoManager;
import com.brinovik.ftweb.domain.manager.IPaginableManager;
import com.brinovik.ftweb.prototipos.modelo.Prototipo;

import java.util.ArrayList;
import java.util.List;

public class PrototipoAsyncProvider extends AsyncProvider<PrototipoSearchGridRow> {

	private final IPrototipoManager manager;
	private final Boolean item;

	public PrototipoAsyncProvider(IPrototipoManager manager,Boolean item) {
		this.manager = manager;
		this.item=item;
	}

	@Override
	protected IPaginableManager getManager() {
		return manager;
	}

	@Override
	public List<PrototipoSearchGridRow> search() {

		// The item flag given to the constructor is forwarded on every search, so one provider
		// instance always queries with the same flag.
		List<Prototipo> elementos=manager.findByName(getFilter().getTextFilter(),item);
		
		ArrayList<PrototipoSearchGridRow> result = new ArrayList<PrototipoSearchGridRow>();
		for (Prototipo elem: elementos) {
			PrototipoSearchGridRow row=new PrototipoSearchGridRow(elem);
			result.add(row);
		}
		
		return result;
	}

	/**
	 * Overrides the base answer with false for this provider.
	 */
	protected boolean isFilterTextUpperCased() {
		return false;
	}

}
