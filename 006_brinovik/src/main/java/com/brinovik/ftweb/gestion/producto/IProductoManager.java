/*
 * Declares the contract for a product manager over product type T and group type G, extending the
 * basic manager for T. It exposes collaborating managers through getters and declares finders that
 * return plain lists, sets, maps or paginated results. Many fill methods take a product or a
 * collection of products plus a Nodo and return void. Most read, find and fill methods carry
 * Spring transactional SUPPORTS propagation. Nested SearchListener and SimilaritySearch types,
 * registered through addSearchListener and removeSearchListener, decide per mode whether a
 * similarity search runs.
 */
package com.brinovik.ftweb.gestion.producto;

import com.brinovik.ftweb.domain.gestion.IDepositoManager;
import com.brinovik.ftweb.domain.gestion.INodoManager;
import com.brinovik.ftweb.domain.gestion.IProveedorManager;
import com.brinovik.ftweb.domain.gestion.ITipoBasicManager;
import com.brinovik.ftweb.domain.manager.IBasicManager;
import com.brinovik.ftweb.domain.manager.PaginatedResult;
import com.brinovik.ftweb.domain.manager.PaginationConstraints;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.entidad.nodo.NodoPorTipoAlicuotaIva;
import com.brinovik.ftweb.gestion.grupo.modelo.GrupoBase;
import com.brinovik.ftweb.gestion.lista.modelo.ItemListaPrecio;
import com.brinovik.ftweb.gestion.lista.modelo.ListaPrecio;
import com.brinovik.ftweb.gestion.producto.modelo.IReferenciaAProducto;
import com.brinovik.ftweb.gestion.producto.modelo.NodoPorProducto;
import com.brinovik.ftweb.gestion.producto.modelo.NodoPorProductoImagen;
import com.brinovik.ftweb.gestion.producto.modelo.NodoPorProductoPrecio;
import com.brinovik.ftweb.gestion.producto.modelo.NodoPorProductoReposicion;
import com.brinovik.ftweb.gestion.producto.modelo.ProductoBase;
import com.brinovik.ftweb.gestion.producto.modelo.ProductoCodigo;
import com.brinovik.ftweb.gestion.producto.modelo.TipoAlicuotaIva;
import com.brinovik.ftweb.imagen.manager.IImagenManager;
import com.brinovik.ftweb.operaciones.modelo.OperacionBase;
import com.brinovik.ftweb.trazabilidad.modelo.UnidadTrazable;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Administracion de la entidad de tipo <code>Producto</code>
 * 
 */
public interface IProductoManager<T extends ProductoBase, G extends GrupoBase> extends IBasicManager<T> {
	// Longitud minima del texto de filtro
	int MIN_TEXT_FILTER_LENGTH = 3;

	/**
	 * These getters take no arguments and return the collaborating managers for nodes, groups,
	 * per-product node data, offers, images and VAT rate types.
	 */
	INodoManager getNodoManager();
	
	IGrupoDeProductosManager getGrupoDeProductosManager();
	
	INodoPorProductoManager getNodoPorProductoManager();	
		
	INodoPorProductoOfertaManager getNodoPorProductoOfertaManager();
	
	IBasicManager<NodoPorProductoImagen> getNodoPorProductoImagenManager();

	ITipoBasicManager<TipoAlicuotaIva> getTipoAlicuotaIvaManager();
	
	/**
	 * Single and collection forms come in pairs throughout the interface; the collection form
	 * takes any Collection of T.
	 */
	void resetInfoProducto(T p);
	
	void resetInfoProductos(Collection<T> lp);
	
	IImagenManager getImagenManager();
	
	/**
	 * With SUPPORTS propagation, the method joins the caller's transaction when one is active and
	 * otherwise runs without one; it never starts a new transaction.
	 */
	@Transactional(propagation = Propagation.SUPPORTS)
	List<T> findByCustomParams(T productoQBE);

    /**
     * The SimilaritySearch mode travels with the filter and result spec;
     * SearchListener.doSimilaritySearch maps that mode to a yes, no or undecided answer.
     */
    @Transactional(propagation = Propagation.SUPPORTS)
    public List<T> findEnabledByNameExpression(ProductoFiltro filtro, SimilaritySearch similaritySearch, ProductoResultado productoResultado, boolean conservarOrden);

	/**
	 * The operator type is nested in ProductoDAOHelper, so callers need that helper on the
	 * classpath to build this call.
	 */
	@Transactional(propagation = Propagation.SUPPORTS)
	List<T> findEnabledByCode(String codigo, Nodo nodo, List<Long> idGrupos, ProductoDAOHelper.TIPO_BUSQUEDA_PRODUCTOS operador, boolean returnList);

	@Transactional(propagation = Propagation.SUPPORTS)
	List<T> findEnabledByNode(ProductoFiltro filtro, ProductoResultado productoResultado, boolean deshabilitados);

	@Transactional(propagation = Propagation.SUPPORTS)
	List<T> findEnabledByNameExpressionConsultaMultipleProducto(ProductoFiltroConsultaMultiple filtro, SimilaritySearch similaritySearch, ProductoResultado resultado,  boolean soloPrincipales);
	
	/**
	 * Returns a Set of G for one product in one node; the two methods below return Lists, take no
	 * Nodo and carry no transactional annotation.
	 */
	@Transactional(propagation = Propagation.SUPPORTS)
	Set<G> getGrupos(T p, Nodo nodo);
	
	List<G> getGruposYaCargados(T p);
	List<G> getGruposYaCargados(Collection<T> lp);

	/**
	 * Returns a single ProductoCodigo, while existeEnCodigosHabilitados below answers a yes or no
	 * question for a code string and carries no transactional annotation.
	 */
	@Transactional(propagation = Propagation.SUPPORTS)
	ProductoCodigo buscarCodigo(T p, Long id);

	boolean existeEnCodigosHabilitados(T p, String codigo, Long id);

	@Transactional(propagation = Propagation.SUPPORTS)
	TipoAlicuotaIva getTipoAlicuotaIva(G g);

	@Transactional(propagation = Propagation.SUPPORTS)
	NodoPorTipoAlicuotaIva getNodoPorTipoAlicuotaIva(TipoAlicuotaIva ti, Nodo n);

	/**
	 * This getter and the five after it each return one G per product and node; only getFamilias
	 * returns a List of G.
	 */
	@Transactional(propagation = Propagation.SUPPORTS)
	G getEticaVenta(T p, Nodo nodo);

	@Transactional(propagation = Propagation.SUPPORTS)
	G getOrigen(T p, Nodo nodo);

	@Transactional(propagation = Propagation.SUPPORTS)
	G getFabricante(T p, Nodo nodo);
	
	@Transactional(propagation = Propagation.SUPPORTS)
	G getDroga(T p, Nodo nodo);

	@Transactional(propagation = Propagation.SUPPORTS)
	G getDrogaPresentacion(T p, Nodo nodo);

	@Transactional(propagation = Propagation.SUPPORTS)
	G getRubro(T p, Nodo nodo);

	@Transactional(propagation = Propagation.SUPPORTS)
	List<G> getFamilias(T p, Nodo nodo);
	
	@Transactional(propagation = Propagation.SUPPORTS)
	void setGrupos(T p, Nodo nodo);

	/**
	 * fillProducto and fillProductos take a ProductoResultado along with the node, so they differ
	 * from the narrower fill methods that take only a node.
	 */
	@Transactional(propagation = Propagation.SUPPORTS)
	void fillProducto(Nodo nodo, T p, ProductoResultado resultado);

	@Transactional(propagation = Propagation.SUPPORTS)
	void fillProductos(Nodo nodo, Collection<T> lp, ProductoResultado resultado);

	@Transactional(propagation = Propagation.SUPPORTS)
	void reloadInfoProductos(Nodo nodo, Collection<T> lp, ProductoResultado resultado);

	@Transactional(propagation = Propagation.SUPPORTS)
	void fillPrecio(T p, Nodo nodo);
	
	@Transactional(propagation = Propagation.SUPPORTS)
	void fillPrecio(Collection<T> lp, Nodo nodo);
		
	@Transactional(propagation = Propagation.SUPPORTS)
	void fillConvenios(Collection<T> lp, Entidad cliente, Entidad proveedor, Entidad fabricante);
	
	/**
	 * Stock fill overloads take depot ids as a Collection of Short, while the group finders
	 * further down take a List of Long, so callers switching between them must convert the ids.
	 */
	@Transactional(propagation = Propagation.SUPPORTS)
	void fillStock(T p, Nodo nodo);
	
	@Transactional(propagation = Propagation.SUPPORTS)
	void fillStock(T p, Nodo nodo, Collection<Short> listaDepositos);
 
	@Transactional(propagation = Propagation.SUPPORTS)
	void fillStocksDepositosVisibles(T p, Nodo nodo, boolean excluirReservados, boolean ordenarPorCantidad);
 
	@Transactional(propagation = Propagation.SUPPORTS)
	void fillStocksDepositosVisibles(Collection<T> lp, Nodo nodo, boolean excluirReservados, boolean ordenarPorCantidad);

	/**
	 * Unlike the fill methods around it, cleanStock takes no Nodo and carries no transactional
	 * annotation.
	 */
	void cleanStock(Collection<T> lp);

	@Transactional(propagation = Propagation.SUPPORTS)
	void fillStock(Collection<T> lp, Nodo nodo);
	
	@Transactional(propagation = Propagation.SUPPORTS)
	void fillStock(Collection<T> lp, Nodo nodo, Collection<Short> listaDepositos);
	
	/**
	 * Takes the same two flags, excluirReservados and ordenarPorCantidad, as
	 * fillStocksDepositosVisibles.
	 */
	@Transactional(propagation = Propagation.SUPPORTS)
	void fillNodoPorProductoMasCercano(Collection<T> lp, Nodo nodo, boolean excluirReservados, boolean ordenarPorCantidad);

	@Transactional(propagation = Propagation.SUPPORTS)
	void fillPoliticaReposicionYProvForzado(T p, Nodo nodo);
	
	@Transactional(propagation = Propagation.SUPPORTS)
	void fillPoliticaReposicionYProvForzado(Collection<T> lp, Nodo nodo);

	@Transactional(propagation = Propagation.SUPPORTS)
	void fillGrupos(T p, Nodo nodo);

	@Transactional(propagation = Propagation.SUPPORTS)
	void fillGrupos(Collection<T> lp, Nodo nodo);

	@Transactional(propagation = Propagation.SUPPORTS)
	void fillNodosPorProducto(T p, Nodo nodo);

	@Transactional(propagation = Propagation.SUPPORTS)
	void fillNodosPorProducto(Collection<T> lp, Nodo nodo);
	
	@Transactional(propagation = Propagation.SUPPORTS)
	void fillNodoPorTipoAlicuotaIva(T p, Nodo nodo);

	@Transactional(propagation = Propagation.SUPPORTS)
	void fillImagen(Collection<T> lp, Nodo nodo);
	
	/**
	 * Takes only the product, with no Nodo, unlike fillImagen just above.
	 */
	@Transactional(propagation = Propagation.SUPPORTS)
	void fillImagenArchivo(T producto);
	
	@Transactional(propagation = Propagation.SUPPORTS)
	void fillImagenesGrupos(Collection<T> lp, Nodo nodo);

	@Transactional(propagation = Propagation.SUPPORTS)
	void fillMostrarEnColorProductoDeshabilitadoPorCodigoBarra(T p, Nodo nodo);

	@Transactional(propagation = Propagation.SUPPORTS)
	void fillMostrarEnColorProductoDeshabilitadoPorCodigoBarra(Collection<T> lp, Nodo nodo);

	/**
	 * Carries no transactional annotation at this level, so any transaction it joins or opens
	 * depends on how the implementation or caller sets it up.
	 */
	UnidadTrazable findOrCreateUnidadTrazable(T p, String sMoneda, String sLote,
			String sSerie, Calendar ahora, BigDecimal cantidad); 
	
	/**
	 * Since it is declared inside an interface, the nested class is implicitly public and static
	 * and can be subclassed to override either hook.
	 */
	class SearchListener {
		/**
		 * The default body is empty, so a listener that does not override it ignores the event.
		 */
		public void similaritySearchEvent() {
		}
		/**
		 * ALWAYS devuelve true; NEVER devuelve false;
		 * ASK (u otro valor) devuelve null para que decida quien llama.
		 */
		public Boolean doSimilaritySearch(SimilaritySearch similaritySearch, String textToSearch) {
			// The equals call is made on the enum constant, so a null mode does not throw and
			// falls through to null; for example, ASK yields null, NEVER yields false, and null
			// also yields null.
			if (SimilaritySearch.ALWAYS.equals(similaritySearch)) {
				return true;
			}
			if (SimilaritySearch.NEVER.equals(similaritySearch)) {
				return false;
			}
			return null;
		}
	}
	
	/**
	 * Three modes: ALWAYS forces a similarity search, NEVER blocks it, and ASK leaves the choice
	 * to the caller through a null answer.
	 */
	enum SimilaritySearch{
		ALWAYS, NEVER, ASK;
	}
	
	/**
	 * Listeners are added and removed by reference through this pair of methods.
	 */
	void addSearchListener(SearchListener sl);
	
	void removeSearchListener(SearchListener sl);

	List<T> findProductoPorNodo(Nodo nodo, int disponible);

	NodoPorProductoImagen findNodoPorProductoImagen(Long idProducto, Nodo nodo);

	Set<ItemListaPrecio> findItemsListaPrecioByProductoLista(T producto,	ListaPrecio lista);

	NodoPorProductoReposicion findNodoPorProductoReposicion(Long idProducto, Nodo nodo);

	NodoPorProducto findNodoPorProducto(Long id, Nodo nodo);

	/**
	 * Returns the cost price as a BigDecimal for one product in the given node.
	 */
	BigDecimal getPrecioCosto(T producto, Nodo localNodo);

	NodoPorProductoPrecio findNodoPorProductoPrecio(Long id, Nodo localNodo);
	
	IProveedorManager getProveedorManager();
	
	IDepositoManager getDepositoManager();

	/**
	 * The three-argument form has no flags; the five-argument overload adds soloInclusionesWeb and
	 * soloPrincipales, and the batch form takes a collection of products.
	 */
	@Transactional(propagation = Propagation.SUPPORTS)
	List<ProductoCodigo> getCodigosHabilitados(T p, Nodo nodo, Long id);
	
	@Transactional(propagation = Propagation.SUPPORTS)
	List<ProductoCodigo> getCodigosHabilitadosEnLote(Collection<T> listaProductos, Nodo nodo,Long id);

	@Transactional(propagation = Propagation.SUPPORTS)
	List<ProductoCodigo> getCodigosHabilitados(T p, Nodo nodo,Long id, boolean soloInclusionesWeb, boolean soloPrincipales);
	
	/**
	 * Returns base GrupoBase instances rather than the manager's G type, so callers get no
	 * G-specific typing here.
	 */
	@Transactional(propagation = Propagation.SUPPORTS)
	List<GrupoBase> getUbicacion(T p, Nodo nodo); 	

	IBasicManager<UnidadTrazable> getUnidadTrazableManager();

	/**
	 * Takes ProductoBase rather than T, so it accepts any product type regardless of this
	 * manager's type parameter.
	 */
	IPrecioCalculado obtenerPrecioCalculadoSegunConfiguracion(
			OperacionBase operacion, ProductoBase p);

	/**
	 * Paging here goes through PaginationConstraints, while findAllPaginated below takes raw desde
	 * and cuantos int offsets instead.
	 */
	PaginatedResult<T> findEnabledByNameExpressionPaginated(
			ProductoFiltro filtro, PaginationConstraints restricc);
	
	List<T> findEnabledFromGroups(ProductoFiltroConsultaMultiple filtro, List<Long> idsDeposito);
	
	PaginatedResult<T> findEnabledFromGroupsPaginated(ProductoFiltroConsultaMultiple filtro,
			List<Long> idsDeposito, PaginationConstraints restricc);

	PaginatedResult<T> findEnabledAndDisabledFromGroupsPaginated(ProductoFiltroConsultaMultiple filtro, 
			List<Long> idsDeposito, PaginationConstraints restricc);

	List<T> findAll(Nodo nodo, List<Long> idsDeposito, String searchText,
			boolean soloPrincipales);

	PaginatedResult<T> findAllPaginated(Nodo nodo, List<Long> idsDeposito, int desde, int cuantos, String searchText, boolean soloPrincipales);


	@Transactional(propagation = Propagation.SUPPORTS)
	void fillItemsListaPrecio(Collection<T> lp);
	
	/**
	 * Returns only Long ids for the matching filter, not loaded products.
	 */
	List<Long> findIdsEnabledFromGroups(ProductoFiltroConsultaMultiple filtro);

	List<NodoPorProductoReposicion> findProductoHerencia(List<Nodo> listNodo,
			List<Long> idsTemporadas);

	/**
	 * The three-argument overload below takes neither the node list nor the two code flags.
	 */
	PaginatedResult<T> findProductsByCustomCriteriaPaginated(ProductoFiltro pfiltro,
			PaginationConstraints restricc, Map<String, Object> customParams, List<Nodo> lstExisteTemporadaEnNodos,
			boolean incluirCodigosBloqueados, boolean obtenerCodigoBarraAlternativo);

	public PaginatedResult<T> findProductsByCustomCriteriaPaginated(ProductoFiltro pfiltro, 
			PaginationConstraints restricc, Map<String, Object> customParams);
	
	/**
	 * The wildcard lets callers pass a collection of any subtype of IReferenciaAProducto.
	 */
	List<T> getProductos(Collection<? extends IReferenciaAProducto> refs);

	/**
	 * The API fill and reload variants mirror the non-API methods above, but add soloMostrables
	 * and excluirReservados for stock.
	 */
	@Transactional(propagation = Propagation.SUPPORTS)
	void fillStockAPI(Collection<T> productos, Nodo nodo, Collection<Short> lstIdsDeposito, boolean soloMostrables, boolean excluirReservados);

	@Transactional(propagation = Propagation.SUPPORTS)
	void fillPrecioAPI(Collection<T> lp, Nodo nodo);

	@Transactional(propagation = Propagation.SUPPORTS)
	void reloadInfoProductosAPI(Nodo nodo, Collection<T> lp, ProductoResultado resultado);
	
	@Transactional(propagation = Propagation.SUPPORTS)
	void fillProductosAPI(Nodo nodo, Collection<T> lp, ProductoResultado resultado);
	
	/**
	 * Batch lookup: takes a List of Long ids and returns a Map keyed by Long, so each key appears
	 * at most once; the overload below maps each key to a single NodoPorProductoImagen.
	 */
	Map<Long, Set<NodoPorProducto>> findNodosPorProducto(List<Long> listIds, Nodo nodo);
	
	Map<Long, NodoPorProductoImagen> findNodoPorProductoImagen(List<Long> listIds, Nodo nodo);

}
