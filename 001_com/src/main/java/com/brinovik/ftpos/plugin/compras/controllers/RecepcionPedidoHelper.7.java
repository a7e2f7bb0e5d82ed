package com.brinovik.ftpos.plugin.compras.controllers;

import com.ia.wf.forms.MessagesManager;
import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.ftpos.commons.RCPUtils;
import com.brinovik.ftpos.commons.dialog.OptionDialog;
import com.brinovik.ftpos.commons.notifier.NotificationType;
import com.brinovik.ftpos.commons.notifier.NotifierDialog;
import com.brinovik.ftpos.compras.RemitoDeRecepcion;
import com.brinovik.ftpos.compras.manager.IDevolucionesYReclamosManager;
import com.brinovik.ftpos.compras.manager.IRecepcionPedidoManager;
import com.brinovik.ftpos.exception.ConcurrencyException;
import com.brinovik.ftpos.gestion.entidad.modelo.Talonario;
import com.brinovik.ftpos.grid.GridAnnotatedBuilder;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion;
import com.brinovik.ftpos.parametro.Parametro;
import com.brinovik.ftpos.plugin.compras.model.ItemPedidoRecibidoGridRow;
import com.brinovik.ftpos.plugin.compras.model.OperacionCompraModel;
import com.brinovik.ftpos.plugin.compras.model.RecepcionPedidoGridRow;
import com.brinovik.ftpos.plugin.compras.views.IngresoFacturaDialog;
import com.brinovik.ftpos.plugin.compras.views.PrevioConfirmacionRecepcionDialog;
import com.brinovik.ftpos.plugin.compras.views.TratamientoFaltasDialog;
import com.brinovik.ftpos.trazabilidad.IUnidadTrazableManager;
import com.brinovik.ftpos.valores.comprobante.modelo.Factura;
import com.brinovik.ftpos.valores.comprobante.modelo.ItemPedido;
import com.brinovik.ftpos.valores.comprobante.modelo.ItemValorPedido;
import com.brinovik.ftpos.valores.comprobante.modelo.Pedido;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftpos.valores.tipoValor.modelo.TipoValor;
import com.brinovik.ftweb.app.CommonDataProvider;
import com.brinovik.ftweb.app.manager.Parametros;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.trazabilidad.modelo.EventoTrazabilidad;
import com.brinovik.ftweb.trazabilidad.modelo.UnidadTrazable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.eclipse.ui.PlatformUI;

public final class RecepcionPedidoHelper extends AbstractComprasHelper {
    private PrevioConfirmacionRecepcionDialog.Resultado confIngreso;
    private final IUnidadTrazableManager unidadTrazableManager;

    private final boolean brasil = Parametro.getManagerInstance().getUsaTouchAndSaleBrasil();

    private List<Valor> valoresPendYFaltas;
    private List<ItemValor> itemsPendYFaltas = null;

    private List<Valor> reclamosAGenerar;

    private List<Valor> valoresCargaMercaderia = new ArrayList<Valor>();

    private TipoOperacion tipoOpRecibir = null;


    Map<Long, Factura> facturasDigitales = new HashMap<Long, Factura>();

    Map<Long, Factura> facturasAcumuladas = new HashMap<Long, Factura>();

    private Valor ultimoRemitoEmitido = null;

    private boolean flagConfirmoOperacion = false;
    private boolean flagConfirmacionEnCurso = false;
    private boolean flagCancelaCargaFactura = false;

    private List<Valor> calcularReclamosSugeridos(RemitoDeRecepcion rdr, boolean factSinRecGeneraReclamos,
                                                  boolean noFactSinRecDejarPendientes) {
        IDevolucionesYReclamosManager recManager = getController().getDevolucionesManager();
        List<Valor> reclamosSugeridos = recManager.calcularReclamosSugeridos(rdr.getItems(),
                factSinRecGeneraReclamos,
                noFactSinRecDejarPendientes);
        return reclamosSugeridos;
    }

	/**
	 * Indica si alguno de los pedidos seleccionados tiene items con
	 * traza asociada.
	 */
	private boolean hayTZ() {
		for (Pedido p : getPedidosSeleccionados()) {
			for (ItemPedido ip : p.getItemsPedido()) {
				// The item is initialized with its traceability events before they are read. Only
				// unit-traceable items with at least one event count.
				getValorManager().getItemValorManager().initialize(ip, ip.getEventosTrazabilidad());
				if (esTrazableUnidad(ip) && CollectionUtils.isNotEmpty(ip.getEventosTrazabilidad())) {
					return true;
				}
			}
		}
		return false;
	}

    public boolean validarTZCantidadesMaximas(boolean prototiposNoValidos) {
        for (Pedido p : getPedidosSeleccionados()) {
            for (ItemPedido ip : p.getItemsPedido()) {
                // Validar que no sean más los datos de trazabilidad que las unidades	para trazar
                if( ip.getCantidadRecibida() != null && ip.getEventosTrazabilidad() != null
                        && ip.getCantidadRecibida().intValue() < ip.getEventosTrazabilidad().size()) {
                    prototiposNoValidos = true;
                    NotifierDialog.notify("@@AdditionalDataTraceability",
                            MessagesManager.tra("@@ThereIsMoreTraceabilityDataThanTheQuantityOfProductsReceivedPleaseCheck", new String[] {ip.getNombreLargoImprimible().toString()}), NotificationType.WARN);
                    ItemPedidoRecibidoGridRow row = (ItemPedidoRecibidoGridRow) getItemsValorComprasView().findGridRow(ip);
                    getItemsValorComprasView().select(row, "nombreProducto");
                    // Stops at the first offending item. The notice and the row selection point at
                    // that single item.
                    break;
                }
            }
            if( prototiposNoValidos ) {
                break;
            }
        }

        return prototiposNoValidos;
    }

    /**
     * Calcula las faltas de cada item y, si las hay, muestra el tratamiento de faltas.
     *
     */
    public boolean definicionFaltas() {

        // Si no tiene marcada la opcion de computar faltas solo tengo
        // que continuar normalmente
        if (!confIngreso.isNoFactSinRecConsiderarFaltas()) {
            return true;
        }

        // Si tiene marcada la opción de computar faltas tengo que
        // preguntarle al usuario que quiere hacer con estas faltas.
        GridAnnotatedBuilder<ItemPedidoRecibidoGridRow> itemPedidoRecibidoGrid = getItemsPedidosGridRows();
        List<ItemPedidoRecibidoGridRow> rows = itemPedidoRecibidoGrid.getGridRows();
        List<ItemPedido> items = new ArrayList<ItemPedido>();

        for (ItemPedidoRecibidoGridRow row : rows) {
            // si la fila de producto esta vacia la quito
            if (row.getProducto() == null) {

                itemPedidoRecibidoGrid.removeRow(row);

            } else {

                // Binds the row before the item is read, so the faltas use the quantities edited
                // in the grid.
                row.dataBinding();
                ItemPedido ip = row.getItemPedido();

                // calculo las faltas y las guardo en el item pedido
                BigDecimal faltasCalculadas = ip.calcularFaltas(confIngreso.isFactSinRecDejarPendientes(), confIngreso
                        .isNoFactSinRecConsiderarFaltas());
                ip.setFaltasCalculadas(faltasCalculadas);
                if (BigDecimalUtils.positive(faltasCalculadas)) {
                    items.add(ip);
                }
            }
        }

        // Muestro el tratamiento de faltas si hay faltas.
        if (!items.isEmpty()) {
            TratamientoFaltasDialog dialog = new TratamientoFaltasDialog(PlatformUI.getWorkbench()
                    .getActiveWorkbenchWindow().getShell(), null, items, getController(), "STD");
            dialog.myShow();

            // The values and items are taken from the dialog whatever its return code. Only code 0
            // lets the confirmation continue.
            valoresPendYFaltas = dialog.getValoresAGrabar();
            itemsPendYFaltas = dialog.getItemsAGrabar();

            if (dialog.getReturnCode() == 0) {
                return true;
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * Genera los reclamos para las unidades a devolver de cada item
     */
    public List<Valor> definirUnidadesADevolver() {

        List<ItemPedidoRecibidoGridRow> rows = getItemsPedidosGridRows().getGridRows();
        List<Valor> reclamos = new ArrayList<Valor>();
        for (ItemPedidoRecibidoGridRow row : rows) {
            row.dataBinding();
            // One reclamo per row with a positive quantity to return. A null amount makes each
            // reclamo quantity-based.
            if (BigDecimalUtils.positive(row.getUnidadesADevolver())) {
                reclamos.add(generarReclamos(row.getItemPedido(), null));
            }
        }

        return reclamos;
    }

    /**
     * Genera un reclamo a proveedor para el item del pedido, con monto de
     * reclamo si se indica o con la cantidad a devolver del item.
     */
    public Valor generarReclamos(ItemPedido itemPedido, BigDecimal montoReclamo) {

        Valor reclamo = null;
        Map<Long, Talonario> mapTalonario = new HashMap<Long, Talonario>();
        Nodo nodoSession = getCoreManager().getNodoManager().getNodoSesion();

        ItemValor iv = null;

        // A non-null amount makes an amount claim on the item's pedido data. A null amount claims
        // the quantity to return instead.
        boolean generaReclamo = (montoReclamo != null);

        TipoValor tipoValor = (TipoValor) getValorManager().getTipoValorManager().findById(
                TipoValor.ID_RECLAMO_A_PROVEEDOR);
        reclamo = getValorManager().crearValor(tipoValor);
        getGenericEntidadManager().setEntidadValor(reclamo, itemPedido.getValor().getEntidad());
        reclamo.setTipoValor(tipoValor);
        getCoreManager().getConceptoManager().fillValoresConceptoFavoritos(reclamo);

        Talonario talonario = getTalonarioManager().getTalonario(reclamo.getTipoValor(), Arrays.asList(nodoSession));
        // Without a talonario the reclamo is not autonumbered and takes the codification of the
        // item's valor.
        if (talonario == null) {
            // Sin talonario, el reclamo toma la codificación del valor del item
            reclamo.setCodificacion(itemPedido.getValor().getCodificacion());
        } else {
            if (mapTalonario.containsKey(talonario.getId())) {
                talonario = mapTalonario.get(talonario.getId());
            } else {
                mapTalonario.put(talonario.getId(), talonario);
            }
            getTalonarioManager().autonumerar(talonario, reclamo);
        }

        // The reclamo always has exactly one item, created with index 0.
        iv = new ItemValor(reclamo, 0);
        iv.setProducto(itemPedido.getProducto());

        if (generaReclamo) {
            ItemValorPedido ivp = iv.updateItemValorPedido();
            ivp.setMontoReclamo(montoReclamo);
        } else {
            iv.setCantidad(itemPedido.getCantidadADevolver());
        }

        reclamo.addItemValor(iv);

        return reclamo;
    }

    /**
     * Carga en una factura los items recibidos pero no facturados
     */
    private Factura cargaFcTxManual(List<ItemPedido> itemsParaFcTx, Valor remito, boolean editarFcTx,
                                    Factura facturaDigitalDelGrupo) {
        Factura fcTxManual = null;
        IngresoFacturaDialog ifd = new IngresoFacturaDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow()
                .getShell(), getCoreManager(), getController().getTipoOperacionProvider(), getLocalSession(),
                getController().getTipoPedidoManager(), getController().getCajaManager(),tipoOpRecibir);
        ifd.setWindowTitle("Ingreso de Comprobante Manual");

        // Returns null when no manual invoice was entered. A return code of 1 from the dialog
        // marks the load as cancelled.
        if (!itemsParaFcTx.isEmpty()) {
            if (editarFcTx) {

                List<ItemPedido> itemsAFacturar = new ArrayList<ItemPedido>(itemsParaFcTx);

                fcTxManual = (Factura) ifd.show(getPedidosSeleccionados().get(0).getEntidad(), itemsAFacturar, remito,
                        confIngreso.isCantFactDejarSinFC(), obtenerComprobantesYaCargados());

            }
            if (ifd.getReturnCode() == 1) {
                RCPUtils.imBusy(false);
                flagCancelaCargaFactura = true;
            }
        } else { // sin items para facturar: no se edita una factura manual
            // The remito takes the codification and issue date of the group's digital invoice only
            // where its own are blank or null.
            if (null != facturaDigitalDelGrupo) {
                if (StringUtils.isBlank(remito.getCodificacion())) {
                    remito.setCodificacion(facturaDigitalDelGrupo.getCodificacion());
                }
                if (remito.getFechaEmision() == null && facturaDigitalDelGrupo.getFechaEmision() != null) {
                    remito.setFechaEmision(facturaDigitalDelGrupo.getFechaEmision());
                }
            } else {// sin factura digital solo se edita el remito nuevo
                Map<String, Boolean> comprobantesCargados = obtenerRemitosYaCargados(remito);
                ifd.showRemito(null, remito, comprobantesCargados);
                if (ifd.getReturnCode() == 1) {
                    flagCancelaCargaFactura = true;
                }

            }
        }

        if (fcTxManual != null) {
            // Empty concepts are removed only when the invoice is entered now.
            if (confIngreso.isCantFactIngresarFCAhora()) {
                getValorManager().eliminarConceptosVacios(fcTxManual);
            }
        }
        return fcTxManual;
    }

    /**
     * Agrega al remito un item por cada item del pedido
     *
     */
    private void remitoParaItemPedido(List<ItemPedido> itemsParaRemito, Valor remito) {
        Set<UnidadTrazable> processedUTs = new HashSet<UnidadTrazable>();
        for (ItemPedido itemPedido : itemsParaRemito) {
            ItemValor nuevoItemRemito = getValorManager().addItemValor(remito);
            nuevoItemRemito.copyPropertiesFrom(itemPedido);

            // si la cantidad recibida difiere, el item del remito toma la cantidad recibida
            if (BigDecimalUtils.different(itemPedido.getCantidadRecibida(), itemPedido.getCantidadARecibir())
                    || BigDecimalUtils.different(itemPedido.getCantidad(), itemPedido.getCantidadRecibida())) {
                nuevoItemRemito.setCantidad(itemPedido.getCantidadRecibida());
            }

            nuevoItemRemito.setObjUsuarioCreacion(getLocalSession().getUsuarioSesion());

            // The id is cleared so the remito item is saved as a new record even if copying
            // brought over the pedido item's id.
            nuevoItemRemito.setId(null);
            logger.debug("Setea estado trazabilidad");
            // Trazabilidad
            itemTrazable(itemPedido, nuevoItemRemito, processedUTs);

            // me guardo la referencia a la fc asociada al item del remito
            if (itemPedido.isFacturado() && facturasDigitales.get(itemPedido.getItemValorPedido().getFactura().getId()) == null) {
                facturasDigitales.put(itemPedido.getItemValorPedido().getFactura().getId(), itemPedido
                        .getItemValorPedido().getFactura());
            }
        }
    }

    private void itemTrazable(ItemPedido itemPedido, ItemValor nuevoItemRemito, Set<UnidadTrazable> processedUTs) {
        if (!getParametroManager().trazabilidadActivada()) {
            logger.debug("No está activada la Trazabilidad (Parámetro Trazabilidad_Activada = NADA)");
        } else if (esTrazableUnidad(itemPedido)) {
            // TRAZA UNIDAD
            logger.debug(itemPedido.getProducto().getNombre() + " es trazable");
            List<EventoTrazabilidad> etSnapshot = new ArrayList<EventoTrazabilidad>(itemPedido
                    .getEventosTrazabilidad());
            // The events are copied first and then cleared from the pedido item, so each event
            // ends up only on the new remito item.
            itemPedido.getEventosTrazabilidad().clear();
            for (EventoTrazabilidad et : etSnapshot) {
                // Event state rule: with TRAZA trazabilidad it is always "N". Otherwise, in Brazil
                // mode it is always "A", and elsewhere it is "A" only when the event has a
                // non-blank transaction id, else "?".
                if (Parametros.Trazabilidad.TRAZA.equals(getParametroManager().getTrazabilidad())) {
                    et.setEstado("N");
                } else if (brasil) {
                    et.setEstado("A");
                } else {
                    et.setEstado(!StringUtils.isBlank(et.getIdTransaccion()) ? "A" : "?");
                }
                et.setMovimiento(et.getCantidad());
                et.setCodMovimientoTraz("R");

                CommonDataProvider.getInstance().setCommonData(et,
                        CommonDataProvider.getInstance().getCurrentTimeStamp(), false);
                nuevoItemRemito.getEventosTrazabilidad().add(et);
                String idTransaccion = et.getIdTransaccion() != null ? et.getIdTransaccion() : "-";
                logger.debug("UT: " + et.getUnidadTrazable().toString() + " Id transaccion: " + idTransaccion+ " Estado: " + et.getEstado());
            }
        } else if (esTrazableLote(itemPedido)) {
            // TRAZA LOTE
            logger.debug(itemPedido.getProducto().getNombre() + " es trazable por lote");
            // The first pass seeds stock only for units not yet seen in this remito. Units already
            // stored take their database stock, and new units (null id) start at zero.
            for (EventoTrazabilidad et : itemPedido.getEventosTrazabilidad()) {
                // processedUTs is shared across all items of the remito, so a unit in several
                // items is loaded from the database only once and its stock keeps accumulating.
                // Example: stored stock 5, item A moves 3, then item B moves 2, giving 5 + 3 = 8
                // and then 8 + 2 = 10.
                if (!processedUTs.contains(et.getUnidadTrazable())) {
                    if (et.getUnidadTrazable().getId() != null) {
                        // Levanto de base el stock real solo por el primer evento de la uts
                        UnidadTrazable utPersistido = (UnidadTrazable) unidadTrazableManager.findById(et.getUnidadTrazable().getId());
                        et.getUnidadTrazable().setStock(utPersistido.getStock());
                    } else {
                        et.getUnidadTrazable().setStock(BigDecimal.ZERO);
                    }
                }
            }
            List<EventoTrazabilidad> etSnapshot = new ArrayList<EventoTrazabilidad>(itemPedido
                    .getEventosTrazabilidad());
            itemPedido.getEventosTrazabilidad().clear();
            for (EventoTrazabilidad et : etSnapshot) {
                // Events with null or zero quantity leave the stock unchanged and do not mark the
                // unit as processed.
                if (!BigDecimalUtils.nullOrZero(et.getCantidad()) && et.getUnidadTrazable() != null) {
                    et.getUnidadTrazable().setStock(BigDecimalUtils.sum(et.getUnidadTrazable().getStock(), et.getCantidad()));
                    // Tomo nota de las uts para asi solo levantarles el Stock una no mas
                    processedUTs.add(et.getUnidadTrazable());
                }
                et.setMovimiento(et.getCantidad());
                et.setCodMovimientoTraz("R");

                CommonDataProvider.getInstance().setCommonData(et,
                        CommonDataProvider.getInstance().getCurrentTimeStamp(), false);
                // Lot events are always stored with state "N", whatever the trazabilidad mode.
                et.setEstado("N");
                nuevoItemRemito.getEventosTrazabilidad().add(et);
                String idTransaccion = et.getIdTransaccion() != null ? et.getIdTransaccion() : "-";
                logger.debug("UT: " + et.getUnidadTrazable().toString() + " Id transaccion: " + idTransaccion+ " Estado: " + et.getEstado());
            }
        } else {
            logger.debug(itemPedido.getProducto().getNombre() + " no es trazable");
        }
    }

    /**
     * Confirms the reception with up to maxRetries + 1 attempts (retries 0 through 10, so 11). It
     * returns Result.OK on the first success, or Result.ERROR after an error dialog.
     */
    private Result grabarOperacion(Valor remito, Factura fcTxManual, List<ItemPedido> itemsParaRemito,
                                   List<ItemPedido> itemsParaFcTx, Factura facturaDigital) {

        RCPUtils.imBusy(true);
        flagConfirmoOperacion = true;
        final int maxRetries = 10;

        // Save initial model state (Memento)
        // to restore it if the confirmation fails.
        OperacionCompraModel state = getController().getCompraModel().saveToMemento(remito, fcTxManual,
                reclamosAGenerar, valoresCargaMercaderia, valoresPendYFaltas, itemsPendYFaltas, itemsParaFcTx,
                facturasDigitales);

        boolean errorConcurrencia = false;

        for( int retries = 0; retries <= maxRetries; retries++ ) {
            try {

                IRecepcionPedidoManager recPedManager = getRecPedManager();

                // Confirmar recepción
                recPedManager.confirmarRecepcionCompleta(getPedidosSeleccionados(), remito, itemsParaRemito,
                        fcTxManual, itemsParaFcTx, confIngreso.isFactSinRecDejarPendientes()
                                || confIngreso.isNoFactSinRecDejarPendientes(), confIngreso.isCantFactIngresarFCAhora(),
                        facturaDigital, reclamosAGenerar, valoresCargaMercaderia, valoresPendYFaltas, itemsPendYFaltas);

                if (fcTxManual != null) {
                    // putIfAbsent keeps the first invoice stored under each id across several
                    // confirmations.
                    facturasAcumuladas.putIfAbsent(fcTxManual.getId(), fcTxManual);
                }
                facturasDigitales.forEach((id, factura) -> facturasAcumuladas.putIfAbsent(id, factura));
                // Digital invoices are moved into facturasAcumuladas and cleared, so the next
                // reception does not carry over this one's invoices.
                facturasDigitales.clear();

                // limpio estos valores si se grabo exitosamente
                valoresPendYFaltas = null;
                itemsPendYFaltas = null;

                ultimoRemitoEmitido = remito;
                procesarMovimientosPostprocesoPendientes();
                flagConfirmoOperacion = false;
                RCPUtils.imBusy(false);

                // Limpiamos los objetos adicionales para eliminar de los items pedidos
                limpiarObjetosAdicionalesEliminados(itemsParaRemito);
                return Result.OK;

            } catch (Exception e) {
                logger.error("Error al confirmar recepción", e);


                // Restore the initial model state (Memento)
                remito = state.getRemito();
                fcTxManual = state.getFcTxManual();
                reclamosAGenerar = state.getReclamosAGenerar();
                valoresCargaMercaderia = state.getValoresCargaDeRobot();
                valoresPendYFaltas = state.getValoresPendYFaltas();
                itemsPendYFaltas = state.getItemsPendYFaltas();
                facturasDigitales = state.getFacturasDigitales();

                // Only concurrency errors are retried. Any other exception ends the loop at once
                // and shows the generic error.
                if( ! ConcurrencyException.isConcurrencyException(e) ) {
                    // otro tipo de exception, no debe reintentar
                    break;
                }

                errorConcurrencia = true;

                // An optimistic-locking failure is not retried, and neither is a concurrency error
                // on the last allowed attempt (retries == 10).
                boolean isOLException = ConcurrencyException.isOptimisticLockingException(e);
                boolean isLimitRetries = retries >= maxRetries;
                boolean isNotRecoverable = isOLException || isLimitRetries;

                if( isNotRecoverable ) {
                    break;
                }
                try {
                    // Waits a random 100 to 299 ms before the next attempt. An interrupt only
                    // shortens the wait and the retry still happens.
                    Thread.sleep(new Random(System.currentTimeMillis()).nextInt(200) + 100);
                } catch (InterruptedException ie) {
                    // ignore
                }
            }
        }

        // Reached only when every attempt failed or a non-retryable error occurred.
        flagConfirmoOperacion = false;
        flagConfirmacionEnCurso = false;
        RCPUtils.imBusy(false);

        // errorConcurrencia stays true once any attempt hit a concurrency error, even if a later
        // attempt failed for another reason. That decides which message is shown.
        if( errorConcurrencia ) {
            OptionDialog.openError("Error: ", "Se detectaron registros actualizados simultáneamente desde otro puesto.");
        } else {
            OptionDialog.openError("Error al confirmar", "Se produjo un error al confirmar la operación", -1);
        }
        return Result.ERROR;
    }

    /**
     * Limpia los objetos adicionales pendientes de eliminar de cada item
     * del remito.
     */
    private void limpiarObjetosAdicionalesEliminados(List<ItemPedido> itemsParaRemito) {
        for (ItemPedido ip : itemsParaRemito) {
            ip.clearObjetosAdicionalesParaEliminar();
        }
    }

    /**
     * Limpia todas las grillas
     *
     */
    public void limpiarGrillas() {

        for (ItemPedidoRecibidoGridRow row : getItemsPedidosGridRows().getGridRows()) {
            getItemsPedidosGridRows().removeRow(row);
        }

        for (RecepcionPedidoGridRow row : getRecepcionPedidoGridRows()) {
            // Only the selected pedido rows are removed. Unselected pedidos stay in the grid.
            if (row.isSelected()) {
                getPedidoView().getRecepcionPedidoGridBuilder().removeRow(row);
            }
        }

        getTotalesComprasView().clearActiveGrid();
        getItemsPedidosGridRows().refresh();
        getPedidoView().getRecepcionPedidoGridBuilder().refresh();
        getController().getTzItemsPendientesView().setValida(false);
        RCPUtils.hideView(getController().getTzItemsPendientesView());
    }

    /**
     * Settea las filas del grid de pedidos
     */
    public void setRows(List<RecepcionPedidoGridRow> pedidos) {
        // Does nothing if the grid builder does not exist yet. The first row is selected only when
        // the list is not empty.
        if (getPedidoView().getRecepcionPedidoGridBuilder() != null) {
            getPedidoView().getRecepcionPedidoGridBuilder().setGridRows(pedidos);
            if (!pedidos.isEmpty()) {
                getPedidoView().getRecepcionPedidoGridBuilder().selectCell(pedidos.get(0));
            }
        }
    }
}
