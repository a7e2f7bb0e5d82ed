/*
 * Declares the shared contract for managers of entity type T that also own relations of type R, on
 * top of the basic operations of IBasicManager. Callers reach the related managers for entity
 * types, relations, node assignments and nodes through getters. They then search by free text,
 * parameter maps or paginated filters, and persist through save overloads that add a node
 * assignment or validation, audit and cascade switches. Readers and searches are SUPPORTS, so they
 * join a caller's transaction when one is active and run without one otherwise. The two setters
 * are REQUIRED and start a transaction if none is active.
 */
package com.brinovik.ftweb.domain.gestion;

import com.ia.wf.forms.ValidationException;
import com.brinovik.ftweb.domain.manager.IBasicManager;
import com.brinovik.ftweb.domain.manager.PaginatedResult;
import com.brinovik.ftweb.domain.manager.PaginationConstraints;
import com.brinovik.ftweb.gestion.entidad.cliente.modelo.Cliente;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadBase;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadRelacionBase;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoPorEntidad;
import com.brinovik.ftweb.operaciones.saldos.modelo.Saldo;

import java.util.List;
import java.util.Map;

import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * T is bound to EntidadBase and R to EntidadRelacionBase; INodoManager fixes them to Nodo and
 * IProveedorManager to EntidadThin, both with EntidadRelacionBase.
 */
public interface IEntidadManager<T extends EntidadBase, R extends EntidadRelacionBase> extends IBasicManager<T>
{
	public ITipoEntidadManager getTipoEntidadManager();
	
	/**
	 * Typed on R, the same relation type that the findEntidadRelaciones family returns.
	 */
	public IBasicManager<R> getEntidadRelacionManager();
	
	@Transactional(propagation = Propagation.SUPPORTS)
	public INodoPorEntidadManager getNodoPorEntidadManager();
	
	@Transactional(propagation = Propagation.SUPPORTS)
	public INodoManager getNodoManager();
	
	@Transactional(propagation = Propagation.REQUIRED)
	public void setNodoManager(INodoManager nodoManager);
	
	@Transactional(propagation = Propagation.SUPPORTS)
	public Long getIdEntidadDefault();
	
	@Transactional(propagation = Propagation.REQUIRED)
	public void setIdEntidadDefault(Long idEntidadDefault);
	
	@Transactional(propagation = Propagation.SUPPORTS)
	public T getEntidadDefault();
	
	@Transactional(propagation = Propagation.SUPPORTS)
	public boolean isEntidadDefault(Entidad entidad);
	
	@Transactional(propagation = Propagation.SUPPORTS)
	public List<T> findForSearchs(String subSearch);
	
	@Transactional(propagation = Propagation.SUPPORTS)
	public List<T> findForSearchs(Map<String, Object> params);
	
	@Transactional(propagation = Propagation.SUPPORTS)
	public List<T> findForSearchs(Map<String, Object> params, String nombre);
	
	@Transactional(propagation = Propagation.SUPPORTS)
	public List<T> findForSearchs(String subSearch,  Map<String, Object> params);
	
	/**
	 * Paginated search by an entity, a client name, a list of client ids and a node; firstResult
	 * and maxResults bound the page, and the next overload takes the same bounds packed into
	 * PaginationConstraints.
	 */
	@Transactional(propagation = Propagation.SUPPORTS)
	public PaginatedResult<T> findForSearches(final Entidad cliente, final String NombreCliente, final List<Long> idClienteLista, final Nodo nodo, final String nombre, final boolean inactivo, final int firstResult, final int maxResults);
	@Transactional(propagation = Propagation.SUPPORTS)
	public PaginatedResult<T> findForSearches(final Entidad cliente, final String NombreCliente, List<Long> idClienteLista, final Nodo nodo, final PaginationConstraints constraints);
	
	@Transactional(propagation = Propagation.SUPPORTS)
	public int findForSearchsCount(String subSearch);
	
	@Transactional(propagation = Propagation.SUPPORTS)
	public PaginatedResult<T> findByNameIlikePaginated(String name, Map<String, Object> params, String property, boolean isAscendent, int offset, int size);
	
	/**
	 * Both save overloads are SUPPORTS and declare ValidationException, so a failed validation
	 * reaches the caller as a checked exception, and the write joins the caller's transaction only
	 * when one is open.
	 */
	@Transactional(propagation = Propagation.SUPPORTS)
	public void save(T e, NodoPorEntidad nodoPorEntidad) throws ValidationException;
	
	@Transactional(propagation = Propagation.SUPPORTS)
	public void save(T e, boolean validation, boolean audit, boolean onCascade) throws ValidationException;
	
	@Transactional(propagation = Propagation.SUPPORTS)
	public Saldo getSaldoActual(T cliente, Nodo nodo);

	/**
	 * None of the relation lookups from here on carry a transactional annotation in this
	 * interface.
	 */
	public List<R> findEntidadRelaciones(T entidad, Map<String, Object> filters);

	public List<R> findEntidadRelacionesNodo(Nodo nodo, Long idTipoRelacionNodo);
	public List<R> findEntidadRelacionesEntidad(Entidad entidad, Long idTipoRelacionLocal);
	public List<R> findEntidadRelacionesEntidadRelacion(Entidad entidad, Long idTipoRelacionTipoRelacion);
	public List<R> findEntidadRelaciones(Entidad entidadTipoRelacion, Entidad entidadRemota, Long idDefinicion);
	public List<R> findEntidadRelaciones(Long idDefinicion);
	public List<R> findEntidadRelaciones(Long idDefinicion, Map<String, Object> filters);

	/**
	 * Same search as the eight-argument overload plus a creation-node id; the next overload adds a
	 * relation type id on top of that.
	 */
	public PaginatedResult<T> findForSearches(final Entidad cliente, final String NombreCliente, final List<Long> idClienteLista, final Nodo nodo, final String nombre, final boolean inactivo, final int firstResult, final int maxResults, Long idNodoCreacion);
	public PaginatedResult<T> findForSearches(final Entidad cliente, final String NombreCliente, final List<Long> idClienteLista, final Nodo nodo, final String nombre, final boolean inactivo, final int firstResult, final int maxResults, Long idNodoCreacion, Long idTipoRelacion);

	/**
	 * Takes its filters as a string-keyed map instead of positional arguments, together with
	 * selected item ids, an inactive flag, page bounds and a relation type id.
	 */
	public PaginatedResult<T> findForSearchesMap(Map<String, Object> jsonFilters, Cliente entidad, String customSearch, List<Long> selectedItemIds, Nodo nodo,
			String field, boolean includeInactive, int firstResult, int maxResults, Long idTipoRelacion);

}
