/*
 * Looks up users for a search grid: search() takes the filter's free text and the hierarchical
 * code of the session node, asks the user manager for matching SegUsuario records and wraps each
 * one in a UsuarioSearchGridRow. The rows follow the iteration order of the returned Set.
 * getManager hands the same user manager to AsyncProvider as its paging manager.
 */
package com.brinovik.ftpos.commons.search.usuario;

import com.brinovik.ftpos.commons.search.AsyncProvider;
import com.brinovik.ftpos.usuario.manager.IFTPosUsuarioManager;
import com.brinovik.ftweb.domain.gestion.INodoManager;
import com.brinovik.ftweb.domain.manager.IPaginableManager;
import com.brinovik.seguridadHiber.model.SegUsuario;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class UsuarioAsyncProvider extends AsyncProvider<UsuarioSearchGridRow> {

	private final IFTPosUsuarioManager manager;
	private final INodoManager nodoManager;

	public UsuarioAsyncProvider(IFTPosUsuarioManager manager,
			INodoManager nodoManager) {
		this.manager = manager;
		this.nodoManager = nodoManager;
	}

	@Override
	protected IPaginableManager getManager() {
		return manager;
	}

	@Override
	public List<UsuarioSearchGridRow> search() {
		// Both arguments are read on every call, so the session node must be set before searching.
		Set<SegUsuario> elementos = manager.getPersonas(
				this.getFilter().getTextFilter(),
				nodoManager.getNodoSesion().getCodigoJerarquico());
		ArrayList<UsuarioSearchGridRow> result = new ArrayList<UsuarioSearchGridRow>();
		for (SegUsuario elem : elementos) {
			UsuarioSearchGridRow row = new UsuarioSearchGridRow(elem);
			result.add(row);
		}
		return result;
	}
}
