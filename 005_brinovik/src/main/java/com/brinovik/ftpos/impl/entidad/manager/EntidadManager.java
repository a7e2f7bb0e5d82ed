/*
 * Stores and queries entities of type T and their relations of type R, on top of SimpleManager.
 * Searches resolve the entity type id once through tipoEntidadManager and cache it. They narrow
 * results by the session node's hierarchical code, or by the parent nodes that the node manager
 * returns, and hand the found id lists to getPage for paging. The flag-driven save takes
 * addresses, phones and relations off the entity and saves the entity and its node link. It then
 * saves and deletes those children through their own managers and puts the saved sets back on the
 * entity. Duplicate-CUIT checks reuse the map search and leave out the entity's own id.
 */
package com.brinovik.ftpos.impl.entidad.manager;

import com.ia.wf.forms.ValidationException;
import com.ia.wf.services.ExtraMessagesException;
import com.brinovik.ftpos.domain.dao.entidad.IEntidadDAO;
import com.brinovik.ftpos.gestion.entidad.modelo.EntidadRelacion;
import com.brinovik.ftpos.saldo.manager.ISaldoManager;
import com.brinovik.ftweb.app.CommonDataProvider;
import com.brinovik.ftweb.domain.gestion.EntidadHelper;
import com.brinovik.ftweb.domain.gestion.IEntidadManager;
import com.brinovik.ftweb.domain.gestion.INodoManager;
import com.brinovik.ftweb.domain.gestion.INodoPorEntidadManager;
import com.brinovik.ftweb.domain.gestion.ITipoEntidadManager;
import com.brinovik.ftweb.domain.manager.IBasicManager;
import com.brinovik.ftweb.domain.manager.PaginatedResult;
import com.brinovik.ftweb.domain.manager.PaginationConstraints;
import com.brinovik.ftweb.domain.manager.SimpleManager;
import com.brinovik.ftweb.gestion.entidad.cliente.modelo.Cliente;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadComercial;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadRelacionBase;
import com.brinovik.ftweb.gestion.entidad.modelo.ICuitValidator;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoPorEntidad;
import com.brinovik.ftweb.gestion.modelo.Direccion;
import com.brinovik.ftweb.gestion.modelo.Telefono;
import com.brinovik.ftweb.operaciones.saldos.modelo.Saldo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Transactional;

/**
 * T is the entity class given to the constructor; R is the relation type that the relation finders
 * return, obtained by casting the single EntidadRelacion manager.
 */
public class EntidadManager<T extends Entidad, R extends EntidadRelacionBase> extends SimpleManager<T> implements IEntidadManager<T, R>,
		ICuitValidator {

	@Autowired ITipoEntidadManager tipoEntidadManager;
	
	/**
	 * Id read by getEntidadDefault and isEntidadDefault; it must be set through the setter before
	 * either is called.
	 */
	protected Long idEntidadDefault;
	
	@Autowired protected INodoPorEntidadManager nodoPorEntidadManager;
	
	/**
	 * Filled on the first getIdTipoEntidad call; a subclass that presets it skips the lookup.
	 */
	protected Long idTipoEntidad;
	
	protected ISaldoManager saldoManager;
	
	@Autowired protected IBasicManager<EntidadRelacion> entidadRelacionManager; 
	
	@Autowired private IBasicManager<Direccion> direccionManager;

	@Autowired private IBasicManager<Telefono> telefonoManager;
	
	/**
	 * Overwritten on every getEntidadDefault call, so it only holds the last loaded value.
	 */
	protected transient T entidadDefault;
	
	public EntidadManager(Class<T> type) {
		super(type);
	}

	public ITipoEntidadManager getTipoEntidadManager() {
		return tipoEntidadManager;
	}

	public void setTipoEntidadManager(ITipoEntidadManager tipoEntidadManager) {
		this.tipoEntidadManager = tipoEntidadManager;
	}

	public INodoManager getNodoManager() {
		return nodoPorEntidadManager.getNodoManager();
	}

	/**
	 * The node manager always comes from nodoPorEntidadManager, so this setter stores nothing.
	 */
	public void setNodoManager(INodoManager nodoManager) {
	}

	@Override
	public INodoPorEntidadManager getNodoPorEntidadManager() {
		return nodoPorEntidadManager;
	}

	public void setNodoPorEntidadManager(INodoPorEntidadManager nodoPorEntidadManager) {
		this.nodoPorEntidadManager = nodoPorEntidadManager;
	}

	public void setSaldoManager(ISaldoManager saldoManager) {
		this.saldoManager = saldoManager;
	}
	
	public void setEntidadRelacionManager(IBasicManager<EntidadRelacion> entidadRelacionManager) {
		this.entidadRelacionManager = entidadRelacionManager;
	}

    /**
     * Unchecked cast: the one EntidadRelacion manager is exposed as a manager of R, and the cast
     * is not checked at runtime.
     */
    @SuppressWarnings("unchecked")
	public IBasicManager<R> getEntidadRelacionManager() {
        return (IBasicManager<R>) entidadRelacionManager;
    }

    
	public Long getIdEntidadDefault() {
		return idEntidadDefault;
	}
	
	public void setIdEntidadDefault(Long idEntidadDefault) {
		this.idEntidadDefault = idEntidadDefault;
	}
	
	@Override
	public T getEntidadDefault() {
		// Reloads through findById on every call instead of reusing the field.
		entidadDefault = findById(idEntidadDefault);
		return entidadDefault;
	}
	
	@Override
	public boolean isEntidadDefault( Entidad entidad ) {
		if (entidad == null) {
			return false;
		}	
		// The cast requires the default entity to be a Cliente; the match is by id, so an argument
		// with a null id yields false.
		Cliente consumidorFinal = (Cliente)getEntidadDefault();
		return consumidorFinal.getId().equals( entidad.getId());
	}	

	public Long getIdTipoEntidad() {
		if (idTipoEntidad == null) {
			// The type id is looked up from the managed class once and then cached in the field.
			idTipoEntidad = tipoEntidadManager.getTipoEntidad(type).getId();
		}
		return idTipoEntidad;
	}

	private IEntidadDAO<T> getEntidadDao() {
		// Requires that the configured DAO implements IEntidadDAO; otherwise the cast fails when a
		// search is made.
		return (IEntidadDAO<T>) super.getDao();
	}

	public List<T> findForSearchs( String filter ) {
		if (logger.isDebugEnabled()) {
			logger.debug("findForSearchs("+filter+"):"+type+"; maxRows="+getDao().getMaxRows());
		}
		// Results are scoped to the session node's hierarchical code and to this manager's entity
		// type.
		return getEntidadDao().findForSearchs(filter, getNodoManager().getNodoSesion().getCodigoJerarquico(), getIdTipoEntidad());
	}

	public List<T> findForSearchs(Map<String, Object> map) {
		return findForSearchs(map, getNodoManager().getNodoSesion().getCodigoJerarquico());
	}
	
	@Override
	public List<T> findForSearchs(Map<String, Object> map, String codigoJerarquico) {
		if (logger.isDebugEnabled()) {
			logger.debug("findForSearchs("+map+","+codigoJerarquico+"):"+type+"; maxRows="+getDao().getMaxRows());
		}
		return getEntidadDao().findForSearchs(map, codigoJerarquico, getIdTipoEntidad());
	}
	
	public List<T> findForSearchs( String filter, Map<String, Object> map ) {
		if (logger.isDebugEnabled()) {
			logger.debug("findForSearchs("+filter+","+map+"):"+type+"; maxRows="+getDao().getMaxRows());
		}
		return getEntidadDao().findForSearchs(filter, map, getNodoManager().getNodoSesion().getCodigoJerarquico(), getIdTipoEntidad());
	}
	
	public int findForSearchsCount( String filter ) {
		if (logger.isDebugEnabled()) {
			logger.debug("findForSearchsCount("+filter+"):"+type+"; maxRows="+getDao().getMaxRows());
		}
		return getEntidadDao().findForSearchsCount(filter, getNodoManager().getNodoSesion().getCodigoJerarquico(), getIdTipoEntidad());
	}
	
	@Override
	public PaginatedResult<T> findByNameIlikePaginated(String nombre, Map<String, Object> modifierFilters,
			String orderField, boolean ascendingOrder, int firstResult, int maxResults) {
		// The id search runs on the plain DAO without the entity-type restriction; getPage then
		// loads only the requested window.
		List<Long> idsElementosEncontrados = getDao().findIdsByNameIlike(nombre, modifierFilters, orderField, ascendingOrder);
		return getPage(idsElementosEncontrados, orderField, ascendingOrder, firstResult, maxResults, this.getDao());
	}
	

	public PaginatedResult<T> findForSearches( Entidad datosEntidad, String textoBusqueda, List<Long> idsEntidades, Nodo nodo,
			PaginationConstraints pagination) {
		// Unpacks the constraints object into the explicit paging overload.
		return findForSearches( datosEntidad,  textoBusqueda,idsEntidades, nodo, 
				pagination.getOrderField(), pagination.getAscendingOrder(), pagination.getFirstResult(), 
				pagination.getMaxResults());
	}
	
	public PaginatedResult<T> findForSearches( Entidad datosEntidad, String textoBusqueda, List<Long> idsEntidades, Nodo nodo,
			String orderField, boolean ascendingOrder, int firstResult, int maxResults ) {
		// Passes a null tipoFormato.
		return findForSearches(  datosEntidad,  textoBusqueda,  idsEntidades,  nodo,
				 orderField,  ascendingOrder,  firstResult, maxResults, null);
	}		
	
	public PaginatedResult<T> findForSearches( Entidad datosEntidad, String textoBusqueda, List<Long> idsEntidades, Nodo nodo,
			String orderField, boolean ascendingOrder, int firstResult, int maxResults, Long tipoFormato ) {
		
		// Uses getIdTipoEntidad(), so the type id is resolved on first use if not yet cached.
		List<Long> idsElementosEncontrados = getEntidadDao().findIdsForSearchs(datosEntidad, textoBusqueda, idsEntidades, nodo, getIdTipoEntidad(), orderField, ascendingOrder, tipoFormato );
		return getPage(idsElementosEncontrados, orderField, ascendingOrder, firstResult, maxResults, this.getDao());
	}	
	
    @SuppressWarnings("unchecked")
    @Transactional
	public PaginatedResult<T> findForSearchesMap(Map<String, Object> mapEntidades, Cliente datosEntidad,
			String textoBusqueda, List<Long> idsEntidad, Nodo nodo, String orderField, boolean ascendingOrder,
			int firstResult, int maxResults, Long tipoFormato) {
		
		// The caller's map is changed: any existing "nodoCreacion" entry is replaced by the
		// parent-node list.
		List<Nodo> parentNodes = getNodoManager().getParentNodes(); 
		mapEntidades.put("nodoCreacion", parentNodes);
		List<Long> idsElementosEncontrados = getEntidadDao().findIdsForSearchsMap(mapEntidades, datosEntidad, textoBusqueda, idsEntidad, nodo, getIdTipoEntidad(), orderField, ascendingOrder, tipoFormato);
		return getPage(idsElementosEncontrados, orderField, ascendingOrder, firstResult, maxResults, getDao());
	}

	@Override
	public void save(T entity, NodoPorEntidad nodoPorEntidad) throws ValidationException {
		// Saves the entity first and then its node link, as two separate saves.
		super.save(entity);
		nodoPorEntidadManager.save(nodoPorEntidad);
	}

	@Override
	@Transactional
	public void save(T entity, boolean grabarDirecciones, boolean grabarTelefonos, boolean grabarEntidadesRelacionadas ) throws ValidationException {
		// Each child set holds a copy of what is on the entity before the entity's own collections
		// are emptied.
		Set<Direccion> direcciones = new HashSet<Direccion>();
		Set<Telefono> telefonos = new HashSet<Telefono>();
		Set<EntidadRelacionBase> relaciones = new HashSet<EntidadRelacionBase>();

		if(grabarDirecciones){
			// The address and phone flags require the entity to be an EntidadComercial; both the
			// read view and the mutable collection are cleared, so the entity is saved without
			// these children.
			direcciones.addAll(((EntidadComercial)entity).getDirecciones());
			((EntidadComercial)entity).getDirecciones().clear();
			((EntidadComercial)entity).getDireccionesMutable().clear();
		}
		if(grabarTelefonos){
			telefonos.addAll(((EntidadComercial)entity).getTelefonos());
			((EntidadComercial)entity).getTelefonos().clear();
			((EntidadComercial)entity).getTelefonosMutable().clear();
		}		
		if(grabarEntidadesRelacionadas){
			relaciones.addAll(entity.getEntidadRelaciones());
			entity.getEntidadRelaciones().clear();
			entity.getEntidadRelacionesMutable().clear();
		}
		
		// Node links are always cleared; only the single getNodoPorEntidad link is saved, after
		// the entity.
		entity.getNodosPorEntidadMutable().clear();

		// Saves the entity without its children, using its forceInsert flag.
		super.save(entity, entity.isForceInsert());
		
		nodoPorEntidadManager.save(entity.getNodoPorEntidad(), entity.isForceInsert());
		
		// Children are saved only after the parent has been saved, each with its own forceInsert
		// flag.
		if(grabarDirecciones){
			for (Direccion dir : direcciones) {
				direccionManager.save(dir, dir.isForceInsert());
			}
		}
		if(grabarTelefonos){			
			for (Telefono tel: telefonos) {
				telefonoManager.save(tel, tel.isForceInsert());	
			}
		}
		if(grabarEntidadesRelacionadas){
			for (EntidadRelacionBase er: relaciones) {
				entidadRelacionManager.save((EntidadRelacion) er, er.isForceInsert());
			}
		}
		// Deletions of removed children run after all saves.
		if(grabarDirecciones){
			direccionManager.delete(((EntidadComercial)entity).getDireccionesEliminados());
		}
		if(grabarTelefonos){
			telefonoManager.delete((((EntidadComercial)entity).getTelefonosEliminados()));
		}
		if(grabarEntidadesRelacionadas){
			for (EntidadRelacionBase er: entity.getEntidadRelacionesEliminadas()) {
				entidadRelacionManager.delete((EntidadRelacion) er);
			}
		}
		// Puts the saved copies back so the caller sees the entity with its children again.
		if(grabarTelefonos){
			((EntidadComercial)entity).setTelefonos(telefonos);
		}
		if(grabarDirecciones){
			((EntidadComercial)entity).setDirecciones(direcciones);
		}
		if(grabarEntidadesRelacionadas){
			entity.setEntidadRelaciones(relaciones);
		}
	}

	public void preSave( T entidad, Nodo nodo, String compraCtaCorriente) throws ValidationException, ExtraMessagesException {
		// Helper checks run first; the common data is then stamped with the current time.
		EntidadHelper.preSave(entidad, nodo, compraCtaCorriente, this);
		CommonDataProvider.getInstance().setCommonData(entidad, new GregorianCalendar(), true, false, false );
	}
	
	public String getCuitRepetido(EntidadComercial ec, Nodo nodo) {
		// Returns an empty string when the CUIT is null or blank or no other entity uses it; the
		// search is limited to the given node's hierarchical code.
		String mensaje = "";
		if (!(ec.getCuit()==null) && !ec.getCuit().trim().equals("")) {
			List<EntidadComercial> entidadesRepetidasByCuit = getEntidadesRepetidasByCuit(ec, nodo.getCodigoJerarquico());
			mensaje = generarMensajeEntidadesRepetidasByCuit(ec,entidadesRepetidasByCuit);
		}
		return mensaje;
	}

	private List<EntidadComercial> getEntidadesRepetidasByCuit( EntidadComercial ec, String codigoJerarquico ) {
		Map<String, Object> map = new HashMap<>();
		map.put("cuit", ec.getCuit());
		// Searches by "cuit" through the map search, which also leaves out the entity's own id.
		return (List<EntidadComercial>) getEntidadesRepetidasByMapCriteria((T) ec, map, codigoJerarquico);
	}

	private String generarMensajeEntidadesRepetidasByCuit(EntidadComercial ec, List<EntidadComercial> entidadesRepetidasByCuit) {
		// For two matches A and B with CUIT c the text is "La Entidad: (A), (B), ya tiene el CUIT
		// c".
		if ( entidadesRepetidasByCuit != null && entidadesRepetidasByCuit.size()>0 ) {
			StringBuffer strBuffer = new StringBuffer();
			strBuffer.append("La Entidad: ");
			Iterator i = entidadesRepetidasByCuit.iterator();
			while (i.hasNext()) {
				EntidadComercial ec2 = (EntidadComercial) i.next();
				strBuffer.append( "(").append(ec2.toString()).append( "), " );
			}				
			strBuffer.append("ya tiene el CUIT ").append(ec.getCuit());
			return strBuffer.toString(); 
		}
		return "";
	}

	@Override
	public Saldo getSaldoActual( T entity, Nodo nodo ) {
		if (logger.isDebugEnabled()) {	
			logger.debug("getSaldoActual("+entity.getClassName()+","+nodo+")");
		}
		// saldoManager is not autowired and must be injected through setSaldoManager.
		return saldoManager.getSaldoActual(entity, nodo);
	}

	@Override
	public List<R> findEntidadRelaciones(T entidad, Map<String, Object> map) {
		if( entidad == null ) {
			return Collections.emptyList();
		}
		
		// A null map is replaced by a new one; parent nodes are added as "nodo" before the entity
		// filter.
		map = addFiltroNodosPadres(map);
		map.put("entidad", (Object)entidad);
		
		return getEntidadRelacionManager().find(map, "nodo.codigoJerarquico", false );
	}

	public List<R> findEntidadRelacionesNodo(Nodo nodo, Long idTipoRelacion) {
		if( nodo == null ) {
			return Collections.emptyList();
		}
		
		// Filters by the given node itself, not by parent nodes; the map is built from alternating
		// keys and values.
		Map<String, Object> map = map(new Object[] { "nodo", (Object)nodo, "tipoRelacion.id", (Object)idTipoRelacion });
		
		return getEntidadRelacionManager().find(map, "nodo.codigoJerarquico", false );		
	}
	
	public List<R> findEntidadRelacionesEntidad(Entidad entidad, Long idTipoRelacion) {
		if( entidad == null ) {
			return Collections.emptyList();
		}
		
		Map<String, Object> map = map(new Object[] { "entidad", (Object)entidad, "tipoRelacion.id", (Object)idTipoRelacion });
		// The return value is ignored because a non-null map is changed in place.
		addFiltroNodosPadres(map);
		return getEntidadRelacionManager().find(map, "nodo.codigoJerarquico", false );		
	}

	public List<R> findEntidadRelacionesEntidadRelacion(Entidad entidadRelacion, Long idTipoRelacion) {
		if( entidadRelacion == null ) {
			return Collections.emptyList();
		}
		
		Map<String, Object> map = map(new Object[] { "entidadRelacion", (Object)entidadRelacion, "tipoRelacion.id", (Object)idTipoRelacion });
		addFiltroNodosPadres(map);
		return getEntidadRelacionManager().find(map, "nodo.codigoJerarquico", false );		
	}
	
	public List<R> findEntidadRelaciones(Entidad entidad, Entidad entidadRelacion, Long idTipoRelacion) {
		if( entidad == null || entidadRelacion == null) {
			return Collections.emptyList();
		}
		
		Map<String, Object> map = map(new Object[] { "entidad", (Object)entidad, "entidadRelacion", (Object)entidadRelacion, "tipoRelacion.id", (Object)idTipoRelacion });
		addFiltroNodosPadres(map);
		return getEntidadRelacionManager().find(map, "nodo.codigoJerarquico", false );		
	}
	
	public List<R> findEntidadRelaciones(Long idTipoRelacion) {
		// Passing null makes addFiltroNodosPadres create the map.
		return findEntidadRelaciones(idTipoRelacion, null);
	}
	
	public List<R> findEntidadRelaciones(Long idTipoRelacion, Map<String, Object> map) {
		map = addFiltroNodosPadres(map);
		map.put("tipoRelacion.id", (Object)idTipoRelacion);
		
		return getEntidadRelacionManager().find(map, "nodo.codigoJerarquico", false );
	}
	
	
	/**
	 * Any "nodo" entry the caller put in the map is replaced by the session's parent-node list.
	 */
	protected Map<String,Object> addFiltroNodosPadres(Map<String,Object> map) {
		if(map == null) {
			map = new HashMap<>();
		}
		List<Nodo> nodosPadres = getNodoManager().getParentNodes();
		map.put("nodo", nodosPadres);
		
		return map;
	}
	
	@SuppressWarnings("unchecked")
	protected List<T> getEntidadesRepetidasByMapCriteria( T entidad, Map<String, Object > map, String codigoJerarquico ) {
		// A null map gives an empty result instead of a search.
		if ( map!=null ) {
			if ( entidad.getId() != null ) {
				// Leaves out the entity itself, so an already saved entity does not count as its
				// own duplicate.
				map.put( "id#notEqualLong", entidad.getId() );
			}
			try {
				// Any exception from the search ends in the empty list below.
				return findForSearchs(map, codigoJerarquico);
			} catch ( Exception e ) {
				// a failed search is reported as no repeated entities
			}
		}
		return new ArrayList<T>(0);
	}

	
	/**
	 * Uses the given type id instead of the cached one, so other entity types can be searched
	 * through this manager.
	 */
	public PaginatedResult<T> findForSearches( Entidad datosEntidad, String textoBusqueda, List<Long> idsEntidades, 
			Nodo nodo, String orderField, boolean ascendingOrder, int firstResult, int maxResults, Long tipoFormato, 
			Long idTipoEntidad ) {
		List<Long> idsElementosEncontrados = getEntidadDao().findIdsForSearchs(datosEntidad, textoBusqueda, 
				idsEntidades, nodo, idTipoEntidad, orderField, ascendingOrder, tipoFormato );
		return getPage(idsElementosEncontrados, orderField, ascendingOrder, firstResult, maxResults, this.getDao());
	}

	
}
