package com.brinovik.ftpos.plugin.compras.controllers;
import com.brinovik.ftpos.commons.RCPUtils;
import com.brinovik.ftpos.commons.dialog.OptionDialog;
import com.brinovik.ftpos.commons.publisher.EventHandler;
import com.brinovik.ftpos.commons.publisher.Publisher;
import com.brinovik.ftpos.commons.search.valor.ComprobanteExistingListSearchDialog;
import com.brinovik.ftpos.commons.search.valor.ComprobanteSearchGridRow;
import com.brinovik.ftpos.commons.trazabilidad.DatosTrazabilidad;
import com.brinovik.ftpos.commons.views.producto.ProductoSelection;
import com.brinovik.ftpos.compras.manager.IRecepcionPedidoManager;
import com.brinovik.ftpos.grid.GridAnnotatedBuilder;
import com.brinovik.ftpos.grid.IGridRow;
import com.brinovik.ftpos.grid.event.ConfirmRowSelectionKeyEventListener;
import com.brinovik.ftpos.grid.event.GridCellSelectionEventListener;
import com.brinovik.ftpos.operaciones.modelo.OperacionValor;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion;
import com.brinovik.ftpos.parametro.Parametro;
import com.brinovik.ftpos.plugin.compras.events.TrazabilidadLoteItemValorComprasSelection;
import com.brinovik.ftpos.plugin.compras.model.ComprasBaseGridRow;
import com.brinovik.ftpos.plugin.compras.model.ItemPedidoRecibidoGridRow;
import com.brinovik.ftpos.plugin.compras.model.PedidosBaseGridRow;
import com.brinovik.ftpos.plugin.compras.model.RecepcionPedidoGridRow;
import com.brinovik.ftpos.plugin.compras.views.ComprasCodeBarReaderHelper;
import com.brinovik.ftpos.plugin.compras.views.PrevioConfirmacionRecepcionDialog;
import com.brinovik.ftpos.plugin.compras.views.TZItemsPendientesView;
import com.brinovik.ftpos.trazabilidad.IUnidadTrazableManager;
import com.brinovik.ftpos.valores.comprobante.modelo.Factura;
import com.brinovik.ftpos.valores.comprobante.modelo.Pedido;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadThin;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;

public final class RecepcionPedidoHelper extends AbstractComprasHelper {
	public static final Long TIPO_OPERACION_PARA_INGRESO_Y_CONTROL_FACTURAS = TipoOperacion.ID_INGRESO_Y_CONTROL_FACTURAS;
	public static final Long TIPO_OPERACION_PARA_INGRESO_Y_CONTROL_TRANSFERENCIAS = TipoOperacion.ID_INGRESO_Y_CONTROL_TRANSFERENCIAS;
	public static final Long TIPO_OPERACION_PARA_INGRESAR_LIQUIDACION_MANDATO_PROV = TipoOperacion.ID_INGRESAR_LIQUIDACION_MANDATO_PROV;
	public static final int SAVE_ERROR_ID = 999;

	/** Pedido seleccionado en la grilla de pedidos pendientes */
	private Pedido pedidoPendienteSeleccionado;
	/** Indica si el ingreso va a ser por producto o por presentacion.
		Incialmente no se asigna ningún valor, para definir tipo de ingreso segun los pedidos seleccionados. */
	private Boolean ingresoPorProducto = null;
	/** Confirmación de la UI para crear la operación de ingreso de mercadería */
	private PrevioConfirmacionRecepcionDialog.Resultado confIngreso;
	/** Proveedor de lor pedidos seleccionados*/
	private Long proveedorIdSeleccionado = null;
	/** Factura seleccionada - para todos los items **/
	private Long idValorSeleccionado = null;
	/** Valor de tipo factura o remito conformado */
	private Long idValorCreado = null;

	private final IUnidadTrazableManager unidadTrazableManager;
	private final boolean brasil = Parametro.getManagerInstance().getUsaTouchAndSaleBrasil();
	private Boolean multipleSelection = false;
	/* Listado de pedidos seleccionados. */
	private List<Valor> valoresPendYFaltas;
	/* Listado de items Pendientes Y Faltas que se van a procesar */
	private List<ItemValor> itemsPendYFaltas = null;
	/* Listado de reclamos a generar despues de confirmar los ingresos */
	private List<Valor> reclamosAGenerar;
	private List<Valor> valoresCargaMercaderia = new ArrayList<Valor>();

	long time;
	private TipoOperacion tipoOpRecibir = null;
	
	/** Key: idItemValor - id factura **/
	Map<Long, Factura> facturasDigitales = new HashMap<Long, Factura>();
	/** Key: id producto */
	Map<Long, Factura> facturasAcumuladas = new HashMap<Long, Factura>();
	Map<Long, BigDecimal> mapEncargoCant = new HashMap<>();
	Map<Long, Boolean> mapEncargoFlag = new HashMap<>();

	Map<Long, BigDecimal> mapValeCant = new HashMap<>();
	Map<Long, Boolean> mapValeFlag = new HashMap<>();
	
	/** Este es el remito emitido al confirmar la mercaderia. */
	private Valor ultimoRemitoEmitido = null;
	/** Columna de la grilla que sera la propiedad seleccionada cuando se use el comprobante multiple*/
	private String selectedProperty = "nroFactura";
	/** Indica que se confirmó una operación y esta quedó en inconsistencia. Se pide reiniciar la aplicación */
	private boolean flagConfirmoOperacion = false;
	/** Indica que se está confirmando una operación */
	private boolean flagConfirmacionEnCurso = false;
	/** Cuando se muestra el aviso de vencimientos una vez, no se vuelve a preguntar. */
	private boolean noVolverAPreguntarVencimientoTz = false;
	/** Controla si se esta editando un item **/
	private boolean flagEdicionPrototipoEnCurso = false;
	
	/** Vales pendientes relacionados con el pedido */
	private List<ItemValor> itemsVales = null;
	/** Encargos pendientes relacionados con el pedido */
	private List<ItemValor> itemsEncargos = null;
	
	/** Flag que se activa cuando se quiere cancelar la carga del valor */
	private boolean flagCancelaCargaFactura = false;

	private ConfirmRowSelectionKeyEventListener<ItemPedidoRecibidoGridRow> confirmRowSelectionKeyEventListener;

	/** listener de celdas de la grilla.
	 * @see com.brinovik.ftpos.grid.event.GridCellSelectionEventListener */
	private GridCellSelectionEventListener gridCellSelectionEventListener;
	private PropertyChangeListener propertyChangeListener;
	
	public RecepcionPedidoHelper(ItemValorComprasController controller, IUnidadTrazableManager unidadTrazableManager) {
		this.unidadTrazableManager = unidadTrazableManager;
		this.setController(controller);
	}
	
	private IRecepcionPedidoManager getRecPedManager() {
		return getController().getRecepcionPedidoManager();
	}
	
	@Override
	public void runOperation() {
		
		// Pending post-process movements are reviewed first, before the controller listeners are
		// removed and the grids reloaded.
		revisarMovimientosPostprocesoPendientes();
		// Controller listeners stay off while grids are reloaded and handlers registered; they are
		// added back near the end of this method.
		getController().removeListeners();
		// The receiving operation type is fetched once and kept for later runs.
		if (tipoOpRecibir == null) {
			tipoOpRecibir = getRecPedManager().getTipoOperacionRecibir();
		}
		getController().activateTZContext();
		getItemsValorComprasView().fireSelectionChanged(new SelectionChangedEvent(getItemsValorComprasView(), new ProductoSelection(null)));
		// Selection state is reset on every run so a previous provider, entry mode or chosen
		// invoice does not carry over.
		ingresoPorProducto = null;
		proveedorIdSeleccionado = null;
		idValorSeleccionado = null;
		valoresCargaMercaderia.clear();

		// This flag is not cleared here, so the warning repeats on each run while it stays set.
		if (flagConfirmoOperacion) {
			OptionDialog.openWarning("Inconsistencia Confirmación",
					"Alguna confirmación previa no se completó de forma exitosa y T&S "
							+ "quedó en un estado inconsistente, reinicie.", -1);
		}
		getItemsPedidosGridRows().removeAllRows();
		List<Pedido> pedidosARecibir = getRecPedManager().getPedidos();
		logger.debug("CANTIDAD PEDIDOS PENDIENTES DE RECEPCIÓN: " + pedidosARecibir.size());
		Map<Long, Integer> countItems = getRecPedManager().getCountItemsPorPedido(pedidosARecibir);
		this.setRows(this.getRowList(pedidosARecibir, countItems));
		logger.debug("FIN CARGA DE GRILLA DE PEDIDOS A RECIBIR.");
		
		this.getPedidoView().getRecepcionPedidoGridBuilder().addKeyListener(new KeyListener() {
			
			@Override
			public void keyReleased(KeyEvent e) {
				GridAnnotatedBuilder<RecepcionPedidoGridRow> grillaRP = getPedidoView().getRecepcionPedidoGridBuilder();
				RecepcionPedidoGridRow selCol = grillaRP.getSelectedRow();
				
				// The grid may have no selected row, for example when it is empty; the key is then
				// ignored and doit is left as it is.
				if(selCol == null) return;
				
				// While doit is still true, only the selection keys are handled (`*` selects all,
				// `+` toggles one). Once doit has been cleared, Enter opens the order detail and
				// F10 confirms the operation.
				if (e.doit) {
					
					RecepcionPedidoGridRow selRow = grillaRP.getSelectedRow();
					Pedido pedidoSel = selRow.getPedido();
					EntidadThin proveedorSel = pedidoSel.getProveedor();
					// `multipleSelection` is set in keyPressed and reset after the select-all
					// below. While it is true, the "selected" property listener skips its work, so
					// selecting many rows does not run procesarSeleccion once per row.
					if (esTeclaSeleccionarTodo(e) && multipleSelection) {
						if (hayOtrosPedidosSeleccionados(pedidoSel)) {
							e.doit = false;
							return;
						}
						
						// Changing provider clears `ingresoPorProducto`, so the
						// product/presentation entry mode is decided again from the new orders.
						// Keeping the same provider keeps the mode already chosen.
						if (!(proveedorIdSeleccionado != null && proveedorIdSeleccionado.equals(proveedorSel.getId()))) {
							ingresoPorProducto = null;
						}
						proveedorIdSeleccionado = proveedorSel.getId();
						idValorSeleccionado = null;

						// `*` toggles. If any order of this provider is already selected, every
						// order is cleared. Otherwise only this provider's orders are selected and
						// all others are unselected.
						if (haySeleccionPreviaParaElProveedor(proveedorSel)) {
							deseleccionarTodosLosPedidos();
						} else {
							seleccionarTodosLosPedidosDelMismoProveedor(proveedorIdSeleccionado, selRow);
						}
						
						cacheProductos.clear();
						
						// Only the row under the cursor goes through procesarSeleccion. The loop
						// below skips that row and just loads the items of the other selected
						// orders, so none is loaded twice.
						procesarSeleccion(selRow);
			
						for (RecepcionPedidoGridRow row : grillaRP.getRows()) {
							if (row.isSelected() && selRow != row) {
								cargarItemsARecibir(row.getPedido());
							}
						}
			
						getItemsPedidosGridRows().refresh();
						grillaRP.refresh();
						// This must be reset here or the property listener would keep ignoring
						// later single selections.
						multipleSelection = false;
						e.doit = false;
					} else if (esTeclaSeleccionarUno(e)) {
						if (hayOtrosPedidosSeleccionados(pedidoSel)) {
							return;
						}
						if (!(proveedorIdSeleccionado != null && proveedorIdSeleccionado.equals(proveedorSel.getId()))) {
							ingresoPorProducto = null;
						}
						proveedorIdSeleccionado = proveedorSel.getId();
						idValorSeleccionado = null;
			
						// The event below is fired after the toggle with the old value as the
						// negation of the new one. With `multipleSelection` false, it reaches the
						// property listener, which processes this order.
						selRow.setSelected(!selRow.isSelected());
						grillaRP.getPropertyChangeSupport().firePropertyChange(
								new PropertyChangeEvent(selRow, "selected", !selRow.isSelected(), selRow.isSelected()));
											
						getItemsPedidosGridRows().refresh();
						grillaRP.refresh();
						e.doit = false;
					}
				} else {
					
					logger.debug(" key character: " + e.character + " keycode: " + e.keyCode);

					if (e.keyCode == SWT.CR) {
						abrirDetallePedidoEdicion();
					}
	
					int keyCode = e.keyCode;
					
					if (e.keyCode == SWT.F10) {
						confirmarOperacion();
					}
					e.doit = false;
				}
			}
			
			@Override
			public void keyPressed(KeyEvent e) {
				// Select-all is flagged on press so that keyReleased only acts on a `*` whose
				// press was seen.
				if (esTeclaSeleccionarTodo(e)) {
					multipleSelection = true;
				}
			}
			private boolean esTeclaSeleccionarTodo(KeyEvent e) {
				if (e.keyCode == SWT.KEYPAD_MULTIPLY || e.character == '*') {
					return true;
				}
				return false;
			}

			private boolean esTeclaSeleccionarUno(KeyEvent e) {
				if (e.keyCode == SWT.KEYPAD_ADD || e.character == '+') {
					return true;
				}
				return false;
			}

			/** Indica si hay otro pedido del mismo proveedor seleccionado */
			private boolean haySeleccionPreviaParaElProveedor(EntidadThin proveedor) {
				for (RecepcionPedidoGridRow row : getPedidoView().getRecepcionPedidoGridBuilder().getRows()) {
					if (row.getPedido().getProveedor().getId().equals(proveedor.getId()) && row.isSelected()) {
						return true;
					}
				}
				return false;
			}

			/** Deselecciona todos los pedidos */
			private void deseleccionarTodosLosPedidos() {
				for (RecepcionPedidoGridRow row : getPedidoView().getRecepcionPedidoGridBuilder().getRows()) {
					row.setSelected(false);
				}
				logger.trace("Se deseleccionaron todos los Pedidos.");
			}

			/**
			 * Selecciona todos los pedidos del proveedor
			 */
			private void seleccionarTodosLosPedidosDelMismoProveedor(Long idProveedor,
					RecepcionPedidoGridRow selRow) {
				logger.trace("Se seleccionan todos los Pedidos del mismo Proveedor.");
				for (RecepcionPedidoGridRow row : getPedidoView().getRecepcionPedidoGridBuilder().getRows()) {
					boolean seleccionar = row.getPedido().getProveedor().getId().equals(idProveedor);
					row.setSelected(seleccionar);
					// These events carry a null property name, so the "selected" listener never
					// reacts to them. The items are loaded by the caller instead.
					getPedidoView().getRecepcionPedidoGridBuilder().getPropertyChangeSupport()
						.firePropertyChange(new PropertyChangeEvent(selRow, null, !seleccionar, seleccionar));
				}
			}
		});
		
		getController().setGridViewSelectionChangedListener(new ISelectionChangedListener() {

			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				ejecutarSelectionListener = false;
				IStructuredSelection selection = (IStructuredSelection) event.getSelection();
				for (Iterator<IGridRow<ItemPedidoRecibidoGridRow>> it = selection.iterator(); it.hasNext();) {
					ItemPedidoRecibidoGridRow row = it.next().getRow();
					// A product change is fired only when the selection moves to a different row
					// that has a product. `lastItemSelectedRow` is updated even for rows without
					// one.
					if (lastItemSelectedRow != row && row.getProducto() != null) {								
						logger.trace("Se seleccionó el ítem " + row.getItemValor());
						getController().fireProductoChanged(row.getProducto());
					}
					lastItemSelectedRow = row;
				}
			}
		});
		
		getPedidoView().addPropertyChangeListener(event -> {
			if ("selected".equals(event.getPropertyName()) && !multipleSelection) {
				RCPUtils.imBusy(true);
				logger.trace("Se seleccionó el pedido a recibir: " + ((RecepcionPedidoGridRow) event.getSource())
						.getValor());
				
				procesarSeleccion((RecepcionPedidoGridRow) event.getSource());
	
				// When the last order is unselected, the pending traceability view is emptied and
				// marked invalid, but only if it has been created.
				if (CollectionUtils.isEmpty(getPedidosSeleccionados())) {
	
					TZItemsPendientesView tzView = getController().getTzItemsPendientesView();
					if (tzView.isCreated()) {
						tzView.eliminarRows();
						tzView.setValida(false);
					}
				}
				
				// Focus goes to the first item's product name and totals follow it. Encargos and
				// vales are then looked up for the loaded items.
				if (CollectionUtils.isNotEmpty(getItemsPedidosGridRows().getRows())) {
					
					ItemPedidoRecibidoGridRow iprgr = getItemsPedidosGridRows().getRow(0);
					
					getItemsPedidosGridRows().selectCell(iprgr, "nombreProducto");
					actualizarTotalesComprasView(iprgr);
					
					obtenerEncargos();
					obtenerVales();
					
					logger.debug("Fin de la carga");
				} else {
					// With no items, totals are computed from an empty row so the previous figures
					// are cleared.
					actualizarTotalesComprasView(new ItemPedidoRecibidoGridRow());
				}
				
				RCPUtils.imBusy(false);
			}
		});
		
		Publisher.addHandler(new EventHandler<TrazabilidadLoteItemValorComprasSelection>(
				TrazabilidadLoteItemValorComprasSelection.class) {

			@Override
			public void runEvent(TrazabilidadLoteItemValorComprasSelection e) {
				abrirDialogTz(e.getItems(), e.isTzLote(), e.isCrearNuevoET(), e.getDesdeLectorBarras());
			}
		});
		
		getController().addListeners();
		this.getPedidoView().getRecepcionPedidoGridBuilder().refresh();
		cacheProductos.clear();
		this.getPedidoView().getRecepcionPedidoGridBuilder().forceFocus();
		// After a value has been created, the matching order row is selected and processed
		// automatically. The id is then cleared so this happens only on the next run.
		if(idValorCreado!=null) {
			logger.debug("RECEPCION POR MOSTRADOR - ID VALOR CREADO: "+idValorCreado);
			// Buscamos la fila con ese id valor y la seleccionamos.
			for(RecepcionPedidoGridRow rpgr : getRecepcionPedidoGridRows()) {
				if(rpgr.getValor().getId().equals(idValorCreado)) {
					rpgr.setSelected(true);
					procesarSeleccion(rpgr);
					
					if (!getItemsPedidosGridRows().getRows().isEmpty()) {
						ItemPedidoRecibidoGridRow iprgr = getItemsPedidosGridRows().getRow(0);
						getItemsPedidosGridRows().selectCell(iprgr, "nombreProducto");
					}
					
					break;
				}
			}
			idValorCreado=null;
		}
	}
	
	protected Valor abrirDialogFacturas() {
		List<OperacionValor> comprobantes = obtenerFacturasPedidosSeleccionados();
		ComprobanteExistingListSearchDialog dialog = new ComprobanteExistingListSearchDialog(PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow().getShell(), getCoreManager(),
				null, getLocalSession().getUsuarioManager(), getLocalSession().getPuestoVenta(),
				null, null, getLocalSession(), getController().getCajaManager(), comprobantes);
		List<ComprobanteSearchGridRow> rows = dialog.myShow();

		// Only the first chosen row is used. A null or empty result from the dialog returns null.
		ComprobanteSearchGridRow row = rows != null ? !rows.isEmpty() ? rows.get(0) : null : null;
		if (row == null) {
			return null;
		}
		return row.getValorComprobante();
	}

	/**
	 * @return operaciones valores correspondientes a las ordenes de compra seleccionadas
	 */
	private List<OperacionValor> obtenerFacturasPedidosSeleccionados() {
		// Always returns a list, never null. It is empty when there are no item rows or no
		// invoices.
		List<OperacionValor> operacionesValor = new ArrayList<OperacionValor>();
		List<Valor> facturas = new ArrayList<Valor>();
		if (getItemsPedidosGridRows().getRows() != null) {
			for (ItemPedidoRecibidoGridRow ivRow : getItemsPedidosGridRows().getRows()) {
				// Invoices come from invoiced order items first, then digital invoices, then
				// accumulated ones. When codificaciones repeat, the first one seen is kept.
				if(ivRow.getItemPedido() != null && ivRow.getItemPedido().isFacturado()) {
					agregarFacturaSearch(facturas, ivRow.getItemPedido().getItemValorPedido().getFactura());
				}
			}
			for (Factura fd : facturasDigitales.values()) {
				agregarFacturaSearch(facturas, fd);
			}
			for (Factura fa : facturasAcumuladas.values()) {
				agregarFacturaSearch(facturas, fa);
			}
			if (CollectionUtils.isNotEmpty(facturas)) {
				// Operations must be filled before they are read below; otherwise
				// getOperacionesValor may hold nothing.
				getValorManager().fillOperacionesValor(facturas);
				for (Valor factura : facturas) {
					if (factura.getOperacionesValor() != null && !factura.getOperacionesValor().isEmpty()) {
						List<OperacionValor> arrayList = new ArrayList<OperacionValor>(factura.getOperacionesValor());
						// Only the first operation of each invoice is offered. Two invoices
						// sharing that operation add it once, as decided by equals.
						OperacionValor ov = arrayList.get(0);
						if (!operacionesValor.contains(ov)) {
							Factura fc = (Factura) ov.getValor();
							// The invoice and its operation are initialized before being passed to
							// the search dialog.
							getCoreManager().getValorManager().initialize(fc, fc.getCentroEmision());
							getCoreManager().getOperacionManager().initializeAll(ov.getOperacion());
							operacionesValor.add(ov);
						}
					}
				}
				return operacionesValor;
			}
			return operacionesValor;
		}
		return operacionesValor;
	}

	/** Agrega la factura a la lista si no hay otra con la misma codificación. */
	private void agregarFacturaSearch(List<Valor> facturas, Factura factura) {
		boolean existe = false;
		for(Valor f : facturas) {
			// Duplicates are detected by codificación rather than by object identity.
			if(f.getCodificacion().equals(factura.getCodificacion())) {
				existe = true;
				break;
			}
		}
		if(!existe) {
			facturas.add(factura);
		}
	}

	/** provee una lista de las filas en la grilla de recepción **/
	private List<RecepcionPedidoGridRow> getRecepcionPedidoGridRows() {
		return getPedidoView().getRecepcionPedidoGridBuilder().getGridRows();
	}

	@Override
	protected GridAnnotatedBuilder<? extends PedidosBaseGridRow> createGridPedidos(Composite parent) {
		return new GridAnnotatedBuilder<RecepcionPedidoGridRow>(parent, RecepcionPedidoGridRow.class);
	}

	@Override
	protected GridAnnotatedBuilder<? extends ComprasBaseGridRow> createGridItemsValorcompras(Composite parent) {
		return new GridAnnotatedBuilder<ItemPedidoRecibidoGridRow>(parent, ItemPedidoRecibidoGridRow.class);
	}

	@Override
	protected <T extends ComprasBaseGridRow> ComprasCodeBarReaderHelper<T> createComprasCodeBarReaderHelper(
			Composite parent, GridAnnotatedBuilder<T> createdGridItemsValorcompras) {
		// The cast holds because the items grid is built with ItemPedidoRecibidoGridRow in
		// createGridItemsValorcompras.
		return new ComprasCodeBarReaderHelper<T>(parent, createdGridItemsValorcompras) {
			@Override
			protected void fireChangeEvent(T row, DatosTrazabilidad newValue) {
				((ItemPedidoRecibidoGridRow) row).setDatosTrazabilidad(newValue);
				// The traceability data is stored on the row before the event fires, so listeners
				// read the new value.
				super.fireChangeEvent(row, newValue);
			}
		};
	}
}
