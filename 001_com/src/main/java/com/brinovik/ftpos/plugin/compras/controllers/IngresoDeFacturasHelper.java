/*
 * Drives the purchase-invoice entry screen: loading pending orders fills the order grid, checks
 * the first order and loads its items into the item grid, then wires the grid listeners. Checking
 * or unchecking orders rebuilds the item grid from every checked order and refreshes the totals
 * view, but is refused when the checked orders belong to different suppliers. F6 opens the detail
 * dialog for the selected entry and F10 confirms. Confirming gathers the item rows, asks the
 * invoice dialog for a Factura, links each item to it and saves one operation carrying the invoice
 * and every involved order with its new state. After a successful save the grids are cleared and
 * runOperation reloads the screen.
 */
package com.brinovik.ftpos.plugin.compras.controllers;

import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.ftpos.commons.dialog.OptionDialog;
import com.brinovik.ftpos.commons.views.producto.ProductoSelection;
import com.brinovik.ftpos.grid.GridAnnotatedBuilder;
import com.brinovik.ftpos.grid.IGridRow;
import com.brinovik.ftpos.operacion.manager.IOperacionManager;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.operaciones.modelo.OperacionValor;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion;
import com.brinovik.ftpos.plugin.compras.TotalesCompras;
import com.brinovik.ftpos.plugin.compras.model.ComprasBaseGridRow;
import com.brinovik.ftpos.plugin.compras.model.IngresoDeFacturasBaseGridRow;
import com.brinovik.ftpos.plugin.compras.model.ItemIngresoDeFacturasGridRow;
import com.brinovik.ftpos.plugin.compras.model.PedidosBaseGridRow;
import com.brinovik.ftpos.plugin.compras.views.DetallePedidoDialog;
import com.brinovik.ftpos.plugin.compras.views.IngresoFacturaDialog;
import com.brinovik.ftpos.valores.comprobante.modelo.Factura;
import com.brinovik.ftpos.valores.comprobante.modelo.ItemPedido;
import com.brinovik.ftpos.valores.comprobante.modelo.Pedido;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftpos.valores.tipoValor.modelo.TipoValor;
import com.brinovik.ftweb.circuitosestado.modelo.EstadoValor;
import com.brinovik.ftweb.domain.manager.ITipoBasicNodoManager;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.producto.modelo.NodoPorProducto;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;

public final class IngresoDeFacturasHelper extends AbstractComprasHelper
{
	/**
	 * Read only by mostrarDocumentos; while it is null, F6 opens nothing.
	 */
	private Valor ingresoSeleccionado;
	// Grilla de pedidos que ya tiene sus listeners.
	private Object grillaConListeners;

	/**
	 * Runs on first load and again after each saved invoice, so listener wiring must not repeat
	 * for the same grid builder.
	 */
	@Override
	public void runOperation()
	{
		// Firing a selection with a null product resets the product-dependent views before the
		// grids are reloaded.
		getItemsValorComprasView().fireSelectionChanged( new SelectionChangedEvent(getItemsValorComprasView(), new ProductoSelection(null)));
		setRows( getRowList(getController().getIngresoFacturasManager().getPedidoIngreso()) );
		
		// Compared by reference: listeners are added once per grid builder instance. Without this
		// check, each rerun after a save would stack another property and key listener, and one
		// check would rebuild the item grid several times.
		if (grillaConListeners != getPedidoView().getIngresoDeFacturasGridBuilder()) {
		grillaConListeners = getPedidoView().getIngresoDeFacturasGridBuilder();
		getPedidoView().getIngresoDeFacturasGridBuilder().getPropertyChangeSupport().addPropertyChangeListener( new PropertyChangeListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void propertyChange( PropertyChangeEvent event )
			{
				if ("selected".equals( event.getPropertyName() ) ) {
					// When a checked order has another supplier, that check is undone and the item
					// grid is left as it was.
					if (hayOtrosPedidosSeleccionadosOtroProveedor()) {
						return;
					}
					// The item grid is emptied and then refilled from every checked order, so it
					// always mirrors the current set of checked orders rather than only the one
					// just toggled.
					for (ItemIngresoDeFacturasGridRow row : (List<ItemIngresoDeFacturasGridRow>)(List<?>)getItemsValorComprasView().getItemIngresoDeFacturasGrid().getGridRows()) {
						getItemsValorComprasView().getItemIngresoDeFacturasGrid().removeRow(row);
					}
					for (IngresoDeFacturasBaseGridRow row : getPedidoView().getIngresoDeFacturasGridBuilder().getGridRows()) {
						if (row.isSelected()) {
							cargarItemsARecibir(row.getValor() );
						}
					}
					// Row 0 only supplies the supplier for the totals; the totals themselves are
					// computed over all item rows.
					if (getItemsValorComprasView().getItemIngresoDeFacturasGrid().getGridRows().size() > 0) {
						ItemIngresoDeFacturasGridRow iprgr = getItemsValorComprasView().getItemIngresoDeFacturasGrid().getRow( 0 );
						actualizarTotalesComprasView( iprgr );
					}
				}
			}
		});
		getPedidoView().getIngresoDeFacturasGridBuilder().addKeyListener( new KeyAdapter() {
			@Override
			public void keyReleased( KeyEvent e )
			{
				// F6 shows the detail of ingresoSeleccionado; F10 confirms through
				// confirmarOperacion, whose Result is discarded here.
				if (e.keyCode == SWT.F6) {
					fireConsultaMultiplePedidos();
				}
				if (e.keyCode == SWT.F10) {
					confirmarOperacion();
				}
			}
		});
		}
			
		// A product-change event is fired only when the row differs from the last one handled, so
		// reselecting the same row does not reload product data. With a multi-row selection each
		// row is visited in turn, and lastItemSelectedRow ends as the last one.
		getController().setGridViewSelectionChangedListener( new ISelectionChangedListener() {
	
			@Override
			public void selectionChanged( SelectionChangedEvent event )
			{
				ejecutarSelectionListener = false;
				IStructuredSelection selection = (IStructuredSelection)event.getSelection();
				@SuppressWarnings("unchecked")
				Iterator<? extends IGridRow<ItemIngresoDeFacturasGridRow>> it = selection.iterator();
				while (it.hasNext()) {
					ItemIngresoDeFacturasGridRow row = it.next().getRow();
					if (lastItemSelectedRow != row && row.getProducto() != null) {
						getController().fireProductoChanged( row.getProducto() );
					}
					lastItemSelectedRow = row;
				}
			}
		});

		getController().addListeners();
		// Focus goes to the order grid so its key listener receives F6 and F10.
		getPedidoView().getIngresoDeFacturasGridBuilder().forceFocus();
	}

	@Override
	protected GridAnnotatedBuilder<? extends PedidosBaseGridRow> createGridPedidos( Composite parent )
	{
		return new GridAnnotatedBuilder<IngresoDeFacturasBaseGridRow>(parent, IngresoDeFacturasBaseGridRow.class);
	}

	@Override
	protected GridAnnotatedBuilder<? extends ComprasBaseGridRow> createGridItemsValorcompras( Composite parent )
	{
		return new GridAnnotatedBuilder<ItemIngresoDeFacturasGridRow>(parent, ItemIngresoDeFacturasGridRow.class);
	}	

	/**
	 * Adds no listeners to the item grid; item selection reaches the controller through the
	 * listener set in runOperation.
	 */
	@Override
	protected void addListenersGrillaItemsValorCompras( GridAnnotatedBuilder<? extends ComprasBaseGridRow> itemsValorComprasGrid )
	{				
	}

	@Override
	public void fireConsultaMultiplePedidos()
	{
		mostrarDocumentos();
	}

	private void mostrarDocumentos() {
		
		if ( getIngresoSeleccionado() != null ){
			
			DetallePedidoDialog dialog = new DetallePedidoDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), 
					getValorManager(),
					getIngresoSeleccionado(),
					getNodoSesion());
			dialog.myShow();			
		}
	}
	
	/**
	 * Passing a null supplier makes getRow take each order's entity short name.
	 */
	protected List<IngresoDeFacturasBaseGridRow> getRowList( List<Pedido> valores ) {
		List<IngresoDeFacturasBaseGridRow> lista = new ArrayList<IngresoDeFacturasBaseGridRow>();
		for (Pedido valor : valores) {
			lista.add( getRow(valor, null) );
		}
		return lista;
	}

	/**
	 * The items are initialized before being read. The row gets the line count and the summed
	 * quantities: three items with quantities 2, 5 and 1 give 3 lines and 8 units. The value is
	 * cast to Pedido, so it must be an order. A missing transmission type shows "VERBAL", and
	 * missing users show "Sin usuario". With a null proveedor, the order's entity must be set.
	 */
	public IngresoDeFacturasBaseGridRow getRow( Valor valor, String proveedor )
	{
		getCoreManager().getItemValorManager().initialize( valor, valor.getItemsValor() );
		Set<? extends ItemValor> items = valor.getItemsValor();
		BigDecimal unidades = BigDecimal.ZERO;
		for (ItemValor item : items) {
			unidades = unidades.add( item.getCantidad() );
		}
		return new IngresoDeFacturasBaseGridRow( 
				valor,
				valor.getId(),((Pedido)valor).getTipoTransmision() != null ? ((Pedido)valor).getTipoTransmision().getDescripcion() : "VERBAL",
				valor.getCodificacion(),
				valor.getFechaCreacion(),
				valor.getFechaModificacion(),
				valor.getEstado().getNombre(),
				valor.getMontoPrincipal(),
				proveedor != null ? proveedor : valor.getEntidad().getNombreCorto(),
				valor.getObjUsuarioCreacion() != null ? valor.getObjUsuarioCreacion().getAlias() : "Sin usuario",
				valor.getObjUsuarioModificacion() != null ? valor.getObjUsuarioModificacion().getAlias() : "Sin usuario",
				new BigDecimal( items.size() ), unidades 
				);
	}

	/**
	 * Does nothing when the grid builder is absent. An empty list leaves the order grid empty with
	 * nothing checked or loaded. Otherwise the first order is focused, checked and its items
	 * loaded; those item rows are added to whatever the item grid already holds.
	 */
	public void setRows( List<IngresoDeFacturasBaseGridRow> pedidos ) {

		if ( getPedidoView().getIngresoDeFacturasGridBuilder() != null ) {
			
			getPedidoView().getIngresoDeFacturasGridBuilder().setGridRows( pedidos );
			
			if ( !pedidos.isEmpty() ){
				
				getPedidoView().getIngresoDeFacturasGridBuilder().selectCell( pedidos.get( 0 ) );
				// Row 0 is read back from the builder after setGridRows so the checked row is the
				// instance the grid holds.
				IngresoDeFacturasBaseGridRow cgr = getPedidoView().getIngresoDeFacturasGridBuilder().getRow(0);
				cgr.setSelected( true );
				cargarItemsARecibir( cgr.getValor() );
				if (getItemsValorComprasView().getItemIngresoDeFacturasGrid().getGridRows().size() > 0) {
					ItemIngresoDeFacturasGridRow iprgr = getItemsValorComprasView().getItemIngresoDeFacturasGrid().getRow( 0 );
					actualizarTotalesComprasView( iprgr );
				}
			}
		}
	}
	
	/**
	 * Stock and groups are fetched in one batch for all the order's products before the loop.
	 * getNodoPorProductoStock is read afterwards, so it depends on fillStock having run for this
	 * session node.
	 */
	public void cargarItemsARecibir( Valor valor ){
		
		NodoPorProducto nxp = null;
		
		getValorManager().initialize( valor, valor.getItemsValor() );
		
		Nodo nodoSesion = getNodoSesion();

		// Recupero el stock pendiente de todos los productos para el nodo de sesion ...
		
		getProductoManager().fillStock( 
				getProductos( valor.getItemsValor() ), 
				nodoSesion,
				getProductoManager().getDepositoManager().findCodigosDepositosVisibles( nodoSesion ) );

		// Recupero los grupos de todos los productos involucrados ...
		
		getProductoManager().fillGrupos(
				getProductos( valor.getItemsValor() ), 
				nodoSesion );
		
		for (ItemPedido iv : ((Pedido) valor).getItemsPedido() ) {
			
			nxp = iv.getProducto().getNodoPorProductoStock(); 

			// Fills the item's itemValorPedido before the row is built; generarFactura relies on
			// it and otherwise recreates it.
			getValorManager().fillItemValorPedido( iv );
			
			// The row shows the product's pending stock for the session node, or zero when the
			// product has no stock record.
			ItemIngresoDeFacturasGridRow row = new ItemIngresoDeFacturasGridRow( iv, nxp != null ? nxp.getStockPendiente() : BigDecimal.ZERO );
			getItemsValorComprasView().getItemIngresoDeFacturasGrid().addRow( row );
		}
	}

	public void setIngresoSeleccionado( Valor ingresoSeleccionado ) {
		this.ingresoSeleccionado = ingresoSeleccionado;
	}

	public Valor getIngresoSeleccionado() {
		return ingresoSeleccionado;
	}

	/**
	 * Each item row is bound and collected, and each distinct order is mapped to the state it gets
	 * once invoiced. The invoice dialog then returns a Factura, or null when cancelled. The
	 * invoice, its operation and the orders are saved together before the screen is reloaded.
	 */
	private Result generarFactura() {
		
		List<ItemIngresoDeFacturasGridRow> rows = (List<ItemIngresoDeFacturasGridRow>)(List<?>)getItemsValorComprasView().getItemIngresoDeFacturasGrid().getGridRows();
		
		Factura factura;
		// Keyed by order, so an order with several items is given one state, decided by the first
		// of its items met.
		Map<Valor, EstadoValor> pedidos = new HashMap<Valor, EstadoValor>();
		List<ItemPedido> itemPedidos = new ArrayList<ItemPedido>();
		ITipoBasicNodoManager<EstadoValor> estadoValorManager = getCoreManager().getEstadoValorManager();
		Valor auxValor = null; 
		
		for (ItemIngresoDeFacturasGridRow row: rows) {
			// El itemvalorpedido deberia estar cargado al traer el ingreso
			// Se crea a continuacion solo como medida de recuperacion
			if (row.getItemPedido().getItemValorPedido() == null) {
				logger.error( "El itemValorPedido no debe ser null, se crea a continuacion.. Si se produce este error reiteradas veces investigar más." );
				row.getItemPedido().updateItemValorPedido();
			}
			row.dataBinding();
			itemPedidos.add(row.getItemPedido());
			auxValor = row.getItemPedido().getValor();
			if (!pedidos.containsKey(auxValor)) {
				// Orders received partially without an invoice move to RECIBIDO_PMENTE; all others
				// move to RECIBIDO.
				if (auxValor.isEstadoRECIBIDO_PMENTE_SIN_FACTURA()) {
					pedidos.put(auxValor, estadoValorManager.findById(EstadoValor.RECIBIDO_PMENTE));
				} else {
					pedidos.put(auxValor, estadoValorManager.findById(EstadoValor.RECIBIDO));
				}
			}
		}
		
		IOperacionManager operacionManager = getCoreManager().getOperacionManager();
		// Both operation types are looked up before the dialog because the dialog receives both,
		// and the one used depends on the Factura it returns.
		TipoOperacion toIngresoControlTransferencias = operacionManager.getTipoOperacionManager().findById(TipoOperacion.ID_INGRESO_Y_CONTROL_TRANSFERENCIAS);
		TipoOperacion toIngresoControlFacturas = operacionManager.getTipoOperacionManager().findById(TipoOperacion.ID_INGRESO_Y_CONTROL_FACTURAS);
		IngresoFacturaDialog ifd = new IngresoFacturaDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), getCoreManager(),
						getController().getTipoOperacionProvider(), getLocalSession(), getController().getTipoPedidoManager(), getController().getCajaManager(),
						toIngresoControlFacturas, toIngresoControlTransferencias);

		factura = (Factura) ifd.show(null, itemPedidos, null, false, null);

		// A cancelled dialog saves nothing and leaves the grids untouched.
		if (factura == null)
			return Result.CANCEL;
		
		// Inside the save loop the entity is overwritten with each order's entity, so it ends with
		// that of the last order visited. HashMap iteration order is not defined.
		factura.setEntidad(null);
		// Each item's itemValorPedido points at the invoice before saving; this happens even if
		// the save later fails.
		for (ItemValor ip : itemPedidos) {
			ip.getItemValorPedido().setFactura(factura);
		}
		
		try {
			TipoOperacion tipoOperacion;
			// A branch transfer document goes under the transfers operation type; any other
			// document type goes under the invoices type.
			if (TipoValor.ID_TRANSFERENCIA_DE_SUCURSAL_POS.equals(factura.getTipoValor().getId()))
				tipoOperacion = toIngresoControlTransferencias;
			else
				tipoOperacion = toIngresoControlFacturas;
			Operacion opIngreso = operacionManager.obtenerOperacion(tipoOperacion, factura, true);
			// The invoice's own entry in the operation becomes INGRESADO, while each order gets
			// the state chosen in the first loop.
			operacionManager.getOperacionValorComprobante(opIngreso).setEstado(estadoValorManager.findById(EstadoValor.INGRESADO));
			
			for (Valor valor : pedidos.keySet()) {
				EstadoValor estado = pedidos.get(valor);
				factura.setEntidad(valor.getEntidad());
				OperacionValor ovFcv = operacionManager.addOperacionValor(opIngreso, valor);
				ovFcv.setEstado(estado);
			}
			operacionManager.save(opIngreso);
		}catch (Exception e) {
			logger.error( e );
			return Result.ERROR;
		}

		// Clearing first and then rerunning makes the order list reload, so orders no longer
		// pending drop out.
		limpiarGrillas();		
		runOperation();
		return Result.OK;
	}

	/**
	 * Removes every item row but only the checked order rows, then clears the active totals grid
	 * and repaints both grids.
	 */
	public void limpiarGrillas() {
		for (ItemIngresoDeFacturasGridRow row : (List<ItemIngresoDeFacturasGridRow>)(List<?>)getItemsValorComprasView().getItemIngresoDeFacturasGrid().getGridRows()) {
			getItemsValorComprasView().getItemIngresoDeFacturasGrid().removeRow(row);
		}
		for (IngresoDeFacturasBaseGridRow row : getPedidoView().getIngresoDeFacturasGridBuilder().getGridRows()) {
			if (row.isSelected())
				getPedidoView().getIngresoDeFacturasGridBuilder().removeRow(row);
		}
		getTotalesComprasView().clearActiveGrid();
		getItemsValorComprasView().getItemIngresoDeFacturasGrid().refresh();
		getPedidoView().getIngresoDeFacturasGridBuilder().refresh();
	}	

	@Override
	protected Result confirmarOperacion()
	{
		// In consultation mode null is returned rather than a Result, and nothing is generated.
		if (modoConsultaSinMensaje()) {
			return null;
		}
		return generarFactura();	
	}
	
	/**
	 * The supplier comes from the given row, and the totals are taken over every row in the item
	 * grid.
	 */
	public void actualizarTotalesComprasView( ItemIngresoDeFacturasGridRow row )
	{
		List<ItemIngresoDeFacturasGridRow> rows = (List<ItemIngresoDeFacturasGridRow>)(List<?>)getItemsValorComprasView().getItemIngresoDeFacturasGrid().getGridRows();
		getTotalesComprasView().setTotalesCompras( calcularTotalesIngresoControlFactura( row.getProveedor(), rows ) );
	}
	
	/**
	 * Builds a single TotalesCompras from every row, calling resetRP first. Each bucket is added
	 * to only when its quantity is non-zero. A row with 4 received units and a blank remito number
	 * adds 4 to both received-total and received-partial, at its invoiced net amount. Pending and
	 * missing units are added with a zero amount. The result is a one-element list.
	 */
	private List<TotalesCompras> calcularTotalesIngresoControlFactura( 
			Entidad proveedor, 
			List<ItemIngresoDeFacturasGridRow> rows ) 
	{

		TotalesCompras resumenCompras = new TotalesCompras();

		resumenCompras.setProveedor( proveedor );
		resumenCompras.resetRP();

		for (ItemIngresoDeFacturasGridRow row : rows) {
			resumenCompras.addTotal( row.getCantidad(), row.getNetoFacturado() );
			if (BigDecimalUtils.nonZero( row.getUnidadesARecibir() ) ) {
				resumenCompras.addARecibir( row.getUnidadesARecibir(), row.getNetoEsperado() );
			}
			if (BigDecimalUtils.nonZero( row.getRecibidas() )) {
				resumenCompras.addRecibidoTotal( row.getRecibidas(), row.getNetoFacturado() );
			}
			if (BigDecimalUtils.nonZero( row.getRecibidas() ) && StringUtils.isBlank( row.getNroRemito() )) {
				resumenCompras.addRecibidoParcial( row.getRecibidas(), row.getNetoFacturado() );
			}
			if (BigDecimalUtils.nonZero( row.getPendientes() ) ) {
				resumenCompras.addPendiente( row.getPendientes(), BigDecimal.ZERO );
			}
			if (BigDecimalUtils.nonZero( row.getFaltas() ) ) {
				resumenCompras.addFaltante( row.getFaltas(), BigDecimal.ZERO );
			}
			if (BigDecimalUtils.nonZero( row.getUnidadesFacturadas() ) ) {
				resumenCompras.addFacturado( row.getUnidadesFacturadas(), row.getNetoFacturado() );
			}
		}
		List<TotalesCompras> l = new ArrayList<TotalesCompras>();
		l.add(resumenCompras);
		return l;
	}
	
	/**
	 * Compares each checked row's supplier with that of the selected row. Example: selected row of
	 * supplier A and another checked row of supplier B unchecks the selected row, shows the error
	 * and returns true. It returns false when there is no grid builder or no selected row.
	 */
	@SuppressWarnings("unchecked")
	private boolean hayOtrosPedidosSeleccionadosOtroProveedor() {

		if (getPedidoView().getIngresoDeFacturasGridBuilder() != null) {
			IngresoDeFacturasBaseGridRow selRow = getPedidoView().getIngresoDeFacturasGridBuilder().getSelectedRow();
			if (selRow != null) {
				String p = selRow.getProveedorPedido();
				for (IngresoDeFacturasBaseGridRow row : (Iterable<IngresoDeFacturasBaseGridRow>)getPedidoView().getIngresoDeFacturasGridBuilder().getRows()) {
					if (!row.getProveedorPedido().equals(p) && row.isSelected()) {
						getPedidoView().getIngresoDeFacturasGridBuilder().getSelectedRow().setSelected(false);
						OptionDialog.openError("Selección de pedido", "No pueden seleccionar pedidos de diferentes proveedores.");
						return true;
					}
				}
			}
		}
		return false;
	}	
}
