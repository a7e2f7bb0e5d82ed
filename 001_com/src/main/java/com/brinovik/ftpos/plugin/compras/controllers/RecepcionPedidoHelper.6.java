package com.brinovik.ftpos.plugin.compras.controllers;
import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.ftpos.commons.RCPUtils;
import com.brinovik.ftpos.commons.dialog.OptionDialog;
import com.brinovik.ftpos.commons.dialog.lote.IngresoTzDialog;
import com.brinovik.ftpos.commons.notifier.NotificationType;
import com.brinovik.ftpos.commons.notifier.NotifierDialog;
import com.brinovik.ftpos.commons.trazabilidad.model.TransaccionesNoConfirmadasRequest;
import com.brinovik.ftpos.compras.RemitoDeRecepcion;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion;
import com.brinovik.ftpos.parametro.Parametro;
import com.brinovik.ftpos.plugin.compras.OperacionCompras;
import com.brinovik.ftpos.plugin.compras.model.ItemPedidoRecibidoGridRow;
import com.brinovik.ftpos.plugin.compras.model.SeleccionReclamosSugeridosGridRow;
import com.brinovik.ftpos.plugin.compras.views.PrevioConfirmacionRecepcionDialog;
import com.brinovik.ftpos.plugin.compras.views.SeleccionReclamosSugeridosDialog;
import com.brinovik.ftpos.plugin.compras.views.TZItemsPendientesView;
import com.brinovik.ftpos.prototipo.manager.IPrototipoCoreManager;
import com.brinovik.ftpos.trazabilidad.IUnidadTrazableManager;
import com.brinovik.ftpos.valores.comprobante.modelo.Factura;
import com.brinovik.ftpos.valores.comprobante.modelo.ItemPedido;
import com.brinovik.ftpos.valores.comprobante.modelo.Pedido;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftweb.app.manager.Parametros;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.entidad.modelo.Proveedor;
import com.brinovik.ftweb.gestion.modelo.Direccion;
import com.brinovik.ftweb.gestion.producto.modelo.ProductoBase;
import com.brinovik.ftweb.trazabilidad.modelo.EventoTrazabilidad;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.PlatformUI;

public final class RecepcionPedidoHelper extends AbstractComprasHelper {

	private Boolean ingresoPorProducto = null;
	private PrevioConfirmacionRecepcionDialog.Resultado confIngreso;
	private Long proveedorIdSeleccionado = null;
	private final boolean brasil = Parametro.getManagerInstance().getUsaTouchAndSaleBrasil();
	private List<Valor> reclamosAGenerar;
	private TipoOperacion tipoOpRecibir = null;
	Map<Long, Factura> facturasAcumuladas = new HashMap<Long, Factura>();
	/**
	 * Keyed by product id. It holds the ordered quantity shown in the order notice.
	 */
	Map<Long, BigDecimal> mapEncargoCant = new HashMap<Long, BigDecimal>();
	Map<Long, BigDecimal> mapValeCant = new HashMap<Long, BigDecimal>();

	private boolean flagConfirmoOperacion = false;
	private boolean flagConfirmacionEnCurso = false;

	private boolean noVolverAPreguntarVencimientoTz = false;

	private boolean flagEdicionPrototipoEnCurso = false;

	private Set<Direccion> getDireccionesNodoSesion() {
		Nodo nodoOrigen = getLocalSession().getNodoSesion();
		// The node's commercial entity data is filled before its addresses are read.
		getCoreManager().getNodoManager().fillNodoEntidadComercial(nodoOrigen, true, false, false);
		return nodoOrigen.getDirecciones();
	}

	private Set<Direccion> getDireccionesProveedor() {
		// The provider comes from the first selected order. With no order selected, next() throws
		// NoSuchElementException.
		Pedido pedidoSeleccionado = (Pedido) getPedidosSeleccionados().iterator().next();
		getGenericEntidadManager().setEntidadValor(pedidoSeleccionado, pedidoSeleccionado.getEntidad());
		Proveedor proveedor = (Proveedor) pedidoSeleccionado.getEntidadHeavy();
		getGenericEntidadManager().initialize(proveedor, proveedor.getDirecciones());
		return proveedor.getDirecciones();
	}

	/**
	 * Checks run in order and the first failure is notified and returns false: destination GLN,
	 * origin GLN, then an interval of at least 1 day, with null rejected.
	 */
	private boolean datosValidos(TransaccionesNoConfirmadasRequest req) {
		if (StringUtils.isBlank(req.getGlnDestino())) {
			NotifierDialog.notify("@@Traceability", "@@TheGLNOfTheDestinationToReceiveTheMerchandiseIsNotLoaded",
					NotificationType.ERROR);
			return false;
		}
		if (StringUtils.isBlank(req.getGlnOrigen())) {
			NotifierDialog.notify("@@Traceability", "@@TheGLNOfTheProviderIsNotLoaded", NotificationType.ERROR);
			return false;
		}
		if (req.getDiasIntervalo() == null || req.getDiasIntervalo() < 1) {
			NotifierDialog.notify("@@Traceability", "@@TheSelectedIntervalIsInvalid", NotificationType.ERROR);
			return false;
		}
		return true;
	}

	
	@Override
	protected Result confirmarOperacion() {

		if (this.flagConfirmoOperacion) {
			logger.warn("Cancela - F10 anterior en proceso");
			return Result.CANCEL;
		}
		if (flagEdicionPrototipoEnCurso) {
			logger.warn("Cancela - F10 por Edicion Prototipo En Curso");
			flagConfirmacionEnCurso = false;
			RCPUtils.imBusy(false);
			return Result.CANCEL;
		}
		// The in-progress flag makes a second F10 cancel while a confirmation is still running.
		// Without a selected provider nothing is confirmed either, though the log reports a
		// confirmation in progress.
		if (!flagConfirmacionEnCurso && proveedorIdSeleccionado != null) {
			flagConfirmacionEnCurso = true;
			try {
				guardarCambios(false);
				RCPUtils.imBusy(true);
				if (proveedorIdSeleccionado != null) {

					logger.debug("Confirmando Recepci\u00f3n de Pedido");

					if (!validarTZ()) {
						logger.debug("Cancela - error trazabilidad");
						flagConfirmacionEnCurso = false;
						RCPUtils.imBusy(false);
						return Result.CANCEL;
					}

					logger.debug("Valida prototipos");
					getController().getPrototipoController().validaPrototipo(getPedidosSeleccionados());

					if (!validacionesYPreguntasTZPrevioRecepcion()) {
						flagConfirmacionEnCurso = false;
						RCPUtils.imBusy(false);
						return Result.CANCEL;
					}

					mostrarUnidadesEncargadas();

					mostrarUnidadesConVales();

					logger.debug("Verifica faltas y no facturados");
					RCPUtils.imBusy(true);

					// Each row's data binding runs before the manager checks below read the
					// selected orders.
					for (ItemPedidoRecibidoGridRow row : getItemsPedidosGridRows().getGridRows()) {
						row.dataBinding();
					}

					boolean hayCantFacturadasSinNroFC = getRecPedManager()
							.hayCantFacturadasSinNroFC(getPedidosSeleccionados());
					boolean hayUnidFacturadasSinRecibir = getRecPedManager()
							.hayUnidadesFacturadasSinRecibir(getPedidosSeleccionados());
					boolean hayUnidNoFacturadasSinRecibir = getRecPedManager()
							.hayUnidadesNoFacturadasSinRecibir(getPedidosSeleccionados());
					// Claims are collected again on each confirmation;
					// calcularMostrarYAceptarReclamos appends to this list.
					reclamosAGenerar = new ArrayList<>();

					// The pre-confirmation dialog only opens when there are missing or uninvoiced
					// quantities. Otherwise the default result is used, so confIngreso is never
					// null from here on.
					if (hayCantFacturadasSinNroFC || hayUnidFacturadasSinRecibir || hayUnidNoFacturadasSinRecibir) {
						logger.debug("Hay faltas o no facturados, abre dialog PrevioConfirmacionRecepcionDialog");
						PrevioConfirmacionRecepcionDialog dialog = new PrevioConfirmacionRecepcionDialog(
								PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
								hayCantFacturadasSinNroFC, hayUnidFacturadasSinRecibir, hayUnidNoFacturadasSinRecibir);
						confIngreso = dialog.show();

						if (confIngreso == null || confIngreso.isCancel()) {
							flagConfirmacionEnCurso = false;
							RCPUtils.imBusy(false);
							return Result.CANCEL;
						}
						RCPUtils.imBusy(true);
						if (!definicionFaltas()) {
							flagConfirmacionEnCurso = false;
							RCPUtils.imBusy(false);
							return Result.CANCEL;
						}
					} else {
						confIngreso = PrevioConfirmacionRecepcionDialog.getResultadoDefault();
					}
					RCPUtils.imBusy(true);

					if (!validaSiRecibeItemsNoFacturados()) {
						flagConfirmacionEnCurso = false;
						RCPUtils.imBusy(false);
						return Result.CANCEL;
					}

					Map<String, RemitoDeRecepcion> mapRemitos = obtenerRemitosDeRecepcion();

					// Report and invoice accumulators are reset before generating values, so
					// nothing from a previous confirmation is reused.
					setRptPorRemito(null);
					// This starts empty for each confirmation. The repuesto brand marks are only
					// shown when it holds invoices after a successful value generation.
					facturasAcumuladas = new HashMap<Long, Factura>();

					Result resGenVal = generarValores(confIngreso.isCantFactDejarSinFC(), mapRemitos);
					// A result that is neither ok nor cancel still falls through to clearing the
					// grids and returns OK. Only an explicit cancel keeps the current screen.
					if (resGenVal.ok()) {
						if (!facturasAcumuladas.isEmpty()) {
							mostrarYGuardarMarcasRepuesto(facturasAcumuladas);
						}
						seleccionReporteConTipoGrupo();
					} else if (resGenVal.cancel()) {
						flagConfirmacionEnCurso = false;
						RCPUtils.imBusy(false);
						return Result.CANCEL;
					}

					limpiarGrillas();

					getPedidoView().getRecepcionPedidoGridBuilder().forceFocus();

					// Resetting the selection and reconfiguring for the receive operation needs
					// tipoOpRecibir to be set. runOperation then starts a new reception.
					ingresoPorProducto = null;
					proveedorIdSeleccionado = null;
					OperacionCompras operacionActiva = OperacionCompras.getById(tipoOpRecibir.getId());
					configureViews(operacionActiva);

					flagConfirmacionEnCurso = false;

					runOperation();

					return Result.OK;

				}
				OptionDialog.openWarning("Confirmaci\u00f3n de Pedido",
						"Debe seleccionar al menos 1 pedido para confirmar", -1);
				flagConfirmacionEnCurso = false;
				RCPUtils.imBusy(false);
				return Result.CANCEL;

			} finally {
				flagConfirmacionEnCurso = false;
				RCPUtils.imBusy(false);
			}

		} else {
			logger.warn("Cancela - F10 confirmaci\u00f3n en curso");
			RCPUtils.imBusy(false);
			return Result.CANCEL;
		}

	}

	private boolean validacionesYPreguntasTZPrevioRecepcion() {

		if (getParametroManager().trazabilidadActivada() && hayTZ()) {
			logger.debug("Valida Trazabilidad");
			boolean prototiposNoValidos = getController().getPrototipoController().validarTZrepetidos(getPedidosSeleccionados());
			if (prototiposNoValidos) {
				NotifierDialog.notify("@@TraceabilityData", "@@ThereIsRepeatedDataPleaseCheckAllRequiredData",
						NotificationType.WARN);
				return false;
			}

			// A false value is passed here, since the repeated-data check above has already
			// passed.
			prototiposNoValidos = validarTZCantidadesMaximas(prototiposNoValidos);
			if (prototiposNoValidos) {
				return false;
			}

			// The ANMAT pending-view and incomplete-event checks only apply outside the Brasil
			// setup and with TRAZAINFORMA traceability.
			if (!brasil) {
				if (Parametros.Trazabilidad.TRAZAINFORMA.equals(getParametroManager().getTrazabilidad())) {
					TZItemsPendientesView tzView = getController().getTzItemsPendientesView();
					// The pending view must have been opened and be valid; otherwise confirmation
					// stops.
					if (!tzView.isCreated() || !tzView.isValida()) {
						NotifierDialog.notify("@@AdditionalDataTraceability",
								"@@PleaseCheckWithANMATWhichProductsYouHavePendingToReceive", NotificationType.WARN);
						return false;
					}
					if (tzView.hayNoInformados()) {
						if (!OptionDialog.openQuestion("Hay productos que podr\u00edan NO estar informados al ANMAT",
								"\u00bfDesea continuar?", -1)) {
							return false;
						} else {
							logger.debug(
									"Continuando a pesar de haber productos que podr\u00edan NO estar informados al ANMAT");
						}
					}

					List<EventoTrazabilidad> etIncompletos = getController().getTrazabilidadManager()
							.getEventosRecepcionIncompletos(getPedidosSeleccionados());
					if (CollectionUtils.isNotEmpty(etIncompletos)) {
						if (!OptionDialog.openQuestion("\u00cdtems con datos de trazabilidad incompletos",
								mensajeProductosIncompletos(etIncompletos), -1)) {
							return false;
						}
						logger.debug(
								"Continuando a pesar de haber ET sin id_transaccion que NO podr\u00e1n informarse al ANMAT");
					}

				}

			}

		}

		return true;
	}

	private void mostrarUnidadesEncargadas() {

		String msjEncargos = "";

		logger.debug("Verifica encargos");

		for (Map.Entry<Long, BigDecimal> entry : mapEncargoCant.entrySet()) {

			for (ItemPedidoRecibidoGridRow row : getItemsPedidosGridRows().getGridRows()) {

				Long idProductoEncargado = entry.getKey();
				// Only products with a positive received quantity are listed. The break keeps each
				// product to one line even if several rows match.
				if (row.getProducto().getId().equals(idProductoEncargado)
						&& BigDecimalUtils.positive(row.getRecibidas())) {
					// The quantity is rounded to 2 decimals HALF_UP, then trailing zeros are
					// dropped. For example, 2.505 becomes "2.51" and 1.50 becomes "1.5".
					msjEncargos += mapEncargoCant.get(row.getProducto().getId()).setScale(2, RoundingMode.HALF_UP)
							.stripTrailingZeros() + " " + row.getNombreProducto() + "\n";
					break;
				}
			}
		}

		if (!"".equals(msjEncargos)) {
			OptionDialog.openInformation("Aviso Encargo", "Unidades encargadas: \n" + msjEncargos, -1);
		}

	}

	private void mostrarUnidadesConVales() {

		RCPUtils.imBusy(true);
		String msjVales = "";

		logger.debug("Verifica vales");

		for (Map.Entry<Long, BigDecimal> entry : mapValeCant.entrySet()) {

			for (ItemPedidoRecibidoGridRow row : getItemsPedidosGridRows().getGridRows()) {

				Long idProductoConVale = entry.getKey();
				if (row.getProducto().getId().equals(idProductoConVale)
						&& BigDecimalUtils.positive(row.getRecibidas())) {
					msjVales += mapValeCant.get(row.getProducto().getId()).setScale(2, RoundingMode.HALF_UP)
							.stripTrailingZeros() + " " + row.getNombreProducto() + "\n";
					break;
				}
			}
		}

		if (!"".equals(msjVales)) {
			OptionDialog.openInformation("Aviso Vales", "Unidades con vales: \n" + msjVales, -1);
		}
	}

	private boolean validaSiRecibeItemsNoFacturados() {
		// If the user chose to leave invoiced quantities without an invoice number, this question
		// is skipped.
		if (confIngreso.isCantFactDejarSinFC())
			return true;
		logger.debug("Verifica no facturados");
		for (ItemPedidoRecibidoGridRow row : getItemsPedidosGridRows().getGridRows()) {
			ItemPedido itemPedido = row.getItemPedido();
			// Only items not yet received with a positive received quantity count. The first
			// uninvoiced one asks a single question, and its answer is the result.
			if (!itemPedido.isRecibido()) {
				if (BigDecimalUtils.positive(row.getRecibidas())) {
					boolean facturado = itemPedido.isFacturado();
					if (!facturado) {
						logger.debug("Hay l\u00edneas no facturadas");
						return OptionDialog.openQuestion("Existen productos recibidos sin N\u00famero de Factura",
								"\u00bfDesea continuar?", -1);
					}
				}
			}
		}
		return true;
	}

	private boolean calcularMostrarYAceptarReclamos(RemitoDeRecepcion rdr) {
		logger.debug("Calculando reclamos");
		List<Valor> reclamosSugeridos = calcularReclamosSugeridos(rdr, confIngreso.isFactSinRecGeneraReclamos(),
				confIngreso.isNoFactSinRecDejarPendientes());
		logger.debug("Se encontraron " + reclamosSugeridos.size() + " reclamos.");
		if (reclamosSugeridos.isEmpty()) {
			return true;
		}
		SeleccionReclamosSugeridosDialog dialogReclamos = new SeleccionReclamosSugeridosDialog(
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), reclamosSugeridos,
				rdr.getNroFactura());
		// Only cancel aborts. An empty selection still returns true and adds no claims.
		if (dialogReclamos.open() == Window.CANCEL) {
			return false;
		} else {
			for (SeleccionReclamosSugeridosGridRow row : dialogReclamos.getSelected())
				reclamosAGenerar.add(row.getReclamo());
			return true;
		}
	}

	private String mensajeProductosIncompletos(List<EventoTrazabilidad> etIncompletos) {
		Set<ProductoBase> productos = new HashSet<ProductoBase>();
		for (EventoTrazabilidad et : etIncompletos) {
			// Events without a traceable unit add no product to the message.
			if (et.getUnidadTrazable() != null) {
				productos.add(et.getUnidadTrazable().getProducto());
			}
		}
		String base = "productos tienen eventos que NO podr\u00e1n informarse al ANMAT ya que "
				+ "se cargaron manualmente en lugar de seleccionarse de la vista de Pendientes";
		// Over 25 distinct products only the count is shown, to keep the question short. Products
		// are de-duplicated through the set, so the list order is not fixed.
		if (productos.size() > 25) {
			return productos.size() + " " + base + ".\n\u00bfDesea continuar?";
		} else {
			StringBuilder sb = new StringBuilder("Los siguientes ").append(base).append(":\n ");
			for (ProductoBase p : productos) {
				sb.append(p.getDescripcion()).append('\n');
			}
			sb.append("\n\u00bfDesea continuar?");
			return sb.toString();
		}
	}

	private boolean validarTZ() {
		List<ItemValor> itemsTzUnidad = new ArrayList<>();
		List<ItemValor> itemsTzLote = new ArrayList<>();
		// With traceability set to NADA, validation always passes.
		boolean utilizaTrazabilidad = !Parametros.Trazabilidad.NADA.equals(Parametro.getManagerInstance().getTrazabilidad());

		if (!utilizaTrazabilidad) {
			return true;
		}
		for (ItemPedidoRecibidoGridRow row : getItemsPedidosGridRows().getGridRows()) {
			// Rows already received with no new goods loaded are skipped.
			if (row.isItemRecibido() && !row.hayCargasMercaderia()) {
				continue;
			}

			ItemPedido ip = row.getItemPedido();

			IPrototipoCoreManager.TipoTrazabilidad tipoTZ = getValorManager().getPrototipoCoreManager()
					.isProductoTrazable(ip, tipoOpRecibir, ip.getPedido().getSubTipoValor());
			if (IPrototipoCoreManager.TipoTrazabilidad.NINGUNA.equals(tipoTZ)) {
				continue;
			}

			getValorManager().initialize(ip, ip.getEventosTrazabilidad());
			// For each item, only the first event with invalid unit data is needed to flag it. The
			// loop breaks after adding it once.
			if (ip.isCantidadTZValida()) {
				for (EventoTrazabilidad et : ip.getEventosTrazabilidad()) {
					if (et.getUnidadTrazable() != null) {
						if (IPrototipoCoreManager.TipoTrazabilidad.POR_LOTE.equals(tipoTZ)) {
							if (!et.getUnidadTrazable().isDatosValidosLote()) {
								itemsTzLote.add(ip);
								break;
							}
						} else {
							if (!et.getUnidadTrazable().isDatosValidos()) {
								itemsTzUnidad.add(ip);
								break;
							}
						}
					}
				}
			} else {
				NotifierDialog.notify("Datos TRAZABILIDAD", "Cantidades inconsistentes.", NotificationType.WARN);
				if (esTrazableLote(ip)) {
					itemsTzLote.add(ip);
				} else {
					itemsTzUnidad.add(ip);
				}
				// An item with inconsistent quantities stops the whole scan. Only that item, plus
				// any found before it, is sent to the correction dialogs.
				break;
			}
		}
		// Lot problems are handled first, opening one dialog per matching row. Unit problems are
		// only reported when no lot item failed. Either way the result is false, so the user fixes
		// the data and presses F10 again.
		if (CollectionUtils.isNotEmpty(itemsTzLote)) {
			NotifierDialog.notify("@@DataTRACEABILITYLot", "@@PleaseVerifyAllRequiredData", NotificationType.WARN);
			for (ItemValor iv : itemsTzLote) {
				for (ItemPedidoRecibidoGridRow row : getItemsPedidosGridRows().getGridRows()) {
					if (iv.getId().equals(row.getItemPedido().getId())) {
						abrirTz(row, row.getRecibidas(), false);
					}
				}
			}
			return false;
		}
		if (CollectionUtils.isNotEmpty(itemsTzUnidad)) {
			NotifierDialog.notify("@@DataTRACEABILITY", "@@PleaseVerifyAllRequiredData", NotificationType.WARN);
			abrirDialogTz(itemsTzUnidad, false, false, false);
			return false;
		}
		return true;
	}

	private void abrirDialogTz(List<ItemValor> items, boolean tzLote, boolean crearNuevoET, Boolean desdeLectorBarras) {
		// Pending UI events are processed before the modal dialog opens.
		RCPUtils.doEvents();
		IngresoTzDialog loteDialog = new IngresoTzDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
				(IUnidadTrazableManager) getProductoManager().getUnidadTrazableManager(), getCoreManager(), items, tzLote,
				crearNuevoET, desdeLectorBarras, obtenerUTGrilla());
		loteDialog.setNoVolverAPreguntar(noVolverAPreguntarVencimientoTz);
		loteDialog.open();
		// Once the user ticks "don't ask again", it stays on for the life of this helper and is
		// passed to every later dialog.
		if (loteDialog.isNoVolverAPreguntar()) {
			noVolverAPreguntarVencimientoTz = true;
		}
	}

}
