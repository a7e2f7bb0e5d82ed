package com.brinovik.ftpos.plugin.compras.controllers;
import com.ia.wf.forms.ValidationException;
import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.ftpos.commons.RCPUtils;
import com.brinovik.ftpos.commons.dialog.OptionDialog;
import com.brinovik.ftpos.commons.interconsultaStock.InterconsultaStockWsClient;
import com.brinovik.ftpos.commons.notifier.NotificationType;
import com.brinovik.ftpos.commons.notifier.NotifierDialog;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.json.DetallesPorNodoJS;
import com.brinovik.ftpos.parametro.Parametro;
import com.brinovik.ftpos.plugin.compras.OperacionCompras;
import com.brinovik.ftpos.plugin.compras.model.ItemPedidoSugeridoGridRow;
import com.brinovik.ftpos.plugin.compras.model.PedidoSugeridoBaseGridRow;
import com.brinovik.ftpos.plugin.compras.views.HistoricoMovimientoDialog;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftpos.web.service.client.InterconsultaStockResult;
import com.brinovik.ftweb.app.CommonDataProvider;
import com.brinovik.ftweb.app.webservices.StockProductoSucursal;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadThin;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.modelo.TipoEntidad;
import com.brinovik.ftweb.gestion.producto.ProductoResultado;
import com.brinovik.util.Profiler;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.springframework.util.CollectionUtils;

public class PedidoSugeridoHelper extends AbstractComprasHelper {
  private List<Valor> pedidosSugeridosSeleccionado;

  private boolean pedidoSugeridoEditado;

  private final List<String> proveedoresMarcados = new ArrayList<>();

  private boolean ignorarEditados;

  /**
   * Checks each row against the chosen supplier's stock at node idNodo. A row can move to the
   * chosen supplier, or, if it already has it, move on to the next supplier by priority. The
   * orders are saved and the grids reloaded only when at least one row changed.
   */
  private void cambiarProveedorInterconsultaStock(final Entidad provElegido, final Long idNodo,
      final List<Producto> productos, final InterconsultaStockResult interconsultaStockResult) {
    final List<ItemPedidoSugeridoGridRow> itemsACambiarProveedor = getItemsACambiarProveedor();
    this.logger.debug(new StringBuilder("Cantidad productos a cambiar proveedor :")
        .append(itemsACambiarProveedor.size()).toString());
    boolean couldChangeSupplier = false;
    this.getProductoManager().fillStocksDepositosVisibles(productos, this.getNodoSesion(), true, false);
    for (final ItemPedidoSugeridoGridRow itemPedidoRow : itemsACambiarProveedor) {
      if (itemPedidoRow.getItemValor() != null) {
        this.logger.debug(new StringBuilder("Producto a modificar :")
            .append(itemPedidoRow.getProducto().getNombre()).toString());
        final BigDecimal stock =
            interconsultaStockResult.getStock(itemPedidoRow.getProducto().getId(), idNodo);
        itemPedidoRow.getItemValor().setStockEnProveedor(stock);
        this.logger.debug(new StringBuilder("Stock :").append(stock.toString()).toString());
        // A row moves to the chosen supplier only when that supplier has positive stock. The stock
        // must also cover the ordered quantity, unless the parameter allows buying with
        // insufficient stock.
        if (BigDecimalUtils.positive(stock)
            && !itemPedidoRow.getProveedor().getId().equals(provElegido.getId())) {
          if (BigDecimalUtils.biggerOrEquals(stock, itemPedidoRow.getCantidad())
              || Parametro.getManagerInstance().getStockProveedorComprarConStockInsuficiente()) {
            this.cambiarProveedorYActualizarCondiciones(itemPedidoRow.getItemValor(), provElegido);
            itemPedidoRow.getItemValor().setEditado(true);
            itemPedidoRow.setStockPendiente(itemPedidoRow.getProducto().getStockPendiente());
            itemPedidoRow.setModificado(true);
            this.proveedoresMarcados.add(provElegido.getNombreCorto());
            couldChangeSupplier = true;
          }
        }
        // The supplier is read again here instead of reusing the result of the check above, so
        // this branch sees the row's supplier as it is after that block.
        if (itemPedidoRow.getProveedor().getId().equals(provElegido.getId())) {
          boolean couldChangeNextPrioritySupplier = false;
          // With the parameter on, this branch is entered even when the stock covers the quantity.
          if (BigDecimalUtils.lowerThan(stock, itemPedidoRow.getCantidad())
              || Parametro.getManagerInstance().getStockProveedorComprarConStockInsuficiente()) {
            couldChangeNextPrioritySupplier =
                this.cambiarSiguienteProveedorPrioridad(itemPedidoRow, provElegido);
          }
          couldChangeSupplier = couldChangeSupplier || couldChangeNextPrioritySupplier;
        }
      }
    }
    // When nothing changed, nothing is saved and the edited flag is left as it was.
    if (couldChangeSupplier) {
      this.setPedidoSugeridoEditado(true);
      this.grabarPedidosSugeridos(this.pedidosSugeridosSeleccionado, true);
      this.actualizarGrillas();
    }
  }

  /**
   * Changes suppliers in memory only and refreshes the grids without going to the database. It
   * acts only while the active operation is REPOSICION_SUGERIDA. An empty product list returns
   * before any work.
   */
  private void cambiarProveedorStockEnProveedor(final Entidad provElegido, final Long idNodo,
      final List<Producto> productos) {
    if (CollectionUtils.isEmpty(productos)) {
      return;
    }
    final List<ItemPedidoSugeridoGridRow> itemsACambiarProveedor = getItemsACambiarProveedor();
    this.logger.debug(new StringBuilder("Cantidad productos a cambiar proveedor :")
        .append(itemsACambiarProveedor.size()).toString());
    this.getProductoManager().fillStocksDepositosVisibles(productos, this.getNodoSesion(), true, false);
    try {
      if (ItemValorComprasController.getInstance().getOperacionActiva() != OperacionCompras.REPOSICION_SUGERIDA) {
        return;
      }
      final List<StockProductoSucursal> lstStkProdSucursal = ItemValorComprasController.getInstance()
          .interconsultaStockSeleccionados(Arrays.asList(idNodo), productos);
      if (!CollectionUtils.isEmpty(lstStkProdSucursal)) {
        final InterconsultaStockResult icResult = new InterconsultaStockResult(lstStkProdSucursal);
        for (final ItemPedidoSugeridoGridRow itemPedidoRow : itemsACambiarProveedor) {
          if (this.hayStockProveedor(itemPedidoRow, icResult, idNodo)) {
            this.afterSupplierChanged(provElegido, itemPedidoRow);
          }
        }
        this.actualizarGrillasSinBD();
      }
    } catch (final Exception e) {
      this.logger.error(e);
    }
  }

  /**
   * Writes the looked-up stock to both the row and its item, whether or not the change condition
   * holds.
   */
  private boolean hayStockProveedor(final ItemPedidoSugeridoGridRow itemPedidoRow,
      final InterconsultaStockResult icResult, final Long idNodo) {
    final BigDecimal stock = icResult.getStock(itemPedidoRow.getProducto().getId(), idNodo);
    itemPedidoRow.setStockEnProveedor(stock);
    itemPedidoRow.getItemValor().setStockEnProveedor(stock);
    return this.cumpleCondicionesCambioProveedor(itemPedidoRow, stock);
  }

  /**
   * Zero or negative stock never qualifies. Stock at or above the ordered quantity always
   * qualifies. Stock below it qualifies only with the parameter on; for example, stock 3 for a
   * quantity of 5 passes only with the parameter set.
   */
  private boolean cumpleCondicionesCambioProveedor(final ItemPedidoSugeridoGridRow itemPedidoRow,
      final BigDecimal stock) {
    final BigDecimal cantidadPedida = itemPedidoRow.getCantidad();
    if (!BigDecimalUtils.positive(stock)) {
      return false;
    } else if (BigDecimalUtils.biggerOrEquals(stock, cantidadPedida)) {
      return true;
    } else {
      final boolean permitirStockInsuficiente =
          Parametro.getManagerInstance().getStockProveedorComprarConStockInsuficiente();
      if (permitirStockInsuficiente && BigDecimalUtils.positive(stock)) {
        return true;
      }
    }
    return false;
  }

  private void interconsultaStockCambiarProveedorStockEnProveedor(Entidad provElegido, Long idNodo, List<Producto> productos) {
    if (!CollectionUtils.isEmpty(productos)) {
      InterconsultaStockWsClient icswc = new InterconsultaStockWsClient(this.getLocalSession());
      // The API-ids endpoint is tried first. The REST template is the fallback when that call
      // returns nothing or the transformation yields null.
      List<DetallesPorNodoJS> detallesPorNodoJS = icswc.interconsultaStockConApiIds(this.getNodoSesion(), productos, Arrays.asList(idNodo));
      InterconsultaStockResult interconsultaStockResult = null;
      if (detallesPorNodoJS != null && !detallesPorNodoJS.isEmpty()) {
        interconsultaStockResult = icswc.transformJSAPI(detallesPorNodoJS);
      }
      if (interconsultaStockResult == null) {
        interconsultaStockResult = interConsultaStockRestTemplate(productos, idNodo);
      }

      if (interconsultaStockResult == null) {
        logger.error("Error al acceder al servicio web de interconsulta de stock. Revise si hay acceso a internet.");
        // The notification is queued with asyncExec, so it does not block the calling thread. No
        // stock values are changed on this path.
        PlatformUI.getWorkbench().getDisplay().asyncExec(() -> {
          NotifierDialog.notify("@@ErrorEnServicioWeb", "@@NoSePudoRealizarInterconsultaStock", NotificationType.ERROR);
        });
        return;
      }

      if (interconsultaStockResult.hasAnyStocks()) {
        this.cambiarProveedorInterconsultaStock(provElegido, idNodo, productos, interconsultaStockResult);
      } else {
        // No stocks found means the products are treated as not found by the web service, and no
        // supplier is changed.
        this.limpiarStockProductosNoEncontadosWS();
      }
    }
  }

  /**
   * Only rows whose item has an order item are reset to zero. Other rows keep their previous
   * stock.
   */
  private void limpiarStockEnProveedor() {
    for (final ItemPedidoSugeridoGridRow itemPedidoRow : this.getItemsValorComprasView()
        .getRowsReposicionSugerida()) {
      if (itemPedidoRow.getItemValor().getItemValorPedido() != null) {
        itemPedidoRow.setStockEnProveedor(BigDecimal.ZERO);
        itemPedidoRow.getItemValor().setStockEnProveedor(BigDecimal.ZERO);
      }
    }
  }


  public void cambiarProveedorStockEnProveedor(final Long idProveedor) {
    this.logger.info(new StringBuilder("cambiarProveedorPrioridadPorFalta( ").append(idProveedor)
        .append(" )").toString());

    // Cleared first so no value from a previously chosen supplier remains if the lookup below
    // finds nothing.
    this.limpiarStockEnProveedor();

    final Entidad provElegido =
        (Entidad) this.getProveedorManager().findById(idProveedor);
    final Entidad nodoProv = this.getGenericEntidadManager()
        .getAppropriateNodoByEntidadRelacionWithProveedor(provElegido);
    // A supplier linked to a node is handled locally and returns here. Otherwise, how stock is
    // consulted depends on the type of the validating entity. With no validating entity, only the
    // clearing above takes effect.
    if (nodoProv.isTipoEntidadNodo()) {
      List<Producto> productos = new ArrayList<>(this.getProductosInterconsultaStock());
      this.getProductoManager().fillStocksDepositosVisibles(productos, this.getNodoSesion(), true, false);
      this.cambiarProveedorStockEnProveedor(provElegido, nodoProv.getId(), productos);
      return;
    }
    final EntidadThin entidad =
        this.getProveedorManager().getEnteValidadorConsultaStock((EntidadThin) provElegido);
    if (entidad != null && entidad.getTipoEntidad() != null
        && entidad.getTipoEntidad().getId().equals(TipoEntidad.ID_NODOS)) {
        this.interconsultaStockCambiarProveedorStockEnProveedor(provElegido,
            entidad.getId(), new ArrayList<>(this.getProductosInterconsultaStock()));
    }
    if (entidad != null && entidad.getTipoEntidad() != null
        && entidad.getTipoEntidad().getId().equals(TipoEntidad.ID_ENTE_VALIDADORES)) {
      this.consultaStockWSProveedor(entidad, true, provElegido);
    }
  }

  public void openHistoricoMovimientosProductos() {
    final HistoricoMovimientoDialog dialog = new HistoricoMovimientoDialog(this.getProveedorManager(),
        PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
    dialog.show();
  }

  public void grabarPedidosSugeridos(final List<Valor> toSave, final boolean saveAllItems) {
    try {
      this.logger.info("Midiendo tiempos: GUARDAR PS");
      long tiempoGuardarPS = System.currentTimeMillis();

      // Exceptions are not rethrown, so callers cannot tell whether the save succeeded. Validation
      // errors show a warning with their count; any other error is only logged.
      this.getController().save(toSave, saveAllItems, false);

      this.logger.info(new StringBuilder("Se tard\u00f3: ")
          .append(System.currentTimeMillis() - tiempoGuardarPS).append(" en guardar todo el PS.").toString());
    } catch (final ValidationException e) {
      this.logger.error("Error de Validacion guardando los cambios al pedido sugerido", e);
      OptionDialog.openWarning(new StringBuilder("Errores: ").append(e.getErrors().size())
          .toString(), e.getErrors().toString());
    } catch (final Exception e) {
      this.logger.error("Error de Validacion", e);
    }
  }

  public void grabarPedidoSugerido(final Valor toSave, final ItemValor itemValor) {
    // Clearing first means only the given item travels with this save as an additional object.
    toSave.clearObjetosAdicionales();
    if (itemValor != null) {
      toSave.addObjetoAdicional(itemValor);
    }
    this.grabarPedidosSugeridos(Arrays.asList(toSave), false);
  }

  public void grabarCambiosPedidoSugerido() {
    // Nothing is saved in consult mode or when nothing was edited. The edited flag is still reset
    // at the end in both cases.
    if (this.isPedidoSugeridoEditado() && !super.modoConsulta()) {
      final IRunnableWithProgress runnable = (monitor) -> {
        try {
          try {
            final List<ItemValor> itemsAGrabar = new ArrayList<>();
            final List<ItemPedidoSugeridoGridRow> rowsModificadas = new ArrayList<>();
            monitor.beginTask("Grabando modificaciones", this.getItemsValorComprasView()
                .getRowsReposicionSugerida().size());
            monitor.subTask("Recolectando modificaciones en items");
            for (final ItemPedidoSugeridoGridRow ivRow : this.getItemsValorComprasView()
                .getRowsReposicionSugerida()) {
              // Grid values are copied into the ItemValor before it is queued for saving.
              if (ivRow.isModificado()) {
                ivRow.getItemValor().setCantidad(ivRow.getCantidad());
                ivRow.getItemValor().setPrecioUnitario(ivRow.getCosto());
                ivRow.getItemValor().setEditado(ivRow.isEditado());
                if (ivRow.getItemValor().getItemValorPedido() != null) {
                  ivRow.getItemValor().getItemValorPedido()
                      .setCondicionManual(ivRow.isCondicionManual());
                }
                itemsAGrabar.add(ivRow.getItemValor());
                rowsModificadas.add(ivRow);
                if (ivRow.getItemValor().getValor() == null
                    || ivRow.getItemValor().getValor().getId() == null) {
                  this.logger.debug("Actualizando el Pedido Sugerido existente");
                  boolean asignado = false;
                  for (final Valor pedidoExistente : this.pedidosSugeridosSeleccionado) {
                    if (!pedidoExistente.getEntidad()
                        .equals(ivRow.getItemValor().getValor().getEntidad())) {
                      continue;
                    }
                    // Unedited rows, or all rows when ignorarEditados is set, are merged into an
                    // existing line for the same product by adding quantities. For example, 4 plus
                    // 2 gives 6, and that line is also saved. Edited rows are added as separate
                    // lines.
                    if (!ivRow.isEditado() || this.ignorarEditados) {
                      boolean fusionado = false;
                      for (final ItemValor ivAux : pedidoExistente.getItemsValor()) {
                        if (ivAux.getProducto().equals(ivRow.getProducto())) {
                          ivAux.setCantidad(ivAux.getCantidad().add(ivRow.getCantidad()));
                          itemsAGrabar.add(ivAux);
                          fusionado = true;
                          break;
                        }
                      }
                      if (!fusionado) {
                        pedidoExistente.addItemValor(ivRow.getItemValor());
                      }
                    } else {
                      pedidoExistente.addItemValor(ivRow.getItemValor());
                    }
                    asignado = true;
                    break;
                  }
                  // No selected order belongs to the row's supplier, so a new order is created for
                  // it.
                  if (!asignado) {
                    final Valor pedidoNuevo = this.crearValor(null, ivRow.getProveedor());
                    pedidoNuevo.addItemValor(ivRow.getItemValor());
                    this.pedidosSugeridosSeleccionado.add(pedidoNuevo);
                  }
                } else if (!ivRow.getProveedor().equals(ivRow.getItemValor().getValor().getEntidad())) {
                  this.cambiarProveedorDeItem(ivRow.getItemValor(), ivRow.getItemValor().getValor()
                      .getEntidad());
                }
                monitor.worked(1);
              }
            }
            monitor.subTask("Actualizando Pedidos con items modificados");
            final List<Valor> toRemove = new ArrayList<>();
            final List<Valor> toSave = new ArrayList<>();
            for (final Valor pedido : this.pedidosSugeridosSeleccionado) {
              if (!pedido.getItemsValor().isEmpty()) {
                CommonDataProvider.getInstance().setCommonData(pedido);
                toSave.add(pedido);
              } else {
                toRemove.add(pedido);
              }
            }
            // Needs at least one order with items. The modified items are attached to the last
            // order so they are saved in the same call.
            toSave.get(toSave.size() - 1).addObjetosAdicionales(itemsAGrabar);
            this.getController().save(toSave, false, false);
            NotifierDialog.notify("@@Confirmacion", "@@com.brinovik.ftpos.plugin.compras.pedidos.guardar",
                NotificationType.SUCCESS);
            final List<Producto> productos = this.obtenerProductosGrilla(rowsModificadas);
            // Stocks are reloaded after saving so the pending stock shown on each row reflects the
            // saved orders.
            this.getProductoManager().fillStocksDepositosVisibles(productos, this.getNodoSesion(), true, false);
            for (final ItemPedidoSugeridoGridRow row : rowsModificadas) {
              row.setStockPendiente(row.getProducto().getStockPendiente());
              row.setModificado(false);
            }
            monitor.worked(1);
          } catch (final ValidationException e) {
            this.logger.error("Error de Validacion guardando los cambios al pedido sugerido", e);
            // Both inner handlers reset the busy state before rethrowing. The outer handler then
            // reports the error through syncExec on the display thread.
            RCPUtils.imBusy(false);
            OptionDialog.openWarning(new StringBuilder("Errores: ").append(e.getErrors().size())
                .toString(), e.getErrors().toString());
            throw e;
          } catch (final Exception e) {
            RCPUtils.imBusy(false);
            this.logger.error("Error guardando los cambios al pedido sugerido", e);
            throw e;
          }
        } catch (final Exception ex) {
          Display.getDefault().syncExec(() -> OptionDialog.openWarning("Error", ex.toString()));
        }
      };
      this.runRunnableWithProgressBarForLongProcesss(true, false, runnable,
          "Guardando cambios Pedido Sugerido", this.getItemsValorComprasView(), this.logger);
    }
    // Passing false also clears the modified mark on every replenishment row.
    this.setPedidoSugeridoEditado(false);
  }

  /**
   * This getter has side effects. It sets the flag when any replenishment row is modified. It also
   * clears the modified mark of the first selected order row found modified, so that mark is
   * consumed by the first call that sees it.
   */
  public boolean isPedidoSugeridoEditado() {
    if (getItemsValorComprasView().getReposicionSugeridaComprasGrid() != null) {
      // Si hay cantidades modificadas, entonces el pedido sugerido fue
      // modificado
      for (final ItemPedidoSugeridoGridRow ivRow : this.getItemsValorComprasView()
          .getRowsReposicionSugerida()) {
        if (ivRow.isModificado()) {
          this.setPedidoSugeridoEditado(true);
          break;
        }
      }
    }
    if (!this.pedidoSugeridoEditado) {
      for (final PedidoSugeridoBaseGridRow pedidoRow : this.getPedidoView()
          .getPedidosSugeridoBaseGridBuilder().getGridRows()) {
        if (pedidoRow.isSelected() && pedidoRow.isModificado()) {
          pedidoRow.setModificado(false);
          this.pedidoSugeridoEditado = true;
          break;
        }
      }
    }
    return this.pedidoSugeridoEditado;
  }

  public void setPedidoSugeridoEditado(final boolean pedidoSugeridoEditado) {
    if (!pedidoSugeridoEditado && this.getItemsValorComprasView() != null
        && this.getItemsValorComprasView().getReposicionSugeridaComprasGrid() != null) {
      for (final ItemPedidoSugeridoGridRow ivRow : this.getItemsValorComprasView()
          .getRowsReposicionSugerida()) {
        if (ivRow.isModificado()) {
          ivRow.setModificado(false);
        }
      }
    }
    this.pedidoSugeridoEditado = pedidoSugeridoEditado;
  }

  private List<ItemPedidoSugeridoGridRow> getItems(final List<Valor> pedidoSugerido) {
    return this.getItems(pedidoSugerido, null);
  }

  /**
   * The monitor may be null. Rows from all orders are combined and sorted by name once, after
   * every order is loaded.
   */
  private List<ItemPedidoSugeridoGridRow> getItems(final List<Valor> pedidoSugerido, final IProgressMonitor monitor) {
    final List<ItemPedidoSugeridoGridRow> rcList = new ArrayList<>();

    String task = Profiler.start(new StringBuilder(
        "GetItems - fillProductos - fillNodoPorTipoAlicuotaIva - Cantidad pedidos: ").append(pedidoSugerido.size()).toString());

    for (final Valor valor : pedidoSugerido) {
      rcList.addAll(this.getItems(valor, monitor));
    }

    Profiler.endLog(task, true);

    this.getController().ordenarItemsPorNombre(rcList);
    return rcList;
  }

  /**
   * A null order yields an empty list.
   */
  private List<ItemPedidoSugeridoGridRow> getItems(final Valor pedidoSugerido, final IProgressMonitor monitor) {
    final List<ItemPedidoSugeridoGridRow> rcList = new ArrayList<>();
    if (pedidoSugerido != null) {
      final Set<? extends ItemValor> itemsValor = pedidoSugerido.getItemsValor();
      // The order and its items are initialized before the items are read.
      this.getValorManager().initialize(pedidoSugerido, itemsValor);
      if (monitor != null) {
        monitor.subTask(new StringBuilder("Cargando items a reponer de ").append(
            pedidoSugerido.getEntidad().getNombre()).toString());
      }
      final List<Producto> productos = this.getProductos(itemsValor);
      final Nodo nodoSession = this.getNodoSesion();
      final ProductoResultado resultado = ProductoResultado.crear().conPrecios()
          .conNxPReposicionMasCercano().conOfertas()
          .conGrupos().conNxProductoMasCercano().conItemListaPrecio();
      final List<Short> depositosVisibles = this.getProductoManager().
          getDepositoManager().findCodigosDepositosVisibles(nodoSession);
      resultado.conStock(depositosVisibles);
      // Prices, offers, groups and stock for the visible deposits are filled in one batch before
      // the rows are built.
      this.getProductoManager().fillProductos(nodoSession, productos, resultado);
      for (final ItemValor iv : itemsValor) {
        rcList.add(this.armarItemGridRow(nodoSession, iv));
        // The VAT node is filled only for products that do not already have it.
        if (iv.getProducto().getNodoPorTipoAlicuotaIva() == null) {
          this.getProductoManager().fillNodoPorTipoAlicuotaIva(iv.getProducto(), nodoSession);
        }
      }
    }
    return rcList;
  }

}
