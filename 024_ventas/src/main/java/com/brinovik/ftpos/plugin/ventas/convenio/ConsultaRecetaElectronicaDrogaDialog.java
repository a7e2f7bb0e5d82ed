/*
 * Shows one grid row for each prescription reference that has a drug or a non-blank generic
 * presentation. Each row is pre-filled with a product when a suggested item's code matches exactly
 * one enabled product. F4, or ENTER in the product column, lets the user change a row's product:
 * references with items open an item-choice dialog fed by a barcode lookup cached on the row, and
 * references without items open a general product search. After INSERT enables capture, a scanned
 * barcode is assigned to the first row whose items list it. On OK, the rows that have a product
 * are copied into the list the caller reads.
 */
package com.brinovik.ftpos.plugin.ventas.convenio;

import com.brinovik.ft.adesfa.Mensaje;
import com.brinovik.ft.adesfa.modelo.ItemReceta;
import com.brinovik.ft.adesfa.modelo.ReferenciaRx;
import com.brinovik.ftpos.commons.controls.FTPosCodeBarReaderNoGridHelper;
import com.brinovik.ftpos.commons.dialog.AbstractOkCancelFTPosDialog;
import com.brinovik.ftpos.commons.notifier.NotificationType;
import com.brinovik.ftpos.commons.notifier.NotifierDialog;
import com.brinovik.ftpos.commons.search.producto.ProductoSearchDialog;
import com.brinovik.ftpos.commons.search.producto.ProductoSearchGridRow;
import com.brinovik.ftpos.commons.trazabilidad.DatosTrazabilidad;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.gestion.grupo.modelo.Grupo;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.grid.GridAnnotatedBuilder;
import com.brinovik.ftpos.grid.event.GridCellSelectionEvent;
import com.brinovik.ftpos.grid.exception.InvalidGridException;
import com.brinovik.ftweb.gestion.producto.IProductoManager;
import com.brinovik.ftweb.gestion.producto.ProductoFiltro;
import com.brinovik.ftweb.gestion.producto.ProductoResultado;
import com.brinovik.ftweb.gestion.producto.modelo.TipoCodigo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public class ConsultaRecetaElectronicaDrogaDialog extends AbstractOkCancelFTPosDialog {

	protected GridAnnotatedBuilder<ConsultaRecetaElectronicaDrogaGridRow> searchGrid;
	
	private FTPosCodeBarReaderNoGridHelper codeBarReader;
	
	private final ICoreManager coreManager;
	
	private static final int ID_BTN_SEARCH = 111;
	
	private final Mensaje mensaje;	
	
	/**
	 * Rebuilt by okPressed from the grid rows that have a product; the caller reads it through
	 * getProductosSeleccionados.
	 */
	private List<ConsultaRecetaElectronicaDrogaGridRow> productosSeleccionados = new ArrayList<>();
	
	/** Última celda seleccionada, para saber en qué columna se presionó ENTER */
	private GridCellSelectionEvent<ConsultaRecetaElectronicaDrogaGridRow> ultimaSeleccionada;
	
	
	public ConsultaRecetaElectronicaDrogaDialog(Shell shell, ICoreManager coreManager, Mensaje mensaje) {
		super(shell);
		this.setForceMaximizedWindow(true);
		
		
		this.mensaje = mensaje;
		this.coreManager = coreManager;
	}	
	
	private IProductoManager<Producto, Grupo> getProductoManager() {	
		return coreManager.getItemValorManager().getProductoManager();
	}
	
	@Override
	protected void createDialogAreaControls(final Composite parent) {
				
		
		try {
			// Columns are built from the annotated getters of the row class, and build runs before
			// layout data is applied.
			this.searchGrid = new GridAnnotatedBuilder<ConsultaRecetaElectronicaDrogaGridRow>(parent, ConsultaRecetaElectronicaDrogaGridRow.class);
			this.searchGrid.build();
			this.searchGrid.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));				
			
			// Two columns, matching the horizontal span of 2 given to the grid above.
			parent.setLayout(new GridLayout(2, false));			
			
			List<ConsultaRecetaElectronicaDrogaGridRow> rows = new ArrayList<>();
			// A missing detail or reference list leaves the grid empty. References with neither a
			// drug nor a non-blank generic presentation are skipped, since the row would have no
			// drug label.
			if(mensaje.getDetalleReceta() != null && mensaje.getDetalleReceta().getReferenciasRx()!= null) {
				for (ReferenciaRx rx : mensaje.getDetalleReceta().getReferenciasRx()) {
					if(rx.getDroga()!= null || StringUtils.isNotBlank(rx.getGenericoPresentacion())) {
						ConsultaRecetaElectronicaDrogaGridRow row = new ConsultaRecetaElectronicaDrogaGridRow(rx);
						// The lookup runs before the grid is filled, so a preselected product
						// shows on first display; it queries once per non-blank code of each
						// suggested item until one matches.
						buscarProductosRecomendados(row);						
						rows.add(row);	
					}			
				}	
			}
			
			searchGrid.setGridRows(rows);
			
			// Selection and focus are only set when at least one row exists.
			if (!rows.isEmpty()) {				
				searchGrid.selectCell(searchGrid.getRow(0));
				searchGrid.forceFocus();
			}	
			
			searchGrid.refresh();		
			
			// The reader is attached to the outer composite rather than to the grid area; scanned
			// text arrives through fireChangeEvent(String).
			this.codeBarReader = this.createCodeBarReader(parent.getParent());
			
			searchGrid.addKeyListener(new KeyAdapter() {
				
				@Override
				public void keyPressed(KeyEvent e) {
					// INSERT puts the reader into capture mode, so the next scan goes to
					// buscarProductoYSeleccionarlo.
					if (e.keyCode == SWT.INSERT) {
						logger.trace("Presionó INSERT — activó modo captura de código de barras");
						activateCaptureMode();
					}
				}
			});
		
		}
		catch (InvalidGridException e) {
			// Grid construction errors are rethrown unchecked, because the overridden method
			// declares no checked exceptions.
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Considers only items flagged as suggested, in list order, and stops at the first whose codes
	 * resolve to one product. That product is filled with prices, stock and groups for the session
	 * node before being set. If no item resolves, the row keeps its current product.
	 */
	private void buscarProductosRecomendados(ConsultaRecetaElectronicaDrogaGridRow row) {
		if(row != null && row.getRx() != null && row.getRx().getItems() != null) {
			for (ItemReceta item : row.getRx().getItems()) {
				if(!item.isEstadoSugerido()) {
					continue;
				}				
				Producto producto = buscarProductoPorCodigo(item);
				
				if(producto != null) {					
					ProductoResultado resultado = ProductoResultado.crear().conPrecios().conStock().conGrupos();									
					getProductoManager().fillProducto(coreManager.getNodoManager().getNodoSesion(), producto, resultado);
					row.setProducto(producto);
					break;
				}
			}
		}
	}
	
	private Producto buscarProductoPorCodigo(ItemReceta item) {
		// Codes are tried in this order: barcode, then the getAlfabeta value, then the troquel
		// code; blank codes are skipped.
		String[] codigos = new String[] { item.getCodigoBarras(), item.getAlfabeta(), item.getCodigoTroquel() };
		
		for (String codigo : codigos) {
			
			if(!StringUtils.isBlank(codigo)) {
				ProductoFiltro filtro = ProductoFiltro.crear().conTextoBusqueda(codigo).conNodo(coreManager.getNodoManager().getNodoSesion());
				
				// Exact matching only (similarity NEVER), among enabled products of the session
				// node.
				List<Producto> productos = getProductoManager().findEnabledByNameExpression(filtro, IProductoManager.SimilaritySearch.NEVER, null, false);			
				
				// A code counts only when it matches exactly one product. For example, a barcode
				// matching two products is ignored and the next code is tried.
				if(productos != null  && !productos.isEmpty() && productos.size() == 1) {
					return productos.get(0);
				}
			}
		}
		
		// Null when every code is blank, has no match, or is ambiguous.
		return null;
	}
	
	@Override
	protected void resolveCustomButtonPressed(int id) {
		switch (id) {
		// Reached from the BUSCAR button and from F4; the selected row may be null, which
		// buscarProducto ignores.
		case ID_BTN_SEARCH:
			
			logger.trace("Presionó botón BUSCAR (F4) — abrió búsqueda de producto para la droga seleccionada");
			
			buscarProducto(searchGrid.getSelectedRow());
			
		default:
			break;
		}
	}
	
	
	private void buscarProducto(ConsultaRecetaElectronicaDrogaGridRow row)  {

		// Rows whose reference has items go through the item-choice dialog built from the cached
		// barcode map; rows without items fall back to a general exact-match product search.
		if (row != null && row.getRx() != null) {

			if (row.getRx().getItems() != null && !row.getRx().getItems().isEmpty()) {
				
				// Fills the row's barcode map on the first press only; later presses reuse it.
				buscarProductosPorCodigosDeBarras(row);
				
				// A map that is still null means the lookup failed and its exception was logged,
				// so the item dialog is not opened.
				if (row.getMapProductos() == null) {
					NotifierDialog.notify("Productos no disponibles", "No se pudieron obtener los productos de la receta", NotificationType.WARN);
					return;
				}
				
				ConsultaRecetaElectronicaItemDialog dialogItems = new ConsultaRecetaElectronicaItemDialog(getShell(), coreManager, row.getRx().getItems(), row.getMapProductos());						
			
				// Cancelling leaves the current product unchanged.
				if(dialogItems.open() == Window.OK) {
					row.setProducto(dialogItems.getProductoSeleccionado());
					searchGrid.refresh();
				}
				
			}
			else {
				
				ProductoSearchDialog dialog = new ProductoSearchDialog(this.getShell(), "", this.getProductoManager(), coreManager.getNodoManager(), null, null, null, IProductoManager.SimilaritySearch.NEVER, true);

				
				ProductoSearchGridRow productoSearchGridRow = dialog.show();

				// A null result leaves the row unchanged.
				if(productoSearchGridRow != null) {
					row.setProducto(productoSearchGridRow.getProducto());
					searchGrid.refresh();
				}
				
				
			}
			
			
			
		}
	}
	
	
	/**
	 * Maps each item's barcode to the enabled products matching it exactly, then fills all found
	 * products with prices, stock and groups in one bulk call. It returns at once when the row has
	 * no items or already holds a map, so a successful lookup runs only once per row.
	 */
	private void buscarProductosPorCodigosDeBarras(ConsultaRecetaElectronicaDrogaGridRow row) {
		
		// Items that share a barcode write the same key twice, and their products are added to the
		// fill list twice.
		Map<String, List<Producto>> mapProductos = new HashMap<>();
		
		if (row == null || row.getRx() == null || row.getRx().getItems() == null || row.getRx().getItems().isEmpty() || row.getMapProductos() != null) {
			return;
		}
		
		try {			
			
			ProgressMonitorDialog pd = new ProgressMonitorDialog(null);			
			pd.open();
			Shell shell = pd.getShell();
			shell.setText("Acceso a la base de datos en curso");			
			shell.update();
			// Runs the work off the UI thread with no cancel button; run blocks until the runnable
			// ends.
			pd.run(true, false, (monitor) -> {
			    try {
			    	
			    	List<Producto> todosLosProductos = new ArrayList<>();
			    	
			    	List<ItemReceta> items = row.getRx().getItems();
			    	 
			    	// Total work is one unit per item plus one unit for the bulk fill; for
			    	// example, 3 items give 4 units.
			    	monitor.beginTask("Buscando productos por los códigos de barras...", items.size() + 1);  			    	  
			    	  
			    	for (ItemReceta item : items) {
			    		monitor.subTask(item.getDescripcion() + " - " + item.getCodBarras());		    		
						List<Producto> productos = buscarProductosPorCodigoDeBarras(item.getCodBarras());	
						mapProductos.put(item.getCodBarras(), productos);
						todosLosProductos.addAll(productos);						
						
						monitor.worked(1);
					}
			    	
			    	monitor.subTask("Obteniendo precios, grupos y stocks para " + items.size() + " productos...");
			    	ProductoResultado resultado = ProductoResultado.crear().conPrecios().conStock().conGrupos();									
			    	getProductoManager().fillProductos(coreManager.getNodoManager().getNodoSesion(), todosLosProductos, resultado);
			    	// Stored only once the fill succeeded, so a failure leaves the row to be searched again.
			    	row.setMapProductos(mapProductos);
			    	
			    	monitor.worked(1);  
			    	

			    } catch (Exception e) {
			        // Failures are logged and swallowed, leaving the row's map null so
			        // buscarProducto shows its warning.
			        logger.error(e);
			    }
			    
			    monitor.done();  // important: must be called			    
			});
			
			
			// The progress dialog's shell is disposed explicitly after run returns.
			shell.dispose();
			
		} catch (Exception e) {
			logger.error(e);
		}
	}
	
	/**
	 * Exact search among enabled products of the session node; used both for the per-item lookup
	 * and for scanned codes.
	 */
	private List<Producto> buscarProductosPorCodigoDeBarras(String codigoBarras) {
		ProductoFiltro filtro = ProductoFiltro.crear().conTextoBusqueda(codigoBarras).conNodo(coreManager.getNodoManager().getNodoSesion());			
		return getProductoManager().findEnabledByNameExpression(filtro, IProductoManager.SimilaritySearch.NEVER, null, false);
		
	}
	
	@Override
	protected void createCustomButtonsForButtonBar(Composite parent) {
		// Registers BUSCAR under ID_BTN_SEARCH, with F4 as its key.
		this.createFTPosButton(parent, ID_BTN_SEARCH, "BUSCAR", "F4", 0, SWT.F4);
	}
	
	
	
	@Override
	protected void okPressed() {
		
		// The selected list is rebuilt before the base class closes the dialog, so the caller sees
		// the final grid state.
		setProductosSeleccionados();
			
		super.okPressed();
	}
	
	private void setProductosSeleccionados() {
		
		// Cleared first so the list holds only rows taken from the current grid.
		getProductosSeleccionados().clear();
		
		for (ConsultaRecetaElectronicaDrogaGridRow row : searchGrid.getGridRows()) {
			if(row.getProducto() != null) {
				getProductosSeleccionados().add(row);				
			}
		}
	}

	@Override
	protected void addListeners() {
		super.addListeners();
		// Records every cell selection so the ENTER handler can tell which column was active.
		searchGrid.addGridCellSelectionEventListener(ev -> {
			ultimaSeleccionada = ev;
		});
		searchGrid.addConfirmRowSelectionKeyEventListener(ev -> {
			// ENTER opens the search only when the last selected cell was in the product column;
			// in any other column it does nothing here.
			if (ultimaSeleccionada != null && ConsultaRecetaElectronicaDrogaGridRow.COL_NOMPRE_PRODUCTO
					.equals(ultimaSeleccionada.getPropertyName())) {
				
				logger.trace("Presionó ENTER en columna de producto — abrió búsqueda de producto para la droga seleccionada");
				buscarProducto(searchGrid.getSelectedRow());	    			
			}
		});
	}
	

	
	public List<ConsultaRecetaElectronicaDrogaGridRow> getProductosSeleccionados() {
		return productosSeleccionados;
	}

	public void setProductosSeleccionados(List<ConsultaRecetaElectronicaDrogaGridRow> productosSeleccionados) {
		this.productosSeleccionados = productosSeleccionados;
	}
	
	protected FTPosCodeBarReaderNoGridHelper createCodeBarReader(final Composite parent) {
		// Read-code storage and traceability events are ignored; only plain code text triggers a
		// lookup.
		return new FTPosCodeBarReaderNoGridHelper(parent, "ConsultaRecetaElectronicaDrogaDialog") {

			@Override
			protected void storeReadCode(String readCodeText) {
			}

			@Override
			protected void fireChangeEvent(String newValue) {
				buscarProductoYSeleccionarlo(newValue);
			}

			@Override
			protected void fireChangeEvent(DatosTrazabilidad newValue) {
				// ignored
			}
		};
	}
	
	/**
	 * Activate the widget for capture code bars.
	 */
	public void activateCaptureMode() {
		// Still null before createDialogAreaControls has run.
		if (codeBarReader == null) {
			return;
		}

		this.codeBarReader.activateCaptureMode();
	}
	
	/**
	 * Busca la droga del registro Rx que coincida con el código de barras; si la encuentra le asigna el producto y selecciona la celda del producto.
	 * 
	 * @param codigoBarras
	 */
	protected void buscarProductoYSeleccionarlo(String codigoBarras) {
		
		// Checks rows in grid order and, for each row, every found product against every item
		// barcode; the first match assigns and returns. For example, if a scan finds products A
		// and B and only B has row 2's item barcode enabled, B goes to row 2.
		List<Producto> productos = buscarProductosPorCodigoDeBarras(codigoBarras);
		
		if(productos != null && !productos.isEmpty()) {
			
			for (ConsultaRecetaElectronicaDrogaGridRow row : searchGrid.getGridRows()) {
												
				ReferenciaRx rx = row.getRx();
				
				if(rx != null && rx.getItems() != null && !rx.getItems().isEmpty()) {
									
					for (Producto producto : productos) {							
					
						for (ItemReceta item : rx.getItems()) {
							
							if(getProductoManager().existeEnCodigosHabilitados(producto, item.getCodBarras(), TipoCodigo.ID_BARRAS)) {
								
								// Reassigning the same product shows nothing; a different product
								// replaces the old one with a warning.
								if(row.getProducto() == null) {
									
									row.setProducto(producto);
								}								
								else if(!row.getProducto().getId().equals(producto.getId())) {
									
									NotifierDialog.notify("Producto reemplazado", "Se cambió "+row.getProducto().getDescripcion() +" por "+ producto.getDescripcion(), NotificationType.WARN);
									
									row.setProducto(producto);
								}
								
								// Moves the selection to the product column, so a following ENTER
								// opens the search for this row.
								this.searchGrid.selectCell(row, ConsultaRecetaElectronicaDrogaGridRow.COL_NOMPRE_PRODUCTO);
								
								return;
							}
						}				
					}
				}			
			}	
			
			// Reached when products were found but none has any row's item barcode enabled; only
			// the first product is named.
			NotifierDialog.notify("Producto inválido", "Ningún código de la receta coincide con el producto encontrado "+productos.get(0).getDescripcion(), NotificationType.WARN);
		}
		else {
			// Covers both a null and an empty search result.
			NotifierDialog.notify("Producto no encontrado", "No hay productos con el código de barras "+codigoBarras, NotificationType.INFO);
		}
	}
}
