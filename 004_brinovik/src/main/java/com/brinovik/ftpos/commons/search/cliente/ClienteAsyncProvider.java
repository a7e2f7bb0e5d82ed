/*
 * Runs the customer query for the search dialog: it adds an optional phone filter, fetches matches
 * for the dialog's text filter, loads each customer's associations, wraps each customer in a grid
 * row, then fills per-node data for the whole batch. The one manager passed in serves as the
 * paging manager and as the source of the query, loading and node helpers.
 */
package com.brinovik.ftpos.commons.search.cliente;

import com.brinovik.ftpos.commons.search.AsyncProvider;
import com.brinovik.ftpos.gestion.entidad.modelo.EntidadRelacion;
import com.brinovik.ftweb.domain.gestion.IEntidadManager;
import com.brinovik.ftweb.domain.manager.IPaginableManager;
import com.brinovik.ftweb.gestion.entidad.cliente.modelo.Cliente;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class ClienteAsyncProvider extends AsyncProvider<ClienteSearchGridRow>
{

	private final IEntidadManager<Cliente, EntidadRelacion> manager;
	private final String filtroTelefono;

	public ClienteAsyncProvider(
			IEntidadManager<Cliente, EntidadRelacion> manager, String filtroTelefono)
	{

		this.manager = manager;
		this.filtroTelefono = filtroTelefono;
	}

	@Override
	protected IPaginableManager getManager()
	{
		return manager;
	}

	@Override
	public List<ClienteSearchGridRow> search()
	{
		Map<String, Object> map = null;
		if (StringUtils.isNotBlank(filtroTelefono))
		{
			// The % on both sides makes this a contains match, so "555" finds any phone holding
			// 555; with a blank phone the map stays null and only the text filter applies.
			map = manager.map("telefono", "%" + filtroTelefono + '%');
		}
		List<Cliente> elementos =  manager.findForSearchs(getFilter().getTextFilter(), map);

		ArrayList<Cliente> clientes = new ArrayList<>();
		ArrayList<ClienteSearchGridRow> result = new ArrayList<>();
		for (Cliente elem : elementos)
		{
			// Loaded here because the grid row getters read phones, addresses, grouping entity and
			// default node.
			manager.initialize(elem, elem.getTelefonos());
			manager.initialize(elem, elem.getDirecciones());
			manager.initialize(elem, elem.getEntidadAgrupadora());
			manager.initialize(elem, elem.getNodoDefault());

			ClienteSearchGridRow clienteSearchGridRow = new ClienteSearchGridRow(elem);
			result.add(clienteSearchGridRow);
			clientes.add(elem);
		}
		// Runs once after the loop, over every customer found, using the session's node.
		manager.getNodoPorEntidadManager().fillNodoPorEntidad(clientes, manager.getNodoManager().getNodoSesion());
		return result;
	}

	@Override
	protected boolean isFilterTextUpperCased()
	{
		// Returning false keeps the filter text in the case the user typed it.
		return false;
	}

}
