/*
 * Supplies a search dialog with an already-built list of grid-order rows. Each search returns a
 * new ArrayList holding the held collection's elements, with no filtering.
 */
package com.brinovik.ftpos.commons.search.order;

import com.brinovik.ftpos.commons.search.ExistingListAsyncProvider;
import com.brinovik.ftweb.app.manager.TipoBasic;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class GridOrderAsyncProvider <T extends TipoBasic> extends ExistingListAsyncProvider<GridOrderGridRow, GridOrderGridRow> {

	public GridOrderAsyncProvider(Collection<GridOrderGridRow> list) {
		super(list);
	}

	@Override
	protected List<GridOrderGridRow> search() {
		return new ArrayList<GridOrderGridRow>(this.list);
	}
}
