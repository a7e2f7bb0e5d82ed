package com.brinovik.ftpos.impl.operacion.manager;

import com.ia.wf.forms.ValidationException;
import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.entidad.manager.IGenericEntidadManager;
import com.brinovik.ftpos.entidad.manager.ITalonarioManager;
import com.brinovik.ftpos.gestion.entidad.sucursal.modelo.Caja;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.itemvalor.manager.IItemValorManager;
import com.brinovik.ftpos.operacion.manager.IOperacionManager;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.operaciones.modelo.OperacionValor;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion;
import com.brinovik.ftpos.valor.manager.IValorManager;
import com.brinovik.ftpos.valores.comprobante.modelo.FacturaVenta;
import com.brinovik.ftpos.valores.comprobante.modelo.ItemFactura;
import com.brinovik.ftpos.valores.comprobante.modelo.ItemFacturaVenta;
import com.brinovik.ftpos.valores.comprobante.modelo.ItemPedido;
import com.brinovik.ftpos.valores.comprobante.modelo.ItemPresupuesto;
import com.brinovik.ftpos.valores.comprobante.modelo.ItemTicketVenta;
import com.brinovik.ftpos.valores.comprobante.modelo.Pedido;
import com.brinovik.ftpos.valores.comprobante.modelo.Presupuesto;
import com.brinovik.ftpos.valores.comprobante.modelo.TicketVenta;
import com.brinovik.ftpos.valores.comprobante.modelo.TransferenciaASucursal;
import com.brinovik.ftpos.valores.convenio.modelo.Convenio;
import com.brinovik.ftpos.valores.convenio.modelo.ItemConvenio;
import com.brinovik.ftpos.valores.formaPago.modelo.Billete;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftweb.circuitosestado.modelo.EstadoValor;
import com.brinovik.ftweb.domain.gestion.INodoManager;
import com.brinovik.ftweb.domain.manager.SimpleManager;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.producto.modelo.NodoPorProducto;
import com.brinovik.ftweb.operaciones.tipoOperacion.modelo.TipoOperacionBase;
import com.brinovik.ftweb.valores.modelo.ValorBase;
import com.brinovik.ftweb.valores.tipoValor.modelo.TipoValorBase;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import org.apache.commons.lang.StringUtils;
import org.hibernate.ObjectNotFoundException;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Builds and saves operations for values in NO_CREADO state, keeps pedidos' pending stock, and
 * links convenio items to their comprobante.
 */
public class OperacionManager extends SimpleManager<Operacion> implements IOperacionManager {
	protected INodoManager nodoManager;
	
	protected IValorManager valorManager;
	protected IGenericEntidadManager genericEntidadManager;
	protected IItemValorManager<ItemValor> itemValorManager;
	protected ITalonarioManager talonarioManager;
	protected ILocalSession localSession;

	
	@Override
	@Transactional
	public void grabarPedidoYActualizacionesStock(Pedido pedidoActivo) throws ValidationException {
		// Uses the session's node for stock.
		grabarPedidoYActualizacionesStock(pedidoActivo, nodoManager.getNodoSesion());
	}
	
	@Override
	@Transactional
	public void grabarPedidoYActualizacionesStock(Pedido pedidoActivo, Nodo nodo) throws ValidationException {
		List<NodoPorProducto> stockPendienteAActualizar = new ArrayList<NodoPorProducto>();
		List<Producto> productosDesdeItems = this.getProductos(pedidoActivo.getItemsValor());
		// Stock is cleared and refilled for the given node, so the loop below works from the stock
		// loaded for nodo.
		itemValorManager.getProductoManager().cleanStock(productosDesdeItems);
		itemValorManager.getProductoManager().fillStock(productosDesdeItems, nodo);
		Map<Long,NodoPorProducto> productoNxp = new HashMap<Long,NodoPorProducto>();
		boolean actualiza = true;
		Iterator iterator = pedidoActivo.getItemsValor().iterator();
		while (iterator.hasNext()) {
			ItemValor item = (ItemValor) iterator.next();
			Producto producto = item.getProducto();
			NodoPorProducto nxp = producto.getNodoPorProductoStock();
			// A product with no stock record gets a new one for nodo, also added to the product's
			// own list.
			if (nxp == null) {
				nxp = getStockManager().crearNodoPorProducto(nodo, producto, true);
				producto.getNodosPorProducto().add(nxp);
			}
			NodoPorProducto nxpAct = null;
			// Items of the same product share the first NodoPorProducto seen for its id, so their
			// quantities add up on one record. For example, two items that add 5 and 3 raise its
			// pending stock by 8.
			if (!productoNxp.containsKey(producto.getId())) {
				productoNxp.put(producto.getId(), nxp);
				nxpAct = nxp;
			} else {
				nxpAct = productoNxp.get(producto.getId());
			}
			BigDecimal faltas = item.getFaltas();
			boolean actualizaStockPendiente = true;
			// If any item's value already hangs from a CONFIRMAR_PEDIDOS_ACTIVOS operation, that
			// item adds nothing to pending stock and actualiza turns false for the whole pedido.
			// No NodoPorProducto from this call is then saved, not even those already changed in
			// memory by earlier items.
			if (item!=null && item.getValor() != null && item.getValor().getOperacionPadre() != null && item.getValor().getOperacionPadre().getTipoOperacion()!=null 
				&& TipoOperacion.ID_CONFIRMAR_PEDIDOS_ACTIVOS.equals(item.getValor().getOperacionPadre().getTipoOperacion().getId())) {
			    actualizaStockPendiente = false;
			    actualiza = false;
			}
			if (actualizaStockPendiente) {
				if (nxpAct.getStockPendiente() != null) {
					// Pending stock grows by cantidadAPedir minus faltas, so 10 ordered with 3
					// missing adds 7. An item with no cantidadAPedir adds zero. faltas must be set
					// whenever cantidadAPedir is.
					BigDecimal stockPend = item.getCantidadAPedir() != null ? 
							item.getCantidadAPedir().subtract(faltas) : BigDecimal.ZERO;
					logger.debug(new StringBuilder("Producto: ").append(producto.getNombre())
							.append(" Stock pendiente anterior: ").append(nxpAct.getStockPendiente())
							.append(". Stock pendiente nuevo: ").append(stockPend.add(nxpAct.getStockPendiente())).toString());
					nxpAct.setStockPendiente(nxpAct.getStockPendiente().add(stockPend));
				} else {
					BigDecimal stockPend = item.getCantidadAPedir() != null ? 
							item.getCantidadAPedir().subtract(faltas) : BigDecimal.ZERO;
					logger.debug(new StringBuilder("Producto: ").append(producto.getNombre())
							.append(" Stock pendiente anterior: ").append(BigDecimal.ZERO)
							.append(". Stock pendiente nuevo: ").append(stockPend).toString());
					nxpAct.setStockPendiente(stockPend);
				}
			}
		}
		
		if (actualiza) {
			for (NodoPorProducto nxp : productoNxp.values()) {
				stockPendienteAActualizar.add(nxp);
			}
		}
	
		// The authorization date is stamped with the current time on every call. The pedido is
		// saved before the stock records.
		pedidoActivo.setFechaAutorizacion(Calendar.getInstance());
		this.valorManager.save(pedidoActivo, true, false, true);
		this.itemValorManager.getProductoManager().getNodoPorProductoManager().save(stockPendienteAActualizar);
	}
	
	@Override
	@Transactional(propagation=Propagation.REQUIRES_NEW)
	public void buscarYCrearOperacionesNoCreadas(Map<Long, ValorBase> valuesInProcess,
			Map<Long, String> valuesNotFoundMap) {

		List<Valor> valoresEstadoNoCreado = loadNonCreatedValues(valuesInProcess, valuesNotFoundMap);
		/* Si hay valores en estado "No Creado", se crean las operaciones que les corresponde. */
		if (valoresEstadoNoCreado != null && !valoresEstadoNoCreado.isEmpty()) {
			/* Por las dudas, se filtran otra vez los valores que ya están en proceso. */
			valoresEstadoNoCreado = valoresEstadoNoCreado.stream()
					.filter(v -> !valuesInProcess.containsKey(v.getId()))
					.collect(Collectors.toList());

			for (Valor v : valoresEstadoNoCreado) {
				// Values with no type id are skipped before being marked, so they never enter
				// valuesInProcess.
				if (v.getTipoValor()==null || v.getTipoValor().getId()==null) {
					continue;
				}
				
				// Only the types handled below are unmarked again. A value of any other type stays
				// in valuesInProcess, so later calls that share the same map skip it.
				valuesInProcess.put(v.getId(), v);
				
				if (TipoValorBase.ID_PEDIDO_A_PROVEEDOR.equals(v.getTipoValor().getId())) {
					Pedido pedido = (Pedido) v;
					try {
						crearOperacionParaPPNoCreado(pedido);
					} catch (Exception e) {
						logger.error(new StringBuilder("Error al crear operación y actualizar stock pendiente para el Pedido (en estado NO_CREADO): ")
								.append(pedido.toString()).toString(), e);
					}
					/* Se elimina el valor de los que están en proceso. */
					valuesInProcess.remove(v.getId());
				} else if (TipoValorBase.ID_TRANSFERENCIA_A_SUCURSAL.equals(v.getTipoValor().getId())) {
					TransferenciaASucursal tx = (TransferenciaASucursal) v;
					try {
						crearOperacionParaTXTemporalNoCreado(tx);
					} catch (Exception e) {
						logger.error(new StringBuilder("Error al crear operación para la Transferencia a Sucursal (en estado NO_CREADO): ")
								.append(tx.toString()).toString(), e);
					}
					/* Se elimina el valor de los que están en proceso. */
					valuesInProcess.remove(v.getId());
				} else if (TipoValorBase.ID_PRESUPUESTO.equals(v.getTipoValor().getId())) {
					Presupuesto presupuesto = (Presupuesto) v;
					try {
						crearOperacionParaPresupuestoNoCreado(presupuesto);
					} catch (Exception e) {
						logger.error(new StringBuilder("Error al crear operación para el Presupuesto (en estado NO_CREADO): ")
								.append(presupuesto.toString()).toString(), e);
					}
					/* Se elimina el valor de los que están en proceso. */
					valuesInProcess.remove(v.getId());
				} else if (TipoValorBase.ID_TICKET_DE_VENTA_POS.equals(v.getTipoValor().getId())) {
					TicketVenta ticket = (TicketVenta) v;
					try {
						crearOperacionParaTicketVentaPosTemporalNoCreado(ticket);
					} catch (Exception e) {
						logger.error(new StringBuilder("Error al crear operación para el Ticket de Venta POS (en estado NO_CREADO): ")
								.append(ticket.toString()).toString(), e);
					}
					/* Se elimina el valor de los que están en proceso. */
					valuesInProcess.remove(v.getId());
				} else if (TipoValorBase.ID_FACTURA_DE_VENTA_POS.equals(v.getTipoValor().getId())) {
					FacturaVenta factura = (FacturaVenta) v;
					try {
						crearOperacionParaFacturaVentaPosTemporalNoCreado(factura);
					} catch (Exception e) {
						logger.error(new StringBuilder("Error al crear operación para la Factura de Venta POS (en estado NO_CREADO): ")
								.append(factura.toString()).toString(), e);
					}
					/* Se elimina el valor de los que están en proceso. */
					valuesInProcess.remove(v.getId());
				} else if (TipoValorBase.ID_VALE_POS.equals(v.getTipoValor().getId())) {
					/*
					 * Para los valores de tipo VALE POS no se crea operación; sólo se quitan de
					 * los que están en proceso.
					 */
					valuesInProcess.remove(v.getId());
				}
			}
		}
	}

	
	/**
	 * Carga hasta 10 valores en estado "No Creado" del nodo de la sesión que no estén en proceso.
	 */
	private List<Valor> loadNonCreatedValues(Map<Long, ValorBase> valuesInProcess,
			Map<Long, String> valuesNotFoundMap) {

		List<Valor> valoresEstadoNoCreado = null;
		boolean continueProcessing = true;
		// Both paths set continueProcessing to false, so the query runs exactly once.
		while (continueProcessing) {
			try {
				// At most 10 values of the session node in NO_CREADO state, ordered by
				// fechaCreacion.
				valoresEstadoNoCreado = this.valorManager.find(this.valorManager.map(
						"nodoCreacion", localSession.getNodoSesion(), 
						"estado.id", EstadoValor.NO_CREADO),
						"fechaCreacion", true, 10);
				continueProcessing = false;
			} catch (ObjectNotFoundException onfe) {
				StringBuffer sbMsg = new StringBuffer();
				sbMsg.append(new StringBuilder("No se encontró en la base de datos un registro para el objeto ")
						.append(onfe.getEntityName()).append(" con id = ")
						.append(onfe.getIdentifier()).toString());
				logger.error(new StringBuilder("Error al buscar valores en estado NO CREADO: ").append(sbMsg.toString()).toString());
				valuesNotFoundMap.put((Long) onfe.getIdentifier(), sbMsg.toString());
				
				continueProcessing = false;
			}
		}
		
		if (valoresEstadoNoCreado == null || valoresEstadoNoCreado.isEmpty()) {
			return Collections.emptyList();
		}
		
		/* Se omiten los valores que ya están en proceso. */
		valoresEstadoNoCreado = valoresEstadoNoCreado.stream()
				.filter(v -> !valuesInProcess.containsKey(v.getId()))
				.collect(Collectors.toList());
		
		return valoresEstadoNoCreado;
	}


	/**
	 * Inicializa los datos de la operación y de su comprobante.
	 */
	private void inicializarDatos(Operacion operacion, Valor comp, boolean paraVentas) throws ValidationException {
        genericEntidadManager.setEntidadValor(comp, comp.getEntidad());
        // The operation date falls back to the creation date when the value has no emission date.
        operacion.setFecha(comp.getFechaEmision() != null ? comp.getFechaEmision() : comp.getFechaCreacion());
        if (paraVentas)
            comp.setOrden("1");
        if (comp.getTipoTransmision() == null)
            valorManager.setTipoTransmision(comp, 10L);
        for (ItemValor iv : comp.getItemsValor()) {
        	// Product and node price are loaded first because the price fallback below reads
        	// getPrecioVentaNodo.
        	this.itemValorManager.fillProducto(iv);
        	this.itemValorManager.getProductoManager().fillPrecio(iv.getProducto(), localSession.getNodoSesion());
            iv.setProducto(iv.getProducto());
            // Only null or zero prices are replaced. Sales take the node sale price, or ONE
            // divided by BD_100 when that is missing; other values get zero.
            if (BigDecimalUtils.nullOrZero(iv.getPrecio()))
            {
                BigDecimal precio;
                if (paraVentas) {
					precio = iv.getProducto().getPrecioVentaNodo();
					if(precio == null)
						precio = BigDecimal.ONE.divide(BigDecimalUtils.BD_100);
                }
                else
                    precio = BigDecimal.ZERO;
                iv.setPrecio(precio);
            }
        }
        // Item amounts are recomputed after prices are set. Concepts are filled and recalculated
        // on the value before being recalculated for the operation.
        comp.recalcularMontosItems();
        valorManager.getConceptoManager().fillValoresConcepto(comp);
        valorManager.getConceptoManager().recalcularValoresConcepto(comp);
        valorManager.getConceptoManager().recalcularValoresConcepto(operacion, comp);
        if (paraVentas) {
        	// Only sales get a Billete whose concepts are computed here.
        	Billete billete = getBillete(operacion);
            valorManager.getConceptoManager().fillValoresConcepto(billete);
            valorManager.getConceptoManager().recalcularValoresConcepto(billete);
        }
        eliminarDatosInvalidos(operacion,null);
        // Codification is assigned last, after all amounts are settled.
        asignarCodificacionSiNoTiene(comp);
    }
	
	
	private void logErrors(Operacion operacion) {
		// Errors are logged as error and warnings as warn, each only when not blank.
		StringBuffer advertencias = new StringBuffer();
		String errors = getErrors(operacion, advertencias, null, null, false);
		if (StringUtils.isNotBlank(errors))
			logger.error(errors);
		if (StringUtils.isNotBlank(advertencias.toString()))
			logger.warn(advertencias.toString());
	}

	
	/**
	 * Crea una operación para el valor Transferencia a Sucursal en estado NO_CREADO. 
	 */
	private void crearOperacionParaTXTemporalNoCreado(TransferenciaASucursal tx)
			throws Exception {
		/* Compruebo que los items de la TX sean ItemFactura. */
		if (tx.getItemsFactura() == null || tx.getItemsFactura().isEmpty()
				|| (tx.getItemsFactura().iterator().next() instanceof ItemFactura)) {
			// Guarded by the first item being an ItemFactura, or by no items at all.
			Operacion opEmitirTXTemporal = obtenerOperacion(
					TipoOperacionBase.ID_EMITIR_TRANSFERENCIA_SUCURSAL_TEMPORAL, tx);
			boolean paraVentas = true;
			inicializarDatos(opEmitirTXTemporal, tx, paraVentas);
			save(opEmitirTXTemporal, true, true, false);
			logErrors(opEmitirTXTemporal);
		}
	}


	/**
	 * Crea la operación correspondiente y actualiza el stock pendiente si correspondiere para 
	 * el Pedido a Proveedor en estado No Creado. 
	 */
	private void crearOperacionParaPPNoCreado(Pedido pedido) throws Exception {
		if (pedido.getItemsPedido() == null || pedido.getItemsPedido().isEmpty()
				|| (pedido.getItemsPedido().iterator().next() instanceof ItemPedido)) {
			// Only the first item's class is checked, and a null or empty item list also passes;
			// the other NO_CREADO builders below use the same guard.
			Operacion opConfirmarPA = obtenerOperacion(
					TipoOperacionBase.ID_CONFIRMAR_PEDIDOS_ACTIVOS, pedido);
			boolean paraVentas = false;
			inicializarDatos(opConfirmarPA, pedido, paraVentas);
			// Pending stock is updated for the pedido's creation node, not the session node. The
			// pedido is saved here, before its operation.
			grabarPedidoYActualizacionesStock(pedido, pedido.getNodoCreacion());
			// Deleted items are cleared before the operation is saved.
			if (pedido.getItemsValorEliminados() != null && !pedido.getItemsValorEliminados().isEmpty()) {
				pedido.clearItemsValorEliminados();
	        }
			this.save(opConfirmarPA, true, true, false);
		}
	}

	
	/**
	 * Crea una operación para el valor Ticket de Ventas Temporal en estado NO_CREADO. 
	 */
	private void crearOperacionParaTicketVentaPosTemporalNoCreado(TicketVenta ticket)
			throws Exception {
		/* Compruebo que el valor sea un Ticket de Venta POS. */
		if (ticket.getItemsTicket() == null || ticket.getItemsTicket().isEmpty()
				|| (ticket.getItemsTicket().iterator().next() instanceof ItemTicketVenta)) {
			// Guarded by the first item being an ItemTicketVenta, or by no items at all.
			Operacion opVentaConTicketTemporal = obtenerOperacion(
					TipoOperacionBase.ID_VENTA_CON_TICKET_TEMPORAL, ticket);
			boolean paraVentas = true;
			inicializarDatos(opVentaConTicketTemporal, ticket, paraVentas);
			save(opVentaConTicketTemporal, true, true, false);
			logErrors(opVentaConTicketTemporal);
		}
	}

	
	/**
	 * Crea una operación para el valor Factura de Venta POS Temporal en estado NO_CREADO. 
	 */
	private void crearOperacionParaFacturaVentaPosTemporalNoCreado(FacturaVenta factura)
			throws Exception {
		/* Compruebo que el valor sea una Factura de Venta POS. */
		if (factura.getItemsFactura() == null || factura.getItemsFactura().isEmpty()
				|| (factura.getItemsFactura().iterator().next() instanceof ItemFacturaVenta)) {
			// Guarded by the first item being an ItemFacturaVenta, or by no items at all.
			Operacion opVentaConFacturaVentaTemporal = obtenerOperacion(
					TipoOperacionBase.ID_VENTA_CON_FACTURA_POS_TEMPORAL, factura);
			boolean paraVentas = true;
			inicializarDatos(opVentaConFacturaVentaTemporal, factura, paraVentas);
			save(opVentaConFacturaVentaTemporal, true, true, false);
			logErrors(opVentaConFacturaVentaTemporal);
		}
	}

	
	/**
	 * Crea una operación para el valor Presupuesto en estado NO_CREADO. 
	 */
	private void crearOperacionParaPresupuestoNoCreado(Presupuesto presupuesto)
			throws Exception {
		/* Compruebo que los items del valor sean de Presupuesto. */
		if (presupuesto.getItemsPresupuesto() == null || presupuesto.getItemsPresupuesto().isEmpty()
				|| (presupuesto.getItemsPresupuesto().iterator().next() instanceof ItemPresupuesto)) {
			// Guarded by the first item being an ItemPresupuesto, or by no items at all.
			Operacion opEmitirPresupuesto = obtenerOperacion(
					TipoOperacionBase.ID_EMITIR_PRESUPUESTO, presupuesto);
			boolean paraVentas = true;
			inicializarDatos(opEmitirPresupuesto, presupuesto, paraVentas);
			save(opEmitirPresupuesto, true, true, false);
			logErrors(opEmitirPresupuesto);
		}
	}

	
	/**
	 * Le asigna la codificación al valor si es que no tiene una. 
	 */
	@Override
	public void asignarCodificacionSiNoTiene(Valor valor) throws ValidationException {
		// The talonario is applied only when the codification is blank, so an existing
		// codification is kept.
		if (StringUtils.isBlank(valor.getCodificacion())) {
			valor.setAplicacionTalonario(false, true);
			this.talonarioManager.aplicarTalonario(valor);
		}
	}
	
	private List<Producto> getProductos(Collection<? extends com.brinovik.ftweb.valores.modelo.ItemValor> itemsValor) {
		return itemValorManager.getProductoManager().getProductos(itemsValor);
	}

	
	@Override
	@Deprecated
	@Transactional(propagation=Propagation.REQUIRED)
        public Operacion crearOperacionCerrarRendicion(Caja caja, String codificacion) throws Exception
        {
            // Builds a closing operation for the caja's rendition with the given codification. The
            // emission date is copied from the value found by getFechaInicioRendicion and left as
            // is when none is found. Nothing is saved here.
            TipoOperacion tipoOperacion = (TipoOperacion) getTipoOperacionManager().findById(TipoOperacion.ID_CERRAR_RENDICION_DE_CAJA);
            Operacion operacion = obtenerOperacion(tipoOperacion, false);
            operacion.getComprobante();
            genericEntidadManager.setEntidadValor(operacion.getComprobante(), caja);
            operacion.getComprobante().setEstado(new EstadoValor(EstadoValor.INGRESADO));
            operacion.getComprobante().setCodificacion(codificacion);
            operacion.getComprobante().getValoresConcepto().clear();
            // The due date is the current time.
            operacion.getComprobante().setFechaVencimiento(new GregorianCalendar());

            Valor valor2 = getOperacionDao().getFechaInicioRendicion(codificacion, caja, localSession.getNodoSesion());


            if (valor2 != null) {
                operacion.getComprobante().setFechaEmision(valor2.getFechaEmision());
            }

            return operacion;
        }
	
	@Override
	@Transactional(propagation=Propagation.SUPPORTS)
	public Operacion crearOperacionCerrarRendicion(Caja caja) throws Exception {
		// Same as the overload above, but sets no state, codification or dates and keeps the
		// concepts.
		TipoOperacion tipoOperacion = (TipoOperacion) getTipoOperacionManager().findById(TipoOperacion.ID_CERRAR_RENDICION_DE_CAJA);
		Operacion operacion = obtenerOperacion(tipoOperacion, false);
		operacion.getComprobante();
		this.genericEntidadManager.setEntidadValor(operacion.getComprobante(), caja);
		return operacion;
	}

	/**
	 * Asociar los items valor del convenio con los items valor del comprobante asociado.
	 * Si corresponde, asocia el objeto valor modificado con el valor original para el convenio
	 */
	@Override
	public void asociarItemsConvenioAItemsComprobante(Operacion operacion) {
		// para cada item del comprobante que esta en operacion, busco su correspondiente
		// itemValor del convenio y lo asocio
		for (OperacionValor ov : operacion.getOperacionesValor()) {
			Valor valor = ov.getValor();
			boolean anuladoresIncompatibles = false;
			// Values annulled by an annulling operation keep their current parent when they are
			// not the comprobante, and a Convenio among them is not linked.
			if (esValorAnuladoEnOperacionAnuladora(operacion, valor))
				anuladoresIncompatibles = true;

			// The comprobante value always gets this operation as parent; the other values lose
			// theirs.
			if (ov.getComprobante()) {
				valor.setOperacionPadre(operacion);
			} else {
				if(!anuladoresIncompatibles)
					valor.setOperacionPadre(null);
			}
			if (valor instanceof Convenio) {
				if (!ov.getComprobante()) {
					Convenio convenio = (Convenio) valor;
					if(anuladoresIncompatibles)
						continue;
					// A non-comprobante Convenio gets this operation back as parent, overriding
					// the null set above.
					convenio.setOperacionPadre(operacion);

					// este convenio no es el comprobante de la operacion
					for (ItemValor itemValorComprobante : operacion.getComprobante().getItemsValor()) {
						if (valorManager.getItemValorManager().isValid(itemValorComprobante)) {
							// Items are matched by numeroOcurrencia. Only valid comprobante items
							// are linked, and those with no match in the convenio are left as they
							// are.
							ItemConvenio itemConvenio = (ItemConvenio) convenio.findItemValor(
									itemValorComprobante.getNumeroOcurrencia());
							if (itemConvenio != null)
								itemConvenio.setItemValorModificado(itemValorComprobante);
						}
					}
				}
			}
		}
	}
	
	@Override
	public boolean aplicaValidacionLimites(Operacion operacion) {
		// Limit validation applies only to the listed POS credit notes, debit note, vale and POS
		// sale operation types; any other type returns false.
		Long tipoOperacion = operacion.getTipoOperacion().getId();
		if(!tipoOperacion.equals(TipoOperacion.ID_NOTA_DE_CREDITO_POS) 
				&& !tipoOperacion.equals(TipoOperacion.ID_NOTA_DE_CREDITO_POS_TEMPORAL)
				&& !tipoOperacion.equals(TipoOperacion.ID_NOTA_DE_DEBITO)
				&& !tipoOperacion.equals(TipoOperacion.ID_EMITIR_VALE)
				&& !tipoOperacion.equals(TipoOperacion.ID_VENTA_CON_FACTURA_POS)
				&& !tipoOperacion.equals(TipoOperacion.ID_VENTA_CON_FACTURA_ENVIO_DOMICILIO_POS)
				&& !tipoOperacion.equals(TipoOperacion.ID_VENTA_CON_FACTURA_POS_TEMPORAL)
				&& !tipoOperacion.equals(TipoOperacion.ID_VENTA_CON_TICKET_POS)
				&& !tipoOperacion.equals(TipoOperacion.ID_VENTA_CON_TICKET_ENVIO_DOMICILIO_POS)
				&& !tipoOperacion.equals(TipoOperacion.ID_VENTA_CON_TICKET_TEMPORAL))
		{
			return false;
		}
		return true;
	}

	
}
