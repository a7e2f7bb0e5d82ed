package com.brinovik.ftpos.plugin.ventas.operacion;

import com.ia.wf.forms.MessagesManager;
import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.commons.RCPUtils;
import com.brinovik.ftpos.commons.config.ApplicationConfigurations;
import com.brinovik.ftpos.commons.dialog.OptionDialog;
import com.brinovik.ftpos.commons.notifier.NotificationType;
import com.brinovik.ftpos.commons.notifier.NotifierDialog;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.operaciones.modelo.OperacionValor;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion;
import com.brinovik.ftpos.parametro.Parametro;
import com.brinovik.ftpos.permisos.modelo.Acciones;
import com.brinovik.ftpos.plugin.ventas.dialog.ObservacionTicketsDialog;
import com.brinovik.ftpos.plugin.ventas.model.OperacionModel;
import com.brinovik.ftpos.plugin.ventas.model.TipoOperacionVentaProvider;
import com.brinovik.ftpos.valores.comprobante.modelo.EnvioDomicilioHelper;
import com.brinovik.ftpos.valores.comprobante.modelo.Factura;
import com.brinovik.ftpos.valores.comprobante.modelo.Remito;
import com.brinovik.ftpos.valores.formaPago.modelo.AbstractFormaDePago;
import com.brinovik.ftpos.valores.formaPago.modelo.Billete;
import com.brinovik.ftpos.valores.formaPago.modelo.CuentaCorriente;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftpos.valores.tipoValor.modelo.TipoValor;
import com.brinovik.ftweb.app.manager.Parametros;
import com.brinovik.ftweb.facturaelectronica.modelo.FacturaElectronica;
import com.brinovik.ftweb.gestion.entidad.cliente.modelo.Cliente;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.modelo.Direccion;
import com.brinovik.ftweb.gestion.modelo.Telefono;
import com.brinovik.ftweb.operaciones.tipoOperacion.modelo.TipoOperacionBase;
import com.brinovik.ftweb.valores.modelo.ValorBase;
import com.brinovik.parametro.manager.IParametroProvider;

import java.math.BigDecimal;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.ui.PlatformUI;

public class OperacionController {

    private transient Logger logger = Logger.getLogger(OperacionController.class);

    private OperacionModel modelFacturador;

    private ICoreManager coreManager;

    private TipoOperacionVentaProvider tipoOperacionProvider;

    private ILocalSession localSession;       

    private Operacion temporalDeControlParcial;
   
    
    /**
     * Removes each inconsistent item from the item lists of all non-comprobante operation values.
     * Comprobante values keep their items.
     */
    private void borrarItemsInvalidos(OperacionModel model) {
        for (ItemValor itemInconsistente : model.getItemsInconsistentes()) {
            for (OperacionValor ov : model.getOperacion().getOperacionesValor()) {
                if (!ov.getComprobante() && ov.getValor().getItemsValor().contains(itemInconsistente)) {
                    ov.getValor().getItemsValor().remove(itemInconsistente);
                }
            }
        }
    }
       
    /**
     * CONFIRMAROPERACIONVENTA is the default. Only POS or MIPYME credit notes can need
     * AUTORIZAR_NOTA_DE_CREDITO, and never when the parameter is NUNCA.
     */
    private String getPermisoConfirmacion(Operacion operacion, TipoOperacion.FormaCierre formaCierre) {
        String permiso = Acciones.CONFIRMAROPERACIONVENTA.toString();
        boolean isNC = TipoValor.ID_NOTA_DE_CREDITO_POS.equals(operacion.getComprobante().getTipoValor().getId())
                || TipoValor.ID_NOTA_DE_CREDITO_MIPYME.equals(operacion.getComprobante().getTipoValor().getId());
        IParametroProvider parMan = Parametro.getManagerInstance();
        if (isNC && !parMan.isCuandoAutorizaNotaDeCreditoNUNCA()) {
            boolean autorizaNCSIEMPRE = parMan.isCuandoAutorizaNotaDeCreditoSIEMPRE();
            boolean autorizaNCTEMPORAL = parMan.isCuandoAutorizaNotaDeCreditoTEMPORAL();
            boolean autorizaNCDEFINITIVA = parMan.isCuandoAutorizaNotaDeCreditoDEFINITIVA();
            // On a DEFINITIVA close, a credit note whose comprobante has no id always needs
            // authorization, even when the DEFINITIVA parameter is off.
            if (autorizaNCSIEMPRE || (TipoOperacion.FormaCierre.TEMPORAL.equals(formaCierre) && autorizaNCTEMPORAL)
                    || (TipoOperacion.FormaCierre.DEFINITIVA.equals(formaCierre) && (autorizaNCDEFINITIVA || operacion.getComprobante().getId() == null))) {
                permiso = Acciones.AUTORIZAR_NOTA_DE_CREDITO.toString();
            }
            return permiso;
        }
        return permiso;

    }
    
    // Según el parámetro, genera un pedido a nodo pendiente de recepción en la sucursal destino.
    
    private void intentarGenerarPedidoNodoPendienteRecepcion(Operacion operacion, Operacion operacionRescatada) {
      // Only NUNCA, SIEMPRE and PREGUNTA are handled. Any other value leaves invocarWS false, so
      // nothing is generated.
      boolean invocarWS = false;
      
        Parametros.GenerarOperacionIntersucursal generarOI = this.getCoreManager().getOperacionManager()
            .debeGenerarOperacionIntersucursal(operacionRescatada, operacion.getComprobante());
        if (Parametros.GenerarOperacionIntersucursal.NUNCA.equals(generarOI)) {
        	return;
        }   
        
        if (Parametros.GenerarOperacionIntersucursal.SIEMPRE.equals(generarOI)) {
        	invocarWS = true;
        } else if (Parametros.GenerarOperacionIntersucursal.PREGUNTA.equals(generarOI)
				&& OptionDialog
						.openQuestion(
								"Operación Intersucursal",
								new StringBuilder(
										"¿Desea generar automáticamente un Pedido a Nodo Pendiente de Recepción en la sucursal destino ")
										.append(TipoValor.getDescripcionTipoValorAGenerarEnOperacionIntersucursal(operacion.getComprobante().getTipoValor().getId()))
										.append(" actual?").toString())) {
        	invocarWS = true;
        }             
        
        // The web service is not called here. A motor event is saved for the operation. If saving
        // it fails, the user gets a warning only and the sale still goes on.
        if (invocarWS) {
			// genera el evento para la llamada al WS.
			boolean graboOkEventoInvocarWS = this
					.getCoreManager()
					.getOperacionManager()
					.saveEventoMotor(
							operacion,
							FacturaElectronica.COD_MOTOR_WS_OPERACION_CRUZADA_GENERAR_PEDIDO_NODO_PEND_RECEPCION);

			if (!graboOkEventoInvocarWS) {
				NotifierDialog
						.notify("@@OperacionIntersucursal",
								MessagesManager
										.tra("@@OrderToNodePendingReceiptCouldNotBeGeneratedAtTargetNodeOfTheTX",
												new String[] { operacion
														.getComprobante().getEntidad().toString() }),
								NotificationType.WARN);
			} 
		}
    }
    
  
    /**
     * When only current account is allowed, any other payment method with a positive principal
     * amount fails. Zero or negative amounts in other methods pass.
     */
    private boolean validarCuentaCorriente(Operacion operacion) {
        if (coreManager.getOperacionManager().requiereSoloCuentaCorriente(operacion)) {
            for (AbstractFormaDePago formaPago : operacion.getFormasDePago()) {
                if ((Object) formaPago instanceof CuentaCorriente) {
                    continue;
                } else if (BigDecimalUtils.positive(formaPago.getMontoPrincipal())) {
                    NotifierDialog.notify("@@CurrentAccount", "@@NoPaymentMethodOtherThanCurrentAccountIsAllowed", NotificationType.ERROR);
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * The return is never null, despite the Boolean type. Annulments and anulador comprobantes
     * skip every delivery dialog.
     */
    private Boolean validarDatosEnvioDomicilio(Operacion operacion, Operacion operacionRescatada) {
        Valor comprobante = operacion.getComprobante();
        Set<Direccion> direcciones = null;
        if (comprobante.getEntidadHeavy() instanceof Cliente) {
            Cliente cliente = (Cliente) comprobante.getEntidadHeavy();
            this.coreManager.getClienteManager().initialize(cliente, cliente.getDirecciones());
            direcciones = cliente.getDirecciones();
        } else if (comprobante.getEntidadHeavy() instanceof Nodo) {
            Nodo nodo = (Nodo) comprobante.getEntidadHeavy();
            this.coreManager.getNodoManager().fillNodoEntidadComercial(nodo, true, false, false);
            direcciones = nodo.getDirecciones();
        }
        // This must run before pedirDireccionConGln. When the entity has exactly one address with
        // a GLN, it is stored on the comprobante here, so hasDireccion is true and no prompt is
        // shown.
        this.autoSeleccionaUnicaDireccionGln(operacion, operacionRescatada, direcciones);
        boolean pideDireccionTz = this.pedirDireccionConGln(operacion, operacionRescatada, direcciones);
                
        // envioDomicilio runs only when tipoEnvio is still null, because of short-circuit
        // evaluation. It may show dialogs and it sets tipoEnvio. When tipoEnvio is already set,
        // that whole step is skipped.
        if (comprobante.getTipoEnvio() == null && !envioDomicilio(operacion) && !pideDireccionTz) {
            return false;
        }
        
        // null means no dialog applied. Like TRUE, it lets validation pass. Only an explicit
        // FALSE, such as a cancelled dialog, stops the operation.
        Boolean envioDomicilioOk = null;
        
        if (!operacion.isAnulacion() && !operacion.getComprobante().isAnulador()) {
            // Delivery data is asked for again only when the amount paid with ("abona con") is
            // below the principal amount of the cash payment.
            if (comprobante.isEnvioDomicilio() && !validarAbonaCon(operacion)) {
                envioDomicilioOk = pedirDatosEnvioDomicilio(operacion, false);
            } else if (pideDireccionTz) {
                envioDomicilioOk = pedirDatosEnvioDomicilio(operacion, true);
            }
        } else {
            envioDomicilioOk = Boolean.TRUE;
        }
        
        if (envioDomicilioOk != null && !envioDomicilioOk) {
            return false;
        }
        
        return true;
    }
    
    /**
     * True only when a GLN address is required, the comprobante has no address, and the entity
     * does not have exactly one GLN address to pick automatically.
     */
    private boolean pedirDireccionConGln(Operacion operacionNueva, Operacion operacionRescatada, Set<Direccion> direcciones) {
        if (!this.requiereDireccionConGln(operacionNueva, operacionRescatada)) {
            return false;
        }
        if (EnvioDomicilioHelper.hasDireccion(operacionNueva.getComprobante())) {
            return false;
        }
        if (this.buscarUnicaDireccionConGln(direcciones) == null) {
            return true;
        }
        return false;
    }
    
    /**
     * No GLN address is required when the rescued operation is a remito.
     */
    private boolean requiereDireccionConGln(Operacion operacionNueva, Operacion operacionRescatada) {
        if (!this.tieneEventosTrazables(operacionNueva)) {
            return false;
        }
        if (operacionRescatada != null && operacionRescatada.isComprobanteRemito()) {
            return false;
        }
        return true;
    }
    
    /**
     * Blank GLNs are ignored. Zero matches, or two or more, give null. For example, GLNs "", null
     * and "7790" give the one address with "7790".
     */
    private Direccion buscarUnicaDireccionConGln(Set<Direccion> direcciones) {
        if (CollectionUtils.isEmpty(direcciones)) {
            return null;
        }
        Direccion direccionGlnUnica = null;
        int glnCount = 0;
        for (Direccion d : direcciones) {
            if (StringUtils.isNotBlank(d.getGln())) {
                glnCount++;
                direccionGlnUnica = d;
            }
        }
        if (glnCount != 1) {
            return null;
        }
        return direccionGlnUnica;
    }

    private void autoSeleccionaUnicaDireccionGln(Operacion operacion, Operacion operacionRescatada, Set<Direccion> direcciones) {
        if (!this.requiereDireccionConGln(operacion, operacionRescatada)) {
            return;
        }
        Valor comprobante = operacion.getComprobante();
        if (EnvioDomicilioHelper.hasDireccion(comprobante)) {
            return;
        }
        Direccion unicaDireccionConGln = this.buscarUnicaDireccionConGln(direcciones);
        if (unicaDireccionConGln == null) {
            return;
        }
        EnvioDomicilioHelper.set(comprobante, unicaDireccionConGln);
    }

    /**
     * With no cash payment there is nothing to check. Otherwise abonaCon must be at least the
     * principal amount. For example, 100 against 80 passes and 50 against 80 fails.
     */
    private boolean validarAbonaCon(Operacion operacion) {
        Billete billete = coreManager.getOperacionManager().getBillete(operacion);
        if (billete == null) {
            return Boolean.TRUE;
        }
        return BigDecimalUtils.biggerOrEquals(billete.getAbonaCon(), billete.getMontoPrincipal());
    }

    private boolean validarOPedirAbonaCon(Operacion operacion) {
        Billete billete = coreManager.getOperacionManager().getBillete(operacion);
        if (billete == null) {
            return Boolean.TRUE;
        }
        boolean operacionValida = isOperacionConAbonaCon(operacion);
        boolean pedirAbonaCon = BooleanUtils.isTrue(this.localSession.getPuestoVenta().getPideImporteAbonado());
        // Concept values are filled before abonaCon is read.
        this.coreManager.getConceptoManager().fillValoresConcepto(billete);
        // The dialog opens only for the operation types in getOperacionesAbonaCon. It also needs
        // the post to ask for the paid amount, or a positive abonaCon already entered.
        if (operacionValida && (pedirAbonaCon || BigDecimalUtils.positive(billete.getAbonaCon()))) {
            ObservacionTicketsDialog dialog = new ObservacionTicketsDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
                    getCoreManager().getConceptoManager(), operacion.getComprobante().getObservacionesSinTurno(), billete);
            dialog.show();
            // If the dialog is cancelled, the operation stops and the observations stay unchanged.
            if (dialog.getReturnCode() != 0) {
                return Boolean.FALSE;
            }
            operacion.getComprobante().setObservacionesSinTurno(dialog.getObservaciones());
        }
        return Boolean.TRUE;

    }

    private boolean isOperacionConAbonaCon(Operacion operacion) {
        return getOperacionesAbonaCon().contains(operacion.getTipoOperacion().getId());
    }

    /**
     * A new set is built on every call.
     */
    private Set<Long> getOperacionesAbonaCon() {
        Set<Long> operacionesValidas = new HashSet<Long>();
        operacionesValidas.add(TipoOperacionBase.ID_VENTA_CON_FACTURA_ENVIO_DOMICILIO_POS);
        operacionesValidas.add(TipoOperacionBase.ID_VENTA_CON_FACTURA_ENVIO_DOMICILIO_MIPYME);
        operacionesValidas.add(TipoOperacionBase.ID_VENTA_CON_FACTURA_POS);
        operacionesValidas.add(TipoOperacionBase.ID_VENTA_CON_FACTURA_MIPYME);
        operacionesValidas.add(TipoOperacionBase.ID_VENTA_CON_FACTURA_POS_TEMPORAL);
        operacionesValidas.add(TipoOperacionBase.ID_VENTA_CON_FACTURA_MIPYME_TEMPORAL);
        operacionesValidas.add(TipoOperacionBase.ID_VENTA_CON_TICKET_ENVIO_DOMICILIO_POS);
        operacionesValidas.add(TipoOperacionBase.ID_VENTA_CON_TICKET_TEMPORAL);
        operacionesValidas.add(TipoOperacionBase.ID_VENTA_CON_TICKET_POS);
        operacionesValidas.add(TipoOperacionBase.ID_EMITIR_TRANSFERENCIA_SUCURSAL);
        operacionesValidas.add(TipoOperacionBase.ID_EMITIR_TRANSFERENCIA_SUCURSAL_TEMPORAL);
        return operacionesValidas;
    }    
    
    private boolean isOperationValid(Operacion operacion) {
        ApplicationConfigurations.Modo modo = ApplicationConfigurations.getModo();
        TipoOperacion tipoOperacion = operacion.getTipoOperacion();
        Long idTipoOperacion = tipoOperacion.getId();
        // In CONSULTA or BLOQUEADO mode, only operation types allowed in consulta mode pass. Other
        // types show a warning and are rejected.
        if (ApplicationConfigurations.Modo.CONSULTA.equals(modo) || ApplicationConfigurations.Modo.BLOQUEADO.equals(modo)) {
            if (!tipoOperacionProvider.isPermitidaModoConsulta(idTipoOperacion)) {
                NotifierDialog.notify("@@NotAllowed",
                        MessagesManager.tra("@@OperationNotAllowedIn", new String[] { tipoOperacion.toString(), modo.toString() }),
                        NotificationType.WARN);
                return false;
            }
        }
        return true;
    }

    /**
     * Define el tipo de envío del comprobante según el cliente y el puesto,
     * pidiendo los datos de envío cuando corresponde. Retorna false si la
     * operación no puede continuar.
     * @param operacion
     * @return  boolean
     */
    private boolean envioDomicilio(Operacion operacion){
        Valor comprobante = operacion.getComprobante();
        Entidad entidad = comprobante.getEntidadHeavy();
        if (entidad.isTipoEntidadCliente()) {
            Cliente cliente = (Cliente) entidad;
            Cliente.EnvioDomicilio clienteEnvioDomicilio = Cliente.EnvioDomicilio.NUNCA;
            // A null or empty client setting counts as NUNCA.
            if (cliente.getEnvioDomicilio() != null && !cliente.getEnvioDomicilio().isEmpty()) {
                clienteEnvioDomicilio = Cliente.EnvioDomicilio.get(cliente.getEnvioDomicilio());
            }
            boolean puestoEnviaDomicilio = puestoPermiteEnvioDomicilio();
            // Every call first puts the comprobante back to counter delivery. For a Factura it
            // clears the address and sets abonaCon to zero, so an earlier delivery choice never
            // lingers.
            comprobante.setTipoEnvio(ValorBase.TipoEnvio.MOSTRADOR.toString());
            if (comprobante instanceof Factura) {
            	EnvioDomicilioHelper.reset(comprobante);
            }
            Billete billete = coreManager.getOperacionManager().getBillete(operacion);
            if (billete!= null) {
                billete.setAbonaCon(BigDecimal.ZERO);
                this.coreManager.getConceptoManager().recalcularValoresConcepto(billete);
            }
            if (puestoEnviaDomicilio) {
                if (Cliente.EnvioDomicilio.PERMITE.equals(clienteEnvioDomicilio)) {
                    // Annulments copy the tipoEnvio of the original comprobante, when it has one,
                    // without asking.
                    if (operacion.isAnulacion() || operacion.getComprobante().isAnulador()) {
                        if (operacion.getComprobante().getComprobante() != null && operacion.getComprobante().getComprobante().getTipoEnvio() != null) {
                            comprobante.setTipoEnvio(operacion.getComprobante().getComprobante().getTipoEnvio());
                        }
                        return true;
                    }
                    if (OptionDialog.openQuestion("Envío a domicilio", "¿Desea realizar envío a domicilio?")) {
                        comprobante.setTipoEnvio(ValorBase.TipoEnvio.DOMICILIO.toString());
                        Boolean preguntaOk = pedirDatosEnvioDomicilio(operacion, false);
                        // A null result means the comprobante or entity takes no delivery data. It
                        // is treated as success.
                        if (preguntaOk != null && !preguntaOk.booleanValue()) {
                            return false;
                        }
                    }
                } else if (Cliente.EnvioDomicilio.SIEMPRE.equals(clienteEnvioDomicilio)) {
                    comprobante.setTipoEnvio(ValorBase.TipoEnvio.DOMICILIO.toString());
                    if (operacion.isAnulacion() || operacion.getComprobante().isAnulador()) {
                        return true;
                    }
                    NotifierDialog.notify("@@HomeDelivery", "@@ItWillBeSentToTheCustomer'sAddress", NotificationType.INFO);
                    Boolean preguntaOk = pedirDatosEnvioDomicilio(operacion, false);
                    if (preguntaOk != null && !preguntaOk.booleanValue()) {
                        return false;
                    }
                }
            } else {
                if (Cliente.EnvioDomicilio.SIEMPRE.equals(clienteEnvioDomicilio)) {
                    NotifierDialog.notify("@@HomeDelivery", "@@TheCustomerRequiresHomeDeliveryWhichIsNotEnabledInThisPost", NotificationType.ERROR);
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Informa si en el puesto está habilitada el envío a domicilio.
     * @return boolean
     */
    private boolean puestoPermiteEnvioDomicilio() {
        boolean puestoEnviaDomicilio = false;
        Boolean enviaDomicilio = localSession.getPuestoVenta().getEnviaDomicilio();
        if(enviaDomicilio != null){
            puestoEnviaDomicilio = enviaDomicilio.booleanValue();
        }
        return puestoEnviaDomicilio;
    }

	/**
	 * Returns null when the comprobante is neither Factura nor Remito, or the entity is neither
	 * Cliente nor Nodo. Returns FALSE on cancel and TRUE once the address and phone are stored.
	 */
	private Boolean pedirDatosEnvioDomicilio(Operacion operacion,
			boolean soloDireccion) {
		Valor comprobante = operacion.getComprobante();
		Entidad entidad = comprobante.getEntidadHeavy();

		boolean isFactura = comprobante instanceof Factura;
		boolean isRemito = (Object) comprobante instanceof Remito;

		if (!isFactura && !isRemito) {
			return null;
		}

		Billete billete = coreManager.getOperacionManager().getBillete(
				operacion);
		Set<Direccion> direcciones = null;
		Set<Telefono> telefonos = null;
		if (entidad instanceof Cliente) {
			Cliente cliente = (Cliente) entidad;
			// The phone and address collections are initialized before they are handed to the
			// dialog, which reads them.
			this.coreManager.getClienteManager().initialize(cliente,
					cliente.getTelefonos());
			this.coreManager.getClienteManager().initialize(cliente,
					cliente.getDirecciones());
			direcciones = cliente.getDirecciones();
			telefonos = cliente.getTelefonos();
		} else if (entidad instanceof Nodo) {
			Nodo nodo = (Nodo) entidad;
			this.coreManager.getNodoManager().fillNodoEntidadComercial(nodo,
					true, true, false);
			direcciones = nodo.getDirecciones();
			telefonos = nodo.getTelefonos();
		} else {
			return null;
		}

		DatosClienteDialog datosClienteDialog = new DatosClienteDialog(
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
				this.coreManager.getConceptoManager(), telefonos, direcciones,
				comprobante.getObservacionesSinTurno(), billete,
				soloDireccion);

		// Pending UI events are processed before the modal dialog opens.
		RCPUtils.doEvents();
		datosClienteDialog.show();

		if (datosClienteDialog.getReturnCode() != 0) {
			return Boolean.FALSE;
		}

		Direccion direccion = datosClienteDialog.getDireccion();
		Telefono telefono = datosClienteDialog.getTelefono();

		EnvioDomicilioHelper.set(comprobante, direccion, telefono);

		String observaciones = datosClienteDialog.getObservaciones();
		// A null result keeps the observations already on the comprobante.
		if (observaciones != null) {
			comprobante.setObservacionesSinTurno(observaciones);
		}

		return Boolean.TRUE;
	}

    /**
     * The secondary user goes back to the session user and the closing user is cleared. Then a
     * default operation is created with a full model reset.
     */
    private void resetOperacion() {
        localSession.setUsuarioSecundario(localSession.getUsuarioSesion());
        localSession.setUsuarioCierre(null);
        crearOperacion(getTipoOperacionDefault(), true);
    }
    
    private TipoOperacion getTipoOperacionDefault() {
        // An electronic emission center defaults to a sale with factura. Otherwise it defaults to
        // a sale with ticket.
        Long idOpVentaPos = centroEmisionElectronico() ? TipoOperacion.ID_VENTA_CON_FACTURA_POS : TipoOperacion.ID_VENTA_CON_TICKET_POS;
        return tipoOperacionProvider.getTipoOperacion(idOpVentaPos);
    }
             
    /**
     * Synchronized so that two creations do not interleave on the shared model.
     */
    protected synchronized void crearOperacion(TipoOperacion tipoOperacion, boolean reset){    	
    	
    	// This is cleared first, so it stays null even if creation fails below.
    	temporalDeControlParcial = null;
        
        try {
            OperacionModel model = modelFacturador;
            Operacion operacion = coreManager.getOperacionManager().obtenerOperacion(tipoOperacion, true);    
            operacion.setObservaciones("");
            if (reset) {
                // The model is reset before the new operation is assigned to it.
                model.reset();
            }
            // Actualiza el modelo de la tabla
            model.setOperacion(operacion);

            // Rescued operations from the previous sale are dropped.
            model.setOperacionesRescatadas(null);

        } catch (Exception e) {
            logger.error("Imposible crear operacion", e);
        }
    }    
    
}
