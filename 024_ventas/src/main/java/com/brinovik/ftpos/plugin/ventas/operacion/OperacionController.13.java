package com.brinovik.ftpos.plugin.ventas.operacion;

import com.ia.wf.forms.MessagesManager;
import com.ia.wf.forms.ValidationException;
import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.commons.RCPUtils;
import com.brinovik.ftpos.commons.dialog.OptionDialog;
import com.brinovik.ftpos.commons.identify.IdentifyController;
import com.brinovik.ftpos.commons.identify.IdentifyController.SHOW_MODE;
import com.brinovik.ftpos.commons.notifier.NotificationType;
import com.brinovik.ftpos.commons.notifier.NotifierDialog;
import com.brinovik.ftpos.commons.publisher.Publisher;
import com.brinovik.ftpos.convenio.manager.IConvenioManager;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.gestion.manager.ICondicionCierreManager;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion.FormaCierre;
import com.brinovik.ftpos.parametro.Parametro;
import com.brinovik.ftpos.permisos.modelo.Acciones;
import com.brinovik.ftpos.plugin.ventas.compromisos.CompromisoPedidoPendienteHandler;
import com.brinovik.ftpos.plugin.ventas.dialog.NotaManualDialog;
import com.brinovik.ftpos.plugin.ventas.itemvalor.event.ItemValorErrorFocus;
import com.brinovik.ftpos.plugin.ventas.model.OperacionModel;
import com.brinovik.ftpos.plugin.ventas.operacion.event.OperacionLoad;
import com.brinovik.ftpos.plugin.ventas.operacion.event.OperacionReset;
import com.brinovik.ftpos.plugin.ventas.totales.event.FormaDePagoEdition;
import com.brinovik.ftpos.valores.comprobante.modelo.DatosControlMercaderia;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftpos.valores.tipoValor.modelo.TipoValor;
import com.brinovik.ftweb.app.CommonDataProvider;
import com.brinovik.ftweb.condicion.modelo.Condicion;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.PerfilPAFECF;
import com.brinovik.ftweb.prototipos.modelo.PrototipoDatoAdicionalDetalle;
import com.brinovik.ftweb.prototipos.modelo.PrototipoDatoAdicionalItemValor;
import com.brinovik.ftweb.prototipos.modelo.PrototipoDatoCodificado;
import com.brinovik.seguridadHiber.model.SegAccion;
import com.brinovik.seguridadHiber.model.SegUsuario;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.hibernate.collection.internal.PersistentSet;
import org.springframework.beans.factory.annotation.Autowired;

public class OperacionController {

	private transient Logger	logger				= Logger.getLogger(OperacionController.class);
	private OperacionModel			modelFacturador;
	private DatosControlMercaderia	datosControlMercaderiaCanastoPendiente;
	private ICoreManager			coreManager;
	private ILocalSession localSession;
	
	@Autowired
	private ICondicionCierreManager condicionCierreManager;
	
	
	
	private CompromisoPedidoPendienteHandler	compromisoPedidoPendienteHandler;
	
	/**
	 * The Brasil parameter is read once, when the controller is built.
	 */
	private final boolean											brasil									=Parametro.getManagerInstance().getUsaTouchAndSaleBrasil();
	
	Operacion																	operacionIgnorar;
	
	/**
	 * Referencia al temporal original de un control parcial que se está trabajando. Se la usa para detectar que el usuario
	 * quiere regrabar ese temporal como temporal: en ese caso se descarta el control parcial y se regraba el temporal
	 * original, con los items que se agregaron.
	 */
	private Operacion	temporalDeControlParcial;
	
	private Set<ItemValor> creacionDeVales(Operacion operacion) throws ValidationException 
	{

		// Returns null when the operation type cannot issue POS vales. Otherwise it returns a set
		// that is empty when no item has a positive vale quantity.
		TipoValor tipoValorValePos = (TipoValor)coreManager.getValorManager().getTipoValorManager().findById(TipoValor.ID_VALE_POS);
		//veo si se puede emitir vale con operacion.getTipoOperacion()
		if (!coreManager.getOperacionManager().getTipoOperacionManager().perteneceTipoOperaValor(tipoValorValePos,operacion.getTipoOperacion()))
		{
			return null;
		}
		
		Valor comprobante = operacion.getComprobante();
		Set<ItemValor> itemsVale = new HashSet<ItemValor>();
		for (ItemValor iv : comprobante.getItemsValor()) 
		{
			if (iv.getCantidadEnVale() != null)
			{
				// Any item with more units in vale than invoiced aborts the whole creation. Vale
				// items built for earlier items are dropped.
				if (BigDecimalUtils.biggerThan(iv.getCantidadEnVale(),iv.getCantidad()))
				{
					NotifierDialog.notify("@@ErrorDatos", "@@NoMasUnidadesValeQueFacturadas", NotificationType.ERROR);
					throw new ValidationException("",new ValidationException("No se puede tener más Unidades en Vale que las facturadas"));
				}
				
				// A null or zero vale quantity creates no vale item.
				if (BigDecimalUtils.positive(iv.getCantidadEnVale()))
				{
					ItemValor ivVale = crearItemValor(iv, iv.getCantidadEnVale(), TipoValor.ID_VALE_POS);
					itemsVale.add(ivVale);
				}
			}
		}
		return itemsVale;
	}

	private void copiarPrototipoProductoNoDefinido(ItemValor ivVale, ItemValor ivOrig)
	{
		Set<PrototipoDatoAdicionalItemValor> daOrig = ivOrig.getDatosAdicionales();
		// Lazy Hibernate sets are loaded through the manager before they are iterated.
		if (daOrig instanceof PersistentSet)
		{
			coreManager.getItemValorManager().initialize(ivOrig, daOrig);
		}
		for (PrototipoDatoAdicionalItemValor pdaIVOrig : daOrig)
		{
			Set<? extends PrototipoDatoAdicionalDetalle> detalleOrig = pdaIVOrig.getDetalle();
			if (detalleOrig instanceof PersistentSet)
			{
				coreManager.getItemValorManager().initialize(pdaIVOrig, detalleOrig);
			}
			for (PrototipoDatoAdicionalDetalle pdaDetalle : detalleOrig)
			{
				// Only PRODUCTO_NO_DEFINIDO details are carried to the vale item. Each matching
				// detail adds its own additional-data entry with the original line number.
				if (pdaDetalle.getPrototipoDetalle().getDatoCodificado().getId().equals(PrototipoDatoCodificado.PRODUCTO_NO_DEFINIDO_ID))
				{
					PrototipoDatoAdicionalItemValor pdaIVVale = ivVale.addDatoAdicional(pdaIVOrig.getPrototipo());
					pdaIVVale.setNumeroLinea(pdaIVOrig.getNumeroLinea());
					
					CommonDataProvider.getInstance().setCommonData(pdaIVVale);
					
					pdaIVVale.addDatoAdicionalDetalle(pdaDetalle.getPrototipoDetalle(), pdaDetalle.getDato());
					
				}
			}
		}
	}
	
	/**
	 * Indica si se está regrabando como temporal un comprobante que venía de un control parcial.
	 * En ese caso, regrabar como temporal implica descartar el control parcial y regrabar el temporal original,
	 * con los items que se agregaron.
	 *
	 * @param formaCierre forma de cierre elegida
	 * @param temporalOriginal temporal del que proviene el control parcial (puede ser null)
	 * @param operacionActual operación tal cual está en el modelo
	 * @return true si se debe descartar el control parcial y pedir confirmación al usuario
	 */
	static boolean debeDescartarControlParcial(FormaCierre formaCierre, Operacion temporalOriginal, Operacion operacionActual) {
	    // This is true only when closing as TEMPORAL while a partial control's temporal is held
	    // and the current comprobante has no id yet. Any null along the way gives false.
	    if (FormaCierre.TEMPORAL.equals(formaCierre) && temporalOriginal != null && operacionActual != null && operacionActual.getComprobante() != null && operacionActual.getComprobante().getId() == null) {
	        return true;
	    }
	    return false;
	}
	
	/**
	 * Devuelve los items del comprobante del control parcial que no existen en el temporal original, comparando por producto.
	 *
	 * @param temporalOriginal comprobante del temporal que se descartaría
	 * @param comprobanteActual comprobante tal cual está en el modelo
	 * @return los items agregados después del control parcial
	 */
	static List<ItemValor> itemsAgregadosTrasControlParcial(Valor temporalOriginal, Valor comprobanteActual) {
	    // Items are matched only by product id, and items without a product are ignored on both
	    // sides. A product that was already in the temporal never counts as added, even if its
	    // quantity changed. Every current item with a new product is returned, including repeated
	    // ones.
	    Set<Long> productosDelOriginal = new HashSet<Long>();
	    for (ItemValor itemOriginal : temporalOriginal.getItemsValor()) {
	        if (itemOriginal.getProducto() != null) {
	            productosDelOriginal.add(itemOriginal.getProducto().getId());
	        }
	    }
	    List<ItemValor> agregados = new ArrayList<ItemValor>();
	    for (ItemValor item : comprobanteActual.getItemsValor()) {
	        if (item.getProducto() != null && !productosDelOriginal.contains(item.getProducto().getId())) {
	            agregados.add(item);
	        }
	    }
	    return agregados;
	}
	
	private boolean confirmarDescarteDeControlParcial() {
	    return OptionDialog.openQuestion("Regrabar temporal", "El comprobante viene de un control parcial."
	            + " Al grabarlo como temporal se descarta ese control y todo lo cargado sobre él, incluidas las formas de pago"
	            + " y los cobros ya realizados: el temporal original se regraba completo, con los productos agregados;"
	            + " las modificaciones hechas sobre los productos que ya tenía se pierden.\n¿Desea continuar?", -1);
	}
	
	/**
	 * Descarta el control parcial y regraba el temporal original desde la base, con el tipo de operación del control parcial.
	 *
	 * @param model modelo de la UI
	 * @param operacionParcial operación del control parcial que se descarta
	 * @return la operación lista para confirmarse como temporal, o null si falló (en ese caso el estado del modelo queda como antes)
	 */
	private Operacion descartarControlParcial(OperacionModel model, Operacion operacionParcial) {
	    // The snapshot is taken before anything is changed, so the catch block can put the model
	    // back as it was when any later step fails.
	    EstadoDelRescate estadoPrevio = new EstadoDelRescate(model);
	    Operacion temporal = temporalDeControlParcial;
	    // The reference is cleared before the rescue starts. Later confirmations then no longer
	    // treat this operation as coming from a partial control, whether or not the rescue
	    // succeeds.
	    temporalDeControlParcial = null;
	    try {
	        // The operation manager is cleared before findById, so the temporal is read again from
	        // the base rather than reused in the state the partial control left it.
	        coreManager.getOperacionManager().clear();
	        Operacion original = (Operacion) coreManager.getOperacionManager().findById(temporal.getId());
	        coreManager.getOperacionManager().initializeAll(original);
	        initializeOperacionData(original, false);
	        // items agregados tras el control parcial, identificados contra el comprobante original ANTES de sobreescribirlo
	        List<ItemValor> agregados = itemsAgregadosTrasControlParcial(original.getComprobante(), operacionParcial.getComprobante());
	        operacionIgnorar = null;
	        datosControlMercaderiaCanastoPendiente = null;
	        model.setIgnorarOperacionRescatada(false);
	        model.setClonarOperacionTemporal(false);
	        model.setOperacionesRescatadas(Arrays.asList(original));
	        model.setOperacion(original);
	        // The original is converted to the partial control's operation type. If that returns
	        // nothing, the original itself is confirmed.
	        Operacion operacion = cambiarTipoOperacionRescate(operacionParcial.getTipoOperacion(), false);
	        if (operacion == null) {
	            // si no se obtuvo otra operación, se confirma el original
	            operacion = original;
	        }
	        coreManager.getItemValorManager().inicializarPrecios(operacion.getComprobante().getItemsValor(), false);
	        coreManager.getOperacionManager().initializeAll(operacion);
	        Valor comprobante = operacion.getComprobante();
	        for (ItemValor agregado : agregados) {
	            // The order matters here. The item is created on the comprobante first, then the
	            // user's values are copied, and only then does it get the next occurrence number,
	            // so that number is the one that stays.
	            ItemValor item = coreManager.getValorManager().addItemValor(comprobante, agregado.getProducto());
	            // se copian las propiedades que el usuario cargó sobre el agregado
	            item.copyPropertiesFrom(agregado);
	            comprobante.asignarSiguienteNumeroOcurrencia(item);
	            coreManager.getOperacionManager().copiarDatosAdicionales(item, agregado);
	            coreManager.getOperacionManager().copiarUnidadesTrazables(item, agregado, false);
	            CommonDataProvider.getInstance().setCommonData(item);
	        }
	        // The load event refreshes the UI with the regrabbed operation. Pending events are
	        // processed before payment editing is opened again.
	        Publisher.pushEvent(new OperacionLoad(model));
	        RCPUtils.doEvents();
	        Publisher.pushEvent(new FormaDePagoEdition());
	        return operacion;
	    } catch (Exception e) {
	        logger.error("Error al descartar el control parcial para regrabar el temporal", e);
	        estadoPrevio.restaurar(model);
	        OptionDialog.openError("Regrabar temporal", e.getMessage());
	        return null;
	    }
	}
	
	private boolean prepararConfirmacion(OperacionModel model, FormaCierre formaCierre)
	{
	    
		Operacion operacion = model.getOperacion();
		
		// regrabar como temporal un comprobante de un control parcial implica descartar
		// el control parcial y regrabar el temporal original
		if (debeDescartarControlParcial(formaCierre, temporalDeControlParcial, operacion)) {
			if (!confirmarDescarteDeControlParcial()) {
				return false;
			}
			operacion = descartarControlParcial(model, operacion);
			if (operacion == null) {
				return false;
			}
		}
		
		/*
		 * Se corre el chequeo de convenio plan obra social y se verifica si alguna obra social asociada al convenio
		 * exige que se emita una transferencia (TX) en vez de una venta.
		 */
		if (!operacion.getTipoOperacion().isTipoOperacionTransferenciaSucursal()) {
			IConvenioManager convenioManager = coreManager.getOperacionManager().getConvenioManager();
			// Only the first convenio whose entity is a plan obra social decides. With no such
			// convenio, no transfer is forced.
			boolean forzarTx = operacion.getConveniosOV().stream()
					.filter(ov -> ov.getValor() != null && ov.getValor().getEntidad() != null
							&& ov.getValor().getEntidad().isTipoEntidadPlanObraSocial())
					.findFirst()
					.map(ov -> convenioManager.isForzarTx(ov.getValor().getEntidad()))
					.orElse(false);

			if (forzarTx) {
				TipoOperacion tipoOperacionTX = (TipoOperacion) coreManager
						.getOperacionManager()
						.getTipoOperacionManager()
						.findById(TipoOperacion.ID_EMITIR_TRANSFERENCIA_SUCURSAL);

				// The type change works on the rescued operations list. When this was not a
				// rescue, the current operation is put there only for the call, and the finally
				// block restores the previous value even if the change throws.
				List<Operacion> operacionesRescatadasOriginales = model.getOperacionesRescatadas();
				boolean eraRescate = operacionesRescatadasOriginales != null && !operacionesRescatadasOriginales.isEmpty();
				if (!eraRescate) {
					model.setOperacionesRescatadas(Arrays.asList(model.getOperacion()));
				}

				try {
					cambiarTipoOperacionRescate(tipoOperacionTX, false);
				} finally {
					if (!eraRescate) {
						model.setOperacionesRescatadas(operacionesRescatadasOriginales);
					}
				}

				// The converted operation is read back from the model, since the value returned by
				// the change is not used.
				operacion = model.getOperacion();
				NotifierDialog.notify("@@Operation",MessagesManager.tra("@@OperationChangedToTransferIntersucursal"),NotificationType.WARN);
				Publisher.pushEvent(new OperacionLoad(model));
			}
		}



		// A PENDIENTE close skips the current account, home delivery and "abona con" checks.
		// Entity, condition, emission center and permission checks run for every close.
		if (!TipoOperacion.FormaCierre.PENDIENTE.equals(formaCierre))
		{
			if (!validarCuentaCorriente(operacion))
			{
				return false;
			}
			if (!validarDatosEnvioDomicilio(operacion, model.getPrimeraOperacionRescatada()))
			{
				return false;
			}
			if (!validarOPedirAbonaCon(operacion))
			{
				return false;
			}
		}
		if (!entidadesAutorizadas(operacion, formaCierre))
		{
			return false;
		}
		if (!validaCondicion(operacion, formaCierre))
		{
			return false;
		}
		if (!validaCentroEmisionElectronicoTipoOp(operacion))
		{
			return false;
		}
		
		String permisoAutNC = getPermisoConfirmacion(operacion, formaCierre);
		
		if (!isAuthorized(operacion, permisoAutNC, operacion.getTipoOperacion().toString(), formaCierre, "Confirmar operación"))
		{
			return false;
		}
		validarImprimirTicket(operacion);
		//pedir datos comprobante manual		
		pedirDatosComprobanteManual(model,false);
		if (!pedirFechasObligatorias(operacion))
		{
			return false;
		}
		
		reponeProductosTx(operacion);
		
		if (brasil) {
			//Pedido Brasil, si es NotaManual y USA_TOUCH_AND_SALE_BRASIL=true:  pedir num nota
			if (operacion.getTipoOperacion().getId().equals(TipoOperacion.ID_NOTA_MANUAL)){
				//La sig linea parece innecesaria (ya deberia estar null), por si acaso
				operacion.getComprobante().setCodificacion(null);
				
				NotaManualDialog notaManualDialog = new NotaManualDialog(
						PlatformUI.getWorkbench().getActiveWorkbenchWindow()
						.getShell(), coreManager.getValorManager());
				notaManualDialog.open();
				String numeroNotaManual = notaManualDialog.getNumeroNotaManual();
		        if (numeroNotaManual == null || numeroNotaManual.isEmpty()) {
		        	return false;
		        }

				//seteo nota manual a la operación
		        operacion.getComprobante().setCodificacion(numeroNotaManual);
			}
		}
		return isOperationValid(operacion);
	}
	
	private boolean grabarConfirmacionPreparada(OperacionModel model, FormaCierre formaCierreOriginal, boolean guardarEventosAInformar)
	{
		Operacion operacion = model.getOperacion();
		FormaCierre formaCierre = formaCierreOriginal;
		fillLimitesOperacion(operacion);
		
		// Agregado de 5 centavos al valor en efectivo
		coreManager.getOperacionManager().agregar5CentavosAEfectivo(model.getOperacionAdapter());
		
		operacion.getComprobante().calcularSumaDescuentosItems();

		boolean confirmPossible = model.isConfirmPossible();

		// Saving as PENDIENTE is offered only when there are inconsistency errors but no last
		// errors, and never during mass confirmation. On acceptance, the close form becomes
		// PENDIENTE and invalid items are removed.
		if (!confirmPossible && !model.getErroresInconsistencia().isEmpty() && model.getLastErrors().isEmpty() && !model.isProcessingFromConfirmacionMasiva())
		{
			String errors = model.getErroresInconsistencia();
			if (OptionDialog.openQuestion("@@ConfirmarOperacion", "Se han producido los siguientes errores ¿desea guardar el comprobante como Pendiente?\n" + errors))
			{
				confirmPossible = true;
				formaCierre = TipoOperacion.FormaCierre.PENDIENTE;
				borrarItemsInvalidos(model);
			}
		}
		if (!model.getLastWarnings().isEmpty())
		{
			NotifierDialog.notify("@@Attention", model.getLastWarnings(), NotificationType.WARN);
		}

		// The save is attempted only when confirmation is possible.
		boolean result = confirmPossible
				&& grabarOperacion(model, formaCierre, guardarEventosAInformar);

		// For a Brasil nota manual on a profile other than Y or Z, the saved operation is turned
		// into a cupom fiscal operation and saved a second time. A failure there marks the result
		// false, but the first save has already been done.
		if(result && brasil) {
			if (operacion.getTipoOperacion().getId().equals(TipoOperacion.ID_NOTA_MANUAL)) {
				PerfilPAFECF perfilLocal = localSession.getNodoSesion().getPerfilPAFECF();
				// signifca que no es un PAF
				if(perfilLocal != PerfilPAFECF.PERFIL_Y && perfilLocal != PerfilPAFECF.PERFIL_Z) {
					try {
						//Si TouchAndSale, operacion tiene tipo de operacion Nota no fiscal, debo cambiarla a Cupom fiscal
						operacion = coreManager.getOperacionManager().obtenerOperacion(operacion, (TipoOperacion)coreManager.getOperacionManager().getTipoOperacionManager().findById(TipoOperacion.ID_IMPRIMIR_CUPOM_FISCAL_NOTA_MANUAL));						
						model.setOperacion(operacion);
						//ahora llamo a guardar nuevamente
						coreManager.getOperacionManager().save(model.getOperacion(), true, true, true);
					} catch (Exception e) {
						result=false;
					}
				}				
			}
		}
		
		if (result)
		{
			model.setConfirmed(true);
			NotifierDialog.notify(MessagesManager.tra("@@ConfirmacionExitosa"), MessagesManager.tra("@@LaOperacionSeConfirmoGraboCorrectamente"), NotificationType.SUCCESS);
			operacion.setItemsEditables(Boolean.TRUE);
			// Commitments are processed with the close form actually used, which may have been
			// switched to PENDIENTE above.
			compromisoPedidoPendienteHandler.procesarCompromisos(operacion, formaCierre);

			// The full reset event is published only for the facturador model when no operations
			// are pending. Otherwise only the facturador model gets a new operation.
			if (!hayOperacionesPendientes() && isModelFacturador(model))
				Publisher.pushEvent(new OperacionReset(true));
			else
				resetOperacionModel();
		}
		else
		{
			String errors = model.getLastErrors();
			String errorsInconsistencia = model.getErroresInconsistencia();
			
			// For example, errors "A" and no inconsistency errors give ":\nA". With both empty,
			// the message is just the base text.
			String errores = ((!errors.isEmpty())?":\n"+errors:"")+((!errorsInconsistencia.isEmpty())?":\n"+errorsInconsistencia:"");
			
			logger.warn(MessagesManager.tra("@@ImposibleConfirmarOperacion")+errores);
			NotifierDialog.notify("@@ConfirmarOperacion", MessagesManager.tra("@@ImposibleConfirmarOperacion")+errores, NotificationType.ERROR);
			if (isModelFacturador(model))
			{
				Publisher.pushEvent(new ItemValorErrorFocus());
			}
		}
		return result;
	}
	/**
	 * Resetea el modelo del facturador con una operación nueva del tipo por defecto
	 *
	 */
	private void resetOperacionModel()
	{
		try
		{
			Operacion operacionReset = null;
			// A new operation of the default type replaces the facturador's current one. If
			// creating it fails, the error is only logged and the model keeps its previous
			// operation.
			operacionReset = coreManager.getOperacionManager().obtenerOperacion(getTipoOperacionDefault(), true);
			operacionReset.setObservaciones("");
			operacionReset.setRefacturacion(true);
			modelFacturador.setOperacion(operacionReset);	
		}
		catch (Exception e)
		{
			logger.error("Imposible crear operacion", e);
		}
	}

	private boolean validaCentroEmisionElectronicoTipoOp(Operacion operacion) {
		// A ticket POS sale is rejected when the node is an electronic emission center.
		if (centroEmisionElectronico() && TipoOperacion.ID_VENTA_CON_TICKET_POS.equals(operacion.getTipoOperacion().getId()))
		{
			NotifierDialog.notify("@@ElectronicEmissionCenter", "@@InvalidOperationType", NotificationType.ERROR);
			return false;
		}
		return true;
	}

	/**
	 * Realiza las validaciones de las condiciones
	 * @param operacion
	 * @return True si se cumplieron las validaciones. False en caso contrario
	 */
	private boolean validaCondicion(Operacion operacion, FormaCierre formaCierre) {
		// A null map means no conditions apply to this close. Each action with a non-blank alias
		// needs an authorized user, and the first refusal stops the check.
		Map<SegAccion, List<Condicion>> mapAccionCondiciones = condicionCierreManager.obtenerAccionCondicion(operacion, formaCierre);		
		if (mapAccionCondiciones == null) { 
			return true; // no hay condiciones aplicables al cierre
		}

		for (Entry<SegAccion, List<Condicion>> accionCond : mapAccionCondiciones.entrySet()) {
			String accion = accionCond.getKey().getAlias();
			if (StringUtils.isNotBlank(accion)) {
				List<Condicion> condiciones = accionCond.getValue();
				// The title lists each condition name on its own line under the heading.
				String title = "Autorización al cierre \n";				
				if(condiciones.size()>0){
					String listaCondiciones="";
					for(Condicion e : condiciones){
						listaCondiciones+=e.getNombre().trim()+"\n";
					}
					title+=listaCondiciones;
				}

				SegUsuario usuarioAutorizado = IdentifyController.isAuthorized(Display.getCurrent().getActiveShell(), title, accion, null, SHOW_MODE.WHEN_NEEDED, true, true);
				if (usuarioAutorizado == null) {
					NotifierDialog.notify(title, "@@InvalidOrUnauthorizedUser", NotificationType.ERROR);
					return false;
				}
			}
		}

		return true;
	}

	private boolean entidadesAutorizadas(Operacion operacion, FormaCierre formaCierre)
	{
		List<Entidad> entidadesProtegidas = getCoreManager().getOperacionManager().entidadesProtegidas(operacion);
		if (entidadesProtegidas.size() > 0)
		{
			String listaEntidadesProtegidas="";
			for(Entidad e : entidadesProtegidas){
				listaEntidadesProtegidas+=e.getNombre().trim()+", ";
			}
			// This removes the trailing ", ". The list is never empty here, so "A, B, " becomes
			// "A, B".
			listaEntidadesProtegidas=listaEntidadesProtegidas.substring(0, listaEntidadesProtegidas.length()-2);
			String title = "Entidades Protegidas: " + listaEntidadesProtegidas;
			SegUsuario usuarioAutorizado = IdentifyController.isAuthorized(Display.getCurrent().getActiveShell(), title, Acciones.ENTIDADES_PROTEGIDAS.toString(), null, SHOW_MODE.WHEN_NEEDED, true, true);
			if (usuarioAutorizado == null)
			{
				NotifierDialog.notify(title, "@@InvalidOrUnauthorizedUser", NotificationType.ERROR);
				
				return false;
			}
			return true;
		}
		return true;
	}
	
}
