package com.brinovik.ftpos.plugin.ventas.operacion;

import com.ia.wf.forms.MessagesManager;
import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.ftpos.commons.RCPUtils;
import com.brinovik.ftpos.commons.config.ApplicationConfigurations;
import com.brinovik.ftpos.commons.dialog.OptionDialog;
import com.brinovik.ftpos.commons.notifier.NotificationType;
import com.brinovik.ftpos.commons.notifier.NotifierDialog;
import com.brinovik.ftpos.commons.publisher.Publisher;
import com.brinovik.ftpos.commons.search.tipo.operacion.TipoOperacionSearchDialog;
import com.brinovik.ftpos.commons.search.tipo.operacion.TipoOperacionSearchGridRow;
import com.brinovik.ftpos.commons.search.valor.ComprobanteItemGridRow;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.operacion.manager.OperacionAdapter;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.operaciones.modelo.OperacionValor;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion;
import com.brinovik.ftpos.plugin.ventas.dialog.ConfirmacionMasivaDialog;
import com.brinovik.ftpos.plugin.ventas.model.OperacionModel;
import com.brinovik.ftpos.plugin.ventas.model.TipoOperacionVentaProvider;
import com.brinovik.ftpos.plugin.ventas.operacion.event.TipoOperacionChanged;
import com.brinovik.ftpos.plugin.ventas.prototipo.event.PrototipoItemValorSelection;
import com.brinovik.ftpos.plugin.ventas.prototipo.event.PrototipoValorSelection;
import com.brinovik.ftpos.plugin.ventas.totales.event.FormaDePagoEdition;
import com.brinovik.ftpos.prototipo.manager.IPrototipoCoreManager;
import com.brinovik.ftpos.valores.comprobante.modelo.ControlMercaderiaHelper;
import com.brinovik.ftpos.valores.comprobante.modelo.DatosControlMercaderia;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftpos.valores.receta.modelo.Receta;
import com.brinovik.ftpos.valores.tipoValor.modelo.TipoValor;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadComercial;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

public class OperacionController {
	private transient Logger logger = Logger.getLogger(OperacionController.class);
	
	private OperacionModel modelFacturador;
	private DatosControlMercaderia datosControlMercaderiaCanastoPendiente = null;
	private ICoreManager coreManager;
	private TipoOperacionVentaProvider tipoOperacionProvider;
	
	
	private boolean realizarAccionComprobanteConfirmacionMasivaPreparada(List<OperacionParaConfirmar> operacionesPreparadas) {
		// A one-element array lets the lambda passed to BusyIndicator hand its result back to this
		// method.
		final boolean[] resultado = { true };
		BusyIndicator.showWhile(Display.getCurrent(), () -> {
			try {
				ConfirmacionMasivaDialog dialog = new ConfirmacionMasivaDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), operacionesPreparadas, 
						OperacionController.this.coreManager, getValidacionOnlineController());
				// Only a return code of 0 counts as accepted; any exception while building or
				// opening the dialog also yields false.
				resultado[0] = dialog.open() == 0;
			} catch (Exception e) {
				resultado[0] = false;
				logger.error(e.getMessage(), e);
			}
		});
		
		return resultado[0];
	}
	
	private void cargarOperacionForzandoRecalculoConvenios(Operacion operacion) {
		// Pending canasto control data is cleared before another operation is loaded.
		this.datosControlMercaderiaCanastoPendiente = null;
		List<TipoOperacion> tipoOperacionesVisibles = this.tipoOperacionProvider.getOperacionesPosibles(operacion.getComprobante());
		
		eliminarTipoOperacion(tipoOperacionesVisibles, TipoOperacion.ID_EMITIR_EVENTO);
		eliminarTipoOperacion(tipoOperacionesVisibles, TipoOperacion.ID_NOTA_MANUAL);
		eliminarTiposOperaciones(tipoOperacionesVisibles, operacion);
		
		TipoOperacion tipoOp = null;
		
		// When the configuration is SIEMPRE, the branch-transfer type is chosen without asking. If
		// that type is not among the visible ones, the user is still asked to pick one.
		if(EntidadComercial.TransferenciaSucursal.SIEMPRE.equals(getConfTxDeOperacion(operacion))) {
			tipoOp = tipoOperacionesVisibles.stream().filter(t -> TipoOperacion.ID_EMITIR_TRANSFERENCIA_SUCURSAL.equals(t.getId())).findFirst().orElse(null);
		}
		
		if(tipoOp == null) {
			// With no selectable types the load ends silently.
			if(tipoOperacionesVisibles.isEmpty()) return;
			
			TipoOperacionSearchDialog dialog = new TipoOperacionSearchDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), tipoOperacionesVisibles);
			TipoOperacionSearchGridRow row = (TipoOperacionSearchGridRow) (Object) dialog.show();
			
			// A cancelled dialog leaves the current operation untouched.
			if(row == null) return;
			
			tipoOp = (TipoOperacion) (Object) row.getTipo();
		}
		
		coreManager.getOperacionManager().getTipoOperacionManager().setTipoEmisionSiCorresponde(tipoOp, tipoOp.getTipoEmision());
		
		if(!validarPermisosOperacion(operacion, tipoOp, false)) return;
		
		initializeOperacionData(operacion, false);
		modelFacturador.setOperacion(operacion);
		
		// The extra objects and the goods-control data are read from the incoming operation before
		// the type-change event is processed. They are then reapplied to whatever operation the
		// model holds once the events have run.
		Collection<Object> objetosAdicionales = operacion.getObjetosAdicionales();
		
		DatosControlMercaderia datosControl = ControlMercaderiaHelper.get(operacion.getComprobante());
		
		Publisher.pushEvent(new TipoOperacionChanged(tipoOp));
		
		RCPUtils.doEvents();
		
		modelFacturador.getOperacion().addObjetosAdicionales(objetosAdicionales);
		
		if(datosControl != null) {
			ControlMercaderiaHelper.set(modelFacturador.getOperacion().getComprobante(), datosControl);
		}
		
		Publisher.pushEvent(new FormaDePagoEdition<>());
	}
	
	private boolean tieneProductosSinControlar(Valor comprobante) {
		for(ItemValor item: comprobante.getItemsValor()) {
			// An item is uncontrolled when its controlled quantity is null or zero, or below its
			// quantity. For example, quantity 5 with 3 controlled returns true. An empty
			// comprobante returns false.
			if(BigDecimalUtils.nullOrZero(item.getCantidadControlada()) || BigDecimalUtils.lowerThan(item.getCantidadControlada(), item.getCantidad())) {
				return true;
			}
		}
		
		return false;
	}
	
	private TipoOperacion obtenerOperacionAnulacionTemporal(Operacion operacion, boolean clonar) {
		if(operacion == null || operacion.getComprobante() == null) {
			return null;
		}
		
		Valor comprobante = operacion.getComprobante();
		
		// Only TEMPORAL or PENDIENTE comprobantes with a known type get a type here. With clonar
		// set, the clone type is returned, otherwise the annulment type.
		if ((comprobante.isEstadoTEMPORAL() || comprobante.isEstadoPENDIENTE()) && operacion.getTipoOperacion() != null && this.tipoOperacionProvider != null) {
			Long idTipoOperacion = operacion.getTipoOperacion().getId();
			
			if (idTipoOperacion == null) {
				return null;
			}
			
			return clonar ? this.tipoOperacionProvider.getTipoOperacionClonarTempPend(idTipoOperacion) : this.tipoOperacionProvider.getTipoOperacionAnulacion(idTipoOperacion);
		} else {
			return null;
		}
	}
	
	private TipoOperacion obtenerOperacionAnulacionTemporalOrPresupuesto(Operacion operacion) {
		TipoOperacion operacionAnulacionTemporal = obtenerOperacionAnulacionTemporal(operacion, false);

		if (operacionAnulacionTemporal != null) {
			return operacionAnulacionTemporal;
		}
		
		Long idTipoOperacion = operacion.getTipoOperacion().getId();
		
		// A budget gets its annulment type whatever the comprobante state.
		if (TipoOperacion.ID_EMITIR_PRESUPUESTO.equals(idTipoOperacion)) {
			return this.tipoOperacionProvider.getTipoOperacionAnulacion(idTipoOperacion);
		} else {
			return null;
		}
	}
	
	protected void initializeOperacionData(Operacion operacion, boolean actualizarPrecios) {
		this.coreManager.getOperacionManager().initializeAll(operacion);
		this.coreManager.getItemValorManager().inicializarPrecios(operacion.getComprobante().getItemsValor(), false);
	}
	
	private Operacion emitirValorOperacion(Operacion operacion, Set<? extends ItemValor> itemsValor, TipoOperacion.FormaCierre formaCierre, Long idtipoOperacion) throws Exception {
		Valor comprobanteAnterior = operacion.getComprobante();
		// No vale is built from an annulling comprobante.
		if(comprobanteAnterior.isAnulador()){
			return null;
		}
		
		TipoOperacion tipoOperacion = this.getOperacionParaFormaCierre(formaCierre, idtipoOperacion);
		
		// When the closing form yields no specific type, the type given by id is used.
		if (tipoOperacion == null) {
			tipoOperacion = (TipoOperacion) this.coreManager.getOperacionManager().getTipoOperacionManager().findById(idtipoOperacion);
		}
		
		Operacion nuevaOperacion = this.coreManager.getOperacionManager().obtenerOperacion(tipoOperacion, false);
					
		Valor valor = nuevaOperacion.getComprobante();
		valor.addAllItemValor(itemsValor);
		// Concepts are filled and recalculated only after the items are added, so the totals
		// include them.
		this.coreManager.getConceptoManager().fillValoresConcepto(valor);
		
		
		this.coreManager.getConceptoManager().recalcularValoresConcepto(valor);
		
		OperacionValor ovValor = this.coreManager.getOperacionManager().createOperacionValor(operacion, valor);
		nuevaOperacion.addObjetoAdicional(ovValor);
		
		// The new comprobante takes the entity of the comprobante it comes from.
		this.coreManager.getGenericEntidadManager().setEntidadValor(valor, comprobanteAnterior.getEntidad());

		this.setearEntidadVales(operacion, nuevaOperacion, valor);

		return nuevaOperacion;
	}
			
	private void setearEntidadVales(Operacion operacion, Operacion nuevaOperacion, Valor valor) {
		// An existing secondary entity is kept, and only vale operations, temporary or not, are
		// touched.
		if(valor.getEntidadSecundaria() != null){
			return;
		}
		
		if( !TipoOperacion.ID_EMITIR_VALE.equals(nuevaOperacion.getTipoOperacion().getId())
				&& !TipoOperacion.ID_EMITIR_VALE_TEMPORAL.equals(nuevaOperacion.getTipoOperacion().getId()) ){
			return;
		}
		
		Entidad e = null;
		Entidad es = null;
		// Only the first Receta among the operation's values is used.
		for(OperacionValor ov: operacion.getOperacionesValor()){
			Valor v = ov.getValor();
			if(v instanceof Receta){
				e = v.getEntidad();
				es = v.getEntidadSecundaria();
				break;
			}
		}
		// The receta's secondary entity is preferred. Otherwise the receta's entity becomes the
		// secondary one, unless it is the same instance already set as the vale's entity.
		if(es != null){
			this.coreManager.getGenericEntidadManager().setEntidadSecundariaValor(valor, es);
		} else if(e != null){
			if( valor.getEntidad() == e ) {
				return;
			}
			this.coreManager.getGenericEntidadManager().setEntidadSecundariaValor(valor, e);
		}
	}
	
	/**
	 * emite vale para los productos del comprobante que tengan vale
	 * cargado distinto de 0 en la grilla de productos del comprobante
	 * @param itemsGrilla
	 * @param operacion
	 * @throws Exception
	 */
	private Operacion emitirValeProductos(List<ComprobanteItemGridRow> itemsGrilla, Operacion operacion) throws Exception {
		Set<ItemValor> itemsVale = new HashSet<ItemValor>();
		final List<Object> itemsComprobanteParaActualizar = new ArrayList<>();

		/**
		 * Buscamos que items del comprobante tienen asociado un valor en la columna "Vale"
		 * al tener asociado un valor, ese item se crea en el vale con la cantidad ingresada en la grilla
		 */
		for (ComprobanteItemGridRow comprobanteItemGridRow : itemsGrilla) {
			
			ItemValor ivComprobante = (ItemValor) this.coreManager.getItemValorManager().merge(comprobanteItemGridRow.getItemValor());
			BigDecimal cantValeAEmitir = comprobanteItemGridRow.getVale();

			//Si la cantidades ingresadas son invalidos se notifica y se cancela el proceso de emision
			if(BigDecimalUtils.biggerThan(cantValeAEmitir, ivComprobante.getCantidad().subtract(BigDecimalUtils.nullValue(ivComprobante.getCantidadEnVale())))){
				
				NotifierDialog.notify("@@ConfirmarOperacion", MessagesManager.tra("@@ImpossibleToConfirmOperation") + MessagesManager.tra("@@InvalidAmountsOfUnitsHaveBeenEnteredinVale"), NotificationType.ERROR);	
				
				return null;
			}
			
			// Rows with a zero, negative or null vale quantity are skipped.
			if(BigDecimalUtils.positive(cantValeAEmitir)){
				this.coreManager.getItemValorManager().initialize(ivComprobante,ivComprobante.getEventosTrazabilidad());

				// Items carrying traceability events cannot go into a vale.
				if( ! ivComprobante.getEventosTrazabilidad().isEmpty()){
					NotifierDialog.notify("@@ConfirmarOperacion", MessagesManager.tra("@@ImpossibleToConfirmOperation") + "\n" + MessagesManager.tra("@@VouchersCannotBeMadeWithoutBatchOrTraceability"), NotificationType.ERROR);	
					return null;
				}
				
				IPrototipoCoreManager.TipoTrazabilidad tipoTZ=null;
				ItemValor itemValorOriginal= null;
				this.coreManager.getItemValorManager().initialize(ivComprobante.getProducto(),ivComprobante.getProducto().getGrupos());

				// For a product without groups, traceability is checked on the matching item of
				// the operation's comprobante. If no item matches, tipoTZ stays null and the check
				// passes.
				if((ivComprobante.getProducto().getGrupos()==null)||(ivComprobante.getProducto().getGrupos().isEmpty())) {
					OperacionValor comprobante = operacion.getOperacionValorComprobante();
					
					Set<? extends ItemValor> itemsValor = comprobante.getValor().getItemsValor();
					for(ItemValor itemValor : itemsValor) {
						if(ivComprobante.equals(itemValor)) {
							itemValorOriginal=itemValor;
						};
					}
					if(itemValorOriginal != null) {			
						tipoTZ=this.coreManager.getValorManager().getPrototipoCoreManager().isProductoTrazable(itemValorOriginal, operacion.getTipoOperacion(), itemValorOriginal.getValor().getSubTipoValor());										
					}
				}else {
					tipoTZ=this.coreManager.getValorManager().getPrototipoCoreManager().isProductoTrazable(ivComprobante, operacion.getTipoOperacion(), ivComprobante.getValor().getSubTipoValor());		
				}
				if(tipoTZ!=null && !IPrototipoCoreManager.TipoTrazabilidad.NINGUNA.equals(tipoTZ) ) {
					NotifierDialog.notify("@@ConfirmarOperacion", MessagesManager.tra("@@ImpossibleToConfirmOperation") + "\n" + MessagesManager.tra("@@VouchersCannotBeMadeWithoutBatchOrTraceability"), NotificationType.ERROR);	
					return null;
				}
								
				ItemValor ivVale = crearItemValor(ivComprobante, cantValeAEmitir, TipoValor.ID_VALE_POS);
				
				// For example, 3 new units on top of 4 already in vale store 7.
				BigDecimal nuevaCantidadEnVale = cantValeAEmitir.add(ivComprobante.getCantidadEnVale() != null ? ivComprobante.getCantidadEnVale() : BigDecimal.ZERO);

				ivComprobante.setCantidadEnVale(nuevaCantidadEnVale);
				
				// The updated comprobante items travel with the vale operation as extra objects.
				itemsComprobanteParaActualizar.add(ivComprobante);
				itemsVale.add(ivVale);
			} 
			
		}
		
		// If no row had a positive vale quantity, nothing is emitted.
		if(itemsVale.isEmpty()){
			NotifierDialog.notify("@@ConfirmarOperacion", "@@DebeIngresarUnidadesValeParaGenerarElValeCorrespondiente", NotificationType.WARN);
			
			return null;
		}
		
		TipoOperacion.FormaCierre formaCierre = ApplicationConfigurations.getFormaCierre();
		
		// A temporary comprobante forces a TEMPORAL close whatever the configured closing form.
		if(operacion.getComprobante().isEstadoTEMPORAL()){
			formaCierre = TipoOperacion.FormaCierre.TEMPORAL;
		}
		
		// emitimos el vale
		Operacion operacionEmitirVale = this.emitirValorOperacion(operacion, itemsVale, formaCierre, TipoOperacion.ID_EMITIR_VALE);
		operacionEmitirVale.addObjetosAdicionales(itemsComprobanteParaActualizar);
		
		OperacionAdapter ovEmitirVale = new OperacionAdapter(operacionEmitirVale, this.coreManager);
		
		Publisher.pushEvent(new PrototipoValorSelection(modelFacturador, ovEmitirVale.getOperacionValorComprobante(), true));
		
		for(ItemValor item: operacionEmitirVale.getComprobante().getItemsValor()){
			// intValue drops any fraction, so 2.5 units are published as 2.
			Publisher.pushEvent(new PrototipoItemValorSelection(item, item.getCantidad().intValue(), false, false, operacionEmitirVale));
		}
		
		return operacionEmitirVale;
	}
	/**
	 * Devuelve un ItemValor nuevo, contruido con los datos pasados por parámetros
	 * 
	 * @param itemValorComprobante
	 * @param cantidadValor
	 * @param tipoValor
	 * @return
	 */
	private ItemValor crearItemValor(ItemValor itemValorComprobante, java.math.BigDecimal cantidadValor, Long tipoValor) {
		// The new item copies product, price, discount and occurrence number from the comprobante
		// item. Its quantity comes only from cantidadValor.
		Producto producto = itemValorComprobante.getProducto();
		BigDecimal precio = itemValorComprobante.getPrecio();
		BigDecimal descuento = itemValorComprobante.getDescuento();
		Short numeroOcurrencia = itemValorComprobante.getNumeroOcurrencia();
		
		TipoValor tipoValorValePos = (TipoValor) coreManager.getValorManager().getTipoValorManager().findById(tipoValor);
		ItemValor iv = coreManager.getItemValorManager().crearItemValor(tipoValorValePos);
		

		iv.setCantidad(cantidadValor);
		iv.setProducto(producto);
		iv.setPrecioUnitarioYOriginal(precio);
		iv.setDescuento(descuento);
		iv.setNumeroOcurrencia(numeroOcurrencia);
		
		copiarPrototipoProductoNoDefinido(iv, itemValorComprobante);
		
		return iv;
	}
	
	/**
	 * Emite el aviso de que una operación que se intentó grabar falló. Si la operación proviene de la
	 * Confirmación Masiva, no se abre el diálogo pop-up, sino que el aviso se acumula en la operación.<br/>
	 * @param titulo: es un breve resumen de que se dejó avisado.<br/>
	 * @param mensaje: es la descripción del problema, que podría ir vacío.
	 * @param esError: indica si debe emitir un error o un warning.
	 * */
	private void avisarDelFalloAlGrabar(final OperacionModel model, final String titulo, final String mensaje, final boolean esError) {
		// During mass confirmation a blank mensaje is replaced by the titulo, and no dialog is
		// opened.
		if(acumularEnConfirmacionMasiva(model, (StringUtils.isBlank(mensaje) ? titulo : mensaje))) return;
		
		if(esError) {
			OptionDialog.openError(titulo, mensaje);
		} else {
			OptionDialog.openWarning(titulo, mensaje);
		}
	}
	
	static boolean acumularEnConfirmacionMasiva(final OperacionModel model, final String mensaje) {
		// Outside mass confirmation false is returned, so the caller shows the dialog.
		if(!model.isProcessingFromConfirmacionMasiva()) return false;
		
		// A blank message, or a model with no operation, is only logged. True is still returned so
		// no dialog opens.
		if(StringUtils.isBlank(mensaje) || (model.getOperacion() == null)) {
			Logger.getLogger(OperacionController.class).warn("No se pudo acumular el aviso de la Confirmación Masiva: " + mensaje);
			return true;//Como estamos en el caso de la Confirmación Masiva, tampoco se puede abrir un OptionDialog.
		}
		
		model.getOperacion().addWarningPopUp(mensaje);
		return true;
	}
}
