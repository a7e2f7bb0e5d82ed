package com.brinovik.ftpos.plugin.ventas.operacion;

import com.ia.wf.forms.MessagesManager;
import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.ftpos.commons.RCPUtils;
import com.brinovik.ftpos.commons.dialog.OptionDialog;
import com.brinovik.ftpos.commons.event.SelectTipoEmisionEvent;
import com.brinovik.ftpos.commons.notifier.NotificationType;
import com.brinovik.ftpos.commons.notifier.NotifierDialog;
import com.brinovik.ftpos.commons.publisher.EventHandler;
import com.brinovik.ftpos.commons.publisher.Publisher;
import com.brinovik.ftpos.commons.search.tipo.operacion.TipoOperacionSearchGridRow;
import com.brinovik.ftpos.commons.search.valor.ComprobanteSearchAccion;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.gestion.entidad.modelo.EntidadRelacion;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapter;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapterConvenio;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapterPreciosPatagonicos;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.operaciones.modelo.OperacionValor;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion;
import com.brinovik.ftpos.parametro.Parametro;
import com.brinovik.ftpos.plugin.ventas.cliente.event.ClienteReciboEvent;
import com.brinovik.ftpos.plugin.ventas.cliente.event.EntidadComprobanteChange;
import com.brinovik.ftpos.plugin.ventas.cliente.event.HistoricoClienteEvent;
import com.brinovik.ftpos.plugin.ventas.cliente.event.ObservacionTickets;
import com.brinovik.ftpos.plugin.ventas.cliente.event.PrintPreviewEvent;
import com.brinovik.ftpos.plugin.ventas.cliente.event.SumaTicketsEvent;
import com.brinovik.ftpos.plugin.ventas.dialog.controlmercaderia.PostCMPOrigen;
import com.brinovik.ftpos.plugin.ventas.itemvalor.ItemValorView;
import com.brinovik.ftpos.plugin.ventas.itemvalor.event.TipoPrecioVentaConfiguradoChange;
import com.brinovik.ftpos.plugin.ventas.model.OperacionModel;
import com.brinovik.ftpos.plugin.ventas.operacion.event.OperacionLoad;
import com.brinovik.ftpos.plugin.ventas.operacion.event.OperacionReset;
import com.brinovik.ftpos.plugin.ventas.operacion.event.RescateOperacionTemporal;
import com.brinovik.ftpos.plugin.ventas.operacion.event.ResolveCommand;
import com.brinovik.ftpos.plugin.ventas.producto.event.ConsultaStockDepositosEvent;
import com.brinovik.ftpos.plugin.ventas.producto.event.InterconsultaStockEvent;
import com.brinovik.ftpos.plugin.ventas.search.valor.ComprobanteSearchResult;
import com.brinovik.ftpos.plugin.ventas.search.valor.ComprobanteTemporalSearchDialog;
import com.brinovik.ftpos.plugin.ventas.totales.OperacionValorGridRow;
import com.brinovik.ftpos.plugin.ventas.totales.event.OperacionValorGridRowAdd;
import com.brinovik.ftpos.plugin.ventas.totales.event.TotalesFormaPagoDeleted;
import com.brinovik.ftpos.plugin.ventas.totales.event.TotalesMontoPrincipalChange;
import com.brinovik.ftpos.valores.formaPago.modelo.Billete;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftpos.valores.receta.modelo.Receta;
import com.brinovik.ftpos.valores.receta.modelo.RecetaPrecioBase;
import com.brinovik.ftpos.valores.tipoValor.modelo.SubTipoValor;
import com.brinovik.ftpos.valores.tipoValor.modelo.TipoValor;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadComercial;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoPorEntidad;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import org.apache.log4j.Logger;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.contexts.IContextActivation;
import org.eclipse.ui.contexts.IContextService;

public class OperacionController {

   private transient Logger logger = Logger.getLogger(OperacionController.class);
	
	private OperacionModel modelFacturador;

	private ICoreManager coreManager;

	private List<AccionPendiente> operacionesPendientes;

	protected String contextIdMultiplesDepositos = "com.brinovik.ftpos.plugin.ventas.PerspectiveVentas.OperacionController.MultiplesDepositos";

	private IContextActivation contextMultiplesDepositos = null;

	private boolean isCancelaRecibo = false;

	
	protected void addHandlerForInterconsultaStockEvent() {
		Publisher.addHandler(new EventHandler<InterconsultaStockEvent>(InterconsultaStockEvent.class) {
			@Override
			public void runEvent(InterconsultaStockEvent e) {
				// The stock query runs off the event thread. The busy flag is set and cleared on
				// that worker thread, around the query.
				new Thread(() -> {
					RCPUtils.imBusy(true);
					interconsultaStock();
					RCPUtils.imBusy(false);
				}, "Invocador de Interconsulta de Stock").start();
			}
		});
	}

	
	public void activateMultiplesDepositosContext() {
		boolean usaMultiplesDepositos = Parametro.getManagerInstance().getUsaMultiplesDepositos();
		// Activates only when the parameter is on, nothing is active yet, and the id keeps its
		// expected prefix. Any other case deactivates, so repeated calls never stack activations.
		if (usaMultiplesDepositos && contextMultiplesDepositos == null && contextIdMultiplesDepositos != null
				&& contextIdMultiplesDepositos.startsWith("com.brinovik.ftpos.plugin.ventas.PerspectiveVentas.OperacionController")) {
			contextMultiplesDepositos = getContextService().activateContext(contextIdMultiplesDepositos);
		} else {
			deactivateMultiplesDepositosContext();
		}
	}

	
	private void deactivateMultiplesDepositosContext() {
		if (contextMultiplesDepositos != null) {
			getContextService().deactivateContext(contextMultiplesDepositos);
			// The handle is cleared so a later call to activateMultiplesDepositosContext can
			// activate again.
			contextMultiplesDepositos = null;
		}
	}

	
	protected IContextService getContextService() {
		return (IContextService) PlatformUI.getWorkbench().getService(IContextService.class);
	}

	
	protected void addHandlerForConsultaStockDepositosEvent() {
		Publisher.addHandler(new EventHandler<ConsultaStockDepositosEvent>(ConsultaStockDepositosEvent.class) {
			@Override
			public void runEvent(ConsultaStockDepositosEvent e) {
				consultaStockDepositos();
			}
		});
	}

	
	protected void addHandlerForHistoricoClienteEvent() {
		Publisher.addHandler(new EventHandler<HistoricoClienteEvent>(HistoricoClienteEvent.class) {
			@Override
			public void runEvent(HistoricoClienteEvent e) {
				historicoCliente();
			}
		});
	}

	
	protected void addHandlerForSumaTicketsEvent() {
		Publisher.addHandler(new EventHandler<SumaTicketsEvent>(SumaTicketsEvent.class) {
			@Override
			public void runEvent(SumaTicketsEvent e) {
				sumarTickets();
			}
		});
	}

	
	protected void addHandlerForObservacionTickets() {
		Publisher.addHandler(new EventHandler<ObservacionTickets>(ObservacionTickets.class) {
			@Override
			public void runEvent(ObservacionTickets e) {
				observacionTickets();
			}
		});
	}

	
	protected void addHandlerForResolveCommand() {
		Publisher.addHandler(new EventHandler<ResolveCommand>(ResolveCommand.class) {
			@Override
			public void runEvent(ResolveCommand event) {
				// The event source carries the command text, and the result is written back onto
				// the same event for the sender to read.
				boolean validCommand = resolveCommand((String) event.getSource());
				event.setValidCommand(validCommand);
			}
		});
	}

	
	protected void addHandlerForEntidadComprobanteChange() {
		Publisher.addHandler(new EventHandler<EntidadComprobanteChange>(EntidadComprobanteChange.class) {
			@Override
			public void runEvent(EntidadComprobanteChange e) {
				verificarTX((EntidadComercial) e.getSource());
			}

			@Override
			public void postEvent(EntidadComprobanteChange e) {
				OperacionModel model = modelFacturador;
				EntidadRelacion convenio = null;
				List<EntidadRelacion> convenios = obtenerConvenios((EntidadComercial) e.getSource());
				ItemValorView itemValorView = (ItemValorView) RCPUtils.findView(ItemValorView.ID);
				// Auto focus stays off while the convenio selection and price updates run, and is
				// turned back on only at the end of the normal path.
				itemValorView.setAutoFocus(false);
				logger.info("Se desactiva el AutoFoco en ITEM VALOR VIEW");
				logger.info("El foco lo tiene: " + RCPUtils.getFocusControl());
				// This defaults to true and becomes false only when the customer's node says
				// "never". Any failure to read the node keeps the default.
				boolean compraCtaCte = true;
				try {
					EntidadComercial cliente = (EntidadComercial) e.getSource();
					if (NodoPorEntidad.CompraCuentaCorriente.isNunca(cliente.getNodoPorEntidad().getCompraCuentaCorriente()))
						compraCtaCte = false;
				} catch (Exception e1) {
					// si no se puede determinar, se asume que compra en cuenta corriente
				}
				// Cleared before elegirConveniosCliente, which can set it. A value left over from
				// an earlier event would otherwise reset this operation.
				isCancelaRecibo = false;
				convenio = elegirConveniosCliente(convenios, compraCtaCte);
				// Pending UI events are flushed before the reset, and the remaining customer setup
				// is skipped.
				if (isCancelaRecibo) {
					RCPUtils.doEvents();
					Publisher.pushEvent(new OperacionReset(true));
					return;
				}
				// Order matters: the convenio is applied first, then delivery, the price-type
				// change, IIBB perception, and finally the switch to factura.
				agregarConvenioCliente(convenio);
				envioDomicilio(model.getOperacion());
				Publisher.pushEvent(new TipoPrecioVentaConfiguradoChange((Entidad) e.getSource()));
				aplicarPercepcionIIBB();
				cambiarAFactura();
				RCPUtils.doEvents();
				itemValorView.setAutoFocus(true);
				logger.info("Se activa el AutoFoco en ITEM VALOR VIEW");
				logger.info("El foco lo tiene: " + RCPUtils.getFocusControl());
			}
		});
	}

	
	protected void addHandlerForClienteReciboEvent() {
		Publisher.addHandler(new EventHandler<ClienteReciboEvent>(ClienteReciboEvent.class) {
			@Override
			public void runEvent(ClienteReciboEvent e) {
				EntidadComercial entidadComercialCliente = (EntidadComercial) e.getSource();
				generarRecibo(entidadComercialCliente, e);
			}
		});
	}

	
	protected void addHandlerForRescateOperacionTemporal() {
		Publisher.addHandler(new EventHandler<RescateOperacionTemporal>(RescateOperacionTemporal.class) {
			@Override
			public void runEvent(RescateOperacionTemporal evt) {
				// Limits are filled before the confirmation check, even when no operation exists.
				Operacion operacion = modelFacturador.getOperacion();
				fillLimitesOperacion(operacion);
				boolean pedirTT = false;
				// con una operación en curso se pide confirmación antes de rescatar
				if (operacion != null && operacion.getId() == null && modelFacturador.isConfirmPossible()) {
					if (OptionDialog.openConfirm(MessagesManager.tra("@@com.brinovik.ftpos.plugin.ventas.cliente.ExistenOperacionesCurso"),
							MessagesManager.tra("@@com.brinovik.ftpos.plugin.ventas.cliente.rescate.DeseaContinuarRescate")))
						pedirTT = true;
				} else {
					pedirTT = true;
				}
				if (pedirTT) {
					// With no current operation, the dialog is opened without a sub-type filter.
					SubTipoValor stv = operacion == null ? null
							: modelFacturador.getOperacion().getComprobante().getSubTipoValor();
					ComprobanteTemporalSearchDialog dialog = obtenerComprobanteTemporalSearchDialog();
					ComprobanteSearchResult res = dialog.show(stv);
					if (ComprobanteSearchAccion.CONFIRMACION_MASIVA.equals(res.getAction())) {
						confirmacionMasiva(res);
					} else if (esAccionControlProductosMultiple(res)) {
						PostCMPOrigen origenAccion = esAccionRescate(res.getAction())
								? PostCMPOrigen.INDIVIDUAL : PostCMPOrigen.AMBOS;
						realizarAccionComprobanteControlProductosMultiple(res.getRows(), true, origenAccion);
					} else {
						ComprobanteSearchAccion accionRes = res.getAction();
						// Any earlier pending list is replaced. Every selected row gets the same
						// action, and the rows are processed one at a time.
						operacionesPendientes = res.getRows().stream()
								.map(row -> new AccionPendiente(row, accionRes)).collect(Collectors.toList());
						procesarSiguienteOperacionPendiente();
					}
				}
			}

			// Runs before runEvent. Cancelling here keeps the rescue dialog from opening while
			// online validations are still unreversed.
			@Override
			public void preEvent(RescateOperacionTemporal evt) {
				Operacion operacion = modelFacturador.getOperacion();
				if (existenValidacionesPendientes(operacion)) {
					NotifierDialog.notify("@@OnlineValidation", MessagesManager.tra("@@ThereAreUnreversedTransactions"),
							NotificationType.WARN);
					evt.cancelar();
				}
			}
		});
	}

	
	protected void addHandlerForPrintPreviewEvent() {
		Publisher.addHandler(new EventHandler<PrintPreviewEvent>(PrintPreviewEvent.class) {
			@Override
			public void runEvent(PrintPreviewEvent evt) {
				showPrintPreview((TipoOperacion.FormaCierre) evt.getSource());
			}
		});
	}

	
	protected void addHandlerForSelectTipoEmisionEvent() {
		Publisher.addHandler(new EventHandler<SelectTipoEmisionEvent>(SelectTipoEmisionEvent.class) {
			@Override
			public void runEvent(SelectTipoEmisionEvent e) {
				openTipoEmisionSearchDialog((TipoOperacionSearchGridRow) e.getSource());
			}
		});
	}

	
	protected void addHandlerForOperacionValorGridRowAdd() {
		Publisher.addHandler(new EventHandler<OperacionValorGridRowAdd>(OperacionValorGridRowAdd.class) {
			@Override
			public void postEvent(OperacionValorGridRowAdd event) {
				// Only unsaved values with a non-zero amount trigger cloning. A row whose valor
				// already has an id, or whose amount is zero or absent, is skipped.
				if (((OperacionValorGridRow) event.getSource()).getOperacionValor().getValorUnico().getId() != null)
					return;
				OperacionValorAdapter operacionValor = ((OperacionValorGridRow) event.getSource()).getOperacionValor();
				if (BigDecimalUtils.zero(operacionValor != null ? operacionValor.getMontoPrincipal() : BigDecimal.ZERO))
					return;
				clonarOperacionIgnorandoTemporalAnterior(modelFacturador);
			}
		});
	}

	
	protected void addHandlerForTotalesFormaPagoDeleted() {
		Publisher.addHandler(new EventHandler<TotalesFormaPagoDeleted>(TotalesFormaPagoDeleted.class) {
			@Override
			public void postEvent(TotalesFormaPagoDeleted event) {
				clonarOperacionIgnorandoTemporalAnterior(modelFacturador);
			}
		});
	}

	
	protected void addHandlerForTotalesMontoPrincipalChange() {
		Publisher.addHandler(new EventHandler<TotalesMontoPrincipalChange>(TotalesMontoPrincipalChange.class) {
			@Override
			public void runEvent(TotalesMontoPrincipalChange e) {
				// Only an unsaved Billete with a non-zero amount counts as a change to the rescued
				// receipt.
				Valor billete = ((OperacionValorGridRow) e.getSource()).getOperacionValor().getValorUnico();
				if (billete instanceof Billete && billete.getId() == null
						&& BigDecimalUtils.nonZero(billete.getMontoPrincipal()))
					clonarOperacionIgnorandoTemporalAnterior(modelFacturador);
			}
		});
	}

	
	protected void addHandlerForTipoPrecioVentaConfiguradoChange() {
		Publisher.addHandler(new EventHandler<TipoPrecioVentaConfiguradoChange>(TipoPrecioVentaConfiguradoChange.class) {
			@Override
			public void postEvent(TipoPrecioVentaConfiguradoChange e) {
				// Base-price recipes are only needed for the sale-plus-base-price recipe price
				// type.
				if (NodoPorEntidad.TipoPrecio.isVentaMasRecPB(modelFacturador.getOperacion().getTipoPrecioVentaConfigurado()))
					crearOActualizarRecetaPrecioBase(modelFacturador);
			}
		});
	}

  /**
   * Takes a copy of a rescued temporary operation and swaps it into the model, so the receipt that
   * was loaded is treated as replaced rather than edited in place. It does nothing unless there is
   * a comprobante, it is TEMPORAL, the rescued operation is not being ignored, and no clone has
   * been made yet.
   */
  public void clonarOperacionIgnorandoTemporalAnterior(OperacionModel model) {
		try {
			
			if (model.getComprobante() == null)
				return;
			
			if(!model.getComprobante().isEstadoTEMPORAL())
				return;
			

			if (model.getIgnorarOperacionRescatada())
				return;

			
			if (model.isClonarOperacionTemporal())
				return;
			
			Operacion operacion = model.getOperacion();
			
			// The copy is taken from the current operation before any later step changes the
			// model. If the checks below return early, the copy is simply dropped.
			Operacion opCopia = 
					coreManager.getOperacionManager().obtenerCopiaOperacion(operacion, operacion.getTipoOperacion(), null, true, false, true, true);
			
			
			// Cloning only applies when exactly one operation was rescued and it has been saved,
			// meaning it has an id.
			if(model.getUnicaOperacionRescatada() == null 
					|| model.getUnicaOperacionRescatada().getId() == null
					)
				return;
			
			Operacion operacionRescatada = (Operacion) coreManager.getOperacionManager().findById(
				model.getUnicaOperacionRescatada().getId());
				
			// SI LA OPERACION RESCATADA ES DE TIPO GENERAR CANASTO NO SE CLONA
			if (TipoOperacion.ID_GENERAR_CANASTO.equals(operacionRescatada.getTipoOperacion().getId()))
				return;
			
			
			coreManager.getOperacionManager().initializeAll(operacionRescatada);
			// The list of rescued operations is replaced by this freshly loaded and fully
			// initialized instance.
			model.setOperacionesRescatadas(Arrays.asList(operacionRescatada));
						
			coreManager.getOperacionManager().reasociarValoresInformativos(operacionRescatada, opCopia);						
			noPisarDatosCreacion(opCopia);					
			opCopia.setRescateTemporal(true);
				
			// This sets the clone flag, so later calls return at the isClonarOperacionTemporal
			// check and the copy is made at most once per rescue.
			clonarTemporal(model);
				
			model.setOperacion(opCopia);
				
			// Only the facturador model announces the reload. Other models are updated without an
			// event.
			if (isModelFacturador(model))
				Publisher.pushEvent(new OperacionLoad(model));
				
					
		}
		
		catch (Exception e) {
			e.printStackTrace();
			logger.error(e);
		}
		
	}
 

	
	/**
	 * Shows the warning only once per model, because the flag is set before the notice. The model
	 * must have a first rescued operation with a comprobante.
	 */
	protected void ignorarRescatada(OperacionModel model) {
		if (model.getIgnorarOperacionRescatada())
			return;
		
		model.setIgnorarOperacionRescatada(true);
		NotifierDialog.notify("@@Receipt", 				                       MessagesManager.tra(
			"@@DueToTheChangesTheOriginalReceiptWillBeReversed", 
				 new String[]{model.getPrimeraOperacionRescatada().getComprobante().toString()}), 
				 NotificationType.WARN);
	}
	
	
	/**
	 * Same one-time rule as ignorarRescatada, but it marks the operation for cloning. Requires a
	 * first rescued operation with a comprobante.
	 */
	protected void clonarTemporal(OperacionModel model) {

		if (model.isClonarOperacionTemporal())
			return;
		
		model.setClonarOperacionTemporal(true);
		
		NotifierDialog.notify("@@Receipt",
			MessagesManager.tra(
				"@@DueToTheChangesTheOriginalReceiptWillBeReversed", 
				new String[]{model.getPrimeraOperacionRescatada().getComprobante().toString()}), 
				NotificationType.WARN);
		
	}
	
	
	/**
	 * Adds at most one base-price recipe per recipe entity. Existing RecetaPrecioBase values are
	 * kept out of the loop by the second instanceof check.
	 */
	private void crearOActualizarRecetaPrecioBase(OperacionModel model) {
		
		for (OperacionValor ov: model.getOperacion().getOperacionesValor()) {
			Valor valor = ov.getValor();
			if (valor instanceof Receta 
					&& !(valor instanceof RecetaPrecioBase)) {
				Receta receta = (Receta) valor;
				RecetaPrecioBase recetaPrecioBase = buscarRecetaPrecioBase(model, receta);	

				if (recetaPrecioBase == null) 
					crearRecetaPrecioBase(model, receta);
			}
		}
		
	}

	
	/**
	 * Matching is by entidad id. Operation values are searched first and then patagonic-price
	 * convenios, and the first match wins. Returns null when neither has one.
	 */
	private RecetaPrecioBase buscarRecetaPrecioBase(OperacionModel model, Receta receta) {
		
		
		for (OperacionValor ov : model.getOperacion().getOperacionesValor()) {
			Valor valor = ov.getValor();
			if (valor instanceof RecetaPrecioBase
					&& valor.getEntidad().getId().equals(receta.getEntidad().getId())) {
				return (RecetaPrecioBase) valor;
			}
		}
		
		// La receta precio base también puede estar cargada como convenio de precios patagónicos
		for (OperacionValorAdapterConvenio ovac : model.getOperacionAdapter().getConvenios()) {
			if (ovac instanceof OperacionValorAdapterPreciosPatagonicos) {
				OperacionValorAdapterPreciosPatagonicos ovaPP = (OperacionValorAdapterPreciosPatagonicos) ovac;
				if (ovaPP.getOVARecetaPrecioBase()!=null
						&& ovaPP.getOVARecetaPrecioBase().getEntidad().getId().equals(receta.getEntidad().getId()))
					return (RecetaPrecioBase) ovaPP.getOVARecetaPrecioBase().getConvenioUnico();
			} 
		}
		return null;
	}
	
	
	/**
	 * The new value copies the recipe's properties and items and is attached to the adapter of the
	 * recipe's operation value. That adapter must be an OperacionValorAdapterPreciosPatagonicos,
	 * or the cast fails.
	 */
	private void crearRecetaPrecioBase(OperacionModel model, Receta receta) {
		RecetaPrecioBase recPB = 
				(RecetaPrecioBase)coreManager.getValorManager().crearValor(TipoValor.ID_RECETA_PRECIO_BASE);
		recPB.copyPropertiesFrom(receta);
		coreManager.getOperacionManager().copiarItems(recPB, receta.getItemsReceta(), true, false);
		
		
		OperacionValor ovReceta =  model.getOperacion().getOperacionValor(receta);
		OperacionValorAdapterPreciosPatagonicos ovaPP = 
				(OperacionValorAdapterPreciosPatagonicos) model.getOperacionAdapter().find(ovReceta);		
		ovaPP.setRecetaPrecioBase(recPB, true);
	}
	
}
