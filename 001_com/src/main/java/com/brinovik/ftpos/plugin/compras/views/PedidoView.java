/*
 * A purchasing view that shows one replaceable grid of pedido rows, which fills its parent, and
 * passes user actions to the shared ItemValorComprasController singleton. replaceGrid disposes the
 * current grid, builds the supplied one, lays out the parent again and takes over the new grid's
 * selection provider. The typed getters then return that same grid only when its row class matches
 * the requested one exactly. Property-change listeners are attached to the current grid's
 * PropertyChangeSupport, so they can only be registered after a grid is installed. Selection and
 * property events are sent to every listener in the copy-on-write lists.
 */
package com.brinovik.ftpos.plugin.compras.views;

import com.brinovik.ftpos.commons.actions.ActionListener;
import com.brinovik.ftpos.commons.controls.IControlContributionCreationListener;
import com.brinovik.ftpos.commons.views.ControlledView;
import com.brinovik.ftpos.grid.GridAnnotatedBuilder;
import com.brinovik.ftpos.grid.exception.InvalidGridException;
import com.brinovik.ftpos.plugin.compras.controllers.ItemValorComprasController;
import com.brinovik.ftpos.plugin.compras.model.DevolucionesBaseGridRow;
import com.brinovik.ftpos.plugin.compras.model.IngresoDeFacturasBaseGridRow;
import com.brinovik.ftpos.plugin.compras.model.PedidoSugeridoBaseGridRow;
import com.brinovik.ftpos.plugin.compras.model.PedidosBaseGridRow;
import com.brinovik.ftpos.plugin.compras.model.RecepcionPedidoGridRow;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Layout;

public class PedidoView extends ControlledView<PedidoView> {

	public static final String ID = "com.brinovik.ftpos.plugin.compras.views.pedidoview";

	/**
	 * The one grid this view shows; it is null until replaceGrid first runs, and getSelectedRow
	 * and clearActiveGrid dereference it without a check, so a grid must be installed before they
	 * are called.
	 */
	private GridAnnotatedBuilder<? extends PedidosBaseGridRow> pedidosGrid;

	private PropertyChangeSupport propertyChangeSupport;

	private ISelectionProvider selectionProvider;

	/**
	 * Copy-on-write lists let a listener be added or removed while a fire method is iterating,
	 * because each loop walks a snapshot and cannot throw ConcurrentModificationException.
	 */
	private final List<ISelectionChangedListener> listeners = new CopyOnWriteArrayList<ISelectionChangedListener>();
	private final List<IPropertyChangeListener> propListeners = new CopyOnWriteArrayList<IPropertyChangeListener>();

	private OperacionLabelControl labelOperacion;

	/**
	 * @param labelOperacion the labelOperacion to set
	 */
	public void setLabelOperacion(OperacionLabelControl labelOperacion) {
		this.labelOperacion = labelOperacion;

		labelOperacion
				.setCreationListener(new IControlContributionCreationListener<OperacionLabelControl>() {

					@Override
					public void created(OperacionLabelControl control) {
					}

				});
	}

	/**
	 * @return the labelOperacion
	 */
	public OperacionLabelControl getLabelOperacion() {
		return labelOperacion;
	}

	public void onInsert() {
		logger.trace("Insertó nuevo pedido en vista de pedidos (Insert)");

		logger.debug("=== ON INSERT PedidoView ===");
		// The view keeps no pedido state itself; the new pedido goes to whichever helper the
		// controller has active at that moment.
		ItemValorComprasController.getInstance().getActiveHelper().addNewPedido();
	}


	public void create(Composite parent) {
		
		logger.info("Pedido View -> createPartControl(Composite parent);");		
		
		Layout layout = new FillLayout();

		// FillLayout stretches the single grid child across the whole parent; replaceGrid calls
		// parent.layout() so that a newly built grid gets that size.
		parent.setLayout(layout);
		
		addActionListener();
	}
	
	public void addActionListener() {
		addActionRequiredListener(new ActionListener() {
			public void onSetDefaults() {}

			@Override
			public void onConfirm() {
				logger.trace("Confirmó operación en vista de pedidos (F10)");
				// Confirming here makes the same controller call as the confirm action in
				// ProveedorView, so both views end the operation the same way.
				ItemValorComprasController.getInstance().confirmarOperacion();
			}
		});
	}
	
	@Override
	public void setFocus() {
		super.setFocus();
		// After focusing, the base activation step runs too, so every focus request also counts as
		// activating the view.
		super.onActivation();
	}
	
	public void gridRowFocus() {
		if (pedidosGrid != null) {
			pedidosGrid.forceFocus();
		}
	}
	
	public String getId() {
		return ID;
	}

	public void setId(String id) {
		//do nothing
	}

	public void reset() {
	}

	public void fireSelectionChanged(SelectionChangedEvent event) {
		for(ISelectionChangedListener l : listeners) {
			l.selectionChanged(event);
		}
	}

	public void firePropertyChange(PropertyChangeEvent event) {
		for(IPropertyChangeListener l : propListeners) {
			l.propertyChange(event);
		}
	}

	public ISelectionProvider getSelectionProvider() {
		return selectionProvider;
	}

	@SuppressWarnings("unchecked")
	public GridAnnotatedBuilder<? extends PedidosBaseGridRow> replaceGrid(GridAnnotatedBuilder<? extends PedidosBaseGridRow> createdGridPedidos) {

		/**
		 * Reemplaza la grilla del pedido por la recibida y
		 * toma su selectionProvider
		 * 
		 */
		if (this.pedidosGrid != null) {
			// Disposing the old grid first makes the next condition true whenever a grid existed,
			// so a replacement is always built, and the old grid's widgets are freed before the
			// new grid is built into the same parent.
			this.pedidosGrid.dispose();
		}
		
		if (this.pedidosGrid == null || this.pedidosGrid.isDisposed()) {
			
			try {
				// The field is assigned before build(), so if build throws, the view keeps the
				// unbuilt builder and the checked InvalidGridException reaches callers as a
				// RuntimeException.
				this.pedidosGrid = createdGridPedidos;
				this.pedidosGrid.build();
			} catch (InvalidGridException e) {
				throw new RuntimeException(e);
			}
			
			this.parent.layout();
			// The provider is replaced so that getSelectionProvider reports the new grid's
			// selection and not the disposed one's.
			selectionProvider = this.pedidosGrid.getSelectionProvider();
		}
		
		return this.pedidosGrid;
	}

	@SuppressWarnings("unchecked")
	public GridAnnotatedBuilder<PedidosBaseGridRow> getPedidosBaseGridBuilder() {
		return getCastGrid(PedidosBaseGridRow.class);
	}
	
	@SuppressWarnings("unchecked")
	public GridAnnotatedBuilder<PedidoSugeridoBaseGridRow> getPedidosSugeridoBaseGridBuilder() {
		return getCastGrid(PedidoSugeridoBaseGridRow.class);
	}
	
	@SuppressWarnings("unchecked")
	public GridAnnotatedBuilder<RecepcionPedidoGridRow> getRecepcionPedidoGridBuilder() {
		return getCastGrid(RecepcionPedidoGridRow.class);
	}

	@SuppressWarnings("unchecked")
	public GridAnnotatedBuilder<IngresoDeFacturasBaseGridRow> getIngresoDeFacturasGridBuilder() {
		return getCastGrid(IngresoDeFacturasBaseGridRow.class);
	}

	@SuppressWarnings("unchecked")
	public GridAnnotatedBuilder<DevolucionesBaseGridRow> getDevolucionesGridBuilder() {
		return getCastGrid(DevolucionesBaseGridRow.class);
	}

	@SuppressWarnings("unchecked")
	public GridAnnotatedBuilder<IngresoDeFacturasBaseGridRow> getConsultaDePedidosGridRow() {
		return getCastGrid(IngresoDeFacturasBaseGridRow.class);
	}

	/**
	 * Returns the current grid cast to the requested row type only when its row class equals clazz
	 * exactly; a subclass, a superclass or no grid at all gives null. For example, with a grid
	 * built for RecepcionPedidoGridRow, getRecepcionPedidoGridBuilder returns it and
	 * getPedidosBaseGridBuilder returns null. getConsultaDePedidosGridRow checks the same class as
	 * getIngresoDeFacturasGridBuilder, so both return the same result.
	 */
	@SuppressWarnings("unchecked")
	private <T extends PedidosBaseGridRow> GridAnnotatedBuilder<T> getCastGrid(Class<T> clazz) {
		@SuppressWarnings("unchecked")
		GridAnnotatedBuilder<T> ret = (pedidosGrid != null && clazz.equals(pedidosGrid.getGridClass())) ? 
				(GridAnnotatedBuilder<T>) pedidosGrid : null;
		return ret;
	}
	
	public PedidosBaseGridRow getSelectedRow() {
		return pedidosGrid.getSelectedRow();
	}
	
	public void clearActiveGrid() {		
		this.pedidosGrid.removeAllRows();
		// The refresh makes the display show the now empty row set.
		this.pedidosGrid.refresh();
	}

	public void ordenarGridColumnaSeleccionada() {
		// A disposed grid is skipped, so sorting is a no-op between a dispose and the next build.
		if (pedidosGrid != null && !pedidosGrid.isDisposed()) {
			pedidosGrid.sortBySelectedColumnNoAcumulable();
		}
	}


	public void addPropertyChangeListener(PropertyChangeListener listener) {
		// Listeners are attached to whichever grid is current at call time, not to the view's own
		// propertyChangeSupport field, so a remove only takes effect while that same grid is still
		// installed.
		if (pedidosGrid != null && pedidosGrid.getPropertyChangeSupport() != null) {
			pedidosGrid.getPropertyChangeSupport().addPropertyChangeListener(listener);
		}
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
		if (pedidosGrid != null && pedidosGrid.getPropertyChangeSupport() != null) {
			pedidosGrid.getPropertyChangeSupport().removePropertyChangeListener(listener);
		}
	}

	@Override
	public String getWikiPerspectiveUrl() {
		
		return super.getWikiPerspectiveUrl();
	}

	@Override
	public String getWikiOperationUrl() {
		
		return super.getWikiOperationUrl();
	}

	public String getWikiViewUrl() {
		
		// This is a fixed view name, while the other wiki getters return the base class values
		// unchanged.
		return "Pedido";
	}

	@Override
	public String getWikiGridUrl() {
		
		return super.getWikiGridUrl();
	}

	@Override
	public String getWikiGridColumnUrl() {
		
		return super.getWikiGridColumnUrl();
	}

}
