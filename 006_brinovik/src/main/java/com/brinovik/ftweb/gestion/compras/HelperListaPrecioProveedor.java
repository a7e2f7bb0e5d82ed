package com.brinovik.ftweb.gestion.compras;

import com.brinovik.app.manager.HibernateUtil;
import com.brinovik.ftweb.app.manager.BasicNodo;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.grupo.modelo.GrupoBase;
import com.brinovik.ftweb.gestion.grupo.modelo.TipoGrupo;
import com.brinovik.ftweb.gestion.lista.modelo.ItemListaPrecio;
import com.brinovik.ftweb.gestion.lista.modelo.ListaPrecio;
import com.brinovik.ftweb.gestion.modelo.Estado;
import com.brinovik.ftweb.gestion.producto.modelo.GrupoProductoBase;
import com.brinovik.ftweb.gestion.producto.modelo.NodoGrupoListaProveedor;
import com.brinovik.ftweb.gestion.producto.modelo.NodoGrupoProveedor;
import com.brinovik.ftweb.gestion.producto.modelo.NodoPorProductoOferta;
import com.brinovik.ftweb.gestion.producto.modelo.NodoPorProductoReposicion;
import com.brinovik.ftweb.gestion.producto.modelo.ProductoBase;
import com.brinovik.util.Profiler;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.log4j.Logger;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Helper con defensivas para Listas de Precio. <br>
 * No es necesario inicializar grupos ni grupos producto de los productos. Esta clase lo hace por defensa.
 */
public class HelperListaPrecioProveedor {
	
	/**
	 * Group type ids read by getFabricante and getRubro. Both types must be configured as unique,
	 * or getGrupoUnico throws.
	 */
	public static final short TIPO_GRUPO__FABRICANTE = 3;
	public static final short TIPO_GRUPO__RUBRO = 2;
	
	private static final Logger logger = Logger.getLogger(HelperListaPrecioProveedor.class);
	
	/**
	 * Static and set through setManagerFacade. Every method below goes through it, so it must be
	 * set before any call.
	 */
	private static IListaPrecioProveedorManagerFacade managerFacade;

	public static void setManagerFacade(IListaPrecioProveedorManagerFacade managerFacade) {
		HelperListaPrecioProveedor.managerFacade = managerFacade;
	}
	
	public static IListaPrecioProveedorManagerFacade getManagerFacade() {
		return managerFacade;
	}

	/**
	 * Defaults to false, so this overload always loads the forced-supplier data.
	 */
	public static final List<ItemCondicionProveedor> findAllByProductoOneByProveedor(ProductoBase producto, Nodo nodo, boolean descartaReglasSinPrecio) {
		boolean isPoliticaReposicionYProvForzadoAlreadyFilled = false;
		return findAllByProductoOneByProveedor(producto, nodo, descartaReglasSinPrecio, isPoliticaReposicionYProvForzadoAlreadyFilled);
	}
	
	/**
	 * Retorna todas las condiciones de compra del producto por cada proveedor. Si se descartan las reglas sin precio, se excluyen cuando:</br>
	 * 	- la condición tiene el precio de su política de compra igual o menor a 0 <br>
	 *  - la condición está INactiva
	 *
	 * @param producto
	 * @return
	 */
	public static final List<ItemCondicionProveedor> findAllByProductoOneByProveedor(ProductoBase producto, Nodo nodo, 
			boolean descartaReglasSinPrecio, boolean isPoliticaReposicionYProvForzadoAlreadyFilled) {
		// Supplier ids already in the result. The three passes below share it, so each supplier is
		// covered by at most one of them, offers aside.
		List<Long> proveedoresProcesados = new ArrayList<>();
		ArrayList<ItemCondicionProveedor>result = new ArrayList<>();
		
		//recupero todas las condiciones de compra desde la lista de precio
		String task = Profiler.start("findCondicionesByProducto");
		List<ItemCondicionProveedor> list = findCondicionesByProducto(producto, nodo);
		Profiler.endLog(task);
		for (ItemCondicionProveedor icp : list) {
			NodoGrupoListaProveedor nodoGrupoListaProveedor = icp.getNodoGrupoListaProveedor();
			
			//OJO!! cargo sobre el hibernate
			task = Profiler.start("ProveedorManager Clear/Initialize");
			// Repeated for every condition, before the processed check, so the supplier is
			// reloaded for the node even when its condition is skipped.
			managerFacade.clearProveedorDAO();
			managerFacade.fillNodoPorEntidad(Arrays.asList(nodoGrupoListaProveedor.getEntidad()), nodo);
			managerFacade.fillMarcaHabilitado(nodoGrupoListaProveedor.getEntidad(), nodo);
			Profiler.endLog(task);
			
			// Only the first accepted condition per supplier id is kept, but a supplier with
			// offers yields one entry per offer.
			if (!proveedoresProcesados.contains(nodoGrupoListaProveedor.getEntidad().getId())) {
				ItemListaPrecio ilp = icp.getItemListaPrecio();
				task = Profiler.start("findByProductoProveedor");
				List<NodoPorProductoOferta> nodosOferta = managerFacade.getListaOfertasByNodoProductoProveedor(nodo, producto, nodoGrupoListaProveedor.getEntidad());
				Profiler.endLog(task);
				// When offers exist, the state and price checks below are not applied; each offer
				// becomes its own condition on the same rule and list item.
				if (nodosOferta == null || nodosOferta.isEmpty()) {
					if (descartaReglasSinPrecio) {
						//- Se descartan las Reglas de Compra inactivas
						//- Las Reglas de Compra configuradas a SUGERIDO con un Precio Sugerido menor o igual que 0 se descartan
						//- Las Reglas de Compra configuradas a COSTO con un Precio Costo menor o igual que 0 se descartan
						if (Estado.ACTIVO.equals(nodoGrupoListaProveedor.getEstado().getId())
								&& (!nodoGrupoListaProveedor.isPoliticaCompraSugerido() || mayorACero(ilp.getPrecioSugerido())) 
								&& (!nodoGrupoListaProveedor.isPoliticaCompraCosto() || mayorACero(ilp.getPrecioCosto()))) {
							result.add(icp);
						} else {
							// A rejected condition does not mark its supplier as processed, so a
							// later condition of the same supplier can still be accepted.
							continue;
						}
					} else {
						result.add(icp);
					}
				} else {
					for (NodoPorProductoOferta nodoOferta : nodosOferta) {
						result.add(new ItemCondicionProveedor(icp.getNodoGrupoListaProveedor(), icp.getItemListaPrecio(), nodoOferta));								
					}
				}
				proveedoresProcesados.add(nodoGrupoListaProveedor.getEntidad().getId());
			}
		}		
		

		//recupero todas las condiciones de compra que no se encontraron desde la lista de precio
		task = Profiler.start("findListaPrecioByProducto");
		List<ListaPrecio> listPrecio = managerFacade.findListaPrecioByProducto(producto, nodo);
		Profiler.endLog(task);
		for (ListaPrecio lp : listPrecio) {
			Entidad proveedor = lp.getProveedor();
			
			//OJO!! cargo sobre el hibernate
			task = Profiler.start("ProveedorManager Clear/Initialize2");
			managerFacade.clearProveedorDAO();
			managerFacade.fillNodoPorEntidad(Arrays.asList(proveedor), nodo);
			managerFacade.fillMarcaHabilitado(proveedor, nodo);
			Profiler.endLog(task);
			
			// This pass only covers suppliers still missing after the rule pass. A supplier is
			// marked processed only when its cost price is above zero.
			if (!proveedoresProcesados.contains(proveedor.getId())) {
				// Takes the first element of the list's item collection, in that collection's
				// iteration order; an empty collection throws here.
				ItemListaPrecio ilp = (ItemListaPrecio)lp.getItemListaPrecio().toArray()[0];
				
				if (mayorACero(ilp.getPrecioCosto())) {
					//solo agrego las reglas de Compra con Precio Costo
					ItemCondicionProveedor icp = new ItemCondicionProveedor(null, ilp, null);
					result.add(icp);
					proveedoresProcesados.add(proveedor.getId());
				}
			}				
		}
		
		
		//agrego una condicion de compra sin lista para el Proveedor Favorito si todavia no fue procesado
		Entidad proveedor = getProveedorFavorito(producto, nodo, isPoliticaReposicionYProvForzadoAlreadyFilled);
		task = Profiler.start("ProveedorManager Clear/Initialize2");
		managerFacade.clearProveedorDAO();
		managerFacade.fillNodoPorEntidad(Arrays.asList(proveedor), nodo);
		managerFacade.fillMarcaHabilitado(proveedor, nodo);
		Profiler.endLog(task);

		// The favorite entry is a new, unsaved list and item that carry only the supplier and a
		// name, so they hold no prices.
		if ((proveedor != null) && (!proveedoresProcesados.contains(proveedor.getId()))) {
			ItemListaPrecio ilp = new ItemListaPrecio();
			ListaPrecio lp = new ListaPrecio();
			lp.setProveedor(proveedor);
			lp.setNombre("Favorito, Sin lista definida");
			ilp.setListaPrecio(lp);
			
			ItemCondicionProveedor icp = new ItemCondicionProveedor(null, ilp, null);
			result.add(icp);
		}
		
		return result;				    
	}	

	/**
	 * Retorna las condiciones de compra de los productos para un proveedor especifico, una por producto.
	 * Puede retornar vacío el map en caso de que ningún producto tenga condición de compra para ese proveedor
	 * @param productos
	 * @param proveedor
	 * @param nodo
	 * @param descartaReglasSinPrecio
	 * @return
	 */
	public static final Map<? extends ProductoBase, ItemCondicionProveedor> findAllByProductos(Collection<? extends ProductoBase> productos, Entidad proveedor, Nodo nodo, boolean descartaReglasSinPrecio) {
		Map<ProductoBase, ItemCondicionProveedor> retMap = new HashMap<ProductoBase, ItemCondicionProveedor>();
		
		long time = System.currentTimeMillis();
		
		//recupero todas las condiciones de compra desde la lista de precio
		logger.info("findCondicionesByProducto IN");
		// findCondicionesProductos leaves out products with no conditions, and the containsKey
		// check below relies on that.
		Map<? extends ProductoBase, List<ItemCondicionProveedor>> mapICP = findCondicionesProductos(productos, nodo);
		logger.info("findCondicionesByProducto OUT: " + (System.currentTimeMillis() - time));
		
		//si no se encontraron condiciones de compra sale sin procesar
		if (mapICP.isEmpty()) {
			return retMap;
		}		
		
		for (ProductoBase producto : productos) {
			ItemCondicionProveedor icpRet = null;
			
			//si el producto no tenia condiciones de compra sigue con el otro
			if (!mapICP.containsKey(producto)) {
				continue;
			}			
			
			for (ItemCondicionProveedor icp : mapICP.get(producto)) {
				//si el proveedor no es el mismo sigue con el otro
				if (!icp.getProveedor().getId().equals(proveedor.getId())) {
					continue;
				}
	            NodoGrupoListaProveedor reglaDeCompra = icp.getNodoGrupoListaProveedor();
	            ItemListaPrecio ilp = icp.getItemListaPrecio();    
	            
				// Only the price policies are checked here, not the rule's state.
				if (descartaReglasSinPrecio) {
					//- Las Reglas de Compra configuradas a SUGERIDO con un Precio Sugerido menor o igual que 0 se descartan
					//- Las Reglas de Compra configuradas a COSTO con un Precio Costo menor o igual que 0 se descartan
					if ((reglaDeCompra.isPoliticaCompraSugerido() && !mayorACero(ilp.getPrecioSugerido())) || 
							(reglaDeCompra.isPoliticaCompraCosto() && !mayorACero(ilp.getPrecioCosto()))) {
						continue;
					}
				}    
				
				// Per product, the first acceptable condition in rule order is kept.
				icpRet = icp;
				break;
			}
			
			//si al final quedo una condicion, la agrego a la lista
			if (icpRet != null) {
				retMap.put(producto, icpRet);
			}
		}
		
		return retMap;
	}
	
	/**
	 * No se aplica la defensiva del Proveedor Forzado
	 *
	 * @param producto
	 * @param nodo
	 * @return
	 */
	public static final <P extends ProductoBase, G extends GrupoBase> List<ItemCondicionProveedor> findCondicionesByProducto(P producto, Nodo nodo) {
		//traigo del nodo los grupos del producto
        Set<G> grupos = getGrupos(producto, nodo);
        List<Long> idsGrupos = getIds(grupos);
        
        //traigo las nodo por grupo lista proveedor para el nodo 
        List<NodoGrupoListaProveedor> configuraciones = managerFacade.getConfiguracionesNodoGrupoListaProveedor(nodo);
        
        //traigo los items de lista de precios para ese producto
        Set<ItemListaPrecio> itemsListaPrecio = managerFacade.getItemsListaPrecioFromProducto(producto);
        
        //convierto todo a una lista de condiciones de compra
        List<ItemCondicionProveedor> retList = new ArrayList<ItemCondicionProveedor>();
		// No items, or no rules for the node, gives an empty list.
		if(itemsListaPrecio == null || itemsListaPrecio.size() <= 0 || configuraciones == null || configuraciones.size() <= 0) {
			return retList;
		}
		
		for (NodoGrupoListaProveedor nglp : configuraciones) {
			for (ItemListaPrecio itemLP : itemsListaPrecio) {
				// A rule applies to an item when both refer to the same price list and the rule
				// has either no group or one of the product's groups in this node. Items of other
				// products are skipped.
				if (itemLP.getProducto().getId().equals(producto.getId()) && (nglp.getListaPrecio().getId().equals(itemLP.getListaPrecio().getId()))
						&& (nglp.getGrupo() == null || idsGrupos.contains(nglp.getGrupo().getId()))) {
					ItemCondicionProveedor icp = new ItemCondicionProveedor(nglp,itemLP,null);
        				retList.add(icp);
     			}
			}
		}
		return retList;		
	}
    
    /**
     * Loads the node's rules once for all products. A product appears in the map only when it has
     * at least one condition, never with an empty list.
     */
    public static final <P extends ProductoBase, G extends GrupoBase> Map<P, List<ItemCondicionProveedor>> findCondicionesProductos(Collection<P> productos, Nodo nodo) {
        Map<P, List<ItemCondicionProveedor>> map = new HashMap<P, List<ItemCondicionProveedor>>();
        
        //traigo las reglas de compra del nodo
        List<NodoGrupoListaProveedor> reglas = managerFacade.getConfiguracionesNodoGrupoListaProveedor(nodo);
        
        //recupero los grupos de cada producto del parametro y los seteo en el mismo
        fillGrupos(productos, nodo);

        for (P producto : productos) {
        	Set<G> grupos = getGrupos(producto, nodo);
            List<Long> idsGrupos = getIds(grupos);
            
            //traigo los items de lista de precios para ese producto
            Set<ItemListaPrecio> itemsListaPrecio = managerFacade.getItemsListaPrecioFromProducto(producto);
            
            //convierto todo a una lista de condiciones de compra
            List<ItemCondicionProveedor> listICPproducto = new ArrayList<ItemCondicionProveedor>();
            
            if (itemsListaPrecio != null && !itemsListaPrecio.isEmpty() && reglas != null && !reglas.isEmpty()) {
	            for (NodoGrupoListaProveedor nglp : reglas) {
	                for (ItemListaPrecio itemLP : itemsListaPrecio) {
	                    if (itemLP.getProducto().getId().equals(producto.getId()) 
	                            && (nglp.getListaPrecio().getId().equals(itemLP.getListaPrecio().getId()) 
	                            && (nglp.getGrupo() == null || idsGrupos.contains(nglp.getGrupo().getId())))) {
	                        ItemCondicionProveedor icp = new ItemCondicionProveedor(nglp,itemLP,null);
	                        listICPproducto.add(icp);
	                    }
	                }
	            }
            }            

            if (!listICPproducto.isEmpty()) {
                map.put(producto, listICPproducto);
            } 
        }
        
        return map;
    }
	
	/**
	 * A null collection gives null, not an empty list; null elements are skipped.
	 */
	public static final <E extends BasicNodo> List<Long> getIds(Collection<E> entities) {
		if (entities == null) {
			return null;
		}
		List<Long> ids = new ArrayList<Long>();
		for (E entity : entities) {
			if (entity != null) {
				ids.add(entity.getId());
			}
		}
		return ids;
	}
	
	public static final <P extends ProductoBase> ItemCondicionProveedor findCondicionMejorOferta(P producto, Nodo nodo) {
		ItemCondicionProveedor icpProveedorSeleccionado = null;
		BigDecimal mejorPrecioOferta = BigDecimal.ZERO;
		
		List<ItemCondicionProveedor> list = managerFacade.findAllByProductoOneByProveedor(producto, nodo, true);
		for (ItemCondicionProveedor icp : list) {
			// A null isHabilitado counts as disabled.
			if (icp.getProveedor().isHabilitado() == null || !icp.getProveedor().isHabilitado()) {
				continue;
			}
			
			NodoPorProductoOferta nodoOferta = icp.getNodoOferta();
			if (nodoOferta != null) {
				BigDecimal precioOferta = icp.getPrecioOferta();
				//si el precio de oferta es menor continua con las otras y actualiza los nuevos
				if (mejorPrecioOferta.compareTo(BigDecimal.ZERO) == 0 || mejorPrecioOferta.compareTo(precioOferta) > 0) {
					mejorPrecioOferta = precioOferta;
					icpProveedorSeleccionado = icp;						
				}
			}				
		}
		
		return icpProveedorSeleccionado;
	}
	
	public static final <P extends ProductoBase> ItemCondicionProveedor findCondicionMejorPrecio(P producto, Nodo nodo, Boolean soloProveedoresHabilitados) {
		ItemCondicionProveedor icpProveedorSeleccionado = null;
		BigDecimal mejorPrecio = BigDecimal.ZERO;
		
		List<ItemCondicionProveedor> list = managerFacade.findAllByProductoOneByProveedor(producto, nodo, true);
		for (ItemCondicionProveedor icp : list) {
			// soloProveedoresHabilitados is unboxed, so a null flag throws. A null isHabilitado
			// counts as disabled.
			if (soloProveedoresHabilitados && (icp.getProveedor().isHabilitado() == null || !icp.getProveedor().isHabilitado())) {
				continue;
			}
			
			BigDecimal precio = icp.getPrecioCompra();
			//si el precio es menor continua con las otras y actualiza los nuevos
			if ((mejorPrecio.compareTo(BigDecimal.ZERO) == 0) || (precio.compareTo(BigDecimal.ZERO) > 0 && mejorPrecio.compareTo(precio) > 0)) {
				mejorPrecio = precio;
				icpProveedorSeleccionado = icp;						
			}
		}
		
		return icpProveedorSeleccionado;
	}	
	
	public static final <P extends ProductoBase> List<ItemCondicionProveedor> findAllByProductoProveedorNodo(P producto, Entidad proveedor, Nodo nodo) {
		ArrayList<ItemCondicionProveedor>result = new ArrayList<ItemCondicionProveedor>();
		boolean descartaReglasSinPrecio = true;

		List<ItemCondicionProveedor> list = managerFacade.findAllByProductoOneByProveedor(producto, nodo, descartaReglasSinPrecio);
		for (ItemCondicionProveedor icp : list) {
			// Keeps only the enabled conditions of the given supplier; a null isHabilitado counts
			// as disabled.
			if (icp.getProveedor().isHabilitado() != null && icp.getProveedor().isHabilitado() && icp.getProveedor().getId().equals(proveedor.getId())) {
				result.add(icp);
			}
		}
		
		return result;				    
	}	
	
	//################################################################################################
	// Productos Services
	//################################################################################################	
	
	@Transactional(propagation = Propagation.SUPPORTS)
    public static final <P extends ProductoBase> Map<Long, P> findProductos(Collection<Long> idsProductos, Nodo nodo) {
    	return managerFacade.findProductos(idsProductos, nodo);
    }

	//############################################
	// Fabricante
	//############################################
    
	/**
	 * Define el grupo FABRICANTE del producto para su respectivo nodo.
	 * - Defensiva: Inicializa los grupos del producto
	 * @param producto
	 * @param nodo
	 * @return
	 */
	public static final <P extends ProductoBase> GrupoBase getFabricante(P producto, Nodo nodo) {
		//Del TIPO_GRUPO FABRICANTE solamente puede haber un valor.
		return getGrupoUnico(producto, TIPO_GRUPO__FABRICANTE, nodo);
	}	
	
	//############################################
	// Rubro
	//############################################ 	
	
	/**
	 * Define el grupo RUBRO del producto para su respectivo nodo.
	 * - Defensiva: Inicializa los grupos del producto
	 */
	public static final <G extends GrupoBase, P extends ProductoBase> G getRubro(P producto, Nodo nodo) {
		//Del TIPO_GRUPO RUBRO solamente puede haber un valor.
		return getGrupoUnico(producto, TIPO_GRUPO__RUBRO, nodo);
	}	
    
    //############################################
    // Grupos
    //############################################
    
    /**
    * Devuelve una lista con los Grupos agrupados por tipo.
    */
    public static final <G extends GrupoBase, B extends GrupoProductoBase> List<G> getGrupos(Set<B> gruposProducto, final Nodo nodo) {
    	List<G> grupos = new ArrayList<G>();
    	
    	if ((gruposProducto == null) || (gruposProducto.isEmpty())) {
    		return grupos;
    	}
    	
    	List<G> gruposRama = filterByNode(gruposProducto, nodo);
    	Set<Long> idsTipos = new HashSet<Long>();

    	for (G g : gruposRama) {
    		TipoGrupo tipoGrupo = g.getTipoGrupo();
    		//recargo el tipo de grupo del nodo
    		g.setTipoGrupo(managerFacade.getTipoGrupo(tipoGrupo.getId(), nodo));
    		// Each group type is handled once. A unique type adds only its nearest group; a
    		// multiple type adds all its groups in node order.
    		if (!idsTipos.contains(tipoGrupo.getId())) {
    			idsTipos.add(tipoGrupo.getId());
    			Long idTipoGrupo = tipoGrupo.getId();
                if (tipoGrupo.getUnico()) {
                    grupos.add(getGrupoUnico(idTipoGrupo, gruposProducto, nodo));
                } else {
                    grupos.addAll(getGrupoMultiple(idTipoGrupo, gruposProducto, nodo));
                }
    		}
    	}
    	
        // Collections.sort is stable, so within one group type the nearest-node order from
        // filterByNode is kept; only the types are reordered by their orden.
        Collections.sort(grupos, new Comparator<G>(){
            @Override
            public int compare(G g1, G g2) {
                return g1.getTipoGrupo().getOrden().compareTo(g2.getTipoGrupo().getOrden());
            }
        });
    	return grupos;
    }
    
	/**
	 * Devuelve el grupo único por tipo de grupo para el nodo.
	 * - Exception: El tipo de grupo debe ser único
	 * - Defensiva: Inicializa los grupos del producto.
	 * @param producto
	 * @param idTipoGrupo
	 * @param nodo
	 * @return
	 */
	public static final <G extends GrupoBase, P extends ProductoBase> G getGrupoUnico(P producto, long idTipoGrupo, Nodo nodo) {
		initialize(producto, producto.getGruposProducto());
		return getGrupoUnico(idTipoGrupo, producto.getGruposProducto(), nodo);
	}

	public static final <G extends GrupoBase> G getGrupoUnico(Long idTipoGrupo, Set<? extends GrupoProductoBase> gruposProducto, Nodo nodo) {
		TipoGrupo tipoGrupo = managerFacade.getTipoGrupoById(idTipoGrupo);
		
		// A null unico flag counts as multiple, so the call throws.
		if (tipoGrupo.getUnico() == null || !tipoGrupo.getUnico()) {
			throw new IllegalArgumentException(
					"Error al solicitar grupo único: El tipo de grupo "
							+ tipoGrupo.getDescripcion() + " está configurado como múltiple."
					);
		}
		
		//filterByNode deja primero el grupo del nodo mas cercano
		@SuppressWarnings("unchecked")
		List<G> misGrupos = (List<G>)getGrupoMultiple(idTipoGrupo, gruposProducto, nodo);
		if (misGrupos == null || misGrupos.isEmpty()) {
			return null;
		}
		// The first group is the one on the nearest node.
		return misGrupos.get(0);
	}
	
	/**
	 * Devuelve los grupos del tipo indicado para el nodo.
	 * - No realiza ni defensivas ni exceptions.
	 * @param idTipoGrupo identificador del tipo de grupo desea obtener.
	 * @param gruposProducto grupos del producto de los cuales se desea obtener el grupo.
	 * @param nodo nodo en el cual se desea obtener el grupo.
	 * @return
	 */
	public static final <G extends GrupoBase> List<? extends G> getGrupoMultiple(Long idTipoGrupo, Set<? extends GrupoProductoBase> gruposProducto, Nodo nodo) {
		List<G> grupos = new ArrayList<G>();
		
		if ((gruposProducto == null) || (gruposProducto.isEmpty())) {
			return grupos;
		}
		
		@SuppressWarnings("unchecked")
		List<G> misGrupos = (List<G>)filterByNode(gruposProducto, nodo);
		if (misGrupos == null || misGrupos.isEmpty()) {
			return grupos;
		}
		
		for (G g : misGrupos) {
			if (idTipoGrupo.equals(g.getTipoGrupo().getId())) {
                grupos.add(g);
            }
        }		

		return grupos;
	}	
	
	//################################################################################################	
	//
	// PROVEEDOR FAVORITO: Lógica de todas las defensivas correspondientes para recuperar el proveedor de acuerdo a un nodo.
	//
	//################################################################################################	
	
	/**
	 * <pre>
	 * Encuentra el proveedor favorito del producto en el nodo "nodo":
	 * 	1) el proveedor forzado del producto
	 * 	2) el proveedor favorito por grupo
	 * 	3) el proveedor por default del nodo
	 * </pre>
	 * @param nodo
	 * @return
	 */
    @Transactional(propagation = Propagation.SUPPORTS)
    public static <P extends ProductoBase> Entidad getProveedorFavorito(P producto, Nodo nodo, boolean isPoliticaReposicionYProvForzadoAlreadyFilled) {
        return getProveedorFavoritoOrElse(producto, nodo, null, isPoliticaReposicionYProvForzadoAlreadyFilled);
    }

    @Transactional(propagation = Propagation.SUPPORTS)
    public static <P extends ProductoBase> Entidad getProveedorFavoritoOrElse(P producto, Nodo nodo, Entidad proveedorIfNull, 
    		boolean isPoliticaReposicionYProvForzadoAlreadyFilled) {
        Entidad proveedor = null;
        // A null product skips the forced and group lookups and goes straight to the fallback.
        if(producto != null) {
            proveedor = getProveedorForzado(producto, nodo, isPoliticaReposicionYProvForzadoAlreadyFilled);
            if(proveedor == null) {
                proveedor = getProveedorFavoritoGrupo(producto, nodo);
            }
        }
        // proveedorIfNull takes precedence over the node's default; the result is null only when
        // both are missing.
        if(proveedor == null) {
            if (proveedorIfNull != null) {
                proveedor = proveedorIfNull;
            } else {
                proveedor = managerFacade.getProveedorDefault(nodo);
            }
        }
        if(logger.isDebugEnabled()) {
            if(proveedor == null) {
                String message = "El nodo " + nodo + " no tienen ningun proveedor que se pueda elegir como Favorito";

                if(producto != null){
                    message += " para el producto " + producto;
                }
                logger.debug(message);
            }
        }
        return proveedor;
    }
    
    // ################################################################################################
    // Resolución de proveedor y regla de compra
    // ################################################################################################
    
    /**
	 * Pojo que encapsula la información resultante de la resolución del proveedor y su regla de compra aplicable.
	 */
	public static class ResolvedSupplierInfo {
		
		public final Entidad supplier;
		public final ItemCondicionProveedor purchaseRule;

		ResolvedSupplierInfo(final Entidad supplier, final ItemCondicionProveedor purchaseRule) {
			this.supplier = supplier;
			this.purchaseRule = purchaseRule;
		}
	}

    /**
     * Resuelve el proveedor del producto para el nodo (forzado, favorito por grupo o default)
     * junto con su regla de compra válida.
     *
     * @param product El producto para el cual se buscan las condiciones de compra.
     * @param node    El nodo en el cual se buscan las condiciones.
     *
     * @return El proveedor resuelto y su regla de compra; la regla es null si el proveedor default no tiene una regla válida.
     */
    public static ResolvedSupplierInfo resolveSupplierAndRuleFor(
        final ProductoBase product, 
        final Nodo node) {

	// Obtener TODAS las condiciones de compra (precios) aplicables al producto en UN solo paso.
	// Crear un Map para una búsqueda rápida de la regla de compra por proveedor.
	final Map<Long, ItemCondicionProveedor> rulesMap = findCondicionesByProducto(product, node)
	    .stream()
	    .filter(icp -> isRuleValidGeneric(icp))
	    .collect(Collectors.toMap(icp -> icp.getProveedor().getId(), icp -> icp, (p, r) -> p));

	// 1. Intentar encontrar un proveedor forzado y su regla asociada
	ResolvedSupplierInfo result = findForcedSupplierWithRule(product, node, rulesMap);
	// rulesMap keeps at most one rule per supplier id, the first in the node's rule order. It
	// holds only conditions that have a purchase rule and a purchase price above zero. The
	// priority is forced, then favorite by group, then default.
	if (result != null) {
	    return result;
	}
	// 2. Si no hay forzado, intentar un proveedor favorito (por grupo) y su regla
	result = findFavoriteSupplierWithRule(product, node, rulesMap);
	if (result != null) {
	    return result;
	}
	// 3. Si nada de lo anterior funciona, usar el proveedor default y su posible regla
	return findDefaultSupplierWithRule(node, rulesMap);
    }

    /**
     * Busca un proveedor forzado en el nodo y recupera su regla de compra.
     */
    private static ResolvedSupplierInfo findForcedSupplierWithRule(
	    final ProductoBase product, 
	    final Nodo node, 
	    final Map<Long, ItemCondicionProveedor> rulesMap) {
	
	// Se asume que la politica de reposicion y el proveedor forzado ya estan cargados en el producto.
	final boolean isPoliticaReposicionYProvForzadoAlreadyFilled = true;
	// This path never fills. Callers must have run fillPoliticaReposicionYProvForzado for the
	// product and node beforehand.
	final Entidad forcedSupplier = getProveedorForzado(product, node, isPoliticaReposicionYProvForzadoAlreadyFilled);

	if (forcedSupplier != null) {
	    // Buscar la regla para este proveedor forzado
	    final ItemCondicionProveedor rule = rulesMap.get(forcedSupplier.getId());
	    // A forced supplier without a valid rule is not returned; resolution goes on to the
	    // favorite supplier and then to the default.
	    if (rule != null) {
	        // SOLO si hay una regla válida, creamos el resultado
	        return new ResolvedSupplierInfo(HibernateUtil.deproxy(forcedSupplier), rule);
	    }
	}
	return null;
    }

    /**
     * Busca un proveedor favorito para el producto y recupera su regla de compra.
     */
    private static ResolvedSupplierInfo findFavoriteSupplierWithRule(
	    final ProductoBase product, 
	    final Nodo node, 
	    final Map<Long, ItemCondicionProveedor> rulesMap) {
	
	final List<NodoGrupoProveedor> preferredSupplierRules = findPreferredSupplierRulesByGroup(product, node);
	
	if (CollectionUtils.isEmpty(preferredSupplierRules)) {
	    return null;
	}
	
	// Priority follows the order of the list from getListaNodoGrupoProveedor; the first supplier
	// with a valid rule wins.
	for (NodoGrupoProveedor ngp : preferredSupplierRules) {
	    final Entidad candidateSupplier = (Entidad) ngp.getEntidad();
	    final ItemCondicionProveedor foundRule = rulesMap.get(candidateSupplier.getId());
	    if (foundRule != null) {
		// Encontramos el primer proveedor favorito que tiene una regla activa y válida.
		return new ResolvedSupplierInfo(HibernateUtil.deproxy(candidateSupplier), foundRule);
	    }
	}
	return null;
    }

	/**
	 * Busca el mejor proveedor favorito para el producto desde una lista de reglas pre-cargada, optimizando para evitar nuevas consultas a la BD.
	 * @param productGroups Grupos del producto específico
	 * @param allSupplierRules Todas las reglas de proveedor favorito para el nodo
	 * @param rulesMap Map de reglas de compra por proveedor
	 * @return ResolvedSupplierInfo del mejor proveedor favorito o null si no se encuentra ninguno válido.
	 */
	private static ResolvedSupplierInfo findFavoriteSupplierWithRuleFromCache(
			List<GrupoBase> productGroups,
			List<NodoGrupoProveedor> allSupplierRules,
			Map<Long, ItemCondicionProveedor> rulesMap) {

		if (CollectionUtils.isEmpty(allSupplierRules)) {
			return null;
		}

		// getIds returns null for a null list, but the ids are read only in the branch where the
		// product has groups.
		final List<Long> productGroupIds = getIds(productGroups);

		// Se recorren las reglas en el orden de la lista
		for (NodoGrupoProveedor ngp : allSupplierRules) {
			boolean ruleApplies = false;

			// Si el producto no tiene grupos, SOLO se considera la regla genérica.
			if (CollectionUtils.isEmpty(productGroups)) {
				// A product without groups only matches a rule with no group. A product with
				// groups never matches the generic rule, only rules on one of its groups.
				ruleApplies = ngp.getGrupo() == null;
			} else {
				// Si el producto SÍ tiene grupos, se considera la regla solo si coincide con un grupo del producto.
				ruleApplies = (ngp.getGrupo() != null && productGroupIds.contains(ngp.getGrupo().getId()));
			}

			if (ruleApplies) {
				// Encontramos el PRIMER proveedor favorito aplicable (por orden de la lista).
				Entidad candidateSupplier = (Entidad) ngp.getEntidad();
				ItemCondicionProveedor foundRule = rulesMap.get(candidateSupplier.getId());
				if (foundRule != null) {
					// Si este proveedor favorito tiene una regla de compra válida, lo devolvemos y terminamos.
					return new ResolvedSupplierInfo(HibernateUtil.deproxy(candidateSupplier), foundRule);
				}
			}
		}
		// Si ningún proveedor favorito de la lista tiene una regla de compra válida.
		return null;
	}

    /**
     * Usa el proveedor default y recupera su regla de compra.
     */
    private static ResolvedSupplierInfo findDefaultSupplierWithRule(
	    final Nodo node, 
	    final Map<Long, ItemCondicionProveedor> rulesMap) {
	
	final Entidad defaultSupplier = managerFacade.getProveedorDefault(node);
	final ItemCondicionProveedor rule = (defaultSupplier == null) ? null : rulesMap.get(defaultSupplier.getId());
	// Always returns an object, so resolveSupplierAndRuleFor never returns null. The supplier is
	// null when the node has no default, and the rule is null when that supplier has no valid
	// rule.
	return new ResolvedSupplierInfo(defaultSupplier, rule);
    }

    /**
	 * Optimiza la búsqueda de proveedor y regla de compra para una colección de productos.
	 *
	 * @param products La colección de productos para los cuales se busca el proveedor y la regla.
	 * @param node El nodo en contexto para aplicar las políticas.
	 * @return Un Mapa donde la clave es el producto y el valor es un objeto ResolvedSupplierInfo
	 *         que contiene el proveedor resuelto y su regla de compra aplicable (o null si no hay una
	 *         regla válida para ese proveedor).
	 *         Si se encuentra un proveedor resuelto pero no tiene una regla válida, el valor para la
	 *         clave del producto será un objeto ResolvedSupplierInfo con el proveedor
	 *         y su campo purchaseRule a null.
	 */
	public static <P extends ProductoBase> Map<P, ResolvedSupplierInfo> resolveSupplierAndRuleForBatch(
	    final Collection<P> products,
	    final Nodo node) {

	final Map<P, ResolvedSupplierInfo> results = new HashMap<>();
	// Empty products or a null node give an empty map; otherwise every product gets an entry.
	if (CollectionUtils.isEmpty(products) || node == null) {
	    return results;
	}

	// --- Carga de datos comunes ---
	final Entidad defaultSupplier = managerFacade.getProveedorDefault(node);
	final Map<P, List<ItemCondicionProveedor>> condicionesMap = findCondicionesProductos(products, node);

	// --- Recolección de grupos y reglas de proveedores ---
	final CollectedGroups<P> collectedGroups = collectGroupsByProduct(products, node);
	// When no product has groups, the query is skipped, so no favorite rule at all is considered
	// in this batch.
	final List<NodoGrupoProveedor> allFavoriteSupplierRules = collectedGroups.allUniqueGroups.isEmpty() 
			? Collections.emptyList()
			: managerFacade.getListaNodoGrupoProveedor(collectedGroups.allUniqueGroups, node);

	// --- Procesamiento individual por producto (en memoria) ---
	for (final P product : products) {
	    final List<ItemCondicionProveedor> condiciones = condicionesMap.get(product);
	    final Map<Long, ItemCondicionProveedor> rulesMap;
	    if (condiciones == null || condiciones.isEmpty()) {
		rulesMap = Collections.emptyMap();
	    } else {
		// On duplicate supplier ids the merge keeps the first condition, which follows the order
		// of the node's rules.
		rulesMap = condiciones.stream()
		    .filter(icp -> isRuleValidGeneric(icp))
		    .collect(Collectors.toMap(icp -> icp.getProveedor().getId(), icp -> icp, (p, r) -> p));
	    }

	    ResolvedSupplierInfo result = findForcedSupplierWithRule(product, node, rulesMap);
	    if (result == null) {
	    	List<GrupoBase> productGroups = collectedGroups.groupsByProduct.get(product);
	    	result = findFavoriteSupplierWithRuleFromCache(productGroups, allFavoriteSupplierRules, rulesMap);
	    }

	    if (result == null) {
		// Same fallback as findDefaultSupplierWithRule, but the default supplier is loaded once
		// for the whole batch.
		final ItemCondicionProveedor rule = (defaultSupplier == null) ? null : rulesMap.get(defaultSupplier.getId());
		result = new ResolvedSupplierInfo(defaultSupplier, rule);
	    }
	    results.put(product, result);
	}
	return results;
    }

    /**
     * Busca todas las reglas de proveedor favorito para los grupos de un producto específico.
     * @param product El producto para el cual se buscan los grupos.
     * @param node El nodo en contexto.
     * @return Una lista de reglas o una lista vacía.
     */
    private static List<NodoGrupoProveedor> findPreferredSupplierRulesByGroup(
	    final ProductoBase product, 
		final Nodo node) {

	// A product without groups gets an empty list, so no favorite is looked up for it.
	if (product == null || CollectionUtils.isEmpty(product.getGruposProducto())) {
	    return Collections.emptyList();
	}

	initialize(product, product.getGruposProducto());
	final List<GrupoBase> grupos = getGrupos(product.getGruposProducto(), node);

	@SuppressWarnings("unchecked")
	final List<NodoGrupoProveedor> nglp = managerFacade.getListaNodoGrupoProveedor(grupos, node);

	return nglp;
    }

    /**
     * Helper interno para validar reglas
     */
    private static boolean isRuleValidGeneric(final ItemCondicionProveedor icp) {
	return icp.getNodoGrupoListaProveedor() != null && icp.getProveedor() != null && mayorACero(icp.getPrecioCompra());
    }

    /**
     * Clase contenedora para agrupar el resultado de la recolección de grupos durante el proceso en lote.
     */
    private static class CollectedGroups<P extends ProductoBase> {
	final Map<P, List<GrupoBase>> groupsByProduct;
	final List<GrupoBase> allUniqueGroups;

	CollectedGroups(final Map<P, List<GrupoBase>> groupsByProduct, final List<GrupoBase> allUniqueGroups) {
	    this.groupsByProduct = groupsByProduct;
	    this.allUniqueGroups = allUniqueGroups;
	}
    }

    /**
     * Recorre una colección de productos para obtener sus respectivos grupos aplicables en un nodo,
     * y recolecta una lista de todos los grupos únicos encontrados en el proceso.
     * <p>
     * Se usa para la optimización en lote, permitiendo obtener todos los grupos necesarios en una
     * sola llamada.
     * </p>
     *
     * @param <P> El tipo del producto, que debe ser o extender {@link ProductoBase}.
     * @param products La colección de productos de los cuales se desean obtener los grupos. No debe ser null.
     * @param node El nodo en el cual se aplican las políticas y se resuelven los grupos. No debe ser null.
     * @return Un objeto {@link CollectedGroups} que contiene dos estructuras:
     *         <ul>
     *           <li>Un mapa de grupos organizados por cada producto.</li>
     *           <li>Una lista con todos los grupos únicos encontrados (sin duplicados),
     *               ideal para utilizar en una consulta batch.</li>
     *         </ul>
     */
    private static <P extends ProductoBase> CollectedGroups<P> collectGroupsByProduct(final Collection<P> products, final Nodo node) {
	final Map<P, List<GrupoBase>> groupsByProduct = new HashMap<>();
	final Set<Long> uniqueGroupIds = new HashSet<>();
	final List<GrupoBase> allUniqueGroups = new ArrayList<>();

	for (final P product : products) {
	    List<GrupoBase> productGroups;
	    if (product.getGruposProducto() != null && !product.getGruposProducto().isEmpty()) {
		productGroups = getGrupos(product.getGruposProducto(), node);
		for (final GrupoBase group : productGroups) {
		    // Groups are deduplicated by id, keeping the first instance seen, so the batch query
		    // receives each group once. Null groups stay out of the shared list but remain in the
		    // product's own list.
		    if (group != null && !uniqueGroupIds.contains(group.getId())) {
			uniqueGroupIds.add(group.getId());
			allUniqueGroups.add(group);
		    }
		}
	    } else {
		productGroups = Collections.emptyList();
	    }
	    // Every product gets an entry, empty when it has no groups, so the lookup in
	    // resolveSupplierAndRuleForBatch never returns null.
	    groupsByProduct.put(product, productGroups);
	}
	return new CollectedGroups<>(groupsByProduct, allUniqueGroups);
    }

    // ############################################################################
    // ## Métodos de ayuda
    // ############################################################################

    public static Nodo getNodoById(final Long id) {
	return managerFacade.getNodoById(id);
    }

	protected static <P extends ProductoBase> Entidad getProveedorForzado(P producto, Nodo nodo, boolean isPoliticaReposicionYProvForzadoAlreadyFilled) {
		Entidad proveedor = null;
		// Skipped when the caller has already filled the data, to avoid loading it again.
		if (!isPoliticaReposicionYProvForzadoAlreadyFilled) {
			managerFacade.fillPoliticaReposicionYProvForzado(producto, nodo);
		}
		NodoPorProductoReposicion nxprMasCercanoProvForzado = producto.getNodoPorProdReposMasCercanoProvForzado();
		if (nxprMasCercanoProvForzado != null) {
			// The supplier is reloaded by id rather than using the reference held by the policy.
			proveedor = managerFacade.getProveedorById(nxprMasCercanoProvForzado.getProveedorForzado().getId());
		}
		return proveedor;
	}
	
	protected static <P extends ProductoBase> Entidad getProveedorFavoritoGrupo(P producto, Nodo nodo) {
		initialize(producto, producto.getGruposProducto());
		List<GrupoBase> grupos = getGrupos(producto.getGruposProducto(), nodo);
		List<NodoGrupoProveedor> listNGP = managerFacade.getListaNodoGrupoProveedor(grupos, nodo);
		return getProveedorFavoritoGrupos(grupos, nodo, listNGP);
	}
	
	public static <P extends ProductoBase> void fillPoliticaReposicionYProvForzado(List<P> productos, Nodo nodo) {
		managerFacade.fillPoliticaReposicionYProvForzado(productos, nodo);
	}
	
	/** 
	 * Obtiene la regla de la lista NodoGrupoProveedor cuyo grupo esta entre los grupos recibidos por parametro,
	 * o la regla sin grupo si no se reciben grupos
	 * @param grupos
	 * @param nodo
	 * @param listNGP
	 * @return
	 */
	private static NodoGrupoProveedor getReglaProveedorFavoritoGrupos(List<GrupoBase> grupos, Nodo nodo, List<NodoGrupoProveedor> listNGP) {		
		// The first rule in list order wins. With groups, only a rule on one of them matches;
		// without groups, only a rule with no group.
		for (NodoGrupoProveedor ngp : listNGP) {
			if (grupos != null && !grupos.isEmpty()) {
				if (ngp.getGrupo() != null && getIds(grupos).contains(ngp.getGrupo().getId())) {
					return ngp;
				}
				continue;
			} else {
				if (ngp.getGrupo() == null) {
					return ngp;
				}
			}
		}
		return null;
	}
	
	private static Entidad getProveedorFavoritoGrupos(List<GrupoBase> grupos, Nodo nodo, List<NodoGrupoProveedor> listNGP) {
		NodoGrupoProveedor reglaPF = getReglaProveedorFavoritoGrupos(grupos, nodo, listNGP);
		return (reglaPF != null) ? managerFacade.getProveedorById(reglaPF.getEntidad().getId()) : null;
	}	
	
	private static <B extends GrupoProductoBase, P extends ProductoBase> void initialize(P producto, Collection<B> gruposProducto) {
		managerFacade.fillGrupoProducto(producto);
	}
	
	/**
	 * A null value counts as not above zero.
	 */
	private static boolean mayorACero(BigDecimal valor) {
		if (valor != null && valor.compareTo(BigDecimal.ZERO) > 0) {
			return true;
		}
		
		return false;
	}	

	//################################################################################################
	// TIPOS DE GRUPOS
	//################################################################################################
	
    public static <T extends ProductoBase, G extends GrupoBase> Set<G> getGrupos(T producto, Nodo nodo) {
        // Only a null set triggers the fill; an empty set is used as it is.
        if (producto.getGruposProducto() == null) {
            //Inicializa grupos en caso que no estén cargados los grupos del producto
            fillGrupos(producto, nodo);
        }
        List<G> grupos = filterByNode(producto.getGruposProducto(), nodo);
        // The result is a set, so the nearest-first order from filterByNode is not kept.
        return new HashSet<G>( grupos != null ? grupos : Collections.EMPTY_SET );
    }    
    
    private static <T extends ProductoBase> void fillGrupos(T producto, Nodo nodo) {
    	fillGrupos(Arrays.asList(producto), nodo);
    }
	
	/**
	 * fillGrupoProducto must run first, since getGrupos, getFabricante and getRubro read the
	 * product's group links. getFabricante and getRubro throw if their types are not configured as
	 * unique.
	 */
	public static <G extends GrupoBase, B extends ProductoBase> void fillGrupos(Collection<B> productos, Nodo nodo) {
		managerFacade.fillGrupoProducto(productos);
		for (B p : productos) {
			p.setGrupos(getGrupos(p.getGruposProducto(), nodo));
			GrupoBase fabricante = getFabricante(p, nodo);
			p.setFabricante(fabricante);
			G rubro = getRubro(p, nodo);
			p.setRubro(rubro);
		}
	}
	
	//################################################################################################
	//	HELPERS
	//################################################################################################
	
	/**
	 * Filtra por nodo los grupos de producto activos y devuelve sus grupos, desde el nodo mas cercano al mas lejano
	 * @param gruposProducto
	 * @param nodo
	 * @return
	 */
	@SuppressWarnings("unchecked")
	private static <G extends GrupoBase, T extends GrupoProductoBase> List<G> filterByNode(Set<T> gruposProducto, Nodo nodo) {
		// A null set gives null, which callers check for.
		if (gruposProducto == null) {
			return null;
		}
		
		//filtro los grupos de la rama del nodo para ordenarlos por codigo jerarquico
		List<T> gpOrden = new ArrayList<T>();
		for (T gp : gruposProducto) {
			// The group's node must be the given node or one above it, judged only by code prefix,
			// and both the group and its type must be active.
			if (nodo.getCodigoJerarquico().startsWith(gp.getNodo().getCodigoJerarquico()) && activo(gp.getGrupo())) {
				gpOrden.add(gp);
			}
		}
		
		Collections.sort(gpOrden, new Comparator<T>() {
			@Override
			public int compare(T o1, T o2) {
				// Every code kept by the filter above is a prefix of the node's code, so sorting
				// the codes in descending order puts the longest, the nearest node, first. For
				// node 001002003 with groups at 001 and 001002, the one at 001002 comes first.
				// Callers that take element 0 rely on this.
				return o2.getNodo().getCodigoJerarquico().compareTo(o1.getNodo().getCodigoJerarquico());
			}
		});
		
		List<G> grupos = new ArrayList<G>();
		for (T gp : gpOrden) {
			grupos.add((G)gp.getGrupo());
		}
		
		return grupos;
	}	
	
	//################################################################################################
	//	VALIDACIONES
	//################################################################################################
	
	private static <G extends GrupoBase> boolean activo(G grupo) {
		// Missing state on the group or on its type counts as inactive.
		if (grupo == null || grupo.getEstado() == null || grupo.getEstado().getId() == null || grupo.getTipoGrupo() == null
				|| grupo.getTipoGrupo().getEstado() == null || grupo.getTipoGrupo().getEstado().getId() == null) {
			return false;
		}
		
		// Both the group and its type must be ACTIVO.
		if (Estado.ACTIVO.equals(grupo.getEstado().getId()) && Estado.ACTIVO.equals(grupo.getTipoGrupo().getEstado().getId())) {
			return true;
		}
		
		return false;
	}

} //Fin de Clase
