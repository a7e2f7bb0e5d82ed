/*
 * Shows stock operations in an SWT view that holds one live grid at a time. setOperacionActiva
 * calls createStockGrid, which disposes the previous grid and builds a grid builder chosen by the
 * OperacionStock value. It then adopts that grid's property change support and selection provider
 * as the view's own. Rows are loaded with setStockGridRows and read back through getters that cast
 * the selected row to the type the active operation needs. Confirm, delete, insert and cancel
 * actions are passed to the StockController singleton, while selection and property listeners are
 * kept in lists and notified only by the fire methods.
 */
package com.brinovik.ftpos.plugin.stock.views;

import com.brinovik.ftpos.commons.actions.ActionListener;
import com.brinovik.ftpos.commons.controls.IControlContributionCreationListener;
import com.brinovik.ftpos.commons.views.ControlledView;
import com.brinovik.ftpos.grid.event.ConfirmRowSelectionKeyEvent;
import com.brinovik.ftpos.grid.event.ConfirmRowSelectionKeyEventListener;
import com.brinovik.ftpos.grid.exception.InvalidGridException;
import com.brinovik.ftpos.plugin.stock.Constants.OperacionStock;
import com.brinovik.ftpos.plugin.stock.controllers.StockController;
import com.brinovik.ftpos.plugin.stock.model.AbstractInventarioGridRow;
import com.brinovik.ftpos.plugin.stock.model.AjusteInventarioGridRow;
import com.brinovik.ftpos.plugin.stock.model.ConsultaMovimientosGridRow;
import com.brinovik.ftpos.plugin.stock.model.DiferenciaInventarioGridRow;
import com.brinovik.ftpos.plugin.stock.model.InventarioGridRow;
import com.brinovik.ftpos.plugin.stock.model.PresupuestoInternoGridRow;
import com.brinovik.ftpos.plugin.stock.model.RecibirMovimientosDepositosGridRow;

import java.beans.PropertyChangeSupport;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Layout;

/**
 * Also serves as an ISelectionProvider and an SWT SelectionListener, although the selection
 * methods below do no work themselves.
 */
public class StockView extends ControlledView<StockView> implements ISelectionProvider, SelectionListener
{
	/**
	 * Fixed identifier returned by getId; setId does not change it.
	 */
	public static String ID = "com.brinovik.ftpos.plugin.stock.views.stockview";
	
	/**
	 * The single live grid, replaced on each operation change. Most row getters dereference it
	 * directly, so they need setOperacionActiva to have built a grid first.
	 */
	private AbstractInventarioGridBuilder<? extends AbstractInventarioGridRow> stockGrid;
	
	private OperacionLabelControl labelOperacion;

	// Evento para el grouping de la grilla en controlpanel
	private PropertyChangeSupport propertyChangeSupport;
	// Evento para que se note que se cambio el estado de seleccion en la grilla en controlpanel
	private ISelectionProvider selectionProvider;

	// Manejo de los listeners de SelectionChanged para el IcontrolManager interno.
	// No me encanta porque quizá tendría que hacerlo con IMessageEvents del wb.part.
	// Lo dejo por ahora en el StockView.
	private final List<ISelectionChangedListener> listeners = new CopyOnWriteArrayList<ISelectionChangedListener>();
	/**
	 * Copy-on-write lists let a listener add or remove listeners while a fire loop is iterating,
	 * without a ConcurrentModificationException.
	 */
	private final List<IPropertyChangeListener> propListeners = new CopyOnWriteArrayList<IPropertyChangeListener>();
	
	@Override
	public void create(Composite parent)
	{
		logger.info("Stock View -> createPartControl(Composite parent);");

		// The one live grid fills the view. The grid itself is added later by setOperacionActiva.
		Layout layout = new FillLayout();
		parent.setLayout(layout);
		
		// Registers the confirm action once the view is created, so confirming can reach the
		// controller before any grid exists.
		addActionListener();
	}

	public void addActionListener()
	{
		addActionRequiredListener(new ActionListener()
		{
			@Override
			public void onSetDefaults()
			{
			}
			
			@Override
			public void onConfirm()
			{
				// Confirmation is handled by the controller, not by the view or the grid.
				StockController.getInstance().confirmarOperacion();
			}
		});
	}
	
	private void createStockGrid(OperacionStock operacionActiva)
	{
		// Nothing is built without a live parent composite, and a null operation leaves the
		// current grid in place.
		if (parent == null || parent.isDisposed() || operacionActiva == null)
		{
			return;
		}
		
		// The old grid is disposed before the rebuild, so its widgets never share the FillLayout
		// with the new one.
		if (stockGrid != null)
		{
			stockGrid.dispose();
		}

		// Reached after the dispose above, so a new grid is built only when there was no grid or
		// the old builder now reports itself disposed.
		if (stockGrid == null || stockGrid.isDisposed())
		{
			try
			{
				// The builder type and row class follow the operation, and any value not matched
				// here falls through to the inventory adjustment grid.
				if (OperacionStock.INVENTARIO.equals(operacionActiva))
				{
					stockGrid = new InventarioGridBuilder(parent, InventarioGridRow.class);
				}
				else if (OperacionStock.DIFERENCIAS_INVENTARIO.equals(operacionActiva))
				{
					stockGrid = new DiferenciaInventarioGridBuilder(parent, DiferenciaInventarioGridRow.class);
				}
				else if (OperacionStock.PRESUPUESTO_INTERNO.equals(operacionActiva))
				{
					stockGrid = new PresupuestoInternoGridBuilder(parent, PresupuestoInternoGridRow.class);
				}
				else if (OperacionStock.RECIBIR_MOVIMIENTOS_DEPOSITOS.equals(operacionActiva))
				{
					stockGrid = new RecibirMovimientosDepositosGridBuilder(parent, RecibirMovimientosDepositosGridRow.class);
				}
				else if (OperacionStock.CONSULTA_MOVIMIENTOS.equals(operacionActiva))
				{
					stockGrid = new ConsultaMovimientosGridBuilder(parent, ConsultaMovimientosGridRow.class);
				}
				else
				{
					stockGrid = new AjusteInventarioGridBuilder(parent, AjusteInventarioGridRow.class);
				}
				// Se construye la grid sin data.
				stockGrid.build();
			}
			catch (InvalidGridException e)
			{
				e.printStackTrace();
				// The checked grid exception is rethrown unchecked, so a failed build reaches the
				// caller of setOperacionActiva.
				throw new RuntimeException(e);
			}
		}
		// Lays out the parent again so the FillLayout sizes the newly added grid.
		parent.layout();

		// Each rebuild replaces both the property change support and the selection provider, so
		// values taken from the previous grid are no longer used.
		setPropertyChangeSupport(stockGrid.getPropertyChangeSupport());
		
		// TODO: Permitir seleccionar con el TAB entre columnas, por ahora solo de fila
		
		// TODO: Listener de selección para mostrar valores en la vista de detalles
		this.selectionProvider = stockGrid.getSelectionProvider();
		
		// Each new grid gets its own confirm-row listener, which only logs.
		stockGrid.addConfirmRowSelectionKeyEventListener(new ConfirmRowSelectionKeyEventListener<AbstractInventarioGridRow>()
		{	
			@Override
			public void rowSelected(ConfirmRowSelectionKeyEvent<AbstractInventarioGridRow> event)
			{
				logger.debug("CONFIRM Stock row. Voy a la vista de items (?)");				
			}
		});
	}
		
	@Override
	public void setFocus()
	{
		super.setFocus();
		// Activation runs after the focus change, each time the view takes focus.
		super.onActivation();
	}

	
	// ************************************************************************
	// Row
	// ************************************************************************
	
	
	public AjusteInventarioGridRow getAjusteSelectedRow()
	{
		// The cast throws ClassCastException if the active grid holds another row type; only
		// getPresupuestoInternoSelectedRow checks the type.
		return (AjusteInventarioGridRow) stockGrid.getSelectedRow();
	}
	
	public PresupuestoInternoGridRow getPresupuestoInternoSelectedRow()
	{
		// TODO: 'stockGrid' debe ser un AbstractPresupuestInternoBuilder<?>
		// asi me la ahorro.
		AbstractInventarioGridRow selRow = stockGrid.getSelectedRow();
		
		// instanceof is false for null as well, so a missing selection and a wrong row type both
		// return null.
		if (! (selRow instanceof PresupuestoInternoGridRow) )
		{
			return null; // ExecutionEvent?
		}
		return (PresupuestoInternoGridRow) selRow;		
	}
	
	public RecibirMovimientosDepositosGridRow getRecibirMovimientosDepositosSelectedRow()
	{
		return (RecibirMovimientosDepositosGridRow) stockGrid.getSelectedRow();
	}
	
	public AbstractInventarioGridRow getSelectedRow()
	{
		return stockGrid.getSelectedRow();
	}
	
	public InventarioGridRow getInventarioSelectedRow()
	{
		return (InventarioGridRow) stockGrid.getSelectedRow();
	}
	
	public DiferenciaInventarioGridRow getDiferenciaSelectedRow()
	{
		return (DiferenciaInventarioGridRow) stockGrid.getSelectedRow();
	}
		
	public ConsultaMovimientosGridRow getConsultaMovimientosSelectedRow()
	{
		return (ConsultaMovimientosGridRow) stockGrid.getSelectedRow();
	}
	

	// ************************************************************************
	// Manejo de la grid
	// ************************************************************************
	

	/**
	 * Crea la grilla correspodiente si es necesario.
	 *  
	 * @param operacionActiva
	 */
	public void setOperacionActiva(OperacionStock operacionActiva)
	{
		// A null operation is ignored here as well, so the current grid stays in place.
		if (operacionActiva != null)
			createStockGrid(operacionActiva);		
	}
	
	public void setStockGridRows(List<? extends AbstractInventarioGridRow> rows)
	{
		if (stockGrid != null)
		{
			stockGrid.setGridRows(rows);
			// rows must be non-null. When it has rows, the first one is selected, so a list of
			// three rows starts with row 0 selected.
			if (! rows.isEmpty())
			{
				stockGrid.selectCell(rows.get(0));
			}
		}
	}
	
	public List<AbstractInventarioGridRow> getStockGridRows()
	{
		// Returns null only when no grid was ever built; unlike getStockGrid, it does not check
		// whether the grid is disposed.
		return stockGrid != null ? stockGrid.getGridRows() : null;
	}
	
	
	// ************************************************************************
	// Listener management to support ISelectionProvider
	// ************************************************************************	
	
	/**
	 * El grid fires event -> this.fire event -> wb part listener 
	 * 
	 * @see com.brinovik.ftpos.plugin.stock.views.StockView#addSelectionChangedListener(ISelectionChangedListener)
	 * 
	 * @param event
	 */
	public void fireSelectionChanged(
			final SelectionChangedEvent event)
	{
		// Notifies listeners in the order they were added, using the snapshot list taken when the
		// loop starts.
		for (final ISelectionChangedListener listener : listeners)
		{
			listener.selectionChanged(event);
		}
	}
	
	/**
	 * Reaches only listeners in propListeners, which this class fills in no method, so the loop
	 * does nothing unless that list is filled elsewhere.
	 */
	public void firePropertyChange(PropertyChangeEvent event)
	{
		for (IPropertyChangeListener listener : propListeners)
		{
			listener.propertyChange(event);
		}
	}
	

	@Override
	public void addSelectionChangedListener(ISelectionChangedListener listener)
	{
		// Duplicates are not filtered, so a listener added twice is notified twice and needs two
		// removals.
		listeners.add(listener);
	}

	@Override
	public void removeSelectionChangedListener(ISelectionChangedListener listener)
	{
		listeners.remove(listener);
	}

	
	// ************************************************************************
	// Grid listeners
	// ************************************************************************
	
	
	@Override
	public void widgetSelected(SelectionEvent e)
	{
		// Desde esta vista (=SWT) mostrar detalles de la fila / celda?
		// event.getSelection() y dws.
	}

	/**
	 * Default selection in the grid triggers nothing in this view.
	 */
	@Override
	public void widgetDefaultSelected(SelectionEvent e) 
	{
	}


	// ************************************************************************
	// Interface ISelectionProvider methods
	// ************************************************************************
	
	@Override
	public ISelection getSelection()
	{
		// TODO: Determinar cuando necesito esto.
		// Usando Observer getSelection el clearSelection.
		return null;
	}

	/**
	 * The given selection is ignored, and getSelection always returns null, so the real selection
	 * comes from the provider returned by getSelectionProvider.
	 */
	@Override
	public void setSelection(ISelection selection)
	{
		// Deseleccionar selection.
	}

	// ************************************************************************
	// Calish methods
	// ************************************************************************
	
	@Override
	public String getId()
	{
		return ID;
	}

	/**
	 * The argument is ignored, and getId keeps returning ID.
	 */
	@Override
	public void setId(String id)
	{
		// No hay por que hacerlo.
	}

	public OperacionLabelControl getLabelOperacion()
	{
		return labelOperacion;
	}

	public void setLabelOperacion(OperacionLabelControl labelOperacion)
	{	
		this.labelOperacion = labelOperacion;
		// Registers a creation callback that does nothing; the label control is stored but not
		// changed here.
		this.labelOperacion.setCreationListener(new IControlContributionCreationListener<OperacionLabelControl>()
		{
			@Override
			public void created(OperacionLabelControl control)
			{
			}
		});
	}

	public void setPropertyChangeSupport(PropertyChangeSupport propertyChangeSupport)
	{
		this.propertyChangeSupport = propertyChangeSupport;
	}

	public PropertyChangeSupport getPropertyChangeSupport()
	{
		return propertyChangeSupport;
	}

	public void setSelectionProvider(ISelectionProvider selectionProvider)
	{
		this.selectionProvider = selectionProvider;
	}

	public ISelectionProvider getSelectionProvider()
	{
		// Devolver un ISelectionProvider "dummy"
		if (selectionProvider == null)
		{
			// The fallback provider does nothing, so callers get a non-null provider before any
			// grid is built. It is kept until createStockGrid or setSelectionProvider replaces it.
			selectionProvider = new ISelectionProvider()
			{
				@Override
				public void setSelection(ISelection selection) { }

				@Override
				public void removeSelectionChangedListener(
						ISelectionChangedListener listener) {}

				@Override
				public ISelection getSelection() { return null; }

				@Override
				public void addSelectionChangedListener(
						ISelectionChangedListener listener) {}
			};
		}
		return selectionProvider;
	}

	public AbstractInventarioGridBuilder<?> getStockGrid()
	{
		// A disposed grid is reported as null, so callers cannot use a grid whose widgets are
		// gone.
		if (stockGrid == null || stockGrid.isDisposed())
		{
			return null;
		}
		return stockGrid;
	}

	public void clearActiveGrid()
	{
		if (stockGrid == null || stockGrid.isDisposed())
		{
			return;
		}
		
		// Removes each row one at a time, then refreshes so the display shows the emptied grid. A
		// missing or disposed grid is left untouched.
		for (AbstractInventarioGridRow row : stockGrid.getGridRows())
		{
			stockGrid.removeRow(row);
		}
		stockGrid.refresh();
	}
	

	
	// 
	// HELP SUPPORT
	// 
	
	
	@Override
	public String getWikiPerspectiveUrl()
	{
		return super.getWikiPerspectiveUrl();
	}

	@Override
	public String getWikiOperationUrl()
	{
		return super.getWikiOperationUrl();
	}

	@Override
	public String getWikiViewUrl()
	{
		// Only the view path is fixed here; the other help paths come from the superclass.
		return "Stock";
	}

	@Override
	public String getWikiGridUrl()
	{
		return super.getWikiGridUrl();
	}

	@Override
	public String getWikiGridColumnUrl()
	{
		return super.getWikiGridColumnUrl();
	}

	@Override
	public void onDelete() 
	{
		logger.trace("Se presionó DEL para quitar fila de inventario");
		// The DEL key removes an inventory row through the controller helper, which decides which
		// row to remove.
		StockController.getInstance().getHelper().quitarInventarioRow();
	}
	
	@Override
	public void onInsert()
	{
		logger.trace("Se presionó INSERT para insertar nueva fila de inventario");
		// The INSERT key asks the controller helper to add a new inventory row.
		StockController.getInstance().getHelper().insertarNuevoInventarioRow();
	}
	
	@Override
	public void onCancel()
	{
		// ESC asks the controller helper to discard pending inventory changes; the view keeps no
		// edit state of its own.
		logger.trace("Se presionó ESC/Cancelar para cancelar cambios de inventario");
		// TODO: Mostrar / ocultar
		StockController.getInstance().getHelper().cancelarCambios();
	}
}
