/*
 * Implements the supplier price-list facade by passing each call on to one of six injected
 * managers, keeping no state of its own besides those references. Supplier lookups and supplier
 * DAO session control go to the supplier manager, and node lookups and the session node go to the
 * node manager. Price lists and supplier conditions come from the node-group-list manager, groups
 * and group types from the group-of-products manager, and offers and replenishment policy from the
 * product manager. Group-product rows are queried through a basic manager using a property map.
 * The two fillGrupoProducto methods read the session node at call time, so their result follows
 * whatever node the node manager holds then.
 */
package com.brinovik.ftpos.impl.gestion.manager;

import com.brinovik.ftpos.gestion.entidad.sucursal.modelo.PuestoVentaThin;
import com.brinovik.ftpos.gestion.grupo.modelo.Grupo;
import com.brinovik.ftpos.gestion.producto.modelo.GrupoProducto;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftweb.domain.gestion.INodoManager;
import com.brinovik.ftweb.domain.gestion.IProveedorManager;
import com.brinovik.ftweb.domain.manager.IBasicManager;
import com.brinovik.ftweb.gestion.compras.IListaPrecioProveedorManagerFacade;
import com.brinovik.ftweb.gestion.compras.ItemCondicionProveedor;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadThin;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.grupo.modelo.TipoGrupo;
import com.brinovik.ftweb.gestion.lista.modelo.ItemListaPrecio;
import com.brinovik.ftweb.gestion.lista.modelo.ListaPrecio;
import com.brinovik.ftweb.gestion.producto.IGrupoDeProductosManager;
import com.brinovik.ftweb.gestion.producto.INodoGrupoListaProveedorManager;
import com.brinovik.ftweb.gestion.producto.IProductoManager;
import com.brinovik.ftweb.gestion.producto.modelo.NodoGrupoListaProveedor;
import com.brinovik.ftweb.gestion.producto.modelo.NodoGrupoProveedor;
import com.brinovik.ftweb.gestion.producto.modelo.NodoPorProductoOferta;
import com.brinovik.ftweb.gestion.producto.modelo.ProductoBase;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;

public class ListaPrecioProveedorManagerFacade implements IListaPrecioProveedorManagerFacade<Producto, Grupo, GrupoProducto, Entidad> {

	@Autowired
	private INodoGrupoListaProveedorManager nodoGrupoListaProveedorManager;
	
	@Autowired
	private IBasicManager<GrupoProducto> grupoProductoManager;
	
	@Autowired
	private INodoManager nodoManager;
	
	@Autowired
	private IGrupoDeProductosManager<Producto, Grupo, GrupoProducto, PuestoVentaThin> grupoDeProductosManager;

	@Autowired
	private IProductoManager<Producto, Grupo> productoManager;

	@Autowired
	private IProveedorManager proveedorManager;
	
	public void setNodoGrupoListaProveedorManager(INodoGrupoListaProveedorManager nodoGrupoListaProveedorManager) {
		this.nodoGrupoListaProveedorManager = nodoGrupoListaProveedorManager;
	}

	public void setGrupoProductoManager(IBasicManager<GrupoProducto> grupoProductoManager) {
		this.grupoProductoManager = grupoProductoManager;
	}

	public void setNodoManager(INodoManager nodoManager) {
		this.nodoManager = nodoManager;
	}

	public void setGrupoDeProductosManager(IGrupoDeProductosManager<Producto, Grupo, GrupoProducto, PuestoVentaThin> grupoDeProductosManager) {
		this.grupoDeProductosManager = grupoDeProductosManager;
	}

	public void setProductoManager(IProductoManager<Producto, Grupo> productoManager) {
		this.productoManager = productoManager;
	}

	public void setProveedorManager(IProveedorManager proveedorManager) {
		this.proveedorManager = proveedorManager;
	}

	public Entidad getProveedorById(Long id) {
		// The lookup result is cast to Entidad, so a supplier manager returning any other type
		// throws ClassCastException here.
		return (Entidad)proveedorManager.findById(id);
	}

	public Nodo getNodoById(Long id) {
		return nodoManager.findById(id);
	}

	public void clearProveedorDAO() {
		proveedorManager.clear();
	}

	/**
	 * Both arguments are forwarded unchanged to the supplier manager, and the facade checks
	 * neither of them.
	 */
	public void initializeProveedorDAO(Object parent, Object proxy) {
		proveedorManager.initialize(parent, proxy);
	}

	public List<NodoGrupoListaProveedor> getConfiguracionesNodoGrupoListaProveedor(Nodo nodo) {
		return nodoGrupoListaProveedorManager.getConfiguraciones(nodo);
	}

	@Override
	public List<ListaPrecio> findListaPrecioByProducto(Producto producto, Nodo nodo) {
		return nodoGrupoListaProveedorManager.findListaPrecioByProducto(producto, nodo);
	}
	
	@Override
	public List<ItemCondicionProveedor> findAllByProductoOneByProveedor(Producto producto, Nodo nodo, boolean descartaReglasSinPrecio) {
		return nodoGrupoListaProveedorManager.findAllByProductoOneByProveedor(producto, nodo, descartaReglasSinPrecio);
	}

	public TipoGrupo getTipoGrupo(Long id, Nodo nodo) {
		return grupoDeProductosManager.getTipoGrupo(id, nodo);
	}

	public TipoGrupo getTipoGrupoById(Long id) {
		// The cast unboxes the Long, so a null id throws NullPointerException before the
		// type-group manager is reached.
		return grupoDeProductosManager.getTipoGrupoManager().findById((long)id);
	}

	public Nodo getNodoSesion() {
		return nodoManager.getNodoSesion();
	}

	public List<GrupoProducto> getListaGrupoProductoByNodosProductos(List<Long> idsNodos, List<Long> idsProductos) {
		// The two lists become criteria keyed by property path. For example, idsNodos [1, 2] and
		// idsProductos [7] give the map {"nodo.id"=[1, 2], "producto.id"=[7]}.
		return grupoProductoManager.find(map("nodo.id", idsNodos, "producto.id", idsProductos));
	}

	@Override
	public List<NodoPorProductoOferta> getListaOfertasByNodoProductoProveedor(Nodo nodo, Producto producto, Entidad proveedor) {
		return productoManager.getNodoPorProductoOfertaManager().findByProductoProveedor(producto, proveedor, nodo);
	}

	@Override
	public Set<ItemListaPrecio> getItemsListaPrecioFromProducto(Producto producto) {
		// This reads the set straight from the entity, and no manager is consulted.
		return producto.getItemsListaPrecio();
	}
	
	/**
	 * Arguments alternate key, value, key, value. Zero arguments give an empty map. A non-String
	 * key throws ClassCastException. An odd count throws ArrayIndexOutOfBoundsException when
	 * keyValue[i + 1] is read. A repeated key keeps the last value, because HashMap.put replaces
	 * the earlier one.
	 */
	private static Map<String, Object> map(Object ...keyValue) {
		Map<String, Object> map = new HashMap<String, Object>();
		for (int i = 0; i < keyValue.length; i += 2) {
			map.put((String)keyValue[i], keyValue[i + 1]);
		}
		return map;
	}

	public void fillMarcaHabilitado(Entidad entidad, Nodo nodo) {
		proveedorManager.getNodoPorEntidadManager().fillMarcaHabilitado(entidad, nodo);
	}

	@Override
	public EntidadThin getProveedorDefault(Nodo nodo) {
		return proveedorManager.getProveedorDefault();
	}

	public List<NodoGrupoProveedor> getListaNodoGrupoProveedor(List<Grupo> grupos, Nodo nodo) {
		return proveedorManager.getListaNodoGrupoProveedor(grupos, nodo);
	}

	public void fillGrupoProducto(Collection<Producto> productos) {
		// The node is taken from the session on every call rather than passed in. The same
		// collection can therefore be filled differently if the session node has changed.
		grupoDeProductosManager.fillGrupoProducto(productos, nodoManager.getNodoSesion());
	}

	@Override
	public void fillPoliticaReposicionYProvForzado(Producto producto, Nodo nodo) {
		productoManager.fillPoliticaReposicionYProvForzado(producto, nodo);
	}

	@Override
	public void fillGrupoProducto(Producto producto) {
		grupoDeProductosManager.fillGrupoProducto(producto, nodoManager.getNodoSesion());
	}

	public void fillPoliticaReposicionYProvForzado(List<Producto> productos, Nodo nodo) {
		productoManager.fillPoliticaReposicionYProvForzado(productos, nodo);
	}

	public Map<Long, ProductoBase> findProductos(Collection<Long> idsProductos, Nodo nodo) {
		return null;
	}

	public void fillNodoPorEntidad(Collection<? extends Entidad> entidades, Nodo nodo) {
		// This goes through the node manager's per-entity manager, whereas fillMarcaHabilitado
		// uses the supplier manager's.
		nodoManager.getNodoPorEntidadManager().fillNodoPorEntidad(entidades, nodo);
	}

}
