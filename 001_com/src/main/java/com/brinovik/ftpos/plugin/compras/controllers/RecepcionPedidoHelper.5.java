package com.brinovik.ftpos.plugin.compras.controllers;
import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.ftpos.commons.RCPUtils;
import com.brinovik.ftpos.commons.dialog.OptionDialog;
import com.brinovik.ftpos.commons.notifier.NotificationType;
import com.brinovik.ftpos.commons.notifier.NotifierDialog;
import com.brinovik.ftpos.commons.prototipo.PrototipoModel;
import com.brinovik.ftpos.commons.trazabilidad.model.ResultTransaccionesNoConfirmadas;
import com.brinovik.ftpos.commons.trazabilidad.model.Transaccion;
import com.brinovik.ftpos.commons.trazabilidad.model.TransaccionesNoConfirmadasRequest;
import com.brinovik.ftpos.gestion.grupo.modelo.Grupo;
import com.brinovik.ftpos.grid.GridAnnotatedBuilder;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion;
import com.brinovik.ftpos.parametro.Parametro;
import com.brinovik.ftpos.plugin.compras.TotalesCompras;
import com.brinovik.ftpos.plugin.compras.model.ItemPedidoRecibidoGridRow;
import com.brinovik.ftpos.plugin.compras.views.GlnDialog;
import com.brinovik.ftpos.plugin.compras.views.TZItemsPendientesView;
import com.brinovik.ftpos.prototipo.manager.IPrototipoCoreManager;
import com.brinovik.ftpos.valores.comprobante.modelo.ItemPedido;
import com.brinovik.ftpos.valores.comprobante.modelo.Pedido;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.modelo.Direccion;
import com.brinovik.ftweb.trazabilidad.modelo.EventoTrazabilidad;
import com.brinovik.ftweb.trazabilidad.modelo.UnidadTrazable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Predicate;
import org.apache.commons.lang.StringUtils;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;

public final class RecepcionPedidoHelper extends AbstractComprasHelper{

	private Pedido pedidoPendienteSeleccionado;
	private Boolean ingresoPorProducto = null;
	private TipoOperacion tipoOpRecibir = null;
	Map<Long, BigDecimal> mapEncargoCant = new HashMap();
	Map<Long, Boolean> mapEncargoFlag = new HashMap();
	Map<Long, BigDecimal> mapValeCant = new HashMap();
	Map<Long, Boolean> mapValeFlag = new HashMap();

	/**
	 * Indica que hay una edicion de prototipo en curso.
	 */
	private boolean flagEdicionPrototipoEnCurso = false;

	/**
	 * Builds one TotalesCompras summary over all rows and returns it as a list holding exactly
	 * that one element. Each row adds to the grand total, and only to the other buckets whose
	 * quantity is non-zero.
	 */
	private List<TotalesCompras> calcularTotalesRecepcionPedidos(Entidad proveedor, List<ItemPedidoRecibidoGridRow> rows) {
		TotalesCompras resumenCompras = new TotalesCompras();
		resumenCompras.setProveedor( proveedor );
		resumenCompras.resetRP();

		for(ItemPedidoRecibidoGridRow row : rows) {
			// Rows with no product or no VAT node use rate zero, so their gross equals their net.
			BigDecimal alicuota = BigDecimal.ZERO;
			if ( row.getProducto()!=null && row.getProducto().getNodoPorTipoAlicuotaIva()!=null)
				alicuota = row.getProducto().getNodoPorTipoAlicuotaIva().getAlicuota();
			
			// Gross amount is net plus VAT, with the VAT rounded to 2 decimals on its own before
			// the sum. Example: net 100.00 at 21 gives 100.00 + 21.00 = 121.00. A null net counts
			// as zero, and dividing by 100 always terminates.
			BigDecimal totalFactConIva = BigDecimalUtils.nullValue(row.getNetoFacturado()).add(BigDecimalUtils.nullValue(
				row.getNetoFacturado()).multiply(alicuota).divide(BigDecimalUtils.BD_100).setScale(2,RoundingMode.HALF_UP)).setScale(2,RoundingMode.HALF_UP);
			BigDecimal totalEsperadoConIva = BigDecimalUtils.nullValue(row.getNetoEsperado()).add(BigDecimalUtils.nullValue(
				row.getNetoEsperado()).multiply(alicuota).divide(BigDecimalUtils.BD_100).setScale(2,RoundingMode.HALF_UP)).setScale(2,RoundingMode.HALF_UP);
			
			resumenCompras.addTotal( row.getCantidad() , totalFactConIva );

			if ( BigDecimalUtils.nonZero( row.getUnidadesARecibir() ) ){
				resumenCompras.addARecibir( row.getUnidadesARecibir() , totalEsperadoConIva );
			}
			if ( BigDecimalUtils.nonZero( row.getRecibidas() ) ) {
				resumenCompras.addRecibidoTotal(row.getRecibidas(),totalFactConIva);
			}
			// Received units count as partial only while the row has no delivery note number.
			if ( BigDecimalUtils.nonZero( row.getRecibidas() ) && StringUtils.isBlank( row.getNroRemito() ) ){
				resumenCompras.addRecibidoParcial( row.getRecibidas() , totalFactConIva );
			}
			// Pending and missing units add quantity only; their amount is always zero.
			if ( BigDecimalUtils.nonZero(  row.getPendientes() ) ){
				resumenCompras.addPendiente( row.getPendientes() , BigDecimal.ZERO );
			}
			if ( BigDecimalUtils.nonZero( row.getFaltas() ) ){
				resumenCompras.addFaltante( row.getFaltas() , BigDecimal.ZERO );
			}
			if ( BigDecimalUtils.nonZero(  row.getUnidadesFacturadas() )) {
				resumenCompras.addFacturado( row.getUnidadesFacturadas() , totalFactConIva );	
			}
		}
		logger.debug("RETORNO LA FILA CON EL RESUMEN");
		List<TotalesCompras> l = new ArrayList();
		l.add(resumenCompras);
		return l;
	}

	public Pedido getPedidoPendienteSeleccionado() {
		return pedidoPendienteSeleccionado;
	}

	/**
	 * Applies a new received quantity to a row. Values below what was imported from robots are
	 * rejected and the old value is restored.
	 */
	private void recibirItem(ItemPedidoRecibidoGridRow rowItem,  BigDecimal recibidasOld,BigDecimal recibidasNew,boolean codeBarReader) {
		BigDecimal recibidas = recibidasNew;
		if(BigDecimalUtils.lowerThan(recibidas, rowItem.getCantidadRecibidaDesdeRobots())){
			NotifierDialog.notify("@@Attention", "La cantidad de unidades Recibidas (" + recibidas.intValue() +") no puede ser menor a la "
					+ "cantidad importada desde Robots (" + rowItem.getCantidadRecibidaDesdeRobots().intValue() + ")" , NotificationType.WARN);
			rowItem.setRecibidas(recibidasOld);
			return;
		}
		ItemPedido itemPedidoSel = rowItem.getItemPedido();
		Pedido pedidoSel = itemPedidoSel.getPedido();

		boolean confirm = true;
		// Surplus handling applies only to per-product entry, a positive quantity and orders not
		// sent over the counter. The surplus may be negative.
		if( ingresoPorProducto && BigDecimalUtils.biggerThan(recibidas, BigDecimal.ZERO) && ! pedidoSel.isTipoTransmisionMostrador()){
			//Analiza si las cantidades recibidas es mayor a las esperadas en el grid de 'Cantidad a Recibir'
			//Si es mayor entonces pregunta si se quiere continuar el excedente de resto
			BigDecimal cantRecibidaExcedente = recibidas.subtract(rowItem.getUnidadesARecibir());
			// The user is asked only when the row has ordered units and the surplus exceeds the
			// positive pending units of other rows with the same product.
			if(BigDecimalUtils.nonZero(rowItem.getUnidadesPedidas())){
				BigDecimal totalPendiente = sumarCantidadesPendientesDeOtrosItems(rowItem); 
				if (BigDecimalUtils.biggerThan(cantRecibidaExcedente, totalPendiente)) {
					confirm = OptionDialog.openQuestion("@@Attention", "Se superan las unidades esperadas", -1, Boolean.valueOf(codeBarReader));
				}
			}
			if(confirm){
				//El usuario acepto reingresar el excedente en los pedidos pendientes
				cantRecibidaExcedente = reasignarCantidadRecibidaExcedenteAOtrosItems(cantRecibidaExcedente, rowItem);

				//Setea como recibidas las unidades a recibir mas el excedente que no se pudo reasignar
				rowItem.setRecibidas(rowItem.getUnidadesARecibir().add(cantRecibidaExcedente));
			} else {
				//El usuario declino reingresar el excedente en los pedidos pendientes
				rowItem.setRecibidas(recibidasOld);
			}
		} 

		boolean modificadoRecibidas=true;
		// recibe tz
		logger.debug("Evento propertyChange, procesa trazabilidad");
		// Traceability runs with the quantity as entered, not the adjusted row value, and only
		// when the surplus was accepted.
		if(confirm)
			abrirTz(rowItem, recibidas,codeBarReader);
		// Marks a prototype edit in progress for the duration of openPrototipo.
		flagEdicionPrototipoEnCurso = true;

		PrototipoModel prototiposModel = getController().getPrototipoController().openPrototipo(tipoOpRecibir, itemPedidoSel, recibidas!=null?recibidas.intValue():0,modificadoRecibidas,Boolean.valueOf(codeBarReader));

		flagEdicionPrototipoEnCurso = false;

		if( esTrazable(rowItem) ){
			seleccionarProductosTrazables();
		}

		rowItem.dataBinding();
		getController().actualizarMonto(itemPedidoSel);
		// UT generation runs only when a prototype model came back. Its failure is logged, and the
		// extra objects to delete are still registered.
		if (prototiposModel != null) {
			try {
				getCoreManager().getItemValorManager().generarUnidadesTrazables(itemPedidoSel);
			} catch (Exception ex) {
				logger.error("Error al generar UT para " + itemPedidoSel, ex);
			}
			pedidoSel.addObjetosAdicionalesEliminar(prototiposModel.getDatosAdicionalesParaEliminar());
		}
		rowItem.setModificado(true);
		getItemsPedidosGridRows().refresh();
		mostrarEncargosVales(rowItem, codeBarReader, itemPedidoSel);
	}

	/**
	 * Each order or voucher notice appears at most once per product. A false flag means "not shown
	 * yet" and is set true after showing. Products with no entry get no notice.
	 */
	private void mostrarEncargosVales(ItemPedidoRecibidoGridRow rowItem,
			boolean codeBarReader, ItemPedido itemPedidoSel) {
		Long idProductoSel = itemPedidoSel.getProducto().getId();
		if(mapEncargoFlag.containsKey(idProductoSel) && ! mapEncargoFlag.get(idProductoSel)){
			OptionDialog.openInformation("Aviso Encargo", "Existe un Encargo por "+
					mapEncargoCant.get(idProductoSel).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros()+" " +
							rowItem.getNombreProducto()+". Separar para su entrega al cliente.", -1, Boolean.valueOf(codeBarReader));
			mapEncargoFlag.put(idProductoSel, Boolean.TRUE);
		}
		if(mapValeFlag.containsKey(idProductoSel) && ! mapValeFlag.get(idProductoSel)){
			OptionDialog.openInformation("Aviso Vale", "Existe un Vale por "+
					mapValeCant.get(idProductoSel).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros()+" " +
							rowItem.getNombreProducto()+". Separar para su entrega al cliente.", -1, Boolean.valueOf(codeBarReader));
			mapValeFlag.put(idProductoSel, Boolean.TRUE);
		}	
	}

	//Suma las unidades pendientes de los otros items con igual producto
	private BigDecimal sumarCantidadesPendientesDeOtrosItems(ItemPedidoRecibidoGridRow rowItemOriginal) {
		BigDecimal totalPendiente = BigDecimal.ZERO;
		for (ItemPedidoRecibidoGridRow row : buscarOtrosItemsConIgualProducto(rowItemOriginal)) {
			// Zero or negative pending units are ignored.
			if (BigDecimalUtils.positive(row.getPendientes())) {
				totalPendiente = totalPendiente.add(row.getPendientes());
			}
		}
		return totalPendiente;
	}

	/**
	 * Recorre los ItemPedidoRecibidoGridRow restantes con igual producto que el ItemPedidoRecibidoGridRow original
	 * (rowItem) y asigna el excedente de la cantidad recibida (cantidadRecibidaExcedente) a los mismos, retornando
	 * el excedente que queda al final de la distribución. 
	 * @param cantidadRecibidaExcedente cantidad con la que se quiere recibir luego de haber recibido en el ItemPedidoRecibidoGridRow original
	 * @param rowItemOriginal ItemPedidoRecibidoGridRow sobre el cual se realizó la operación 
	 * @return la cantidad sobrante al sumar en otros rows que no fue posible ser absorbida
	 */
	private BigDecimal reasignarCantidadRecibidaExcedenteAOtrosItems(BigDecimal cantidadRecibidaExcedente, ItemPedidoRecibidoGridRow rowItemOriginal) {
		// se analizan los items de pedido restantes para evaluar si existen otras unidades esperadas para sumar el
		// excedente de cantidad recibida al pedido pendiente.
		for (ItemPedidoRecibidoGridRow row : buscarOtrosItemsConIgualProducto(rowItemOriginal)) {
			// The loop keeps running after the surplus reaches zero, but rows are touched only
			// while it is still positive.
			if (BigDecimalUtils.positive(row.getPendientes()) && BigDecimalUtils.positive( cantidadRecibidaExcedente) ) {

				// Strictly more pending than surplus: the whole surplus goes to this row.
				if (BigDecimalUtils.biggerThan(row.getPendientes(), cantidadRecibidaExcedente)) {
					// si el saldo que queda sobre éste item es mayor al exceso recibido, cantidadRecibidaExcedente = 0

					row.setRecibidas( row.getRecibidas().add( cantidadRecibidaExcedente ));

					logger.debug("Se reasignaron " + cantidadRecibidaExcedente + " unidades recibidas a " + row.getItemPedido());
					
					cantidadRecibidaExcedente = BigDecimal.ZERO;
				}
				else {
					// si el saldo que queda sobre este item es menor al exceso recibido, se descuentan sus pendientes del excedente
					cantidadRecibidaExcedente = cantidadRecibidaExcedente.subtract(row.getPendientes());

					logger.debug("Se reasignaron " + row.getPendientes() + " unidades recibidas a " + row.getItemPedido());
					row.setRecibidas( row.getUnidadesARecibir().subtract(row.getFaltas()) );
				}
				row.dataBinding();
			}
		}
		return cantidadRecibidaExcedente;
	}  

	private List<ItemPedidoRecibidoGridRow>  buscarOtrosItemsConIgualProducto(ItemPedidoRecibidoGridRow rowItemOriginal) {
		List<ItemPedidoRecibidoGridRow> otrosItems = new ArrayList();
		//Obtiene el id del producto del row original
		Long productoId = rowItemOriginal.getItemPedido().getProducto().getId();
		//Busca entre todos los rows el que no sea el original y tenga igual producto 
		for (ItemPedidoRecibidoGridRow row : getItemsPedidosGridRows().getGridRows() ) {
			Long productoIdRow = row.getItemPedido().getProducto().getId();
			// Rows are compared by identity, so only the original row is excluded. Matching is by
			// product id.
			if (rowItemOriginal != row && productoId.equals(productoIdRow) ) {
				otrosItems.add(row);
			}
		}
		return otrosItems;
	}

	private void abrirTz(ItemPedidoRecibidoGridRow rowItem,
			BigDecimal recibidas, boolean codeBarReader) {
		// Does nothing for products without traceability. Otherwise a positive quantity trims
		// surplus events, stores the quantity and opens the dialog, which runs in lot mode only
		// for POR_LOTE. Zero or null clears all events.
		IPrototipoCoreManager.TipoTrazabilidad tipoTZ = getValorManager().getPrototipoCoreManager().isProductoTrazable(rowItem.getItemPedido(), tipoOpRecibir, rowItem.getItemPedido().getValor().getSubTipoValor()) ;
		if(!IPrototipoCoreManager.TipoTrazabilidad.NINGUNA.equals(tipoTZ)){
			if(recibidas != null && recibidas.intValue() > 0) {
				eliminarExcedenteCantidadRecibida(rowItem.getItemValor(), recibidas.intValue());

				rowItem.getItemPedido().setCantidadRecibida(recibidas);
				rowItem.getItemValor().setEventoTrazabilidad(null);
				abrirDialogTz(Arrays.asList(rowItem.getItemValor()), IPrototipoCoreManager.TipoTrazabilidad.POR_LOTE.equals(tipoTZ),true,codeBarReader);

				seleccionarProductosTrazables();
			}else{				
				rowItem.getItemValor().getEventosTrazabilidad().clear();
				seleccionarProductosTrazables();
			}
		}	
	}

	/**
	 * Gathers the traceable units already linked to item events across the grid. Rows without an
	 * order item and events without a unit are skipped.
	 */
	private List<UnidadTrazable> obtenerUTGrilla(){
		List<UnidadTrazable> unidadesTrazables = new ArrayList<UnidadTrazable>();
		for (ItemPedidoRecibidoGridRow row : getItemsPedidosGridRows().getGridRows() ) {
			if(row.getItemPedido() != null) {
				// The event collection is initialized before it is iterated.
				getGenericEntidadManager().initialize(row.getItemPedido(), row.getItemPedido().getEventosTrazabilidad());
				for(EventoTrazabilidad et : row.getItemPedido().getEventosTrazabilidad()) {
					if(et.getUnidadTrazable() != null) {
						unidadesTrazables.add(et.getUnidadTrazable());
					}
				}
			}
		}

		return unidadesTrazables;
	}

	/**
	 * Si la cantidad de eventos de trazabilidad es <= cantidad recibida, no elimina eventos.
	 * Si no, elimina (cantidad de eventos) - (cantidad recibida) eventos, en este orden de prioridad:
	 * 
	 * 1. eventos vacíos
	 * 2. eventos completos sin id de transaccion
	 * 3. eventos completos con id de transaccion
	 * 
	 * @param itemValor
	 * @param recibidas
	 */
	private void eliminarExcedenteCantidadRecibida(ItemValor itemValor, int recibidas) {
		getGenericEntidadManager().initialize(itemValor, itemValor.getEventosTrazabilidad());
		if(itemValor.getEventosTrazabilidad().size() <= recibidas)
			return; 

		// Example: 5 events and 3 received removes 2.
		int cantidadAEliminar = itemValor.getEventosTrazabilidad().size() - recibidas;

		// Groups are concatenated as complete-with-id, complete-without-id, then empty. Reversing
		// the result puts empty events first, and within each group the last ones are removed
		// first.
		List<EventoTrazabilidad> eventosPriorizados = new ArrayList<EventoTrazabilidad>(itemValor.getEventosTrazabilidadCompletosConIdTransaccion());
		eventosPriorizados.addAll(itemValor.getEventosTrazabilidadCompletosSinIdTransaccion());
		eventosPriorizados.addAll(itemValor.getEventosTrazabilidadVacios());

		//ordenamos para eliminar los últimos
		Collections.reverse(eventosPriorizados);

		//para no iterar la misma lista que se elimina
		List<EventoTrazabilidad> evtAEliminar = new ArrayList<EventoTrazabilidad>();

		for(EventoTrazabilidad evt : eventosPriorizados) {
			if(cantidadAEliminar > 0) {
				evtAEliminar.add(evt);
				cantidadAEliminar--;
			}
		}

		// Removal happens after selection, so the list being walked is never modified during the
		// loop.
		itemValor.getEventosTrazabilidad().removeAll(evtAEliminar);
	}

	private GridAnnotatedBuilder<ItemPedidoRecibidoGridRow> getItemsPedidosGridRows() {
		return getItemsValorComprasView().getItemPedidoRecibidoGrid();
	}

	/**
	 * A product is traceable when any of its groups has external code "TZ".
	 */
	private boolean esTrazable(ItemPedidoRecibidoGridRow rowItem) {
		return CollectionUtils.exists(rowItem.getProducto().getGrupos(), new Predicate() {

			@Override
			public boolean evaluate(Object arg0) {
				Grupo g = (Grupo)arg0;
				return "TZ".equals(g.getCodigoExterno());
			}
		});
	}

	public void mostrarTxPendientesTZDesdeCargaMercaderia(List<Transaccion> transacciones) {
		if (!preMostrarTxPendientesTZ()) return;
		mostrarTxPendientesTZ(transacciones, true);
	}

	public void mostrarTxPendientesTZDesdeWS() {
		if (!preMostrarTxPendientesTZ()) return;

		List<Transaccion> transacciones = obtenerTxNoConfirmadasDesdeWS();
		mostrarTxPendientesTZ(transacciones, false);
	}

	/**
	 * If the pending view is visible it must end up zoomed, otherwise display is aborted. At least
	 * one selected order is required.
	 */
	public boolean preMostrarTxPendientesTZ() {
		IViewPart view = RCPUtils.findView("com.brinovik.ftpos.plugin.compras.views.tzitemspendientesview");
		if (view != null && RCPUtils.isPartVisible(view)) {
			if (!zoomTZItemsPendientesView(view)) return false;
		}

		if (CollectionUtils.isEmpty(getPedidosSeleccionados())) {
			NotifierDialog.notify("@@Traceability", "@@SelectAnOrder", NotificationType.ERROR);
			return false;
		}
		return true;
	}

	/**
	 * Muestra en TZItemsPendientesView las transacciones de productos trazables.
	 * 
	 * @see #filtrarProductosTrazables(List)
	 */
	private void mostrarTxPendientesTZ(List<Transaccion> transacciones, boolean yaCargados) {
		// Null or empty input is a no-op. This covers a cancelled or failed web service query.
		if (CollectionUtils.isEmpty(transacciones)) return;

		List<Transaccion> transaccionesTZ = filtrarProductosTrazables(transacciones);

		logger.debug("Datos de las transacciones devueltas por el ws luego del filtro de productos trazables:");
		for (Transaccion tx : transaccionesTZ) {
			logger.debug("GTIN: " + tx.get_gtin() + 
					", Serie: " + tx.get_numero_serial() +
					", Lote: " + tx.get_lote() +
					", Venc: " + tx.get_vencimiento());
		}

		try {
			IViewPart view = RCPUtils.findView("com.brinovik.ftpos.plugin.compras.views.tzitemspendientesview");
			// Opens the view first when it does not exist yet, so the controller has a view to
			// fill.
			if (view == null) {
				new TZItemsPendientesView().execute(null);
			}
			getController().getTzItemsPendientesView().setRows(transaccionesTZ, yaCargados);
			// Traceable products are auto-selected only for web service data. Data from goods
			// loading is already loaded.
			if (!yaCargados) seleccionarProductosTrazables();
		} catch (ExecutionException e) {
			logger.error("Error en TZItemsPendientesView o seleccionarProductosTrazables", e);
		}
	}


	/**
	 * Ejecuta el comando de TZItemsPendientesView.
	 * 
	 * @param view
	 * 
	 * @return true si la vista quedó zoomeada
	 */
	private boolean zoomTZItemsPendientesView(IViewPart view) {
		try {
			new TZItemsPendientesView().execute(null);
		} catch (ExecutionException e) {
			logger.error(e);
		}
		// Reports the actual zoom state, even if the command failed.
		return RCPUtils.isZoomed(view);
	}

	private List<Transaccion> obtenerTxNoConfirmadasDesdeWS() {
		TransaccionesNoConfirmadasRequest req = openGlnDialog();
		if (req == null) return null;

		logger.debug("Conectando a WebService de Trazabilidad...");
		ResultTransaccionesNoConfirmadas txNoConfirmadas = getController().getTrazabilidadManager().getTransaccionesNoConfirmadas(req);

		if (txNoConfirmadas == null) {
			logger.warn("Transacciones no confirmadas: ¡no se obtuvieron resultados!");
			return null;
		}

		List<Transaccion> transacciones = txNoConfirmadas.getTransaccion();

		logger.debug("Datos de las transacciones devueltas por el ws:");
		for (Transaccion tx : transacciones) {
			logger.debug("GTIN: " + tx.get_gtin() + 
					", Serie: " + tx.get_numero_serial() +
					", Lote: " + tx.get_lote() +
					", Venc: " + tx.get_vencimiento());
		}
		return transacciones;
	}

	/**
	 * @return null en cancelación o si los datos no son válidos.
	 */
	private TransaccionesNoConfirmadasRequest openGlnDialog() {
		Set<Direccion> direccionesPropias = getDireccionesNodoSesion();
		Set<Direccion> direccionesProveedor = getDireccionesProveedor();
		GlnDialog dialog = new GlnDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), direccionesPropias,
				direccionesProveedor, Parametro.getManagerInstance().getDiasTrazables(),getCoreManager());
		dialog.show();

		// Any return code other than 0 is treated as cancellation.
		if (dialog.getReturnCode() != 0) return null;

		// Both addresses are required to build the request.
		if (dialog.getDireccionOrigen() == null || dialog.getDireccionDestino() == null) return null;

		String glnOrigen = dialog.getDireccionOrigen().getGln();
		String glnDestino = dialog.getDireccionDestino().getGln();
		Integer dias = dialog.getDias();
		String letraRM, nroRM, letraFC, nroFC, remito, factura;
		letraRM = dialog.getLetraRemito();
		nroRM = dialog.getNroRemito();
		letraFC = dialog.getLetraFactura();
		nroFC = dialog.getNroFactura();

		remito = null;
		factura = null;
		// The note and invoice are sent only when both letter and number are present, concatenated
		// without a separator: "A" and "0001" give "A0001".
		if (StringUtils.isNotBlank(letraRM) && StringUtils.isNotBlank(nroRM)) remito = letraRM + nroRM;
		if (StringUtils.isNotBlank(letraFC) && StringUtils.isNotBlank(nroFC)) factura = letraFC + nroFC;

		TransaccionesNoConfirmadasRequest req =
			new TransaccionesNoConfirmadasRequest(glnOrigen, glnDestino, dias, remito, factura);

		// Requests that fail validation are dropped, so callers see the same null as on
		// cancellation.
		if (!datosValidos(req)) return null;
		return req;
	}
}
