package com.brinovik.ftpos.plugin.compras.controllers;
import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.ftpos.app.config.ApplicationConfigurationsFormatters;
import com.brinovik.ftpos.commons.dialog.lote.TzHelper;
import com.brinovik.ftpos.commons.notifier.NotificationType;
import com.brinovik.ftpos.commons.notifier.NotifierDialog;
import com.brinovik.ftpos.commons.trazabilidad.model.Transaccion;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion;
import com.brinovik.ftpos.plugin.compras.model.DiferenciasPedidoGridRow;
import com.brinovik.ftpos.plugin.compras.model.ItemPedidoRecibidoGridRow;
import com.brinovik.ftpos.plugin.compras.model.TZItemsPendientesGridRow;
import com.brinovik.ftpos.plugin.compras.views.DiferenciasPedidoDialog;
import com.brinovik.ftpos.trazabilidad.IUnidadTrazableManager;
import com.brinovik.ftpos.valores.comprobante.modelo.ItemPedido;
import com.brinovik.ftpos.valores.comprobante.modelo.Pedido;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftpos.valores.tipoValor.modelo.SubTipoValor;
import com.brinovik.ftweb.app.CommonDataProvider;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.producto.IProductoManager;
import com.brinovik.ftweb.gestion.producto.ProductoDAOHelper;
import com.brinovik.ftweb.gestion.producto.ProductoFiltro;
import com.brinovik.ftweb.gestion.producto.ProductoResultado;
import com.brinovik.ftweb.gestion.producto.modelo.NodoPorProducto;
import com.brinovik.ftweb.trazabilidad.modelo.EventoTrazabilidad;
import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.eclipse.ui.PlatformUI;

/**
 * Helper for receiving orders that matches traceability transactions against the selected orders
 * and applies the user's selection of traceable units to the order items.
 */
public final class RecepcionPedidoHelper extends AbstractComprasHelper {

  private final IUnidadTrazableManager unidadTrazableManager;

  private TipoOperacion tipoOpRecibir;

  /**
   * Returns the transactions that match an event already on a traceable order item, or whose GTIN
   * finds a product traceable per unit for the receive operation. Unmatched transactions are only
   * logged.
   */
  public List<Transaccion> filtrarProductosTrazables(final List<Transaccion> transaccionesWS) {
    final List<Transaccion> transaccionesTz = new ArrayList<>();

    final List<ItemPedido> itemsTrazables = this.obtenerItemsTrazables();

    SubTipoValor subtipovalor = null;
    // The subtype comes only from the first selected order. It stays null when none is selected.
    if (CollectionUtils.isNotEmpty( this.getPedidosSeleccionados() )) {
      subtipovalor = this.getPedidosSeleccionados().get( 0 ).getSubTipoValor();
    }
    logger.debug( "SubTipoValor: " + ((subtipovalor != null) ? subtipovalor : "") );

    boolean existe;

    // por cada gtin en la WS busca su producto trazable:
    //  primero si lo tiene cada item de los pedidos seleccionados
    //  si no, buscar producto que pueda venir en un despacho
    logger.debug( "Busca producto en los pedidos seleccionados, si no encuentra busca producto trazable con GTIN" );
    // Caches product lookups by normalized GTIN, so a GTIN that repeats is searched once. Empty
    // result lists are cached too.
    Map<String, List<Producto>> gtin2products = new HashMap<>();
    for(Transaccion transaccion: transaccionesWS) {
      existe = false;

      // Transactions without an id are never returned.
      if (transaccion.get_id_transaccion() == null) {
        continue;
      }

      String txGtin = transaccion.get_gtin();
      for(ItemPedido ip: itemsTrazables) {
        // Loads the events before they are iterated.
        this.getValorManager().getItemValorManager().initialize( ip, ip.getEventosTrazabilidad() );

        for(EventoTrazabilidad et: ip.getEventosTrazabilidad()) {
          // Without an expiry date a transaction can never match an order event, so it falls
          // through to the GTIN search.
          if (transaccion.get_vencimiento() == null) {
        	  continue;
          }
          Date date;
          try {
            // The date is parsed again for every event. A parse failure only logs and moves on to
            // the next event.
            date = ApplicationConfigurationsFormatters.parseDate( transaccion.get_vencimiento() );
            Calendar calendar = Calendar.getInstance();
            calendar.setTime( date );
            // All four fields must match. Lot and serial ignore case, and a null matches only a
            // null.
            if (TzHelper.equalsNullSafe( calendar, et.getVencimiento() ) &&
                TzHelper.equalsIgnoreCaseNullSafe( transaccion.get_lote(), et.getLote() ) &&
                TzHelper.equalsIgnoreCaseNullSafe( transaccion.get_numero_serial(), et.getSerie() ) &&
                TzHelper.equalsNullSafe( txGtin, et.getGtin() )) {

              existe = true;
              transaccionesTz.add( transaccion );
              break;
            }
          }
          catch ( ParseException e ) {
            logger.warn( e.getMessage(), e );
          }
        }
        if (existe) {
          break;
        }
      }

      if (!existe) {
        // si no lo encontro busca producto trazable por gtin, para el tipo de operacion recibir
        String gtin = (txGtin.length() == 14 && txGtin.startsWith( "0" )) ? txGtin.substring(1) : txGtin;
        // A 14-digit GTIN starting with 0 has that zero dropped before the cache and the search,
        // e.g. 01234567890123 becomes 1234567890123.
        List<Producto> productos = gtin2products.get( gtin );
        if (productos == null) {
          final ProductoFiltro filtro = ProductoFiltro.crear()
        		  .conTextoBusqueda( gtin ).conNodo( this.getCoreManager().getNodoManager().getNodoSesion() );
          final ProductoResultado resultado = ProductoResultado.crear().conGrupos();

          productos = this.getProductoManager().findEnabledByNameExpression(
        		  filtro, IProductoManager.SimilaritySearch.NEVER, resultado, true);
          gtin2products.put( gtin, productos );
        }

        // The first product that is traceable per unit wins, and its name is copied onto the
        // transaction.
        for(Producto producto: productos) {
          final ItemValor ivDummy = new ItemValor();
          ivDummy.setProducto( producto );
          if (this.getValorManager().getPrototipoCoreManager()
        		  .isProductoTrazablePorUnidad( ivDummy, this.tipoOpRecibir, subtipovalor )) {

            transaccion.set_nombre( producto.getNombre() );
            transaccionesTz.add( transaccion );
            existe = true;
            break;
          }
        }

        if (!existe) {  // registra en el log que no encontro el GTIN
          logger.debug( "No encontro GTIN: " + gtin );
        }
      }
    }

    return transaccionesTz;
  }

  @Override
  public void aplicarSeleccionTz(final List<TZItemsPendientesGridRow> listSeleccionados,
		  final List<TZItemsPendientesGridRow> listNoSeleccionados) {

    // With nothing selected the user is told, and no dialog is shown or change made.
    if (listSeleccionados.isEmpty()) {
      NotifierDialog.notify("@@Traceability", "@@YouMustSelectAtLeast1Product", NotificationType.INFO);
      return;
    }

    final List<ItemPedidoRecibidoGridRow> rowsitemsTrazables = this.obtenerRowsTrazables();

    final List<DiferenciasPedidoGridRow> rowsDetalle = this.obtenerDetalleDiferenciasPedido(
    		rowsitemsTrazables, listSeleccionados, listNoSeleccionados);

    final List<DiferenciasPedidoGridRow> rowsResumen = this.obtenerResumenDiferenciasPedido(rowsDetalle, true);

    final DiferenciasPedidoDialog dialog = new DiferenciasPedidoDialog(
    		PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
    		rowsResumen, rowsDetalle, "Detalle productos trazables seleccionados" );

    final int respuesta = dialog.show();

    // A response of 1 cancels. Any other response applies the changes.
    if (respuesta == 1) { // se cancela el proceso y se vuelve a pendientes
      NotifierDialog.notify("@@Traceability", "@@ModificationOfTraceableProductsCancelled", NotificationType.INFO);
      return;
    }

    this.aplicarCambiosSeleccionTz(rowsitemsTrazables, listSeleccionados, rowsDetalle);
  }

  /**
   * Builds one detail row per product. It holds the ordered quantity and item count, plus the
   * selected or not-selected traceable units whose GTIN belongs to the product.
   */
  private List<DiferenciasPedidoGridRow> obtenerDetalleDiferenciasPedido(
		  final List<ItemPedidoRecibidoGridRow> rowsItemsTrazables,
		  final List<TZItemsPendientesGridRow> listSeleccionados, final List<TZItemsPendientesGridRow> listNoSeleccionados) {

    final List<DiferenciasPedidoGridRow> rowsDetalle = new ArrayList<>();

    // crea los rows con productos pedidos, defaults para cantidad pedida y seleccionada
    for(ItemPedidoRecibidoGridRow itemRow: rowsItemsTrazables) {

      itemRow.dataBinding();
      final ItemPedido itemPedido = itemRow.getItemPedido();

      // recupera o crea el row con el producto del item
      DiferenciasPedidoGridRow row = null;
      final Producto productoIP = itemPedido.getProducto();
      this.getProductoManager().initialize(productoIP, productoIP.getCodigosProducto());
      for(DiferenciasPedidoGridRow rowDet: rowsDetalle) {
        if (productoIP.equals(rowDet.getProducto())) {
          row = rowDet;
          break;
        }
      }
      if (row == null) {
        row = new DiferenciasPedidoGridRow();
        row.setProducto( productoIP );
        rowsDetalle.add( row );
      }

      boolean encontroTzSel = false;
      // Not-selected units are counted only when no selected unit matched the product. addCantSel
      // accumulates across items of the same product, while setCantNoSel replaces.
      int cantSel = 0, cantNoSel = 0;
      // recorre los seleccionados tratando de encontrar para el producto tz, si no encontro se fija en los no seleccionados
      for(TZItemsPendientesGridRow itemTz: listSeleccionados) {
        if (StringUtils.isNotBlank( itemTz.getGtin() ) && productoIP.perteneceGTIN( itemTz.getGtin() )) {
          encontroTzSel = true;
          cantSel++; // agrega cada vez que encuentra un GTIN en seleccionados
        }
      }
      if (!encontroTzSel) {
        for(TZItemsPendientesGridRow rowNoSel: listNoSeleccionados) {
          if (StringUtils.isNotBlank( rowNoSel.getGtin() ) && productoIP.perteneceGTIN( rowNoSel.getGtin() )) {
            cantNoSel++;
          }
        }
        row.setCantNoSel( cantNoSel );
      }
      else {
        row.addCantSel( cantSel );
      }
      // The ordered quantity is the sum of getCantidadARecibir over the product's items.
      row.addCantPedido( itemPedido.getCantidadARecibir() );
      row.incrementCantItems();
    }

    // por cada producto seleccionado va a:
    // si no es parte de algún rowItemPedido, lo crea
    // verifica los items de trazabilidad, si los tiene duplicados en el pedido muestra los errores y marca el producto
    for(TZItemsPendientesGridRow itemTz: listSeleccionados) {
      if (StringUtils.isNotBlank( itemTz.getGtin() )) {

        DiferenciasPedidoGridRow row = null;
        // A GTIN attaches to the first detail row whose product owns it. Units counted in the
        // first loop are not counted again here.
        for(DiferenciasPedidoGridRow rowDet: rowsDetalle) {
          if (rowDet.getProducto().perteneceGTIN( itemTz.getGtin() )) {
            row = rowDet;
            break;
          }
        }
        // A GTIN outside the order is looked up as a purchase code. If nothing is found, the entry
        // is skipped with no row and no error. Otherwise the first product is used and counts as
        // one selected unit.
        if (row == null) { // reserva memoria para el nuevo producto
          row = new DiferenciasPedidoGridRow();
          final List<Producto> productos = this.getProductoManager().findEnabledByCode(
        		  itemTz.getGtin(), this.getNodoSesion(), null, ProductoDAOHelper.TIPO_BUSQUEDA_PRODUCTOS.COMPRA, false);
          if (productos.size() == 0) {
        	  continue;
          }
          final Producto producto = productos.get(0);
          this.getProductoManager().initialize(producto, producto.getCodigosProducto());
          row.setProducto(producto);
          row.addCantSel(1); // es un agregado (se asume que es una cantidad)
          rowsDetalle.add(row);
        }

        // chequea si ya está repetido, informa el error
        String errores = "";
        // Each selected entry sets the row's errors anew, so an empty string clears them.
        final String error = this.validarTzDuplicado(itemTz, rowsItemsTrazables);
        if (StringUtils.isNotBlank(error)) {
          errores += error;
        }
        row.setErrores(errores);
      }
    }

    return rowsDetalle; // rellena grid detalle
  }

  /**
   * Groups the detail rows into summary rows. The groups are not exclusive, so one detail row can
   * add to several. For example, ordered 5 and selected 3 goes to "No cubren", and ordered 5 and
   * selected 7 goes to "Superan".
   */
  private List<DiferenciasPedidoGridRow> obtenerResumenDiferenciasPedido(
		  final List<DiferenciasPedidoGridRow> rowsDetalle, final boolean esTz) {

    final List<DiferenciasPedidoGridRow> rowsResumen = new ArrayList<>();

    final DiferenciasPedidoGridRow rowOk = new DiferenciasPedidoGridRow( "Productos OK " );
    final DiferenciasPedidoGridRow rowNuevos = new DiferenciasPedidoGridRow( "Productos que se agregarán al pedido" );
    final DiferenciasPedidoGridRow rowMayorCantidad = new DiferenciasPedidoGridRow( "Superan lo pedido" );
    final DiferenciasPedidoGridRow rowMenorCantidad = new DiferenciasPedidoGridRow( "No cubren lo pedido" );
    final DiferenciasPedidoGridRow rowNoSeleccionados = new DiferenciasPedidoGridRow( "Productos trazables no seleccionados" );
    final DiferenciasPedidoGridRow rowNoInformados = new DiferenciasPedidoGridRow( "Productos trazables no informados" );

    // agrupaciones en el resumen
    for(DiferenciasPedidoGridRow rowDetalle: rowsDetalle) {
      // todos los items pedidos OK (puede ser que aparecieron productos nuevos)
      if ((BigDecimalUtils.nonZero( rowDetalle.getCantPedido() ) || rowDetalle.getCantSel() != 0) &&
    		  BigDecimalUtils.zero( rowDetalle.getDiferencia() )) {

    	  this.sumarCantidadesDiferencias(rowDetalle, rowOk);
      }
      // todos los productos que no estaban en el pedido
      if (BigDecimalUtils.zero(rowDetalle.getCantItems()) && rowDetalle.getCantSel() != 0) {
    	this.sumarCantidadesDiferencias(rowDetalle, rowNuevos);
      }
      // productos que superan la cantidad pedida, y estaban en el pedido
      if (BigDecimalUtils.biggerThan( BigDecimal.valueOf( rowDetalle.getCantSel() ), rowDetalle.getCantPedido() ) &&
    		  BigDecimalUtils.nonZero( rowDetalle.getCantItems() )) {

    	this.sumarCantidadesDiferencias(rowDetalle, rowMayorCantidad);
      }
      // productos que no cubren la cantidad pedida pero aparecieron, aunque sea uno
      if (BigDecimalUtils.biggerThan( rowDetalle.getCantPedido(), BigDecimal.valueOf( rowDetalle.getCantSel() )) &&
    		  rowDetalle.getCantSel() != 0) {

    	this.sumarCantidadesDiferencias(rowDetalle, rowMenorCantidad);
      }

      if (esTz) {
        // productos trazables que no fueron seleccionados
        if (rowDetalle.getCantNoSel() != 0) {
          this.sumarCantidadesDiferencias(rowDetalle, rowNoSeleccionados);
        }
        // productos pedidos con cantidad a recibir mayor que 0 que no fueron informados
        if (rowDetalle.getCantSel() == 0 && rowDetalle.getCantNoSel() == 0 &&
        	BigDecimalUtils.nonZero( rowDetalle.getCantPedido() )) {

          this.sumarCantidadesDiferencias(rowDetalle, rowNoInformados);
        }
      }
    }

    // The summary order is fixed: OK, new, above, below, then the two traceable groups only when
    // esTz.
    rowsResumen.add( rowOk );
    rowsResumen.add( rowNuevos );
    rowsResumen.add( rowMayorCantidad );
    rowsResumen.add( rowMenorCantidad );
    if (esTz) {
      rowsResumen.add( rowNoSeleccionados );
      rowsResumen.add( rowNoInformados );
    }
    return rowsResumen;
  }

  private void sumarCantidadesDiferencias(final DiferenciasPedidoGridRow rowDetalle,
		  final DiferenciasPedidoGridRow row) {
    row.addCantItems( rowDetalle.getCantItems() );
    row.addCantPedido( rowDetalle.getCantPedido() );
    row.addCantSel( rowDetalle.getCantSel() );
  }

  /**
   * Applies the selection to the order. Unselected transaction events are removed, quantities are
   * trimmed, and each new unit is placed on an item or added as a new item.
   */
  private void aplicarCambiosSeleccionTz(final List<ItemPedidoRecibidoGridRow> rowsitemsTrazables,
		  final List<TZItemsPendientesGridRow> listSeleccionados, final List<DiferenciasPedidoGridRow> rowsDetalle) {

    // Nothing is changed if any selected entry not yet found is duplicated.
    if (!this.validoIngresoMasivoTz(rowsitemsTrazables, listSeleccionados)) {
      return;
    }

    final Set<String> txIdsSeleccionados = new HashSet<>();
    for(TZItemsPendientesGridRow rowTz: listSeleccionados) {
      if (StringUtils.isNotBlank( rowTz.getIdTransaccion() )) {
        txIdsSeleccionados.add( rowTz.getIdTransaccion() );
      }
    }

    // quita del itemPedido las etTx que no fueron seleccionadas
    for(ItemPedidoRecibidoGridRow ir: rowsitemsTrazables) {
      // Only items not yet received are touched. Events with a blank transaction id are always
      // kept.
      if (!ir.getItemPedido().isRecibido()) {
    	  if (!this.getValorManager().isInitialized(ir.getItemPedido().getEventosTrazabilidad())) {
          this.unidadTrazableManager.initialize(ir.getItemPedido(), ir.getItemPedido().getEventosTrazabilidad());
        }
        ir.getItemPedido().getEventosTrazabilidad().removeIf( et -> StringUtils.isNotBlank(et.getIdTransaccion()) &&
                                                                    !txIdsSeleccionados.contains(et.getIdTransaccion()) );
        final BigDecimal cantET = new BigDecimal(ir.getItemPedido().getEventosTrazabilidad().size());
        // si hay menos etTx se mantiene esa cantidad
        if (BigDecimalUtils.biggerThan(ir.getItemPedido().getCantidadRecibida(), cantET)) {
          ir.setRecibidas( cantET );
        }
      }
    }

    // trata de colocar los productos informados en el pedido, sino los agrega
    for(TZItemsPendientesGridRow rowTz: listSeleccionados) {
      // si ya fue encontrado no hace nada
      if (TZItemsPendientesGridRow.Estado.ENCONTRADO.equals( rowTz.getEstado() )) {
    	  continue;
      }

      // busca por gtin un item que todavía no esté lleno
      boolean encontro = false;
      // First pass: the first unreceived item of the product that is not yet full.
      for(ItemPedidoRecibidoGridRow ir: rowsitemsTrazables) {
        if (!ir.getItemPedido().isRecibido() && StringUtils.isNotBlank( rowTz.getGtin() ) &&
            ir.getItemPedido().getProducto().perteneceGTIN( rowTz.getGtin() )) {

          if (!this.getValorManager().isInitialized(ir.getItemPedido().getEventosTrazabilidad())) {
            unidadTrazableManager.initialize(ir.getItemPedido(), ir.getItemPedido().getEventosTrazabilidad());
          }
          final BigDecimal cantETs = new BigDecimal(ir.getItemPedido().getEventosTrazabilidad().size());
          final BigDecimal cantNecesaria = ir.getUnidadesFacturadas();
          // si está vacío o no se llenó, lo usa para agregar
          if (!this.estaLleno(cantNecesaria, cantETs)) {
            this.setTzItemPedido(rowTz, ir);
            encontro = true;
            break;
          }
        }
      }
      // Second pass: when every item is full, the first unreceived item of the product takes the
      // extra unit.
      if (!encontro) {
        // si todos estaban llenos, lo asigna al primer item no recibido del mismo producto
        for(ItemPedidoRecibidoGridRow ir: rowsitemsTrazables) {
          if (!ir.getItemPedido().isRecibido() && StringUtils.isNotBlank( rowTz.getGtin() ) &&
        	  ir.getItemPedido().getProducto().perteneceGTIN( rowTz.getGtin() )) {

            this.setTzItemPedido(rowTz, ir);
            encontro = true;
            break;
          }
        }
      }
      if (!encontro) {
        // busca la línea de pedido de este producto
        for(DiferenciasPedidoGridRow rowsDif: rowsDetalle) {
          if (rowsDif.getProducto() != null) {
        	this.getProductoManager().initialize(rowsDif.getProducto(), rowsDif.getProducto().getCodigosProducto());
            if (rowsDif.getProducto().perteneceGTIN( rowTz.getGtin() )) {
              final Producto producto = rowsDif.getProducto();
              // agregar el producto al pedido, a continuación del último
              final ItemPedidoRecibidoGridRow row = this.agregarProductoAlPedido(producto, BigDecimal.ONE);
              this.setTzItemPedido(rowTz, row);
            }
          }
        }
      }
    }

    // The grid is refreshed before traceable products are reselected, so the reselection sees the
    // new rows.
    this.getItemsPedidosGridRows().refresh();
    this.seleccionarProductosTrazables();

    this.getController().getTzItemsPendientesView().onDeactivation();

    NotifierDialog.notify("@@Traceability", "@@ChangesApplied", NotificationType.SUCCESS);
  }

  /**
   * A null or non-positive needed quantity is never full. For example, needing 3 with 3 events is
   * full, and needing 0 with any count is not.
   */
  private boolean estaLleno(final BigDecimal cantNecesaria, final BigDecimal cantETs) {
    // no acepta sobrepasar la cantidad necesaria, queda para agregar otra línea
    if (cantNecesaria != null && cantNecesaria.signum() > 0 && cantETs.compareTo(cantNecesaria) >= 0) {
      return true;
    }
    return false;
  }

  // crea un item en el pedido con el producto y la cantidad recibida, y lo agrega a la grilla
  private ItemPedidoRecibidoGridRow agregarProductoAlPedido(final Producto producto, final BigDecimal cantRecibida) {
    final ItemPedido nuevoIP = this.crearItemEnPedidoSeleccionado( producto, cantRecibida );
    return this.agregarItemAGrilla( nuevoIP );
  }

  // crea item en el pedido seleccionado
  private ItemPedido crearItemEnPedidoSeleccionado(final Producto producto, final BigDecimal cantRecibida) {
    // A new item carries only the received quantity. Claimed and to-return are 1 unless the order
    // is transmitted over the counter.
    final Pedido pedido = this.getPedidoPendienteSeleccionado();
    ItemPedido ip = (ItemPedido)this.getValorManager().addItemValor( pedido );
    CommonDataProvider.getInstance().setCommonData( ip );
    ip.setCantidadAPedir( BigDecimal.ZERO );
    ip.setCantidadARecibir( BigDecimal.ZERO );
    ip.setCantidadRecibida( cantRecibida );
    ip.setCantidadFacturada( BigDecimal.ZERO );
    if (pedido.isTipoTransmisionMostrador()) {
      ip.setCantidadReclamada( BigDecimal.ZERO );
      ip.setCantidadADevolver( BigDecimal.ZERO );
    }
    else {
      ip.setCantidadReclamada( BigDecimal.ONE );
      ip.setCantidadADevolver( BigDecimal.ONE );
    }
    ip.setProducto( producto );

    return ip;
  }

  private ItemPedidoRecibidoGridRow agregarItemAGrilla(final ItemPedido ip) {
    final ItemPedidoRecibidoGridRow row = new ItemPedidoRecibidoGridRow();
    final Producto producto = ip.getProducto();
    row.setProducto( producto );
    row.setNombreProducto( producto.getNombre() );
    row.setRecibidas( ip.getCantidadRecibida() );

    final Nodo nodoSesion = this.getNodoSesion();
    // traer stock en depósito
    this.getProductoManager().fillStocksDepositosVisibles(ip.getProducto(), nodoSesion, true, false);
    this.getProductoManager().fillNodoPorTipoAlicuotaIva(ip.getProducto(), nodoSesion);
    final NodoPorProducto nxp = ip.getProducto().getNodoPorProductoStock();
    row.setStockPendiente( nxp );

    // actualiza el costo y las condiciones de compra
    this.getController().actualizarCostoYCondicionesDeCompra( ip );
    this.getController().fireProductoChanged( ip.getProducto() );

    // recalcula totales
    this.getValorManager().fillItemValorPedido(ip);
    row.setItemPedido( ip, true );
    this.getItemsPedidosGridRows().addRow( row );
    row.afterSetRecibidas();
    return row;
  }

  // valida que ninguna tz seleccionada esté duplicada en el pedido, notificando el primer error
  private boolean validoIngresoMasivoTz(final List<ItemPedidoRecibidoGridRow> rowsitemsTrazables,
		  final List<TZItemsPendientesGridRow> listSeleccionados) {

    // Stops at the first duplicate, so only one error is shown.
    boolean valido = true;
    for(TZItemsPendientesGridRow rowTz: listSeleccionados) {
      // si ya fue encontrado no se valida
      if (TZItemsPendientesGridRow.Estado.ENCONTRADO.equals( rowTz.getEstado() )) {
    	  continue;
      }

      // valida que la tz no esté duplicada en el pedido
      final String error = this.validarTzDuplicado(rowTz, rowsitemsTrazables);
      if (StringUtils.isNotBlank( error )) {
        NotifierDialog.notify("@@Traceability", error, NotificationType.ERROR);
        valido = false;
        break;
      }
    }

    return valido;
  }

}
