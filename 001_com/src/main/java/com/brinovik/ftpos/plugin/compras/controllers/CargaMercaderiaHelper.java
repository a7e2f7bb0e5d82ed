/*
 * Applies the items of a goods-load valor to the open items of a set of pedidos, matched by
 * product id. It also records which items were added or modified, and the traceability
 * transactions and events created for each item. actualizarPedidos takes each load item with a
 * positive quantity, collects the matching unreceived ItemPedido and tries the resolution cases in
 * order. With no match it creates a new item on the first pedido, with one match that item takes
 * the whole quantity, and with several it fills the first up to its pending balance and recurses
 * on the rest. Copies of the load item's traceability events are consumed as quantity is assigned,
 * either one per unit or split by lot. Results build up in instance lists and a map that the
 * getters return as they are, so one helper instance covers one load run.
 */
package com.brinovik.ftpos.plugin.compras.controllers;

import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.common.utils.DateUtils;
import com.brinovik.ftpos.commons.notifier.NotificationType;
import com.brinovik.ftpos.commons.notifier.NotifierDialog;
import com.brinovik.ftpos.commons.trazabilidad.model.Transaccion;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.gestion.grupo.modelo.Grupo;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.plugin.compras.model.DiferenciasPedidoFDGridRow;
import com.brinovik.ftpos.plugin.compras.model.DiferenciasPedidoGridRow;
import com.brinovik.ftpos.valor.manager.IValorManager;
import com.brinovik.ftpos.valores.comprobante.modelo.ItemPedido;
import com.brinovik.ftpos.valores.comprobante.modelo.Pedido;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftweb.app.CommonDataProvider;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.producto.IProductoManager;
import com.brinovik.ftweb.trazabilidad.modelo.EventoTrazabilidad;
import com.brinovik.ftweb.trazabilidad.modelo.UnidadTrazable;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;

public class CargaMercaderiaHelper {
	
	/**
	 * Supplies the node, valor and item-valor managers used to create items, fill product data and
	 * initialize event collections.
	 */
	private final ICoreManager coreManager;
	/**
	 * Order matters: matched items are filled in pedido order, and index 0 receives any item
	 * created for an unmatched product, so the list needs at least one pedido whenever such a
	 * product is loaded.
	 */
	private final List<Pedido> pedidos;
	
	/**
	 * Items created for products that had no open match; each of them also ends up in
	 * itemsModificados, because aplicarCargaAItem runs on it.
	 */
	private final List<ItemPedido> itemsAgregados = new ArrayList<>();
	/**
	 * Each item that received quantity is appended once per application, so an item hit by several
	 * load items of the same product appears more than once.
	 */
	private final List<ItemPedido> itemsModificados = new ArrayList<>();

	/**
	 * One transaction per unit-traceable event assigned in asignarTZPorUnidad.
	 */
	private final List<Transaccion> transacciones = new ArrayList<>();
	/**
	 * Events created for each item by either traceability path, keyed by ItemPedido and so relying
	 * on its equals and hashCode.
	 */
	private final Map<ItemPedido, List<EventoTrazabilidad>> mapIP2ListET = new HashMap<>();
	
	public CargaMercaderiaHelper(ICoreManager coreManager, List<Pedido> pedidos) {
		this.coreManager = coreManager;
		this.pedidos = pedidos;
	}
	
	/**
	 * Each load item gets fresh event copies, so consuming them during assignment leaves the
	 * load's own events untouched.
	 */
	public void actualizarPedidos(Valor cargaMercaderia) {
		
		for (ItemValor itemCarga : cargaMercaderia.getItemsValor()) {
			
			if(!BigDecimalUtils.positive(itemCarga.getCantidad()))
				continue;
			
			List<ItemPedido> itemsPedidoMatched = getItemsPedidoMatched(itemCarga);
			aplicarResoluciones(itemsPedidoMatched, itemCarga.getProducto(), itemCarga.getCantidad(), cargaMercaderia, copiarET(itemCarga.getEventosTrazabilidad()));
		}
	}
	
    /**
     * Builds new events that share the source's unidad trazable and copies the named properties
     * through copyPropertiesFrom; the resulting list is shrunk by removeAll as events are
     * consumed.
     */
    private List<EventoTrazabilidad> copiarET(Set<EventoTrazabilidad> eventosTrazabilidad) {
    	
    	return eventosTrazabilidad.stream().map(et -> {
    		EventoTrazabilidad etClon = new EventoTrazabilidad(et.getUnidadTrazable());
    		etClon.copyPropertiesFrom(et, new String[] { "idTransaccion", "cantidad", "movimiento" });
    		
    		return etClon;
    		
    	}).collect(Collectors.toList());
    }


	/*
	 *============== ITEMS ==============
	 */
	public List<ItemPedido> getItemsAgregados() {
		return itemsAgregados;
	}

	public List<ItemPedido> getItemsModificados() {
		return itemsModificados;
	}

	/**
	 * Exactly one case matches any list, because the checks cover empty or null, size one and size
	 * two or more, and the first case that returns true ends the loop.
	 */
	private void aplicarResoluciones(List<ItemPedido> itemsPedido, Producto producto, BigDecimal cantCargada, Valor cargaMercaderia, List<EventoTrazabilidad> eventosTZ) {
		
		for( CasoResolucionCargaMercaderia<List<ItemPedido>, Producto, BigDecimal, Valor, List<EventoTrazabilidad>> caso : casosResAplicarCargaMercaderia() ) {
			if(caso.aplicoResolucion(itemsPedido, producto, cantCargada, cargaMercaderia, eventosTZ)) {
				return;
			}
		}
	}

	/**
	 * The order is the dispatch order; the recursive multi-item case relies on falling through to
	 * the single-item case once one item is left.
	 */
	private List<CasoResolucionCargaMercaderia<List<ItemPedido>, Producto, BigDecimal, Valor, List<EventoTrazabilidad>>> casosResAplicarCargaMercaderia(){
		
		return Arrays.asList (
				this::resProductoInexistente,
				this::resExisteItemUnico,
				this::resExistenMultiplesItems
				);
	}
	
	
	/**
	 * Runs when no open item matches, including a null list; after the load is applied, the
	 * product's visible-deposit stocks and its IVA aliquot node are filled for the session node,
	 * and then the valor manager fills the item.
	 */
	private boolean resProductoInexistente(List<ItemPedido> itemsPedido, Producto producto, BigDecimal cantCargada, Valor cargaMercaderia, List<EventoTrazabilidad> eventosTZ) {
		if(CollectionUtils.isNotEmpty(itemsPedido))
			return false;
		
		Pedido pedido = pedidos.get(0);
		ItemPedido ip = agregarNuevoItemPedido(
				pedido, 
				producto
		);
		aplicarCargaAItem(ip, cantCargada, cargaMercaderia, eventosTZ);
		
		// Copiamos la información del producto desde la base de datos.
		Nodo nodoSesion = coreManager.getNodoManager().getNodoSesion();
		IProductoManager<Producto, Grupo> productoManager = this.coreManager.getItemValorManager().getProductoManager();
		productoManager.fillStocksDepositosVisibles(ip.getProducto(), nodoSesion, true, false);
		productoManager.fillNodoPorTipoAlicuotaIva(ip.getProducto(), nodoSesion);
		
		coreManager.getValorManager().fillItemValorPedido(ip);
		System.out.println("Resolución: resProductoInexistente");
		return true;
	}
	
	
	/**
	 * The single match takes the full loaded quantity, even when this exceeds its pending balance.
	 */
	private boolean resExisteItemUnico(List<ItemPedido> itemsPedido, Producto producto, BigDecimal cantCargada, Valor cargaMercaderia, List<EventoTrazabilidad> eventosTZ) {
		
		if(!isItemUnico(itemsPedido))
			return false;
		
		ItemPedido itemPedido = itemsPedido.get(0);
		
		aplicarCargaAItem(itemPedido, cantCargada, cargaMercaderia, eventosTZ);
		
		System.out.println("Resolución: resExisteItemUnico");
		return true;
	}
	
	
	/**
	 * Example: loading 10 against A with balance 4 and B with balance 3 gives A 4, drops A from
	 * the list and recurses with 6 on [B], which as a single item takes all 6. If the first item's
	 * balance is not positive it gets nothing and is dropped, and the whole quantity moves on. The
	 * same eventosTZ list passes down, so events consumed by earlier items are not reused.
	 */
	private boolean resExistenMultiplesItems(List<ItemPedido> itemsPedido, Producto producto, BigDecimal cantCargada, Valor cargaMercaderia, List<EventoTrazabilidad> eventosTZ) {
		
		if(!isItemsMultiples(itemsPedido))
			return false;
		
		ItemPedido itemPedido = itemsPedido.get(0);
		
		
		BigDecimal saldoARecibir = itemPedido.calcularSaldoARecibir();
		BigDecimal saldoCantCargada = cantCargada;
		if(BigDecimalUtils.positive(saldoARecibir)) {
			BigDecimal cantAAsignar = BigDecimalUtils.lowerThan(cantCargada, saldoARecibir) ? cantCargada : saldoARecibir;
			saldoCantCargada = cantCargada.subtract(cantAAsignar);
			
			aplicarCargaAItem(
					itemPedido, 
					cantAAsignar, 
					cargaMercaderia,
					eventosTZ
			);
		}
		
		itemsPedido.remove(itemPedido);
		
		System.out.println("Resolución: resExistenMultiplesItems");
		//Intentar resolver con otro item
		if(BigDecimalUtils.positive(saldoCantCargada)) {
			aplicarResoluciones(itemsPedido, producto, saldoCantCargada, cargaMercaderia, eventosTZ);
		}
		return true;
	}
	
	private boolean isItemUnico(List<ItemPedido> itemsPedido) {
		 
		if(itemsPedido == null || itemsPedido.size() != 1)
			 return false;
		else
			return true;
	}
	
	/**
	 * A null list counts as not multiple, leaving it to the no-match case.
	 */
	private boolean isItemsMultiples(List<ItemPedido> itemsPedido) {
		 
		if(itemsPedido == null || itemsPedido.size() < 2)
			 return false;
		else
			return true;
	}
	
	
	
    /**
     * addItemValor creates the item on the pedido and the result is cast to ItemPedido. All
     * accumulators start at zero, except that cantidadReclamada and cantidadADevolver are one
     * unless the pedido's transmission type is mostrador.
     */
    private ItemPedido agregarNuevoItemPedido(Pedido pedido, Producto producto) {
    	
    	IValorManager valorManager = coreManager.getValorManager();
		ItemPedido ip = (ItemPedido)valorManager.addItemValor(pedido);
      
		CommonDataProvider.getInstance().setCommonData(ip);
      
	    //Referencias
		ip.updateItemValorPedido();
	    //Acumuladores
		ip.setCantidadAPedir(BigDecimal.ZERO);
		ip.setCantidadARecibir(BigDecimal.ZERO);
		ip.setCantidadRecibida(BigDecimal.ZERO);
		ip.setCantidadFacturada(BigDecimal.ZERO);
		
      	// cantidades dependiendo del tipo de pedido.
		if(pedido.isTipoTransmisionMostrador()) {
			ip.setCantidadReclamada(BigDecimal.ZERO);
			ip.setCantidadADevolver(BigDecimal.ZERO);
			
		} else {
			
			ip.setCantidadReclamada(BigDecimal.ONE);
			ip.setCantidadADevolver(BigDecimal.ONE);
		}
			
      
      	// Producto
		ip.setProducto(producto);
		itemsAgregados.add(ip);
		
		return ip;
    }


	/**
	 * The quantity is added to both recibida and recibidaDesdeRobots and the load valor is linked
	 * before traceability runs, which needs the item already loaded.
	 */
	private void aplicarCargaAItem(ItemPedido itemPedido, BigDecimal cantCargada, Valor cargaMercaderia, List<EventoTrazabilidad> eventosTZ) {
	
		itemPedido.addCantidadRecibida(cantCargada);
		itemPedido.addCantidadRecibidaDesdeRobots(cantCargada);
		itemPedido.addCargaMercaderia(cargaMercaderia);
		
		aplicarTZAItem(itemPedido, cantCargada, eventosTZ);
		
		itemsModificados.add(itemPedido);
	}

	
	/**
	 * The path is chosen from the first event only. Both checks run, and the lot check sees the
	 * list after unit assignment has removed its consumed events.
	 */
	private void aplicarTZAItem(ItemPedido itemPedido, BigDecimal cantCargada,
			List<EventoTrazabilidad> eventosTZ) {

		if (cantCargada == null || CollectionUtils.isEmpty(eventosTZ))
			return;

		if (isTrazablePorUnidad(eventosTZ))
			asignarTZPorUnidad(itemPedido, cantCargada, eventosTZ);

		if (isTrazablePorLote(eventosTZ))
			copiarTZPorLote(itemPedido, cantCargada, eventosTZ);
	}
	
	/**
	 * intValue truncates, so 3.7 units consume at most 3 events. Each consumed event yields a
	 * transaction and a new event whose cantidad and movimiento equal the source's cantidad.
	 * Consumed events are removed so the next item starts with the remaining ones.
	 */
	private void asignarTZPorUnidad(ItemPedido itemPedido, BigDecimal cantCargada, List<EventoTrazabilidad> eventosTZ) {
		
		int utAAsignar = cantCargada.intValue();
		int utAsignadas = 0;
		
		List<EventoTrazabilidad> etAsignados = new ArrayList<EventoTrazabilidad>();
		
		for (EventoTrazabilidad etOrigen : eventosTZ) {
			
			if(utAsignadas >= utAAsignar)
				break;
			
			EventoTrazabilidad et = crearTXAnmat(itemPedido, etOrigen);
			et.setCantidad(etOrigen.getCantidad());
			et.setMovimiento(etOrigen.getCantidad());

			etAsignados.add(etOrigen);
			
			utAsignadas++;
		}
		
		eventosTZ.removeAll(etAsignados);
	}
	
	
	/**
	 * Example: loading 5 with lot X holding 3 and lot Y holding 4 gives an X event of 3, leaves X
	 * at 0 and removes it, then gives a Y event of 2 and leaves Y at 2 for the next item. If the
	 * events run out first, the remaining quantity gets no event.
	 */
	private void copiarTZPorLote(ItemPedido itemPedido, BigDecimal cantCargada, List<EventoTrazabilidad> eventosTZ) {
		
		BigDecimal cantAsignar = cantCargada;
		List<EventoTrazabilidad> etAgotados = new ArrayList<EventoTrazabilidad>();
		
		for (EventoTrazabilidad etOrigen : eventosTZ) {

			EventoTrazabilidad et = crearETPorLote(itemPedido, etOrigen);
			BigDecimal cantDisponible = etOrigen.getCantidad();
			
			BigDecimal movimiento;
			
			if( BigDecimalUtils.biggerThan(cantAsignar, cantDisponible)) {
				movimiento = cantDisponible;
			} else {
				movimiento = cantAsignar;
			}
			
			
			et.setCantidad(movimiento);
			et.setMovimiento(movimiento);
			
			etOrigen.setCantidad(cantDisponible.subtract(movimiento));
			cantAsignar = cantAsignar.subtract(movimiento);
			
			if(BigDecimalUtils.zero(etOrigen.getCantidad())) {
				etAgotados.add(etOrigen);
			}
			
			if(BigDecimalUtils.zero(cantAsignar)) {
				break;
			}
			
		}
		
		eventosTZ.removeAll(etAgotados);
	}
	
	/**
	 * The transaction takes the GLN and transaction id from the source event and gtin, serie, lote
	 * and the formatted vencimiento from its unit. The new event is stored only in the map, unlike
	 * the lot path, which also adds it to the item.
	 */
	private EventoTrazabilidad crearTXAnmat(ItemPedido itemPedido, EventoTrazabilidad etOrigen) {
		
		//Crear Transaccion (Se guarda en la lista) 
		Transaccion tx = new Transaccion();
		tx.set_gln_origen(etOrigen.getGln());
		tx.set_id_transaccion(etOrigen.getIdTransaccion());
		
		UnidadTrazable ut = etOrigen.getUnidadTrazable();
		tx.set_gtin(ut.getGtin());
		tx.set_numero_serial(ut.getSerie());
		tx.set_lote(ut.getLote());
		tx.set_vencimiento(DateUtils.formatDate(ut.getVencimiento()));
		
		transacciones.add(tx);
		
		//Crear Evento Trazabilidad (Se guarda en el map de items)
		EventoTrazabilidad et = new EventoTrazabilidad(ut);
		addEventoTZtoMap(itemPedido, et);
		
		return et;
	}
	
	/**
	 * The item's event collection is initialized through the item-valor manager before
	 * addEventoTrazabilidad creates and returns the new event, whose unit is then copied from the
	 * source.
	 */
	private EventoTrazabilidad crearETPorLote(ItemPedido itemPedido, EventoTrazabilidad etOrigen) {
		
		//Crear Evento Trazabilidad (Se guarda en el item)
		coreManager.getItemValorManager().initialize(itemPedido, itemPedido.getEventosTrazabilidad());
		EventoTrazabilidad et = itemPedido.addEventoTrazabilidad(null);
		et.setUnidadTrazable(etOrigen.getUnidadTrazable());

		addEventoTZtoMap(itemPedido, et);
		
		return et;
	}
	
	private void addEventoTZtoMap(ItemPedido itemPedido, EventoTrazabilidad eventoTZ) {
		
		List<EventoTrazabilidad> listET = mapIP2ListET.get(itemPedido);
		if(listET == null) {
			listET = new ArrayList<EventoTrazabilidad>();
			mapIP2ListET.put(itemPedido, listET);
		}
		
		listET.add(eventoTZ);
	}
	
	
	public List<Transaccion> getTransaccionesTZ(){
		return transacciones;
	}
	
	public Map<ItemPedido,List<EventoTrazabilidad>> getMapIP2ListET(){
		return mapIP2ListET;
	}
	
	/**
	 * Only the first event is inspected, so the list is treated as all of one kind.
	 */
	private boolean isTrazablePorUnidad(List<EventoTrazabilidad> eventosTZ) {
		
		if(CollectionUtils.isEmpty(eventosTZ))
			return false;
		
		EventoTrazabilidad firstET = eventosTZ.get(0);
		return firstET.getUnidadTrazable().isTrazaTodo();
	}
	
	private boolean isTrazablePorLote(List<EventoTrazabilidad> eventosTZ) {
		
		if(CollectionUtils.isEmpty(eventosTZ))
			return false;
		
		EventoTrazabilidad firstET = eventosTZ.get(0);
		return firstET.getUnidadTrazable().isTrazaLoteVto();
	}
	
	/*
	 *============== MATCH ITEMS ==============
	 */
	
	private List<ItemPedido> getItemsPedidoMatched(ItemValor itemCarga) {
		
		return getItemsPedidoMatchedByProduct(itemCarga.getProducto());
	}
	
	/**
	 * Matches items not yet received whose product id equals the loaded one; the order, pedido by
	 * pedido and then item by item, decides which item fills first in the multiple-items case.
	 */
	private List<ItemPedido> getItemsPedidoMatchedByProduct(Producto producto) {

		List<ItemPedido> itemsPedidoMatch = new ArrayList<ItemPedido>();
		
		for (Pedido pedido : this.pedidos) {
	            for (ItemPedido itemPedido : pedido.getItemsPedido()) {
	                if (!itemPedido.isRecibido() && itemPedido.getProducto() != null && producto.getId().equals(itemPedido.getProducto().getId()))
	                	itemsPedidoMatch.add(itemPedido);
	            }
		}

		return itemsPedidoMatch;
	}
	
	
	/*
	 *============== DETALLE DIFERENCIAS  ==============
	 */
	
	public List<DiferenciasPedidoGridRow> obtenerDetalleDiferenciasPedidoRobot(Valor valorCargaMerc) {
		
	    List<DiferenciasPedidoGridRow> rowsDetalle = new ArrayList<>();
	    Map<Producto, DiferenciasPedidoGridRow> mapRows = new HashMap<>();
		
		// Agrupar por Producto
		for (Pedido pedido : this.pedidos) {
			for(ItemPedido itemPedido : pedido.getItemsPedido()) {
				// Los productos recibidos ya no estan disponibles
				if (itemPedido.getProducto() == null || itemPedido.isRecibido())
					continue;
				
				DiferenciasPedidoGridRow row = mapRows.get(itemPedido.getProducto());
				if (row == null) {
					row = new DiferenciasPedidoGridRow();
					row.setProducto(itemPedido.getProducto());

					rowsDetalle.add(row);

					mapRows.put(itemPedido.getProducto(), row);

					// Buscar item del producto actual
					for (ItemValor itemRobot : valorCargaMerc.getItemsValor()) {
						if (itemPedido.getProducto().getId().equals(itemRobot.getProducto().getId())) {
							row.addCantSel(itemRobot.getCantidad().intValue());
						}
					}
				}

				row.addCantPedido(itemPedido.getCantidadARecibirOCantidad());
				row.incrementCantItems();
			}
		}
		
		for (ItemValor itemRobot : valorCargaMerc.getItemsValor()) {
			
			if(mapRows.containsKey(itemRobot.getProducto())) {
				continue;
			}
			
			DiferenciasPedidoGridRow row = new DiferenciasPedidoGridRow();
			row.setProducto(itemRobot.getProducto());
			row.addCantSel(itemRobot.getCantidad().intValue());

			rowsDetalle.add(row);
		}
		
		return rowsDetalle;
	}
	
	/** Genera el detalle de diferencias en caso de que exista.
	 * 
	 * @return las diferencias existentes; lista vacía en caso de no existir diferencias. */
	public List<DiferenciasPedidoFDGridRow> obtenerDiferenciasEntreCargaRobotYPedido(List<DiferenciasPedidoGridRow> rowsDetalle) {
		
		List<DiferenciasPedidoFDGridRow> rowsDiferencias = new ArrayList<>();
		
		boolean existenDiferencias = false;
		
        for (DiferenciasPedidoGridRow d : rowsDetalle) {
        	BigDecimal cantPedido = d.getCantPedido();
        	BigDecimal cantRobot = BigDecimal.valueOf(d.getCantSel());
        	
            // Agrego la RowResumen a FD si hubo diferencias
            if (BigDecimalUtils.different(cantPedido, cantRobot)) {
                
            	existenDiferencias = true;
                
                // Verifico coincidencia con lo pedido
                
            	if (BigDecimalUtils.zero(cantPedido)) {
            		
            		rowsDiferencias.add(new DiferenciasPedidoFDGridRow(d.getProducto().getNombre(), cantPedido, null, cantRobot, "Producto no existe en pedido"));

            	} else if (BigDecimalUtils.biggerThan(cantRobot, cantPedido)) {
            		
            		rowsDiferencias.add(new DiferenciasPedidoFDGridRow(d.getProducto().getNombre(), cantPedido, null, cantRobot, "Cantidad Robot mayor cantidad en Pedido"));

            	} else {
            		rowsDiferencias.add(new DiferenciasPedidoFDGridRow(d.getProducto().getNombre(), cantPedido, null, cantRobot, ""));
            	}
            }
        }
        
        if (existenDiferencias) {
        	return rowsDiferencias;
        }
        
        // Reached only when every row matched, returning an immutable empty list.
        return Collections.emptyList();
	}


	/**
	 * Mirrors the signatures of the res* methods so they fit as method references; the result is
	 * true when the case handled the load.
	 */
	@FunctionalInterface
	public interface CasoResolucionCargaMercaderia<Items, Producto, CantCargada, CargaMerc, EventosTZ>
	{
	    boolean aplicoResolucion(Items itemsPedido, Producto producto, CantCargada cantCargada, CargaMerc cargaMercaderia, EventosTZ eventosTZ);
	}
	
	
	/**
	 * Joins codificaciones with " | ", adding the separator only after non-blank text: ["A","B"]
	 * gives "A | B", ["","B"] gives "B", and an empty list gives "".
	 */
	public static String getCodificacionesCargaMercaderiaConcatenadas(List<Valor> cargasMercaderia) {
		
		return cargasMercaderia.stream()
				.map(v -> v.getCodificacion())
				.reduce( "", 
						(partialString, element) -> partialString + (StringUtils.isNotBlank(partialString) ? " | " : "") + element);
	} 
	
    /**
     * Shows an error notification and returns false when no pedido is selected.
     */
    public static boolean validaIngresoRobot(List<Pedido> pedidosSeleccionados) {
		
		if (CollectionUtils.isEmpty(pedidosSeleccionados)) {
			NotifierDialog.notify("@@Robot", "@@SelectAnOrder", NotificationType.ERROR);
			return false;
		}
		
		return true;
	}
	
	/**
	 * An empty list leaves the remito unchanged. Otherwise its codificación becomes the
	 * concatenated load codes.
	 */
	public static void setearInfoDeCargasMercaderiaEnRemito(Valor remito, List<Valor> cargasMercaderia) {
		if (cargasMercaderia.isEmpty()) {
			return;
		}

		// Concateno todas las Codificaciones de las CM usadas.
		String codificacionRemitoCM = getCodificacionesCargaMercaderiaConcatenadas(cargasMercaderia);

		remito.setCodificacion(codificacionRemitoCM);

		Calendar fechaEmisionRobotPrimera = cargasMercaderia.get(0).getFechaEmision();
		for (Valor v: cargasMercaderia) {
			// Keeps the earliest emission date. A null date on a later load is skipped, since
			// Calendar.after returns false for a non-Calendar argument, but it replaces a current
			// null.
			if (fechaEmisionRobotPrimera == null || fechaEmisionRobotPrimera.after(v.getFechaEmision())) {
				fechaEmisionRobotPrimera =  v.getFechaEmision();
			}
		}

		// La fecha de Emisión del Remito será la más vieja usada de CMs
		if(fechaEmisionRobotPrimera != null) {
			remito.setFechaEmision(fechaEmisionRobotPrimera);
		}
	}
}
