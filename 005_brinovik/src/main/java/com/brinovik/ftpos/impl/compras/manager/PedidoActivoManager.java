/*
 * Loads and saves supplier orders (Pedido) for the session node, and reconciles an order with a
 * supplier's response. The query methods build property maps for the inherited find and resolve
 * value types, states and the session node through coreManager. The save methods only order calls
 * to the operation, item, value and talonario managers, and guardarPedidoActivo wraps the order in
 * a confirm operation first. actualizarPedidoConRespuesta indexes the order's items by barcode and
 * passes each response item to ajustarItemOriginal or agregarItemDeRespuesta. It records shortages
 * and unmatched items on the CompositeExport. coreManager must be injected before any call, and
 * talonarioManager before guardar.
 */
package com.brinovik.ftpos.impl.compras.manager;

import com.brinovik.ftpos.compras.manager.IPedidoActivoManager;
import com.brinovik.ftpos.compras.pedidos.exportadores.CompositeExport;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.entidad.manager.ITalonarioManager;
import com.brinovik.ftpos.gestion.entidad.modelo.Talonario;
import com.brinovik.ftpos.gestion.grupo.modelo.Grupo;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.valores.comprobante.modelo.ItemPedido;
import com.brinovik.ftpos.valores.comprobante.modelo.Pedido;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftpos.valores.tipoValor.modelo.SubTipoValor;
import com.brinovik.ftpos.valores.tipoValor.modelo.TipoValor;
import com.brinovik.ftweb.app.CommonDataProvider;
import com.brinovik.ftweb.circuitosestado.modelo.EstadoValor;
import com.brinovik.ftweb.domain.manager.ITipoBasicNodoManager;
import com.brinovik.ftweb.domain.manager.SimpleManager;
import com.brinovik.ftweb.gestion.producto.IProductoManager;
import com.brinovik.ftweb.gestion.producto.ProductoFiltro;
import com.brinovik.ftweb.gestion.producto.ProductoResultado;
import com.brinovik.ftweb.gestion.producto.modelo.ProductoCodigo;
import com.brinovik.ftweb.gestion.producto.modelo.TipoCodigo;
import com.brinovik.ftweb.operaciones.tipoOperacion.modelo.TipoOperacionBase;
import com.brinovik.ftweb.valores.tipoValor.modelo.TipoValorBase;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.interceptor.TransactionInterceptor;

/**
 * 
 * Manager de PedidoActivo.
 *
 */
public class PedidoActivoManager extends SimpleManager<Pedido> implements IPedidoActivoManager {

    private ICoreManager coreManager;
    private ITalonarioManager talonarioManager;

    public PedidoActivoManager() {
        super(Pedido.class);
    }

    public ICoreManager getCoreManager() {
        return coreManager;
    }

    public void setCoreManager(ICoreManager coreManager) {
        this.coreManager = coreManager;
    }

    public ITalonarioManager getTalonarioManager() {
        return talonarioManager;
    }

    public void setTalonarioManager(ITalonarioManager talonarioManager) {
        this.talonarioManager = talonarioManager;
    }

    @Override
    @Transactional(propagation = Propagation.SUPPORTS)
    public List<Pedido> getPedidos() {
        return getPedidos(null);
    }

    @Override
    @Transactional(propagation = Propagation.SUPPORTS)
    public List<Pedido> getPedidos(String codigoProveedor) {
        TipoValor tvPedido = coreManager.getValorManager().getTipoValorManager().findById(TipoValor.ID_PEDIDO_A_PROVEEDOR);
        EstadoValor activo = coreManager.getEstadoValorManager().findById(EstadoValor.ACTIVO);
        // Filters on the supplier-order value type, the ACTIVE state and the node of the current
        // session; the map values are entities, not ids.
        Map<String, Object> m = map("tipoValor", tvPedido, "estado", activo, "nodoCreacion", getCoreManager().getNodoManager().getNodoSesion());

        if (codigoProveedor != null) {
            m.put("entidad.codigo", codigoProveedor);
        }

        // Results are ordered by "id".
        List<Pedido> valores = find(m, "id", false);

        // Each order is passed through initializeAll before it is returned, so callers receive the
        // values already initialized.
        for (Valor v : valores) {
            coreManager.getValorManager().initializeAll(v);
        }
        return valores;
    }
    
    @Override
    @Transactional(propagation=Propagation.SUPPORTS)
	public void guardar(List<Operacion> pedidosActivo, Collection<Talonario> listTalonario, List<Operacion> pedidosSugeridos,
	        List<ItemValor> itemsPedidoSugeridoABorrar) throws Exception {
		// Saves run in a fixed sequence: active and suggested operations, the suggested-order
		// items to delete, the cancelled-item cleanup, and finally the talonarios.
		getCoreManager().getOperacionManager().save(pedidosActivo);
		getCoreManager().getOperacionManager().save(pedidosSugeridos);
        getCoreManager().getItemValorManager().save(itemsPedidoSugeridoABorrar);
        getCoreManager().getItemValorManager().deleteItemsPSCancelados();
        getTalonarioManager().save(listTalonario);
	}

    @Override
    @Transactional(propagation = Propagation.SUPPORTS)
    public void guardarPedidoActivo(Pedido pedidoActivo, List<Valor> valoresPendYFaltas, List<ItemValor> itemsFaltasYPendientes,
            EstadoValor estado) throws Exception {
        try {
            // Obtains the confirm-active-orders operation that will contain this order as its
            // parent.
            Operacion opConfirmarPA = getCoreManager().getOperacionManager().obtenerOperacion(
                    TipoOperacionBase.ID_CONFIRMAR_PEDIDOS_ACTIVOS, pedidoActivo);

            // A null estado falls back to PENDIENTE, so the operation never keeps an unset state
            // from here.
            if (estado != null) {
                opConfirmarPA.getOperacionValorComprobante().setEstado(estado);
            } else {// Si no lo cambia, lo pongo en pendiente por defecto
                opConfirmarPA.getOperacionValorComprobante().setEstado(getCoreManager().getEstadoValorManager().findById(EstadoValor.PENDIENTE));
            }

            // The parent link is set before the concept calls so that the recalculations below can
            // see the operation.
            pedidoActivo.setOperacionPadre(opConfirmarPA);
            // Concepts are filled first and then recalculated, once for the order alone and once
            // for the operation together with the order.
            getCoreManager().getConceptoManager().fillValoresConcepto(pedidoActivo);
            getCoreManager().getConceptoManager().recalcularValoresConcepto(pedidoActivo);
            getCoreManager().getConceptoManager().recalcularValoresConcepto(opConfirmarPA, pedidoActivo);

            // Guardo la operacion padre que contiene al pedido
            getCoreManager().getOperacionManager().save(opConfirmarPA);

            // Grabo los valores generados por el pedido activo (si existen)
            if (valoresPendYFaltas != null && valoresPendYFaltas.size() > 0) {
                // Empty or null lists are skipped, so no save call is made for them.
                getCoreManager().getValorManager().save(valoresPendYFaltas, true, false);
            }

            // Grabo los items de pedido faltantes (si es que existen)
            if (itemsFaltasYPendientes != null && itemsFaltasYPendientes.size() > 0) {
                getCoreManager().getItemValorManager().save(itemsFaltasYPendientes);
            }

            // Finalmente grabo el pedido
            getCoreManager().getOperacionManager().grabarPedidoYActualizacionesStock(pedidoActivo);

        } catch (Exception e) {
            // Si se produce algún error, entonces marco la transacción para rollback
            TransactionInterceptor.currentTransactionStatus().setRollbackOnly();
            // After marking the transaction rollback-only, the original exception is rethrown
            // unchanged to the caller.
            throw e;
        }
    }

	@Override
	public List<EstadoValor> getEstadosPedidos() {
		// Gets the subtypes of the supplier-order value type, then asks the state circuit which
		// states apply to them.
		ITipoBasicNodoManager<SubTipoValor> subTipoValorManager = coreManager.getValorManager().getSubTipoValorManager();
		List<SubTipoValor> subtipoPedidos = subTipoValorManager.find("tipoValor.id", TipoValorBase.ID_PEDIDO_A_PROVEEDOR);
		return coreManager.getCircuitoEstadoManager()
				.buscarEstadosParaSubtiposValor(subtipoPedidos);
	}

	@Override
	public void actualizarPedidoConRespuesta(boolean respuestaFull, CompositeExport ce) {
	    Pedido pedido = ce.getPedido();
		List<ItemValor> lstRespuesta = ce.getItemsRespuesta();
		IProductoManager<Producto, Grupo> productoManager = coreManager.getItemValorManager().getProductoManager();
		
		// Maps each enabled barcode to its order item. If two items share a barcode, the later
		// item overwrites the earlier one.
		Map<String, ItemPedido> itemsValorByCodigo = new HashMap<>();
		
		for (ItemPedido ip : pedido.getItemsPedido()) {
			// Only barcode-type codes enabled for the session node are indexed, so an item without
			// one cannot be matched by code.
			List<ProductoCodigo> codigosHabilitados = productoManager.getCodigosHabilitados(ip.getProducto(), coreManager.getNodoManager().getNodoSesion(), TipoCodigo.ID_BARRAS);
			for (ProductoCodigo pc : codigosHabilitados) {
				String codigo = pc.getCodigo();
				itemsValorByCodigo.put(codigo, ip);
			}
		}

		// Sin respuesta: se completan todos los items con la cantidad pedida
		if (lstRespuesta.isEmpty()) {
			// With an empty response, the later loop does nothing and the final completion block
			// is skipped.
			for (ItemPedido ip : pedido.getItemsPedido()) {
				ip.setCantidadARecibir(ip.getCantidad());
			}
		}
		
		for (ItemValor itemRpta : lstRespuesta) {
			// The lookup key is the external code, falling back to the observation text when the
			// external code is null.
			String codBusqueda = itemRpta.getCodigoExterno() != null ? itemRpta.getCodigoExterno() : itemRpta.getObservacion();
			if (codBusqueda != null && !codBusqueda.isEmpty()) {
				ItemPedido ip = itemsValorByCodigo.get(codBusqueda);
				if (ip != null) {
					ajustarItemOriginal(ip, itemRpta);
					// The matched code is stored on the item, so the item keeps the exact code the
					// response used.
					ip.setCodigoExterno(codBusqueda);
				} else {
					// buscar codigo si es un producto válido, o sino agregar el item a la lista de items no aceptados
					ProductoFiltro filtro = ProductoFiltro.crear().conTextoBusqueda(codBusqueda).conNodo(coreManager.getNodoManager().getNodoSesion());
					ProductoResultado resultado = ProductoResultado.crear().conPrecios().conGrupos().conStock().conImagen();
					List<Producto> productos = productoManager.findEnabledByNameExpression(filtro, IProductoManager.SimilaritySearch.NEVER, resultado, true);
					if (productos != null && !productos.isEmpty()) {
						itemRpta.setProducto(productos.get(0));
					} else {
						// Without a product, the response item is reported as unmatched.
						ce.addItemNoMatcheado(itemRpta);
					}
					
					// A response item that still has no product is not added to the order.
					if (itemRpta.getProducto() == null) continue;
					
					// agrego el item a la lista de pedidoActivo
					ip = agregarItemDeRespuesta(pedido, itemRpta);
				}
				// Both matched and newly added items with response code "F" are reported as
				// shortages.
				if ("F".equals(ip.getCodigoRta())) {
					ce.addItemEnFalta(ip);
				}
			}
		}
		// Si no se recibieron todos los items del pedido, debo completarlos poniendo las cantidades en 0
		// y agregar dichos items a la lista de items en falta para procesarlos como corresponda
		if (!lstRespuesta.isEmpty() && respuestaFull) {
			boolean encontrado = false;
			// The scan runs once per barcode, not once per item, so an item with several barcodes
			// is checked for each of them.
			for (String codItem : itemsValorByCodigo.keySet()) {
				if (codItem != null) {
					encontrado = false;
					// verifico si está en la lista
					for (ItemValor itemRpta : lstRespuesta) {
						String codBusqueda = itemRpta.getCodigoExterno() != null ? itemRpta.getCodigoExterno() : itemRpta.getObservacion();
						// Items are compared by identity, so an item counts as answered if the
						// response used any of its barcodes. Unknown or null keys return null and
						// never equal an indexed item.
						encontrado = itemsValorByCodigo.get(codItem) == itemsValorByCodigo.get(codBusqueda);
						if (encontrado) break;
					}
					if (!encontrado) {
						ItemPedido ip = itemsValorByCodigo.get(codItem);
						// An unanswered item gets zero to receive, and its whole ordered quantity
						// becomes pending.
						ip.setCantidadARecibir(BigDecimal.ZERO);
						ip.setCantidadPendienteDeRecibir(ip.getCantidad());
						ce.addItemEnFalta(ip);
					}
				}
			}
		}
	}

	/** Este método ajusta el item de pedido original con la cantidad pendiente de recibir y/o
	 * con el código de respuesta [F|R]
	 * 
	 * @param itemPedidoOrig item de pedido original
	 * @param respuesta item con la respuesta recibida
	 */
	@Override
	public void ajustarItemOriginal(ItemPedido itemPedidoOrig, ItemValor respuesta) {
		// "R" means the response quantity is what will be received. Any other code treats the
		// quantity as the missing amount, which must be non-null.
		if ("R".equals(respuesta.getCodigoRta())) {
			itemPedidoOrig.setCantidadARecibir(respuesta.getCantidad());
		} else {
			// en este caso, lo que viene cargado en el item de respuesta es la cantidad faltante
			// o pendiente, por lo cual se la asigno a la cantidad pendiente de recibir
			BigDecimal cantidadFaltante = respuesta.getCantidad();
			// compareTo is used so that a zero with a scale, such as 0.00, also counts as zero. A
			// zero shortfall means the whole quantity to order stays pending.
			if (cantidadFaltante.compareTo(BigDecimal.ZERO) == 0) {
				itemPedidoOrig.setCantidadPendienteDeRecibir(itemPedidoOrig.getCantidadAPedir());
				itemPedidoOrig.setCantidadARecibir(BigDecimal.ZERO);
			} else {
				itemPedidoOrig.setCantidadPendienteDeRecibir(cantidadFaltante);
				// Example: with 10 to order and 3 missing, 3 stays pending and 10 - 3 = 7 is to be
				// received.
				itemPedidoOrig.setCantidadARecibir(itemPedidoOrig.getCantidadAPedir().subtract(cantidadFaltante));
			}
		}
		// The response code and deposit number are copied whatever the branch taken.
		itemPedidoOrig.setCodigoRta(respuesta.getCodigoRta());
		itemPedidoOrig.setNroDeposito(respuesta.getNroDeposito());
	}

	@Override
	public ItemPedido agregarItemDeRespuesta(Pedido pedido, ItemValor itemRpta) {
		// Builds a new order item from a response item that matched no existing item but did
		// resolve to a product.
		ItemPedido ip = new ItemPedido();
		ip.setProducto(itemRpta.getProducto());
		ip.setCantidadAPedir(itemRpta.getCantidad());
		ip.setCodigoRta(itemRpta.getCodigoRta());
		ip.setNroDeposito(itemRpta.getNroDeposito());
		// updateItemValorPedido is called after the product and quantity are set.
		ip.updateItemValorPedido();
		// For "F", nothing is received and the full quantity is pending. For any other code, the
		// full quantity is both to be received and pending.
		if ("F".equals(ip.getCodigoRta())) {
			ip.setCantidadARecibir(BigDecimal.ZERO);
			ip.setCantidadPendienteDeRecibir(itemRpta.getCantidad());				
		} else {
			ip.setCantidadARecibir(itemRpta.getCantidad());
			ip.setCantidadPendienteDeRecibir(itemRpta.getCantidad());				
		}
		CommonDataProvider.getInstance().setCommonData(ip);
		// The item is marked as edited and attached to the order before it is returned to the
		// caller.
		ip.setEditado(true);
		pedido.addItemValor(ip);
		
		return ip;
	}

}
