package com.brinovik.ftweb.gestion.producto;

import com.brinovik.ftweb.domain.manager.IBasicManager;
import com.brinovik.ftweb.gestion.compras.ItemCondicionProveedor;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.entidad.modelo.Proveedor;
import com.brinovik.ftweb.gestion.lista.modelo.ItemListaPrecio;
import com.brinovik.ftweb.gestion.lista.modelo.ListaPrecio;
import com.brinovik.ftweb.gestion.producto.modelo.NodoGrupoListaProveedor;
import com.brinovik.ftweb.gestion.producto.modelo.ProductoBase;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * 
 * Interface del manager para poder trabajar con {@link NodoGrupoListaProveedor}.
 * 
 * @param <P>
 *            Producto al cual esta asociada la lista.
 */
public interface INodoGrupoListaProveedorManager<P extends ProductoBase> extends IBasicManager<NodoGrupoListaProveedor> {

	/**
	 * One condition per provider for the product in nodo. verTodos is passed through to the
	 * lookup. SUPPORTS joins an open transaction but does not start one.
	 */
	@Transactional(propagation = Propagation.SUPPORTS)
	public List<ItemCondicionProveedor> findAllByProductoOneByProveedor(P producto, Nodo nodo, boolean verTodos);

	/**
	 * Condition for a single product and provider pair in nodo.
	 */
	@Transactional(propagation = Propagation.SUPPORTS)
	public ItemCondicionProveedor findOneByProductoProveedor(P producto, Entidad proveedor, Nodo nodo);

	/**
	 * Favorite provider of the product in nodo. verTodos is passed through as in
	 * findAllByProductoOneByProveedor.
	 */
	@Transactional(propagation = Propagation.SUPPORTS)
	public Entidad findProveedorFavoritoByProductoAndNodo(P producto, Nodo nodo, boolean verTodos);

	/**
	 * Obtiene la condición para todos los productos segun el proveedor
	 * 
	 * @param productos
	 *            productos
	 * @param proveedor
	 *            proveedor
	 * @param nodo
	 *            nodo
	 * @return ItemCondicionProveedor
	 */
	@Transactional(propagation = Propagation.SUPPORTS)
	public Map<P, ItemCondicionProveedor> findByProductosProveedor(Collection<P> productos, Entidad proveedor, Nodo nodo);

	/**
	 * Obtiene la condición para un producto segun el proveedor, incluyendo si se el precio de venta al mayor.
	 * 
	 * @param producto
	 *            producto
	 * @param proveedor
	 *            proveedor
	 * @param nodo
	 *            nodo
	 * @param precioVentaMayor
	 *            precio de venta al mayor
	 * @return ItemCondicionProveedor
	 */
	@Transactional(propagation = Propagation.SUPPORTS)
	public ItemCondicionProveedor findByProveedorProducto(Entidad proveedor, P producto, Nodo nodo, ListaPrecio precioVentaMayor);

	/**
	 * Obtiene la condición para un producto segun el proveedor
	 * 
	 * @param producto
	 *            producto
	 * @param proveedor
	 *            proveedor
	 * @param nodo
	 *            nodo
	 * @return ItemCondicionProveedor
	 */
	@Transactional(propagation = Propagation.SUPPORTS)
	@Deprecated
	public ItemCondicionProveedor findByProveedorProducto(Entidad proveedor, P producto, Nodo nodo);

	/**
	 * Registers a search listener of the type declared in IProductoManager.
	 */
	public void addSearchListener(IProductoManager.SearchListener searchListener);

	/**
	 * Unregisters a listener previously added with addSearchListener.
	 */
	public void removeSearchListener(IProductoManager.SearchListener searchListener);

	/**
	 * Trae las listas de precio para un producto y nodo.
	 * 
	 * @param producto
	 *            Entidad a buscar las listas.
	 * @param nodo
	 *            Nodo en que se buscan las listas
	 * @return Las listas para el producto y nodo.
	 */
	public List<ListaPrecio> findListaPrecioByProducto(ProductoBase producto, Nodo nodo);

	/**
	 * Trae los listas de precio con sus items (y los tipos de <b>esos</b> items) para un conjunto de productos.
	 * 
	 * @param productos
	 *            Productos a buscar.
	 * @param nodo
	 *            Nodo en el que se buscan
	 * @return Un mapa con los productos y las listas de precio
	 */
	public Map<Long, List<ItemListaPrecio>> findItemsListaPrecioEnLote(Collection<? extends ProductoBase> productos, Nodo nodo);

	/**
	 * Trae los listas de precio con sus items (y los tipos de <b>esos</b> items) para un conjuntos de productos.
	 * 
	 * @param productos
	 *            Productos a buscar.
	 * @param proveedor
	 *            Proveedor que debe tener el item de lista.
	 * @param nodo
	 *            Nodo en que se buscan las listas
	 * @return Un mapa con los productos y las listas de precio
	 */
	public Map<ProductoBase, List<ItemListaPrecio>> findItemsListasPrecioProductos(Collection<? extends ProductoBase> productos, Entidad proveedor,
			Nodo nodo);

	/**
	 * Trae los items de listas de precio segun un producto, proveedor y nodo
	 * 
	 * @param producto
	 *            producto
	 * @param proveedor
	 *            proveedor
	 * @param nodo
	 *            nodo
	 * @return List<ItemListaPrecio>
	 */
	public List<ItemListaPrecio> findItemsListaPrecioByProductoProveedorNodo(P producto, Entidad proveedor, Nodo nodo);

	public List<NodoGrupoListaProveedor> getConfiguraciones(Nodo nodo);

	/**
	 * Like getConfiguraciones, but also restricted to one provider.
	 */
	@Transactional(propagation = Propagation.SUPPORTS)
	public List<NodoGrupoListaProveedor> getConfiguracionesByNodoAndProveedor(Nodo nodo, Proveedor proveedor);

	/**
	 * Takes the configurations already loaded by the caller, for example from
	 * getConfiguracionesByNodoAndProveedor.
	 */
	@Transactional(propagation = Propagation.SUPPORTS)
	public List<ItemCondicionProveedor> findCondicionesByProductoNodoProveedor(P producto, Nodo nodo, Proveedor proveedor,
			List<NodoGrupoListaProveedor> configuraciones);

}
