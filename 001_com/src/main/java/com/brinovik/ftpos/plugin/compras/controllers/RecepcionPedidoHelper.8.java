package com.brinovik.ftpos.plugin.compras.controllers;

import com.ia.wf.forms.MessagesManager;
import com.ia.wf.forms.ValidationException;
import com.brinovik.ftpos.commons.dialog.FacturasPendientesLocalDialog;
import com.brinovik.ftpos.commons.dialog.OptionDialog;
import com.brinovik.ftpos.commons.facturaDigital.FacturaDigitalDatosNodo;
import com.brinovik.ftpos.commons.notifier.NotificationType;
import com.brinovik.ftpos.commons.notifier.NotifierDialog;
import com.brinovik.ftpos.commons.ws.IWebServicesProveedores;
import com.brinovik.ftpos.compras.pedidos.exportadores.CompositeExport;
import com.brinovik.ftpos.compras.pedidos.exportadores.IExportador;
import com.brinovik.ftpos.json.dto.apipr.InvoiceDTO;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion;
import com.brinovik.ftpos.plugin.compras.facturadigital.BusquedaComprobantesLocalesHelper;
import com.brinovik.ftpos.plugin.compras.facturadigital.FacturaDigitalHelper;
import com.brinovik.ftpos.plugin.compras.model.ItemPedidoRecibidoGridRow;
import com.brinovik.ftpos.plugin.compras.model.RecepcionPedidoGridRow;
import com.brinovik.ftpos.plugin.compras.views.IngresoFacturaDialog;
import com.brinovik.ftpos.valores.comprobante.modelo.Factura;
import com.brinovik.ftpos.valores.comprobante.modelo.ItemPedido;
import com.brinovik.ftpos.valores.comprobante.modelo.ItemValorPedido;
import com.brinovik.ftpos.valores.comprobante.modelo.Pedido;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftpos.valores.tipoValor.modelo.TipoValor;
import com.brinovik.ftweb.circuitosestado.modelo.EstadoValor;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoPorEntidad;
import com.brinovik.ftweb.valores.modelo.ValorConcepto;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.eclipse.ui.PlatformUI;

/**
 * Drives the reception of purchase orders: fault adjustment on one order, choosing local or
 * digital invoices for the checked orders, and saving invoice items. The two maps are keyed by
 * Valor id.
 */
public final class RecepcionPedidoHelper extends AbstractComprasHelper {

	private Pedido pedidoPendienteSeleccionado;
	private List<Valor> reclamosAGenerar;
	private TipoOperacion tipoOpRecibir = null;

	Map<Long, Factura> facturasDigitales = new HashMap<>();
	Map<Long, Factura> facturasAcumuladas = new HashMap<>();


	/**
	 * Returns null when no grid builder exists, so callers must check for null.
	 */
	public List<RecepcionPedidoGridRow> getRows() {
		if (getPedidoView().getRecepcionPedidoGridBuilder() != null) {
			return getRecepcionPedidoGridRows();
		}
		return null;
	}

	/**
	 * Works on the row that was clicked, not on checked rows, so it refuses to run while any row
	 * is checked. Only PENDIENTE_SIN_FALTAS orders are processed.
	 */
	public void procesarAjusteDeFaltas() {
		for (RecepcionPedidoGridRow row : getPedidoView().getRecepcionPedidoGridBuilder().getRows()) {
			if (row.isSelected()) {
				OptionDialog.openWarning("¡Atención!", "Para invocar el ajuste de faltas no debe haber ningún pedido"
						+ " tildado. Para reintentar, quite las marcas de los checkbox correspondientes y haga click"
						+ " sobre el pedido que desea ajustar.", -1);
				return;
			}
		}
		Pedido pedido = getPedidoView().getRecepcionPedidoGridBuilder().getSelectedRow().getPedido();
		if (pedido == null) {
			OptionDialog.openWarning("¡Atención!", "Falta seleccionar un pedido. Haga click sobre el"
					+ " pedido deseado para seleccionarlo.", -1);
			return;
		}
		if (pedido.isEstadoPENDIENTE_SIN_FALTAS()) {
			try {
				StringBuffer erroresCe = new StringBuffer();
				CompositeExport ce = IExportador.getCompositeExportParaPedido(pedido, getCoreManager(), erroresCe, null);
				if (ce == null) {
					OptionDialog.openWarning("Advertencia", erroresCe.toString());
					logger.warn(erroresCe.toString());
					return;
				}
				IExportador exportador = IExportador.getInstance(ce);

				// Loads the order's items before the response is applied to them.
				getCoreManager().getItemValorManager().initialize(pedido, pedido.getItemsValor());

				exportador.extractData(ce);
				getController().getPedidoActivoManager().actualizarPedidoConRespuesta(exportador.isRespuestaFull(), ce);
				getController().getPedidoActivoHelper().procesarItemsNoMatcheadosYFaltasDeLaRespuesta(exportador.isRespuestaFull(), ce);
				// The order moves to PENDIENTE only when the response files are backed up.
				// Otherwise it stays PENDIENTE_SIN_FALTAS.
				if (exportador.backupArchivos(ce)) {
					pedido.setEstado((EstadoValor) getCoreManager().getEstadoValorManager().findById(EstadoValor.PENDIENTE));
					getController().save(pedido, true, true);
					runOperation();
				} else {
					OptionDialog.openWarning("¡Atención!", "No se procesaron las faltas. No existe el"
					+ " archivo de respuesta.", -1);
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
				OptionDialog.openWarning("Error", "Error al grabar el Pedido Recibido", -1);
				return;
			}
		} else {
			OptionDialog.openWarning("¡Atención!", "El pedido se encuentra en estado 'PENDIENTE', sus"
					+ " faltas ya fueron procesadas en una instancia previa.", -1);
		}
	}

	public void impresionReporteReclamos() {
		DevolucionesYReclamosHelper reclamosHelper = getController().getDevolucionesHelper();
		reclamosHelper.impresionReporteDeReclamos(reclamosAGenerar, true, true);
	}

	/**
	 * Only the first selected order is used for the entity and node lookup. Dialog code 1 ends the
	 * search without changes.
	 */
	public void buscarComprobantesLocales() {
		if (modoConsulta()) { return ; }

		if (CollectionUtils.isEmpty(getPedidosSeleccionados())) {
			NotifierDialog.notify("@@DigitalInvoiceSearch",
					"@@YouMustSelectAtLeast1OrderToReceive", NotificationType.INFO);
			return;
		}

		pedidoPendienteSeleccionado = getPedidosSeleccionados().get(0);
		getNodoPorEntidadManager().initialize(pedidoPendienteSeleccionado, pedidoPendienteSeleccionado.getEntidadHeavy());
		BusquedaComprobantesLocalesHelper bclHelper = new BusquedaComprobantesLocalesHelper(
				getCoreManager(), getLocalSession(), facturasDigitales, pedidoPendienteSeleccionado);
		List<InvoiceDTO> listLocalInvoices = bclHelper.cargarListaDeComprobantesLocales();

		List<String> facturasSeleccionadas = new ArrayList<>();
		List<Long> idFacturasSeleccionadas = new ArrayList<>();

		FacturasPendientesLocalDialog dialog = new FacturasPendientesLocalDialog(
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
				listLocalInvoices, facturasSeleccionadas, idFacturasSeleccionadas,
				(d) -> agregarFacturasDigitalesFaltantesCallback(bclHelper, d));
		Integer ret = dialog.show();
		// The callback can load more invoices from the API. Using the last loaded list lets ids
		// picked among those added invoices be found.
		List<InvoiceDTO> ultimaLista = bclHelper.getUltimaListaCargada();
		if (!CollectionUtils.isEmpty(ultimaLista)) {
			listLocalInvoices = ultimaLista;
		}
		switch (ret) {
			case 0:
				if (CollectionUtils.isEmpty(idFacturasSeleccionadas)) {
					NotifierDialog.notify(
						MessagesManager.tra("@@Error"), 
						"Seleccionar comprobantes", 
						NotificationType.WARN);
					return;
				}
				// Local invoices are those whose transmission is reusable. Only one may be chosen
				// at a time. For example, 3 web invoices plus 1 local gives a count of 1 and is
				// accepted, while 2 local invoices gives 2 and is rejected.
				int cantLocales = this.contarComprobantesLocalesSeleccionados(listLocalInvoices, idFacturasSeleccionadas);
				if (cantLocales > 1) {
					NotifierDialog.notify(
						MessagesManager.tra("@@Error"), 
						"No se permite seleccionar más de un comprobante local (Mostrador/Verbal, sin ítems propios) a la vez: "
							+ "se pueden seleccionar varios comprobantes Web/Archivo, o uno solo local junto con ellos, pero no varios locales juntos.", 
						NotificationType.WARN);
					return;
				}
				break;
			case 1:
				return;
			default:
				break;
		}
		List<Operacion> operacionesFacturaDigital = bclHelper.obtenerOperacionesSeleccionadas(
				listLocalInvoices, idFacturasSeleccionadas);
		if (CollectionUtils.isEmpty(operacionesFacturaDigital)) { return ; }

		// Return codes: 0 means all dialogs were accepted, 1 means the user cancelled one, and 999
		// means saving concepts failed.
		ret = mostrarComprobantesSeleccionados(operacionesFacturaDigital);
		switch (ret) {
			case 0:
				if (CollectionUtils.isEmpty(idFacturasSeleccionadas)) {
					NotifierDialog.notify(
						MessagesManager.tra("@@Error"), 
						"Seleccionar comprobantes", 
						NotificationType.WARN);
					return;
				}
				FacturaDigitalDatosNodo fdDatosNodo = obtenerServicioConsultaFacturaDigital(pedidoPendienteSeleccionado);
				NodoPorEntidad nxe = (fdDatosNodo != null ? fdDatosNodo.getNodoxEntidad() : null);
				IWebServicesProveedores proveedorWS = nxe != null ? getController().getProveedorWS(nxe.getTipoFormato()) : null;
				// Takes a copy of the digital invoices known at this point. Later additions to the
				// map do not reach this helper.
				List<Factura> facturasLista = new ArrayList<Factura>(facturasDigitales.values());
					FacturaDigitalHelper fdh = new FacturaDigitalHelper(getCoreManager(), getPedidosSeleccionados(),
							facturasLista, getController(), getDrogueriaDelSudWSManager(), getDrogueriaBrinovikWSManager(), proveedorWS);
				if (!grabarFacturaDigital(operacionesFacturaDigital, fdh)) {
					NotifierDialog.notify("@@Attention",
							"Algunas de las operaciones seleccionadas no se grabaron correctamente.", NotificationType.WARN);
				}
				break;
			case 1:
				break;
			case 999:
				NotifierDialog.notify(
					MessagesManager.tra("@@Error"), 
					"Error al persistir conceptos de una de las factura seleccionadas", 
					NotificationType.WARN);
				return;
			default:
				break;
		}
	}

	/**
	 * Opens one dialog per operation, skipping operations with no comprobante. Concepts are saved
	 * after each dialog, so earlier invoices stay saved when a later one is cancelled or fails.
	 */
	private Integer mostrarComprobantesSeleccionados(List<Operacion> operaciones) {
		for (Operacion operacion : operaciones) {
			Valor valor = operacion.getComprobante();
			if (valor == null) {
				continue;
			}
			IngresoFacturaDialog ifd = new IngresoFacturaDialog(PlatformUI.getWorkbench().
					getActiveWorkbenchWindow().getShell(), getCoreManager(), getController()
						.getTipoOperacionProvider(), getLocalSession(), getController().getTipoPedidoManager(), 
						getController().getCajaManager(), tipoOpRecibir);

			String titulo = obtTituloCargaComprobante(valor);

			ifd.setWindowTitle(titulo);
			if(!ifd.showFacturaDigital(valor, false)){
				return 1;
			}
			try {
				for (ValorConcepto vc : valor.getValoresConcepto()) {
					getCoreManager().getValorManager().getValorConceptoManager().save(vc);
				}
			} catch (ValidationException e) {
				logger.error(new StringBuilder("Error al persistir conceptos de la factura ").
						append(valor.getCodificacion()).toString(), e);
				return 999;
			}
		}
		return 0;
	}

	/**
	 * Parts that are null are skipped. For example, a description, letter "A" and a codification
	 * give "<description> A <codification>". If all parts are null the result is an empty string.
	 */
	private String obtTituloCargaComprobante(Valor valor) {
		StringBuilder titulo = new StringBuilder();
		if (valor.getTipoValor() != null) {
			titulo.append(TipoValor.getDescripcionTipoValorRecepcionPedido(valor.getTipoValor().getId()));
		}
		if (valor.getLetraFactura() != null) {
			titulo.append(" ");
			titulo.append(valor.getLetraFactura());
		}
		if (valor.getCodificacion() != null) {
			titulo.append(" ");
			titulo.append(valor.getCodificacion());
		}
		if (valor.getTipoTransmision() != null) {
			titulo.append(" - Tipo transmisión ");
			titulo.append(valor.getTipoTransmision().toString());
		}
		return titulo.toString();
	}

	private int contarComprobantesLocalesSeleccionados(List<InvoiceDTO> listLocalInvoices,
			List<Long> idFacturasSeleccionadas) {
		int comprobantesLocales = 0;
		for (InvoiceDTO invoice : listLocalInvoices) {
			if (idFacturasSeleccionadas.contains(invoice.getIdOperacion())) {
				if (!BusquedaComprobantesLocalesHelper.esTransmisionNoReutilizable(invoice)) {
					comprobantesLocales++;
				}
			}
		}
		return comprobantesLocales;
	}

	/**
	 * An invoice is marked repuesto only if the dialog returns 0 and its id was checked. Any other
	 * outcome clears the mark on every invoice. Only invoices whose mark actually changes are
	 * saved. A save error is logged but not shown to the user.
	 */
	private void mostrarYGuardarMarcasRepuesto(Map<Long, Factura> facturasAcumuladas) {
		BusquedaComprobantesLocalesHelper bclHelper = new BusquedaComprobantesLocalesHelper(
				getCoreManager(), getLocalSession(), facturasAcumuladas, pedidoPendienteSeleccionado);
		List<InvoiceDTO> listInvoice = bclHelper.getListInvoiceResponseFromMap(facturasAcumuladas);
		if (listInvoice.isEmpty()) { return; }

		List<Long> idFacturasSeleccionadas = new ArrayList<Long>();
		// When no invoice is "Disponible" there is nothing to keep, so the dialog only shows a
		// summary.
		boolean todosNoReutilizables = listInvoice.stream().noneMatch((inv) 
				-> "Disponible".equalsIgnoreCase(inv.getEstado()));
		String titulo = todosNoReutilizables ? "Resumen de comprobantes:" :
			"Seleccione los comprobantes que desea mantener disponibles para ser utilizados otra vez:";

		FacturasPendientesLocalDialog dialog = new FacturasPendientesLocalDialog(PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow().getShell(), listInvoice, idFacturasSeleccionadas, titulo);
		Integer ret = dialog.show();

		Collection<Valor> valores = new ArrayList<Valor>();
		for (Long id : facturasAcumuladas.keySet()) {
			boolean deberiaSerRepuesto = ret==0 && idFacturasSeleccionadas.contains(id);
			Valor valorFresh = (Valor) getCoreManager().getValorManager().findById(id);
			if (valorFresh != null && Boolean.TRUE.equals(valorFresh.getRepuesto()) != deberiaSerRepuesto) {
				valorFresh.setRepuesto(deberiaSerRepuesto);
				valores.add(valorFresh);
			}
		}
		if (!valores.isEmpty()) {
			try {
				getController().save(valores);
			} catch (ValidationException e) {
				logger.error("Error al actualizar la marca 'repuesto' de los comprobantes", e);
			}
		}
	}

	private void logEstadoItemsPedido(String titulo) {
		EstadoItemsPedidoLogger.log(logger, titulo, getItemsPedidosGridRows().getGridRows());
	}

	/**
	 * The invoice's item collection is initialized before items are added to it. With no items the
	 * method returns early and does not initialize.
	 */
	private void reparentarItemsValor(Factura facturaFresh, Collection<ItemValor> items) {
		if (items.isEmpty()) { return; }
		getValorManager().initialize(facturaFresh, facturaFresh.getItemsValor());
		for (ItemValor iv : items) {
			facturaFresh.addItemValor(iv);
		}
	}

	/**
	 * Re-reads the invoice by id and works on that fresh instance. It saves the invoice only when
	 * new items were added, then saves each touched order once. Any failure clears the factura
	 * link on all touched items in memory. The invoice save that already ran is not rolled back
	 * here.
	 */
	private boolean persistirFacturaConItemsNuevos(Factura factura, Collection<ItemValor> itemsNuevos,
			List<ItemPedido> itemsTocados) {
		try {
			Valor valorFresh = (Valor) getCoreManager().getValorManager().findById(factura.getId());
			if (!(valorFresh instanceof Factura)) {
				logger.error("No se encontró la Factura para guardar sus ítems. id=" + factura.getId());
				revertirFacturaItemsPedido(itemsTocados);
				return false;
			}
			Factura facturaFresh = (Factura) valorFresh;

			if (!itemsNuevos.isEmpty()) {
				reparentarItemsValor(facturaFresh, itemsNuevos);
				getController().save(facturaFresh, true, false);
			}

			// Grouping by order means one save per order, done in the order the orders first
			// appear in itemsTocados.
			Map<Pedido, List<ItemPedido>> itemsPorPedido = new LinkedHashMap<>();
			for (ItemPedido ip : itemsTocados) {
				ItemValorPedido ivp = ip.getItemValorPedido();
				if (ivp == null) { continue; }
				// Only links that already point to an invoice are moved to the fresh instance.
				// Unlinked items stay unlinked.
				if (ivp.getFactura() != null) {
					ivp.setFactura(facturaFresh);
				}
				List<ItemPedido> itemsDelPedido = itemsPorPedido.get(ip.getPedido());
				if (itemsDelPedido == null) {
					itemsDelPedido = new ArrayList<>();
					itemsPorPedido.put(ip.getPedido(), itemsDelPedido);
				}
				itemsDelPedido.add(ip);
			}
			for (Map.Entry<Pedido, List<ItemPedido>> entry : itemsPorPedido.entrySet()) {
				entry.getKey().addObjetosAdicionales(entry.getValue());
				getController().save(entry.getKey(), false, false);
			}

			// Reloads the invoice after the saves. putIfAbsent keeps any entry already in
			// facturasDigitales. Both branches return true.
			Valor valorActualizado = (Valor) getCoreManager().getValorManager().findById(factura.getId());
			if (valorActualizado instanceof Factura) {
				facturasDigitales.putIfAbsent(valorActualizado.getId(), (Factura) valorActualizado);
				return true;
			} else {
				logger.warn("valorActualizado no es Factura tras save. id=" + factura.getId());
				facturasDigitales.putIfAbsent(facturaFresh.getId(), facturaFresh);
				return true;
			}
		} catch (ValidationException e) {
			revertirFacturaItemsPedido(itemsTocados);
			logger.error(new StringBuilder("Error al guardar ítems del comprobante: ").
					append(factura.getCodificacion()).toString(), e);
			NotifierDialog.notify(MessagesManager.tra("@@Error"),
					"No se pudieron guardar los ítems del comprobante " + factura.getCodificacion() + ". "
							+ "Reintente o consulte al administrador.",
					NotificationType.ERROR);
			return false;
		} catch (Exception e) {
			revertirFacturaItemsPedido(itemsTocados);
			logger.error("Error inesperado al guardar ítems del comprobante: " + factura.getCodificacion(), e);
			NotifierDialog.notify(MessagesManager.tra("@@Error"), "Error inesperado al guardar",
					NotificationType.ERROR);
			return false;
		}
	}

	/**
	 * Sets the factura to null on every touched item that has an ItemValorPedido, including links
	 * that existed before the call.
	 */
	private void revertirFacturaItemsPedido(List<ItemPedido> itemsTocados) {
		for (ItemPedido ip : itemsTocados) {
			ItemValorPedido ivp = ip.getItemValorPedido();
			if (ivp != null) { ivp.setFactura(null); }
		}
	}

	/**
	 * Builds the invoice items for this single order row and persists them. Returns false if
	 * anything fails.
	 */
	private boolean agregarItemAFacturaSinItemDesdeEnter(ItemPedidoRecibidoGridRow row, Factura factura) {
		logEstadoItemsPedido("#272482 - Enter Nro.Factura " + factura.getCodificacion() + " - Antes de persistir");

		Collection<ItemValor> itemsNuevos = FacturaDigitalHelper.sintetizarItemsFactura(
				getCoreManager(), getProductoManager(), factura, Collections.singletonList(row.getItemPedido()));

		return persistirFacturaConItemsNuevos(factura, itemsNuevos, Collections.singletonList(row.getItemPedido()));
	}

	/**
	 * Runs from the invoice dialog. It re-reads the selection and replaces
	 * pedidoPendienteSeleccionado.
	 */
	private void agregarFacturasDigitalesFaltantesCallback(
			BusquedaComprobantesLocalesHelper bclHelper, FacturasPendientesLocalDialog dialog) {
		if (modoConsulta()) { return ; }
		List<Pedido> pedidos = getPedidosSeleccionados();
		if (pedidos.isEmpty()) {
			NotifierDialog.notify("@@DigitalInvoiceSearch",
					"@@YouMustSelectAtLeast1OrderToReceive", NotificationType.INFO);
			return;
		}
		pedidoPendienteSeleccionado = pedidos.get(0);
		getNodoPorEntidadManager().initialize(pedidoPendienteSeleccionado, pedidoPendienteSeleccionado.getEntidadHeavy());

		FacturaDigitalDatosNodo fdDatosNodo = obtenerServicioConsultaFacturaDigital(pedidoPendienteSeleccionado);

			// Either an entity code or a user is enough. Without both, or without node data,
			// nothing is requested from the API.
			if (fdDatosNodo == null
					|| (StringUtils.isBlank(fdDatosNodo.getCodigoEntidad()) && StringUtils.isBlank(fdDatosNodo.getUsuario()))) {
				NotifierDialog.notify(
						"@@DigitalInvoiceSearch", 
						"@@TheDigitalInvoiceValueEntityIsNotConfigured", 
						NotificationType.WARN
				);
			} else {
				bclHelper.agregarFaltantesDesdeApi(dialog, fdDatosNodo);
		}
	}

}
