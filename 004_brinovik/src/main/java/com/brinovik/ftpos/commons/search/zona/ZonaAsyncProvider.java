/*
 * Search provider for the zona dialog. It passes the dialog's text filter to the entity manager's
 * findForSearchs and wraps each returned Cliente in a ZonaRow. Before wrapping, it initializes the
 * phones, addresses, grouping entity and default node, because the ZonaRow constructor reads all
 * four.
 */
package com.brinovik.ftpos.commons.search.zona;

import com.brinovik.ftpos.commons.search.AsyncProvider;
import com.brinovik.ftweb.domain.gestion.IEntidadManager;
import com.brinovik.ftweb.domain.manager.IPaginableManager;
import com.brinovik.ftweb.gestion.entidad.cliente.modelo.Cliente;

import java.util.ArrayList;
import java.util.List;

public class ZonaAsyncProvider extends AsyncProvider<ZonaRow> {

	private final IEntidadManager manager;

	public ZonaAsyncProvider( IEntidadManager manager ) {
		this.manager = manager;
	}
	
	@Override
	protected IPaginableManager getManager() {
		return manager;
	}

	@Override
	public java.util.List<ZonaRow> search() {
		List<Cliente> elementos = manager.findForSearchs( getFilter().getTextFilter() );
		ArrayList<ZonaRow> result = new ArrayList<ZonaRow>();
		for( Cliente elem : elementos ) {
			manager.initialize( elem, elem.getTelefonos() );
			manager.initialize( elem, elem.getDirecciones() );
			manager.initialize( elem, elem.getEntidadAgrupadora() );
			manager.initialize( elem, elem.getNodoDefault() );
			ZonaRow zonaRow = new ZonaRow( elem );
			result.add( zonaRow );
		}
		return result;
	}

	/**
	 * Overrides the hook so it reports that the filter text is not upper-cased.
	 */
	protected boolean isFilterTextUpperCased() {
		return false;
	}
}
