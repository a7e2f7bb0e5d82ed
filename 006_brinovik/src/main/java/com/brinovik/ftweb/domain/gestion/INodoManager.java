package com.brinovik.ftweb.domain.gestion;

import com.brinovik.ftweb.domain.manager.PaginatedResult;
import com.brinovik.ftweb.domain.manager.PaginationConstraints;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadRelacionBase;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.grupo.modelo.GrupoDeEntidades;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Nodes are themselves entities, so this manager inherits every IEntidadManager search.
 * getNodoManager is reachable from it too.
 */
public interface INodoManager extends IEntidadManager<Nodo,EntidadRelacionBase> {
	
	/**
	 * Keys for the filters maps passed to the search methods. Dotted values are property paths
	 * through a related entity, such as the creation node's id.
	 */
	public final static String EXTERNAL_CODE_FILTER_KEY = "codigoExterno";
	public final static String SHORT_NAME_FILTER_KEY = "nombreCorto";
	public final static String CREATION_NODE_FILTER_KEY = "nodoCreacion";
	public final static String CREATION_NODE_ID_FILTER_KEY = "nodoCreacion.id";
	public final static String ENTITY_TYPE_ID_FILTER_KEY = "tipoEntidad.id";
	public final static String ID_FILTER_KEY = "id";
	
	@Transactional(propagation = Propagation.SUPPORTS)
	public Nodo getNodoSesion();
	
	@Transactional(propagation = Propagation.SUPPORTS)
	public Vector<String> getVectorNodosPadres(String idNode);
	
	/**
	 * The single and collection overloads take the same three flags and forward them to the fill.
	 */
	@Transactional(propagation = Propagation.SUPPORTS)
	public void fillNodoEntidadComercial(Nodo nodo, boolean ns, boolean nt, boolean nu);
	@Transactional(propagation = Propagation.SUPPORTS)
	public void fillNodoEntidadComercial(Collection<Nodo> nodo, boolean ns, boolean nt, boolean nu);
	/**
	 * Raw return type. Callers get no compile-time check of its entity or relation types.
	 */
	@Transactional(propagation = Propagation.SUPPORTS)
	public IEntidadManager getNodoEntidadComercialManager();
	
	@Transactional
	@SuppressWarnings("unchecked")
	public List<Nodo> getNodosHijosEnGrupos(String alias, Collection<GrupoDeEntidades> listaGrupoEntidad, Nodo nodo);
	
	public List<Nodo> getNodosPorNombreSucursal(List<String> sucursales, List<Nodo> nodos);
	
    public List<Nodo> getNodosHojaDeLaRama(Nodo nodo);
    
    public List<Nodo> getNodosUltimoNivel(List<Nodo> nodos);
    
    public List<Nodo> getNodosSucursal(Nodo nodo);
	
	/**
	 * getParentNodes, obtiene nodos superiores al nodo indicado, si el nodo no tiene nodos superiores devuelve vector vacio (no null) 
	 * Ejemplo suponiendo la estructura de nodos Central->ZonaA->Sucursal1,ZonaB->Sucursal1(IV)  
	 * thisNodo=Sucursal1(IV) devuelve {Sucursal1, Zona A, CENTRAL}
	 * @param nodo: el nodo base del cual se quieren obtener sus padres
	 * @return vector de nodos, respetando la jerarquia del nodo base.  
	 */
	@Transactional(propagation = Propagation.SUPPORTS)
	public List<Nodo> getParentNodes(Nodo nodo);
	/**
	 * Overload without a node argument. The node it works on comes from the implementation, not
	 * the caller.
	 */
	@Transactional(propagation = Propagation.SUPPORTS)
	public List<Nodo> getParentNodes();
	/**
	 * getChildrenNodes, obtiene nodos inferiores al nodo indicado, si el nodo no tiene nodos inferiores devuelve vector vacio (no null) 
	 * Ejemplo suponiendo la estructura de nodos Central->ZonaA->Sucursal1,ZonaB->Sucursal1(IV)  
	 * thisNodo=CENTRAL devuelve {ZonaA, ZonaB, Sucursal1, CENTRAL}
	 * @param nodo: el nodo base del cual se quiere obtener sus hijos
	 * @return vector de nodos, respetando la jerarquia del nodo base.  
	 */
	@Transactional(propagation = Propagation.SUPPORTS)
	public List<Nodo> getChildrenNodes(Nodo nodo);
	@Transactional(propagation = Propagation.SUPPORTS)
	public List<Nodo> getChildrenNodes();
	/**
	 * getParentAndChildrenNodes, obtiene un vector de nodos padres e hijos del nodo dado
	 * Ejemplo suponiendo la estructura de nodos Central->ZonaA->Sucursal1,ZonaB->Sucursal1(IV)  
	 * thisNodo=ZonaA devuelve {ZonaA, Sucursal1, CENTRAL}
	 * @param nodo: el nodo base
	 * @return vector de nodos, con los nodos padres y los hijos del nodo base en el orden correspondiente  
	 */
	@Transactional(propagation = Propagation.SUPPORTS)
	public List<Nodo> getParentAndChildrenNodes(Nodo nodo);
    @Transactional(propagation = Propagation.SUPPORTS)
	public List<Nodo> getParentAndChildrenNodes();
    /**
     * The two flags choose whether parents, children or both are added for the given node.
     */
    @Transactional(propagation = Propagation.SUPPORTS)
	public List<Nodo> getInvolvedNodes(Nodo nodo, boolean includeParent, boolean includeChildren);

    public Entidad getEnteValidadorIRSA(Nodo nodo);
    
    public Entidad getEnteValidadorPorTipoRelacion(Nodo nodo, Long idDefinicionTipoRelacion);
    
	public void fillNodoImagen(Nodo nodo);
	
	public void fillImagenLogo(Nodo nodo);
	
	public PaginatedResult<Nodo> findByNameExpressionPaginatedWithNombreCorto(final String expression, final Map<String, Object> filters, 
			final String orderByParam, final boolean ascending, final int offset, final int size);

	public PaginatedResult<Nodo> findByExpressionPaginated(final PaginationConstraints paginationConstraints,
			final Map<String, Object> filters, final String expression, final List<Long> selectedItemIds);

	/**
	 * Declared without modifiers, but interface methods are implicitly public and abstract like
	 * the rest.
	 */
	List<Long> getInvalidNodeIds(final Nodo selectedNodo, final List<Long> requestedNodeIds);
}
