/*
 * Serves product and document lookups by building key-to-value search maps for
 * productoManager.findByExpressionPaginated, filtered by creation node to the nodes that
 * nodoManager.getParentNodes returns for the caller's node. Found products have their prices and
 * stock reloaded for that node. They are then turned into ProductoPorNodoJS or compared by stock
 * in the node's visible depots, with the newest creation date breaking ties. It also maps
 * document-kind codes to fixed tipo-valor id lists and returns a presupuesto by id only when its
 * type matches. It also converts a retail price to its amount before VAT, using the product's
 * node-level aliquot.
 */
package com.brinovik.ftpos.impl.adesfa.manager;

import com.brinovik.app.manager.Basic;
import com.brinovik.ftpos.adesfa.manager.IAdesfaManager;
import com.brinovik.ftpos.gestion.grupo.modelo.Grupo;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.itemvalor.manager.IItemValorManager;
import com.brinovik.ftpos.json.ProductoJS;
import com.brinovik.ftpos.json.ProductoPorNodoJS;
import com.brinovik.ftpos.json.ProductsDetailsPerNodesRequestJS;
import com.brinovik.ftpos.valor.manager.IValorManager;
import com.brinovik.ftpos.valores.comprobante.modelo.Presupuesto;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftpos.valores.tipoValor.modelo.TipoValor;
import com.brinovik.ftweb.domain.gestion.IDepositoManager;
import com.brinovik.ftweb.domain.gestion.INodoManager;
import com.brinovik.ftweb.domain.manager.PaginatedResult;
import com.brinovik.ftweb.domain.manager.PaginationConstraints;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.producto.IProductoManager;
import com.brinovik.ftweb.gestion.producto.ProductoResultado;
import com.brinovik.ftweb.gestion.producto.modelo.TipoAlicuotaIva;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;

public class AdesfaManager implements IAdesfaManager {

  @Autowired private INodoManager nodoManager;
  @Autowired private IProductoManager<Producto, Grupo> productoManager;
  @Autowired protected IDepositoManager depositoManager;
  @Autowired protected IItemValorManager<ItemValor> itemValorManager;
  @Autowired protected IValorManager valorManager;
  /**
   * Invoice and ticket types, including transfers to a branch; both the "FC" and "FV" codes
   * resolve to this list.
   */
  private static final List<Long> IDS_FC = Arrays.asList(TipoValor.ID_FACTURA_DE_VENTA_POS,
                                                         TipoValor.ID_FACTURA_DE_VENTA_ELECTRONICA,
                                                         TipoValor.ID_FACTURA_DE_CREDITO_MIPYME,
                                                         TipoValor.ID_TICKET_DE_VENTA,
                                                         TipoValor.ID_TICKET_DE_VENTA_POS,
                                                         TipoValor.ID_TRANSFERENCIA_A_SUCURSAL);
  private static final List<Long> IDS_NC = Arrays.asList(TipoValor.ID_NOTA_DE_CREDITO_POS,
                                                         TipoValor.ID_NOTA_DE_CREDITO_ELECTRONICA,
                                                         TipoValor.ID_NOTA_DE_CREDITO_MIPYME);
  private static final List<Long> IDS_ND = Arrays.asList(TipoValor.ID_NOTA_DE_DEBITO_POS,
                                                         TipoValor.ID_NOTA_DE_DEBITO__ELECTRONICA,
                                                         TipoValor.ID_NOTA_DE_DEBITO_MIPYME,
                                                         TipoValor.ID_NOTA_DE_ANULACION_DE_TRANSFERENCIA);
  /**
   * Left out of TIPO_VALOR_MAP and getAllDocumentValueTypes; only findOrderById consults it.
   */
  private static final List<Long> IDS_ORDER = Arrays.asList(TipoValor.ID_PRESUPUESTO);

  private static final Map<String, List<Long>> TIPO_VALOR_MAP;

  static {
    Map<String, List<Long>> map = new HashMap<>();
    map.put("FC", IDS_FC);
    map.put("FV", IDS_FC);
    map.put("NC", IDS_NC);
    map.put("ND", IDS_ND);
    // Read-only after class initialization; callers below copy the lists into new lists instead of
    // handing them out.
    TIPO_VALOR_MAP = Collections.unmodifiableMap(map);
  }

  /**
   * Returns details for the requested product ids created in the search node's parent nodes.
   * Products with no node-level configuration are dropped, so the result can be shorter than the
   * id list.
   */
  @Override
  public List<ProductoPorNodoJS> getProductsDetailsPerNodesById(Nodo searchNode,
    ProductsDetailsPerNodesRequestJS detailsPerNodesRequestJS) throws Exception {
    PaginationConstraints pagination = new PaginationConstraints(-1, 0, "id", null, true);
    List<ProductoPorNodoJS> foundProducts = null;
    List<Nodo> nodesToSearch = nodoManager.getParentNodes(searchNode);
    Map<String, Object> searchMap = new HashMap<String, Object>();
    addToMapIfNotNull("nodoCreacion", nodesToSearch, searchMap);
    searchMap.put("id", detailsPerNodesRequestJS.getIdsProductos());
    foundProducts = getProductsDetailsPerNodesOfVisibleDepots(searchNode, searchMap, pagination);
    return foundProducts;
  }

  /**
   * Finds one product by barcode, troquel, Alfabeta code or name within the parent nodes,
   * returning the one with the most stock and the newest on ties.
   */
  @Override
  public ProductoPorNodoJS getProductDetailsPerNodesByCodes(Nodo searchNode,
    ProductsDetailsPerNodesRequestJS detailsPerNodesRequestJS) throws Exception {
    PaginationConstraints pagination = new PaginationConstraints(-1, 0, "id", null, true);
    ProductoPorNodoJS foundProduct = null;
    List<Nodo> nodesToSearch = nodoManager.getParentNodes(searchNode);
    Map<String, Object> searchMap = new HashMap<String, Object>();
    addToMapIfNotNull("nodoCreacion", nodesToSearch, searchMap);
    addToMapIfNotNull("codigoBarra", detailsPerNodesRequestJS.getCodigosBarra(), searchMap);
    addToMapIfNotNull("codigoTroquel", detailsPerNodesRequestJS.getCodigosTroquel(), searchMap);
    addToMapIfNotNull("codigoAlfabeta",detailsPerNodesRequestJS.getCodigosAlfabeta(), searchMap);
    addToMapIfNotNull("nombre", detailsPerNodesRequestJS.getNombres(), searchMap);

    // With the node filter present, more than one key means at least one code or name was given; a
    // request with no criteria returns null without querying.
    if (searchMap.keySet().size() > 1) {
      foundProduct = getMostCurrentProductDetailsPerNodesOfVisibleDepots(searchNode, searchMap, pagination);
    }
    return foundProduct;
  }

  /**
   * Gives the price before VAT for the node, rounded to 2 decimals half-up; a null pvp is returned
   * at once without loading the product.
   */
  @Override
  public BigDecimal getPvpWithoutVATRate (ProductoPorNodoJS productoPorNodoJS, Nodo node) {
    BigDecimal pvp = productoPorNodoJS.getDetalles().getPvp();
    if (pvp == null) {
      return pvp;
    }
    Producto prod = productoManager.findById(Long.valueOf(productoPorNodoJS.getIdProducto()));
    productoManager.fillNodoPorTipoAlicuotaIva(prod,node);
    TipoAlicuotaIva aliquotType = null;
    // If the product or its node aliquot is missing, calcularMontoSinIva receives a null aliquot
    // type.
    if(prod!=null && prod.getNodoPorTipoAlicuotaIva()!=null){
    	aliquotType=prod.getNodoPorTipoAlicuotaIva().getTipoAlicuotaIvaAplicado();
    }
    return valorManager.calcularMontoSinIva(pvp, aliquotType, node.getId(), 2,BigDecimal.ROUND_HALF_UP);
  }

  /**
   * Chooses among the products with non-null stock, taking the highest stock and then the latest
   * creation date. Stock is compared with compareTo, so 5.0 and 5.00 tie. Example: A stock 5
   * older, B stock 5 newer, C stock null gives B.
   */
  @Override
  public Producto getMostCurrentProductWithHigherStock(Map<Producto, BigDecimal> productStockMap) {
    Optional<Map.Entry<Producto, BigDecimal>> productoConMayorStock =
      productStockMap.entrySet().stream()
        .filter(entry -> entry.getValue() != null)
          .max(Comparator.comparing(Map.Entry<Producto, BigDecimal>::getValue)
            .thenComparing(entry -> entry.getKey().getFechaCreacion(), Comparator.naturalOrder()));

    if (productoConMayorStock.isPresent()) {
      return productoConMayorStock.get().getKey();
    }
    // Reached when every stock is null or the map is empty: takes the newest product by creation
    // date, or null for an empty map.
    return productStockMap.keySet()
      .stream()
      .max(Comparator.comparing(Basic::getFechaCreacion))
        .orElse(null);
  }

  /**
   * The code and name search runs only when there is no id or the id search finds nothing.
   */
  @Override
  public Producto getMostCurrentProductWithHigherStock(Nodo nodoUnificado, ProductoJS productoJS) throws Exception {
    Producto producto = getProductoById(nodoUnificado, productoJS);
    if (producto == null) {
      producto = getProductoByCodes(nodoUnificado, productoJS);
    }
    return producto;
  }

  /**
   * Unknown keys are skipped, and the result is a list, not a set. Example: {"FC","NC"} gives 6 +
   * 3 = 9 ids, while {"FC","FV"} adds the same 6 ids twice.
   */
  @Override
  public List<Long> getDocumentValueTypes(Set<String> valueTypeKeys) {
    List<Long> result = new ArrayList();
    for (String key: valueTypeKeys) {
      List<Long> values = TIPO_VALOR_MAP.get(key);
      if (values != null) {
        result.addAll(values);
      }
    }
    return result;
  }

  /**
   * Returns the 13 invoice, credit-note and debit-note ids, without the presupuesto type.
   */
  @Override
  public List<Long> getAllDocumentValueTypes() {
    List<Long> valueTypes = new ArrayList();
    valueTypes.addAll(IDS_FC);
    valueTypes.addAll(IDS_NC);
    valueTypes.addAll(IDS_ND);
    return valueTypes;
  }

  /**
   * Returns null when the id is not found or its type is not the presupuesto type. A Valor with
   * that type id is expected to be a Presupuesto instance for the cast to hold.
   */
  @Override
  public Presupuesto findOrderById(Long orderId) {
    Valor value = valorManager.findById(orderId);
    Long valueType = value != null ? value.getTipoValor().getId() : null;

    if (IDS_ORDER.contains(valueType)) {
      return (Presupuesto) value;
    }
    return null;
  }

  private Producto getProductoById(Nodo nodoUnificado, ProductoJS productoJS) throws Exception {
    // A product without an id yields null here, so the caller falls back to the code search.
    if (productoJS.getId() == null) {
      return null;
    }
    Map<String, Object> searchMap = new HashMap<String, Object>();
    addToMapIfNotNullOrEmpty("id", productoJS.getIdLong(), searchMap);
    return searchProducto(nodoUnificado, searchMap);
  }

  private Producto getProductoByCodes(Nodo nodoUnificado, ProductoJS productoJS) throws Exception {
    Map<String, Object> searchMap = new HashMap<String, Object>();
    addToMapIfNotNullOrEmpty("codigoBarra", productoJS.getCodigoBarra(), searchMap);
    addToMapIfNotNullOrEmpty("codigoTroquel", productoJS.getCodigoTroquel(), searchMap);
    addToMapIfNotNullOrEmpty("codigoAlfabeta", productoJS.getCodigoAlfabeta(), searchMap);
    addToMapIfNotNullOrEmpty("nombre", productoJS.getNombre(), searchMap);
    // Without any code or name the search is skipped, so a search never runs on the node filter
    // alone.
    if (searchMap.isEmpty()) {
      return null;
    }
    return searchProducto(nodoUnificado, searchMap);
  }

  /**
   * Adds the node filter to the caller's map and queries. An empty result gives null, and a single
   * hit is returned directly. Several hits are compared by their stock in the node's visible
   * depots.
   */
  private Producto searchProducto(Nodo nodoUnificado, Map<String, Object> searchMap) throws Exception {
    PaginationConstraints pagination = new PaginationConstraints(null, null, null, "id", null);
    List<Nodo> nodesToSearch = nodoManager.getParentNodes(nodoUnificado);
    addToMapIfNotNullOrEmpty("nodoCreacion", nodesToSearch, searchMap);
    Collection<Producto> foundProducts= productoManager.findByExpressionPaginated(searchMap, pagination.getOrderField(),pagination.getAscendingOrder(),
                                                                                  pagination.getFirstResult(), pagination.getMaxResults()).getResults();
    if(foundProducts.isEmpty()) {
      return null;
    }
	// Requests prices, stock, nearest node-level product and replenishment data, and pending and
	// active unit counts before any stock is read below.
	ProductoResultado resultado= ProductoResultado.crear()
	          .conPrecios()
	          .conStock()
	          .conNxProductoMasCercano()
	          .conNxPReposicionMasCercano()
	          .conCalculoDeUnidadesPendientes()
	          .conCalculoDeUnidadesActivas();

	productoManager.reloadInfoProductosAPI(nodoUnificado, foundProducts,resultado);
    if(foundProducts.size()==1) {
      return foundProducts.iterator().next();
    }
    Map<Producto,BigDecimal> mapIdToStock = new HashMap<>();
    for(Producto p : foundProducts) {
      // Keys are the Producto objects themselves, so the choice returns one of the found
      // instances.
      mapIdToStock.put(p, p.getStockActual(depositoManager.findCodigosDepositosVisibles(nodoUnificado)));
    }
    return getMostCurrentProductWithHigherStock(mapIdToStock);
  }

  /**
   * Only the empty string is rejected: an empty node list is not equal to "" and is still added as
   * a filter.
   */
  private void addToMapIfNotNullOrEmpty(String key, Object value, Map<String, Object> map) {
    if (value != null && !value.equals("")) {
      map.put(key, value);
    }
  }

  /**
   * Unlike addToMapIfNotNullOrEmpty, this keeps empty strings.
   */
  private void addToMapIfNotNull(String key, Object value, Map<String, Object> map) {
      if (value != null) {
        map.put(key, value);
      }
    }

  private List<ProductoPorNodoJS> getProductsDetailsPerNodesOfVisibleDepots(Nodo node,
    Map<String, Object> searchMap, PaginationConstraints pagination) {
    List<Producto> products = getProducts(searchMap, pagination);
    return getProductsDetailsPerNode(products, node);
  }

  /**
   * The details list keeps query order. The separate products list is re-sorted newest first only
   * to break stock ties.
   */
  private ProductoPorNodoJS getMostCurrentProductDetailsPerNodesOfVisibleDepots(Nodo node,
    Map<String, Object> searchMap, PaginationConstraints pagination) {
    List<Producto> products = getProducts(searchMap, pagination);
    List<ProductoPorNodoJS> productsPerNode = getProductsDetailsPerNode(products, node);
    products.sort(Comparator.comparing(Basic::getFechaCreacion));
    // Sorting ascending by creation date and then reversing yields newest first.
    Collections.reverse(products);

    return getMostCurrentProductDetailsPerNodeWithHigherStock(productsPerNode, products);
  }

  /**
   * Copies the page results into a mutable list, because the caller sorts it in place.
   */
  private List<Producto> getProducts(Map<String, Object> searchMap, PaginationConstraints pagination) {
    List<Producto> products = new ArrayList<>();
    PaginatedResult<Producto> productsToAdd= productoManager.findByExpressionPaginated(searchMap, pagination.getOrderField(), pagination.getAscendingOrder(),
                                                                                      pagination.getFirstResult(), pagination.getMaxResults());
    products.addAll(productsToAdd.getResults());
    return products;
  }

  /**
   * Returns an empty list for null or empty input without reloading or reading depots.
   */
  private List<ProductoPorNodoJS> getProductsDetailsPerNode(List<Producto> products, Nodo node) {
    List<ProductoPorNodoJS> productsDetailsPerNode = new ArrayList<>();
    if (products == null || products.isEmpty()) {
    	return productsDetailsPerNode;
    }
	ProductoResultado resultado= ProductoResultado.crear()
	          .conPrecios()
	          .conStock()
	          .conNxProductoMasCercano()
	          .conNxPReposicionMasCercano()
	          .conCalculoDeUnidadesPendientes()
	          .conCalculoDeUnidadesActivas();
	// Reloads the product data first, so the ProductoPorNodoJS built below read the prices and
	// stock just requested.
	productoManager.reloadInfoProductosAPI(node, products,resultado);
    List<Short> depositosVisibles = depositoManager.findCodigosDepositosVisibles(node);
    List<BigDecimal> prodStocks = new ArrayList<>();
    for (Producto p : products) {
      prodStocks.add(p.getStockActual(depositosVisibles));
    }
    // Products with no node-level price, stock or replenishment setting produce no entry.
    for (Producto p : products) {
      if (hasAnyNodePerProductConfigured(p)) {
        productsDetailsPerNode.add(new ProductoPorNodoJS(p, node, depositosVisibles));
      }
    }
    return productsDetailsPerNode;
  }

  /**
   * Keeps the entries whose stock equals the highest non-null stock; if no entry has a stock, it
   * keeps them all. A single candidate is returned at once. Otherwise the first match in
   * orderedProducts wins. Example: candidates 7 and 9 both at stock 4, ordered [9, 7, 3], give 9.
   */
  private ProductoPorNodoJS getMostCurrentProductDetailsPerNodeWithHigherStock(List<ProductoPorNodoJS> products,
    List<Producto> orderedProducts) {
    List<ProductoPorNodoJS> productsWithMaxStock = new ArrayList<>();
    Optional<BigDecimal> maxStock = products.stream()
      .map(product -> product.getDetalles() != null ? product.getDetalles().getStock() : null)
      .filter(Objects::nonNull)
      .max(BigDecimal::compareTo);

    if (maxStock.isPresent()) {
      // Ties are found with equals, which for BigDecimal also compares scale, and entries without
      // details are dropped.
      List<ProductoPorNodoJS> filterProducts = products.stream()
        .filter(product -> product.getDetalles() != null && maxStock.get().equals(product.getDetalles().getStock()))
        .collect(Collectors.toList());
      productsWithMaxStock.addAll(filterProducts);
    } else {
      productsWithMaxStock.addAll(products);
    }
    if (productsWithMaxStock.size() == 1) {
      return productsWithMaxStock.get(0);
    }
    // The candidates are matched by parsing idProducto into a Long and comparing it with each
    // ordered product's id.
    Optional<ProductoPorNodoJS> currentProduct = orderedProducts.stream()
      .map(orderProduct -> productsWithMaxStock
        .stream()
        .filter(product -> Objects.equals(orderProduct.getId(), Long.valueOf(product.getIdProducto())))
        .findFirst()
        .orElse(null))
      .filter(Objects::nonNull)
      .findFirst();

    if (currentProduct.isPresent()) {
      return currentProduct.get();
    }
    // Reached for an empty input list, or when no candidate matches an ordered product.
    return null;
  }

  /**
   * False for a null product or when all four node-level associations are null; any single one is
   * enough for true.
   */
  private boolean hasAnyNodePerProductConfigured(Producto product) {
    if(product == null || product.getNodoPorProductoPrecio() == null
      && product.getNodoPorProductoStock() == null && product.getNodoPorProdRepos() == null
      && product.getNodoPorProdReposMasCercanoPoliticaReposicion() == null) {
      return false;
    }
    return true;
  }
}
