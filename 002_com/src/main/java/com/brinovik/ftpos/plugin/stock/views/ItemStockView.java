/*
 * Hosts one stock item grid at a time, chosen by the active stock operation. create stores the
 * parent composite in a static field, and setOperacionActiva later builds the matching grid under
 * it. Each build attaches a barcode reader and key, selection and confirm-row listeners. It also
 * points the view's property change support and selection provider at the new grid. The row edit
 * methods remove rows, unlink their item valor and mark the header row of the controller's stock
 * view as modified. The on* methods forward to StockController.
 */
package com.brinovik.ftpos.plugin.stock.views;

import com.brinovik.ftpos.commons.controls.FTPosCodeBarReaderHelper;
import com.brinovik.ftpos.commons.publisher.Publisher;
import com.brinovik.ftpos.commons.trazabilidad.DatosTrazabilidad;
import com.brinovik.ftpos.commons.views.ControlledView;
import com.brinovik.ftpos.grid.AbstractGridBuilder;
import com.brinovik.ftpos.grid.GridAnnotatedBuilder;
import com.brinovik.ftpos.grid.event.ConfirmRowSelectionKeyEvent;
import com.brinovik.ftpos.grid.event.ConfirmRowSelectionKeyEventListener;
import com.brinovik.ftpos.grid.event.GridCellSelectionEventListener;
import com.brinovik.ftpos.grid.exception.InvalidGridException;
import com.brinovik.ftpos.plugin.stock.Constants.OperacionStock;
import com.brinovik.ftpos.plugin.stock.controllers.StockController;
import com.brinovik.ftpos.plugin.stock.model.AbstractItemInventarioGridRow;
import com.brinovik.ftpos.plugin.stock.model.ItemAjusteInventarioGridRow;
import com.brinovik.ftpos.plugin.stock.model.ItemConsultaMovimientosGridRow;
import com.brinovik.ftpos.plugin.stock.model.ItemDiferenciaInventarioGridRow;
import com.brinovik.ftpos.plugin.stock.model.ItemInventarioGridRow;
import com.brinovik.ftpos.plugin.stock.model.ItemPresupuestoInternoGridRow;
import com.brinovik.ftpos.plugin.stock.model.ItemRecibirMovimientosDepositosGridRow;
import com.brinovik.ftpos.valores.modelo.ItemValor;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeSupport;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.actions.PartEventAction;

public class ItemStockView extends ControlledView<ItemStockView> implements ISelectionProvider, SelectionListener {

	public static String ID = "com.brinovik.ftpos.plugin.stock.views.itemstockview";
	
	public final String VIEW_LOAD = "eventload";

	/**
	 * The grid for the current operation; it is disposed and replaced each time setOperacionActiva
	 * builds a new one.
	 */
	private AbstractItemInventarioGridBuilder<? extends AbstractItemInventarioGridRow> itemStockGrid;

	/**
	 * Copy-on-write lists let a listener remove itself while fireSelectionChanged is iterating,
	 * without a ConcurrentModificationException.
	 */
	private final List<ISelectionChangedListener> listeners = new CopyOnWriteArrayList<ISelectionChangedListener>();
	
	private final List<IPropertyChangeListener> propListeners = new CopyOnWriteArrayList<IPropertyChangeListener>();
	
	private final Layout layoutGrids; //Layout de todas las grillas

	private PropertyChangeSupport propertyChangeSupport;
	
	private ISelectionProvider selectionProvider;

	/**
	 * Keeps the part listener from being added again on every grid rebuild.
	 */
	private boolean partListenerAdded;
	
	/**
	 * Static, so it is shared by every instance; grid creation is skipped while it is still null,
	 * that is, before create has run.
	 */
	static Composite myParent;
	/**
	 * Recreated together with each grid, because it is bound to the grid it was built with.
	 */
	private FTPosCodeBarReaderHelper<AbstractItemInventarioGridRow> codeBarReader;

	static {
		new ItemStockView();
	}

	public ItemStockView() {
		super();
		this.layoutGrids = new FillLayout(SWT.VERTICAL);
	}

	@Override
	public void create(Composite parent) {
		// Saved for createItemStockGrid, which builds grids later under this parent.
		myParent = parent;
		System.out.println(" createPartControl: ");

		final RowLayout parentLayout = new RowLayout();

		parentLayout.type = SWT.VERTICAL;
		parentLayout.pack = true;

		parent.setLayout(this.layoutGrids);

		firePartPropertyChanged(VIEW_LOAD, "null", "null");

		// now inform the service locator
		getSite().setSelectionProvider(this);

	}

	protected FTPosCodeBarReaderHelper<AbstractItemInventarioGridRow> createCodeBarReader(final Composite parent){
		// The reader is bound to this view's ID, the parent and the current grid, and writes into
		// the "nombreProducto" column; itemStockGrid must already be built when this is called.
		return new FTPosCodeBarReaderHelper<AbstractItemInventarioGridRow>(ID,parent, (GridAnnotatedBuilder) this.itemStockGrid, "nombreProducto"){

					@Override
					protected boolean shouldReadCodeReplaceRow(AbstractItemInventarioGridRow row) {
						// Only an existing row that has no item valor yet takes the read code;
						// rows already bound to a product are left alone.
						if(row != null && row.getItemValor()==null) {
							return true;
						}
						return false;
					}

					@Override
					protected void storeReadCodeInRow(AbstractItemInventarioGridRow row, String newValue) {
						//Un código de 14 dígitos que empieza con cero se guarda sin ese cero
						if(newValue.length() == 14 && newValue.startsWith("0")){
							newValue = newValue.substring(1);
						}
						row.setNombreProducto(newValue);
					}

					@Override
					protected void fireChangeEvent(AbstractItemInventarioGridRow row, String newValue) {
						// The row is the event source and the old value is null, so
						// PropertyChangeSupport fires the event even when the same code is read
						// twice.
						ItemStockView.this.getPropertyChangeSupport().firePropertyChange(new PropertyChangeEvent(row, "nombreProducto", null, newValue));
					}

					@Override
					protected void fireChangeEvent(AbstractItemInventarioGridRow row, DatosTrazabilidad newValue) {
					}
				};
	}
	
	private void createItemStockGrid(OperacionStock operacionActiva) {
		if (myParent != null && !myParent.isDisposed() && operacionActiva != null) {
			// Both the old grid and its reader are disposed before a new pair is built, so
			// listeners never stay attached to a stale grid.
			if (itemStockGrid != null) {
				itemStockGrid.dispose();
				codeBarReader.dispose();
			}

			if (itemStockGrid == null || itemStockGrid.isDisposed()) {
				try {
					// Any operation not listed here, including future ones, gets the adjustment
					// grid; for example, CONSULTA_MOVIMIENTOS gets the movements query grid.
					if(OperacionStock.INVENTARIO.equals(operacionActiva)){
						itemStockGrid = new ItemInventarioGridBuilder(myParent, ItemInventarioGridRow.class);
					}else if(OperacionStock.DIFERENCIAS_INVENTARIO.equals(operacionActiva)){
						itemStockGrid = new ItemDiferenciaInventarioGridBuilder(myParent, ItemDiferenciaInventarioGridRow.class);
					}else if(OperacionStock.PRESUPUESTO_INTERNO.equals(operacionActiva)){
						itemStockGrid = new ItemPresupuestoInternoGridBuilder(myParent,ItemPresupuestoInternoGridRow.class);
					}else if(OperacionStock.RECIBIR_MOVIMIENTOS_DEPOSITOS.equals(operacionActiva)){
							itemStockGrid = new ItemRecibirMovimientosDepositosGridBuilder(myParent,ItemRecibirMovimientosDepositosGridRow.class);
					}else if(OperacionStock.CONSULTA_MOVIMIENTOS.equals(operacionActiva)){
						itemStockGrid = new ItemConsultaMovimientosGridBuilder(myParent,ItemConsultaMovimientosGridRow.class);
					} else{
						itemStockGrid = new ItemAjusteInventarioGridBuilder(myParent, ItemAjusteInventarioGridRow.class);
					}
					
					// build must come before createCodeBarReader, which hands the just-assigned
					// itemStockGrid to the reader.
					itemStockGrid.build();
					codeBarReader = createCodeBarReader(myParent);

					itemStockGrid.addKeyListener(new KeyAdapter() {
						@Override
						public void keyReleased(KeyEvent e) {
							// The selected row is read only for the console trace; ESC is the one
							// key acted on.
							AbstractItemInventarioGridRow row = itemStockGrid.getSelectedRow();
							System.out.println(" keyCode: " + e.keyCode + " -- row " + row);
							if (e.keyCode == SWT.ESC) {
								logger.trace("Presionó ESC en grilla de ítems de stock");
								quitarItemStockRowNoValido();
							}
						}
					});
					itemStockGrid.getSelectionProvider().addSelectionChangedListener(new ISelectionChangedListener() {
						
						@Override
						public void selectionChanged(SelectionChangedEvent event) {
							// Invalid rows are pruned first, and the controller is told about the
							// product only when the selected row has an item valor with a product.
							quitarItemStockRowNoValido();
							if(getActiveGrid().getSelectedRow()!=null && getActiveGrid().getSelectedRow().getItemValor()!=null && getActiveGrid().getSelectedRow().getItemValor().getProducto()!=null){
								StockController.getInstance().fireProductoChanged(getActiveGrid().getSelectedRow().getItemValor().getProducto());
							}
						}
					});
					itemStockGrid.addConfirmRowSelectionKeyEventListener(new ConfirmRowSelectionKeyEventListener<AbstractItemInventarioGridRow>() {
	
						@Override
						public void rowSelected(ConfirmRowSelectionKeyEvent<AbstractItemInventarioGridRow> event) {
							// Confirm-row key presses are republished through Publisher, so
							// subscribers do not need a reference to this grid.
							Publisher.pushEvent(new ItemStockConfirmRowSelectionEvent(event.getRow()));
						}
					});
	
				} catch (InvalidGridException e1) {
					// The checked grid exception is rethrown unchecked, so a failed build aborts
					// the operation switch.
					throw new RuntimeException(e1);
				}
			}
			myParent.layout();

			// Both values are re-read after every rebuild, so getPropertyChangeSupport and
			// getSelectionProvider, and the reader's change events, always refer to the current
			// grid.
			propertyChangeSupport = this.itemStockGrid.getPropertyChangeSupport();

			selectionProvider = this.itemStockGrid.getSelectionProvider();
			
			if (!partListenerAdded) {
			partListenerAdded = true;
			// The listener reads itemStockGrid when it fires, so it acts on whichever grid is
			// current then. On deactivation it removes a trailing inventory row that never got an
			// item valor.
			addPartListener(new PartEventAction("") {
				
				@Override
				public void partDeactivated(IWorkbenchPart part) {
					if(getLastRow() instanceof ItemInventarioGridRow && getLastRow().getItemValor() == null){
						itemStockGrid.removeRow(getLastRow());
					}
				}
			});
			}
		}
	}
	

	public AbstractItemInventarioGridRow getLastRow(){
		// Requires a grid to have been created.
		return itemStockGrid.getLastRow();
	}
	
	public void setItemsInventarioGridRows(List<? extends AbstractItemInventarioGridRow> rows) {
		// Without a grid the rows are dropped. When the list is not empty the first row is
		// selected, and an empty list leaves the selection as the grid sets it.
		if (itemStockGrid != null) {
			logger.debug(rows.size() + " lineas cargadas");
			itemStockGrid.setGridRows(rows);
			if (!rows.isEmpty()) {
				itemStockGrid.selectCell(rows.get(0));
			}
		}
	}

	public void quitarItemStockRow() {
		// Unlinks the item valor in both directions: removed from its valor's list and its own
		// valor reference cleared.
		final AbstractItemInventarioGridRow row = itemStockGrid.removeSelectedRow();
		if (row!=null && row.getItemValor()!=null) {
			row.getItemValor().getValor().removeItemValor(row.getItemValor());
			row.getItemValor().setValor(null);
		}
		// The header row is marked modified even when no row was selected or the removed row had
		// no item valor.
		StockController.getInstance().getStockView().getSelectedRow().setModificado(true);
		itemStockGrid.refresh();
	}

	/**
	 * Removes the first row without an item valor, unless it is the selected row still being
	 * edited. The selection is then restored, falling back to the last row; a selection nothing was
	 * removed from stays as it is, since selecting a cell again notifies this view's selection
	 * listener, which calls this method.
	 */
	public void quitarItemStockRowNoValido() {
		AbstractItemInventarioGridRow row = null;
		AbstractItemInventarioGridRow selectedRow = null;
		// Only the first row lacking an item valor is considered. For example, with rows A
		// (valor), B (none) and C (valor) and C selected, B is removed and C is selected again. If
		// B itself is selected, nothing is removed.
		for (AbstractItemInventarioGridRow item : this.itemStockGrid.getGridRows()) {
			if (item.getItemValor()==null) {
				row = item;
				break;
			}
		}
		boolean quitada = false;
		selectedRow = itemStockGrid.getSelectedRow();
		if(selectedRow!=null && row!=null && !selectedRow.equals(row)){
			selectedRow.setModificado(true);
			itemStockGrid.removeRow(row);
			quitada = true;
		}
		// Read again because removing a row can clear the grid's selection; with nothing selected,
		// the last row is selected.
		selectedRow = itemStockGrid.getSelectedRow();
		if(selectedRow==null){
			itemStockGrid.selectCell(itemStockGrid.getLastRow());
		}else if(quitada){
			itemStockGrid.selectCell(selectedRow);
		}
		
	}

	public void insertarNuevoItemInventarioRow(final AbstractItemInventarioGridRow row, final String selectionColumnName) {
		final List<AbstractItemInventarioGridRow> rows = getActiveGrid().getGridRows();
		// Any invalid row blocks the insert, so at most one incomplete row exists at a time.
		for (AbstractItemInventarioGridRow r : rows) {
			if (!r.isValid()) {
				return;
			}
		}

		final AbstractItemInventarioGridRow nuevaFila = getActiveGrid().addRow(row);
		// When the grid does not accept the row, addRow returns null and nothing else happens.
		if (nuevaFila != null) {
			// Capture mode is turned on before the new row's cell is selected, so codes scanned
			// meanwhile are kept for this row.
			codeBarReader.activateCaptureMode(nuevaFila);
			// syncExec runs the selection on the UI thread and blocks the caller until it has run.
			Display.getDefault().syncExec(new Runnable() {
				
				@Override
				public void run() {
					getActiveGrid().selectCell(nuevaFila, selectionColumnName, new AbstractGridBuilder.Acknowledge() {
						
						@Override
						public void done() {
							// Once the cell is selected, a code that arrived meanwhile is written
							// into the row. If none arrived and capture has ended, the product
							// name cell is opened for typing and capture is switched off. While
							// still capturing, nothing is done.
							if (codeBarReader.hasPendingData()) {
								codeBarReader.readPendingCode();
							}else if(!codeBarReader.isCapturing()){
								getActiveGrid().edit(nuevaFila, "nombreProducto", null);
								codeBarReader.deactivateCaptureMode();
							}
							
						}
					});
				}
			});
		}
	}

	public ItemInventarioGridRow nuevoItemInventarioGridRow(ItemValor iv) {
		// The row is only created, not added to the grid; the inventory header row is still marked
		// modified.
		ItemInventarioGridRow row = new ItemInventarioGridRow(iv);
		StockController.getInstance().getStockView().getInventarioSelectedRow().setModificado(true);
		return row;
	}

	public void quitarItemInventarioRow() {
		final AbstractItemInventarioGridRow row = itemStockGrid.removeSelectedRow();
		// The header is marked modified and the grid refreshed only when the removed row had an
		// item valor; unlike quitarItemStockRow, the item valor keeps its valor reference.
		if (row != null && row.getItemValor()!=null) {
			row.getItemValor().getValor().removeItemValor(row.getItemValor());
			StockController.getInstance().getStockView().getInventarioSelectedRow().setModificado(true);
			itemStockGrid.refresh();
		}
	}

	public void quitarItemDiferenciaRow() {
		final AbstractItemInventarioGridRow row = itemStockGrid.removeSelectedRow();
		// A row without an item valor is only removed; otherwise both directions of the link are
		// cleared.
		if (row == null || row.getItemValor() == null) {
			return;
		}
		row.getItemValor().getValor().removeItemValor(row.getItemValor());
		row.getItemValor().setValor(null);
		StockController.getInstance().getStockView().getDiferenciaSelectedRow().setModificado(true);
		itemStockGrid.refresh();
	}
	public void quitarItemRecibirMovimientosDepositosRow() {
		// Requires a selected row that has an item valor; it marks the difference header row as
		// modified.
		final AbstractItemInventarioGridRow row = itemStockGrid.removeSelectedRow();
		row.getItemValor().getValor().removeItemValor(row.getItemValor());
		row.getItemValor().setValor(null);
		StockController.getInstance().getStockView().getDiferenciaSelectedRow().setModificado(true);
		itemStockGrid.refresh();
	}

	public void reset() {
		// Registers this view with the site as its selection provider again.
		initializeView();
	}

	private void initializeView() {
		this.getSite().setSelectionProvider(this);
	}

	public void fireSelectionChanged(SelectionChangedEvent event) {
		// Reaches only listeners added through addSelectionChangedListener, not those on the
		// grid's own selection provider.
		for (ISelectionChangedListener l : this.listeners) {
			l.selectionChanged(event);
		}
	}

	@Override
	public void widgetDefaultSelected(SelectionEvent e) {
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
	}
	
	public void addPropertyChangeListener(IPropertyChangeListener listener){
		// Duplicate property listeners are ignored; selection listeners, by contrast, can be added
		// more than once.
		if(!this.propListeners.contains(listener)){
			this.propListeners.add(listener);
		}
	}
	public void removePropertyChangeListener(IPropertyChangeListener listener){
		this.propListeners.remove(listener);
	}

	@Override
	public void addSelectionChangedListener(ISelectionChangedListener listener) {
		this.listeners.add(listener);
	}

	@Override
	public void removeSelectionChangedListener(ISelectionChangedListener listener) {
		this.listeners.remove(listener);
	}

	@Override
	public String getId() {
		return ID;
	}

	@Override
	public void setId(String id) {
	}

	public ItemAjusteInventarioGridBuilder getItemAjusteInventarioGrid() {
		// Each of these typed getters casts the current grid, so it throws ClassCastException when
		// another operation's grid is active, and returns null when no grid was ever built.
		return (ItemAjusteInventarioGridBuilder) itemStockGrid;
	}
	
	public ItemConsultaMovimientosGridBuilder getItemConsultaMovimientosGrid() {
		return (ItemConsultaMovimientosGridBuilder) itemStockGrid;
	}
	

	
	public ItemPresupuestoInternoGridBuilder getItemPresupuestoInternoGrid() {
		return (ItemPresupuestoInternoGridBuilder) itemStockGrid;
	}
	
	public ItemRecibirMovimientosDepositosGridBuilder getItemRecibirMovimientosDepositosGrid() {
		return (ItemRecibirMovimientosDepositosGridBuilder) itemStockGrid;
	}

	public ItemInventarioGridBuilder getItemInventarioGrid() {
		return (ItemInventarioGridBuilder) itemStockGrid;
	}
	public ItemDiferenciaInventarioGridBuilder getItemDiferenciaGrid() {
		return (ItemDiferenciaInventarioGridBuilder) itemStockGrid;
	}

	public void setPropertyChangeSupport(PropertyChangeSupport propertyChangeSupport) {
		this.propertyChangeSupport = propertyChangeSupport;
	}
	
	public PropertyChangeSupport getPropertyChangeSupport() {
		return this.propertyChangeSupport;
	}

	public void setSelectionProvider(ISelectionProvider selectionProvider) {
		this.selectionProvider = selectionProvider;
	}
	
	public ISelectionProvider getSelectionProvider() {
		return this.selectionProvider;
	}

	public void removeGridCellSelectionEventListener(GridCellSelectionEventListener<AbstractItemInventarioGridRow> listener) {
		this.itemStockGrid.removeGridCellSelectionEventListener(listener);
	}

	public void addGridCellSelectionEventListener(GridCellSelectionEventListener<AbstractItemInventarioGridRow> listener){
		this.itemStockGrid.addGridCellSelectionEventListener(listener);
	}
	
	public void addConfirmRowSelectionKeyEventListener(ConfirmRowSelectionKeyEventListener<AbstractItemInventarioGridRow> listener){
		this.itemStockGrid.addConfirmRowSelectionKeyEventListener(listener);
	}

	public void removeConfirmRowSelectionKeyEventListener(ConfirmRowSelectionKeyEventListener<AbstractItemInventarioGridRow> listener){
		this.itemStockGrid.removeConfirmRowSelectionKeyEventListener(listener);
	}
	
	@Override
	public ISelection getSelection() {
		return null;
	}

	@Override
	public void setSelection(ISelection selection) {
		
	}

	public void setOperacionActiva(OperacionStock operacionActiva) {
		// A null operation keeps the current grid as it is.
		if(operacionActiva != null){
			this.createItemStockGrid(operacionActiva);
		}
	}
	
	public AbstractItemInventarioGridBuilder<?> getActiveGrid(){
		// Null when no grid has been built or the current one reports itself disposed.
		if (itemStockGrid != null && !itemStockGrid.isDisposed()) {
			return itemStockGrid ;
		}
		return null;
	}

	public void clearActiveGrid(){
		if (itemStockGrid != null && !itemStockGrid.isDisposed()) {
			// Every row is removed before a single refresh.
			for (AbstractItemInventarioGridRow row : itemStockGrid.getGridRows()) {
				itemStockGrid.removeRow(row);
			}
			itemStockGrid.refresh();
	}
	}

	@Override
	public void setFocus() {
		// Before any grid exists, focus is left unchanged.
		if(itemStockGrid != null){
			itemStockGrid.forceFocus();
		}
	}

	public void selectCell(AbstractItemInventarioGridRow row, String property) {
		//No selecciono celda si el lector de códigos está capturando
		if(this.codeBarReader == null || !this.codeBarReader.isCapturing()){
			this.itemStockGrid.selectCell(row, property);
		}
	}
	
	public void onDelete(){
		// These toolbar-style actions only delegate; the controller decides which grid and row
		// they affect.
		StockController.getInstance().quitarItemRow();
	}

	public void onInsert() {
		StockController.getInstance().getHelper().insertarNuevoItemRow();
	}

	public void onConfirm() {
		StockController.getInstance().getHelper().confirmar();
	}

	public void onCancel() {
		StockController.getInstance().getHelper().cancelarCambios();
	}
}
