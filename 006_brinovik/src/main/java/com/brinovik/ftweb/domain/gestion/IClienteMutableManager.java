/*
 * Contract for finding, checking and storing Cliente entities, adding full client loads to the
 * generic entity manager. Searches take a model client as filter, the node ids and the session
 * node. They return paged results, paged either by explicit order, direction, page and
 * rows-per-page arguments or by a PaginationConstraints object. save takes a node and update does
 * not; both may throw ValidationException.
 */
package com.brinovik.ftweb.domain.gestion;

import com.ia.wf.forms.ValidationException;
import com.brinovik.ftweb.domain.manager.PaginatedResult;
import com.brinovik.ftweb.domain.manager.PaginationConstraints;
import com.brinovik.ftweb.gestion.entidad.cliente.modelo.Cliente;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadRelacionBase;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;

import java.util.List;
import java.util.Map;

public interface IClienteMutableManager extends IEntidadManager<Cliente, EntidadRelacionBase>{

	/**
	 * Metodo buscador de objetos completos que cumplan con el modelo
	 * @param entidadModelo (deberia ser el mismo que el managedsearch.modelo)
	 */
	public PaginatedResult<Cliente> findForSearchesClienteFull(
			Cliente entidadModelo,
			List<Long> nodos,
			Nodo nodoSesion,
			String orderField,
			boolean ascending,
			int page,
			int rpp);
	
	public Cliente findByIdClienteFull(Long entityId, Nodo nodoActualSession) ;

	/**
	 * Gives the outcome as a String for the client in the session node.
	 */
	public String validateConflicts(Cliente currentInstance2, Nodo nodoSesion);
	public void save(Cliente modelo, Nodo nodo) throws ValidationException ;

	public void update(Cliente instanceToSave) throws ValidationException;
	
	/**
	 * The map variants add a criteria map and the session user's node as a String next to the
	 * model client.
	 */
	public PaginatedResult<Cliente> findForSearchesClienteFullMap(Map<String, Object> criteriaMap, Cliente entidadModelo, String nodoSesionUsuario, List<Long> nodos, Nodo nodoSesion, String orderField, boolean ascending, int page, int rpp);
	public PaginatedResult<Cliente> findForSearchesClienteFullMap(Map<String, Object> criteriaMap, 
																  Cliente entidadModelo,
																  String nodoSesionUsuario, 
																  List<Long> nodos, 
																  Nodo nodoSesion, 
																  PaginationConstraints restricciones);
}
