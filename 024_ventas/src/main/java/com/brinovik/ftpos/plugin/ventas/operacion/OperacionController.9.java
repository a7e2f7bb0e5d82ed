package com.brinovik.ftpos.plugin.ventas.operacion;
import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.ftpos.commons.dialog.OptionDialog;
import com.brinovik.ftpos.commons.notifier.NotificationType;
import com.brinovik.ftpos.commons.notifier.NotifierDialog;
import com.brinovik.ftpos.commons.publisher.Publisher;
import com.brinovik.ftpos.commons.search.tipo.operacion.TipoOperacionSearchDialog;
import com.brinovik.ftpos.commons.search.tipo.operacion.TipoOperacionSearchGridRow;
import com.brinovik.ftpos.commons.search.valor.ComprobanteSearchAccion;
import com.brinovik.ftpos.commons.search.valor.ComprobanteSearchGridRow;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.domain.dao.sqlstatistics.QueryStats;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion;
import com.brinovik.ftpos.parametro.Parametro;
import com.brinovik.ftpos.plugin.ventas.dialog.controlmercaderia.ControlMercaderiaDialog;
import com.brinovik.ftpos.plugin.ventas.dialog.controlmercaderia.DevolucionesDialog;
import com.brinovik.ftpos.plugin.ventas.dialog.controlmercaderia.PostCMPOrigen;
import com.brinovik.ftpos.plugin.ventas.model.OperacionModel;
import com.brinovik.ftpos.plugin.ventas.model.TipoOperacionVentaProvider;
import com.brinovik.ftpos.plugin.ventas.operacion.event.OperacionReset;
import com.brinovik.ftpos.plugin.ventas.search.valor.ComprobanteSearchResult;
import com.brinovik.ftpos.valores.comprobante.modelo.ControlMercaderiaHelper;
import com.brinovik.ftpos.valores.comprobante.modelo.DatosControlMercaderia;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadComercial;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.producto.ProductoResultado;
import com.brinovik.ftweb.trazabilidad.modelo.EventoTrazabilidad;
import com.brinovik.ftweb.valores.modelo.ValorBase;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import org.apache.log4j.Logger;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class OperacionController {
    private transient Logger logger = Logger.getLogger(OperacionController.class);

    private OperacionModel modelFacturador;
    private DatosControlMercaderia datosControlMercaderiaCanastoPendiente;
    private ICoreManager coreManager;
    private TipoOperacionVentaProvider tipoOperacionProvider;
    private List<AccionPendiente> operacionesPendientes;
    Operacion operacionIgnorar;
    private Operacion temporalDeControlParcial;

    /**
     * Indica si la acción corresponde a un rescate: abarca tanto el rescate
     * como la confirmación individual.
     */
    private boolean esAccionRescate(ComprobanteSearchAccion accion) {
        return ComprobanteSearchAccion.RESCATAR.equals(accion)
                || ComprobanteSearchAccion.CONFIRMACION_INDIVIDUAL.equals(accion);
    }

    /**
     * Indica si la búsqueda activó el control de mercadería multi-comprobante.
     *
     * Requiere al menos 2 filas y uno de dos caminos:
     * 1) Acción explícita {@code CONTROL_PRODUCTOS}.
     * 2) Rescate con el parámetro global {@code forzarControlMercaderia}
     * activo y todos los seleccionados en estado TEMPORAL.
     */
    private boolean esAccionControlProductosMultiple(ComprobanteSearchResult res) {
        List<ComprobanteSearchGridRow> rows = res.getRows();
        // A null or single-row result never counts as multiple, whatever the action.
        if (rows == null || rows.size() < 2) {
            return false;
        }
        ComprobanteSearchAccion accion = res.getAction();
        if (ComprobanteSearchAccion.CONTROL_PRODUCTOS.equals(accion)) {
            return true;
        }
        if (esAccionRescate(accion)
                && Parametro.getManagerInstance().forzarControlMercaderia()
                && rows.stream().allMatch(row -> row.getOperacion().getComprobante().isEstadoTEMPORAL())) {
            return true;
        }
        return false;
    }

    /**
     * Abre el control de productos para los comprobantes seleccionados en la
     * búsqueda, cargándolos previamente desde la base.
     */
    private void realizarAccionComprobanteControlProductosMultiple(
            List<ComprobanteSearchGridRow> rows,
            boolean isRescate,
            PostCMPOrigen origen) {
        QueryStats.reset("Inicio V-CMP controlProductosMultiple " + rows.size() + " comprobante(s)");
        List<Operacion> operaciones = cargarOperacionesParaCmp(rows);
        abrirControlProductosMultiple(operaciones, isRescate, origen, false);
    }

    /**
     * Control de mercadería multi-comprobante.
     *
     * Si ninguno de los seleccionados tiene productos sin controlar, se informa y
     * se corta sin abrir ningún diálogo. Los anuladores se controlan en un
     * DevolucionesDialog; si además hay no-anuladores, se continúa con un
     * ControlMercaderiaDialog para las entregas. Cancelar cualquiera de los
     * diálogos aborta el control completo.
     */
    private void abrirControlProductosMultiple(
            List<Operacion> operaciones,
            boolean isRescate,
            PostCMPOrigen origen,
            boolean incompatibilidadesYaConfirmadas) {

        // Notificar si ningún comprobante tiene productos para controlar.
        boolean alguno = operaciones.stream()
                .anyMatch(op -> tieneProductosSinControlar(op.getComprobante()));
        // Checked before any incompatibility question, so a group with nothing left to check never
        // prompts about types or clients.
        if (!alguno) {
            NotifierDialog.notify("@@ProductControl", "@@AllProductsHaveAlreadyBeenChecked", NotificationType.INFO);
            return;
        }

        // Tipos de operación incompatibles: se ofrece continuar uno a uno.
        if (!incompatibilidadesYaConfirmadas && hayTiposIncompatiblesEnOperaciones(operaciones)) {
            if (!OptionDialog.openQuestion("@@ProductControl",
                    "@@DifferentTypesSelectedContinueOneByOne")) {
                Publisher.pushEvent(new OperacionReset());
                return;
            }
            // Once the user accepts, the group is handed to the one-by-one rescue and this method
            // ends. A failure resets the operation instead of propagating.
            try {
                realizarAccionComprobanteRescatar(operaciones);
            } catch (Exception e) {
                logger.error("Error al rescatar temporales uno a uno", e);
                Publisher.pushEvent(new OperacionReset());
            }
            return;
        }

        // Clientes distintos: se pide confirmación para continuar con todos.
        if (!incompatibilidadesYaConfirmadas && hayClientesIncompatiblesEnOperaciones(operaciones)) {
            if (!OptionDialog.openQuestion("@@ProductControl",
                    "@@SelectedVouchersFromDifferentClientsDoYouWantToContinue")) {
                // Declining here only returns; unlike the type question, no OperacionReset is
                // published.
                return;
            }
        }

        PostCMPOrigen origenEfectivo = origenDelControl(operaciones, origen, tipoOperacionProvider);

        // Separar anuladores de no-anuladores.
        List<Operacion> anuladores = new ArrayList<>();
        List<Operacion> noAnuladores = new ArrayList<>();
        // Each list keeps the selection order of its operations.
        for (Operacion op : operaciones) {
            (op.getComprobante().isAnulador() ? anuladores : noAnuladores).add(op);
        }

        // Sin anuladores: solo control de entregas.
        if (anuladores.isEmpty()) {
            abrirControlEntregas(noAnuladores, isRescate, Collections.emptyMap(), origenEfectivo);
            return;
        }

        // Fase 1: DevolucionesDialog para comprobantes anuladores.
        Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
        // Cobertura de los no-anuladores del grupo por producto (suma de cantidades).
        Map<Long, BigDecimal> fcCoverage = computarCoberturaPorProducto(noAnuladores);
        DevolucionesDialog devDialog = new DevolucionesDialog(
                shell, coreManager, anuladores, fcCoverage, tipoOperacionProvider,
                isRescate, !noAnuladores.isEmpty(),
                noAnuladores.isEmpty() ? origenEfectivo : PostCMPOrigen.CMT);
        devDialog.open();
        // Cancelling the returns dialog opens no delivery dialog and leaves the pending audit data
        // unchanged.
        if (!devDialog.isOk()) {
            return;
        }

        // Phase 1 audit data; if deliveries follow, it is replaced by the delivery dialog's data.
        datosControlMercaderiaCanastoPendiente = devDialog.getDatosAuditoriaControl();
        List<Operacion> devResultados = devDialog.getOperacionesResultado();

        // Solo anuladores: se resuelven los resultados sin abrir el control de entregas.
        if (noAnuladores.isEmpty()) {
            try {
                rescatarResultados(devResultados, devDialog.getReturnCode(), devDialog.getOriginalesAIgnorarPorResultado());
            } catch (Exception e) {
                // Pending audit data is dropped on failure so it cannot be applied to a later
                // operation.
                datosControlMercaderiaCanastoPendiente = null;
                logger.error(e.getMessage(), e);
            }
            return;
        }

        // Cantidades no controladas en las devoluciones, por producto y valor.
        Map<Long, Map<ValorBase, BigDecimal>> ncReductions = devDialog.getUncontrolledByProductAndValor();

        // Fase 2: ControlMercaderiaDialog para no-anuladores.
        ControlMercaderiaDialog entregasDialog = new ControlMercaderiaDialog(
                shell, coreManager, noAnuladores, tipoOperacionProvider, isRescate, " (Entregas)", ncReductions, origenEfectivo);
        entregasDialog.open();
        if (!entregasDialog.isOk()) {
            return;
        }

        try {
            datosControlMercaderiaCanastoPendiente = entregasDialog.getDatosAuditoriaControl();

            // Merge: resultados de ambas fases, junto con los originales a ignorar
            // alineados con esos resultados.
            List<Operacion> todos = new ArrayList<>(devResultados);
            todos.addAll(entregasDialog.getOperacionesResultado());
            List<Operacion> todosAIgnorar = new ArrayList<>(
                    devDialog.getOriginalesAIgnorarPorResultado());
            todosAIgnorar.addAll(entregasDialog.getOriginalesAIgnorarPorResultado());

            rescatarResultados(todos, entregasDialog.getReturnCode(), todosAIgnorar);
        } catch (Exception e) {
            datosControlMercaderiaCanastoPendiente = null;
            logger.error(e.getMessage(), e);
        }
    }

    /** Carga operaciones frescas de DB y las inicializa; usada por los paths multi-cmp. */
    private List<Operacion> cargarOperacionesParaCmp(List<ComprobanteSearchGridRow> rows) {
        List<Operacion> operaciones = new ArrayList<>();
        coreManager.getOperacionManager().clear();
        for (ComprobanteSearchGridRow row : rows) {
            Operacion operacion = (Operacion) coreManager.getOperacionManager().findById(row.getOperacion().getId());
            coreManager.getOperacionManager().initializeAll(operacion);
            operaciones.add(operacion);
        }
        return operaciones;
    }

    /**
     * Suma la cantidad vendida por producto sobre los no anuladores
     * (entregas) del grupo.
     */
    private Map<Long, BigDecimal> computarCoberturaPorProducto(List<Operacion> noAnuladores) {
        // Keeps products in the order they first appear.
        Map<Long, BigDecimal> coverage = new LinkedHashMap<>();
        for (Operacion op : noAnuladores) {
            for (ItemValor iv : op.getComprobante().getItemsValor()) {
                coverage.merge(iv.getProducto().getId(), iv.getCantidad(), BigDecimal::add);
            }
        }
        return coverage;
    }

    /**
     * Abre ControlMercaderiaDialog para las operaciones no-anuladoras del grupo
     * y resuelve sus resultados.
     */
    private void abrirControlEntregas(
            List<Operacion> noAnuladores,
            boolean isRescate,
            Map<Long, Map<ValorBase, BigDecimal>> ncReductions,
            PostCMPOrigen origen) {
        Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
        ControlMercaderiaDialog entregasDialog = new ControlMercaderiaDialog(
                shell, coreManager, noAnuladores, tipoOperacionProvider, isRescate, " (Entregas)", ncReductions, origen);
        entregasDialog.open();
        if (!entregasDialog.isOk()) {
            return;
        }
        try {
            datosControlMercaderiaCanastoPendiente = entregasDialog.getDatosAuditoriaControl();
            rescatarResultados(entregasDialog.getOperacionesResultado(),
                    entregasDialog.getReturnCode(),
                    entregasDialog.getOriginalesAIgnorarPorResultado());
        } catch (Exception e) {
            datosControlMercaderiaCanastoPendiente = null;
            logger.error(e.getMessage(), e);
        }
    }

    /**
     * Resuelve las operaciones resultado de un control de mercadería.
     *
     * RC 101: se encolan como CONFIRMACION_INDIVIDUAL y se procesan una a una
     * mediante {@link #procesarSiguienteOperacionPendiente}.
     *
     * Otro RC: se preparan todas y se confirman en lote.
     */
    private void rescatarResultados(List<Operacion> resultados, int cmpReturnCode, List<Operacion> originalesAIgnorar) throws Exception {
        // With return code 101 the results are queued one by one as CONFIRMACION_INDIVIDUAL. This
        // replaces any earlier pending list, and only the first item is processed here.
        if (cmpReturnCode == 101) {
            operacionesPendientes = resultados.stream()
                    .map(op -> AccionPendiente.preloaded(
                            ComprobanteSearchAccion.CONFIRMACION_INDIVIDUAL, op))
                    .collect(Collectors.toList());
            procesarSiguienteOperacionPendiente();
        } else {
            List<OperacionParaConfirmar> paraConfirmar = new ArrayList<>();
            // Results and originals are paired by index. If the originals list is shorter or null,
            // the unmatched results get null, and their ignore flag is false.
            for (int i = 0; i < resultados.size(); i++) {
                Operacion opResult = resultados.get(i);
                Operacion aIgnorar = originalAIgnorar(originalesAIgnorar, i);
                // Only a persisted voucher whose type is not GENERAR_CANASTO takes the reload
                // path. Everything else goes through type selection in
                // prepararOperacionNulaParaCMT.
                if (opResult.getComprobante().getId() != null
                        && !TipoOperacion.ID_GENERAR_CANASTO.equals(opResult.getTipoOperacion().getId())) {
                    // Comprobante persistido: se recarga y se copia al tipo definitivo.
                    coreManager.getOperacionManager().clear();
                    Operacion fresh = (Operacion) coreManager.getOperacionManager().findById(opResult.getId());
                    coreManager.getOperacionManager().initializeAll(fresh);
                    // Control data is read from the dialog's result, not from the reloaded
                    // operation, and is copied onto whichever operation is finally confirmed.
                    DatosControlMercaderia datosControl = ControlMercaderiaHelper.get(opResult.getComprobante());
                    TipoOperacion tipoOpDef = tipoOperacionProvider.getTipoOperacionDefinitiva(fresh.getTipoOperacion().getId());
                    Operacion aConfirmar = fresh;
                    // With no definitive type, the reloaded operation itself is confirmed.
                    if (tipoOpDef != null) {
                        aConfirmar = coreManager.getOperacionManager().obtenerCopiaOperacion(
                                fresh, tipoOpDef, fresh.getComprobante(), true, true, false, false);
                    }
                    if (datosControl != null) {
                        ControlMercaderiaHelper.set(aConfirmar.getComprobante(), datosControl);
                    }
                    // The reloaded operation goes in the second slot, not the paired original. The
                    // flag still records whether an original existed.
                    paraConfirmar.add(new OperacionParaConfirmar(aConfirmar, fresh, aIgnorar != null));
                } else {
                    // Sin comprobante persistido o canasto: se elige el tipo de operación.
                    Operacion opDef = prepararOperacionNulaParaCMT(opResult);
                    if (opDef != null) {
                        paraConfirmar.add(new OperacionParaConfirmar(opDef, aIgnorar, aIgnorar != null));
                    }
                }
            }
            // If every result was dropped (no possible type, cancelled selection or missing
            // permission), nothing is confirmed.
            if (!paraConfirmar.isEmpty()) {
                realizarAccionComprobanteConfirmacionMasivaPreparada(paraConfirmar);
            }
        }
    }

    /**
     * Devuelve el original pareado con el resultado del índice dado, o
     * {@code null} si la lista es nula o no tiene ese índice.
     */
    static Operacion originalAIgnorar(List<Operacion> originalesAIgnorar, int indice) {
        if (originalesAIgnorar == null || indice >= originalesAIgnorar.size()) {
            return null;
        }
        return originalesAIgnorar.get(indice);
    }

    /**
     * Indica si una operación debe ser sometida a control de productos en el flujo de rescate
     * individual: rescate de un TEMPORAL no controlado, con control forzado y fuera de modo temporal.
     */
    static boolean requiereControlEnRescateIndividual(
            Operacion operacion,
            boolean esRescate,
            boolean forzarControlMercaderia,
            boolean modoTemporal) {
        // All five conditions must hold. esRescate is checked first, so the voucher is not read at
        // all when this is not a rescue.
        return esRescate
                && operacion.getComprobante().isEstadoTEMPORAL()
                && forzarControlMercaderia
                && !modoTemporal
                && debeControlar(operacion);
    }

    private static boolean debeControlar(Operacion operacion) {
        return !operacion.isControlado();
    }

    /**
     * Instancia el diálogo adecuado para el control individual: si la operación
     * es anuladora, {@link DevolucionesDialog}; de lo contrario
     * {@link ControlMercaderiaDialog}.
     */
    private ControlMercaderiaDialog crearDialogoControlIndividual(Operacion operacion, boolean isRescate, PostCMPOrigen cmpOrigen) {
        Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
        List<Operacion> unaOperacion = Collections.singletonList(operacion);
        // A cancelling voucher gets the returns dialog with empty coverage and no second phase. It
        // is returned through the ControlMercaderiaDialog type, like the delivery dialog.
        if (operacion.getComprobante().isAnulador()) {
            return new DevolucionesDialog(shell, coreManager, unaOperacion, 
                    Collections.emptyMap(), tipoOperacionProvider, isRescate, false, cmpOrigen);
        }
        return new ControlMercaderiaDialog(shell, coreManager, unaOperacion, tipoOperacionProvider, isRescate, cmpOrigen);
    }

    /**
     * Control de productos de un único comprobante. Al terminar, descarta los
     * eventos de trazabilidad con cantidad nula, cero o negativa.
     */
    private void realizarAccionComprobanteControlProductos(Operacion operacion, boolean isRescate, boolean requiereCargaLocal) {
        if (requiereCargaLocal) {
            //CONTROL PRODUCTOS BOTON
            coreManager.getOperacionManager().initialize(operacion.getComprobante(), operacion.getComprobante().getItemsValor());
            Nodo nodoSession = getNodoManager().getNodoSesion();
            coreManager.getItemValorManager().getProductoManager().fillProductos(nodoSession, coreManager.getItemValorManager().getProductos(
                operacion.getComprobante().getItemsValor()), ProductoResultado.crear().conPrecios().conGrupos());
            for (ItemValor iv: operacion.getComprobante().getItemsValor()) {
                coreManager.getItemValorManager().initialize(iv, iv.getEventosTrazabilidad());
            } 
        }

        if (tieneProductosSinControlar(operacion.getComprobante())) {
            // The base origin is INDIVIDUAL for a rescue and AMBOS otherwise; origenDelControl
            // then derives the effective one.
            PostCMPOrigen cmpOrigen = origenDelControl(Collections.singletonList(operacion),
                    isRescate ? PostCMPOrigen.INDIVIDUAL : PostCMPOrigen.AMBOS,
                    tipoOperacionProvider);
            ControlMercaderiaDialog controlMercaderiaDialog = crearDialogoControlIndividual(
                    operacion, isRescate, cmpOrigen);
            controlMercaderiaDialog.open();
            if (controlMercaderiaDialog.isOk()) {
                try {
                    // The rescued operation is marked to be ignored before the result is resolved.
                    if (controlMercaderiaDialog.isIgnorarOperacionOriginal()) {
                        operacionIgnorar = operacion;
                        modelFacturador.setIgnorarOperacionRescatada(true);
                    }
                    datosControlMercaderiaCanastoPendiente = controlMercaderiaDialog.getDatosAuditoriaControl();
                    Operacion operacionResultado = controlMercaderiaDialog.getOperacionResultado();
                    // Resultado sin comprobante persistido con RC 101: se carga en edición
                    // recordando el temporal de origen; en otro caso se resuelve el resultado.
                    if (operacionResultado.getComprobante().getId() == null
                            && controlMercaderiaDialog.getReturnCode() == 101) {
                        temporalDeControlParcial = operacion;
                        cargarOperacionForzandoRecalculoConvenios(operacionResultado);
                    } else {
                        rescatarResultados(Collections.singletonList(operacionResultado),
                                controlMercaderiaDialog.getReturnCode(),
                                controlMercaderiaDialog.getOriginalesAIgnorarPorResultado());
                    }
                } catch (Exception e) {
                    datosControlMercaderiaCanastoPendiente = null;
                    logger.error(e.getMessage(), e);
                }
            }
        } else {
            NotifierDialog.notify("@@ProductControl", "@@AllProductsHaveAlreadyBeenChecked", NotificationType.INFO);
        }
        // Runs whether or not the dialog was opened or confirmed, including after the "already
        // checked" notice. The trace events are initialized again before they are counted and
        // filtered.
        for (ItemValor iv: operacion.getComprobante().getItemsValor()) {
            coreManager.getItemValorManager().initialize(iv, iv.getEventosTrazabilidad());
            if (iv.getEventosTrazabilidad().isEmpty()) {
                System.out.println("SIN TRAZA");
                continue;
            }
            System.out.println("Cantidad de Unidades de Venta: " + iv.getCantidad());
            // The sold quantity minus the sum of the traced quantities. For example, a sale of 5
            // with events of 2 and 2 leaves 1, which is nonzero, so the mismatch is printed.
            // Filtering still runs after this.
            BigDecimal cantidad = iv.getCantidad();
            for (EventoTrazabilidad et: iv.getEventosTrazabilidad()) {
                System.out.println("Cantidad de Unidades Trazadas: " + et.getCantidad());
                cantidad = cantidad.subtract(et.getCantidad());
            }
            if (BigDecimalUtils.nonZero(cantidad)) {
                System.out.println("FALTAN O SOBRAN TRAZAS");
            }
            boolean clearETz = false;
            // Removing from the set inside the for-each would invalidate its iterator, so each
            // removal breaks out and the scan restarts on the current set. The loop ends only
            // after a full pass removes nothing.
            while (!clearETz) {
                Set<EventoTrazabilidad> eventosTrazabilidad = iv.getEventosTrazabilidad();
                clearETz = true;
                for (EventoTrazabilidad et: eventosTrazabilidad) {
                    // Only strictly positive quantities survive. For example, events with 3, 0,
                    // null and -1 leave just the event with 3.
                    if (!BigDecimalUtils.nullOrZero(et.getCantidad()) && !BigDecimalUtils.negative(et.getCantidad())) {
                        continue;
                    }
                    //DESCARTAR LAS DE CANTIDAD NULA, CERO O NEGATIVA
                    iv.removeEventoTrazabilidad(et);
                    iv.clearEventosTrazabilidadEliminados();
                    clearETz = false;
                    break;
                }
            }
            
        }
    }
    /**
     * Aplica los datos de auditoría pendientes del control de mercadería sobre
     * el comprobante de la operación y los descarta.
     */
    private void aplicarDatosControlMercaderiaCanasto(Operacion operacion) {
        // The field is cleared before any check, so pending data is consumed exactly once, even
        // when it is discarded for lack of a target operation.
        DatosControlMercaderia datos = datosControlMercaderiaCanastoPendiente;
        datosControlMercaderiaCanastoPendiente = null;
        if (datos == null) {
            return;
        }
        if (operacion == null) {
            logger.warn("Datos de auditoría de control de mercadería descartados: operación canasto sin comprobante destino.");
            return;
        }
        ControlMercaderiaHelper.set(operacion.getComprobante(), datos);
    }

    /**
     * Prepara la operación definitiva a confirmar a partir de un resultado sin
     * comprobante persistido o de canasto: elige el tipo de operación (la
     * transferencia a sucursal si la configuración lo exige, o por selector),
     * valida permisos y copia los datos de control de mercadería.
     * Devuelve {@code null} si no hay tipo posible, el usuario cancela la
     * selección o no tiene permisos.
     */
    private Operacion prepararOperacionNulaParaCMT(Operacion opParcial) throws Exception {
        List<TipoOperacion> tipos = tipoOperacionProvider.getOperacionesPosibles(opParcial.getComprobante());
        // Emitting an event and a manual note are never offered from this path.
        eliminarTipoOperacion(tipos, TipoOperacion.ID_EMITIR_EVENTO);
        eliminarTipoOperacion(tipos, TipoOperacion.ID_NOTA_MANUAL);
        eliminarTiposOperaciones(tipos, opParcial);
        if (tipos.isEmpty()) {
            return null;
        }
        TipoOperacion tipoOp = null;
        // The branch transfer is chosen automatically only when the configuration is SIEMPRE and
        // that type is among the possible ones. Otherwise the selector is shown.
        if (EntidadComercial.TransferenciaSucursal.SIEMPRE.equals(getConfTxDeOperacion(opParcial))) {
            tipoOp = tipos.stream()
                    .filter(t -> TipoOperacion.ID_EMITIR_TRANSFERENCIA_SUCURSAL.equals(t.getId()))
                    .findFirst()
                    .orElse(null);
        }
        if (tipoOp == null) {
            TipoOperacionSearchDialog dialog = new TipoOperacionSearchDialog(
                    PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), tipos);
            TipoOperacionSearchGridRow row = (TipoOperacionSearchGridRow) dialog.show();
            // A null row means the user cancelled the selection.
            if (row == null) {
                return null;
            }
            tipoOp = (TipoOperacion) row.getTipo();
        }
        // The emission type is set before the permission check, which therefore sees the final
        // type.
        coreManager.getOperacionManager().getTipoOperacionManager()
                .setTipoEmisionSiCorresponde(tipoOp, tipoOp.getTipoEmision());
        if (!validarPermisosOperacion(opParcial, tipoOp, false)) {
            return null;
        }
        initializeOperacionData(opParcial, false);
        // Un temporal se clona salvo que el tipo elegido reutilice sus valores.
        boolean debeClonar = opParcial.getComprobante().isEstadoTEMPORAL()
                && !coreManager.getOperacionManager().reutilizaValores(tipoOp, opParcial.getComprobante());
        Operacion opDef = coreManager.getOperacionManager().obtenerCopiaOperacion(
                opParcial, tipoOp, opParcial.getComprobante(), true, true, debeClonar, false);
        opDef.addObjetosAdicionales(opParcial.getObjetosAdicionales());
        // Every operation returned from here is flagged as the rescue of a temporal.
        opDef.setRescateTemporal(true);
        DatosControlMercaderia datosControl = ControlMercaderiaHelper.get(opParcial.getComprobante());
        if (datosControl != null) {
            ControlMercaderiaHelper.set(opDef.getComprobante(), datosControl);
        }
        return opDef;
    }

}
