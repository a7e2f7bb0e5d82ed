package com.brinovik.ftpos.plugin.compras.controllers;

import com.ia.wf.forms.MessagesManager;
import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.ftpos.app.config.ApplicationConfigurationsFormatters;
import com.brinovik.ftpos.commons.RCPUtils;
import com.brinovik.ftpos.commons.dialog.OptionDialog;
import com.brinovik.ftpos.commons.dialog.lote.TzHelper;
import com.brinovik.ftpos.commons.notifier.NotificationType;
import com.brinovik.ftpos.commons.notifier.NotifierDialog;
import com.brinovik.ftpos.commons.search.valor.ValorRobotSearchDialog;
import com.brinovik.ftpos.commons.search.valor.ValorRobotSearchGridRow;
import com.brinovik.ftpos.compras.RemitoDeRecepcion;
import com.brinovik.ftpos.exception.ConcurrencyException;
import com.brinovik.ftpos.operaciones.modelo.OperacionValor;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion;
import com.brinovik.ftpos.plugin.compras.model.DiferenciasPedidoFDGridRow;
import com.brinovik.ftpos.plugin.compras.model.DiferenciasPedidoGridRow;
import com.brinovik.ftpos.plugin.compras.model.ItemPedidoRecibidoGridRow;
import com.brinovik.ftpos.plugin.compras.model.TZItemsPendientesGridRow;
import com.brinovik.ftpos.plugin.compras.views.DiferenciasPedidoDialog;
import com.brinovik.ftpos.plugin.compras.views.PrevioConfirmacionRecepcionDialog;
import com.brinovik.ftpos.valores.comprobante.modelo.Factura;
import com.brinovik.ftpos.valores.comprobante.modelo.ItemPedido;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftpos.valores.tipoValor.modelo.SubTipoValor;
import com.brinovik.ftpos.valores.tipoValor.modelo.TipoValor;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadThin;
import com.brinovik.ftweb.trazabilidad.modelo.EventoTrazabilidad;
import com.brinovik.ftweb.trazabilidad.modelo.UnidadTrazable;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.apache.commons.lang.StringUtils;
import org.eclipse.ui.PlatformUI;

public final class RecepcionPedidoHelper extends AbstractComprasHelper {

    private PrevioConfirmacionRecepcionDialog.Resultado confIngreso;

    private List<Valor> valoresPendYFaltas;

    private List<ItemValor> itemsPendYFaltas = null;

    private List<Valor> reclamosAGenerar;

    // Cargas de mercadería (robot) ya aplicadas sobre los pedidos seleccionados
    private List<Valor> valoresCargaMercaderia = new ArrayList<>();
   
    private TipoOperacion tipoOpRecibir = null;


    private boolean flagConfirmacionEnCurso = false; // Flag usado cuando se trata de evitar que se confirme un remito duplicado
    private boolean flagCancelaCargaFactura = false; // Flag que indica que se canceló la carga de la factura

    /**
     * Checks a scanned unit against the trace events already on the selected orders, then against
     * persisted units already dispensed. Returns the message for the first match found, or the
     * empty message when neither check matches.
     */
    private String validarTzDuplicado(TZItemsPendientesGridRow rowTz, List<ItemPedidoRecibidoGridRow> rowsitemsTrazables) {
        String error = "";
        DateFormat df = new SimpleDateFormat("dd/MM/yyyy");

         try {

             Date date = ApplicationConfigurationsFormatters.parseDate(rowTz.getVencimiento());

             for(ItemPedidoRecibidoGridRow ir : rowsitemsTrazables) {

                 for (EventoTrazabilidad et : ir.getItemPedido().getEventosTrazabilidad()) {
                     if(et.getVencimiento()!=null) {

                         // Formatting and reparsing with the day pattern drops the time of day, so
                         // an event expiry with a time becomes midnight of the same day and
                         // compares equal to the parsed row date.
                         Date dateET = df.parse(df.format(et.getVencimiento().getTime()));
                         if(TzHelper.equalsNullSafe(dateET,date) && TzHelper.equalsIgnoreCaseNullSafe(rowTz.getLote(),et.getLote()) &&
                                 TzHelper.equalsIgnoreCaseNullSafe(rowTz.getSerie(),et.getSerie()) && TzHelper.equalsNullSafe(rowTz.getGtin(),et.getGtin())) {
                            error = "GTIN:" + rowTz.getGtin() + ", Serie:" + rowTz.getSerie() + ", Lote:" + rowTz.getLote() + " Fecha Venc:" + rowTz.getVencimiento() +" ya ingresado en los pedidos seleccionados.\n";
                            return error;
                         }
                     }
                 }
             }


             // Second check: the same lote, vencimiento, GTIN and serie already stored as a
             // dispensed unit.
             Map<String,Object> map = new HashMap<String, Object>();

             map.put("lote", rowTz.getLote());
             Calendar calendar = Calendar.getInstance();
             calendar.setTime(date);
             map.put("vencimiento", calendar);
             map.put("gtin", rowTz.getGtin());
             map.put("serie", rowTz.getSerie());
             map.put("dispensada", Boolean.valueOf(true));

             List<UnidadTrazable> list = getController().getManagerUT().find(map);
             if(list != null && !list.isEmpty()) {
                 error = "GTIN:" + rowTz.getGtin() + ", Serie:" + rowTz.getSerie() + ", Lote:" + rowTz.getLote() + " Fecha Venc:" + rowTz.getVencimiento() +" informado previamente.\n";
                 return error;
             }
        } catch (ParseException e) {
             // An unparseable vencimiento is only logged, and the method returns the same empty
             // message as when no duplicate is found.
             logger.warn(e.getMessage(), e);
        }
        return error;
    }


    /**
     * Adds one trace event of quantity one for the scanned unit to the order item and marks both
     * the row and the item as handled.
     */
    private void setTzItemPedido(TZItemsPendientesGridRow rowTz,ItemPedidoRecibidoGridRow ir) {
       try {

           Date date = ApplicationConfigurationsFormatters.parseDate(rowTz.getVencimiento());

           Calendar calendar = Calendar.getInstance();
           calendar.setTime(date);

           UnidadTrazable ut = getProductoManager().findOrCreateUnidadTrazable(ir.getProducto(),rowTz.getGtin(),rowTz.getSerie(),rowTz.getLote(), calendar,BigDecimal.ONE);

           EventoTrazabilidad et = new EventoTrazabilidad(ut);
           et.setItemValor(ir.getItemValor());
           et.setCantidad(BigDecimal.ONE);
           et.setMovimiento(BigDecimal.ONE);
           et.setIdTransaccion(rowTz.getIdTransaccion());
           ItemPedido ip = ir.getItemPedido();

           ip.getEventosTrazabilidad().add(et);
           // Recibidas is raised to the number of events only when it exceeds cantidadRecibida,
           // never lowered; three events against two received sets recibidas to three.
           BigDecimal cantET = new BigDecimal(ip.getEventosTrazabilidad().size());
           if(BigDecimalUtils.biggerThan(cantET,ir.getItemPedido().getCantidadRecibida())){
               ir.setRecibidas(cantET);
           }

           logger.debug("Seteo ET seleccionados: " + et.toString() + ", Id transaccion: " + et.getIdTransaccion());

           // Se marco como encontrado, para luego removerlo de la lista de sin encontrar
           rowTz.setEstado(TZItemsPendientesGridRow.Estado.ENCONTRADO);

           // Se marca el ItemPedido como modificado
           ir.setModificado(true);

       }  catch (ParseException e) {
            // On a parse failure no event is added and the row keeps its previous estado.
            logger.error("Error en setTzItemPedido", e);
       }
    }

    /**
     * Compares a robot load with the selected orders, asks the user about differences, and applies
     * the load on confirmation.
     */
    @Override
    public void ingresoPorRobot() {
        if(CargaMercaderiaHelper.validaIngresoRobot(getPedidosSeleccionados())){
            // va al dialog de selección de ingreso por robot
            ValorRobotSearchDialog dialog = new ValorRobotSearchDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), getValorManager(),valoresCargaMercaderia);
            dialog.setConfirmWhenUniqueResult(false);
            ValorRobotSearchGridRow row = (ValorRobotSearchGridRow) dialog.show();
            if(row != null && row.getValor() != null){
                // Obtengo el detalle de diferencias entre carga vio 9501 y pedidos implicados
                CargaMercaderiaHelper cmHelper = new CargaMercaderiaHelper(getCoreManager(), getPedidosSeleccionados());
                List<DiferenciasPedidoGridRow> rowsDetalle = cmHelper.obtenerDetalleDiferenciasPedidoRobot(row.getValor());
                // Obtengo el resumen de diferencias entre carga 9501 y pedidos implicados
                List<DiferenciasPedidoGridRow> rowsResumen = obtenerResumenDiferenciasPedido(rowsDetalle, false);

                DiferenciasPedidoDialog dialogDiferencias = new DiferenciasPedidoDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), rowsResumen, rowsDetalle, "Detalle productos Ingreso por Robot");
                int respuesta = dialogDiferencias.show();
                boolean continuar = true;
                // Response 0 continues through a second prompt, response 1 cancels. Any other
                // response leaves continuar true, and the load is applied without that prompt.
                if (respuesta == 0) {
                    // Se quiere continuar a pesar de los errores
                    List<DiferenciasPedidoFDGridRow> rowsDiferencias = cmHelper.obtenerDiferenciasEntreCargaRobotYPedido(rowsDetalle);
                    String title = " la " + MessagesManager.tra("@@Load") + " " + MessagesManager.tra("@@Robot");
                    continuar = preguntarAlUsuarioSiContinuarSiHayDiferencias(rowsDiferencias, title, "@@TheEntranceWasCancelledForRobot", "la carga de robot");
                } else if (respuesta == 1) {
                    NotifierDialog.notify("@@Robot", "@@TheEntranceWasCancelledForRobot", NotificationType.INFO);
                    continuar = false;
                }
                if (!continuar) {
                    return;
                }

                // Si llego acá es porque el usuario confirmó la carga
                this.aplicarIngresoRobot(row.getValor());
            }
        }

    }

    /**
     * Applies the robot load to the selected orders. It adds grid rows for new items, refreshes
     * rows for changed items, and records the load as applied.
     */
    private void aplicarIngresoRobot(Valor valorCargaRobot) {
        /* TODO: este método está un poco sobrecargado. Mejor si me retorna una colección de objetos con 2 colecciones: 
                (1) agregados y 2) modificados
                A partir de ahí, que haga el for de actualizar los con esos métodos de abajo.*/
        // Actualizo las cantidades según confie en la carga vio9501 cargada
        CargaMercaderiaHelper cmHelper = new CargaMercaderiaHelper(getCoreManager(), getPedidosSeleccionados());
        cmHelper.actualizarPedidos(valorCargaRobot);

        List<ItemPedido> itemsAgregados = cmHelper.getItemsAgregados();
        for (ItemPedido itemPedido : itemsAgregados) {
            agregarItemAGrilla(itemPedido);
        }

        List<ItemPedido> itemsModificados = cmHelper.getItemsModificados();
        for (ItemPedido itemPedido : itemsModificados) {
            // Items changed by the load that have no row in the grid are skipped.
            ItemPedidoRecibidoGridRow row = buscarRowItem(itemPedido);
            if (row == null) {
                continue;
            }
            row.afterSetRecibidas();
        }
        
        // This list is handed to the robot search dialog and is emptied once a remito is saved.
        this.valoresCargaMercaderia.add(valorCargaRobot);
        this.mostrarTxPendientesTZDesdeCargaMercaderia(cmHelper.getTransaccionesTZ());
    }

    /**
     * Matches by identity, not equals, so only the same ItemPedido instance held by a row is
     * found. Returns null when no row holds it.
     */
    private ItemPedidoRecibidoGridRow buscarRowItem(ItemPedido itemPedido) {
        for (ItemPedidoRecibidoGridRow row : this.getItemsPedidosGridRows().getGridRows()) {
            if (itemPedido != row.getItemPedido()) {
                continue;
            }
            return row;
        }
        return null;
    }
    
    private void revisarMovimientosPostprocesoPendientes() {
        // Purging runs before counting, so the count covers only movements still pending.
        int rowsDeleted = this.getStockPostprocesoManager().purge(this.getNodoSesion());
        if(rowsDeleted>0) {
            NotifierDialog.notify("Atención", "Se eliminaron " + rowsDeleted + " movimientos antiguos ya procesados de la tabla stock_postproceso.", NotificationType.INFO);
        }
        
        Long cantStocksPP = this.getStockPostprocesoManager().countPending(this.getNodoSesion());
        if(cantStocksPP>0) {
            NotifierDialog.notify("Stock", "Se detectaron " + cantStocksPP + " movimientos de stock sin procesar. Se procesarán ahora", NotificationType.WARN);
            try {
                this.procesarMovimientosPostprocesoPendientes();
            } catch (Exception e) {
                logger.error("Error al procesarMovimientosPostprocesoPendientes", e);
            }
        }
    }
    
    /**
     * Runs processPending until it reports nothing left, for at most five passes (retries 0 to 4).
     * A pass that processes movements notifies and loops again.
     */
    private void procesarMovimientosPostprocesoPendientes() {
        int maxRetries = 4;
        for(int retries=0; retries<=maxRetries; retries++) {
            try {
                int cantidadAProcesar = this.getStockPostprocesoManager().processPending(this.getNodoSesion(), null);
                if (cantidadAProcesar == 0) {
                    break;
                }
                NotifierDialog.notify("Stock", "Se procesaron correctamente " + cantidadAProcesar + " movimientos de stock", NotificationType.INFO);
            } catch (Exception e) {
                logger.error("Error al ejecutar eventos de post-proceso", e);
                // Concurrency failures are logged until the last pass, which shows an error
                // dialog. Other failures show a dialog on every pass. Neither ends the loop.
                if(ConcurrencyException.isConcurrencyException(e)) {
                    if(retries<maxRetries) {
                        logger.warn("Se hicieron movimientos de stock de forma simultánea desde otros puestos lo que impidió procesar los movimientos de stock pendientes: " + e.getMessage() + ". Realizando reintento nro " + (retries+1));
                        
                    } else {
                        OptionDialog.openError("Error procesando stocks", "Se hicieron muchos movimientos de stock de forma simultánea desde otros puestos lo que impidió procesar los movimientos de stock pendientes: " + e.getMessage());
                    }
                    
                } else {
                    OptionDialog.openError("Error procesando stocks", "Error al procesar Movimientos de Stock: " + e.getMessage());
                }
            }
        }
    }
    
    // TODO: no hace falta este método en el helper, hay que llevarlo al services
    private Map<String, Boolean> obtenerComprobantesYaCargados() {
        // Maps each trimmed invoice number in the grid to whether its saved comprobante allows
        // adding items. Numbers with no saved operation get no entry, and the stored value may be
        // null.
        Map<String, Boolean> comprobantesCargadosVsPermiteAgregarItems = new HashMap<>();
        for (ItemPedidoRecibidoGridRow row : this.getItemsPedidosGridRows().getGridRows()) { // TODO: acá debería iterar sobre los itemsPedidos, no sobre rows
            // Rows without an invoice number or a subtipo cannot be looked up and are skipped.
            if (StringUtils.isBlank(row.getNroFactura()) || row.getSubTipoValor() == null) {
                continue;
            }
            String nroComprobante = row.getNroFactura().trim();
            // Each number is looked up once, even when several rows share it.
            if(comprobantesCargadosVsPermiteAgregarItems.containsKey(nroComprobante)){
                continue;
            }
            String letraFactura = row.getLetraFactura();
            SubTipoValor subTipoValor = row.getSubTipoValor();
            boolean soloComprobante = true;
            List<? extends OperacionValor> operacionesValor = getCoreManager().getOperacionValorManager().find(
                        this.getNodoSesion(), null, nroComprobante, letraFactura, subTipoValor, null, null, null, null, null, null, null, null, null, soloComprobante, null);
            for(OperacionValor ov : operacionesValor) {
                // hay una operación asociada al comprobante con este nro, entonces guardo si permite o no agregar items
                Boolean permiteAgregarItems = ov.getValor().getRepuesto(); // En el campo repuesto se guarda si se permite agregar items posteriores a un comprobante
                comprobantesCargadosVsPermiteAgregarItems.put(nroComprobante, permiteAgregarItems);
                break; // TODO: así como está, siempre tomo el 1ro, hay que ver esto cuando se traerá una lista.
            }
        }
        return comprobantesCargadosVsPermiteAgregarItems;
    }
    
    // TODO: no hace falta este método en el helper, hay que llevarlo al services
    private Map<String, Boolean> obtenerRemitosYaCargados(Valor remito) {
        // Every remito number in the grid maps to true. As a side effect, a blank codificacion on
        // the given remito is filled in.
        Map<String, Boolean> comprobantesCargados = new HashMap<>();
        // para los remitos, se permite ingresar múltiples veces
        // codificaciones candidatas para el remito, en orden de prioridad
        String[] codificacionesPosibles = new String[5];
        for (ItemPedidoRecibidoGridRow row : this.getItemsPedidosGridRows().getGridRows()) {
            boolean hayRecibidas = BigDecimalUtils.positive(row.getRecibidas());
            String nroFactura = row.getNroFactura();
            String nroRemito = row.getNroRemito();
            if (StringUtils.isNotBlank(nroFactura)) {
                if (StringUtils.isBlank(nroRemito)) {
                    if (codificacionesPosibles[0] == null && hayRecibidas) {
                        codificacionesPosibles[0] = nroFactura;
                    }
                    if (codificacionesPosibles[1] == null) {
                        codificacionesPosibles[1] = nroFactura;
                    }
                }
                if (codificacionesPosibles[2] == null && hayRecibidas) {
                    codificacionesPosibles[2] = nroFactura;
                }
                if (codificacionesPosibles[3] == null ) {
                    codificacionesPosibles[3] = nroFactura;
                }
            }
            if (StringUtils.isNotBlank(nroRemito)) {
                if (codificacionesPosibles[4] == null && hayRecibidas) {
                    codificacionesPosibles[4] = nroRemito;
                }
                if(comprobantesCargados.containsKey(nroRemito)){
                    continue;
                }
                Boolean permiteAgregarItems = Boolean.valueOf(true); // se permite agregar items para un remito dado
                comprobantesCargados.put(nroRemito, permiteAgregarItems);
            }
        }
        
        // An existing codificacion is kept; otherwise the first non-null slot wins.
        if (StringUtils.isBlank(remito.getCodificacion())) {
            for (String codificacion : codificacionesPosibles) {
                if(codificacion!=null) {
                    remito.setCodificacion(codificacion);
                    break;
                }
            }
        } 
        
        return comprobantesCargados;
    }
    
    /*
     * Genera y graba un remito por cada remito de recepción del mapa.
     */
    private Result generarValores(boolean isIngresoDiferidoFactura, Map<String, RemitoDeRecepcion> mapRemitos) {
        AbstractComprasHelper.Result result = Result.CANCEL;
        for (RemitoDeRecepcion rdr : mapRemitos.values()) {
            
            RCPUtils.imBusy(true);
            
            // Declining the reclamos ends the whole run and clears the confirmation flag.
            if(!calcularMostrarYAceptarReclamos(rdr)){
                // Cuando no se hizo la generación de reclamis, se entiedne que se canceló la operación
                this.flagConfirmacionEnCurso = false;
                RCPUtils.imBusy(false);
                return result;
            }
            RCPUtils.imBusy(true);
            // obtengo los items por Remito de recepcion, y en cada factura implicada con el remito
            List<ItemPedido> itemsPedidosPorFc = rdr.getItems();
            
            List<ItemPedido> itemsParaFcTx = new ArrayList<>();
            List<ItemPedido> itemsParaRemito = new ArrayList<>();
            boolean editarFcTx = true;
            Valor remito = crearComprobanteOpRecibir(rdr.getNroFactura());
            Factura facturaDigital = rdr.getFactura();
            // A factura with an id is reloaded through the valor manager before being saved with
            // the remito.
            if(facturaDigital != null && facturaDigital.getId() != null) {
                // si la factura digital fue seteada, entonces es desde PO manual y la grabaré.
                // para hacerlo, necesito refrescar en la misma sesión de Hibernate
                Valor facturaDigitalFresh = (Valor) this.getCoreManager().getValorManager().findById(facturaDigital.getId());
                if(facturaDigitalFresh instanceof Factura) {
                    facturaDigital = (Factura) facturaDigitalFresh;
                }
            }
            boolean hayAlgoParaOfrecer = this.getRecPedManager().recorridoItemsPedido(itemsPedidosPorFc, itemsParaFcTx, itemsParaRemito, confIngreso.isFactSinRecDejarPendientes(), confIngreso.isNoFactSinRecDejarPendientes());
            // A remito with nothing to receive is skipped without changing result.
            if(!hayAlgoParaOfrecer){
                // no hay nada para recibir!
                continue; // Se pasa para generar el próximo remito de recepción
            }
            
            // si se carga diferida factura, se debe ingresar itemFacturado => itemPedido y cargada la fec doc.
            if(isIngresoDiferidoFactura){
                // cargo la factura para todos los items del pedido
                this.flagCancelaCargaFactura = false;
                cargaFcTxManual(itemsPedidosPorFc, remito, editarFcTx, facturaDigital);
                if(this.flagCancelaCargaFactura){
                    // saliste sin ingresar
                    return result;
                }
                // After the deferred invoice has been entered for all items, the second call below
                // runs with editing turned off.
                editarFcTx = false;
            }
            
            // The entity is taken from the first grid row, so every remito in the run gets that
            // entity. An empty grid would throw here.
            ItemPedidoRecibidoGridRow primeraRow = (ItemPedidoRecibidoGridRow) this.getItemsPedidosGridRows().getRows().iterator().next(); // a que entidad pertenece este remito
            EntidadThin entidad = primeraRow.getItemPedido().getPedido().getEntidad();
            // seteo la entidad del remito
            this.getGenericEntidadManager().setEntidadValor(remito, entidad);
            
            remitoParaItemPedido(itemsParaRemito, remito);
           
            this.flagCancelaCargaFactura = false;
            
            Factura fcTxManual = cargaFcTxManual(itemsParaFcTx, remito, editarFcTx, facturaDigital);
            if(this.flagCancelaCargaFactura){
                // saliste sin ingresar
                return result;
            }
            
            Result resultado = grabarOperacion(remito, fcTxManual, itemsParaRemito, itemsParaFcTx, facturaDigital);
            if(!Result.OK.equals(resultado)){
                return result;
            }
            
            // se blanquean algunas referencias de modelos con transacciones ya confirmadas
            this.reclamosAGenerar = new ArrayList<>();
            this.valoresCargaMercaderia = new ArrayList<>();
            this.valoresPendYFaltas = null;
            this.itemsPendYFaltas = null;
            
            // setear el Remito en el Rpt doc
            this.setRptPorRemito(remito);
            
            // last but not least -> marcar que se procesó con éxito independientemente que sea justo en la última iter
            result = Result.OK;
        }
        // When the map is empty or every remito was skipped, result is still CANCEL and is
        // reported as OK.
        return Result.CANCEL.equals(result) ? Result.OK : result;
    }

    
    /**
     * Crea un nuevo valor de Remito con la codificación dada
     */
    private Valor crearComprobanteOpRecibir(String codificacion) {
        // Uses the comprobante type of tipoOpRecibir for the session node.
        TipoValor tipoValorComprobante = this.getOperacionManager().getTipoOperacionManager().getTipoValorComprobante(tipoOpRecibir, getNodoSesion());
        Valor remito = this.getValorManager().crearValor(tipoValorComprobante);
        remito.setCodificacion(codificacion);
        return remito;
    }
    
    private Map<String, RemitoDeRecepcion> obtenerRemitosDeRecepcion() {
        List<ItemPedido> itemsPedido = new ArrayList<>();
        for (ItemPedidoRecibidoGridRow row : this.getItemsPedidosGridRows().getGridRows()) {
            itemsPedido.add(row.getItemPedido());
        }
        // A single flag is passed, true when either leave-pending option was chosen in
        // confIngreso.
        Map<String, RemitoDeRecepcion> mapRemitos = this.getRecPedManager().obtenerRemitosDeRecepcion(itemsPedido, confIngreso.isFactSinRecDejarPendientes() || confIngreso.isNoFactSinRecDejarPendientes());
        return mapRemitos;
    }
}
