package com.brinovik.ftpos.plugin.ventas.operacion;

import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.commons.dialog.OptionDialog;
import com.brinovik.ftpos.commons.identify.IdentifyController;
import com.brinovik.ftpos.commons.notifier.NotificationType;
import com.brinovik.ftpos.commons.notifier.NotifierDialog;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.operaciones.modelo.OperacionValor;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion;
import com.brinovik.ftpos.parametro.Parametro;
import com.brinovik.ftpos.permisos.modelo.Acciones;
import com.brinovik.ftpos.plugin.ventas.model.OperacionModel;
import com.brinovik.ftpos.plugin.ventas.model.TipoOperacionVentaProvider;
import com.brinovik.ftpos.valores.comprobante.modelo.Factura;
import com.brinovik.ftpos.valores.comprobante.modelo.ItemValorRelacion;
import com.brinovik.ftpos.valores.convenio.modelo.Convenio;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftpos.valores.tipoValor.modelo.TipoValor;
import com.brinovik.ftweb.app.CommonDataProvider;
import com.brinovik.ftweb.app.manager.Parametros;
import com.brinovik.ftweb.circuitosestado.modelo.EstadoValor;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadThin;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.CentroEmision;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.TipoCentroEmision;
import com.brinovik.ftweb.operaciones.tipoOperacion.modelo.TipoOperacionBase;
import com.brinovik.ftweb.valores.modelo.ValorBase;
import com.brinovik.seguridadHiber.model.SegUsuario;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import org.apache.log4j.Logger;
import org.eclipse.swt.widgets.Display;

public class OperacionController {

    private transient Logger logger = Logger.getLogger(OperacionController.class);

    private OperacionModel modelFacturador;

    private ICoreManager coreManager;

    private TipoOperacionVentaProvider tipoOperacionProvider;

    private ILocalSession localSession;

    private Operacion cambiarTipoOperacionRescate(TipoOperacion tipoOperacion, final boolean actualizarPrecios) {
        try {
            OperacionModel model = modelFacturador;

            boolean multiple = model.isRescateMultiple();

            Operacion primeraOperacionRescatada = model.getPrimeraOperacionRescatada();

            if (primeraOperacionRescatada == null) {
                return null;
            }

            Valor comprobanteRescatado = primeraOperacionRescatada.getComprobante();

            boolean isRescatePresupuesto = TipoOperacion.ID_EMITIR_PRESUPUESTO.equals(primeraOperacionRescatada
                    .getTipoOperacion().getId());
            boolean isNuevoPresupuesto = TipoOperacion.ID_EMITIR_PRESUPUESTO.equals(tipoOperacion.getId());
            boolean isNuevoRemito = TipoOperacion.ID_EMITIR_REMITO.equals(tipoOperacion.getId());
            boolean isRescateCanasto = TipoOperacion.ID_GENERAR_CANASTO.equals(primeraOperacionRescatada
                    .getTipoOperacion().getId());

            // The budget checks come before the same-type check. Otherwise re-budgeting a budget
            // would hit the early return for an unchanged type and never reach the re-invoice
            // path.
            if (isRescatePresupuesto && isNuevoPresupuesto) {
                if (multiple) {
                    OptionDialog.openWarning("Operación inválida",
                            "No se pueden represupuestar múltiples Presupuestos. Debe hacerse de a uno.");
                    return null;
                }

                ignorarRescatada(model);
                // Re-budgeting is handed to the re-invoice action, and no operation is built here,
                // so null is returned on purpose.
                realizarAccionComprobanteRefacturar(primeraOperacionRescatada);
                return null;
            } else if (isRescatePresupuesto && isNuevoRemito
                    && coreManager.getClienteManager().isEntidadDefault(comprobanteRescatado.getEntidad())) {
                OptionDialog.openWarning("Operación inválida",
                        "No se pueden emitir Remitos si el Presupuesto fue a Consumidor Final.");
                return null;
            }

            if (primeraOperacionRescatada.getTipoOperacion().equals(tipoOperacion)) {
                return null;
            }

            boolean copiarUT = false;
            boolean isRescateTkTemporal = TipoOperacion.ID_VENTA_CON_TICKET_TEMPORAL.equals(model
                    .getPrimeraOperacionRescatada().getTipoOperacion().getId());
            // A temporary-ticket rescue on an electronic emission center is switched to a POS
            // invoice, and traceable units are copied.
            if (isRescateTkTemporal && centroEmisionElectronico()) {
                tipoOperacion = (TipoOperacion) coreManager.getOperacionManager().getTipoOperacionManager()
                        .findById(TipoOperacion.ID_VENTA_CON_FACTURA_POS);
                copiarUT = true;
                NotifierDialog.notify("@@Invoice", "@@ChangedToSaleWithInvoice", NotificationType.WARN);
            }

            // Cloning applies only to a temporary voucher that the target type does not reuse.
            // Unless the rescued operation is controlled, it is then dropped from the rescue.
            boolean debeClonar = comprobanteRescatado.isEstadoTEMPORAL()
                    && !coreManager.getOperacionManager().reutilizaValores(tipoOperacion, comprobanteRescatado);
            if (debeClonar && !primeraOperacionRescatada.isControlado()) {
                ignorarRescatada(model);
            }

            // Multiple rescues build one sale from all rescued remitos. Any earlier
            // ignorarRescatada call has already run by this point.
            if (multiple) {
                return crearOperacionRescateMultiple(tipoOperacion);
            }
            Operacion unicaOperacionRescatada = model.getUnicaOperacionRescatada();

            // Rescues from remitos, budgets, canastos or temporary remitos always carry their
            // traceable units into the new operation.
            if (TipoOperacion.ID_EMITIR_REMITO.equals(unicaOperacionRescatada.getTipoOperacion().getId())
                    || TipoOperacion.ID_EMITIR_PRESUPUESTO.equals(unicaOperacionRescatada.getTipoOperacion().getId())
                    || TipoOperacion.ID_GENERAR_CANASTO.equals(unicaOperacionRescatada.getTipoOperacion().getId())
                    || TipoOperacion.ID_POS_EMITIR_REMITO_TEMPORAL.equals(unicaOperacionRescatada.getTipoOperacion()
                            .getId())) {
                copiarUT = true;
            }

            Operacion operacionNew = coreManager.getOperacionManager().obtenerCopiaOperacion(unicaOperacionRescatada,
                    tipoOperacion, comprobanteRescatado, true, true, debeClonar, copiarUT);
            operacionNew.addObjetosAdicionales(unicaOperacionRescatada.getObjetosAdicionales());

            coreManager.getOperacionManager().facturarRemitoDePresupuesto(operacionNew, unicaOperacionRescatada,
                    actualizarPrecios);

            /**
             * Descuenta de la cantidad de cada ítem lo encargado y pone en
             * cero la cantidad encargada
             */
            for (ItemValor iv : operacionNew.getComprobante().getItemsValor()) {
                // For example, quantity 5 with 2 ordered leaves 3. The ordered quantity is zeroed
                // even when it is not positive.
                if (BigDecimalUtils.positive(iv.getCantidadEncargada())) {
                    iv.setCantidad(iv.getCantidad().subtract(iv.getCantidadEncargada()));
                }
                iv.setCantidadEncargada(BigDecimal.ZERO);
            }

            if (operacionNew.getTipoOperacion().getId().equals(TipoOperacionBase.ID_ENTREGAR_VALE)) {
                operacionNew.getComprobante().setRepuesto(false);
            }

            coreManager.getOperacionManager().descontarCantidadesAlFacturarRemPre(unicaOperacionRescatada, operacionNew);

            operacionNew.setObservaciones("");
            if (comprobanteRescatado.isEstadoTEMPORAL()) {
                operacionNew.setRescateTemporal(true);
            }
            // The operation is set on the model before the convenio sync, which works through the
            // model's adapter.
            model.setOperacion(operacionNew);

            // sincroniza los ítems de los convenios con los del comprobante
            model.getOperacionAdapter().sincronizarItemsConvenio(false);

            // Creation data is preserved only for cloned vouchers, and never when the rescued
            // operation was a canasto.
            if (debeClonar && !isRescateCanasto) {
                noPisarDatosCreacion(operacionNew);
            }

            return operacionNew;
        } catch (Exception e) {
            logger.error("Imposible crear operación", e);
        }
        return null;
    }

    private void eliminarOVNoValidas(final Operacion operacionNew) {
        // se quita la OV del presupuesto
        ValorBase valorPresupuesto = operacionNew.getValor(TipoValor.ID_PRESUPUESTO);
        if (valorPresupuesto != null) {
            OperacionValor OVPresupuesto = operacionNew.getOperacionValor(valorPresupuesto);
            operacionNew.removeOperacionValor(OVPresupuesto);
        }
    }

    /**
     * Marca el comprobante y los convenios de la operación para que no se
     * pisen sus datos de creación.
     */
    private void noPisarDatosCreacion(final Operacion operacionNew) {
        // Only the voucher and convenio values are marked. All other values are skipped.
        for (OperacionValor ov : operacionNew.getOperacionesValor()) {
            Valor valor = ov.getValor();
            if (!ov.getComprobante() && !(valor instanceof Convenio)) {
                continue;
            }
            valor.setPisarDatosCreacion(false);
        }
    }

    /**
     * This returns true only when the sale point has an emission center whose type name is "E".
     */
    private boolean centroEmisionElectronico() {
        EntidadThin centroEmisionThin = getLocalSession().getPuestoVenta().getCentroEmisionThin();
        if (centroEmisionThin != null) {
            Entidad findHeavyById = coreManager.getGenericEntidadManager().findHeavyById(centroEmisionThin.getId(),
                    centroEmisionThin.getTipoEntidad());
            TipoCentroEmision tce = ((CentroEmision) findHeavyById).getTipoCentroEmision();
            if (tce != null && "E".equals(tce.getNombre())) {
                return true;
            }
        }
        return false;
    }

    private Operacion crearOperacionRescateMultiple(final TipoOperacion tipoOperacion) throws Exception {
        OperacionModel model = modelFacturador;
        List<Operacion> operacionesRescatadas = model.getOperacionesRescatadas();
        List<ItemValor> itemsRemitos = new ArrayList<ItemValor>();
        Valor presupuesto = null;
        for (Operacion opR : operacionesRescatadas) {
            // The first budget found among the rescued operations is used. Items are collected
            // from every rescued operation.
            if (presupuesto == null) {
                Valor pr = (Valor) opR.getValor(TipoValor.ID_PRESUPUESTO);
                if (pr != null) {
                    presupuesto = pr;
                }
            }
            itemsRemitos.addAll(opR.getComprobante().getItemsValor());
        }

        Operacion operacionPresupuesto = coreManager.getOperacionManager().findOperacionCreadora(presupuesto,
                EstadoValor.INGRESADO);
        Operacion operacionVenta;
        // Copying from the budget's creating operation keeps its convenios. The budget itself is
        // then unlinked from the sale.
        if (operacionPresupuesto != null) {
            operacionVenta = coreManager.getOperacionManager().obtenerCopiaOperacion(operacionPresupuesto, tipoOperacion,
                    presupuesto, false, true, false, false);

            OperacionValor ovPR = operacionVenta.getOperacionValor(presupuesto);
            operacionVenta.removeOperacionValor(ovPR); // desvincula el presupuesto de la operación
        } else {
            operacionVenta = coreManager.getOperacionManager().obtenerOperacion(tipoOperacion, true);
            Entidad entidadComprobanteOriginal = model.getPrimeraOperacionRescatada().getComprobante()
                    .getEntidad();
            // A new operation takes the rescued voucher's entity only when the voucher type allows
            // that entity type.
            if (coreManager.getValorManager().permiteTipoEntidad(operacionVenta.getComprobante().getTipoValor(),
                    entidadComprobanteOriginal.getTipoEntidad())) {
                coreManager.getOperacionManager().setEntidadComprobante(operacionVenta,
                        model.getPrimeraOperacionRescatada().getComprobante().getEntidad());
            }
        }
        Factura factura = (Factura) operacionVenta.getComprobante();
        // If the sale still has the default entity, the first rescued voucher's entity is set
        // without the type check above.
        if (coreManager.getClienteManager().isEntidadDefault(factura.getEntidad())) {
            coreManager.getOperacionManager().setEntidadComprobante(operacionVenta,
                    model.getPrimeraOperacionRescatada().getComprobante().getEntidad());
        }

        // The sale's items are rebuilt from scratch from the remito items below.
        factura.setItemsValor(new LinkedHashSet<ItemValor>());

        // This map is keyed by budget occurrence number and is a TreeMap, so the condition pass
        // below walks lines in that order.
        Map<Short, ItemValor> mapItemsVtaPRXNroOcu = new TreeMap<>();
        Map<Long, ItemValor> mapItemsVtaDefaultXProd = new LinkedHashMap<>();

        // The order matters. A new sale line is stored in both maps, so a later remito item for
        // the same product merges into it. Handling budget items first means their lines exist
        // before unrelated items of that product are merged in.
        ordenarItemsRemitos(itemsRemitos, presupuesto);

        for (ItemValor ivRM : itemsRemitos) {
            if (coreManager.getItemValorManager().isNotValid(ivRM)) {
                continue;
            }
            // Only the part not yet invoiced or remitted is billed, with null treated as zero. For
            // example, 10 with 4 done gives 6. Results of zero or less are skipped.
            BigDecimal cantidadAFacturar = ivRM.getCantidad().subtract(
                    BigDecimalUtils.nullValue(ivRM.getCantidadFacturadaORemitida()));
            if (!BigDecimalUtils.positive(cantidadAFacturar)) {
                continue;
            }
            ItemValor ivVta = null;
            ItemValorRelacion ivrRM2PR = ivRM.findItemValorRelacionOrigen(presupuesto);
            if (ivrRM2PR != null) {
                ivVta = mapItemsVtaPRXNroOcu.get(ivrRM2PR.getItemValorOrigen().getNumeroOcurrencia());
            }
            if (ivVta == null) {
                ivVta = mapItemsVtaDefaultXProd.get(ivRM.getProducto().getId());
            }
            if (ivVta == null) {
                ivVta = coreManager.getValorManager().addItemValor(factura, ivRM.getProducto());
                mapItemsVtaDefaultXProd.put(ivRM.getProducto().getId(), ivVta);
            }
            if (ivrRM2PR != null) {
                ItemValor ivCompPR = presupuesto.findItemValor(ivRM.getNumeroOcurrencia());
                ivVta.setNumeroOcurrencia(ivRM.getNumeroOcurrencia()); // aprovecho nro ocurrencia del remito
                mapItemsVtaPRXNroOcu.put(ivCompPR.getNumeroOcurrencia(), ivVta);
            } else {
                factura.asignarSiguienteNumeroOcurrencia(ivVta);
                // A line with no budget origin gets the next occurrence number and the product's
                // current node sale price.
                ivVta.setPrecio(ivVta.getProducto().getPrecioVentaNodo());
            }
            // Quantities accumulate across remitos. Two remitos of 3 and 2 for the same product
            // give one line of 5.
            ivVta.setCantidad(cantidadAFacturar.add(ivVta.getCantidad()));
            coreManager.getOperacionManager().copiarUnidadesTrazables(ivVta, ivRM, false);

            // This records how much of the remito item this sale line invoices.
            coreManager.getItemValorManager().addItemValorOrigen(ivRM, ivVta, cantidadAFacturar);
        }

        for (ItemValor ivVta : mapItemsVtaPRXNroOcu.values()) {
            ItemValor ivCompPR = presupuesto.findItemValor(ivVta.getNumeroOcurrencia());
            // Full budget conditions are copied only when the accumulated quantity reaches the
            // budget quantity. For example, budget 10 and invoiced 6 carries over only the
            // occurrence number and unit price.
            boolean copiarCondiciones = BigDecimalUtils.biggerOrEquals(ivVta.getCantidad(), ivCompPR.getCantidad());
            for (OperacionValor ovConvVta : operacionVenta.getOperacionesValor()) {
                boolean esComprobante = ovConvVta.getComprobante();
                Valor vConvPR;
                Valor vConvVta = ovConvVta.getValor();
                if (esComprobante) {
                    vConvPR = operacionPresupuesto.getComprobante();
                } else if (vConvVta instanceof Convenio) {
                    vConvPR = (Valor) operacionPresupuesto.getValor(vConvVta.getTipoValor().getId(),
                            vConvVta.getEntidad());
                    if (vConvPR == null) {
                        continue;
                    }
                } else {
                    continue;
                }
                ItemValor ivConvPR = vConvPR.findItemValor(ivVta.getNumeroOcurrencia());
                BigDecimal cantidadAFacturar = null;
                ItemValor ivConvVta;
                if (esComprobante) {
                    ivConvVta = ivVta;
                    cantidadAFacturar = ivVta.getCantidad();
                } else {
                    // A convenio line is created only when the budget's convenio has an item with
                    // the same occurrence number.
                    if (ivConvPR == null) {
                        continue;
                    }
                    ivConvVta = coreManager.getValorManager().addItemValor(vConvVta, ivVta.getProducto());
                }
                if (copiarCondiciones) {
                    // ivConvVta se copia completamente
                    ivConvVta.copyPropertiesFrom(ivConvPR);
                    coreManager.getOperacionManager().copiarDatosAdicionales(ivConvVta, ivConvPR);
                    CommonDataProvider.getInstance().setCommonData(ivConvVta);
                    if (esComprobante) {
                        // The quantity captured before the copy is restored, so the sale keeps the
                        // invoiced amount instead of the budget line's. For example, budget 10 and
                        // invoiced 12 keeps 12.
                        ivConvVta.setCantidad(cantidadAFacturar);
                    }
                } else {
                    ivConvVta.setNumeroOcurrencia(ivConvPR.getNumeroOcurrencia());
                    ivConvVta.setPrecioUnitario(ivConvPR.getPrecioUnitario());
                }
            }
        }

        /**
         * Descuenta de la cantidad de cada ítem lo encargado y pone en cero
         * la cantidad encargada
         */
        for (ItemValor iv : operacionVenta.getComprobante().getItemsValor()) {
            if (BigDecimalUtils.positive(iv.getCantidadEncargada())) {
                iv.setCantidad(iv.getCantidad().subtract(iv.getCantidadEncargada()));
            }
            iv.setCantidadEncargada(BigDecimal.ZERO);
        }

        // vincula los comprobantes de los remitos rescatados a la venta
        for (Operacion operacionRM : operacionesRescatadas) {
            coreManager.getOperacionManager().addOperacionValor(operacionVenta, operacionRM.getComprobante());
        }
        operacionVenta.setObservaciones("");
        model.setOperacion(operacionVenta);

        // sincroniza los ítems de los convenios con los del comprobante
        model.getOperacionAdapter().sincronizarItemsConvenio(false);

        return operacionVenta;
    }

    private void ordenarItemsRemitos(final List<ItemValor> itemsRemitos, final Valor presupuesto) {
        // ordena pasando primero los que tienen orígen en presupuesto ordenados por su nro ocurrencia
        coreManager.getItemValorManager().fillItemsValorRelacionOrigen(itemsRemitos);
        // Items whose origin is in the budget rank 1 and the rest rank 2, so budget items come
        // first, ordered by occurrence number. Rank-2 items compare equal, and since
        // Collections.sort is stable they keep their collection order.
        Collections.sort(itemsRemitos, new Comparator<ItemValor>() {
            @Override
            public int compare(final ItemValor iv1, final ItemValor iv2) {
                Integer iv1tienePresupuesto = 2;
                Integer iv2tienePresupuesto = 2;
                if (iv1.findItemValorRelacionOrigen(presupuesto) != null) {
                    iv1tienePresupuesto = 1;
                }
                if (iv2.findItemValorRelacionOrigen(presupuesto) != null) {
                    iv2tienePresupuesto = 1;
                }
                if (!iv1tienePresupuesto.equals(iv2tienePresupuesto)) {
                    return iv1tienePresupuesto.compareTo(iv2tienePresupuesto);
                }
                if (iv1tienePresupuesto.equals(2)) {
                    return 0;
                }
                return iv1.getNumeroOcurrencia().compareTo(iv2.getNumeroOcurrencia());
            }
        });
    }

    /**
     * Pide identificación de usuario si es necesario
     * cuando se está por confirmar la operación
     *
     * @return true si está autorizado
     */
    private boolean isAuthorized(final Operacion operacion, final String action, final String descripcionOperacion) {
        return isAuthorized(operacion, action, descripcionOperacion, TipoOperacion.FormaCierre.DEFINITIVA,
                "Confirmar operación");
    }

    /**
     * Pide identificación del usuario si es necesario para la forma de
     * cierre indicada
     *
     * @return true si está autorizado
     */
    private boolean isAuthorized(final Operacion operacion, final String action, final String descripcionOperacion,
            final TipoOperacion.FormaCierre formaCierre, final String titulo) {

        // Once a closing user is stored, confirming a sale skips the prompt.
        if (Acciones.CONFIRMAROPERACIONVENTA.toString().equals(action) && localSession.getUsuarioCierre() != null) {
            return true;
        }

        Parametros.AccionAlConfirmar accionAlConfirmar;
        Short seguridad = localSession.getPuestoVenta().getSeguridad();
        // The sale point's security setting overrides the global parameter.
        if (seguridad != null) {
            accionAlConfirmar = Parametros.AccionAlConfirmar.getById(seguridad);
        } else {
            accionAlConfirmar = Parametro.getManagerInstance().getAccionAlConfirmar();
        }

        String descripcion;
        if (!TipoOperacion.FormaCierre.DEFINITIVA.equals(formaCierre)) {
            descripcion = descripcionOperacion + " (" + formaCierre + ")";
        } else {
            descripcion = descripcionOperacion;
        }

        String title = titulo + " " + descripcion;
        IdentifyController.SHOW_MODE showMode = IdentifyController.SHOW_MODE.ALWAYS;
        // The prompt is skipped when not needed only under the logged-user setting. Every other
        // setting always shows it.
        if (Parametros.AccionAlConfirmar.USAR_USUARIO_LOGUEADO.equals(accionAlConfirmar)) {
            showMode = IdentifyController.SHOW_MODE.WHEN_NEEDED;
        }

        boolean pedirClave = Parametros.AccionAlConfirmar.PEDIR_USUARIO_Y_CLAVE.equals(accionAlConfirmar);
        // en notas de crédito se fuerza que pida clave salvo que el parámetro sea NUNCA
        boolean isNC = TipoValor.ID_NOTA_DE_CREDITO_POS.equals(operacion.getComprobante().getTipoValor().getId())
                || TipoValor.ID_NOTA_DE_CREDITO_MIPYME.equals(operacion.getComprobante().getTipoValor().getId());
        // Credit notes force the password unless the parameter is NEVER.
        if (isNC && !Parametro.getManagerInstance().isCuandoAutorizaNotaDeCreditoNUNCA()) {
            pedirClave = true;
        }

        String loginTitle = title;
        SegUsuario usuarioSugerido = null;
        boolean pedirVendedorNC = (operacion.isAnulacion() || operacion.getComprobante().isAnulador())
                && Parametro.getManagerInstance().permiteModificarVendedorAnulacion();
        // Annulments that allow changing the seller always prompt and suggest the user who created
        // the original voucher.
        if (pedirVendedorNC) {
            showMode = IdentifyController.SHOW_MODE.ALWAYS;
            loginTitle = "Ingrese usuario vendedor";
            if (operacion.getComprobante().getComprobante() != null) {
                usuarioSugerido = operacion.getComprobante().getComprobante().getObjUsuarioCreacion();
            }
        }

        SegUsuario usuarioAutorizado = IdentifyController.isAuthorized(Display.getCurrent().getActiveShell(),
                loginTitle, action, usuarioSugerido, showMode, pedirClave, true);

        if (usuarioAutorizado == null) {
            NotifierDialog.notify(title, "@@InvalidOrUnauthorizedUser", NotificationType.ERROR);
            return false;
        }
        // Storing the user makes later sale-confirmation checks return true at the first
        // condition.
        localSession.setUsuarioCierre(usuarioAutorizado);
        if (pedirVendedorNC) {
            CommonDataProvider.getInstance().setCommonData(operacion.getComprobante(), Calendar.getInstance(), false,
                    false, true);
        }

        return true;
    }

    public Calendar getCurrentTimeStamp() {
        return Calendar.getInstance();
    }

    public void setTipoOperacionProvider(TipoOperacionVentaProvider tipoOperacionProvider) {
        this.tipoOperacionProvider = tipoOperacionProvider;
    }

    public TipoOperacionVentaProvider getTipoOperacionProvider() {
        return tipoOperacionProvider;
    }

    public OperacionModel getModelFacturador() {
        return modelFacturador;
    }

    public void setModel(OperacionModel modelFacturador) {
        this.modelFacturador = modelFacturador;
    }

    public ICoreManager getCoreManager() {
        return coreManager;
    }

}
