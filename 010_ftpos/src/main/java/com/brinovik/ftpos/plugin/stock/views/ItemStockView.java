/*
 * Hosts a grid of stock item rows inside an Eclipse workbench view and rebuilds that grid each
 * time a non-null stock operation is set. setOperacionActiva picks one of six grid builders by
 * operation, builds it, attaches a barcode reader plus key, selection and confirm listeners, and
 * then copies the grid's property change support and selection provider into this view's fields.
 * The row insert and remove methods keep each row's item value, its parent value and the
 * controller's selected row "modificado" flag in step with the grid. The on* handlers pass user
 * actions to the StockController singleton. The parent composite is held statically, and create
 * must set it before any grid can be built.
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
import com.brinovik.ftpos.plugin.stock.Constants;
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

/**
 * Registers itself as the site's selection provider and keeps its own listener list, which is
 * notified only through fireSelectionChanged. The SelectionListener callbacks are empty.
 */
public class ItemStockView extends ControlledView<ItemStockView>
		implements ISelectionProvider,
		SelectionListener {

	/**
	 * Serves as the key handed to the barcode reader helper and is returned by getId. setId leaves
	 * it unchanged.
	 */
	public static String ID = "com.brinovik.ftpos.plugin.stock.views.itemstockview"; //$NON-NLS-1$
	/**
	 * Property name fired once by create, with the strings "null" as both old and new value.
	 */
	public final String VIEW_LOAD = "eventload";

	/**
	 * Holds the one current grid, replaced on every operation change. The typed getters cast this
	 * field, so each one works only when the matching operation built it.
	 */
	private AbstractItemInventarioGridBuilder<? extends AbstractItemInventarioGridRow> itemStockGrid;
	/**
	 * Copy-on-write lets a listener add or remove listeners while fireSelectionChanged is
	 * iterating, without a ConcurrentModificationException.
	 */
	private final List<ISelectionChangedListener> listeners = new CopyOnWriteArrayList<ISelectionChangedListener>();
	/**
	 * addPropertyChangeListener keeps each listener at most once. This class never fires these
	 * listeners.
	 */
	private final List<IPropertyChangeListener> propListeners = new CopyOnWriteArrayList<IPropertyChangeListener>();
	private final Layout layoutGrids = new FillLayout(SWT.VERTICAL);
	/**
	 * Replaced by the current grid's support after each rebuild, so a value passed to
	 * setPropertyChangeSupport lasts only until the next rebuild.
	 */
	private PropertyChangeSupport propertyChangeSupport;
	private ISelectionProvider selectionProvider;
	/**
	 * Static, so the parent from the most recent create call is the one every instance builds its
	 * grid into.
	 */
	static Composite myParent;

	private FTPosCodeBarReaderHelper<AbstractItemInventarioGridRow> codeBarReader;

	static {
		new ItemStockView();
	}

	public ItemStockView() {
		super();
	}

	/**
	 * Only prepares the parent and registers the selection provider. setOperacionActiva must
	 * follow before any row method is usable.
	 */
	public void create(final Composite parent) {

		 myParent = parent;
		System.out.println(" createPartControl: ");

		RowLayout parentLayout = new RowLayout();
		parentLayout.type = SWT.VERTICAL;
		parentLayout.pack = true;
		// The grid fills the parent vertically through the shared FillLayout.
		parent.setLayout(layoutGrids);

		// Tells part property listeners that the view has loaded. No grid exists yet at this
		// point, because grids are built only by setOperacionActiva.
		firePartPropertyChanged(VIEW_LOAD, "null", "null");

		getSite().setSelectionProvider(this);

	}

	

	/**
	 * Creates a reader bound to the current grid's "nombreProducto" column. The raw cast assumes
	 * the active builder is a GridAnnotatedBuilder, so it must run after itemStockGrid has been
	 * assigned.
	 */
	protected FTPosCodeBarReaderHelper<AbstractItemInventarioGridRow> createCodeBarReader(Composite parent) {

		return new FTPosCodeBarReaderHelper<AbstractItemInventarioGridRow>(ID, parent, (GridAnnotatedBuilder) itemStockGrid,
				"nombreProducto") {

			@Override
			protected boolean shouldReadCodeReplaceRow(AbstractItemInventarioGridRow row) {
				// Only a placeholder row with no item value may be overwritten by a scanned code.
				// Rows that already hold an item keep their product.
				if (row != null && row.getItemValor() == null) {
					return true;
				}
				return false;
			}

			@Override
			protected void storeReadCodeInRow(AbstractItemInventarioGridRow row, String newValue) {
				// Drops the leading zero of 14-character codes. For example, "07791234567890" is
				// stored as "7791234567890", while a 13-character code is stored unchanged.
				row.setNombreProducto(newValue.length() == 14 && newValue.startsWith("0") ? newValue.substring(1) : newValue);
			}

			@Override
			protected void fireChangeEvent(AbstractItemInventarioGridRow row, String newValue) {
				// Looks up the view's support at fire time, so after a rebuild the event reaches
				// the new grid's listeners.
				ItemStockView.this.getPropertyChangeSupport().firePropertyChange(new PropertyChangeEvent(row, "nombreProducto", null, newValue));
			}

			@Override
			protected void fireChangeEvent(AbstractItemInventarioGridRow row, DatosTrazabilidad newValue) {
				
			}

		};
	}

	/**
	 * Does nothing without a live parent or with a null operation. Otherwise it disposes the old
	 * grid and reader, builds the grid for the operation, wires its listeners and re-points the
	 * shared fields.
	 */
	private void createItemStockGrid(Constants.OperacionStock operacionActiva) {
		if (myParent != null && !myParent.isDisposed() && operacionActiva != null) {

			// Disposing first makes the next check true, so a new grid is always built, even for
			// the same operation.
			if (itemStockGrid != null) {
				itemStockGrid.dispose();
				 codeBarReader.dispose();
			}

			if (itemStockGrid == null || itemStockGrid.isDisposed()) {

				try {
					if (Constants.OperacionStock.INVENTARIO.equals(operacionActiva)) {
						itemStockGrid = new ItemInventarioGridBuilder( myParent,  ItemInventarioGridRow.class);
					} else if (Constants.OperacionStock.DIFERENCIAS_INVENTARIO.equals(operacionActiva)) {
						itemStockGrid = new ItemDiferenciaInventarioGridBuilder(myParent,  ItemDiferenciaInventarioGridRow.class);
					} else if (Constants.OperacionStock.PRESUPUESTO_INTERNO.equals(operacionActiva)) {
						itemStockGrid = new ItemPresupuestoInternoGridBuilder(myParent,  ItemPresupuestoInternoGridRow.class);
					} else if (Constants.OperacionStock.RECIBIR_MOVIMIENTOS_DEPOSITOS.equals(operacionActiva)) {
						itemStockGrid = new ItemRecibirMovimientosDepositosGridBuilder(myParent,  ItemRecibirMovimientosDepositosGridRow.class);
					} else if (Constants.OperacionStock.CONSULTA_MOVIMIENTOS.equals(operacionActiva)) {
						itemStockGrid = new ItemConsultaMovimientosGridBuilder(myParent,  ItemConsultaMovimientosGridRow.class);
					} else {
						// Any operation not matched above, including ajuste, gets the adjustment
						// grid.
						itemStockGrid = new ItemAjusteInventarioGridBuilder( myParent,  ItemAjusteInventarioGridRow.class);
					}

					// The grid must be built before the reader is created and listeners are
					// attached, since both depend on it.
					itemStockGrid.build();

					codeBarReader = createCodeBarReader(myParent);
					itemStockGrid.addKeyListener(new KeyAdapter() {
						public void keyReleased(KeyEvent e) {
							AbstractItemInventarioGridRow row = itemStockGrid.getSelectedRow();
	                                                System.out.println(" keyCode: " + e.keyCode + " -- row "+row);
							// 27 is the ESC key code. ESC drops the row that has no item value.
							if(e.keyCode == 27) {
								logger.trace("Presionó ESC en grilla de ítems de stock");
								quitarItemStockRowNoValido();	
							}
						}
					});
					itemStockGrid.getSelectionProvider().addSelectionChangedListener(new ISelectionChangedListener() {

						@Override
						public void selectionChanged(SelectionChangedEvent event) {
							// Clears the empty placeholder row first. It then announces the
							// product only when the selected row has an item value with a product.
							quitarItemStockRowNoValido();
							if(getActiveGrid().getSelectedRow()!=null && getActiveGrid().getSelectedRow().getItemValor()!=null && getActiveGrid().getSelectedRow().getItemValor().getProducto()!=null) {
								StockController.getInstance().fireProductoChanged(getActiveGrid().getSelectedRow().getItemValor().getProducto());
							}
						}
					});

					itemStockGrid.addConfirmRowSelectionKeyEventListener(new ConfirmRowSelectionKeyEventListener<AbstractItemInventarioGridRow>() {

						@Override
						public void rowSelected(ConfirmRowSelectionKeyEvent<AbstractItemInventarioGridRow> event) {
							// Forwards a row confirmation to Publisher subscribers as an
							// ItemStockConfirmRowSelectionEvent.
							Publisher.pushEvent(new ItemStockConfirmRowSelectionEvent(event.getRow()));
						}
					});

				} catch (InvalidGridException e) {
					// Wraps the checked grid exception so callers of setOperacionActiva see an
					// unchecked one.
					throw new RuntimeException(e);
				}
			}
			myParent.layout();
			// Copies these from the new grid so getPropertyChangeSupport and getSelectionProvider
			// reflect the active grid.
			propertyChangeSupport = itemStockGrid.getPropertyChangeSupport();
			selectionProvider = itemStockGrid.getSelectionProvider();

			// Each rebuild registers one more part listener. When the part is deactivated, a
			// trailing inventory row without an item value is removed.
			addPartListener(new PartEventAction("") { //$NON-NLS-1$

				public void partDeactivated(IWorkbenchPart part) {
					// Only ItemInventarioGridRow placeholders are removed here. Other row types
					// stay.
					if(ItemStockView.this.getLastRow() instanceof ItemInventarioGridRow &&
					    ItemStockView.this.getLastRow().getItemValor() == null) {
						itemStockGrid.removeRow(ItemStockView.this.getLastRow());
					}
				}
			});
		}
	}

	 /**
	  * Delegates to the current grid, so it needs a grid to have been built.
	  */
	 public AbstractItemInventarioGridRow getLastRow() {
		 return itemStockGrid.getLastRow();
	}
	
	/**
	 * Ignored when no grid exists. A non-empty list also selects its first row.
	 */
	public void setItemsInventarioGridRows(List<? extends AbstractItemInventarioGridRow> items) {
		if (itemStockGrid != null) {
			logger.debug(items.size() + " lineas cargadas");
			itemStockGrid.setGridRows(items);
			if (!items.isEmpty()) {
				itemStockGrid.selectCell(items.get(0));
			}
		}
	}

	/**
	 * Removes the selected row and unlinks its item value from its parent value in both
	 * directions. The stock view's selected row is marked modified even when no row was removed.
	 */
	public void quitarItemStockRow() {
		AbstractItemInventarioGridRow row = itemStockGrid.removeSelectedRow();

		// Si la fila tenia item, lo quita de su valor
		if (row != null && row.getItemValor() != null) {
		
			row.getItemValor().getValor().removeItemValor(row.getItemValor());
			row.getItemValor().setValor(null);
		}
		StockController.getInstance().getStockView().getSelectedRow().setModificado(true);
		itemStockGrid.refresh();
	}

	/**
	 * Keeps at most the first row lacking an item value and drops it when another row is selected.
	 * Example: rows A(with item) and B(no item) with A selected: B is removed, A is marked
	 * modified, and A is reselected. If B itself is selected, B stays.
	 */
	public void quitarItemStockRowNoValido() {
	
		// Buscar la linea que no tiene item valor para removerla.
		AbstractItemInventarioGridRow invalidItem = null;
		for (AbstractItemInventarioGridRow item : itemStockGrid.getGridRows()) {
			if (item.getItemValor() == null) {
				invalidItem = item;
				break;
			}
		}

		// si la seleccionada no es la linea sin item valor, se quita esta ultima
		AbstractItemInventarioGridRow selectedRow = itemStockGrid.getSelectedRow();
		if (selectedRow != null && invalidItem != null && !selectedRow.equals(invalidItem)) {
			selectedRow.setModificado(true);
			itemStockGrid.removeRow(invalidItem);
		}

		// Selection is read again because removing a row may clear it. Without a selection, the
		// last row is selected.
		selectedRow = itemStockGrid.getSelectedRow();
		if (selectedRow == null) {
			itemStockGrid.selectCell(itemStockGrid.getLastRow());
		} else {
			itemStockGrid.selectCell(selectedRow);
		}
	}

	/**
	 * Consulta los registros de la grilla y si hay una linea no valida no hace
	 * nada; sino agrega la fila nueva y la selecciona
	 * 
	 * @param row
	 */
	public void insertarNuevoItemInventarioRow(final AbstractItemInventarioGridRow row, final String selectionColumnName) {

		// Any row reporting itself invalid blocks the insertion entirely, so at most one
		// unfinished row exists at a time.
		List<AbstractItemInventarioGridRow> rows = getActiveGrid().getGridRows();
		for (AbstractItemInventarioGridRow r : rows) {
			if (!r.isValid()) {
				return;
			}
		}

		// When addRow returns null, nothing is selected and capture mode is not activated.
		final AbstractItemInventarioGridRow nuevaFila = getActiveGrid().addRow(row);
		if(nuevaFila!=null) {
			// Capture mode starts before selection so that a scan arriving during the cell
			// selection is kept as pending data.
			codeBarReader.activateCaptureMode(nuevaFila);
			// Selection runs synchronously on the UI thread. The callback below runs once the cell
			// is selected.
			Display.getDefault().syncExec(new Runnable() {
				public void run() {
					getActiveGrid().selectCell(nuevaFila, selectionColumnName, new AbstractGridBuilder.Acknowledge() {
						@Override
						public void done() {
							// si viene lector, conviene editar en el modo captura de codigo de barras
							if (codeBarReader.hasPendingData()) {
								// Buffered scanner input fills the new row. Otherwise, if no
								// capture is in progress, the product cell opens for manual
								// editing and capture mode ends.
								codeBarReader.readPendingCode();
							} else if (!codeBarReader.isCapturing()) {
								getActiveGrid().edit(nuevaFila, "nombreProducto", null);
								codeBarReader.deactivateCaptureMode();
							}
						}
					});
				}
			});
		}
	}

	/**
	 * Marks the inventory's selected row modified as soon as the new row is created, before it is
	 * added to any grid.
	 */
	public ItemInventarioGridRow nuevoItemInventarioGridRow(ItemValor item) {
		ItemInventarioGridRow row = new ItemInventarioGridRow(item);

		StockController.getInstance().getStockView().getInventarioSelectedRow().setModificado(true);
		return row;
	}

	/**
	 * Only when the removed row had an item value: it unlinks that value, marks the inventory
	 * selection modified and refreshes. The item's own reference to its value is left set.
	 */
	public void quitarItemInventarioRow() {
		AbstractItemInventarioGridRow row = itemStockGrid.removeSelectedRow();
		if (row != null && row.getItemValor() != null) {
			row.getItemValor().getValor().removeItemValor(row.getItemValor());
			StockController.getInstance().getStockView().getInventarioSelectedRow().setModificado(true);
			itemStockGrid.refresh();
		}
	}

	/**
	 * Returns early when nothing was removed or the row had no item value. Otherwise it unlinks
	 * both ways and marks the difference selection modified.
	 */
	public void quitarItemDiferenciaRow() {
		AbstractItemInventarioGridRow row = itemStockGrid.removeSelectedRow();
		if (row == null || row.getItemValor() == null) {
			return;
		}
		row.getItemValor().getValor().removeItemValor(row.getItemValor());
		row.getItemValor().setValor(null);
		StockController.getInstance().getStockView().getDiferenciaSelectedRow().setModificado(true);
		itemStockGrid.refresh();
	}

	/**
	 * Expects a selected row holding an item value, and marks the difference view's selected row
	 * modified.
	 */
	public void quitarItemRecibirMovimientosDepositosRow() {
		AbstractItemInventarioGridRow row = itemStockGrid.removeSelectedRow();
		row.getItemValor().getValor().removeItemValor(row.getItemValor());
		row.getItemValor().setValor(null);
                StockController.getInstance().getStockView().getDiferenciaSelectedRow().setModificado(true);
		itemStockGrid.refresh();
	}

	/**
	 * Only re-registers this view as the site's selection provider. Grid and rows are untouched.
	 */
	public void reset() {
		initializeView();
	}

	private void initializeView() {
		getSite().setSelectionProvider(this);
	}

	/**
	 * Notifies listeners synchronously, in the order they were added.
	 */
	public void fireSelectionChanged(final SelectionChangedEvent event) {
		for (ISelectionChangedListener l : listeners) {
			l.selectionChanged(event);
		}
	}

	public void widgetDefaultSelected(SelectionEvent e) {
	}

	public void widgetSelected(SelectionEvent e) {
	}

	public void addPropertyChangeListener(IPropertyChangeListener listener) {
		if (!propListeners.contains(listener)) {
			this.propListeners.add(listener);
		}
	}

	public void removePropertyChangeListener(IPropertyChangeListener listener) {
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
	public ISelection getSelection() {
		return null;
	}

	@Override
	public void setSelection(ISelection selection) {

	}

	public String getId() {
		return ID;
	}

	public void setId(String id) {

	}

	/**
	 * Each typed getter casts the shared grid and throws ClassCastException when a different
	 * operation built it.
	 */
	public ItemAjusteInventarioGridBuilder getItemAjusteInventarioGrid() {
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
		return propertyChangeSupport;
	}

	public void setSelectionProvider(ISelectionProvider selectionProvider) {
		this.selectionProvider = selectionProvider;
	}

	public ISelectionProvider getSelectionProvider() {
		return selectionProvider;
	}

	public void removeGridCellSelectionEventListener(GridCellSelectionEventListener<AbstractItemInventarioGridRow> listener) {
		itemStockGrid.removeGridCellSelectionEventListener(listener);
	}

	public void addGridCellSelectionEventListener(GridCellSelectionEventListener<AbstractItemInventarioGridRow> listener) {
		itemStockGrid.addGridCellSelectionEventListener(listener);
	}

	public void addConfirmRowSelectionKeyEventListener(ConfirmRowSelectionKeyEventListener<AbstractItemInventarioGridRow> listener) {
		itemStockGrid.addConfirmRowSelectionKeyEventListener(listener);
	}

	public void removeConfirmRowSelectionKeyEventListener(ConfirmRowSelectionKeyEventListener<AbstractItemInventarioGridRow> listener) {
		itemStockGrid.removeConfirmRowSelectionKeyEventListener(listener);
	}

	/**
	 * A null operation is ignored. Any non-null value rebuilds the grid, even if it equals the
	 * current operation.
	 */
	public void setOperacionActiva(Constants.OperacionStock operacionActiva) {
		
		if(operacionActiva!=null) {
			createItemStockGrid(operacionActiva);
		}
	}
	
	/**
	 * Returns null when no grid exists or it has been disposed.
	 */
	public AbstractItemInventarioGridBuilder<?> getActiveGrid() {
		if(itemStockGrid==null || itemStockGrid.isDisposed()) {
			return null;
		}
		return itemStockGrid;
	}

	/**
	 * Removes rows one by one through the grid, then refreshes once.
	 */
	public void clearActiveGrid() {
		if(itemStockGrid==null || itemStockGrid.isDisposed()) {
			return;
		}
		
		for(AbstractItemInventarioGridRow row : itemStockGrid.getGridRows()) {
			itemStockGrid.removeRow(row);
		}
		itemStockGrid.refresh();
	}

	@Override
	public void setFocus() {
		// Focus goes to the grid only when one exists.
		if(itemStockGrid!=null) {
			itemStockGrid.forceFocus();
		}
	}

	/**
	 * Skips selection while the reader is capturing, so a scan in progress is not interrupted.
	 */
	public void selectCell(AbstractItemInventarioGridRow row, String property) {
		
		if(codeBarReader==null || !codeBarReader.isCapturing()) {
			itemStockGrid.selectCell(row, property);
		}
	}

	/**
	 * These handlers hold no logic of their own and delegate to the StockController singleton or
	 * its helper.
	 */
	public void onDelete() {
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
