package com.brinovik.ftpos.plugin.compras.controllers;

import com.ia.wf.forms.MessagesManager;
import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.ftpos.commons.dialog.OptionDialog;
import com.brinovik.ftpos.commons.dialog.lote.TzHelper;
import com.brinovik.ftpos.commons.facturaDigital.FacturaDigitalDatosNodo;
import com.brinovik.ftpos.commons.identify.IdentifyController;
import com.brinovik.ftpos.commons.notifier.NotificationType;
import com.brinovik.ftpos.commons.notifier.NotifierDialog;
import com.brinovik.ftpos.commons.trazabilidad.DatosTrazabilidad;
import com.brinovik.ftpos.commons.views.producto.ProductoSelection;
import com.brinovik.ftpos.grid.event.ConfirmRowSelectionKeyEventListener;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion;
import com.brinovik.ftpos.parametro.Parametro;
import com.brinovik.ftpos.permisos.modelo.Acciones;
import com.brinovik.ftpos.plugin.compras.model.ItemPedidoRecibidoGridRow;
import com.brinovik.ftpos.plugin.compras.model.RecepcionPedidoGridRow;
import com.brinovik.ftpos.prototipo.manager.IPrototipoCoreManager;
import com.brinovik.ftpos.valores.comprobante.modelo.Factura;
import com.brinovik.ftpos.valores.comprobante.modelo.ItemPedido;
import com.brinovik.ftpos.valores.comprobante.modelo.Pedido;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftweb.app.manager.Parametros;
import com.brinovik.ftweb.trazabilidad.modelo.EventoTrazabilidad;
import com.brinovik.ftweb.trazabilidad.modelo.UnidadTrazable;
import com.brinovik.seguridadHiber.model.SegUsuario;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.widgets.Display;

/**
 * Handles selecting pending orders for reception. It keeps every selected order on one supplier,
 * fixes the entry method (by product or by missing items) once per supplier, and handles Enter on
 * the received-items grid.
 */
public final class RecepcionPedidoHelper extends AbstractComprasHelper
{


    private Pedido pedidoPendienteSeleccionado;

    /**
     * Null means the entry method is not chosen yet. It is reset when no order stays selected or
     * when the supplier changes.
     */
    private Boolean ingresoPorProducto = null;

    /**
     * Supplier shared by all selected orders. It is set on the first accepted order and cleared
     * when the last order is deselected.
     */
    private Long proveedorIdSeleccionado = null;

    /**
     * Id of the last accepted order, so selecting the same order again does nothing. It is cleared
     * when a block check rejects the order, so the checks run again on the next try.
     */
    private Long idValorSeleccionado = null;

    private TipoOperacion tipoOpRecibir = null;

    /**
     * This same map is handed to every BloqueoRecepcionHelper built for the block checks.
     */
    Map<Long, Factura> facturasDigitales = new HashMap<Long, Factura>();

    // Hay que controlar el Tab al cambiar la celda activa
    private String selectedProperty = "nroFactura";

    private ConfirmRowSelectionKeyEventListener<ItemPedidoRecibidoGridRow> confirmRowSelectionKeyEventListener;

    /**
     * Se encarga de procesar el KeyEvent de Enter.
     * Esto es, en el campo NroFactura para asignar una factura
     * <p/>
     * ó en el campo Recibidas para procesar la Tz de la fila donde se dio Enter
     * (si es que tiene campos de TZ, si no no pasa nada).
     */
    private ConfirmRowSelectionKeyEventListener<ItemPedidoRecibidoGridRow> getConfirmRowSelectionKeyEventListener()
    {
        // Built lazily once, so every caller gets the same listener instance.
        if (confirmRowSelectionKeyEventListener == null) {
            confirmRowSelectionKeyEventListener = event -> {
            ItemPedidoRecibidoGridRow row = event.getRow();

            // The two checks are independent. nroFactura is matched case-sensitively, while
            // recibidas ignores case.
            if ("nroFactura".equals(selectedProperty)) {
                onEnterOnColNroFactura(row);
            }
            if ("recibidas".equalsIgnoreCase(selectedProperty)) {
                onEnterOnColRecibidas(row);
            }
        };
        }
        return confirmRowSelectionKeyEventListener;
    }

    private void onEnterOnColNroFactura(ItemPedidoRecibidoGridRow row)
    {

        // si ya tiene comprobante, no hago nada
        if (StringUtils.isNotBlank(row.getNroFactura()))
        {
            return;
        }
        if (row.getItemPedido() == null)
        {
            logger.debug("#272482 - Enter en Nro.Factura sobre una fila sin ItemPedido, se ignora.");
            return;
        }

        // Only lines with a positive invoiced quantity reach the invoice dialog. The others get a
        // warning.
        if (!BigDecimalUtils.positive(row.getItemPedido().getCantidadFacturada()))
        {
            NotifierDialog.notify(MessagesManager.tra("@@Error"), "No se puede asignar comprobante a una línea sin cantidad facturada.", NotificationType.WARN);
            return;
        }
        
        Valor factura = abrirDialogFacturas();
        if (factura != null )
        {
            // The item valor must exist before the invoice can be set on it.
            if (row.getItemPedido().getItemValorPedido() == null)
            {
                row.getItemPedido().updateItemValorPedido();
            }
            // Asigno la factura creada/seleccionada al item pedido recibido
            row.getItemPedido().getItemValorPedido().setFactura((Factura) factura);

            // Agrego el item a la factura; si no se pudo, refresco la grilla y salgo.
            if (!agregarItemAFacturaSinItemDesdeEnter(row, (Factura) factura)) {
                // By this point the invoice is already set on the item valor, so the grid is
                // refreshed even when adding the item fails.
                getItemsPedidosGridRows().refresh();
                return;
            }

            // Vuelvo a asignar el ItemPedido para que la fila refleje los cambios
            row.setItemPedido(row.getItemPedido(), false);
            
            // Recargo los stocks del producto y actualizo el pendiente de la fila
            getProductoManager().fillStocksDepositosVisibles(row.getProducto(), this.getNodoSesion(), true, false);
            // Stocks are reloaded first so the pending stock copied from the product is current.
            row.setStockPendiente(row.getProducto().getStockPendiente());

            // Refresco la grilla de items
            getItemsPedidosGridRows().refresh();
        }
    }

    /**
     * Se llama al dar Enter sobre la columna Recibidas, para abrir la Trazabilidad de la fila.
     */
    private void onEnterOnColRecibidas(ItemPedidoRecibidoGridRow row)
    {
        logger.debug("Evento ConfirmRowSelection, procesa trazabilidad");
        abrirTz(row, row.getRecibidas(), false);
        getItemsPedidosGridRows().refresh();
    }


    // Métodos de trazabilidad
    protected void seleccionarProductosTrazables()
    {
        // No deberia ser capeado acá, pero las dudas no están de más
        if (getController().getTzItemsPendientesView().isDisposed())
        {
            return;
        }
        // Obtengo los items trazables de los pedidos seleccionados
        List<ItemPedido> itemsTrazables = obtenerItemsTrazables();

        // Selecciono los productos trazables
        getController().getTzItemsPendientesView().seleccionarProductosTrazables(itemsTrazables);
    }

    /**
     * Trazability is initialized on every item of every selected order before the unit check,
     * whether or not the item turns out trazable.
     */
    private List<ItemPedido> obtenerItemsTrazables()
    {
        // Obtengo los items que tienen trazabilidad por unidad en los pedidos seleccionados
        List<ItemPedido> itemsTrazables = new ArrayList<ItemPedido>();

        // Lo estoy viendo por los pedidos, no por los grid rows.
        for (Pedido pedido : getPedidosSeleccionados())
        {
            for (ItemPedido ip : pedido.getItemsPedido())
            {
                // inicializo la trazabilidad del item
                getValorManager().getItemValorManager().initialize(ip, ip.getEventosTrazabilidad());
                if (esTrazableUnidad(ip))
                {
                    itemsTrazables.add(ip);
                }
            }
        }

        return itemsTrazables;
    }

    // Obtengo los rows que tienen trazabilidad por unidad
    private List<ItemPedidoRecibidoGridRow> obtenerRowsTrazables()
    {
        // Obtengo los items que tienen trazabilidad por unidad en los rows (es decir, en la grilla del right pane)
        List<ItemPedidoRecibidoGridRow> itemsTrazables = new ArrayList<ItemPedidoRecibidoGridRow>();

        for (ItemPedidoRecibidoGridRow ivRow : getItemsPedidosGridRows().getRows())
        {
            if (esTrazableUnidad(ivRow.getItemPedido()))
            {
                itemsTrazables.add(ivRow);
            }
        }

        return itemsTrazables;
    }

    /**
     * The result depends on tipoOpRecibir and on the order's subtype, not only on the product.
     */
    protected boolean esTrazableUnidad(ItemPedido ip)
    {
        IPrototipoCoreManager prototipoCoreManager = getValorManager().getPrototipoCoreManager();
        return prototipoCoreManager.isProductoTrazablePorUnidad(ip, tipoOpRecibir, ip.getPedido().getSubTipoValor());
    }

    protected boolean esTrazableLote(ItemPedido ip)
    {
        IPrototipoCoreManager prototipoCoreManager = getValorManager().getPrototipoCoreManager();
        return prototipoCoreManager.isProductoTrazablePorLote(ip, tipoOpRecibir, ip.getPedido().getSubTipoValor());
    }

    /**
     * Indica si el dato de trazabilidad pasado por parámetro ya existe en memoria
     * (o sea, en los ítems trazables del pedido en proceso de recepción)
     */
    private boolean datoTrazabilidadExistente(DatosTrazabilidad dT)
    {
        // Only events of unit-trazable items count. GTIN and expiry must be equal, while serie and
        // lote are compared ignoring case.
        boolean yaExiste = false;

        for (Pedido pedido : getPedidosSeleccionados())
        {
            for (ItemPedido ip : pedido.getItemsPedido())
            {
                // Tengo que comprobar que sean trazables por unidad
                if (esTrazableUnidad(ip))
                {
                    getController().getTrazabilidadManager().getEventoTrazabilidadManager().initialize(ip, ip.getEventosTrazabilidad());
                    for (EventoTrazabilidad et : ip.getEventosTrazabilidad())
                    {
                        UnidadTrazable ut = et.getUnidadTrazable();

                        // Events without a unidad trazable cannot match.
                        if (ut == null)
                        {
                            continue;
                        }

                        // Comparo todos los campos
                        if (TzHelper.equalsNullSafe(ut.getGtin(), dT.gtin)
                                && TzHelper.equalsIgnoreCaseNullSafe(ut.getSerie(), dT.serie)
                                && TzHelper.equalsIgnoreCaseNullSafe(ut.getLote(), dT.lote)
                                && TzHelper.equalsNullSafe(ut.getVencimiento(), dT.vencimiento))
                        {
                            yaExiste = true;
                        }
                    }
                }
            }
        }

        return yaExiste;
    }

    /**
     * Se encarga de cargar los pedidos y marcar si quedaría bloqueado o no,
     * según si hay reclamos pedientes o no.
     */
    private void procesarSeleccion(RecepcionPedidoGridRow rowPedido)
    {
        long tiempo = System.currentTimeMillis();
        logger.info("Midiendo tiempos: procesarSelección IN");

        if (!rowPedido.isSelected())
        {
            // Pending changes are saved before the deselected order's items leave the grid.
            guardarCambios(false);

            // se deseleccionó el pedido: quito sus items de la grilla
            idValorSeleccionado = null;
            pedidoPendienteSeleccionado = null;
            removerItemsARecibir(rowPedido.getValor());
            boolean seleccionoMetodoIngreso = false;
            for (RecepcionPedidoGridRow row : getRecepcionPedidoGridRows())
            {
                if (row.isSelected())
                {
                    seleccionoMetodoIngreso = true;
                    break;
                }
            }
            if (!seleccionoMetodoIngreso)
            {
                // No quedan pedidos seleccionados: reinicio el método de ingreso y el proveedor
                ingresoPorProducto = null;
                proveedorIdSeleccionado = null;
                // With no order left, the product selection is cleared by firing an empty
                // ProductoSelection.
                getItemsValorComprasView().fireSelectionChanged(new SelectionChangedEvent(getItemsValorComprasView(), new ProductoSelection(null)));
            }
        }
        else
        {
            // Si hay pedidos seleccionados de otro proveedor, deselecciono este
            if (hayOtrosPedidosSeleccionados(rowPedido.getPedido()))
            {
                // hayOtrosPedidosSeleccionados already showed the error, so here the selection is
                // just undone.
                rowPedido.setSelected(false);
                return;
            }
            // Reselecting the current order skips the block checks and does not load its items
            // twice.
            if (idValorSeleccionado != null && idValorSeleccionado.longValue() == rowPedido.getPedido().getId().longValue())
            {
                // mismo pedido, sin cambios
                return;
            }
            idValorSeleccionado = rowPedido.getPedido().getId();

            // Block checks run only when the grid is empty, that is, for the first order of a
            // reception. Further orders of the same supplier skip them.
            if (CollectionUtils.isEmpty(getItemsPedidosGridRows().getRows()))
            {
                // Comprobantes are checked before reclamos. If the first check blocks, the
                // reclamos dialog is never shown.
                if (pedidoBloqueadoSinAutorizacion(rowPedido, recPedidoBloqueadaPorComprobantes(rowPedido), 
                        "Se encontraron facturas o transferencias antiguas pendientes sin procesar para este proveedor.", 
                                                  "Desbloqueo de Recepción por Comprobantes antiguos")) {
                    // Cleared so that selecting this order again repeats the checks.
                    idValorSeleccionado = null;
                    return;
                }
                if (pedidoBloqueadoSinAutorizacion(rowPedido, recPedidoBloqueadaPorReclamos(rowPedido), 
                        "Se encontraron reclamos pendientes sin resolver que superan la antigüedad permitida.", 
                                                  "Desbloqueo de Recepción por Reclamos Antiguos")) {
                    idValorSeleccionado = null;
                    return;
                }
            }

            // modo de recepción
            if (rowPedido.getValor() != null && rowPedido.getValor().getDiferido() != null)
            {
                ingresoPorProducto = rowPedido.getValor().getDiferido();
            }

            if (ingresoPorProducto == null)
            {
                Parametros.ModoRecepcionPedido modoRecepcion = Parametro.getManagerInstance().getModoRecepcionPedido();
                if (Parametros.ModoRecepcionPedido.PRODUCTO.equals(modoRecepcion))
                {
                    ingresoPorProducto = true;
                }
                else if (Parametros.ModoRecepcionPedido.FALTA.equals(modoRecepcion))
                {
                    ingresoPorProducto = false;
                }
                else
                {
                    // LinkedHashMap keeps Faltas first and Producto second. A return of 1 is read
                    // as Producto and a negative return as cancel.
                    Map<String, int[]> buttonData = new LinkedHashMap<>();
                    // Producto y Faltas no se traducen.
                    buttonData.put("&Faltas", new int[] { 262144, 'f' });
                    buttonData.put("&Producto", new int[] { 262144, 'p' });
                    OptionDialog ms = new OptionDialog("@@EntryMethod", null, "@@WhatEntryMethodDoYouWant?", 3, buttonData, -1);

                    int retorno = ms.open();

                    if (retorno < 0)
                    {
                        logger.trace("Se canceló el método de ingreso. Se desmarcaron todos los pedidos.");
                        // Desmarco todos los pedidos del mismo proveedor
                        String prov = rowPedido.getProveedorPedido();
                        for (RecepcionPedidoGridRow row : getPedidoView().getRecepcionPedidoGridBuilder().getRows())
                        {
                            if (row.getProveedorPedido().equals(prov))
                            {
                                row.setSelected(false);
                            }
                        }
                        rowPedido.setSelected(false);
                        return;
                    }
                    ingresoPorProducto = retorno == 1;
                    logger.trace("Se seleccionó ingreso por " + (ingresoPorProducto ? "Producto" : "Faltas") + ".");
                }
            }

            // hayOtrosPedidosSeleccionados has already set this field from getProveedor(). Here it
            // is compared against getEntidad() of the valor.
            if (proveedorIdSeleccionado != null)
            {
                // Si el pedido es de otro proveedor que el seleccionado, deseleccionar.
                if (!proveedorIdSeleccionado.equals(rowPedido.getValor().getEntidad().getId()))
                {
                    rowPedido.setSelected(false);
                    getPedidoView().getRecepcionPedidoGridBuilder().refresh();
                    return;
                }
            }
            else
            {
                proveedorIdSeleccionado = rowPedido.getValor().getEntidad().getId();
            }

            // Items are loaded before the order is recorded as the pending selection.
            cargarItemsARecibir(rowPedido.getPedido());
            pedidoPendienteSeleccionado = rowPedido.getPedido();
        }
        // Runs after both selection and deselection, but not on the early returns above.
        refreshFacturasDigitales();
        logger.info("Midiendo tiempos: procesarSelección OUT - Tardó " + (System.currentTimeMillis() - tiempo));
    }

    /**
     * Returns false when there is no block, or when the user confirms and an authorized user
     * unlocks it. Otherwise the row is deselected, an error is shown and true is returned.
     */
    private boolean pedidoBloqueadoSinAutorizacion(RecepcionPedidoGridRow rowPedido, boolean estaBloquedo, String mensajeBloqueo, String tituloDesbloqueo) {

        if (!estaBloquedo) {
            return false;
        }

        // Si confirma y un usuario autorizado lo desbloquea, el pedido no queda bloqueado
        if (OptionDialog.openConfirm("Selección de pedido", mensajeBloqueo, -1)) {
            SegUsuario usuarioAutorizado = IdentifyController.isAuthorized(Display.getCurrent().getActiveShell(),
                    tituloDesbloqueo, Acciones.DESBLOQUEO_RECEPCION_PEDIDO.toString(), null, IdentifyController.SHOW_MODE.ALWAYS, true, true);
            if (usuarioAutorizado != null) {
                return false;
            }
        }

            // The item list is initialized before the emptiness check. An order with no items is
            // removed as received.
            Valor valor = rowPedido.getPedido();
            getValorManager().initialize(valor, valor.getItemsValor());
            if (CollectionUtils.isEmpty(rowPedido.getPedido().getItemsValor())) {
                eliminarPedidoRecibido(true);
            }
            rowPedido.setSelected(false);
            NotifierDialog.notify(tituloDesbloqueo, "@@InvalidOrUnauthorizedUser", NotificationType.ERROR);
            return true;
    }

    private boolean recPedidoBloqueadaPorReclamos(RecepcionPedidoGridRow rowPedido)
    {
        // The reclamos block depends only on the supplier entity of the order.
        Long proveedorId = rowPedido.getPedido().getEntidad().getId();
        return new BloqueoRecepcionHelper(getCoreManager(), getLocalSession(), facturasDigitales, getController().getDevolucionesManager()).estaBloqueadoPorReclamos(proveedorId);
    }

    private boolean recPedidoBloqueadaPorComprobantes(RecepcionPedidoGridRow rowPedido)
    {
        // Uses the order already pending selection when there is one, otherwise the row's order.
        Pedido pedido = pedidoPendienteSeleccionado != null ? pedidoPendienteSeleccionado : rowPedido.getPedido();
        FacturaDigitalDatosNodo fdDatosNodo = obtenerServicioConsultaFacturaDigital(pedido);
        return new BloqueoRecepcionHelper(getCoreManager(), getLocalSession(), facturasDigitales, getController().getDevolucionesManager()).estaBloqueadoPorComprobantes(fdDatosNodo, pedido);
    }

    /**
     * Por más que tenga un efecto colateral, lo manejo de acá mismo. Si no hay
     * pedidos seleccionados de otro proveedor, actualiza el proveedor seleccionado
     * y devuelve false.
     */
    private boolean hayOtrosPedidosSeleccionados(Pedido pedidoSeleccionado)
    {
        Long idProveedorSeleccionado = pedidoSeleccionado.getProveedor().getId();
        RecepcionPedidoGridRow pendiente;
        for (Iterator<RecepcionPedidoGridRow> iterator = getPedidoView().getRecepcionPedidoGridBuilder().getRows().iterator();
                iterator.hasNext();
        )
        {
            pendiente = iterator.next();
            if (pendiente.isSelected() && !idProveedorSeleccionado.equals(pendiente.getPedido().getProveedor().getId()))
            {
                OptionDialog.openError("Selección de pedido", "No pueden seleccionar pedidos de diferentes proveedores.", -1);
                return true; // hay otros pedidos seleccionados.
            }
        }

        // A change of supplier clears the entry method, so the next order asks for it again.
        if (proveedorIdSeleccionado == null || !proveedorIdSeleccionado.equals(idProveedorSeleccionado))
        {
            // Cambió el proveedor, reinicio el método de ingreso.
            ingresoPorProducto = null;
        }
        proveedorIdSeleccionado = idProveedorSeleccionado;
        return false; // no hay otros pedidos.
    }

    /** Remueve los items que pertenecen a los valores que queremos remover de la grilla */
    public void removerItemsARecibir(Valor valor)
    {
        for (ItemPedidoRecibidoGridRow row : getItemsPedidosGridRows().getGridRows())
        {
            // Rows without an ItemPedido are removed whatever valor is passed.
            if (row.getItemPedido() == null || row.getItemPedido().getValor().getId().equals(valor.getId()))
            {
                getItemsPedidosGridRows().removeRow(row);
            }
        }
    }

}
