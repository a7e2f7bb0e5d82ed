package com.brinovik.ftweb.gestion.producto;

import com.ia.wf.forms.ValidationException;
import com.brinovik.ftweb.domain.manager.IBasicManager;
import com.brinovik.ftweb.domain.manager.PaginatedResult;
import com.brinovik.ftweb.gestion.grupo.modelo.NodoPorGrupo;

import java.util.Map;

/**
 * Manager for node-group links. saveAtNode and deleteAtNode change one link without sending the
 * whole node with its children.
 */
public interface INodoPorGrupoManager extends IBasicManager<NodoPorGrupo> {

	/**
	 * Lookup by id. findGenericNodoPorGrupoById is a separate lookup by the same id.
	 */
	public NodoPorGrupo findNodoPorGrupoById(Long id);

	public NodoPorGrupo findGenericNodoPorGrupoById(Long id);

	/**
	 * Agrega un nxg en el nodo pasado, la idea es llamar a este metodo para no mandar el nodo con todos sus hijos al servidor.
	 * 
	 * @param nodoPorGrupo
	 *            el nxg que quiero agregar.
	 * @throws ValidationException
	 */

	void saveAtNode(NodoPorGrupo nodoPorGrupo) throws ValidationException;

	/**
	 * Borra un nxg en el nodo pasado, la idea es llamar a este metodo para no mandar el nodo con todos sus hijos al servidor.
	 * 
	 * @param nodoPorGrupo
	 *            el nxg que quiero borrar.
	 * @throws ValidationException
	 */
	void deleteAtNode(NodoPorGrupo nodoPorGrupo) throws ValidationException;

	/**
	 * Devuelve los nodoPorGrupo, utilizando multiples filtros.
	 * El campo grupo dentro del objeto se puede no setear, en ese caso el filtro para buscar sera grupoProducto (seteable como filtro)
	 * @param filtros
	 * @param orderField
	 * @param ascendingOrder
	 * @param firstResult
	 * @param maxResults
	 * @return la pagina de nodoPorGrupo encontrados
	 */

	public PaginatedResult<? extends NodoPorGrupo> findNodoPorGruposDeProductosPaginated(Map<String, Object> filtros, String orderField, boolean ascendingOrder, int firstResult, int maxResults);

}
