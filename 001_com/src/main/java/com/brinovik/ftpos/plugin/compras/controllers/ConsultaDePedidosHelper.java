/*
 * Drives a purchase-order query screen. Orders matching a filter fill the orders grid, and
 * checking orders loads their items, with stock and VAT-inclusive cost, into the items grid and
 * recomputes purchase totals. Selected orders can be replicated into new active orders, one per
 * supplier, and the listed orders can be printed either as a report keyed by order ids or through
 * the inherited report selection. runOperation wires the grid and controller listeners and opens
 * the query dialog, and filterByThisParameters reloads the orders grid from a filtered manager
 * query. Shared state lives in the inherited views, the controller and the last selected item row.
 */
package com.brinovik.ftpos.plugin.compras.controllers;

import com.ia.wf.forms.ValidationException;
import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.ftpos.commons.dialog.OptionDialog;
import com.brinovik.ftpos.commons.notifier.NotificationType;
import com.brinovik.ftpos.commons.notifier.NotifierDialog;
import com.brinovik.ftpos.commons.views.producto.ProductoSelection;
import com.brinovik.ftpos.grid.GridAnnotatedBuilder;
import com.brinovik.ftpos.grid.IGridRow;
import com.brinovik.ftpos.permisos.modelo.Acciones;
import com.brinovik.ftpos.plugin.compras.TotalesCompras;
import com.brinovik.ftpos.plugin.compras.model.ComprasBaseGridRow;
import com.brinovik.ftpos.plugin.compras.model.IngresoDeFacturasBaseGridRow;
import com.brinovik.ftpos.plugin.compras.model.ItemIngresoDeFacturasGridRow;
import com.brinovik.ftpos.plugin.compras.model.PedidosBaseGridRow;
import com.brinovik.ftpos.plugin.compras.views.ConsultaMultipleDialog;
import com.brinovik.ftpos.plugin.compras.views.ReporteRecepcionPedidoDialog;
import com.brinovik.ftpos.valores.comprobante.modelo.ItemPedido;
import com.brinovik.ftpos.valores.comprobante.modelo.ItemValorPedido;
import com.brinovik.ftpos.valores.comprobante.modelo.Pedido;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftpos.valores.tipoValor.modelo.TipoValor;
import com.brinovik.ftweb.app.CommonDataProvider;
import com.brinovik.ftweb.circuitosestado.modelo.EstadoValor;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.producto.modelo.NodoPorProducto;
import com.brinovik.ftweb.valores.comprobante.modelo.TipoTransmision;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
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
import org.springframework.beans.BeanUtils;

public final class ConsultaDePedidosHelper extends AbstractComprasHelper {
	/**
	 * Set and read only through its accessors; no other code in this class uses it.
	 */
	private Valor ingresoSeleccionado;
	
	@Override
	public void runOperation() {
		// Fires a selection holding no product so product-dependent views start empty before any
		// order is checked.
		getItemsValorComprasView().fireSelectionChanged(new SelectionChangedEvent(getItemsValorComprasView(), new ProductoSelection(null)));	
		
		// Each change of the "selected" property rebuilds the items grid from scratch from every
		// checked order, so unchecking an order drops its items as well.
		getPedidoView().getConsultaDePedidosGridRow().getPropertyChangeSupport().addPropertyChangeListener(new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent event) {
				if (!"selected".equals(event.getPropertyName())) return;
				
				// Existing item rows are removed first so that items of orders that are no longer
				// checked do not remain.
				for (ItemIngresoDeFacturasGridRow row : getItemsValorComprasView().getItemConsultaDePedidosGrid().getGridRows())
					getItemsValorComprasView().getItemConsultaDePedidosGrid().removeRow(row);
				
				for (IngresoDeFacturasBaseGridRow row : getPedidoView().getConsultaDePedidosGridRow().getGridRows()) {
					if (row.isSelected()) cargarItemsARecibir(row.getValor());
				}	
				
				// Totals take their supplier from the first row of the invoice-entry items grid
				// and are only recomputed when that grid has rows.
				if (getItemsValorComprasView().getItemIngresoDeFacturasGrid().getGridRows().size() > 0) {
					ItemIngresoDeFacturasGridRow iprgr = getItemsValorComprasView().getItemIngresoDeFacturasGrid().getRow(0);
					actualizarTotalesComprasView(iprgr);
				}
			}
		});
		
		getPedidoView().getConsultaDePedidosGridRow().addKeyListener(new KeyAdapter() {				
			@Override
			public void keyReleased(KeyEvent e) {		
				int keyCode = e.keyCode;
				
				// F6 reopens the multi-query dialog so the user can run a new filter without
				// leaving the grid.
				if (e.keyCode == SWT.F6) fireConsultaMultiplePedidos();
				if (e.keyCode == SWT.F12) {
					int stateMask = e.stateMask;
				} 
            }
		});
		
		// Product-change events fire only when the selected item row differs from the previous one
		// and has a product, so re-selecting the same row does not reload product data.
		getController().setGridViewSelectionChangedListener(new ISelectionChangedListener() {			
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				
				// Clears the inherited flag before the selection is processed.
				ejecutarSelectionListener = false;
				IStructuredSelection selection = (IStructuredSelection) event.getSelection();
				Iterator<IGridRow<ItemIngresoDeFacturasGridRow>> it = selection.iterator();
				
				while (it.hasNext()) {
					IGridRow<ItemIngresoDeFacturasGridRow> gr = it.next();
					ItemIngresoDeFacturasGridRow row = gr.getRow();

					if (lastItemSelectedRow != row) {						
						if (row.getProducto() != null) {
							getController().fireProductoChanged(row.getProducto());
						}						
					}				
					// Remembered for every row, including rows without a product, so the
					// comparison above always uses the most recent selection.
					lastItemSelectedRow = row;
				}						
			}
		});
		
		// Controller listeners are registered after the grid listeners, and the dialog opens last
		// so the grid already has focus when it closes.
		getController().addListeners();		
		getPedidoView().getConsultaDePedidosGridRow().forceFocus();		
		fireConsultaMultiplePedidos();
	}

	@Override
	protected GridAnnotatedBuilder<? extends PedidosBaseGridRow> createGridPedidos(Composite parent) {
		// The builder is typed on the order row class, so the orders grid holds
		// IngresoDeFacturasBaseGridRow instances, which the casts and loops elsewhere rely on.
		return new GridAnnotatedBuilder<IngresoDeFacturasBaseGridRow>(parent, IngresoDeFacturasBaseGridRow.class);
	}

	@Override
	protected void addKeyListenerGrillaPedidos(GridAnnotatedBuilder<? extends PedidosBaseGridRow> pedidosGrid) {
		pedidosGrid.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
            	// F12 on the orders grid starts printing, which picks item or total printing from
            	// the current checks.
            	if (e.keyCode == SWT.F12) {            		
					fireImpresion();
				}
            }
        });
	}

	@Override
	protected GridAnnotatedBuilder<? extends ComprasBaseGridRow> createGridItemsValorcompras(Composite parent) {
		// The items grid is built on ItemIngresoDeFacturasGridRow, the row type the selection
		// listener reads through getRow.
		return new GridAnnotatedBuilder<ItemIngresoDeFacturasGridRow>(parent, ItemIngresoDeFacturasGridRow.class);
	}
	
	@Override
	protected void addListenersGrillaItemsValorCompras(GridAnnotatedBuilder<? extends ComprasBaseGridRow> itemsValorComprasGrid) {
	}
	
	@Override
	public void fireReplicarPedido() {
		// Replication runs only after the user confirms. The query dialog is then reopened.
		if (OptionDialog.openQuestion("Atenci\u00f3n: Replica de Pedidos", "\u00bfDesea Replicar el Pedido en Pedidos Activos?")) {
			replicarPedido();
			getPedidoView().getConsultaDePedidosGridRow().forceFocus();
			fireConsultaMultiplePedidos();
			return;
		}
	}
	
	@Override
	public void fireConsultaMultiplePedidos() {
		ConsultaMultipleDialog dialog = new ConsultaMultipleDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), getController());
		dialog.open();	
	}
	
	/**
	 * Builds one new active order per supplier id. For example, two checked orders from supplier 7
	 * and one from supplier 9 give two new orders, and the supplier-7 order receives the items of
	 * both source orders. Every new order and item gets common data from CommonDataProvider, and
	 * the list is saved in one controller call only if it is non-empty.
	 */
	public void replicarPedido(){
		List<Valor> valoresAGrabar = new ArrayList<Valor>();	
		HashMap<Long, Valor> pedidoProveedor = new HashMap<Long, Valor>();
		
		try {
			for (PedidosBaseGridRow selectedRow : getPedidoView().getConsultaDePedidosGridRow().getRows()) {		
				if (selectedRow.isSelected()) {
					Pedido pedidoBase = (Pedido) selectedRow.getValor();
					Pedido nuevoPedido = null;
					Valor valor = null;
	    			Boolean esPedidoSimple = Boolean.valueOf(false);
					
	    			// The map is keyed by supplier id, so a supplier's first checked order creates
	    			// the new order and later orders reuse it.
	    			if (pedidoProveedor.get(pedidoBase.getProveedor().getId()) == null) {
	    				valor = getValorManager().crearValor(TipoValor.ID_PEDIDO_A_PROVEEDOR);
		    			// The new order takes the entity of the first source order seen for that
		    			// supplier.
		    			getCoreManager().getGenericEntidadManager().setEntidadValor(valor, pedidoBase.getEntidad());
		    			valor.setEstado(new EstadoValor(EstadoValor.ACTIVO));
			    		CommonDataProvider.getInstance().setCommonData(valor);
			    		nuevoPedido = (Pedido) valor;
			    		
			    		nuevoPedido.setTipoTransmision(pedidoBase.getTipoTransmision());	   
			    		valor.setAplicacionTalonario(true,true);
			    		
	    				pedidoProveedor.put(pedidoBase.getProveedor().getId(), nuevoPedido);
	    			} else {	    				
	    				valor = pedidoProveedor.get(pedidoBase.getProveedor().getId());
		    			nuevoPedido = (Pedido)valor;
	    			} 
	    			
	    			List<ItemPedido> itemsPedido = new ArrayList<ItemPedido>();

					for (ItemValor i : pedidoBase.getItemsValor()) {
						ItemPedido nuevoItemValor = (ItemPedido)getCoreManager().getItemValorManager().crearItemValor(nuevoPedido.getTipoValor());
						nuevoItemValor.copyPropertiesFrom(i);		
						
						// Id, creator, owning order and the received and other listed quantities
						// are excluded, so the copy stays a new, unreceived line attached to
						// nuevoPedido rather than to the source order.
						BeanUtils.copyProperties(i, nuevoItemValor, 
								new String[] {"id", "usuarioCreacion", "valor", 
								"cantidadRecibida", "cantidad1", "cantidad6"}
						);
						
						CommonDataProvider.getInstance().setCommonData(nuevoItemValor);
							
						// Order-specific item data is copied only when the source has it; id,
						// creator, item link, delivery note and invoice are left out so the copy
						// carries no reception or billing history.
						if (i.getItemValorPedido() != null) {
			    			ItemValorPedido ivp = nuevoItemValor.updateItemValorPedido();
			    			BeanUtils.copyProperties(
				    			i.getItemValorPedido(), ivp, 
			    				new String[] {"id", "usuarioCreacion", "itemValor", "remito", "factura"}
				    		);
			    		}		    		
			    		
			    		nuevoPedido.addItemValor(nuevoItemValor);			    		
			    		itemsPedido.add(nuevoItemValor);
					}  
	
					// Concept values are filled and then recalculated after each source order's
					// items are added, so the amounts reflect every item added so far.
					getCoreManager().getConceptoManager().fillValoresConcepto(valor);			
					getCoreManager().getConceptoManager().recalcularValoresConcepto(valor);
		
					valoresAGrabar.add(valor);
				}
			}
			
			if (valoresAGrabar.size() > 0) 
				getController().save(valoresAGrabar, true, false);
			
		} catch (ValidationException e) {
			NotifierDialog.notify("Aviso", "No se pudo replicar el pedido: " + e.getMessage(), NotificationType.WARN);
			e.printStackTrace();
		}
	}
	
	/**
	 * Converts each order with no supplier override, so every row shows the entity's short name.
	 */
	protected List<IngresoDeFacturasBaseGridRow> getRowList(List<? extends Valor> valores) {
		List<IngresoDeFacturasBaseGridRow> lista = new ArrayList<IngresoDeFacturasBaseGridRow>();
		
		for (Valor valor : valores) {
			lista.add(getRow(valor, null));
		}
		
		return lista;
	}
	
	/**
	 * Items are initialized before they are read, then their quantities are summed. For example,
	 * quantities 3 and 5 give 8 units and 2 lines. The value is cast to Pedido, so only orders may
	 * be passed. A null proveedor falls back to the entity's short name, and a missing creator or
	 * modifier shows "Sin usuario".
	 */
	public IngresoDeFacturasBaseGridRow getRow(Valor valor, String proveedor) {
		getCoreManager().getItemValorManager().initialize(valor, valor.getItemsValor());
		Set<? extends ItemValor> items = valor.getItemsValor();	
		BigDecimal unidades = BigDecimal.ZERO;
		
		for (ItemValor item : items) {
			unidades = unidades.add(item.getCantidad());
		}	
		
		// Stays empty when the order has no transmission type.
		String modoTransmision = "";
		
		IngresoDeFacturasBaseGridRow row;
		
		if (((Pedido) valor).getTipoTransmision() != null) {
			modoTransmision = ((Pedido) valor).getTipoTransmision().getDescripcion();
		}
		
		row = new IngresoDeFacturasBaseGridRow(valor, valor.getId(), 						
				modoTransmision, 
				valor.getCodificacion(), 
				valor.getFechaCreacion(), 
				valor.getFechaModificacion(),
				valor.getEstado().getNombre(),
				valor.getMontoPrincipal(), 
				proveedor != null ? proveedor : valor.getEntidad().getNombreCorto(),
				valor.getObjUsuarioCreacion() != null ? valor.getObjUsuarioCreacion().getAlias() : "Sin usuario",
				valor.getObjUsuarioModificacion() != null ? valor.getObjUsuarioModificacion().getAlias() : "Sin usuario", 
				new BigDecimal(items.size()),
				unidades);
		
		return row;
	}
	
	public void setRows(List<IngresoDeFacturasBaseGridRow> pedidos) {
		if (getPedidoView().getConsultaDePedidosGridRow() != null) {
			getPedidoView().getConsultaDePedidosGridRow().setGridRows(pedidos);
			// Selecting the first row's cell gives the grid a current row; an empty list only
			// clears the grid.
			if (!pedidos.isEmpty()) getPedidoView().getConsultaDePedidosGridRow().selectCell(pedidos.get(0));
		}
	}
	
	/**
	 * Items are initialized first, then stock is filled for the deposits visible from the session
	 * node, along with product groups, so that each item's stock node and pending stock can be
	 * read in the loop.
	 */
	public void cargarItemsARecibir(Valor valor) {
		NodoPorProducto nxp = null;		
		
		getValorManager().initialize(valor, valor.getItemsValor());
		Nodo nodoSesion = getNodoSesion();
		getProductoManager().fillStock(getProductos(valor.getItemsValor()), nodoSesion, getProductoManager().getDepositoManager().findCodigosDepositosVisibles(nodoSesion));
		getProductoManager().fillGrupos(getProductos(valor.getItemsValor()), nodoSesion);
		
		for (ItemValor iv : valor.getItemsValor()) {
			// Read after fillStock so it reflects the session node's visible deposits; a missing
			// node yields zero pending stock in the row.
			nxp = iv.getProducto().getNodoPorProductoStock();	
			
			getValorManager().fillItemValorPedido(iv);	
					
			getProductoManager().fillNodoPorTipoAlicuotaIva(iv.getProducto(), nodoSesion);
			
			BigDecimal iva = BigDecimal.ZERO;
			BigDecimal alicuota = BigDecimal.ZERO;			
			
			if (iv.getProducto() != null && iv.getProducto().getNodoPorTipoAlicuotaIva() != null) {
				alicuota = iv.getProducto().getNodoPorTipoAlicuotaIva().getAlicuota();
				
				if (iv.getPrecioUnitario() != null) {
					// For example, a unit price of 100.00 at rate 21 gives 100.00 × 21 / 100 =
					// 21.00.
					iva = iv.getPrecioUnitario().multiply(alicuota).divide(BigDecimalUtils.BD_100).setScale(2, RoundingMode.HALF_UP); //Calcula el IVA del precio unitario
				}
			}
			
			// Without a VAT rate, iva stays zero and the cost with VAT equals the unit price; for
			// example, 100.00 with rate 21 gives 121.00. Items without a unit price keep their
			// previous cost with VAT.
			if (iv.getPrecioUnitario() != null)
				iv.setPrecioCostoConIva(iv.getPrecioUnitario().add(iva).setScale(2, RoundingMode.HALF_UP));
			
			ItemIngresoDeFacturasGridRow row;
						
			// The cast requires every item of the order to be an ItemPedido.
			row = new ItemIngresoDeFacturasGridRow((ItemPedido)iv, nxp != null ? nxp.getStockPendiente() : BigDecimal.ZERO);		
			getItemsValorComprasView().getItemConsultaDePedidosGrid().addRow(row);				
		}
	}
	
	/**
	 * The filters are passed unchanged to the query manager. The grid is then rebuilt, the items
	 * grid is cleared because its rows belonged to the previous result, and focus returns to the
	 * orders grid.
	 */
	public void filterByThisParameters(List<Long> proveedores, List<Long> productos, EstadoValor estado, TipoTransmision tipoTransmision, Date fechaGeneracionD, Date fechaGeneracionH, Date fechaTransmisionD, Date fechaTransmisionH, Date fechaRecepcionD, Date fechaRecepcionH, Date fechaFacturaD, Date fechaFacturaH, Integer lineasD, Integer lineasH, Integer unidadesD, Integer unidadesH,	Integer importeDesde, Integer importeHasta,	String codigoExterno) {
		List<Valor> pedidos = getController().getConsultaDePedidosManager().getPedidosWithThisFilters(proveedores, productos, estado, tipoTransmision, fechaGeneracionD, fechaGeneracionH, fechaTransmisionD, fechaTransmisionH, fechaRecepcionD, fechaRecepcionH, fechaFacturaD, fechaFacturaH, lineasD, lineasH, unidadesD, unidadesH, importeDesde, importeHasta, codigoExterno);
		setRows(getRowList(pedidos));
		getItemsValorComprasView().clearActiveGrid();
		getPedidoView().getConsultaDePedidosGridRow().refresh();
		getPedidoView().getConsultaDePedidosGridRow().forceFocus();
	}

	public void setIngresoSeleccionado(Valor ingresoSeleccionado) {
		this.ingresoSeleccionado = ingresoSeleccionado;
	}

	public Valor getIngresoSeleccionado() {		
		return ingresoSeleccionado;
	}
	
	/**
	 * Answering no builds a comma-separated id list from all listed orders and strips the trailing
	 * comma; for example, ids 4 and 9 give "4,9," and then "4,9". Answering yes checks every row
	 * so that the inherited report selection covers all orders, then unchecks them again.
	 */
	private void impresionTotalPedidos() {
		if (!OptionDialog.openQuestion("Test tipo de Impresi\u00f3n", "\u00bfDesea utilizar el Sistema de Impresi\u00f3n de Recepci\u00f3n de Pedidos?")) {
			String idValores = "";
			
			for (IngresoDeFacturasBaseGridRow row : getPedidoView().getConsultaDePedidosGridRow().getGridRows()){
				idValores += row.getValor().getId() + ","; 	
			}

			// An empty grid produces no ids, so no report is requested.
			if (idValores.length() > 0) {
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("titulo", ReporteRecepcionPedidoDialog.RPT_TITULO_CM);   
				params.put("valor_id", idValores.substring(0, idValores.length() - 1)); 
				report(params, Acciones.RPT_PEDIDO_CM);	
			}
		} else {
			
			for (IngresoDeFacturasBaseGridRow row : getPedidoView().getConsultaDePedidosGridRow().getGridRows())
				row.setSelected(true);
			
			// Any exception during report selection becomes a warning notification, and the rows
			// are unchecked afterwards either way.
			try {
				setRptPorRemito(null);
				seleccionReporteConTipoGrupo();
			} catch (Exception e) {		
				NotifierDialog.notify("Aviso", "Se produjo un error en la impresi\u00f3n", NotificationType.WARN);
				System.out.println("Se produjo un error en la impresi\u00f3n");						
			}
			
			for (IngresoDeFacturasBaseGridRow row : getPedidoView().getConsultaDePedidosGridRow().getGridRows())
				row.setSelected(false);
	
		}		
	}
	
	/**
	 * Same choice as total printing, but only checked orders enter the id list, and the yes branch
	 * uses the current checks as they are.
	 */
	private void impresionItemPedidos() {
		if (!OptionDialog.openQuestion("Test tipo de Impresi\u00f3n", "\u00bfDesea utilizar el Sistema de Impresi\u00f3n de Recepci\u00f3n de Pedidos?")) {
			String idValores = "";
			
			for (IngresoDeFacturasBaseGridRow row : getPedidoView().getConsultaDePedidosGridRow().getGridRows()) {
				if (row.isSelected()) idValores += row.getValor().getId() + ",";	
			}
	
			if (idValores.length() > 0) {
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("titulo", ReporteRecepcionPedidoDialog.RPT_TITULO_CM);   
				params.put("valor_id", idValores.substring(0, idValores.length() - 1)); 
				report(params, Acciones.RPT_PEDIDO_CM);	
			}
		} else {
			try {
				setRptPorRemito(null);
				seleccionReporteConTipoGrupo();
			} catch (Exception e) {		
				NotifierDialog.notify("Aviso", "Se produjo un error en la impresi\u00f3n", NotificationType.WARN);
				System.out.println("Se produjo un error en la impresi\u00f3n");						
			}
		}
			
	}
	
	@Override
	public void fireImpresion() {
		// Any checked order switches to item printing; with none checked every listed order is
		// printed.
		Boolean imprimirItems = false;
		
		for (IngresoDeFacturasBaseGridRow row : getPedidoView().getConsultaDePedidosGridRow().getGridRows()) {
			if (row.isSelected()) imprimirItems = true;
		}
		
		if (imprimirItems) impresionItemPedidos();
		else impresionTotalPedidos();
	}

	@Override
	protected Result confirmarOperacion() {
		// No confirmation is asked in this screen.
		return Result.OK;
	}

	@Override
	protected String getTituloReporte() {
		return ReporteRecepcionPedidoDialog.RPT_TITULO_CM;
	}
	
	@Override
	protected List<IngresoDeFacturasBaseGridRow> getGridsRows() {
		return getPedidoView().getConsultaDePedidosGridRow().getGridRows();
	}
	
    public void actualizarTotalesComprasView(ItemIngresoDeFacturasGridRow row){
    	List<ItemIngresoDeFacturasGridRow> rows = getItemsValorComprasView().getItemIngresoDeFacturasGrid().getGridRows();
    	getTotalesComprasView().setTotalesCompras(calcularTotalesConsultaMultiplePedido(row.getProveedor(),rows));    	
    }

	/**
	 * Accumulates every row into a single summary for the given supplier, after resetRP. Each row
	 * always adds its quantity and invoiced net to the total, and adds to the other buckets only
	 * when the matching quantity is non-zero. Received units with a blank delivery-note number
	 * also count as partially received. Pending and missing units add zero amounts.
	 */
	private List<TotalesCompras> calcularTotalesConsultaMultiplePedido(Entidad proveedor, List<ItemIngresoDeFacturasGridRow> rows) {
		TotalesCompras resumenCompras = new TotalesCompras();		
	    
	    resumenCompras.setProveedor(proveedor);
	    
		resumenCompras.resetRP();		
				
		for (ItemIngresoDeFacturasGridRow row : rows){
			resumenCompras.addTotal(row.getCantidad(), row.getNetoFacturado());
					
			if (BigDecimalUtils.nonZero(row.getUnidadesARecibir()))
				resumenCompras.addARecibir(row.getUnidadesARecibir(),row.getNetoEsperado()); 			
			
			if (BigDecimalUtils.nonZero(row.getRecibidas()))
				resumenCompras.addRecibidoTotal(row.getRecibidas(), row.getNetoFacturado());			
			
			if (BigDecimalUtils.nonZero(row.getRecibidas()) && StringUtils.isBlank(row.getNroRemito())) 
				resumenCompras.addRecibidoParcial(row.getRecibidas(), row.getNetoFacturado());			
			
			if (BigDecimalUtils.nonZero(row.getPendientes()))
				resumenCompras.addPendiente(row.getPendientes(), BigDecimal.ZERO);			
			
			if (BigDecimalUtils.nonZero(row.getFaltas()))
				resumenCompras.addFaltante(row.getFaltas(), BigDecimal.ZERO);
			
			if (BigDecimalUtils.nonZero(row.getUnidadesFacturadas()))
				resumenCompras.addFacturado(row.getUnidadesFacturadas(), row.getNetoFacturado());
		}		
			
		// Returned as a one-element list because the totals view takes a list.
		List<TotalesCompras> l = new ArrayList<TotalesCompras>();
		l.add(resumenCompras);
		
		return l;
	}
}
