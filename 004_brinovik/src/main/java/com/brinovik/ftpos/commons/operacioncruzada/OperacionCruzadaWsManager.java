/*
 * Processes queued cross-node web service call events, stored as FacturaElectronica rows, for the
 * session node. invocarWSOperacionesCruzadasPendientes first claims pending events by moving them
 * from state "A" to "E", then reloads each one. Depending on its event engine code, it either asks
 * the supplier node to create a not-created sales receipt for a Pedido, or turns a source Valor
 * into a distributed active Pedido and confirms each resulting order. Each worker returns null or
 * empty on success and an error text otherwise, which decides between saving the event as "I" or
 * as "R". An unexpected exception reverts the event to "A" so a later run retries it.
 */
package com.brinovik.ftpos.commons.operacioncruzada;

import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.json.PedidoJS;
import com.brinovik.ftpos.operaciones.modelo.OperacionValor;
import com.brinovik.ftpos.valores.comprobante.modelo.ItemPedido;
import com.brinovik.ftpos.valores.comprobante.modelo.Pedido;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftpos.valores.tipoValor.modelo.TipoValor;
import com.brinovik.ftpos.web.service.client.OpCruzadaGenerarPedidoNodoPendRecepWebServiceClient;
import com.brinovik.ftpos.web.service.client.impl.PedidoWSClientApi;
import com.brinovik.ftpos.web.service.client.salesreceipt.dto.SalesReceiptCreatedResponseDTO;
import com.brinovik.ftpos.web.service.client.salesreceipt.dto.SalesReceiptItemRequestDTO;
import com.brinovik.ftpos.web.service.client.salesreceipt.dto.SalesReceiptNotCreatedRequestDTO;
import com.brinovik.ftweb.app.CommonDataProvider;
import com.brinovik.ftweb.circuitosestado.modelo.EstadoValor;
import com.brinovik.ftweb.domain.manager.IBasicManager;
import com.brinovik.ftweb.facturaelectronica.modelo.FacturaElectronica;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadThin;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.valores.modelo.ValorBase;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.exception.ExceptionUtils;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;

public class OperacionCruzadaWsManager implements IOperacionCruzadaWsManager {

	/**
	 * Upper bound, in characters, for exception text appended to the error messages that end up
	 * stored as the event's response message.
	 */
	private static final int MAX_LONGITUD_DETALLE_ERROR = 4000;

	private final Logger logger = Logger.getLogger(getClass());
	
	@Autowired
	private IBasicManager<FacturaElectronica> facturaElectronicaManager;
	
	@Autowired
	private ICoreManager coreManager;

	@Autowired
	private OpCruzadaGenerarPedidoNodoPendRecepWebServiceClient generarPedidoNodoPendRecepWSClient;
	
	@Autowired
	protected ILocalSession localSession;

	@SuppressWarnings("unused")
	String URL_TEST_WS="http://localhost:8080/ftweb/zws/operacionCruzada/testGenerarPedidoNodoPendienteRecepcion";
	
//	TODO setear esto desde app.properties
	String URL_GENERAR_PEDIDO_NODO_PENDIENTE_RECEPCION="http://localhost:8080/ftweb/zws/interbranch-operations/confirm-active-order-to-branch";
	
	/**
	 * Prefixes of the error messages returned by generarPedidoActivoDistribuido; the returned text
	 * is what gets saved on the event.
	 */
	String ERROR_CREACION_PEDIDO = "Error al crear el Pedido";	
	String ERROR_CONFIRMACION_PEDIDO = "Error pasaje a Pendientes";	
	/**
	 * Prefix of every error message returned by generarComprobanteNoCreadoEnProveedor.
	 */
	static final String ERROR_CREACION_COMPROBANTE = "Error al crear el comprobante en el nodo proveedor";
	/**
	 * Marker placed in the receipt observation, followed by the order codificación.
	 */
	static final String OBSERVACION_COMPROBANTE_NO_CREADO = "OP.INTERSUC: comprobante automático para PEDIDO = ";

	@Override
	public void invocarWSOperacionesCruzadasPendientes() {
		// TODO maybe should be in a transaction ??
		List<FacturaElectronica> invocacionesWSPendientes = findAndMarkWSPendingCallEvents(); 

		for (FacturaElectronica invocacionAsFE : invocacionesWSPendientes) {
			try {
				
				// Initialize
				facturaElectronicaManager.evict(invocacionAsFE);
				invocacionAsFE = facturaElectronicaManager.findById(invocacionAsFE.getId());
				OperacionValor ov = (OperacionValor) invocacionAsFE.getOperacionValor();
				// Initializes the operation's Valor so the casts and reads below work on loaded
				// data.
				facturaElectronicaManager.initialize(ov, ov.getValor());
				
				// res stays null when the event code matches neither branch, so such an event is
				// marked informed without any remote call.
				String res = null;
				if (FacturaElectronica.COD_MOTOR_WS_OPERACION_CRUZADA_GENERAR_ENVIO_MERCADERIA_NODO.equals(invocacionAsFE.getCodigoMotorDeEventos())) {
					// The event's Valor is expected to be a Pedido; a ClassCastException falls to
					// the outer catch and reverts the event to "A".
					Pedido pedido = (Pedido) ov.getValor();
					coreManager.getValorManager().initializeAll(pedido);
					
					// Generar comprobante NO CREADO en el nodo proveedor (lo dispara el nodo compras)
					res = generarComprobanteNoCreadoEnProveedor(pedido);

					if (res != null) {
						logger.warn(new StringBuilder("No se pudo generar el Envío de Mercadería en nodo proveedor (").append(pedido.getProveedor().toString()).append(") del pedido.").toString());
					}
				} else if (FacturaElectronica.COD_MOTOR_WS_OPERACION_CRUZADA_GENERAR_PEDIDO_NODO_PEND_RECEPCION.equals(invocacionAsFE.getCodigoMotorDeEventos())) {
					
					// El valor es de origen
					Valor valorParaSucursal = ov.getValor();
					coreManager.getValorManager().initializeAll(valorParaSucursal);

					// A source valor still holding the default number has no fiscal number yet, so
					// nothing is sent for it.
					if(ValorBase.isNroCpbteDefault(valorParaSucursal.getCodificacion())) {
						
						logger.info(new StringBuilder("El valor ").append(valorParaSucursal.getTipoValor().getDescripcion()).append(" aún no tiene número fiscal. Se creará el pedido luego que sea impreso.").toString());
						try {
							// Al no tener número fiscal, se vuelve a tomar su FE como A_INFORMAR y no se actualiza como INFORMADA 
							invocacionAsFE.setEstado("A");
							
							// Saving "A" and skipping the final update with continue leaves the
							// event queued for a later run; if this save fails the event stays in
							// "E" and the "A" query no longer selects it.
							facturaElectronicaManager.save(invocacionAsFE);
						} catch (Exception e) {
							logger.error(new StringBuilder("ERROR revirtiendo a ESTADO_A_INFORMAR el evento PEDIDO A NODO ").append(invocacionAsFE.getId()).append(" (FE sin codificación definitiva)").toString(), e);
						}
						continue;
					}

					res = generarPedidoActivoDistribuido(valorParaSucursal);
					// Null and empty both count as success here and in the final check below.
					if(!StringUtils.isEmpty(res)) {
						logger.warn(new StringBuilder("No se pudo generar el Pedido a Nodo Pendiente de Recepción en nodo destino (").append(valorParaSucursal.getEntidad().toString()).append(").").toString());
					}
				}

				// Success path: state "I" with cleared message; a failure while saving is only
				// logged, leaving the event in "E".
				if(StringUtils.isEmpty(res)) {
					try {
						actualizarEventoComoInformado(invocacionAsFE);
					} catch (Exception e) {
						logger.error("ERROR guardando en estado INFORMADO el evento invocación a WS ", e);
					}
				} else {
					try {
						// Failure path: state "R" with the worker's error text as response
						// message, so the "A" query does not reselect it.
						invocacionAsFE.setEstado("R");
						invocacionAsFE.setMensajeRespuesta(res);
						CommonDataProvider.getInstance().setCommonData(invocacionAsFE);
						facturaElectronicaManager.save(invocacionAsFE);
					} catch (Exception e) {
						logger.error("ERROR guardando en estado A INFORMAR el evento invocación a WS", e);
					}
				}
				
			} catch (Exception e) {
				logger.error(new StringBuilder("Error inesperado procesando evento FE id=")
						.append(invocacionAsFE != null ? invocacionAsFE.getId() : "null").toString(), e);
				// Revertir a A_INFORMAR para que vuelva a estar disponible
				try {
					// Setting "A" makes the event eligible again for
					// findAndMarkWSPendingCallEvents on the next run; if this save also fails the
					// event keeps its last stored state.
					invocacionAsFE.setEstado("A");
					facturaElectronicaManager.save(invocacionAsFE);
				} catch (Exception ex) {
					logger.error(new StringBuilder("No se pudo revertir estado del evento id=")
							.append(invocacionAsFE != null ? invocacionAsFE.getId() : "null").toString(), ex);
				}
			}
		}

	}
	
	/**
	 * Enviar el pedido a distribuir y posteriormente confirmar cada pedido distribuido
	 * @param valorParaSucursal transferencia de origen
	 * @return mensaje de error si hubo, null si todo fue correcto
	 */
private String generarPedidoActivoDistribuido(Valor valorParaSucursal) {
	
		
	// One client instance built from the local session serves the distribution call and every
	// confirmation call below.
	PedidoWSClientApi pedidoWS = new PedidoWSClientApi(localSession);
	PedidoJS pedidoJS;
		
		// Armar el Pedido a partir del valor en modo PENDIENTE y no definitivo
		try {
			// Build failures, such as a missing destination node or a supplier that cannot be cast
			// to EntidadThin, are returned with only the exception message.
			Pedido pedido = createPedidoPendiente(valorParaSucursal);			
			pedidoJS = new PedidoJS(pedido, pedido.getItemsValor());
		} catch (Exception e) {
			logger.error(new StringBuilder("Error al preparar el Pedido para distribución: ").append(valorParaSucursal.getCodificacion()).toString(), e);
			return new StringBuilder("Error al preparar pedido: ").append(ExceptionUtils.getMessage(e)).toString();
		}
	
		// 1. Distribuir el pedido
		String nombrePedido = StringUtils.isBlank(pedidoJS.getCodificacion()) ? "PedidoAPI" : pedidoJS.getCodificacion();
		
		List<PedidoJS> listPedidosJS = null;
		try {

			// Requests distribution in ACTIVO state; the service may answer with several orders
			// for one request, and each must be confirmed in step 2.
			listPedidosJS = pedidoWS.createDistributed(pedidoJS, nombrePedido, EstadoValor.ACTIVO.toString());
			if (CollectionUtils.isEmpty(listPedidosJS)) {
				logger.error(new StringBuilder("Sin respuesta al invocar al ws createDistributed() - Transferencia: ")
					.append(pedidoJS.getCodificacion()).toString());
				return new StringBuilder(ERROR_CREACION_PEDIDO).append(": No se recibieron resultados").toString();
			}
		} catch (Exception e) {
			logger.error("Error al invocar al ws createDistributed()", e);
			// The full stack trace, cut to MAX_LONGITUD_DETALLE_ERROR characters with
			// StringUtils.left, becomes the event's response message.
			return new StringBuilder(ERROR_CREACION_PEDIDO).append(": ")
					.append(StringUtils.left(ExceptionUtils.getFullStackTrace(e), MAX_LONGITUD_DETALLE_ERROR)).toString();
		}
		
		// 2. Pasar el pedido a pendiente recepción
		try {
			// Orders are confirmed one by one; the first null response returns an error at once,
			// leaving later orders unconfirmed while earlier ones stay confirmed.
			for (PedidoJS pedidojs : listPedidosJS) {
				PedidoJS pedJS = pedidoWS.transmitirPedidoVerbalmente(pedidojs);
				if (pedJS == null) {
					logger.error(new StringBuilder(
							"Sin respuesta al invocar al ws transmitirPedidoVerbalmente() - Pedido : ")
									.append(pedidojs.getCodificacion()).toString());
					return new StringBuilder(ERROR_CONFIRMACION_PEDIDO).append(": No se recibieron resultados")
							.toString();
				}
			}
		} catch (Exception e) {
			logger.error("Error al invocar al ws transmitirPedidoVerbalmente()", e);
			return new StringBuilder(ERROR_CONFIRMACION_PEDIDO).append(": ")
					.append(StringUtils.left(ExceptionUtils.getFullStackTrace(e), MAX_LONGITUD_DETALLE_ERROR)).toString();
		}
		// null tells the caller the whole distribution and confirmation succeeded.
		return null;	
	}

//	Dado una Transferencia (Valor) de origen se arma un Pedido en Estado PENDIENTE
	private Pedido createPedidoPendiente(Valor valorParaSucursal) {

		// The new order's supplier is the supplier entity related to the session node, so the
		// receiving node orders from the sending one.
		Entidad nodoEmisor = localSession.getNodoSesion();
		Entidad proveedor = coreManager.getGenericEntidadManager().getAppropriateProveedorByEntidadRelacionWithNodo(nodoEmisor);
		
		// El destino es el nodo del cliente de la transferencia de origen
		Entidad entidadDestino = coreManager.getGenericEntidadManager().getAppropriateNodoByEntidadRelacionWithCliente(valorParaSucursal.getEntidad());

		// Crear un nuevo pedido
		Pedido pedido = (Pedido) coreManager.getValorManager().crearValor(TipoValor.ID_PEDIDO_A_PROVEEDOR);
		pedido.setObjUsuarioCreacion(valorParaSucursal.getObjUsuarioCreacion()!=null?valorParaSucursal.getObjUsuarioCreacion():null);
		// Requires the looked-up supplier to be an EntidadThin; otherwise the ClassCastException
		// becomes the "Error al preparar pedido" message in the caller.
		pedido.setProveedor((EntidadThin)proveedor);
		setearItemsPedido(pedido, valorParaSucursal.getItemsValor());
		
		// entidadDestino is the node related to the source valor's client entity; a null lookup
		// throws here and is reported the same way.
		Nodo nodoDestino = coreManager.getNodoManager().findById(entidadDestino.getId());
		coreManager.getNodoManager().initialize(nodoDestino, nodoDestino.getTipoNodo());

		// The order is created, modified and owned as by the destination node, where it must
		// appear pending reception.
		pedido.setNodoCreacion(nodoDestino);
		pedido.setNodoModificacion(nodoDestino);
		pedido.setNodo(nodoDestino);
		// Reuses the source valor's number, which is why the caller waits until that number is no
		// longer the default one.
		pedido.setCodificacion(valorParaSucursal.getCodificacion());
		
		return pedido;
	}	

    /**
	 * Copiar los datos relevantes de cada ItemValor al nuevo Pedido
	 */
	private void setearItemsPedido(Pedido pedido, Set<? extends ItemValor> itemsValor) {
        
        // One order item per source item, added through the valor manager and cast to ItemPedido.
        for (ItemValor iv : itemsValor) {
        	ItemPedido ip = (ItemPedido)coreManager.getValorManager().addItemValor(pedido);
			ip.setProducto(iv.getProducto());			
            // The unit price is net of tax, derived from the taxed total by calcularPrecioBase.
            ip.setPrecioUnitario(calcularPrecioBase(iv.getMonto(), iv.getCantidad(), iv.getAlicuota()));			
            ip.setCantidad(iv.getCantidad());
            ip.setAlicuota(iv.getAlicuota());
            // TODO Combos/servicios no llega intakeado en el item ¿???
            
        	try {
				// Remaining fields are copied best-effort: an exception stops copying for this
				// item only, leaves its later fields unset, logs the product id and moves to the
				// next item. Product, price, quantity and rate above sit outside the try, so a
				// failure there aborts the whole order.
				ip.setCantidadEnVale(iv.getCantidadEnVale());	
				ip.setDescCoseg1(iv.getDescCoseg1());
				ip.setDescCoseg2(iv.getDescCoseg2());
				ip.setDescuento(iv.getDescuento());
	            ip.setDescuentoGeneral(iv.getDescuentoGeneral());
	            ip.setMonto(iv.getMonto());
	            ip.setMontoNeto(iv.getMontoNeto());
	            ip.setNumeroOcurrencia(iv.getNumeroOcurrencia());
	            ip.setNroDeposito(iv.getNroDeposito());
	            // Precio is copied as-is, unlike precioUnitario, which is recalculated.
	            ip.setPrecio(iv.getPrecio());
	            ip.setObservacion(iv.getObservacion());
			} catch (Exception e) {
				logger.error(new StringBuilder("Error al copiar los datos del ítem al Pedido - Producto: ")
						.append(iv.getProducto() != null ? iv.getProducto().getId() : null)
						.toString(), e);
			}
        }       
        
	}	
	

    /**
	 * Calcula el precio unitario de un ítem a partir de su monto total,
	 * cantidad y alícuota. El monto en el ítem ya está gravado (monto = precio × cantidad × (1 + alícuota/100)),
	 * por lo que el precio sin IVA es: monto / cantidad / (1 + alícuota/100).
	 * Si la cantidad es nula/cero, se retorna el monto como precio unitario (fallback seguro);
	 * si la alícuota es nula/cero, se retorna monto / cantidad.
	 */
	static BigDecimal calcularPrecioBase(BigDecimal monto, BigDecimal cantidad, BigDecimal alicuota) {
		// A null total gives a null unit price.
		if (monto == null) return null;
		if (cantidad == null || BigDecimal.ZERO.compareTo(cantidad) == 0) {
			Logger.getLogger(OperacionCruzadaWsManager.class)
					.warn(new StringBuilder("calcularPrecioBase: cantidad nula o cero — no se puede calcular precio unitario (monto=")
							.append(monto).append(", cantidad=").append(cantidad).append(")").toString());
			// Quantity null or zero returns the total unchanged after a warning, e.g. monto 242
			// with cantidad 0 yields 242.
			return monto;
		}
		// Divides at scale 5 with HALF_UP, so non-terminating quotients do not throw; monto 242
		// and cantidad 2 give 121.00000.
		BigDecimal precioBase = monto.divide(cantidad, 5, java.math.RoundingMode.HALF_UP);
		if (alicuota == null || BigDecimal.ZERO.compareTo(alicuota) == 0) {
			return precioBase;
		}
		// With alicuota 21 the divisor is 1 + 0.21000 = 1.21000, and 121.00000 / 1.21000 gives
		// 100.00000 as the unit price.
		BigDecimal divisor = BigDecimal.ONE.add(alicuota.divide(new BigDecimal("100"), 5, java.math.RoundingMode.HALF_UP));
		return precioBase.divide(divisor, 5, java.math.RoundingMode.HALF_UP);
	}

	private List<FacturaElectronica> findAndMarkWSPendingCallEvents() {
		
		// Selects events created by the session node, carrying either of the two cross-operation
		// engine codes, in state "A".
		List<FacturaElectronica> listWSPendingCallEvents = facturaElectronicaManager.find(facturaElectronicaManager.map(new Object[]{
				"nodoCreacion", coreManager.getNodoManager().getNodoSesion(),
				"codigoMotorDeEventos", Arrays.asList(FacturaElectronica.COD_MOTOR_WS_OPERACION_CRUZADA_GENERAR_ENVIO_MERCADERIA_NODO,
						FacturaElectronica.COD_MOTOR_WS_OPERACION_CRUZADA_GENERAR_PEDIDO_NODO_PEND_RECEPCION),
				"estado", "A"
				}),new String[] {}, new boolean[] {});
		
		// Process list			
		boolean hasBeenMarked = false;
		if(listWSPendingCallEvents!=null && !listWSPendingCallEvents.isEmpty()) {
			// All are set to "E" in memory and saved in one call, so a later query for "A" does
			// not pick them up again.
			listWSPendingCallEvents.stream().forEach(invocacionAsFE -> 
				invocacionAsFE.setEstado("E")
			);
			
			try {
				facturaElectronicaManager.save(listWSPendingCallEvents);
				hasBeenMarked = true;
			} catch (Exception e) {
				logger.error("ERROR guardando en estado ENVIADO el evento invocación a WS", e);
			}			
		}

		// If the save failed the list is dropped even though its objects were changed in memory,
		// so nothing is processed.
		return hasBeenMarked ? listWSPendingCallEvents : Collections.emptyList();
	}		

	/**
	 * Sets "I", stamps modification and authorization dates with the current time, clears any
	 * earlier error message and saves; exceptions propagate to the caller, which logs them.
	 */
	private void actualizarEventoComoInformado(FacturaElectronica invocacionAsFE) throws Exception {
		invocacionAsFE.setEstado("I");
		invocacionAsFE.setFechaModificacion(Calendar.getInstance());
		invocacionAsFE.setFechaAutorizacion(Calendar.getInstance());
		invocacionAsFE.setMensajeRespuesta(null);
		CommonDataProvider.getInstance().setCommonData(invocacionAsFE);
		facturaElectronicaManager.save(invocacionAsFE);
	}

	/**
	 * Genera el comprobante NO CREADO en el nodo proveedor, dado el pedido que se envió
	 * como operación cruzada. Lo dispara el nodo de la sesión.
	 *
	 * @param pedido pedido enviado por operación cruzada
	 * @return mensaje de error si hubo, null si todo fue correcto
	 */
	String generarComprobanteNoCreadoEnProveedor(Pedido pedido) {

		// Three lookups must succeed in order before any remote call; each failure returns a
		// descriptive message that becomes the event's response.
		Entidad nodoSolicitante = getNodoSolicitante();
		if (nodoSolicitante == null) {
			String res = ERROR_CREACION_COMPROBANTE + ": la sesión no tiene nodo asignado.";
			logger.error(new StringBuilder(res).append(" Pedido: ").append(pedido.getCodificacion()).toString());
			return res;
		}

		// El nodo que recibe el comprobante es el cliente (entidad_relacion NODO-CLIENTE)
		Entidad cliente = getClienteConRolNodo(nodoSolicitante);
		// The receiving client must exist and must not itself be a node-type entity.
		if (cliente == null || cliente.isTipoEntidadNodo()) {
			String res = new StringBuilder(ERROR_CREACION_COMPROBANTE)
					.append(": el nodo ").append(nodoSolicitante.getNombre())
					.append(" no tiene cliente con rol nodo configurado en entidad_relacion (relación NODO-CLIENTE).").toString();
			logger.error(new StringBuilder(res).append(" Pedido: ").append(pedido.getCodificacion()).toString());
			return res;
		}

		// Validar por vía entidad_relacion que el proveedor del pedido es un nodo del grupo
		Entidad nodoProveedor = getNodoProveedor(pedido);
		// The pedido's supplier, in turn, must resolve to a node-type entity, whose id addresses
		// the remote call.
		if (nodoProveedor == null || !nodoProveedor.isTipoEntidadNodo()) {
			String res = new StringBuilder(ERROR_CREACION_COMPROBANTE)
					.append(": el proveedor del pedido no es un nodo del grupo (falta la relación NODO-PROVEEDOR").toString()
					.concat(" en entidad_relacion).");
			logger.error(new StringBuilder(res).append(" Pedido: ").append(pedido.getCodificacion()).toString());
			return res;
		}

		// 1. Armar y crear el comprobante NO CREADO en el nodo proveedor
		SalesReceiptNotCreatedRequestDTO comprobante = armarComprobanteNoCreado(pedido, cliente.getId());

		List<SalesReceiptCreatedResponseDTO> creados;
		try {
			// Error detail here uses only the exception message, truncated to
			// MAX_LONGITUD_DETALLE_ERROR, not the stack trace.
			creados = crearComprobanteNoCreado(nodoProveedor.getId(), comprobante);
		} catch (Exception e) {
			logger.error(new StringBuilder("Error al crear el comprobante NO CREADO del pedido ").append(pedido.getCodificacion()).toString(), e);
			return new StringBuilder(ERROR_CREACION_COMPROBANTE).append(": ")
					.append(StringUtils.left(ExceptionUtils.getMessage(e), MAX_LONGITUD_DETALLE_ERROR)).toString();
		}

		// A null or empty result counts as failure.
		if (CollectionUtils.isEmpty(creados)) {
			logger.error(new StringBuilder("sales-receipts/create-multiple no devolvió comprobantes - Pedido: ").append(pedido.getCodificacion()).toString());
			return new StringBuilder(ERROR_CREACION_COMPROBANTE).append(": No se recibieron resultados").toString();
		}

		// Only the first created receipt's id is logged, though the service returns a list.
		logger.info(new StringBuilder("Comprobante NO CREADO id ").append(creados.get(0).getId())
				.append(" creado en el nodo proveedor para el pedido ").append(pedido.getCodificacion()).toString());
		return null;
	}

	/**
	 * Convierte el pedido al DTO de creación de comprobante NO CREADO.
	 */
	static SalesReceiptNotCreatedRequestDTO armarComprobanteNoCreado(Pedido pedido, Long idCliente) {
		List<SalesReceiptItemRequestDTO> items = new ArrayList<>();
		// Each order item becomes a receipt item with its product id, or null without product, and
		// its quantity to order (cantidadAPedir) rather than cantidad.
		for (ItemPedido ip : pedido.getItemsPedido()) {
			items.add(new SalesReceiptItemRequestDTO(
					ip.getProducto() != null ? ip.getProducto().getId() : null,
					ip.getCantidadAPedir()));
		}
		// The receipt carries the client id, the order's codificación as reference and the
		// composed observation.
		return new SalesReceiptNotCreatedRequestDTO(idCliente, pedido.getCodificacion(),
				observacionComprobanteNoCreado(pedido), items);
	}

	/**
	 * Observación del comprobante NO CREADO: agrega la marca de operación intersucursal
	 * a las observaciones propias del pedido.
	 */
	static String observacionComprobanteNoCreado(Pedido pedido) {
		// Observaciones "Urgente" with codificación "P-7" give "Urgente | OP.INTERSUC: comprobante
		// automático para PEDIDO = P-7"; null or empty observaciones give only the marker and
		// number.
		String prefijo = StringUtils.isEmpty(pedido.getObservaciones()) ? ""
				: new StringBuilder(pedido.getObservaciones()).append(" | ").toString();
		return new StringBuilder(prefijo)
				.append(OBSERVACION_COMPROBANTE_NO_CREADO).append(pedido.getCodificacion()).toString();
	}

	/**
	 * Nodo solicitante.
	 */
	protected Entidad getNodoSolicitante() {
		// This and the following protected lookups and remote call can be overridden in subclasses
		// without touching the validation flow.
		return localSession.getNodoSesion();
	}

	/**
	 * Cliente con rol nodo (entidad_relacion NODO-CLIENTE) del nodo solicitante.
	 */
	protected Entidad getClienteConRolNodo(Entidad nodo) {
		return coreManager.getGenericEntidadManager().getAppropriateClienteByEntidadRelacionWithNodo(nodo);
	}

	/**
	 * Nodo proveedor del pedido (validación por vía entidad_relacion).
	 */
	protected Entidad getNodoProveedor(Pedido pedido) {
		return coreManager.getGenericEntidadManager()
				.getAppropriateNodoByEntidadRelacionWithProveedor(pedido.getEntidad());
	}

	/**
	 * Invoca al servicio del nodo proveedor para crear el comprobante NO CREADO.
	 */
	protected List<SalesReceiptCreatedResponseDTO> crearComprobanteNoCreado(Long idNodoProveedor,
			SalesReceiptNotCreatedRequestDTO comprobante) {
		// A new client is built from the local session on each call.
		PedidoWSClientApi pedidoWS = new PedidoWSClientApi(localSession);
		return pedidoWS.crearComprobanteNoCreado(idNodoProveedor, comprobante);
	}
}
