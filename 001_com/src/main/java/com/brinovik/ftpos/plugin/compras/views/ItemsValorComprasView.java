/*
 * Shows one purchase-items grid at a time inside a workbench view and gives the purchase
 * controllers typed access to it. replaceGrid disposes the current grid and barcode reader, builds
 * the supplied grid and hooks its selection provider, so every selection change prunes rows that
 * have no product. The typed getters return the shared activeGrid only when its row class matches,
 * otherwise null, which is how callers tell which operation is on screen. Row removal, pruning and
 * reselection all act on activeGrid and skip forcing focus while the barcode reader is capturing.
 * The confirm and insert keys delegate to the controller singleton.
 */
package com.brinovik.ftpos.plugin.compras.views;

import com.brinovik.ftpos.commons.views.ControlledView;
import com.brinovik.ftpos.grid.GridAnnotatedBuilder;
import com.brinovik.ftpos.grid.exception.InvalidGridException;
import com.brinovik.ftpos.plugin.compras.controllers.ItemValorComprasController;
import com.brinovik.ftpos.plugin.compras.model.ComprasBaseGridRow;
import com.brinovik.ftpos.plugin.compras.model.ItemDevolucionesGridRow;
import com.brinovik.ftpos.plugin.compras.model.ItemIngresoDeFacturasGridRow;
import com.brinovik.ftpos.plugin.compras.model.ItemPedidoComprasGridRow;
import com.brinovik.ftpos.plugin.compras.model.ItemPedidoRecibidoGridRow;
import com.brinovik.ftpos.plugin.compras.model.ItemPedidoSugeridoGridRow;
import com.brinovik.ftpos.valores.modelo.ItemValor;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Layout;

@SuppressWarnings("rawtypes")
public class ItemsValorComprasView extends ControlledView<ItemsValorComprasView> implements ISelectionProvider, SelectionListener {
	
	public static final String ID = "com.brinovik.ftpos.plugin.compras.views.itemsvalorcomprasview";
	
	/**
	 * Property name fired once from create so listeners learn the view is built.
	 */
	public final String VIEW_LOAD = "eventload";
	
	/**
	 * Listeners registered on this view itself; the copy-on-write list lets a listener add or
	 * remove listeners while fireSelectionChanged is iterating.
	 */
	private final List<ISelectionChangedListener> listeners = new CopyOnWriteArrayList<ISelectionChangedListener>();
	
	/**
	 * JFace property listeners notified by firePropertyChange; addPropertyChangeListener refuses
	 * duplicates.
	 */
	private final List<IPropertyChangeListener> propListeners = new CopyOnWriteArrayList<IPropertyChangeListener>();
	
	/**
	 * Vertical fill layout, so the single active grid takes the whole parent area.
	 */
	private final Layout layoutGrids = new FillLayout(SWT.VERTICAL);
	
	/**
	 * Selection provider of the active grid, replaced each time replaceGrid installs a grid; it is
	 * this provider, not the view, that getSelectionProvider returns.
	 */
	private ISelectionProvider selectionProvider;
	
	/**
	 * Barcode reader paired with the active grid, or null; while it is capturing, focus is not
	 * forced onto the grid.
	 */
	private ComprasCodeBarReaderHelper<? extends ComprasBaseGridRow> codeBarReader;
	
	/**
	 * The only grid shown; null until the first replaceGrid call.
	 */
	private GridAnnotatedBuilder<? extends ComprasBaseGridRow> activeGrid;
	
	public void create(Composite parent) {
		RowLayout parentLayout = new RowLayout();
        parentLayout.type = SWT.VERTICAL;
        parentLayout.pack = true;
        
        parent.setLayout(layoutGrids);
        
		// Old and new values are the literal text "null", not null references.
		firePartPropertyChanged(VIEW_LOAD, "null", "null");
		
		getSite().setSelectionProvider(this);
	}
	
	/**
	 * Logged as the F10 confirm action; the controller performs the whole confirmation.
	 */
	public void onConfirm(){
		this.logger.trace("Confirmó operación en vista de ítems de compras (F10)");
		ItemValorComprasController.getInstance().confirmarOperacion();
	}
	
	public void onInsert(){
		this.logger.trace("Insertó nuevo ítem en vista de compras (Insert)");
		logger.debug("=== ON INSERT ItemsValorComprasView ===");
		// Delegates to the controller's active helper, which decides how a new item is added for
		// the current operation.
		ItemValorComprasController.getInstance().getActiveHelper().addNewItemCompras();
	}
	
	/**
	 * @param createdGridItemsValorCompras
	 * @param createdCodeBarReader
	 * @return
	 */
	public GridAnnotatedBuilder<? extends ComprasBaseGridRow> replaceGrid(GridAnnotatedBuilder<? extends ComprasBaseGridRow> createdGridItemsValorCompras, ComprasCodeBarReaderHelper<? extends ComprasBaseGridRow> createdCodeBarReader) {
		// The previous grid and its reader are disposed before anything new is installed; the
		// reader is only disposed when a grid existed.
		if (activeGrid != null) {
			activeGrid.dispose();
			if (codeBarReader != null) codeBarReader.dispose();
		}
		
		// Cleared up front so that a failed build leaves no reader from the previous grid.
		codeBarReader = null;
		
        // The new grid is installed only if there was no grid or the old one now reports disposed;
        // otherwise the old grid is returned and the reader stays null.
        if (activeGrid == null || activeGrid.isDisposed()) {
            try {
            	activeGrid = createdGridItemsValorCompras;
            	activeGrid.build();
            } catch (InvalidGridException e) {
                // By now activeGrid already points at the new grid, even though its build failed.
                throw new RuntimeException(e);
            }
            
            codeBarReader = createdCodeBarReader;
            // parent is laid out again so the freshly built grid is sized by the fill layout.
            parent.layout();
            
            //Registrar el listener de cambio de seleccion en la grilla activa
            selectionProvider = activeGrid.getSelectionProvider();
        	// Each selection change removes blank rows other than the selected one, then refocuses
        	// and reselects if anything was removed.
        	selectionProvider.addSelectionChangedListener(new ISelectionChangedListener() {
			    public void selectionChanged(SelectionChangedEvent event) {
			    	eliminarLineasNoValidas();
			    }
			 });     
        }
        
        return activeGrid;
	}
	
	/**
	 * Java beans listeners go to the property change support of the grid present now, so they do
	 * not follow a later replaceGrid; with no grid the call does nothing.
	 */
	public void addPropertyChangeListener(final PropertyChangeListener listener) {
		if (activeGrid != null && activeGrid.getPropertyChangeSupport() != null) {
			activeGrid.getPropertyChangeSupport().addPropertyChangeListener(listener);
		}
	}
	
	public void removePropertyChangeListener(final PropertyChangeListener listener) {
		if (activeGrid != null && activeGrid.getPropertyChangeSupport() != null) {
			activeGrid.getPropertyChangeSupport().removePropertyChangeListener(listener);
		}
	}
	
	public ISelectionProvider getSelectionProvider() {
		return this.selectionProvider;
	}

	/**
	 * @see org.eclipse.jface.viewers.ISelectionProvider#setSelection(org.eclipse.jface.viewers.ISelection)
	 */
	public void setSelection(final ISelection selection) {
	}
	
	/**
	 * Notifies only the listeners added through addSelectionChangedListener, in registration
	 * order.
	 */
	public void fireSelectionChanged(final SelectionChangedEvent event) {
		for (ISelectionChangedListener listener: listeners) {
			listener.selectionChanged(event);
		}
	}
	
	
	private void initializeView() {
		getSite().setSelectionProvider(this);
	}	

	public void firePropertyChange(final PropertyChangeEvent event){
		for (IPropertyChangeListener listener: propListeners) {
			listener.propertyChange(event);
		}
	}

	/**
	 * The view reports no selection of its own; grid selection is reached through
	 * getSelectionProvider.
	 */
	public ISelection getSelection(){
		return null;
	}

	/**
	 * Adding the same listener twice keeps one registration.
	 */
	public void addPropertyChangeListener(final IPropertyChangeListener listener) {
		if (!propListeners.contains(listener)) propListeners.add(listener);
	}
	
	public void removePropertyChangeListener(final IPropertyChangeListener listener) {
		propListeners.remove(listener);
	}
	
	/**
	 * Only registers the view again as the site's selection provider; grid contents are left as
	 * they are.
	 */
	public void reset() {
		initializeView();
	}

	@Override
	public void setFocus() {
		// Focus goes to the grid only when it is live and the reader is absent or idle, so an
		// active barcode capture keeps the keyboard.
		if (activeGrid != null && !activeGrid.isDisposed() && (codeBarReader == null || !codeBarReader.isCapturing())) {
			activeGrid.forceFocus();
		}
	}

	/**
	 * @param newRows
	 * @param refresh
	 */
	public void mergeRowsReposicionSugerida(final List<ItemPedidoSugeridoGridRow> newRows, final boolean refresh) {
		
		// Does nothing unless the active grid holds suggested-order rows.
		final GridAnnotatedBuilder<ItemPedidoSugeridoGridRow> gridItemPS = getItemPedidoSugeridoComprasGrid();
		if (gridItemPS != null) {
			final List<ItemPedidoSugeridoGridRow> reposicionActual = gridItemPS.getGridRows();
			
			//remover de grilla
			for (ItemPedidoSugeridoGridRow rowToDelete : reposicionActual) {
				// Membership uses equals, so a current row equal to a new row is kept and not
				// added again.
				if (!newRows.contains(rowToDelete)) {
					gridItemPS.removeRow(rowToDelete);
				}
			}
			
			//agregar a grillas
			for (ItemPedidoSugeridoGridRow newRow : newRows) {
				// Example: current rows A,B and new rows B,C remove A and add C, leaving B and C.
				if (!reposicionActual.contains(newRow)) {
					gridItemPS.addRow(newRow);
				}
			}
			
			// Selects the first of the new rows only when refresh is true and the list is not
			// empty.
			if (!newRows.isEmpty() && refresh) gridItemPS.selectCell(newRows.get(0));
		}
	}
	
	/**
	 * Returns null, not an empty list, when another grid is active; rows without an ItemValor are
	 * left out as blank lines.
	 */
	public List<ItemPedidoSugeridoGridRow> getRowsReposicionSugerida() {
		final GridAnnotatedBuilder<ItemPedidoSugeridoGridRow> itemPedidoSugeridoComprasGrid = getItemPedidoSugeridoComprasGrid();
		if (itemPedidoSugeridoComprasGrid != null) {
			final List<ItemPedidoSugeridoGridRow> returnList = new ArrayList<ItemPedidoSugeridoGridRow>();
			final List<ItemPedidoSugeridoGridRow> list = itemPedidoSugeridoComprasGrid.getGridRows();
			
			for(ItemPedidoSugeridoGridRow item : list){
				if(item.getItemValor() != null)
					returnList.add(item);
			}
			
			return returnList;
		} else {
			return null;
		}
	}

	/**
	 * @param pedido
	 */
	public void setRowsPedido(List<ItemPedidoComprasGridRow> pedido) {
		// Replaces every row of the order grid; a null result from the getter makes the whole call
		// a no-op.
		final GridAnnotatedBuilder<ItemPedidoComprasGridRow> pedidoComprasGrid = getItemPedidoComprasGrid();
		if (pedidoComprasGrid != null) {
			pedidoComprasGrid.setGridRows(pedido);
			// With rows present, the first row is selected and its product and totals are pushed
			// to the controller, so that row must carry an ItemValor.
			if (!pedido.isEmpty()) {
				pedidoComprasGrid.selectCell(pedido.get(0));
				ItemValorComprasController.getInstance().fireProductoChanged(pedido.get(0).getItemValor().getProducto());
				ItemValorComprasController.getInstance().getPedidoActivoHelper().actualizarTotalesComprasView(pedido.get(0));
			}
		}
	}
	
	/**
	 * Like the other row getters, skips rows with no ItemValor and returns null when the order
	 * grid is not active.
	 */
	public List<ItemPedidoComprasGridRow> getRowsPedidoActivo() {
		final GridAnnotatedBuilder<ItemPedidoComprasGridRow> pedidoComprasGrid = getItemPedidoComprasGrid();
		if (pedidoComprasGrid != null) {
			final List<ItemPedidoComprasGridRow> returnList = new ArrayList<ItemPedidoComprasGridRow>();
			
			for(ItemPedidoComprasGridRow item : pedidoComprasGrid.getGridRows()){
				if(item.getItemValor() != null)
					returnList.add(item);
			}
			
			return returnList;
		} else {
			return null;
		}
	}
	
	/**
	 * Received-order rows with an ItemValor; null when the received-order grid is not active.
	 */
	public List<ItemPedidoRecibidoGridRow> getRowsRecepcionPedido() {
		final GridAnnotatedBuilder<ItemPedidoRecibidoGridRow> itemPedidoRecibidoGrid = getItemPedidoRecibidoGrid();
		if (itemPedidoRecibidoGrid != null) {
			final List<ItemPedidoRecibidoGridRow> returnList = new ArrayList<ItemPedidoRecibidoGridRow>();
			
			for(ItemPedidoRecibidoGridRow item : itemPedidoRecibidoGrid.getGridRows()){
				if(item.getItemValor() != null)
					returnList.add(item);
			}
			
			return returnList;
		} else {
			return null;
		}
	} 
	
	/**
	 * Expects the suggested-order grid to be active, since the grid is used without a null check.
	 */
	public List<ItemPedidoSugeridoGridRow> getRowsSelectedPedidoSugerido() {
		final GridAnnotatedBuilder<ItemPedidoSugeridoGridRow> itemPedidoSugeridoGrid = getItemPedidoSugeridoComprasGrid();
		
		List<ItemPedidoSugeridoGridRow> rows = new ArrayList<ItemPedidoSugeridoGridRow>();
		
		for(ItemPedidoSugeridoGridRow row : itemPedidoSugeridoGrid.getGridRows()){
			if(row.isSelected())
				rows.add(row);
		}
		
		// With no row checked, every row is returned, so an empty result means the grid has no
		// rows.
		if(rows.size() == 0)
			rows = itemPedidoSugeridoGrid.getGridRows();
			
		return rows;
	} 
	
	/**
	 * Return rows with an ItemValor; null when the returns grid is not active.
	 */
	public List<ItemDevolucionesGridRow> getRowsDevoluciones() {
		final GridAnnotatedBuilder<ItemDevolucionesGridRow> itemDevolucionesGrid = getItemDevolucionesGrid();
		if (itemDevolucionesGrid != null) {
			final List<ItemDevolucionesGridRow> returnList = new ArrayList<ItemDevolucionesGridRow>();
			final List<ItemDevolucionesGridRow> list = itemDevolucionesGrid.getGridRows();
			
			for(ItemDevolucionesGridRow item : list){
				if(item.getItemValor() != null)
					returnList.add(item);
			}
			
			return returnList;
		} else {
			return null;
		}
	}
	
	public void addSelectionChangedListener(ISelectionChangedListener listener) {
		listeners.add(listener);
	}

	public void removeSelectionChangedListener(ISelectionChangedListener listener) {
		listeners.remove(listener);
	}
	
	public String getId() {
		return ID;
	}
	
	public void setId(final String id){
	}
	
	/**
	 * Same result as getItemPedidoSugeridoComprasGrid.
	 */
	public GridAnnotatedBuilder<ItemPedidoSugeridoGridRow> getReposicionSugeridaComprasGrid() {
		return this.getCastGrid(ItemPedidoSugeridoGridRow.class);
	}
	
	public GridAnnotatedBuilder<ItemPedidoComprasGridRow> getItemPedidoComprasGrid() {
		return this.getCastGrid(ItemPedidoComprasGridRow.class);
	}
	
	public GridAnnotatedBuilder<ItemPedidoRecibidoGridRow> getItemPedidoRecibidoGrid() {
		return this.getCastGrid(ItemPedidoRecibidoGridRow.class);
	}
	
	public GridAnnotatedBuilder<ItemIngresoDeFacturasGridRow> getItemIngresoDeFacturasGrid() {
		return this.getCastGrid(ItemIngresoDeFacturasGridRow.class);
	}
	
	public GridAnnotatedBuilder<ItemPedidoSugeridoGridRow> getItemPedidoSugeridoComprasGrid() {
		return this.getCastGrid(ItemPedidoSugeridoGridRow.class);
	}
	
	/**
	 * Order lookup shares the invoice-entry row class, so it returns that same grid.
	 */
	public GridAnnotatedBuilder<ItemIngresoDeFacturasGridRow> getItemConsultaDePedidosGrid() {
		return this.getItemIngresoDeFacturasGrid();
	}
	
	public GridAnnotatedBuilder<ItemDevolucionesGridRow> getItemDevolucionesGrid() {
		return this.getCastGrid(ItemDevolucionesGridRow.class);
	}
	
	@SuppressWarnings("unchecked")
	private <T extends ComprasBaseGridRow> GridAnnotatedBuilder<T> getCastGrid(Class<T> clazz) {
		// Matches by exact class equality; a subclass of the requested row class does not match.
		// Example: with the order grid active, getItemPedidoRecibidoGrid returns null.
		if (activeGrid != null && clazz.equals(activeGrid.getGridClass())) {
			return (GridAnnotatedBuilder<T>) activeGrid;
		} else {
			return null;
		}
	}

	/**
	 * A selected row without a product is reused and put into capture mode instead of adding
	 * another blank line.
	 */
	public ComprasBaseGridRow addNewRow() {
		ComprasBaseGridRow selectedRow = (ComprasBaseGridRow) activeGrid.getSelectedRow(); 
		if (selectedRow != null && selectedRow.getProducto() == null) {
			codeBarReader.activateCaptureMode(selectedRow);
			return selectedRow;
		} else {
			// Passing false prunes blank lines without refocusing or reselecting, since the new
			// blank row is added next.
			eliminarLineasNoValidas(false);
			ComprasBaseGridRow addBlankRow = (ComprasBaseGridRow) activeGrid.addBlankRow();
			if (codeBarReader != null) {
				// Capture starts on the new row only when a reader was supplied with the grid.
				codeBarReader.activateCaptureMode(addBlankRow);
			}
			return addBlankRow;
		}
	}

	public <T extends ComprasBaseGridRow> void eliminarLineasNoValidas(){
		eliminarLineasNoValidas(true);
	}

	/**
	 * Remueve las lineas que no tienen producto, excepto la linea seleccionada.
	 * 
	 * @param <T>
	 */
	public <T extends ComprasBaseGridRow> void eliminarLineasNoValidas(final boolean autoseleccionarUltimoItem) {
		@SuppressWarnings("unchecked")
		final GridAnnotatedBuilder<T> grid = (GridAnnotatedBuilder<T>) activeGrid;
		final List<T> gridRows = grid.getGridRows();
		
		if (!gridRows.isEmpty()) {
			final T selectedRow = grid.getSelectedRow();
			boolean removed = false;
			
			for (Iterator<T> iterator = gridRows.iterator(); iterator.hasNext();) {
				final T comprasBaseGridRow = iterator.next();
				if (comprasBaseGridRow.getProducto() == null && !comprasBaseGridRow.equals(selectedRow)) {   //<--- ver esto, si el objeto es el mismo que inicializa null en hashcode y equals
					grid.removeRow(comprasBaseGridRow);
					removed = true;
				}
			}
			
			// Focus and reselection happen only when a row was actually removed and the caller
			// asked for it.
			if (removed && autoseleccionarUltimoItem) {
				logger.debug("eliminarLineasNoValidas");
				if (codeBarReader == null || !codeBarReader.isCapturing()) {
					grid.forceFocus();
				}
				seleccionarUltimoItem();
			}
		}
	}

	/**
	 * With an empty grid nothing is removed; otherwise focus is forced unless capturing, then a
	 * row is reselected.
	 */
	public <T extends ComprasBaseGridRow> void removeRow(final T row) {
		@SuppressWarnings("unchecked")
		final GridAnnotatedBuilder<T> grid = (GridAnnotatedBuilder<T>) activeGrid;
		final List<T> gridRows = grid.getGridRows();
		
		if (!gridRows.isEmpty()) {
			grid.removeRow(row);
			
			if (codeBarReader == null || !codeBarReader.isCapturing()) {
				grid.forceFocus();
			}
			seleccionarUltimoItem();
		}
	}

	/**
	 * Keeps the current selection unless the grid has one row or nothing is selected; then the
	 * last row is chosen. Example: three rows with the second selected keeps the second; no
	 * selection picks the third.
	 */
	public <T extends ComprasBaseGridRow> void seleccionarUltimoItem() {
		@SuppressWarnings("unchecked")
		final GridAnnotatedBuilder<T> grid = (GridAnnotatedBuilder<T>) activeGrid;
		final List<T> gridRows = grid.getGridRows();
		
		if (!gridRows.isEmpty()) {
			T selectedRow = grid.getSelectedRow();
			if (gridRows.size() == 1 || selectedRow == null) {
				selectedRow = gridRows.get(gridRows.size() - 1);
			}
			// Selection always lands on the product name column.
			grid.selectCell(selectedRow, "nombreProducto");
		}
	}

	/**
	 * @see org.eclipse.swt.events.SelectionListener#widgetDefaultSelected(org.eclipse.swt.events.SelectionEvent)
	 */
	public void widgetDefaultSelected(SelectionEvent e) {
		//no se necesita en esta vista
	}

	/**
	 * @see org.eclipse.swt.events.SelectionListener#widgetSelected(org.eclipse.swt.events.SelectionEvent)
	 */
	public void widgetSelected(SelectionEvent e) {
		//no se necesita en esta vista
	}

	/**
	 * @param itemValor
	 * @param campo
	 * @param character
	 */
	public void edit(ItemValor itemValor, String campo, Character character) {
		// Meant for the order grid: the found row is cast to the order row type and the order grid
		// getter is used to start editing.
		final ItemPedidoComprasGridRow gridRow = (ItemPedidoComprasGridRow) findGridRow(itemValor);
		if (gridRow != null) {
			getItemPedidoComprasGrid().edit(gridRow, campo, character);
		}
	}

	/**
	 * @param item 
	 * @return
	 */
	public ComprasBaseGridRow findGridRow(ItemValor item) {
		// Returns the first row whose ItemValor equals item, or null when none does; blank rows
		// are skipped.
		for (ComprasBaseGridRow gridRow : activeGrid.getGridRows()) {
			if (gridRow.getItemValor() != null && gridRow.getItemValor().equals(item)) {
				return gridRow;
			}
		}
		return null;
	}

	/**
	 * @param row
	 * @param propertyName
	 */
	public <T extends ComprasBaseGridRow> void select(T row, String propertyName) {
		// Only suggested-order and received-order rows are handled; other row types are ignored.
		if (row instanceof ItemPedidoSugeridoGridRow) {
			getItemPedidoSugeridoComprasGrid().selectCell((ItemPedidoSugeridoGridRow) row, propertyName);
		} else if (row instanceof ItemPedidoRecibidoGridRow) {
			getItemPedidoRecibidoGrid().selectCell((ItemPedidoRecibidoGridRow) row, propertyName);
		}
	}
	
	/**
	 * @return the selectedRow
	 */
	public ComprasBaseGridRow getSelectedRow() {
		return (ComprasBaseGridRow) activeGrid.getSelectedRow();
	}
	
	/**
	 * Both sort calls are skipped when there is no grid or it is disposed.
	 */
	public void ordenarGridColumnaSeleccionada(){
		if(activeGrid != null && !activeGrid.isDisposed())
			activeGrid.sortBySelectedColumnNoAcumulable();
	}
	
	public void ordenarGridColumnasSeleccionadas(Collection<String> columnas){
		if(activeGrid != null && !activeGrid.isDisposed())
			activeGrid.sortByMultipleColumns(columnas);
	}

	/**
	 * Empties the grid but keeps it installed, then refreshes so the display matches.
	 */
	public void clearActiveGrid() {
		if (activeGrid != null && !activeGrid.isDisposed()) {
			activeGrid.removeAllRows();
			activeGrid.refresh();
		}
	}
	
	
	/**
	 * @return
	 */
	public GridAnnotatedBuilder<? extends ComprasBaseGridRow> getActiveGrid() {
		return activeGrid;
	}

	/**
	 * @return
	 */
	public boolean codeBarReaderIsCapturing() {
		// False when no reader is attached.
		if (codeBarReader != null && codeBarReader.isCapturing()) {
			return true;
		}
		return false;
	}
}
