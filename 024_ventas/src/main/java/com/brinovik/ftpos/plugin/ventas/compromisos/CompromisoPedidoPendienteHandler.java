package com.brinovik.ftpos.plugin.ventas.compromisos;

import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.ftpos.commons.dialog.OptionDialog;
import com.brinovik.ftpos.commons.notifier.NotificationType;
import com.brinovik.ftpos.commons.notifier.NotifierDialog;
import com.brinovik.ftpos.commons.search.proveedor.ProveedorSearchDialog;
import com.brinovik.ftpos.commons.search.proveedor.ProveedorSearchGridRow;
import com.brinovik.ftpos.commons.search.valor.ComprobanteItemGridRow;
import com.brinovik.ftpos.entidad.manager.ITalonarioManager;
import com.brinovik.ftpos.gestion.entidad.modelo.Talonario;
import com.brinovik.ftpos.itemvalor.manager.IItemValorManager;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion;
import com.brinovik.ftpos.valor.manager.IValorManager;
import com.brinovik.ftpos.valores.comprobante.modelo.ItemPedido;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftweb.circuitosestado.modelo.EstadoValor;
import com.brinovik.ftweb.domain.gestion.INodoManager;
import com.brinovik.ftweb.domain.gestion.IProveedorManager;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadThin;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.producto.modelo.ProductoBase;
import com.brinovik.ftweb.valores.tipoValor.modelo.TipoValorBase;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.ui.PlatformUI;

/**
 * Procesa los compromisos de la operación y genera pedidos pendientes
 * a los proveedores.
 *
 */
public class CompromisoPedidoPendienteHandler {
	
	private static final Logger logger = Logger.getLogger(CompromisoPedidoPendienteHandler.class);
	
	private final IValorManager valorManager;
	private final IItemValorManager<ItemValor> itemValorManager;
	private final IProveedorManager proveedorManager;
	private final INodoManager nodoManager;
	private final ITalonarioManager talonarioManager;
	
	/**
	 * None of the managers is checked for null; all are used on the first pedido.
	 */
	public CompromisoPedidoPendienteHandler(IValorManager valorManager,
			IItemValorManager<ItemValor> itemValorManager,
			IProveedorManager proveedorManager,
			INodoManager nodoManager,
			ITalonarioManager talonarioManager) {
		this.valorManager = valorManager;
		this.itemValorManager = itemValorManager;
		this.proveedorManager = proveedorManager;
		this.nodoManager = nodoManager;
		this.talonarioManager = talonarioManager;
	}

	/**
	 * Si algo falla, se loguea el error y se muestra una notificación al usuario.
	 * No genera compromisos si la operación es un encargo interno.
	 * @param operacion La operación confirmada.
	 * @param formaCierre La forma de cierre de la operación.
	 */
	public void procesarCompromisos(Operacion operacion, TipoOperacion.FormaCierre formaCierre) {
		boolean huboError = false;
		try {
			// The check sits inside the try, so a failure while reading the comprobante is also
			// logged and reported.
			if (!correspondePreguntar(operacion, formaCierre)) return;
			Valor comprobante = operacion.getComprobante();
			Long idTipoValor = comprobante.getTipoValor().getId();
			Nodo nodo = nodoManager.getNodoSesion();
			// Only the client order path remembers the previous proveedor between items.
			if (TipoValorBase.ID_ENCARGO_CLIENTE_POS.equals(idTipoValor)) {
				// El encargo de cliente usa las cantidades de los ítems
				// y no las cantidades en vale
				huboError = procesarItems(comprobante.getItemsValor(), nodo);				
			} else {
				// Flujo general: usa las cantidades en vale
				huboError = procesarItemsConVale(comprobante.getItemsValor(), nodo);
			}
		} catch (Exception e) {
			logger.error("#255757 - Error inesperado al procesar compromisos, operacion=" 
					+ operacion.getId(), e);
			huboError = true;
		}
		// One warning covers every failed item, however many there were.
		if (huboError) {
			NotifierDialog.notify(
					"Pedido Pendiente",
					"No se pudo registrar algún pedido pendiente automático. Ver el log para más detalles.",
					NotificationType.WARN);
		}
	}
	
	/**
	 * No preguntar para un cierre pendiente, una anulación, un rescate temporal
	 * o un encargo interno.
	 */
	static boolean correspondePreguntar(Operacion operacion, 
			TipoOperacion.FormaCierre formaCierre) {
		// A null formaCierre does not match here, so the checks continue.
		if (TipoOperacion.FormaCierre.PENDIENTE.equals(formaCierre)) return false;
		if (operacion.isAnulacion() || operacion.isRescateTemporal()) return false;
		// The comprobante and its tipoValor must be non-null, or this throws.
		return !TipoValorBase.ID_ENCARGO_INTERNO_POS.equals(operacion.getComprobante()
				.getTipoValor().getId());
	}
	
	/**
	 * Procesa los ítems para el encargo de cliente, usando la cantidad
	 * de cada ítem.
	 * 
	 * Por cada ítem con cantidad mayor a cero se pregunta al usuario 
	 * si desea generar un pedido pendiente. Si acepta, se muestra el buscador de 
	 * proveedores con la inicial del proveedor anterior precargada en el filtro.
	 * 
	 * @param items Los ítems a procesar. 
	 * @param nodo Nodo de sesión (no nulo).
	 * @return true si hubo algún error en el procesamiento de cualquier ítem.
	 */
	private boolean procesarItems(Collection<? extends ItemValor> items, Nodo nodo) {
		if (items == null) return false;
		boolean huboError = false;
		// Carried across items. When an item throws, the assignment is skipped, so the previous
		// proveedor stays for the next item.
		EntidadThin ultimoProveedor = null;
		for (ItemValor item : items) {
			ProductoBase producto = item.getProducto();
			if (producto == null) continue;
			BigDecimal cantidad = item.getCantidad();
			// Null, zero or negative quantities are skipped silently and do not count as errors.
			if (cantidad == null || cantidad.compareTo(BigDecimal.ZERO) <= 0) 
				continue;
			try {
				ultimoProveedor = preguntarYCrearPedidoEncargo(producto, cantidad, 
						nodo, ultimoProveedor);
			} catch (Exception e) {
				logger.error("#255757 - Error al procesar pedido pendiente, producto=" 
						+ producto.getId(), e);
				huboError = true;
			}
		}
		return huboError;
	}
	
	/**
	 * 
	 * Pregunta al usuario si desea generar un pedido pendiente para el producto 
	 * y la cantidad dados, y usa la inicial del proveedor anterior (ultimoProveedor) 
	 * como filtro del buscador.
	 * @return El proveedor seleccionado en el buscador; el anterior si no se
	 * quiso generar el pedido o no se seleccionó ninguno; null si no se
	 * seleccionó ninguno y no había proveedor anterior.
	 */
	private EntidadThin preguntarYCrearPedidoEncargo(ProductoBase producto, 
			BigDecimal cantidad, Nodo nodo, EntidadThin ultimoProveedor) throws Exception {
		// Falls back to the id so the question never shows "null".
		String nombre = producto.getNombre() != null ? producto.getNombre() : String.valueOf(producto.getId());
		boolean generar = OptionDialog.openQuestion(
				"Pedido Pendiente",
				"¿Desea generar un pedido pendiente para " + nombre + "?",
				1);
		if (!generar) {
			// se mantiene el último proveedor para el próximo ítem
			return ultimoProveedor;
		}
		
		// filtro básico del buscador = primera letra del proveedor anterior
		String filtro = null;
		if (ultimoProveedor != null) {
			String nombreProveedor = ultimoProveedor.getNombre();
			if (StringUtils.isNotBlank(nombreProveedor)) {
				// Only the first character of the trimmed name is used; for example, "  Norte SA"
				// gives "N".
				filtro = nombreProveedor.trim().substring(0, 1);
			}
		}
		// mostrar buscador de proveedores, nodos deshabilitado
		ProveedorSearchDialog dialog = new ProveedorSearchDialog(
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
				proveedorManager, nodoManager, 
				filtro == null ? null : filtro,	
				ProveedorSearchDialog.NODO_SEARCH_DISABLED);
		ProveedorSearchGridRow row = dialog.show();
		EntidadThin proveedor;
		// Closing the search after accepting still creates the pedido with the previous proveedor.
		if (row != null) {
			proveedor = row.getBaseEntity();
		} else if (ultimoProveedor != null) {
			// si no se seleccionó proveedor en el buscador, 
			// usar el anterior igual, ya que no se rechazó el pedido
			proveedor = ultimoProveedor;
		} else {
			// canceló sin haber proveedor anterior,
			// el proveedor es desconocido, no generar
			return null;
		}
		try {
			crearOActualizarPedidoPendiente(proveedor, producto, cantidad, nodo);
		} catch (Exception e) {
			logger.error("#255757 - Error al crear/actualizar pedido pendiente, producto=" 
					+ producto.getId() + " proveedor=" + proveedor.getId(), e);
			// Rethrown so the caller marks the error. The caller logs it again, so the failure
			// appears twice.
			throw e;
		}
		return proveedor;
	}

	/**
	 * Procesa los ítems con cantidad en vale mayor a cero.
	 * Pregunta si desea generar el pedido para cada ítem, y si dice que sí, 
	 * busca el proveedor y genera el pedido pendiente.
	 * @param items Los ítems a procesar.
	 * @param nodo Nodo de sesión (no nulo).
	 * @return true si hubo algún error en el procesamiento de cualquier ítem.
	 */
	private boolean procesarItemsConVale(Collection<? extends ItemValor> items, Nodo nodo) {
		if (items == null) return false;
		boolean huboError = false;
		for (ItemValor item : items) {
			ProductoBase producto = item.getProducto();
			if (producto == null) continue;
			BigDecimal cantidadEnVale = item.getCantidadEnVale();
			if (cantidadEnVale == null || cantidadEnVale.compareTo(BigDecimal.ZERO) <= 0) continue;
			try {
				preguntarYCrearPedido(producto, cantidadEnVale, nodo);
			} catch (Exception e) {
				logger.error("#255757 - Error al procesar pedido pendiente, producto=" 
						+ producto.getId(), e);
				huboError = true;
			}
		}
		return huboError;
	}
	
	/**
	 * Pregunta al usuario si desea generar un pedido pendiente para el producto 
	 * y la cantidad dados, y si acepta, busca el proveedor y genera el 
	 * pedido pendiente.
	 * @param producto El producto.
	 * @param cantidad La cantidad a pedir (> 0).
	 * @param nodo Nodo de sesión (no nulo).
	 */
	private void preguntarYCrearPedido(ProductoBase producto, 
			BigDecimal cantidad, Nodo nodo) throws Exception {
		String nombre = producto.getNombre() != null ? producto.getNombre() : String.valueOf(producto.getId());
		boolean generar = OptionDialog.openQuestion(
				"Pedido Pendiente",
				"¿Desea generar un pedido pendiente para " + nombre + "?",
				1);
		if (!generar) return;
		
		// mostrar buscador de proveedores, nodos deshabilitado
		ProveedorSearchDialog dialog = new ProveedorSearchDialog(
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
				proveedorManager, nodoManager, null,
				ProveedorSearchDialog.NODO_SEARCH_DISABLED);
		ProveedorSearchGridRow row = dialog.show();
		// Closing the search without a selection creates nothing and is not an error.
		if (row == null) return;
		EntidadThin proveedor = row.getBaseEntity();
		
		try {
			crearOActualizarPedidoPendiente(proveedor, producto, cantidad, nodo);
		} catch (Exception e) {
			logger.error("#255757 - Error al crear/actualizar pedido pendiente, producto=" 
					+ producto.getId() + " proveedor=" + proveedor.getId(), e);
			throw e;
		}
	}
	
	/**
	 * Busca el último pedido a proveedor del proveedor y nodo de creación dados.
	 * <li>Si existe un pedido PENDIENTE, se le agrega el producto y la cantidad.</li>
	 * <li>Si existe un pedido ACTIVO, se lo pasa a PENDIENTE y se le agrega
	 * el producto y la cantidad.</li>
	 * <li>Sino se crea un pedido nuevo, en estado pendiente, nodo de creación
	 * el dado y con el ítem de producto y cantidad dados.</li>
	 * @param proveedor El proveedor.
	 * @param producto El producto.
	 * @param cantidad La cantidad a pedir.
	 * @param nodo Nodo de sesión (no nulo).
	 */
	private void crearOActualizarPedidoPendiente(EntidadThin proveedor, 
			ProductoBase producto, BigDecimal cantidad, Nodo nodo) throws Exception {
		// Ver si hay pedido al proveedor PENDIENTE
		Map<String, Object> filtros = new HashMap<String, Object>();
		filtros.put("tipoValor.id", TipoValorBase.ID_PEDIDO_A_PROVEEDOR);
		filtros.put("entidad.id", proveedor.getId());
		// Must match the transmission type set in crearPedido, or pedidos created here would not
		// be found again.
		filtros.put("tipoTransmision.id", 11L);
		filtros.put("nodoCreacion.id", nodo.getId());
		filtros.put("estado.id", EstadoValor.PENDIENTE);
		// At most one result, so only one pedido is updated even if several match.
		List<? extends Valor> pedidos = valorManager.find(filtros, 
				"fechaCreacion", false, 1);
		if (!pedidos.isEmpty()) {
			actualizarPedido(pedidos.get(0), producto, cantidad, nodo);
			return;
		}
		// no hay pedido pendiente para modificar, verificar si hay activo.
		filtros.put("estado.id", EstadoValor.ACTIVO);
		pedidos = valorManager.find(filtros, "fechaCreacion", false, 1);
		if (!pedidos.isEmpty()) {
			// The state change is saved first. If actualizarPedido then fails, the pedido stays
			// PENDIENTE without the new item.
			confirmarPedidoActivo(pedidos.get(0));
			actualizarPedido(pedidos.get(0), producto, cantidad, nodo);
		} else {
			crearPedido(proveedor, producto, cantidad, nodo);
		}
	}
	
	/**
	 * Toma todos los ítems de la grilla con vale mayor a cero.
	 * Pregunta si desea generar el pedido para cada ítem, y si dice que sí, 
	 * busca el proveedor y genera el pedido pendiente.
	 * @param itemsGrilla Los ítems de la grilla.
	 */
	public void procesarItemsValeEmitido(List<ComprobanteItemGridRow> itemsGrilla) {
		// This path skips correspondePreguntar and never reuses a previous proveedor.
		if (itemsGrilla == null) return;
		boolean huboError = false;
		try {
			Nodo nodo = nodoManager.getNodoSesion();
			for (ComprobanteItemGridRow row : itemsGrilla) {
				// The vale is checked before the product, and getItemValor() must be non-null for
				// rows that pass.
				BigDecimal vale = row.getVale();
				if (vale == null || vale.compareTo(BigDecimal.ZERO) <= 0) continue;
				ProductoBase producto = row.getItemValor().getProducto();
				if (producto == null) continue;
				try {
					preguntarYCrearPedido(producto, vale, nodo);
				} catch (Exception e) {
					logger.error("#255757 - Error al procesar pedido pendiente (vale F8), producto=" 
							+ producto.getId(), e);
					huboError = true;
				}
			}
		} catch (Exception e) {
			logger.error("#255757 - Error inesperado al procesar compromisos de vale emitido desde F11", e);
			huboError = true;
		}
		if (huboError) {
			NotifierDialog.notify(
					"Pedido Pendiente",
					"No se pudo registrar algún pedido pendiente automático. Ver el log para más detalles.",
					NotificationType.WARN);
		}
	}

	
//---------------------------------------------------------------------------------------------------------------------------
//	*	*	*	*	*	*	*		métodos privados auxiliares		*	*	*	*	*	*
//---------------------------------------------------------------------------------------------------------------------------
	
	/**
	 * Pasa el pedido activo a estado PENDIENTE y lo guarda.
	 */
	private void confirmarPedidoActivo(Valor pedido) throws Exception {
		// The state is set from its id alone.
		pedido.setEstado(new EstadoValor(EstadoValor.PENDIENTE));
		valorManager.save(pedido, false, false, true);
	}

	/**
	 * Si el pedido ya contiene el producto, se le suma la cantidad a la
	 * cantidad a pedir y a la cantidad esperada del ítem.
	 * 
	 * Si no existe ítem con el producto, se crea uno nuevo con el producto
	 * y la cantidad y se añade al pedido.
	 */
	private void actualizarPedido(Valor pedido, 
			ProductoBase producto, BigDecimal cantidad, Nodo nodo) throws Exception {
		// The items are initialized first, because both the product match and the numbering below
		// read them.
		valorManager.initialize(pedido, pedido.getItemsValor());
		ItemValor itemExistente = null;
		if (pedido.getItemsValor() != null) {
			for (ItemValor iv : pedido.getItemsValor()) {
				// Products are matched by id. Only the first matching item is updated, even if the
				// product appears more than once.
				if (iv.getProducto() != null && iv.getProducto().getId().equals(producto.getId())) {
					itemExistente = iv;
					break;
				}
			}
		}
		if (itemExistente != null) {
			// Adds to the existing quantity; for example, an existing 3 plus 2 gives 5.
			BigDecimal nuevaCantidad = BigDecimalUtils.nullValue(
					itemExistente.getCantidadAPedir()).add(cantidad);
			itemExistente.setCantidadAPedir(nuevaCantidad);
			// The quantity to order and the expected quantity are kept equal.
			itemExistente.updateItemValorPedido().setCantidad1Esperado(nuevaCantidad);
		} else {
			// Crear nuevo ítem
			ItemPedido iv = (ItemPedido) itemValorManager.crearItemValor(
					pedido.getTipoValor());
			iv.setValor(pedido);
			iv.setProducto(producto);
			iv.setCantidadAPedir(cantidad);
			iv.updateItemValorPedido().setCantidad1Esperado(cantidad);
			iv.setNodoCreacion(nodo);
			// calcular el número de ocurrencia máximo + 1
			short nro = 1; 	// el nro de ítem empieza en uno
			// New number is the highest existing one plus one; for example, items numbered 1, 2
			// and 4 give 5. Gaps are never reused.
			if (pedido.getItemsValor() != null) {
				for (ItemValor prev : pedido.getItemsValor()) {
					short n = prev.getNumeroOcurrencia();
					if (n >= nro) nro = (short) (n + 1);
				}
			}
			iv.setNumeroOcurrencia(nro);
			((Set<ItemValor>) pedido.getItemsValor()).add(iv);
		}
		valorManager.save(pedido, true, false, true);
	}
	
	/**
	 * Crea un pedido pendiente y un ítem de pedido.
	 * @param proveedor El proveedor.
	 * @param producto El producto.
	 * @param cantidad La cantidad a pedir.
	 * @param nodo Nodo de sesión (no nulo).
	 * @throws Exception
	 */
	private void crearPedido(EntidadThin proveedor, ProductoBase producto, 
			BigDecimal cantidad, Nodo nodo) throws Exception {
		Valor pedido = valorManager.crearValor(TipoValorBase.ID_PEDIDO_A_PROVEEDOR);
		pedido.setEntidad(proveedor);
		pedido.setNodoCreacion(nodo);
		valorManager.setTipoTransmision(pedido, 11L);
		pedido.setEstado(new EstadoValor(EstadoValor.PENDIENTE));
		// A fresh set so the item can be added before the first save.
		pedido.setItemsValor(new HashSet<>());
		pedido.setPisarDatosCreacion(true);
		// crear ítem de pedido
		ItemPedido iv = (ItemPedido) itemValorManager.crearItemValor(
				pedido.getTipoValor());
		iv.setValor(pedido);
		iv.setProducto(producto);
		iv.setCantidadAPedir(cantidad);
		iv.updateItemValorPedido().setCantidad1Esperado(cantidad);
		iv.setNodoCreacion(nodo);
		// The first item is numbered 1, the same starting value as in actualizarPedido.
		iv.setNumeroOcurrencia((short) 1);
		((Set<ItemValor>) pedido.getItemsValor()).add(iv);
		// numerar el Valor
		talonarioManager.clear();
		Talonario talonario = talonarioManager.getTalonario(pedido.getTipoValor(), nodo);
		// Only an own talonario numbers the pedido; otherwise the code is set to "AUTO".
		if (talonario != null && talonario.getPropio()) {
			talonarioManager.autonumerarConCentroEmision(talonario, pedido);
		} else {
			pedido.setCodificacion("AUTO");
		}
		valorManager.save(pedido, true, false, true);
		// The talonario is saved only after the pedido is saved, so a failed pedido save leaves it
		// unsaved.
		if (talonario != null && talonario.getPropio()) {
			talonarioManager.save(talonario);
		}
	}
	
}
