/*
 * Finds products and fills them with data that depends on a node: prices, stock, images,
 * price-list items, offers, groups, the VAT rate per node and a flag for showing disabled products
 * in color. It also works out agreement coverage and the selling price for an operation. Search
 * methods get products or ids from the product DAO and page over the ids. fillProductos,
 * fillProductosAPI or fillProducto then run the fill steps that the ProductoResultado flags
 * select. Most fill steps skip products that already hold the data, so resetInfoProducto must run
 * first to force a reload. The instance also keeps two lazy VAT caches and a list of search
 * listeners.
 */
package com.brinovik.ftpos.impl.gestion.manager;

import com.ia.wf.forms.ValidationException;
import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.ftpos.app.config.ApplicationConfigurationsFormatters;
import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.convenio.manager.IConvenioManager;
import com.brinovik.ftpos.domain.dao.producto.IProductoDAO;
import com.brinovik.ftpos.gestion.entidad.sucursal.modelo.PuestoVentaThin;
import com.brinovik.ftpos.gestion.grupo.modelo.Grupo;
import com.brinovik.ftpos.gestion.producto.modelo.GrupoProducto;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.parametro.Parametro;
import com.brinovik.ftpos.stock.manager.IStockManager;
import com.brinovik.ftpos.trazabilidad.IUnidadTrazableManager;
import com.brinovik.ftpos.valores.convenio.modelo.ItemConvenio;
import com.brinovik.ftpos.valores.promocion.modelo.ItemPromocion;
import com.brinovik.ftweb.app.CommonDataProvider;
import com.brinovik.ftweb.app.manager.Parametros;
import com.brinovik.ftweb.contrato.modelo.Contrato;
import com.brinovik.ftweb.contrato.modelo.ContratoCoberturaDescuento;
import com.brinovik.ftweb.contrato.modelo.ContratoConvenio;
import com.brinovik.ftweb.contrato.modelo.ContratoConvenioCodigo;
import com.brinovik.ftweb.contrato.modelo.ContratoGrupo;
import com.brinovik.ftweb.contrato.modelo.ContratoProducto;
import com.brinovik.ftweb.contrato.promocion.PromocionPrioridad;
import com.brinovik.ftweb.domain.gestion.IDepositoManager;
import com.brinovik.ftweb.domain.gestion.INodoManager;
import com.brinovik.ftweb.domain.gestion.IProveedorManager;
import com.brinovik.ftweb.domain.gestion.ITipoBasicManager;
import com.brinovik.ftweb.domain.manager.IBasicManager;
import com.brinovik.ftweb.domain.manager.IBasicReadOnlyManager;
import com.brinovik.ftweb.domain.manager.PaginatedResult;
import com.brinovik.ftweb.domain.manager.PaginationConstraints;
import com.brinovik.ftweb.domain.manager.SimpleManager;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoPorEntidad;
import com.brinovik.ftweb.gestion.entidad.nodo.NodoPorTipoAlicuotaIva;
import com.brinovik.ftweb.gestion.grupo.modelo.AbstractGrupo;
import com.brinovik.ftweb.gestion.grupo.modelo.GrupoBase;
import com.brinovik.ftweb.gestion.lista.modelo.ItemListaPrecio;
import com.brinovik.ftweb.gestion.lista.modelo.ListaPrecio;
import com.brinovik.ftweb.gestion.producto.IGrupoDeProductosManager;
import com.brinovik.ftweb.gestion.producto.INodoPorProductoManager;
import com.brinovik.ftweb.gestion.producto.INodoPorProductoOfertaManager;
import com.brinovik.ftweb.gestion.producto.IPrecioCalculado;
import com.brinovik.ftweb.gestion.producto.IProductoManager;
import com.brinovik.ftweb.gestion.producto.ProductoDAOHelper;
import com.brinovik.ftweb.gestion.producto.ProductoFiltro;
import com.brinovik.ftweb.gestion.producto.ProductoFiltroConsultaMultiple;
import com.brinovik.ftweb.gestion.producto.ProductoResultado;
import com.brinovik.ftweb.gestion.producto.modelo.IReferenciaAProducto;
import com.brinovik.ftweb.gestion.producto.modelo.NodoPorProducto;
import com.brinovik.ftweb.gestion.producto.modelo.NodoPorProductoAbstract;
import com.brinovik.ftweb.gestion.producto.modelo.NodoPorProductoImagen;
import com.brinovik.ftweb.gestion.producto.modelo.NodoPorProductoOferta;
import com.brinovik.ftweb.gestion.producto.modelo.NodoPorProductoPrecio;
import com.brinovik.ftweb.gestion.producto.modelo.NodoPorProductoReposicion;
import com.brinovik.ftweb.gestion.producto.modelo.ProductoBase;
import com.brinovik.ftweb.gestion.producto.modelo.ProductoCodigo;
import com.brinovik.ftweb.gestion.producto.modelo.TipoAlicuotaIva;
import com.brinovik.ftweb.gestion.producto.modelo.TipoPoliticaVentaValidatorEnum;
import com.brinovik.ftweb.imagen.manager.IImagenManager;
import com.brinovik.ftweb.operaciones.modelo.OperacionBase;
import com.brinovik.ftweb.stock.modelo.MovimientoStock;
import com.brinovik.ftweb.trazabilidad.modelo.UnidadTrazable;
import com.brinovik.ftweb.valores.modelo.EstadoItemValor;
import com.brinovik.parametro.manager.IParametroProvider;
import com.brinovik.util.Profiler;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

public class ProductoManager extends SimpleManager<Producto>
											implements IProductoManager<Producto, Grupo>{

	@Autowired
	protected IStockManager stockManager;

	@Autowired
	protected INodoPorProductoManager nodoPorProductoManager;

	@Autowired
	protected INodoPorProductoOfertaManager nodoPorProductoOfertaManager;

	@Autowired
	protected IGrupoDeProductosManager<Producto, Grupo, GrupoProducto, PuestoVentaThin> grupoDeProductosManager;

	@Autowired
	private IBasicManager<ProductoCodigo> productoCodigoManager;

	@Autowired
	protected ITipoBasicManager<TipoAlicuotaIva> tipoAlicuotaIvaManager;

	@Autowired
	protected IBasicReadOnlyManager<NodoPorTipoAlicuotaIva> nodoPorTipoAlicuotaIvaManager;

	@Autowired
	protected IBasicManager<NodoPorProductoImagen> nodoPorProductoImagenManager;

	@Autowired
	protected IImagenManager imagenManager;

	@Autowired
	protected IBasicManager<NodoPorProductoPrecio> nodoPorProductoPrecioManager;

	@Autowired
	protected IBasicReadOnlyManager<NodoPorProductoReposicion> nodoPorProductoReposicionManager;

	@Autowired
	protected IBasicReadOnlyManager<ItemListaPrecio> itemListaPrecioManager;

	@Autowired
	protected IUnidadTrazableManager unidadTrazableManager;

	@Autowired
	protected INodoManager nodoManager;

	/**
	 * Not annotated, so it is only set through setProveedorManager.
	 */
	protected IProveedorManager proveedorManager;

	@Autowired
	protected IDepositoManager depositoManager;
	
	/**
	 * Used by fillConvenios and fillCoberturasDescuentos to reach the contract manager, and only
	 * set through setConvenioManager.
	 */
	protected IConvenioManager convenioManager;
	
	/**
	 * Supplies the default deposit whenever a ProductoResultado names no deposits, and is also
	 * used by the stock loaders. It is only set through setLocalSession.
	 */
	protected ILocalSession localSession;

	@Autowired
	private IParametroProvider parametroProvider;
	
	/**
	 * doSimilaritySearchEvent asks these in order and stops at the first non-null answer.
	 * fireSimilaritySearchEvent notifies all of them.
	 */
	protected List<SearchListener> searchListeners = new ArrayList<>();

	/**
	 * Lazy map from external code to TipoAlicuotaIva. getMapAli2Tipo builds it on first use, and
	 * it is never refreshed while this instance lives.
	 */
	Map<String, TipoAlicuotaIva> ali2tipo;

	/**
	 * Passes the entity class so the generic operations of SimpleManager work on Producto.
	 */
	public ProductoManager() {
		super(Producto.class);
	}

	public IBasicManager<NodoPorProductoImagen> getNodoPorProductoImagenManager() {
		return nodoPorProductoImagenManager;
	}

	public void setNodoPorProductoImagenManager(
			IBasicManager<NodoPorProductoImagen> nodoPorProductoImagenManager) {
		this.nodoPorProductoImagenManager = nodoPorProductoImagenManager;
	}

	public IStockManager getStockManager() {
		return stockManager;
	}

	public void setStockManager(IStockManager stockManager) {
		this.stockManager = stockManager;
	}

	@Override
	public INodoPorProductoManager getNodoPorProductoManager() {
		return nodoPorProductoManager;
	}

	public void setNodoPorProductoManager(
			INodoPorProductoManager nodoPorProductoManager) {
		this.nodoPorProductoManager = nodoPorProductoManager;
	}

	@Override
	public INodoPorProductoOfertaManager getNodoPorProductoOfertaManager() {
		return nodoPorProductoOfertaManager;
	}

	public void setNodoPorProductoOfertaManager(
			INodoPorProductoOfertaManager nodoPorProductoOfertaManager) {
		this.nodoPorProductoOfertaManager = nodoPorProductoOfertaManager;
	}

	public IBasicReadOnlyManager<NodoPorProductoReposicion> getNodoPorProductoReposicionManager() {
		return nodoPorProductoReposicionManager;
	}

	public void setNodoPorProductoReposicionManager(
			IBasicManager<NodoPorProductoReposicion> nodoPorProductoReposicionManager) {
		this.nodoPorProductoReposicionManager = nodoPorProductoReposicionManager;
	}

	public void setGrupoDeProductosManager(IGrupoDeProductosManager grupoDeProductosManager) {
		this.grupoDeProductosManager = grupoDeProductosManager;
	}

	public IGrupoDeProductosManager getGrupoDeProductosManager() {
		return grupoDeProductosManager;
	}

	@Override
	public ITipoBasicManager<TipoAlicuotaIva> getTipoAlicuotaIvaManager() {
		return tipoAlicuotaIvaManager;
	}

	public void setNodoPorTipoAlicuotaIvaManager(
			IBasicManager<NodoPorTipoAlicuotaIva> nodoPorTipoAlicuotaIvaManager) {
		this.nodoPorTipoAlicuotaIvaManager = nodoPorTipoAlicuotaIvaManager;
	}

	public void setNodoPorProductoPrecioManager(
			IBasicManager<NodoPorProductoPrecio> nodoPorProductoPrecioManager) {
		this.nodoPorProductoPrecioManager = nodoPorProductoPrecioManager;
	}

	public IProveedorManager getProveedorManager() {
		return proveedorManager;
	}

	public void setProveedorManager(IProveedorManager proveedorManager) {
		this.proveedorManager = proveedorManager;
	}

	@Override
	public IDepositoManager getDepositoManager() {
		return depositoManager;
	}

	public void setDepositoManager(IDepositoManager depositoManager) {
		this.depositoManager = depositoManager;
	}

	public void setItemListaPrecioManager(
			IBasicManager<ItemListaPrecio> itemListaPrecioManager) {
		this.itemListaPrecioManager = itemListaPrecioManager;
	}

	public void setUnidadTrazableManager(IUnidadTrazableManager unidadTrazableManager) {
		this.unidadTrazableManager = unidadTrazableManager;
	}

	@Override
	public IUnidadTrazableManager getUnidadTrazableManager() {
		return unidadTrazableManager;
	}

	public void setConvenioManager(IConvenioManager convenioManager) {
		this.convenioManager = convenioManager;
	}

	@Override
	public INodoManager getNodoManager() {
		return nodoManager;
	}

	public void setNodoManager(INodoManager nodoManager) {
		this.nodoManager = nodoManager;
	}
	
	public void setLocalSession(ILocalSession localSession) {
		this.localSession = localSession;
	}

	/**
	 * Clears every cached field that depends on a node. The fill methods skip products that
	 * already hold a value, so a reload only happens after this. Stock is cleared through
	 * Producto.cleanStock, and the node rows loaded by fillNodosPorProducto are not touched.
	 */
	@Override
	@Transactional
	public void resetInfoProducto(Producto p) {
		p.setNodoPorProductoPrecio(null);
		p.setPrecioVentaNodo(null);

		p.cleanStock();

		p.setNodoPorProdRepos(null);
		p.setNodoPorProdReposMasCercanoProvForzado(null);
		p.setNodoPorProdReposMasCercanoReponePorPadre(null);
		p.setNodoPorProdReposMasCercanoPoliticaReposicion(null);

		p.setNodoPorProductoImagen(null);
		p.setItemsListaPrecio(null);
		p.setNodosPorProductoOferta(null);
		p.setGrupos(null);

		p.setFabricante(null);
		p.setRubro(null);
		p.setUbicacion(null);
	}

	/**
	 * Resets each product in turn, and a null element makes resetInfoProducto throw.
	 */
	@Transactional
	public void resetInfoProductos(Collection<Producto> productos) {
		for (Producto p : productos) {
			resetInfoProducto(p);
		}
	}

	@Override
	@Transactional
   public List<Producto> findByCustomParams(
			Producto prodFilter) {
		// Passes false as the second DAO argument.
		return getProductoDao().findByCustomParams(prodFilter, false);
	}

	/**
	 * Takes the order field, direction, first row and row count from the constraints and hands
	 * them, with the id list, to the inherited getPage overload built on the generic DAO.
	 */
	private PaginatedResult<Producto> getPage(List<Long> idsElementos, PaginationConstraints paginationConstraints) {
		String orderField = paginationConstraints.getOrderField();
		boolean ascendingOrder = paginationConstraints.getAscendingOrder();
		int firstResult = paginationConstraints.getFirstResult();
		int maxResults = paginationConstraints.getMaxResults();
		return getPage(idsElementos, orderField, ascendingOrder, firstResult, maxResults, getDao());
	}

	@Transactional
	public PaginatedResult<Producto> findEnabledByNameExpressionPaginated(ProductoFiltro filtro,
																																				PaginationConstraints paginationConstraints) {
		// The DAO returns only ids, with null as the extra criteria, and getPage builds the page
		// from them.
		List<Long> idsProductosEncontrados = getProductoDao().findEnabledByNameExpressionIds(filtro, null);
		return getPage(idsProductosEncontrados, paginationConstraints);
	}
	@Transactional
	@Override
	public PaginatedResult<Producto> findProductsByCustomCriteriaPaginated(ProductoFiltro filtro,
																																				 PaginationConstraints paginationConstraints,
																																				 Map<String, Object> filtrosProducto,
																																				 List<Nodo> branchNodes,
																																				 boolean includeGroups,
																																				 boolean includeCodes) {
		// Stays null unless the filter map has fechaActualizacion and groups or codes are
		// included. The DAO then gets null for the date-flag node condition.
		List<Nodo> nodesForDateFlagCondition = null;

		if (filtrosProducto.containsKey("fechaActualizacion") && (includeGroups || includeCodes)) {
			boolean includeChildren = filtro.isConsiderarNodosHijos();
      Nodo node = (Nodo) filtro.getNodo();
      // With considerarNodosHijos, the filter node's children are added to its parent chain.
      // Otherwise only the parent chain is used.
      nodesForDateFlagCondition = includeChildren ? nodoManager.getParentAndChildrenNodes(node) : nodoManager.getParentNodes(node);
		}

		List<Long> idsProductosEncontrados = getProductoDao().findProductsByCustomCriteriaIds(filtro,
				filtrosProducto, branchNodes, includeGroups, includeCodes, nodesForDateFlagCondition);
		return getPage(idsProductosEncontrados, paginationConstraints);
	}

	@Transactional
	public PaginatedResult<Producto> findProductsByCustomCriteriaPaginated(ProductoFiltro filtro,
																																				 PaginationConstraints paginationConstraints,
																																				 Map<String, Object> filtrosProducto) {
		// This overload has no branch restriction, so it passes an empty branch node list.
		List<Long> idsProductosEncontrados = getProductoDao().findProductsByCustomCriteriaIds(filtro, filtrosProducto, Collections.emptyList());
		return getPage(idsProductosEncontrados, paginationConstraints);
	}

	/**
	 * Changes the caller's filter: it sets the Compra search type and orders by id before the id
	 * query. No node list is passed.
	 */
	@Transactional
	public List<Long> findIdsEnabledFromGroups(ProductoFiltroConsultaMultiple filtro) {
		filtro.conTipoBusquedaCompra();
		filtro.conCampoOrden("id");

		return getProductoDao().findEnabledFromGroupsIds(filtro, null);
	}

	@Transactional
	public List<Producto> findEnabledFromGroups(ProductoFiltroConsultaMultiple filtro, List<Long> idsNodosSeleccionados) {

		PaginationConstraints paginationConstraints;
		// firstResult -1 and maxResults 1 go to PaginationConstraints. If building the constraints
		// throws ValidationException, the error is logged and the method returns null instead of a
		// list.
		try {
			String orderField = filtro.getCampoOrden();
			boolean ascendingOrder = filtro.isOrdenAscendente();
			paginationConstraints = new PaginationConstraints(-1, 1, orderField, ascendingOrder);
		} catch (ValidationException e) {
			logger.error(e);
			return null;
		}
		PaginatedResult<Producto> productos = findEnabledFromGroupsPaginated(filtro, idsNodosSeleccionados, paginationConstraints);
		// Copies the page results into a new mutable list.
		return new ArrayList<>(productos.getResults());
	}

	@Transactional
	public PaginatedResult<Producto> findEnabledFromGroupsPaginated(ProductoFiltroConsultaMultiple filtro,
																																  List<Long> idsNodosSeleccionados,
																																	PaginationConstraints paginationConstraints) {
		
		// findNodesByIds returns null for a null or empty id list, and that null goes on to the
		// DAO.
		List<Nodo> nodosSeleccionados = findNodesByIds(idsNodosSeleccionados);

		List<Long> idsProductosEncontrados = getProductoDao().findEnabledFromGroupsIds(filtro, nodosSeleccionados);
		return getPage(idsProductosEncontrados, paginationConstraints);
	}

	@Transactional
	public PaginatedResult<Producto> findEnabledAndDisabledFromGroupsPaginated(ProductoFiltroConsultaMultiple filtro,
																  List<Long> idsNodosSeleccionados,
																	PaginationConstraints paginationConstraints) {

		List<Nodo> nodosSeleccionados = findNodesByIds(idsNodosSeleccionados);
		// When children are excluded, the selection is replaced by the union of the parent chains
		// of every selected node plus the filter node. Example: selection [A] with filter node B
		// gives [A, B], then parents(A) ∪ parents(B). The resulting order comes from a HashSet and
		// is not fixed. With children included, the selection goes to the DAO as it is, possibly
		// null.
		boolean includeChildren = filtro.isConsiderarNodosHijos();
		Nodo node = (Nodo) filtro.getNodo();
		if (!includeChildren) {
			Set<Nodo> nodos = new HashSet<>();
			if (nodosSeleccionados !=null && !nodosSeleccionados.isEmpty()){
				// Compares by id, so a selected copy of the filter node is not added a second
				// time.
				boolean contieneNodoSesion = nodosSeleccionados.stream().anyMatch(nodo1 -> nodo1.getId().equals(node.getId()));
				if (!contieneNodoSesion){
					// Adds to the list returned by nodoManager.findByIds, so that list must allow
					// add.
					nodosSeleccionados.add(node);
				}
				nodosSeleccionados.forEach(nodo -> {
					nodos.addAll(nodoManager.getParentNodes(nodo));
				});
			}else {
				// Only reached with no selection. The singleton list is read, never changed,
				// before it is replaced by the parent set.
				nodosSeleccionados = Collections.singletonList(node);
				nodos.addAll(nodoManager.getParentNodes(node));
			}
			nodosSeleccionados = new ArrayList<>(nodos);
		}

		List<Long> idsProductosEncontrados = getProductoDao().findEnabledFromGroupsIds(filtro, nodosSeleccionados);
		return getPage(idsProductosEncontrados, paginationConstraints);
	}

	/**
	 * Loads the nodes ordered by nombre, ascending. A null or empty id list gives null, not an
	 * empty list.
	 */
	private List<Nodo> findNodesByIds(List<Long> idsNodosSeleccionados) {
		List<Nodo> nodosSeleccionados = idsNodosSeleccionados != null && !idsNodosSeleccionados.isEmpty() ?
				nodoManager.findByIds(idsNodosSeleccionados, "nombre", true) : null;
		return nodosSeleccionados;
	}

	@Transactional
	public List<Producto> findAll(Nodo node, List<Long> idsProductosSeleccionados, String orderField, boolean ascendingOrder) {
		// Passes firstResult 0 and maxResults -1 to findAllPaginated, then copies the results into
		// a mutable list.
		PaginatedResult<Producto> productos = findAllPaginated(node, idsProductosSeleccionados, 0, -1, orderField, ascendingOrder);
		return new ArrayList<>(productos.getResults());
	}

	@Transactional
	public PaginatedResult<Producto> findAllPaginated(Nodo node, List<Long> idsProductosSeleccionados,
																									  int firstResult, int maxResults, String orderField, boolean ascendingOrder) {
		// The DAO applies the order to the id list, and getPage receives the same order settings.
		List<Long> idsProductosEncontrados = getProductoDao().findAllIds(node, idsProductosSeleccionados, orderField, ascendingOrder);
		return getPage(idsProductosEncontrados, orderField, ascendingOrder, firstResult, maxResults, getDao());
	}

	/**
	 * Buscar productos
		 filtro.getTextoBusqueda(): patrón buscado
		 filtro.getNodo(): nodo de la búsqueda
	 1) Por nombre y código de barras
		*/
	@Override
	@Transactional
	public List<Producto> findEnabledByNameExpression(ProductoFiltro filtro,
																										IProductoManager.SimilaritySearch similaritySearch,
																										ProductoResultado resultado,
																										boolean setRange) {
		if (logger.isDebugEnabled())
			logger.debug(new StringBuilder("findEnabledByNameExpression(")
											.append(filtro)
											.append(",")
											.append(similaritySearch)
											.append("):")
											.append(type).append("; maxRows=").append(getDao().getMaxRows()).toString());

		// With a null resultado, the defaults from ProductoResultado.crear decide which fill steps
		// run.
		if (resultado == null)
			resultado = ProductoResultado.crear();

		// The global parameter is applied only while the filter still holds its default for
		// showing disabled products by barcode, so a value set by the caller is kept. The flag is
		// true unless the parameter is NO_MOSTRAR.
		if (filtro.isMostrarDeshabilitadosPorCodBarraDefault()) {
			boolean mostrarDeshabilitadosPorCodBarra = !Parametros.MostrarProductosDeshabilitadosTySPorCodigoDeBarra.NO_MOSTRAR.equals(Parametro.getManagerInstance().getMostrarProductosDeshabilitadosTySPorCodigoDeBarra());
			filtro.conMostrarDeshabilitadosPorCodBarra(mostrarDeshabilitadosPorCodBarra);
		}

		String nameExpression = filtro.getTextoBusqueda();
		Nodo node = (Nodo) filtro.getNodo();
		List<Producto> list = null;
		String task;

		// Buscar
		task = Profiler.start("Buscar productos '" + nameExpression + "'.");
		// setRange goes straight to the DAO, and the first-row check below reads the DAO's state
		// after this call.
		list = getProductoDao().findEnabledByNameExpression(filtro, setRange);
		Profiler.endLog(task);

		// 2) Por similaridad
		if ((list == null || list.isEmpty())
														&& nameExpression != null
														&& !nameExpression.isEmpty()
														&& getProductoDao().getFirstRow() == 0 // viene de pagina 1
														&& doSimilaritySearchEvent(similaritySearch, nameExpression)) {

			// Reached only when the exact search found nothing, the text is non-empty, the DAO is
			// on its first row and a listener agreed. With no listeners the similarity search
			// never runs. Listeners are notified before the similarity query starts.
			fireSimilaritySearchEvent();

			task = Profiler.start("Buscar productos '" + nameExpression + "' por similaridad.");

			List<Long> groupIds = filtro.getIdsGrupos();
			ProductoDAOHelper.TIPO_BUSQUEDA_PRODUCTOS tipoBusqueda = filtro.getTipoBusqueda();
			// The similarity query uses the node's codigoJerarquico together with the filter's
			// groups and search type. Its result replaces the empty list.
			list = getProductoDao().findSimilarity(nameExpression, node.getCodigoJerarquico(),
															groupIds, tipoBusqueda, setRange);

			Profiler.endLog(task);
		}

		//Default de Deposito en Resultado
		if (CollectionUtils.isEmpty(resultado.getDepositos())) {
			// Adds the session's default deposit only when the caller gave none. This changes the
			// resultado object passed in.
			resultado.conDeposito(localSession.getDepositoOrDefault1());
		}

		// completar datos del producto: Stock, Precios, Imagen, ListasPrecio
		fillProductos(node, list, resultado);
		// After the batch fill, fillProducto runs for each product with a fresh default resultado.
		// Steps that check for existing data skip it. The VAT rate per node is set here, because
		// fillProductos never loads it.
		for (Producto producto : list) {
			fillProducto(node, producto, null); // completar solo que no se completó antes.
		}

		return list;
	}

  /* Buscar producto por código
   */
	@Override
	public List<Producto> findEnabledByCode(String barCode,
																					Nodo node,
																					List<Long> groupIds,
																					ProductoDAOHelper.TIPO_BUSQUEDA_PRODUCTOS tipoBusqueda,
																					boolean setRange) {
		// Unlike the name search, this always applies the global barcode parameter. It returns the
		// DAO list as it comes, with no fill step and no similarity search.
		if (logger.isDebugEnabled())
			logger.debug(new StringBuilder("findEnabledByNameExpression(")
							.append(barCode).append(",").append(node).append(",")
							.append(groupIds).append("):")
							.append(type).append("; maxRows=").append(getDao().getMaxRows()).toString());

		List<Producto> list = null;
    String task;
		boolean mostrarDeshabilitadosPorCodBarra = !Parametros.MostrarProductosDeshabilitadosTySPorCodigoDeBarra.NO_MOSTRAR.equals(Parametro.getManagerInstance().getMostrarProductosDeshabilitadosTySPorCodigoDeBarra());
		task = Profiler.start("Buscar productos '" + barCode + "'.");
		// Builds a fresh filter from the arguments, with the barcode as the search text.
		ProductoFiltro filtro = ProductoFiltro.crear()
							 .conTextoBusqueda(barCode)
							 .conNodo(node)
							 .conIdsGrupos(groupIds)
							 .conTipoBusqueda(tipoBusqueda)
							 .conMostrarDeshabilitadosPorCodBarra(mostrarDeshabilitadosPorCodBarra);
		list = getProductoDao().findEnabledByNameExpression(filtro, setRange);
		Profiler.endLog(task);

		return list;
	}

	@Transactional
	public List<Producto> findEnabledByNameExpressionConsultaMultipleProducto(ProductoFiltroConsultaMultiple filtro,
																																			IProductoManager.SimilaritySearch similaritySearch,
																																			ProductoResultado resultado,
																																			boolean setRange) {

		if (logger.isDebugEnabled())
			logger.debug(new StringBuilder("findEnabledByNameExpressionConsultaMultipleProducto(")
							.append(filtro)
							.append(",")
							.append(similaritySearch)
							.append("):")
							.append(type).append("; maxRows=").append(getDao().getMaxRows()).toString());

		// Overrides the filter's flag every time. findEnabledByNameExpression only does this while
		// the flag is at its default.
		boolean mostrarDeshabilitadosPorCodBarra = !Parametros.MostrarProductosDeshabilitadosTySPorCodigoDeBarra.NO_MOSTRAR.equals(Parametro.getManagerInstance().getMostrarProductosDeshabilitadosTySPorCodigoDeBarra());
		filtro.conMostrarDeshabilitadosPorCodBarra(mostrarDeshabilitadosPorCodBarra);

		List<Producto> list = null;
		String task = Profiler.start("Buscar productos.");
		// Passes null as the second DAO argument.
		list = getProductoDao().findEnabledByNameExpressionConsultaMultipleProducto(filtro, null, setRange);
		Profiler.endLog(task);

		// completar datos del producto: Precio, Stock, Imagen, ListasPrecio
		Nodo node = (Nodo) filtro.getNodo();
		// resultado is passed as given. fillProductos swaps a null for a default, but the loop
		// after it still fills each product with its own fresh default.
		fillProductos(node, list, resultado);
		for (Producto producto : list) {
			fillProducto(node, producto, null); // completar solo que no se completó antes.
		}

			return list;
	}

	@Transactional
	public List<Producto> findEnabledByNode(ProductoFiltro filtro,
																					ProductoResultado resultado,
																					boolean setRange) {
		if (logger.isDebugEnabled())
			logger.debug(new StringBuilder("findEnabledByNode(")
											.append(filtro)
											.append("):")
											.append(type).append("; maxRows=").append(getDao().getMaxRows()).toString());

		if (filtro.isMostrarDeshabilitadosPorCodBarraDefault()) {
			boolean mostrarDeshabilitadosPorCodBarra = !Parametros.MostrarProductosDeshabilitadosTySPorCodigoDeBarra.NO_MOSTRAR.equals(Parametro.getManagerInstance().getMostrarProductosDeshabilitadosTySPorCodigoDeBarra());
			filtro.conMostrarDeshabilitadosPorCodBarra(mostrarDeshabilitadosPorCodBarra);
		}

		Nodo node = (Nodo) filtro.getNodo();
		// Adds the criterion nodoCreacion equal to the filter node, so only products created on
		// that node are found.
		List<Producto> list = getProductoDao().findEnabledByNameExpression(filtro, map("nodoCreacion", node), setRange);

		// completar datos del producto: Precio, Stock, Imagen, ListasPrecio
		for (Producto producto : list) {
			// There is no batch pass here. Each product is filled on its own with the caller's
			// resultado, or with a default when it is null.
			fillProducto(node, producto, resultado); // completar solo que no se completó antes.
		}

		return list;
	}

	@Override
	@Transactional
	public void fillProducto(Nodo nodo,
												 Producto producto,
												 ProductoResultado resultado) {
		// Fills one product as the resultado flags say. The VAT rate per node and the
		// disabled-by-barcode color flag are set whatever the flags. Stock goes through
		// fillStockAPI with pending units computed and active units not.
		if (resultado == null)
			resultado = ProductoResultado.crear();

		//Default de Deposito en Resultado
		if (CollectionUtils.isEmpty(resultado.getDepositos())) {
			// Changes the caller's resultado by adding the session's default deposit when it names
			// none.
			resultado.conDeposito(localSession.getDepositoOrDefault1());
		}

		if (resultado.incluirPrecios())
			fillPrecio(producto, nodo);
		if (resultado.incluirStock())
			fillStockAPI(Arrays.asList(producto), nodo, resultado.getDepositos(), true, false);
		if (resultado.incluirImagen())
			fillImagen(producto, nodo);
		if (resultado.incluirItemListaPrecio())
			fillItemsListaPrecio(producto);
		if (resultado.incluirGrupos())
			fillGrupos(producto, nodo);

		fillNodoPorTipoAlicuotaIva(producto,nodo);

		fillMostrarEnColorProductoDeshabilitadoPorCodigoBarra(producto, nodo);
	}

	@Override
	@Transactional
	public void fillPrecio(Producto producto, Nodo nodo) {
		// Wraps the product in a one-element list so the batch price logic is reused.
		fillPrecio(Arrays.asList(producto), nodo);
	}

	@Override
	@Transactional
	public void fillGrupos(Producto producto, Nodo nodo) {
		// Wraps the product in a one-element list. The batch fillGrupos always reloads groups,
		// even if they are present.
		fillGrupos(Arrays.asList(producto), nodo);
	}

	@Override
	@Transactional
	public void fillStock(Producto producto, Nodo nodo) {
		// Uses only the session's default deposit.
		fillStock(producto, nodo, Arrays.asList(localSession.getDepositoOrDefault1()));
	}

	@Override
	public void fillStocksDepositosVisibles(Producto producto, Nodo nodo,
																					boolean calcularUnidadesPendientes,
																					boolean calcularUnidadesActivas) {
		// Uses every deposit visible from the node, so stock is loaded per visible deposit.
		fillStockAPI(Arrays.asList(producto), nodo, getDepositoManager().findCodigosDepositosVisibles(nodo),
				calcularUnidadesPendientes, calcularUnidadesActivas);
	}

	public void fillStocksDepositosVisibles(Collection<Producto> productos, Nodo nodo,
																					boolean calcularUnidadesPendientes,
																					boolean calcularUnidadesActivas) {
		// Batch form of the single-product method above. The visible deposits are looked up once
		// for the whole collection.
		fillStockAPI(productos, nodo, getDepositoManager().findCodigosDepositosVisibles(nodo),
				calcularUnidadesPendientes, calcularUnidadesActivas);
	}

	@Override
	@Transactional
	public void fillStock(Producto producto, Nodo nodo, Collection<Short> depositos) {
		fillStock(Arrays.asList(producto), nodo, depositos);
	}

	@Transactional
	protected void fillImagen(Producto producto, Nodo nodo) {
		// Skips when the product already has an image row.
		if (producto.getNodoPorProductoImagen() != null)
			return;

		Map<Long, NodoPorProductoImagen> mapNxpImagen= findNodoPorProductoImagen(Arrays.asList(producto.getId()), nodo);
		NodoPorProductoImagen nxpImagen = mapNxpImagen.get(producto.getId());
		// When the node's parent chain has no image row, an empty row for this node is attached.
		// Later calls then treat the product as already filled. The batch fillImagen leaves null
		// instead.
		if (nxpImagen == null) {
			// No hay imágenes, crear una vacía
			nxpImagen = new NodoPorProductoImagen(producto, nodo);
		}
		producto.setNodoPorProductoImagen(nxpImagen);
	}

	@Override
	@Transactional
	public void fillImagenArchivo(Producto producto) {
		// Needs fillImagen to have run first. Without a NodoPorProductoImagen nothing is loaded.
		if (producto == null)
			return;
		NodoPorProductoImagen nxpImagen = producto.getNodoPorProductoImagen();
		if (nxpImagen == null) {
			return;
		}
		imagenManager.fillImagenArchivo(nxpImagen.getImagen());
	}

	@Transactional
	protected void fillItemsListaPrecio(Producto producto) {
		// Skips when a set is already present, even an empty one. The batch overload reloads empty
		// sets. A product with no items gets null.
		if (producto.getItemsListaPrecio() != null)
			return;
		Map<Long, Set<ItemListaPrecio>> map = findItemsListaPrecio(Arrays.asList(producto.getId()));

		Set<ItemListaPrecio> ilp = map.get(producto.getId());
		producto.setItemsListaPrecio(ilp);
	}

	@Override
	@Transactional
	public void fillProductos(Nodo nodo,
														Collection<Producto> productos,
														ProductoResultado resultado) {
		// Each step below depends on a resultado flag and skips products that already hold its
		// data. Loading stock also sets the nearest NodoPorProducto. Group images need the groups,
		// so that step comes after fillGrupos and needs both flags.
		if (CollectionUtils.isEmpty(productos))
			return;

		if (resultado == null)
			resultado = ProductoResultado.crear();

		if (CollectionUtils.isEmpty(resultado.getDepositos())) {
			resultado.conDeposito(localSession.getDepositoOrDefault1());
		}

		// completar con nodos por producto instancias más cercanas al nodo
		if (resultado.incluirPrecios())
			fillPrecio(productos, nodo); // incluye los nxp xa el precio.

		// fillStock always computes pending units and never active ones. The else branch fills
		// only the nearest NodoPorProducto and computes neither.
		if (resultado.incluirStock())
			fillStock(productos, nodo, resultado.getDepositos());
		else if (resultado.incluirNxProductoMasCercano())
			fillNodoPorProductoMasCercano(productos, nodo, false, false);

		if (resultado.incluirNxPReposicionMasCercano())
			fillPoliticaReposicionYProvForzado(productos, nodo);

		if (resultado.incluirImagen())
			fillImagen(productos, nodo);

		if (resultado.incluirItemListaPrecio())
			fillItemsListaPrecio(productos);

		if (resultado.incluirOfertas())
			fillOfertas(productos, nodo);

		if (resultado.incluirGrupos())
			fillGrupos(productos, nodo);

		if (resultado.incluirGrupos() && resultado.incluirImagen())
			fillImagenesGrupos(productos, nodo);

		// Always runs, recomputing the color flag for every product in the collection.
		fillMostrarEnColorProductoDeshabilitadoPorCodigoBarra(productos, nodo);
	}

	@Transactional
	public void fillProductosAPI(Nodo nodo,
														Collection<Producto> productos,
														ProductoResultado resultado) {
		// Variant for API callers. No default deposit is added, so with no deposits fillStockAPI
		// loads every deposit. Prices use the node-aware parameter, pending and active units
		// follow the resultado flags, and the color flag is not computed. The collection must not
		// be null.
		if (productos.isEmpty())
			return;

		if (resultado == null)
			resultado = ProductoResultado.crear();

		// completar con nodos por producto instancias más cercanas al nodo
		if (resultado.incluirPrecios()) {
			fillPrecioAPI(productos, nodo); // incluye los nxp xa el precio.
			// The VAT rate per node is loaded only together with prices in this variant.
			productos.stream().forEach(p -> fillNodoPorTipoAlicuotaIva(p, nodo)); // Busco nxpTipoAliquotaIva
		}
		if (resultado.incluirStock())
			fillStockAPI(productos, nodo, resultado.getDepositos(),
					resultado.incluirCalculoDeUnidadesPendientes(), resultado.incluirCalculoDeUnidadesActivas());
		else if (resultado.incluirNxProductoMasCercano())
			fillNodoPorProductoMasCercano(productos, nodo, resultado.incluirCalculoDeUnidadesPendientes(), resultado.incluirCalculoDeUnidadesActivas());
		if (resultado.incluirNxPReposicionMasCercano())
			fillPoliticaReposicionYProvForzado(productos, nodo);
		if (resultado.incluirImagen())
			fillImagen(productos, nodo);
		if (resultado.incluirItemListaPrecio())
			fillItemsListaPrecio(productos);
		if (resultado.incluirOfertas())
			fillOfertas(productos, nodo);
		if (resultado.incluirGrupos())
			fillGrupos(productos, nodo);
		if (resultado.incluirGrupos() && resultado.incluirImagen())
			fillImagenesGrupos(productos, nodo);
	}

	@Transactional
	public void reloadInfoProductos(Nodo nodo,
																	Collection<Producto> productos,
																	ProductoResultado resultado) {
		// The reset must come before the fill, because every fill step skips fields that are
		// already set.
		resetInfoProductos(productos);
		fillProductos(nodo, productos, resultado);
	}

	@Override
	@Transactional
	public void reloadInfoProductosAPI(Nodo nodo,
																	Collection<Producto> productos,
																	ProductoResultado resultado) {
		// Same reset-then-fill order as reloadInfoProductos, using the API fill variant.
		resetInfoProductos(productos);
		fillProductosAPI(nodo, productos, resultado);
	}
	/**
	 * - Carga los precios de productos
	*/
	@Transactional
	public void fillPrecio(Collection<Producto> productos, Nodo nodo) {
		// Keys products by id in first-seen order. If two instances share an id, the later one
		// replaces the earlier in the map, so only that one is filled. Null elements and products
		// that already have a price row are skipped.
		Map<Long, Producto> idAProducto = new LinkedHashMap<>();
		for (Producto p : productos) {
			if (p == null)
				continue;
			if (p.getNodoPorProductoPrecio() != null)
				continue;
			idAProducto.put(p.getId(), p);
		}

		List<Long> idsProductos = new ArrayList<>(idAProducto.keySet());
		if (CollectionUtils.isEmpty(idsProductos))
			return;

		// When this global flag is off, a missing price row or one on the node with id 1 leaves
		// the product untouched, so a later call tries it again.
		boolean usaPreciosFTW = Parametro.getManagerInstance().usaPreciosFTW();

		String task = Profiler.start(new StringBuilder("Cargar Precios para ")
						.append(productos.size()).append(" productos. #")
						.append(idsProductos.get(0)).toString());

		// One query finds the nearest price row for every remaining product across the node's
		// parent chain.
		Map<Long, NodoPorProductoPrecio> idProductoAPrecio = findNodoPorProductoPrecio(idsProductos, nodo);

		for (Producto p : idAProducto.values()) {
			NodoPorProductoPrecio nxpPrecioMasCercano = idProductoAPrecio.get(p.getId());
			if (!usaPreciosFTW) {
				if (nxpPrecioMasCercano == null || nxpPrecioMasCercano.getNodo().getId().equals(1L))
					continue;
			}

			// When the flag is on, a missing row is stored as null and the sale price is not
			// copied.
			p.setNodoPorProductoPrecio(nxpPrecioMasCercano);
			if (nxpPrecioMasCercano != null) {
				// Llenar precio
				p.setPrecioVentaNodo(nxpPrecioMasCercano.getPrecioVenta());
			}
		}

		Profiler.endLog(task);
	}

	@Transactional
	public void fillPrecioAPI(Collection<Producto> productos, Nodo nodo) {
		// Same as fillPrecio, except that elements must not be null and the price flag is read for
		// the given node.
		Map<Long, Producto> idAProducto = new LinkedHashMap<>();
		for (Producto p : productos) {
			if (p.getNodoPorProductoPrecio() != null)
				continue;
			idAProducto.put(p.getId(), p);
		}

		List<Long> idsProductos = new ArrayList<>(idAProducto.keySet());
		if (idsProductos.isEmpty()) {
			return;
		}

		// Reads the price flag for this node, where fillPrecio reads the global value.
		boolean usaPreciosFTW = Parametro.getManagerInstance().usaPreciosFTW(nodo);

		Map<Long, NodoPorProductoPrecio> idProductoAPrecio = findNodoPorProductoPrecio(idsProductos, nodo);
		for (Producto p : idAProducto.values()) {
			NodoPorProductoPrecio nxpPrecioMasCercano = idProductoAPrecio.get(p.getId());
			if (!usaPreciosFTW) {
				if (nxpPrecioMasCercano == null || nxpPrecioMasCercano.getNodo().getId().equals(1L))
					continue;
			}

			p.setNodoPorProductoPrecio(nxpPrecioMasCercano);
			if (nxpPrecioMasCercano != null) {
				// Llenar precio
				p.setPrecioVentaNodo(nxpPrecioMasCercano.getPrecioVenta());
			}
		}
	}

	/**
	 * - Calcula las coberturas de convenios de los productos
	*/
	@Transactional
	public void fillConvenios(Collection<Producto> productos, Entidad convenio, Entidad convenio1, Entidad convenio2) {
		// Sets coverage for up to three entities (convenio, convenio1, convenio2) on each product.
		// Products need prices filled and groups loaded, since getGrupos is iterated. A null
		// entity is skipped, and its coverage field is never set.
		List<Long> idsProductos = getIds(productos);
		if (CollectionUtils.isEmpty(idsProductos))
			return;

		String task = Profiler.start(new StringBuilder("Cálculo de coberturas. #").append(idsProductos.get(0)).toString());

		// Loads the contracts in force at the current moment for the three entities. With none,
		// the method returns and no coverage is set.
		List<ContratoConvenio> listCC = convenioManager.getContratoManager().getListContratoConvenioVigente( Arrays.asList(convenio, convenio1, convenio2), Calendar.getInstance());
		if (CollectionUtils.isEmpty(listCC)) return;

		Set<Contrato> contratos = new HashSet<>();
		Set<Long> idsContratosEntidad = new HashSet<>();
		Set<Long> idsContratosEntidad1 = new HashSet<>();
		Set<Long> idsContratosEntidad2 = new HashSet<>();
		// Collects every contract, and for each entity the ids of its contracts, so the loop below
		// can tell which entity a contract serves.
		for (ContratoConvenio cc : listCC) {
			contratos.add(cc.getContrato());
			if (convenio != null && cc.getIdEntidad().equals(convenio.getId()))
				idsContratosEntidad.add(cc.getContrato().getId());
			if (convenio1 != null && cc.getIdEntidad().equals(convenio1.getId()))
				idsContratosEntidad1.add(cc.getContrato().getId());
			if (convenio2 != null && cc.getIdEntidad().equals(convenio2.getId()))
				idsContratosEntidad2.add(cc.getContrato().getId());
		}

		Set<Grupo> grupos = new HashSet<>();
		for (Producto producto : productos) {
			for (GrupoBase grupo : producto.getGrupos()) {
				grupos.add((Grupo) grupo);
			}
		}

		// Product-level and group-level contract rows are loaded once for all products and
		// contracts, keyed by contract id.
		Map<Long, List<ContratoProducto>> mapCP = convenioManager.getContratoManager().getMapContratoProducto(contratos, productos);
		Map<Long, List<ContratoGrupo>> mapCG = convenioManager.getContratoManager().getMapContratoGrupo(contratos, grupos);

		// For each entity, the first contract in list order that gives a non-null coverage wins.
		// Its ready flag stops later contracts from replacing it. The scan breaks early only when
		// all three are set, so with a null entity every contract is checked.
		for (Producto producto : productos) {
			boolean convReady = false;
			boolean conv1Ready = false;
			boolean conv2Ready = false;
			for (ContratoConvenio cc : listCC) {
				// cubrir producto/grupo
				ItemConvenio cobertura = calcularCobertura(producto, cc, mapCP, mapCG);
				if (cobertura == null) continue;
				if (!convReady && idsContratosEntidad.contains(cc.getContrato().getId())) {
					producto.setCobertura(cobertura);
					convReady = true;
				}
				if (!conv1Ready && idsContratosEntidad1.contains(cc.getContrato().getId())) {
					producto.setCoberturaConvenio1(cobertura);
					conv1Ready = true;
				}
				if (!conv2Ready && idsContratosEntidad2.contains(cc.getContrato().getId())) {
					producto.setCoberturaConvenio2(cobertura);
					conv2Ready = true;
				}

				if (convReady && conv1Ready && conv2Ready)
					break;
			}
		}

		Profiler.endLog(task);
	}

	// mapContratosProducto: mapa con clave: idContrato; valor: lista de coberturas de productos
	// mapContratosGrupo: mapa con clave: idContrato; valor: lista de coberturas de grupo
	@Transactional
	private ItemConvenio calcularCobertura(Producto producto, ContratoConvenio contratoConvenio,
																				Map<Long, List<ContratoProducto>> mapContratosProducto,
																				Map<Long, List<ContratoGrupo>> mapContratosGrupo) {
		// Builds the item for one product under one contract. Product-level terms are tried first,
		// and group-level terms only when they find nothing. Missing amounts or percentages are
		// then worked out from the sale price. Returns null when cubierto finds nothing set.
		final BigDecimal CIEN = BigDecimalUtils.BD_100;

		ItemConvenio cobertura = new ItemConvenio();
		cobertura.setProducto(producto);
		NodoPorProductoPrecio nxpp = producto.getNodoPorProductoPrecio();

		// The sale price comes from the filled NodoPorProductoPrecio. Without it, every amount is
		// worked out against zero.
		BigDecimal precioVenta = (nxpp != null && nxpp.getPrecioVenta() != null) ? nxpp.getPrecioVenta(): BigDecimal.ZERO;
		cobertura.setPrecioUnitarioBase(precioVenta);

		// buscar cobertura/descuento a nivel producto, y si no hubiera, buscar por grupo
		GrupoBase grupo = null;
		// grupo stays null when product-level terms matched. It is used only in the observation
		// text.
		if (!cubrirPorProducto(producto, contratoConvenio, mapContratosProducto, cobertura))
			grupo = cubrirPorGrupo(producto, contratoConvenio, mapContratosGrupo, cobertura);

		// Completar montos y porcentajes, según el PRECIO VENTA del producto
		if (cobertura.isCoberturaPorPorcentaje()) {
			// completar el monto
			cobertura.setMontoTotalCubierto(cobertura.getPorcentajeCobertura()
				.multiply(precioVenta).divide(CIEN, 2, RoundingMode.HALF_UP));
		} else {
			// The percentage is worked out only when both the amount and the base price are
			// non-zero, which avoids dividing by zero. Example: a fixed 50 on 200 gives 50 × 100 /
			// 200 = 25.00%, rounded HALF_DOWN.
			if (BigDecimalUtils.nonZero(cobertura.getMontoTotalCubierto())
					&& BigDecimalUtils.nonZero(cobertura.getPrecioUnitarioBase()))
			// completar el porcentaje
			cobertura.setPorcentajeCobertura(cobertura.getMontoTotalCubierto().multiply(CIEN)
				.divide(cobertura.getPrecioUnitarioBase(), 2, RoundingMode.HALF_DOWN));
		}
		// Same rules for the member discount: a percentage gives an amount, and a fixed amount
		// gives a percentage.
		if (cobertura.isDescuentoPorPorcentaje()) {
			// completar el monto
			cobertura.setDescuentoAfiliado(cobertura.getPorcentajeDescuento()
				.multiply(precioVenta).divide(CIEN, 2, RoundingMode.HALF_UP));
		} else {
			if (BigDecimalUtils.nonZero(cobertura.getDescuentoAfiliado())
					&& BigDecimalUtils.nonZero(cobertura.getPrecioUnitarioBase()))
			// completar el porcentaje
			cobertura.setPorcentajeDescuento(cobertura.getDescuentoAfiliado().multiply(CIEN)
				.divide(cobertura.getPrecioUnitarioBase(), 2, RoundingMode.HALF_DOWN));
		}

		// The observation is built before capping, so its text shows the figures as they were
		// before the cap.
		crearObservacion(contratoConvenio, grupo, cobertura);

		// Amounts above the sale price are capped at it, and their percentage becomes 100.
		// Example: fixed coverage 120 on a price of 100 becomes 100 and 100%.
		if (cubierto(cobertura)) {
			// limitar cobertura y descuento al precio de venta
			if (BigDecimalUtils.biggerThan(cobertura.getMontoTotalCubierto(), precioVenta)) {
				cobertura.setMontoTotalCubierto(precioVenta);
				cobertura.setPorcentajeCobertura(CIEN);
			}
			if (BigDecimalUtils.biggerThan(cobertura.getDescuentoAfiliado(), precioVenta)) {
				cobertura.setDescuentoAfiliado(precioVenta);
				cobertura.setPorcentajeDescuento(CIEN);
			}

			// A pagar, por el afiliado
			BigDecimal precioCubierto = precioVenta.subtract(cobertura.getMontoTotalCubierto()).subtract(cobertura.getDescuentoAfiliado());

			// The unit price left to the member is the sale price minus coverage minus discount.
			// Example: 200 − 80 − 20 = 100.
			cobertura.setPrecioUnitario(precioCubierto);

			return cobertura;
		} else
			return null;
	}

	/**
	 * Genera el texto de observación de la cobertura.
	 */
	public void crearObservacion(ContratoConvenio contratoConvenio, GrupoBase grupo, ItemConvenio cobertura) {
		// Builds several lines of text: the contract name and entity, with runs of spaces
		// collapsed, then the group if coverage came from one, then the figure lines.
		StringBuffer obs = new StringBuffer();

		obs.append("Contrato: ").append(removeSpaces(contratoConvenio.getContrato().getNombre()));
		obs.append("\nEntidad: ").append(removeSpaces(contratoConvenio.getEntidad()));
		if (grupo != null)
			obs.append("\nGrupo: ").append(grupo.toString());

		obs.append(detallePorcentajesYMontos(cobertura));

		cobertura.setObservacion(obs.toString());
	}

	/**
	 * Promotion form of the observation: the promotion name, followed by the same figure lines.
	 */
	public static void crearObservacion(PromocionPrioridad promoUso, ItemPromocion itemPromocion) {
		StringBuffer obs = new StringBuffer();

		obs.append("Promoción: ").append(removeSpaces(promoUso.toString()));

		obs.append(detallePorcentajesYMontos(itemPromocion));

		itemPromocion.setObservacion(obs.toString());
	}


	/**
	 * Adds a line only for non-zero values. Amount lines say fija or fijo when the value is not
	 * based on a percentage, and a CANCELADO state adds Rechaza. The promotion overload of
	 * crearObservacion passes an ItemPromocion here.
	 */
	public static String detallePorcentajesYMontos(ItemConvenio itemConvenio) {
		StringBuffer obs = new StringBuffer();

		// Porcentaje y monto de Cobertura
		if (BigDecimalUtils.nonZero(itemConvenio.getPorcentajeCobertura()))
			obs.append("\nPorcentaje cob.: ").append(ApplicationConfigurationsFormatters.formatDecimal(itemConvenio.getPorcentajeCobertura().doubleValue())).append("%");

		if (BigDecimalUtils.nonZero(itemConvenio.getMontoTotalCubierto()))
		obs.append("\nMonto cob.").append(itemConvenio.isCoberturaPorPorcentaje() ?  "": " fija").append(": $")
			.append(ApplicationConfigurationsFormatters.formatDecimal(itemConvenio.getMontoTotalCubierto().doubleValue()));

		// Porcentaje y monto de Descuento
		if (BigDecimalUtils.nonZero(itemConvenio.getPorcentajeDescuento()))
			obs.append("\nPorcentaje dto.: ").append(ApplicationConfigurationsFormatters.formatDecimal(itemConvenio.getPorcentajeDescuento().doubleValue())).append("%");

		if (BigDecimalUtils.nonZero(itemConvenio.getDescuentoAfiliado()))
			obs.append("\nMonto dto.").append(itemConvenio.isDescuentoPorPorcentaje() ?  "": " fijo").append(": $")
		.append(ApplicationConfigurationsFormatters.formatDecimal(itemConvenio.getDescuentoAfiliado().doubleValue()));

		// Rechazo
		if (EstadoItemValor.CANCELADO.equals(itemConvenio.getEstadoItemValor()))
			obs.append("\nRechaza");

		return obs.toString();
	}
	/**
	 * @param mapContratosProducto Clave: id de contrato, Valor: lista de contratos producto
	 * @return true si el producto tiene cobertura o rechazo en el contrato
	 */
	@Transactional
	public boolean cubrirPorProducto
							( Producto producto,
								ContratoConvenio contratoConvenio,
								Map<Long, List<ContratoProducto>> mapContratosProducto,
								ItemConvenio cobertura) {
		// si no tiene contrato cubrir, salir
		List<ContratoProducto> contratosProducto = mapContratosProducto.get(contratoConvenio.getContrato().getId());
		// The lookup uses the contract id. A contract with no product rows returns false.
		if (contratosProducto != null) {
			// el producto puede estar en más de un contrato, tomar el primero que lo cubra o rechace
			for (ContratoProducto cp : contratosProducto) {
				// Rows are matched by product id, not by object identity.
				if (!cp.getProducto().getId().equals(producto.getId())) continue;
				// se encontró el contrato del producto asociado al contrato
				fillCoberturasDescuentos(cobertura, cp, contratoConvenio);
				// The first matching row that is a rejection, or that leaves the item covered,
				// ends the scan. The item keeps the values that row wrote.
				if (cp.getRechazo() || cubierto(cobertura))
					return true;
			}
		}

		return false;
	}
	/**
	 * @param mapContratosGrupo Clave: id de contrato, Valor: lista de contratos grupo
	 * @return el grupo con cobertura o rechazo en el contrato, o null
	 */
	@Transactional
	public GrupoBase cubrirPorGrupo
							(Producto producto,
							 ContratoConvenio contratoConvenio,
							 Map<Long, List<ContratoGrupo>> mapContratosGrupo,
							 ItemConvenio cobertura) {
		// si no tiene contrato cubrir, salir
		// el producto puede tener varios grupos, buscar si alguno está en el contrato
		List<ContratoGrupo> contratosGrupo = mapContratosGrupo.get(contratoConvenio.getContrato().getId());
		// A contract with no group rows returns null.
		if (contratosGrupo != null) {
			for (ContratoGrupo cg: contratosGrupo) {
				// Matching uses contains on the product's loaded groups, so getGrupos must be
				// filled and group equality decides.
				if (!producto.getGrupos().contains(cg.getGrupo())) continue;
				// se encontró el contrato del grupo asociado al contrato
				fillCoberturasDescuentos(cobertura, cg, contratoConvenio);
				// Returns the matching group so the observation can name it.
				if (cg.getRechazo() ||  cubierto(cobertura))
					return cg.getGrupo();
			}
		}
		return null;
	}

	@Transactional
	public void fillCoberturasDescuentos(ItemConvenio cobertura, ContratoCoberturaDescuento contratoCob,
																				ContratoConvenio contratoConvenio) {
		// Rejection rows write nothing, so the item keeps whatever it held before.
		if (contratoCob.getRechazo())
			return;
		// The covered amount is copied as it is, and the discount amount goes through
		// BigDecimalUtils.nullValue.
		cobertura.setMontoTotalCubierto(contratoCob.getMontoCobertura());
		// MONTO DE DESCUENTO (DE FIDELIDAD)
		cobertura.setDescuentoAfiliado(BigDecimalUtils.nullValue(contratoCob.getMontoDescuento()));

		/**************** BUSCA REEMPLAZO *******************************************************/
		// Cobertura
		// buscar si hay un reemplazo para la cobertura, usar los datos del replazo
		BigDecimal porcentajeCobertura = contratoCob.getPorcentajeCobertura();
		// Lo primero es usar directamente un porcentaje de cobertura
		// si se tiene directamente la cobertura en porcenteje, además de usar ese porcentaje en la búsqueda de reemplazos, usarlo para el contrato
		BigDecimal porcCobParaBuscarReemplazos = porcentajeCobertura;
		// Reads precioVentaNodo, which fillPrecio sets together with the NodoPorProductoPrecio.
		BigDecimal precioUnitarioBase = cobertura.getProducto().getPrecioVentaNodo(); // solo para obtener el porcentaje de cobertura
		// si no tiene porcentaje de cobertura, entonces obtener el porcentaje a partir del monto de cobertura
		if(BigDecimalUtils.nullOrZero(porcCobParaBuscarReemplazos) && BigDecimalUtils.nonZero(precioUnitarioBase))
			porcCobParaBuscarReemplazos= contratoCob.getMontoCobertura().multiply(BigDecimalUtils.BD_100)
								.divide(precioUnitarioBase, 17, RoundingMode.HALF_DOWN);

		// The contract manager may map the percentage to a replacement for this contract.
		ContratoConvenioCodigo coberturaReemplazo = convenioManager.getContratoManager().getCoberturaReemplazo(contratoConvenio, porcCobParaBuscarReemplazos);
		if (coberturaReemplazo != null) {
			// A replacement zeroes the covered amount, so the new percentage sets the amount in
			// calcularCobertura.
			porcentajeCobertura = coberturaReemplazo.getPorcentajeDestino();
			// como la cobertura es por porcentaje, hay reemplazo, poner el monto total cubierto en 0
			cobertura.setMontoTotalCubierto(BigDecimal.ZERO);
			}

		// Setear al final la cobertura real
		cobertura.setPorcentajeCobertura(porcentajeCobertura);

		// Descuento
		// buscar que no hay reemplazo
		BigDecimal porcentajeDescuento = contratoCob.getPorcentajeDescuento();
		// The discount replacement is looked up with the row's own discount percentage. No value
		// is worked out from an amount here.
		ContratoConvenioCodigo descuentoReemplazo = convenioManager.getContratoManager().getDescuentoReemplazo(contratoConvenio, contratoCob.getPorcentajeDescuento());
		if (descuentoReemplazo != null)
			porcentajeDescuento = descuentoReemplazo.getDescuentoDestino();

		// Setear al final el descuento real
		cobertura.setPorcentajeDescuento(porcentajeDescuento);

		// The percentage flags follow the final percentages. A replacement can therefore switch a
		// fixed-amount coverage to percentage mode.
		cobertura.setCoberturaPorPorcentaje(BigDecimalUtils.nonZero(cobertura.getPorcentajeCobertura()));
		cobertura.setDescuentoPorPorcentaje(BigDecimalUtils.nonZero(cobertura.getPorcentajeDescuento()));

		cobertura.setEstadoItemValor(contratoCob.getRechazo() ? EstadoItemValor.CANCELADO : EstadoItemValor.NORMAL);
	}

	public boolean cubierto(ItemConvenio cobertura) {
		// Returns true as soon as any of the four figures is non-zero or a state has been set.
		if (!BigDecimalUtils.nonZero(cobertura.getPorcentajeCobertura()) && !BigDecimalUtils.nonZero(cobertura.getMontoTotalCubierto()) &&
				!BigDecimalUtils.nonZero(cobertura.getPorcentajeDescuento()) && !BigDecimalUtils.nonZero(cobertura.getDescuentoAfiliado()) &&
				cobertura.getEstadoItemValor() == null)
			return false;
		else
			return true;
	}

	private static String removeSpaces(Object object) {
		// Collapses runs of plain spaces to one, leaving tabs and newlines alone. A null object
		// throws.
		return object.toString().replaceAll("[ ]+", " ");
	}

	@Override
	public void cleanStock(Collection<Producto> productos) {
		// Each product clears its own stock.
		for (Producto p : productos) {
			p.cleanStock();
		}
	}

	/**
	 * Carga el stock: busca NodoPorProducto, setea el reservado en NodoPorProductoStock
	 * y los movimientos de stock actual.
	 */
	@Override
	@Transactional
	public void fillStock(Collection<Producto> productos, Nodo nodo) {
		// Uses only the session's default deposit.
		fillStock(productos, nodo, Arrays.asList(localSession.getDepositoOrDefault1()));
	}

	@Transactional
	public void fillStock(Collection<Producto> productos, Nodo nodo,
												Collection<Short> depositos) {
		// Sets the nearest and stock NodoPorProducto rows, computing pending units and not active
		// units.
		fillNodoPorProductoMasCercano(productos, nodo, true, false);

		String task;
		// Solo completa si no está completo
			task = Profiler.start(new StringBuilder("Cargar Movimientos Stock Actual para ")
							.append(productos.size()).append(" productos. ").toString());
			// When the session's default deposit is not visible from this node, its movements are
			// merged with those of the visible deposits.
			boolean isMiDepositoNoVisible = getDepositoManager().isDepositoNoVisibleParaNodo(
					localSession.getDepositoOrDefault1(), nodo);
			populateMovimientosStockActualYDepositoConfiguradoEnProductos(productos, nodo, depositos,
					isMiDepositoNoVisible);
			// With several deposits, the total across all deposits is stored as the accumulated
			// stock. Otherwise null is passed for it.
			boolean usaMultiplesDepositos = Parametro.getManagerInstance().getUsaMultiplesDepositos();
			productos.stream().forEach(p->{
				// Errors for one product are printed and skipped, so one product cannot stop the
				// batch.
				try {
					if (usaMultiplesDepositos) {
						p.setStockActualyAcumulado(p.getStockActual(), p.getStockActualTodosLosDepositos());
					} else {
						p.setStockActualyAcumulado(p.getStockActual(), null);
					}
					p.setStock(p.getStockActual());
				} catch (Exception e) {
					e.printStackTrace();
				}
			});
			Profiler.endLog(task);
	}

	@Override
	@Transactional
	public void fillStockAPI(Collection<Producto> productos, Nodo nodo,
												Collection<Short> depositos,
												boolean incluirCalculoDeUnidadesPendientes,
												boolean incluirCalculoDeUnidadesActivas) {
		// Like fillStock, but with no merge of a non-visible default deposit and no copy into
		// setStock or setStockActualyAcumulado. Pending and active units follow the flags.
		fillNodoPorProductoMasCercano(productos, nodo, incluirCalculoDeUnidadesPendientes,
				incluirCalculoDeUnidadesActivas);

		// Solo completa si no está completo
			String task = Profiler.start(new StringBuilder("Cargar Movimientos Stock Actual para ")
							.append(productos.size()).append(" productos. ").toString());
			populateMovimientosStockActualYDepositoConfiguradoEnProductos(productos, nodo,
					depositos, false);
			Profiler.endLog(task);
	}

	private void populateMovimientosStockActualYDepositoConfiguradoEnProductos(
			Collection<Producto> productos,
			Nodo nodo,
			Collection<Short> depositos,
			boolean isMiDepositoNoVisible) {
		List<ProductoBase> productosEnDepositosVisibles = new ArrayList<>();
		List<ProductoBase> productosEnTodosLosDepositos = new ArrayList<>();
		List<ProductoBase> productosEnMiDepositoNoVisible = new ArrayList<>();
		// With deposits given, only products that do not already hold all of them in memory are
		// loaded. With none given, only products with no per-deposit movements are loaded.
		// Products already complete are left untouched.
		boolean seEspecificaronDepositos = depositos != null && !depositos.isEmpty();
		productos.stream().forEach(p -> {
			if (seEspecificaronDepositos) {
				if (!p.contieneTodosLosDepositosEnMemoria(depositos)) {
					// Products in the non-visible list are also in the visible list, so both query
					// results are merged for them.
					if (isMiDepositoNoVisible) {
						productosEnMiDepositoNoVisible.add(p);
					}
					productosEnDepositosVisibles.add(p);
				}
			} else {
				if (p.isEmptyMovimientosStockPorDeposito()) {
					productosEnTodosLosDepositos.add(p);
				}
			}
		});
		if (!productosEnDepositosVisibles.isEmpty()) {
			// Loads movements for every deposit visible from the node, not only the requested
			// ones. The visible deposits become the cached deposit set.
			List<Short> depositosVisibles = getDepositoManager().findCodigosDepositosVisibles(nodo);
			Map<Long, List<MovimientoStock>> movimientosStockActualMap =
					getStockManager().getMovimientoStockActual(nodo, productosEnDepositosVisibles, depositosVisibles);
			// This set is shared by every product in the loop below. It grows as movements from
			// the non-visible deposit are found.
			Set<Short> depositosParaCache = new HashSet<>(depositosVisibles);
			Map<Long, List<MovimientoStock>> movimientosNoVisiblesMap = isMiDepositoNoVisible
					? getStockManager().getMovimientoStockActual(nodo, productosEnMiDepositoNoVisible,
					Arrays.asList(localSession.getDepositoOrDefault1())) : new HashMap<>();
			productosEnDepositosVisibles.stream().forEach(p -> {
				List<MovimientoStock> movimientosStockActual = movimientosStockActualMap.get(p.getId());
				// A product with no movements gets an empty list, so it counts as loaded.
				if (movimientosStockActual == null) {
					movimientosStockActual = new ArrayList<>();
				}
				if (isMiDepositoNoVisible) {
					List<MovimientoStock> movimientosNoVisibles = movimientosNoVisiblesMap.get(p.getId());
					if (movimientosNoVisibles == null) {
						movimientosNoVisibles = new ArrayList<>();
					} else {
						movimientosNoVisibles.stream().forEach(mv -> {
							depositosParaCache.add(mv.getDeposito());
						});
					}
					// Appends into the list from the stock manager when it has entries. Otherwise
					// the non-visible list is used directly.
					if (movimientosStockActual.isEmpty()) {
						movimientosStockActual = movimientosNoVisibles;
					} else {
						movimientosStockActual.addAll(movimientosNoVisibles);
					}
				}
				p.setMovimientosStockActual(movimientosStockActual, depositosParaCache);
				// Each loaded product records the session's default deposit.
				p.setDepositoConfiguradoFarmaciaODefault1(localSession.getDepositoOrDefault1());
			});
		}
		if (!productosEnTodosLosDepositos.isEmpty()) {
			// With no deposits named, movements for all of the node's deposits are loaded, and all
			// those deposit codes are cached.
			Map<Long, List<MovimientoStock>> movimientosStockActualTodosLosDepositosMap =
					getStockManager().getMovimientoStockActualTodosLosDepositos(nodo, productosEnTodosLosDepositos);
			Set<Short> depositosParaCache =
					new HashSet<>(depositoManager.findCodigosTodosLosDepositos(nodo));
			productosEnTodosLosDepositos.stream().forEach(p -> {
				List<MovimientoStock> movimientosStockActualTodosLosDepositos =
						movimientosStockActualTodosLosDepositosMap.get(p.getId());
				if (movimientosStockActualTodosLosDepositos == null) {
					movimientosStockActualTodosLosDepositos = new ArrayList<>();
				}
				p.setMovimientosStockActual(movimientosStockActualTodosLosDepositos, depositosParaCache);
				p.setDepositoConfiguradoFarmaciaODefault1(localSession.getDepositoOrDefault1());
			});
		}
	}

	@Transactional
	public void fillNodoPorProductoMasCercano(Collection<Producto> productos, Nodo nodo,
																						boolean incluirCalculoDeUnidadesPendientes,
																						boolean incluirCalculoDeUnidadesActivas) {
		// Loads every NodoPorProducto row in the parent chain for each product. The color flag and
		// other callers use them.
		fillNodosPorProducto(productos, nodo);

		// Ids still needing a lookup. Products that are already settled are removed from this list
		// below.
		List<Long> idsProductos = getIds(productos);
		if (CollectionUtils.isEmpty(idsProductos))
			return;

		Boolean usoStockReservado = parametroProvider.getUsoStockReservado(nodo);
		Boolean incluirPresupuesto = parametroProvider.getUsoStockReservadoPresupuesto(nodo);

		// quitar los productos que ya tienen nxp
		for (Producto p : productos) {
			// The current node is recorded on every product, even those already filled.
			p.setNodoActual(nodo);
			if (p.getNodoPorProductoStock() != null) {
				// List.remove with a Long argument removes by value, not by index.
				idsProductos.remove(p.getId());
				// forzar el nodoPxp más cercano si es que no lo tiene
				if (p.getNodoPorProductoMasCercano() == null)
					p.setNodoPorProductoMasCercano(p.getNodoPorProductoStock());
				continue;
			}

			// A nearest row that is already on this exact node also serves as the stock row, so no
			// query is needed.
			if (p.getNodoPorProductoMasCercano() != null
							&& p.getNodoPorProductoMasCercano().getNodo().getId().equals(nodo.getId())) {
				p.setNodoPorProductoStock(p.getNodoPorProductoMasCercano());
				idsProductos.remove(p.getId());
			}
		}

		String task = Profiler.start(new StringBuilder("Cargar NodoPorProducto para ")
						.append(productos.size()).append(" productos. ").toString());
		Map<Long, NodoPorProducto> map = new HashMap<>();
		// Queries only when some product still needs its nearest row.
		if (idsProductos.size() > 0)
			map = findNodoPorProducto(idsProductos, nodo);

		for (Producto p : productos) {
			if (p.getNodoPorProductoMasCercano() != null
							&& p.getNodoPorProductoStock() != null)
				continue; // ya tiene dato

			NodoPorProducto nxpMasCercano = null;

			// A nearest row found earlier is kept. Otherwise the query result is used, which may
			// be null.
			if (p.getNodoPorProductoMasCercano() == null)  {
				nxpMasCercano = map.get(p.getId());
				p.setNodoPorProductoMasCercano(nxpMasCercano);
			} else
				nxpMasCercano = p.getNodoPorProductoMasCercano();

			// encontro un NodoPorProducto
			NodoPorProducto nxpStock = nxpMasCercano;

			// crear si no es del nodo actual
			if (nxpMasCercano != null && !nxpMasCercano.getNodo().getId().equals(nodo.getId())) {
				nxpStock = getStockManager().crearNodoPorProducto(nodo, p, true);
			}

			p.setNodoPorProductoStock(nxpStock);
		}

		// obtener cantidades reservadas
		if(idsProductos !=null && !idsProductos.isEmpty()) {
			Map<Long, BigDecimal>  reservedStockByProduct = null;
			Map<Long, BigDecimal> pendingStockByProduct;
			Map<Long, BigDecimal> activeStockByProduct;

			// Reserved stock is computed only when the node parameter enables it. Budgets are
			// included as the second parameter says.
			if (usoStockReservado) {
				reservedStockByProduct = getStockManager().computeReservedStock(idsProductos, nodo, incluirPresupuesto);
			}

			// Empty maps are the defaults, so products get zero pending and zero active when those
			// calculations are off.
			pendingStockByProduct = new HashMap<>(0);
			if (incluirCalculoDeUnidadesPendientes) {
				pendingStockByProduct = getStockManager().computeStockPending(idsProductos, nodo);
			}

			activeStockByProduct = new HashMap<>(0);
			if (incluirCalculoDeUnidadesActivas) {
			  activeStockByProduct = getStockManager().computeStockActive(idsProductos, nodo);
			}

			for (Producto p : productos) {
				if (p.getNodoPorProductoStock() == null)
					continue;
				if(reservedStockByProduct != null)
					p.getNodoPorProductoStock().setStockReservado(reservedStockByProduct.get(p.getId()));
				if (!pendingStockByProduct.isEmpty() && pendingStockByProduct.get(p.getId()) != null) {
					p.getNodoPorProductoStock().setStockPendiente(pendingStockByProduct.get(p.getId()));
				} else {
					p.getNodoPorProductoStock().setStockPendiente(new BigDecimal(0));
				}
				if (!activeStockByProduct.isEmpty() && activeStockByProduct.get(p.getId()) != null) {
					p.getNodoPorProductoStock().setStockActivo(activeStockByProduct.get(p.getId()));
				} else {
					p.getNodoPorProductoStock().setStockActivo(new BigDecimal(0));
				}
			}
		}

		Profiler.endLog(task);
	}

	@Override
	@Transactional
	public void fillPoliticaReposicionYProvForzado(Producto producto, Nodo nodo) {
		fillPoliticaReposicionYProvForzado(Arrays.asList(producto), nodo);
	}

	@Override
	@Transactional
	public void fillPoliticaReposicionYProvForzado(Collection<Producto> productos, Nodo nodo) {
		// Only products without a reposition row trigger the query.
		List<Long> idsProductos = new ArrayList<>();
		for (Producto p : productos) {
			if (p.getNodoPorProdRepos() == null)
				idsProductos.add(p.getId());
		}
		if (CollectionUtils.isEmpty(idsProductos))
			return;

		Map<Long, Set<NodoPorProductoReposicion>> mapColeccionNxpr = findNodosPorProductoReposicion(idsProductos, nodo);
		// The whole collection, together with every reposition row in the parent chain grouped by
		// product, goes to ProductoDAOHelper.
		ProductoDAOHelper.fillPoliticaReposicionYProvForzado(productos, mapColeccionNxpr, nodo);
	}

	@Transactional
	public void fillImagen(Collection<Producto> productos, Nodo nodo) {
		// Unlike the single-product version, this leaves null when no row is found, so those
		// products are queried again on the next call.
		List<Long> idsProductos = new ArrayList<>();
		for (Producto p : productos) {
			if (p.getNodoPorProductoImagen() == null)
				idsProductos.add(p.getId());
		}
		if (CollectionUtils.isEmpty(idsProductos))
			return;

		String task = Profiler.start(new StringBuilder("Cargar Imágenes para ")
							.append(productos.size()).append(" productos. #")
							.append(idsProductos.get(0)).toString());

		// One query finds the nearest image row for all missing products across the node's parent
		// chain.
		Map<Long, NodoPorProductoImagen>  map = findNodoPorProductoImagen(idsProductos, nodo);
		for (Producto p : productos) {
			if (p.getNodoPorProductoImagen() != null)
				continue;
			NodoPorProductoImagen nxpImagenMasCercano = map.get(p.getId());
			p.setNodoPorProductoImagen(nxpImagenMasCercano);
			if (nxpImagenMasCercano != null)
				p.setNodoPorProductoImagen(nxpImagenMasCercano);
		}

		Profiler.endLog(task);
	}

	@Transactional
	public void fillImagenesGrupos(Collection<Producto> productos, Nodo nodo) {

		if (CollectionUtils.isEmpty(productos))
			return;

		// Needs groups already loaded, because getGrupos is iterated for every product.
		String task = Profiler.start(new StringBuilder("Cargar Imágenes de Grupos para ")
				.append(productos.size()).append(" productos. #")
				.append(productos.iterator().next().getId()).toString());

		// Groups from all products go into one list, duplicates included, before the single call
		// to the group manager.
		List<GrupoBase> grupos = new ArrayList<>();

		// Primero obtenemos todos los grupos
		for (Producto producto : productos) {
			grupos.addAll(producto.getGrupos());
		}

		// Ahora genero las imagenes
		getGrupoDeProductosManager().fillGrupos(grupos, nodo);

		Profiler.endLog(task);
	}

	@Transactional
	public void fillItemsListaPrecio(Collection<Producto> productos) {
		List<Long> idsProductos = new ArrayList<>();
		for (Producto p : productos) {
			// Null and empty sets both count as missing, so products with no items are queried
			// again on every call.
			if (p.getItemsListaPrecio() != null && !p.getItemsListaPrecio().isEmpty())
				continue;
			idsProductos.add(p.getId());
		}
		if (CollectionUtils.isEmpty(idsProductos))
			return;

		String task = Profiler.start(new StringBuilder("Cargar Listas de Precios para ")
				.append(productos.size()).append(" productos").toString());

		Map<Long, Set<ItemListaPrecio>>  map = findItemsListaPrecio(idsProductos);
		for (Producto p : productos) {
			if (p.getItemsListaPrecio() != null && !p.getItemsListaPrecio().isEmpty())
				continue;
			// Products with no item get null from the map.
			p.setItemsListaPrecio(map.get(p.getId()));
		}

		Profiler.endLog(task);
	}

	@Transactional
	protected void fillOfertas(Collection<Producto> productos, Nodo nodo) {
		List<Long> idsProductos = new ArrayList<>();
		for (Producto p : productos) {
			// Same skip rule as fillItemsListaPrecio: null or empty offer sets are loaded again.
			if (p.getNodosPorProductoOferta() != null && !p.getNodosPorProductoOferta().isEmpty())
				continue;
			idsProductos.add(p.getId());
		}
		if (CollectionUtils.isEmpty(idsProductos))
			return;

		String task = Profiler.start(new StringBuilder("Cargar Ofertas para ")
				.append(productos.size()).append(" productos").toString());

		// Offers from every node in the parent chain, grouped per product.
		Map<Long, Set<NodoPorProductoOferta>>  map = findNodosPorProductoOferta(idsProductos, nodo);
		for (Producto p : productos) {
			if (p.getNodosPorProductoOferta() != null && !p.getNodosPorProductoOferta().isEmpty())
				continue;
			p.setNodosPorProductoOferta(map.get(p.getId()));
		}

		Profiler.endLog(task);
	}

	@Transactional
	public void fillGrupos(Collection<Producto> productos, Nodo nodo) {
		// Always reloads, with no skip for products that already have groups. The group links are
		// loaded in one batch first.
		if (CollectionUtils.isEmpty(productos))
			return;

		String task = Profiler.start(new StringBuilder("Cargar Grupos para ")
						.append(productos.size()).append(" productos. #")
						.append(productos.iterator().next().getId()).toString());

		grupoDeProductosManager.fillGrupoProducto(productos, nodo);
		for (Producto p : productos) {
			// From the loaded links it derives the groups visible at the node, then fabricante,
			// rubro and ubicacion.
			p.setGrupos(getGrupoDeProductosManager().getGrupos(p.getGruposProducto(), nodo));

			Grupo fabricante = getFabricante(p, nodo);
			p.setFabricante(fabricante);

			Grupo rubro = getRubro(p, nodo);
			p.setRubro(rubro);

			List<GrupoBase> ubicacion = getUbicacion(p, nodo);
			p.setUbicacion(ubicacion);
		}

		Profiler.endLog(task);
	}

	@Override
	@Transactional
	public void fillNodosPorProducto(Producto producto, Nodo nodo) {
		fillNodosPorProducto(Arrays.asList(producto), nodo);
	}

	@Transactional
	public void fillNodosPorProducto(Collection<Producto> productos, Nodo nodo) {
		// Replaces each product's set with every row in the parent chain. A product with none gets
		// null.
		List<Long> idsProductos = getIds(productos);
		if (CollectionUtils.isEmpty(idsProductos))
			return;

		Map<Long, Set<NodoPorProducto>>  map = findNodosPorProducto(idsProductos, nodo);
		for (Producto p : productos) {
			p.setNodosPorProducto(map.get(p.getId()));
		}
	}

	@Transactional
	@SuppressWarnings("unchecked")
	protected<T extends NodoPorProductoAbstract> Map<Long, T> findNodoPorProductoXXX(List<Long> idsProductos, Nodo nodo,
																																										IBasicReadOnlyManager<T> manager) {
		// Queries rows of type T for the products on every node in the parent chain. They are
		// ordered by product ascending and codigoJerarquico descending, and the first row per
		// product is kept.
		List<Nodo> parentNodes = nodoManager.getParentNodes(nodo);
		List<T> nodosPorProductoXXX = manager.find(map
							("nodo.id", getIds(parentNodes),
							"producto.id", idsProductos),
							new String[]{"producto", "nodo.codigoJerarquico"}, new boolean[]{true, false}); // orden descendente xa asegurar máxima jerarquía

		Map<Long, T> map = new HashMap<>();
		// Example: if product 5 has rows on nodes with codigoJerarquico 01 and 0102, the
		// descending order puts 0102 first, so that row is kept.
		for (T nxp : nodosPorProductoXXX) {
			if (map.containsKey(nxp.getProducto().getId()))
				continue; // ya tenemos el id, porque son orden descendente los NXP

			map.put(nxp.getProducto().getId(), nxp);
		}

		return map;
	}

	@Transactional
	@SuppressWarnings("unchecked")
	protected<T extends NodoPorProductoAbstract> Map<Long, Set<T>> findNodosPorProductoXXX(List<Long> idsProductos, Nodo nodo,
																																											 IBasicReadOnlyManager<T> manager) {
		// Same query as findNodoPorProductoXXX, but every row is kept and ProductoDAOHelper groups
		// them per product.
		List<Long> idsNodos = getIds(nodoManager.getParentNodes(nodo));
		List<T> nodosPorProductoXXX = manager.find(map
						("nodo.id", idsNodos,
						 "producto.id", idsProductos),
						 new String[]{"producto", "nodo.codigoJerarquico"}, new boolean[]{true, false}); // orden descendente xa asegurar máxima jerarquía

		return ProductoDAOHelper.findNodosPorProductoXXX(nodosPorProductoXXX);
	}

	@Transactional
	protected Map<Long, NodoPorProductoPrecio> findNodoPorProductoPrecio(List<Long> idsProductos,
			Nodo nodo) {
		return findNodoPorProductoXXX(idsProductos, nodo, nodoPorProductoPrecioManager);
	}

	@Transactional
	protected Map<Long, NodoPorProducto> findNodoPorProducto(List<Long> idsProductos,
																														 Nodo nodo) {
		// The raw cast lets the typed NodoPorProducto manager pass through the generic helper.
		return findNodoPorProductoXXX(idsProductos, nodo, (IBasicReadOnlyManager) nodoPorProductoManager);
	}

	@Transactional
	protected Map<Long, NodoPorProductoReposicion> findNodoPorProductoReposicion(List<Long> idsProductos,
			Nodo nodo) {
		return findNodoPorProductoXXX(idsProductos, nodo, nodoPorProductoReposicionManager);
	}

	@Transactional
	protected Map<Long, Set<NodoPorProductoReposicion>> findNodosPorProductoReposicion(List<Long> idsProductos,
			Nodo nodo) {
		return findNodosPorProductoXXX(idsProductos, nodo, nodoPorProductoReposicionManager);
	}

	@Transactional
	protected Map<Long, Set<NodoPorProductoOferta>> findNodosPorProductoOferta(List<Long> idsProductos,
			Nodo nodo) {
		return findNodosPorProductoXXX(idsProductos, nodo, nodoPorProductoOfertaManager);
	}

	@Transactional
	public Map<Long, NodoPorProductoImagen> findNodoPorProductoImagen(List<Long> idsProductos,
																																		Nodo nodo) {
		return findNodoPorProductoXXX(idsProductos, nodo, nodoPorProductoImagenManager);
	}

	@Transactional
	public Map<Long, Set<NodoPorProducto>> findNodosPorProducto(List<Long> idsProductos,
																																		Nodo nodo) {
		return findNodosPorProductoXXX(idsProductos, nodo, (IBasicReadOnlyManager) nodoPorProductoManager);
	}

	@Transactional
	public NodoPorProductoImagen findNodoPorProductoImagen(Long idProducto, Nodo nodo) {
		// Unlike the id-list lookup, this looks only at rows on exactly this node, with no parent
		// fallback. Returns the first match or null.
		List<NodoPorProductoImagen> list = nodoPorProductoImagenManager.find(map("nodo", nodo, "producto.id", idProducto));
		return (list == null || list.isEmpty()) ? null : list.get(0);
	}

	@Transactional
	public NodoPorProductoReposicion findNodoPorProductoReposicion(Long idProducto,  Nodo nodo) {
		Map<Long, NodoPorProductoReposicion> nxprMap = findNodoPorProductoReposicion(Arrays.asList(idProducto), nodo);
		// Reuses the batch lookup with a single id. A missing id gives null.
		return (nxprMap == null || nxprMap.isEmpty()) ? null : nxprMap.get(idProducto);
	}

	@Transactional
	public NodoPorProducto findNodoPorProducto(Long idProducto,  Nodo nodo) {
		Map<Long, NodoPorProducto> nxprMap = findNodoPorProducto(Arrays.asList(idProducto), nodo);
		return (nxprMap == null || nxprMap.isEmpty()) ? null : nxprMap.get(idProducto);
	}

	@Override
	public BigDecimal getPrecioCosto(Producto producto, Nodo nodo) {
		// Queries fresh instead of reading a filled NodoPorProductoPrecio. Returns zero when there
		// is no row or no cost.
		NodoPorProductoPrecio nxpp = findNodoPorProductoPrecio(producto.getId(), nodo);
		if (nxpp != null && nxpp.getPrecioCosto() != null)
			return nxpp.getPrecioCosto();
		else
			return BigDecimal.ZERO;
	}

	@Transactional
	public NodoPorProductoPrecio findNodoPorProductoPrecio(Long idProducto,  Nodo nodo) {
		Map<Long, NodoPorProductoPrecio> nxppMap = findNodoPorProductoPrecio(Arrays.asList(idProducto), nodo);
		return (nxppMap == null || nxppMap.isEmpty()) ? null : nxppMap.get(idProducto);
	}

	@Transactional
	protected Map<Long, Set<ItemListaPrecio>> findItemsListaPrecio(List<Long> idsProductos) {
		// Uses the session node, not a node from the caller. The branch is that node with its
		// parents and children.
		List<Nodo> nodosRama = getNodoManager().getParentAndChildrenNodes(getNodoManager().getNodoSesion());

		List<ItemListaPrecio> itemsLP = itemListaPrecioManager.find(map
						("producto.id", idsProductos,
						 "nodoCreacion", nodosRama), // solo items creados en la rama del nodo de sesión
						"producto.id"); // ordenar por producto

		// Groups the items by product id into sets that keep query order. Products with no item
		// are absent from the map.
		Map<Long, Set<ItemListaPrecio>> map = new HashMap<>();
		for (ItemListaPrecio itemLP : itemsLP) {
			Set<ItemListaPrecio> items = map.get(itemLP.getProducto().getId());
			if (items == null) {
				items = new LinkedHashSet<>();
				map.put(itemLP.getProducto().getId(), items);
			}
			items.add(itemLP);
		}

		return map;
	}

	@Transactional
	@Override
	public Set<ItemListaPrecio> findItemsListaPrecioByProductoLista(Producto producto,
																															ListaPrecio listaPrecioForzado) {
		// With a forced list, only that list's items are returned. Otherwise every item of the
		// product is. Both cases are ordered by list id and have no node restriction.
		List<ItemListaPrecio> itemsLP = itemListaPrecioManager.find(listaPrecioForzado != null ?
						map("producto.id", producto.getId(), "listaPrecio.id", listaPrecioForzado.getId())
						: map("producto.id", producto.getId()),
				"listaPrecio.id");
		return new LinkedHashSet<>(itemsLP);
	}

	@Override
	@Transactional
	public void fillNodoPorTipoAlicuotaIva(Producto producto, Nodo nodo) {
		if (producto == null)
			return;
		// Always overwrites, using the cached lookup by rate type and node.
		producto.setNodoPorTipoAlicuotaIva(getNodoPorTipoAlicuotaIva(producto.getTipoAlicuotaIva(),nodo));
	}

	@Override
	@Transactional
	public void fillMostrarEnColorProductoDeshabilitadoPorCodigoBarra(Producto producto, Nodo nodo) {
		// Computed only once: a flag that is already non-null is kept.
		if (producto == null || producto.getMostrarEnColorProductoDeshabilitadoPorCodigoBarra() != null){
			return;
		}
		Parametros.MostrarProductosDeshabilitadosTySPorCodigoDeBarra mostrar= Parametro
				.getManagerInstance().getMostrarProductosDeshabilitadosTySPorCodigoDeBarra();
		// Passes true so the product's node rows are loaded if they are missing.
		producto.setMostrarEnColorProductoDeshabilitadoPorCodigoBarra(
				evaluarSiMostrarEnColorProductoDeshabilitadoPorCodigoBarra(producto, nodo, mostrar,true));
	}

	@Transactional
	public void fillMostrarEnColorProductoDeshabilitadoPorCodigoBarra(Collection<Producto> productos, Nodo nodo) {

		// Recomputes the flag for every product, overwriting earlier values, after reloading node
		// rows for the whole batch.
		if (CollectionUtils.isEmpty(productos))
			return;

		String task = Profiler.start(new StringBuilder("Cargar parametro Mostrar en Color Producto Deshabilitado Por Codigo De Barra para ")
				.append(productos.size()).append(" productos. #")
				.append(productos.iterator().next().getId()).toString());

		Parametros.MostrarProductosDeshabilitadosTySPorCodigoDeBarra mostrar= Parametro
				.getManagerInstance().getMostrarProductosDeshabilitadosTySPorCodigoDeBarra();

		fillNodosPorProducto(productos,nodo);

		for (Producto producto : productos) {
			producto.setMostrarEnColorProductoDeshabilitadoPorCodigoBarra(
					evaluarSiMostrarEnColorProductoDeshabilitadoPorCodigoBarra(producto,nodo,mostrar,false));
		}

		Profiler.endLog(task);
	}

	private Boolean evaluarSiMostrarEnColorProductoDeshabilitadoPorCodigoBarra(Producto producto, Nodo nodo, Parametros.MostrarProductosDeshabilitadosTySPorCodigoDeBarra mostrar, boolean fillNodosPorProducto){

		// Stays false unless the parameter is MOSTRAR_EN_COLOR.
		Boolean mostrarEnColorProdDeshabilitado = Boolean.FALSE;

		if (Parametros.MostrarProductosDeshabilitadosTySPorCodigoDeBarra.MOSTRAR_EN_COLOR.equals(mostrar)) {
			if (producto == null) {
				return mostrarEnColorProdDeshabilitado;
			}
			if (fillNodosPorProducto &&
					( producto.getNodosPorProducto() == null || producto.getNodosPorProducto().isEmpty()) ){
				fillNodosPorProducto(producto, nodo);
			}
			// Any node row whose habilitado is explicitly FALSE gives true, and null counts as
			// enabled. Example: rows [TRUE, null, FALSE] give true, and [TRUE, null] give false.
			if (producto.getNodosPorProducto() != null) {
				for (NodoPorProducto nxp : producto.getNodosPorProducto()) {
					if (nxp.getHabilitado() == null || !Boolean.FALSE.equals(nxp.getHabilitado()))
						continue;
					mostrarEnColorProdDeshabilitado = Boolean.TRUE;
					break;
				}
			} else {
				// A product with no node-row set at all is also shown in color.
				mostrarEnColorProdDeshabilitado = Boolean.TRUE;
			}
		}

		return mostrarEnColorProdDeshabilitado;
	}

	public IProductoDAO getProductoDao() {
		// Casts the inherited DAO, which must implement IProductoDAO.
		return (IProductoDAO) super.getDao();
	}

	@Override
	@Transactional
	public Set<Grupo> getGrupos(Producto producto, Nodo nodo) {
		// Loads the groups only when the group links are null, then filters the links by node.
		if (producto.getGruposProducto() == null)
			fillGrupos(producto, nodo);
		List<Grupo> grupos = grupoDeProductosManager.filterByNode(producto.getGruposProducto(), nodo);
		// A null result from the filter becomes an empty set.
		if (grupos == null) return new HashSet<>();
		return new HashSet<>(grupos);
	}

	@Override
	public List<Grupo> getGruposYaCargados(Producto producto) {
		// Uses only groups already loaded. Duplicates are dropped with a linear equals check,
		// keeping first-seen order.
		List<Grupo> grupos = new ArrayList<>();
		for (GrupoBase grupo : producto.getGrupos()) {
			if (grupos.contains(grupo))
				continue;
			grupos.add((Grupo) grupo);
		}
		return grupos;
	}

	public List<Grupo> getGruposYaCargados(Collection<Producto> productos) {
		// Same as the single-product version across all products, giving one list without
		// duplicates.
		List<Grupo> grupos = new ArrayList<>();
		for (Producto producto : productos) {
			for (GrupoBase grupo : producto.getGrupos()) {
				if (grupos.contains(grupo))
					continue;
				grupos.add((Grupo) grupo);
			}
		}
		return grupos;
	}

	@Override
	@Transactional
	public void setGrupos(Producto producto, Nodo nodo) {
		if (producto == null)
			return;
		// A non-empty group list is kept. Unlike fillGrupos, this does not reload the links and
		// works from gruposProducto as it stands.
		if (producto.getGrupos() != null && !producto.getGrupos().isEmpty())
			return;
		producto.setGrupos(getGrupoDeProductosManager()
						.getGrupos(producto.getGruposProducto(), nodo));
	}

	@Override
	@Transactional
	public List<ProductoCodigo> getCodigosHabilitados(Producto producto, Nodo nodo, Long idTipoCodigo) {
		// los codigos se cargan LAZY, esta línea fuerza la carga
		initialize(producto, producto.getCodigosProducto());

		// Filters the product's codes by node. Each code may then be limited to one type.
		List<ProductoCodigo> codigos = getFiltroPorNodoManager().filtrarPorNodo(
						producto.getCodigosProducto(), nodo);

		List<ProductoCodigo> deshabilitados = new ArrayList<>();
		List<ProductoCodigo> lista = new ArrayList<>();
		// An enabled code is dropped only if a disabled one with the same code and type came
		// earlier. Example: [enabled X, disabled X] keeps X, but [disabled X, enabled X] drops it.
		for (ProductoCodigo pc : codigos) {
			if (idTipoCodigo != null && !idTipoCodigo.equals(pc.getTipoCodigo().getId()))
				continue; // considerar solo el indicado

			if (!pc.getHabilitado()) {
				deshabilitados.add(pc);
				continue;
			}

			if (existsSameCode(deshabilitados, pc))
				continue;

			lista.add(pc);
		}

		return lista;
	}

	@Transactional
	public List<ProductoCodigo> getCodigosHabilitadosEnLote(Collection<Producto> productos, Nodo nodo, Long idTipoCodigo) {
		if (CollectionUtils.isEmpty(productos))
			return new ArrayList<>();

		// Calls reasociarProductos on the DAO before reading the lazy code collections. Null
		// entries are skipped, and the results of all products are joined.
		getProductoDao().reasociarProductos(productos);

		List<ProductoCodigo> lista = new ArrayList<>();
		for (Producto producto : productos) {
			if (producto == null)
				continue;
			lista.addAll(getCodigosHabilitados(producto, nodo, idTipoCodigo));
		}

		return lista;
	}

	@Override
	@Transactional
	public List<ProductoCodigo> getCodigosHabilitados(Producto producto, Nodo nodo, Long idTipoCodigo,
																										boolean incluirAncestros, boolean incluirDescendientes) {
		// los codigos se cargan LAZY, esta línea fuerza la carga
		initialize(producto, producto.getCodigosProducto());

		// Same filtering as the three-argument version, with ancestors and descendants included as
		// the flags say.
		List<ProductoCodigo> codigos = getFiltroPorNodoManager().filtrarPorNodo(
						producto.getCodigosProducto(), nodo, incluirAncestros, incluirDescendientes);

		List<ProductoCodigo> deshabilitados = new ArrayList<>();
		List<ProductoCodigo> lista = new ArrayList<>();
		for (ProductoCodigo pc : codigos) {
			if (idTipoCodigo != null && !idTipoCodigo.equals(pc.getTipoCodigo().getId()))
				continue; // considerar solo el indicado

			if (!pc.getHabilitado()) {
				deshabilitados.add(pc);
				continue;
			}

			if (existsSameCode(deshabilitados, pc))
				continue;

			lista.add(pc);
		}

		return lista;
	}

	private boolean existsSameCode(List<ProductoCodigo> pcList, ProductoCodigo pc) {
		for (ProductoCodigo pcTemp: pcList) {
			// A match needs both the same code string and the same type id.
			if (pc.getCodigo().equals(pcTemp.getCodigo()) && pc.getTipoCodigo().getId().equals(pcTemp.getTipoCodigo().getId()))
				return true;
		}

		return false;
	}

	@Override
	public ProductoCodigo buscarCodigo(Producto producto, Long idTipoCodigo) {
		// los codigos se cargan LAZY, esta línea fuerza la carga
		initialize(producto, producto.getCodigosProducto());

		// Returns the first code of the type, whatever its node or enabled state, or null. A null
		// type id never matches.
		for (ProductoCodigo pc : producto.getCodigosProducto()) {

			if (pc.getTipoCodigo().getId().equals(idTipoCodigo))
				return pc;
		}

		return null;
	}

	@Override
	public boolean existeEnCodigosHabilitados(Producto producto, String codigo, Long idTipoCodigo) {
		// Checks against codes enabled at the session node. codigo must not be null.
		List<ProductoCodigo> codigosHabilitados = getCodigosHabilitados(producto, nodoManager.getNodoSesion(), idTipoCodigo);
		if (codigosHabilitados == null || codigosHabilitados.isEmpty())
			return false;

		for (ProductoCodigo pc : codigosHabilitados) {
			if (idTipoCodigo != null && !pc.getTipoCodigo().getId().equals(idTipoCodigo))
				continue;
			if (codigo.equals(pc.getCodigo()))
				return true;
		}
		return false;
	}

	@Override
	public TipoAlicuotaIva getTipoAlicuotaIva(Grupo alicuotaIva) {
		// Maps a group to its rate type by external code through the lazy cache. Returns null when
		// no type has that code.
		return getMapAli2Tipo().get(alicuotaIva.getCodigoExterno());
	}

	private Map<String, TipoAlicuotaIva> getMapAli2Tipo() {
		if (ali2tipo != null)
			return ali2tipo;

		// Builds the cache from the full list on first use. When two types share an external code,
		// the later one wins.
		List<TipoAlicuotaIva> tiposAli = tipoAlicuotaIvaManager.list();
		ali2tipo = new HashMap<>(tiposAli.size());
		for (TipoAlicuotaIva tai : tiposAli) {
			ali2tipo.put(tai.getCodigoExterno(), tai);
		}

		return ali2tipo;
	}

	@Override
	@Transactional
	public Grupo getEticaVenta(Producto producto, Nodo nodo) {
		// These getters each ask the group manager for the product's single group of a fixed group
		// type id at the node.
		return grupoDeProductosManager.getGrupoUnico(producto, 7L, nodo);
	}

	@Override
	@Transactional
	public Grupo getOrigen(Producto producto, Nodo nodo) {
		return grupoDeProductosManager.getGrupoUnico(producto, 6L, nodo);
	}

	@Override
	@Transactional
	public Grupo getFabricante(Producto producto, Nodo nodo) {
		return grupoDeProductosManager.getGrupoUnico(producto, 3L, nodo);
	}

	@Override
	@Transactional
	public Grupo getDroga(Producto producto, Nodo nodo) {
		return grupoDeProductosManager.getGrupoUnico(producto, 9L, nodo);
	}

	@Override
	@Transactional
	public Grupo getDrogaPresentacion(Producto producto, Nodo nodo) {
		return grupoDeProductosManager.getGrupoUnico(producto, 8L, nodo);
	}

	@Override
	@Transactional
	public Grupo getRubro(Producto producto, Nodo nodo) {
		return grupoDeProductosManager.getGrupoUnico(producto, 2L, nodo);
	}

	@Override
	@Transactional
	public List<GrupoBase> getUbicacion(Producto producto, Nodo nodo) {
		// Multiple groups of one type. The unchecked cast relies on the manager returning
		// GrupoBase elements.
		List<? extends AbstractGrupo> grupos = grupoDeProductosManager.getGrupoMultiple(producto, 178L, nodo);
		return (List<GrupoBase>) grupos;
	}

	@Override
	@Transactional
	public List<Grupo> getFamilias(Producto producto, Nodo nodo) {
		// Multiple groups of another fixed type, cast to List<Grupo> without a check.
		List<? extends AbstractGrupo> grupos = grupoDeProductosManager.getGrupoMultiple(producto, 10L, nodo);
		return (List<Grupo>) grupos;
	}

	/**
	 * Cache keyed by TipoAlicuotaIva, then by Nodo, kept while this instance lives. It relies on
	 * equals and hashCode of both types.
	 */
	private final Map<TipoAlicuotaIva, Map<Nodo, NodoPorTipoAlicuotaIva>> mapAlicuotas = new HashMap<>();

	@Override
	@Transactional
	public NodoPorTipoAlicuotaIva getNodoPorTipoAlicuotaIva(TipoAlicuotaIva tipoAlicuotaIva, Nodo nodo) {
		Map<Nodo, NodoPorTipoAlicuotaIva> n2nxtai = mapAlicuotas.get(tipoAlicuotaIva);
		if (n2nxtai == null) {
			n2nxtai = new HashMap<>();
			mapAlicuotas.put(tipoAlicuotaIva, n2nxtai);
		}

		NodoPorTipoAlicuotaIva nxtai = n2nxtai.get(nodo);
		if (nxtai == null) {
			Map<String, Object> map = new HashMap<>(1);
			map.put("tipoAlicuotaIva", tipoAlicuotaIva);

			// Loads the rate type's rows for every node, and getElementoMasCercanoPorNodo picks
			// the one closest to nodo.
			List<NodoPorTipoAlicuotaIva> list = nodoPorTipoAlicuotaIvaManager
							.find(map);

			nxtai = getFiltroPorNodoManager()
							.getElementoMasCercanoPorNodo(list, nodo);
			// A null result is stored too, but reads back as null, so that pair is queried again
			// on every call.
			n2nxtai.put(nodo, nxtai);
		}
		return nxtai;
	}

	public void addSearchListener(SearchListener searchListener) {
		searchListeners.add(searchListener);
	}

	public void removeSearchListener(SearchListener searchListener) {
		searchListeners.remove(searchListener);
	}

	boolean doSimilaritySearchEvent(SimilaritySearch similaritySearch, String textToSearch) {
		// The first non-null answer wins and later listeners are not asked. With no listeners, or
		// all answering null, no similarity search runs.
		for (SearchListener listener : searchListeners) {
			Boolean doit = listener.doSimilaritySearch(similaritySearch, textToSearch);
			if (doit != null) return doit;
		}

		return false;
	}

	void fireSimilaritySearchEvent() {
		// Notifies every listener, in registration order.
		for (SearchListener listener : searchListeners) {
			listener.similaritySearchEvent();
		}
	}

	@Transactional
	public List<Producto> findProductoPorNodo(Nodo nodo, int offset) {
		return getProductoDao().findProductoPorNodo(nodo, offset);
	}

	@Override
	@Transactional
	public UnidadTrazable findOrCreateUnidadTrazable(Producto producto, String gtin, String serie, String lote, Calendar vencimiento, BigDecimal stock) {
		return unidadTrazableManager.findOrCreateUnidadTrazable(producto, gtin, serie, lote, vencimiento, stock);
	}

	@Transactional
	public IPrecioCalculado obtenerPrecioCalculadoSegunConfiguracion(OperacionBase operacion, ProductoBase producto) {
		// Casts both arguments, so they must be Operacion and Producto. The product's
		// NodoPorProductoPrecio must already be filled.
		Operacion op = (Operacion) operacion;
		IPrecioCalculado precioCalculado;
		if (producto != null) {
			NodoPorProductoPrecio nxpp = ((Producto) producto).getNodoPorProductoPrecio();

			// An obra social with the suggested price type on the operation forces the
			// suggested-price rule. Otherwise the price type configured on the operation decides.
			if (op.getObraSocialConTipoPrecioSugeridoEnNxOS() != null) {
				precioCalculado = obtenerPrecioVentaPorSugerido(nxpp);
			} else {
				precioCalculado = obtenerPrecioVentaSegunTipoPrecioConfigurado(
						op.getTipoPrecioVentaConfigurado(),
						nxpp, producto);
			}
			// Copies the operation's price-type sources onto the result.
			precioCalculado.setNodoConTipoPrecio(op.getNodoConTipoPrecio());
			precioCalculado.setNodoPorEntidadConTipoPrecio(op.getNodoPorEntidadConTipoPrecio());
			precioCalculado.setObraSocialConTipoPrecioSugeridoEnNxOS(op.getObraSocialConTipoPrecioSugeridoEnNxOS());
		} else { // ProductoBase NULL
			// A null product gives an empty result marked vacio.
			precioCalculado = new PrecioCalculado();
			precioCalculado.setVacio(true);
		}
		return precioCalculado;
	}

	public static IPrecioCalculado obtenerPrecioVentaPorSugerido(
			NodoPorProductoPrecio nxpp) {
		BigDecimal precioParaVender = null;
		NodoPorEntidad.TipoPrecio tipoPrecioUtilizado = null;
		// The configured type is always PRECIO_SUGERIDO here. reglaAplicacion collects a readable
		// trace of each decision.
		NodoPorEntidad.TipoPrecio tipoPrecioConfigurado = NodoPorEntidad.TipoPrecio.PRECIO_SUGERIDO; // Tipo precio siempre es SUGERIDO
		StringBuffer reglaAplicacionBuffer = new StringBuffer("");

		// With no price row the price stays null, yet vacio is still false.
		if(nxpp == null) { // SIN NodoPorProductoPrecio.PROPIO
			reglaAplicacionBuffer.append("\t\t");
			reglaAplicacionBuffer.append("SIN NodoPorProductoPrecio propio. ");
		} else {
			reglaAplicacionBuffer.append("\t\t");
			reglaAplicacionBuffer.append("Obra Social con Tipo Precio = 'Sugerido'");

			// Uses precioSugerido when present. Otherwise it returns zero with no type used,
			// leaving the price to the user.
			if (nxpp.getPrecioSugerido() != null) {
				reglaAplicacionBuffer.append("\n\t\t\t");
				reglaAplicacionBuffer.append("=> Usa PRECIO_SUGERIDO.");
				precioParaVender = nxpp.getPrecioSugerido();
				tipoPrecioUtilizado = NodoPorEntidad.TipoPrecio.PRECIO_SUGERIDO;
			} else { // NO tiene PRECIO_SUGERIDO
				reglaAplicacionBuffer.append("\n\t\t");
				reglaAplicacionBuffer.append("NO tiene PRECIO_SUGERIDO");
				reglaAplicacionBuffer.append("\n\t\t\t");
				reglaAplicacionBuffer.append("=> Usa PRECIO definido por usuario.");
				precioParaVender = BigDecimal.ZERO;
				tipoPrecioUtilizado = null;
			}
		}
		IPrecioCalculado precioCalculado = new PrecioCalculado();
		precioCalculado.setPrecioParaVender(precioParaVender);
		precioCalculado.setReglaAplicacion(reglaAplicacionBuffer.toString());
		precioCalculado.setTipoPrecioUtilizado(tipoPrecioUtilizado);
		precioCalculado.setTipoPrecioConfigurado(tipoPrecioConfigurado);
		precioCalculado.setNodoPorProductoPrecio(nxpp);
		precioCalculado.setVacio(false);
		return precioCalculado;
	}

	public static IPrecioCalculado obtenerPrecioVentaSegunTipoPrecioConfigurado(
			NodoPorEntidad.TipoPrecio tipoPrecioConfigurado, NodoPorProductoPrecio nxpp, ProductoBase producto) {

		// Picks the selling price from the configured price type and the row's sales policy. Any
		// case still without a price falls back to precioVenta, and to zero when there is no row.
		boolean mostrarListasPrecio = false;
		BigDecimal precioParaVender = null;
		NodoPorEntidad.TipoPrecio tipoPrecioUtilizado = null;
		StringBuffer reglaAplicacionBuffer = new StringBuffer("");
		if(nxpp == null) { // SIN NodoPorProductoPrecio.PROPIO
			reglaAplicacionBuffer.append("\t\t");
			reglaAplicacionBuffer.append("SIN NodoPorProductoPrecio propio. ");
		} else {
			reglaAplicacionBuffer.append("\t\t");
			reglaAplicacionBuffer.append(new StringBuilder("Producto: ").append(nxpp.getProducto().getNombre()).toString());
			reglaAplicacionBuffer.append("\n\t\t");
			reglaAplicacionBuffer.append("TipoPrecioConfigurado: ");
			// Null when the row has no sales policy, which then matches no policy-specific branch.
			Long idTipoPoliticaVentaNxpp = nxpp.getTipoPoliticaVenta() != null ? nxpp.getTipoPoliticaVenta().getId() : null;

			if(tipoPrecioConfigurado == null) {
				// caso de NULL, debería ser igual que caso de PrecioVenta.
				reglaAplicacionBuffer.append("SIN DEFINIR");
				reglaAplicacionBuffer.append("\n\t\t\t");
				reglaAplicacionBuffer.append("=> Usa PRECIO_VENTA.");
				precioParaVender = nxpp.getPrecioVenta();
				tipoPrecioUtilizado = NodoPorEntidad.TipoPrecio.PRECIO_VENTA;
			} else if(NodoPorEntidad.TipoPrecio.isVenta (tipoPrecioConfigurado)) {
				reglaAplicacionBuffer.append("PRECIO_VENTA");
				reglaAplicacionBuffer.append("\n\t\t\t");
				reglaAplicacionBuffer.append("=> Usa PRECIO_VENTA.");
				precioParaVender = nxpp.getPrecioVenta();
				tipoPrecioUtilizado = NodoPorEntidad.TipoPrecio.PRECIO_VENTA;
			} else if(NodoPorEntidad.TipoPrecio.isSugerido (tipoPrecioConfigurado)) {
				reglaAplicacionBuffer.append("PRECIO_SUGERIDO");
				reglaAplicacionBuffer.append("\n\t\t");
				reglaAplicacionBuffer.append("TipoPoliticaVentaNxpp: ");
				// The suggested price is used only with the SUGERIDO_MARGEN policy and a non-null
				// suggested price. Every other case uses precioVenta.
				if(idTipoPoliticaVentaNxpp != null && idTipoPoliticaVentaNxpp.equals(TipoPoliticaVentaValidatorEnum.SUGERIDO_MARGEN.getPoliticaId()) &&
						nxpp.getPrecioSugerido()!= null) {
					reglaAplicacionBuffer.append("SUGERIDO+MARGEN");
					reglaAplicacionBuffer.append("\n\t\t\t");
					reglaAplicacionBuffer.append("=> Usa PRECIO_SUGERIDO.");
					precioParaVender = nxpp.getPrecioSugerido();
					tipoPrecioUtilizado = NodoPorEntidad.TipoPrecio.PRECIO_SUGERIDO;
				} else {
					reglaAplicacionBuffer.append("distinta de SUGERIDO+MARGEN ó PRECIO_SUGERIDO nulo");
					reglaAplicacionBuffer.append("\n\t\t\t");
					reglaAplicacionBuffer.append("=> Usa PRECIO_VENTA.");
					precioParaVender = nxpp.getPrecioVenta();
					tipoPrecioUtilizado = NodoPorEntidad.TipoPrecio.PRECIO_VENTA;
				}
			} else if(NodoPorEntidad.TipoPrecio.isCosto(tipoPrecioConfigurado)) {
				reglaAplicacionBuffer.append("PRECIO_COSTO");
				reglaAplicacionBuffer.append("\n\t\t");
				reglaAplicacionBuffer.append("TipoPoliticaVentaNxpp: ");

				// With cost configured: COSTO_MARGEN and a cost give precioCosto. SUGERIDO_MARGEN
				// leaves the price null and asks the user to pick a list. Any other policy gives
				// zero.
				if(idTipoPoliticaVentaNxpp != null && idTipoPoliticaVentaNxpp.equals(TipoPoliticaVentaValidatorEnum.COSTO_MARGEN.getPoliticaId()) && nxpp.getPrecioCosto() != null) {
					reglaAplicacionBuffer.append("COSTO+MARGEN");
					reglaAplicacionBuffer.append("\n\t\t\t");
					reglaAplicacionBuffer.append("=> Usa PRECIO_COSTO.");
					precioParaVender = nxpp.getPrecioCosto();
					tipoPrecioUtilizado = NodoPorEntidad.TipoPrecio.PRECIO_COSTO;
				} else if (idTipoPoliticaVentaNxpp != null && idTipoPoliticaVentaNxpp.equals(TipoPoliticaVentaValidatorEnum.SUGERIDO_MARGEN.getPoliticaId()))	{
					reglaAplicacionBuffer.append("SUGERIDO+MARGEN");
					reglaAplicacionBuffer.append("\n\t\t\t");
					reglaAplicacionBuffer.append("=> Muestra todas las Listas Precios, para que el usuario elija una y utilice su PRECIO_COSTO.");
					mostrarListasPrecio = true;
				} else {
					reglaAplicacionBuffer.append("distinta de SUGERIDO+MARGEN y COSTO+MARGEN");
					reglaAplicacionBuffer.append("\n\t\t\t");
					reglaAplicacionBuffer.append("=> Muestra PrecioParaVender = 0, para que lo cargue el usuario.");
					precioParaVender = BigDecimal.ZERO;
					tipoPrecioUtilizado = null;
				}
			} else if(NodoPorEntidad.TipoPrecio.isPPP(tipoPrecioConfigurado) ) {
				// A null product is taken from the price row. Without a reposition row holding a
				// ppp, the fallback below applies.
				if (producto == null) {
					producto = nxpp.getProducto();
				}
				if (producto.getNodoPorProdRepos() != null && producto.getNodoPorProdRepos().getPpp() != null) {
					BigDecimal precio = producto.getNodoPorProdRepos().getPpp();
					reglaAplicacionBuffer.append("PRECIO PROMEDIO PONDERADO");
					reglaAplicacionBuffer.append("\n\t\t\t");
					reglaAplicacionBuffer.append("=> Usa PRECIO_PPP.");
					precioParaVender = precio;
					tipoPrecioUtilizado = NodoPorEntidad.TipoPrecio.PRECIO_PPP;
				}
			}

			// Catches PPP without a ppp, and types that no branch matched. It is skipped when the
			// user is to pick a list.
			if(precioParaVender == null && !mostrarListasPrecio) {
				precioParaVender = nxpp.getPrecioVenta();
				tipoPrecioUtilizado = NodoPorEntidad.TipoPrecio.PRECIO_VENTA;
			}
		}

		// Reached with no price row, or with a null precioVenta. The price becomes zero with no
		// type used.
		if (precioParaVender == null && !mostrarListasPrecio) {
			precioParaVender = BigDecimal.ZERO;
			tipoPrecioUtilizado = null;
		}

		IPrecioCalculado precioCalculado = new PrecioCalculado();
		precioCalculado.setPrecioParaVender(precioParaVender);
		precioCalculado.setReglaAplicacion(reglaAplicacionBuffer.toString());
		precioCalculado.setMostrarListasPrecio(mostrarListasPrecio);
		precioCalculado.setTipoPrecioConfigurado(tipoPrecioConfigurado);
		precioCalculado.setTipoPrecioUtilizado(tipoPrecioUtilizado);
		precioCalculado.setNodoPorProductoPrecio(nxpp);
		precioCalculado.setVacio(false);
		return precioCalculado;
	}

	@Override
	public void save(Producto producto) throws ValidationException {
		// Order of steps: the node rows for the session node chain are loaded, the common data is
		// stamped, the product is saved, then those same rows are saved through
		// nodoPorProductoManager.
		Nodo nodoSesion = getNodoManager().getNodoSesion();
		fillNodosPorProducto(producto, nodoSesion);
		CommonDataProvider.getInstance().setCommonData(producto); // Set nodo creador, nodo actualizador
		super.save(producto);
		nodoPorProductoManager.save(producto.getNodosPorProducto());
	}

	public List<NodoPorProductoReposicion> findProductoHerencia(List<Nodo> nodosPadres, List<Long> idsProductos) {
		List<NodoPorProductoReposicion> elementos;
		// Empty input returns an empty list without querying.
		if (idsProductos.size() > 0) {
			elementos = new ArrayList<>(idsProductos.size());
			int chunkSize = 30000;
			AtomicInteger counter = new AtomicInteger();
			// A running counter divided by 30000 groups the ids, so no DAO call gets more than
			// 30,000. Example: 65,000 ids give keys 0, 1 and 2 with 30,000, 30,000 and 5,000 ids.
			// Batches are read in the map's iteration order.
			Collection<List<Long>> idsProductosBatches = idsProductos.stream().collect(Collectors.groupingBy(it -> counter.getAndIncrement() / chunkSize)).values();
			for (List<Long> batch: idsProductosBatches) {
				elementos.addAll(getProductoDao().findProductoHerencia(nodosPadres, batch));
			}
			return elementos;
		} else {
			elementos= new ArrayList<>(0);
		}
		return elementos;
	}

	@Override
	public List<Producto> getProductos(Collection<? extends IReferenciaAProducto> lista) {

		List<Producto> productos = new ArrayList<>(lista.size());
		// Skips references whose product is null and keeps the order of the rest.
		for (IReferenciaAProducto<Producto> rp : lista) {
			if (rp.getProducto() == null)
				continue;
			productos.add(rp.getProducto());
		}

		return productos;
	}

	public IImagenManager getImagenManager() {
		return imagenManager;
	}
}
