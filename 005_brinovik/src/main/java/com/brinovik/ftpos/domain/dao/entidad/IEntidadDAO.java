package com.brinovik.ftpos.domain.dao.entidad;

import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;

import java.util.List;
import java.util.Map;

/**
 * Search queries shared by DAOs of Entidad subtypes. T is the concrete type each list returns.
 */
public interface IEntidadDAO<T extends Entidad> {

	/**
	 * The overloads take a text filter, a map of generic filter values, or both, plus an order and
	 * a grouping entity id.
	 */
	List<T> findForSearchs( String filtro, String orden, Long idEntidadAgrupadora);

	List<T> findForSearchs( Map<String, Object> filtroGenerico, String orden, Long idEntidadAgrupadora);

	List<T> findForSearchs( String filtro, Map<String, Object> filtroGenerico, String orden, Long idEntidadAgrupadora);

	/**
	 * Row count for the same text filter, order and grouping id as the matching findForSearchs.
	 */
	int findForSearchsCount( String filtro, String orden, Long idEntidadAgrupadora);

	/**
	 * Consulta con GROUP BY agrupando por nodo y entidad (datosEntidad.id).
	 * En la consulta se hace uso del ocultamiento por entidad, emulando a las view SQL, usando INNER JOIN 
	 * en vez de OUTER JOIN (que usa la view SQL), y esperando que todas las entidades tengan nodos.
	 * IMPORTANTE: esto solo funciona si se incluyen los nodos activos e inactivos.
	 */
	List<Long> findIdsForSearchs(Entidad datosEntidad, String filtro, List<Long> idsEntidad, Nodo nodoFiltro, Long idSucursal, String orden, boolean incluirInactivos);
	
	/**
	 * Consulta con GROUP BY agrupando por nodo y entidad (datosEntidad.id).
	 * En la consulta se hace uso del ocultamiento por entidad, emulando a las view SQL, usando INNER JOIN 
	 * en vez de OUTER JOIN (que usa la view SQL), y esperando que todas las entidades tengan nodos.
	 * IMPORTANTE: esto solo funciona si se incluyen los nodos activos e inactivos.
	 */
	List<Long> findIdsForSearchs(Entidad datosEntidad, String filtro, List<Long> idsEntidad, Nodo nodoFiltro, Long idSucursal, String orden, boolean incluirInactivos, Long idFiltro);

	/**
	 * Map variant of findIdsForSearchs. Note that the map of generic filter values comes first
	 * here.
	 */
	List<Long> findIdsForSearchsMap(Map<String, Object> filtroGenerico, Entidad datosEntidad, String filtro, List<Long> idsEntidad, Nodo nodoFiltro, Long idSucursal, String orden, boolean incluirInactivos, Long idFiltro);

	/**
	 * Same as above, without idFiltro.
	 */
	List<Long> findIdsForSearchsMap(Map<String, Object> filtroGenerico, Entidad datosEntidad, String filtro, List<Long> idsEntidad, Nodo nodoFiltro, Long idSucursal, String orden, boolean incluirInactivos);

}
