/*
 * Shows a grid of images whose row type depends on the active image type, and lets a barcode
 * scanner set the name of a new product row. recargarGrillaYVistas builds the grid and registers
 * the view as its cell selection listener, and selection then publishes a ProductoSelectedEvent.
 * When agregarNuevoItemImagen adds a product row, a hidden text field is shown and given focus to
 * capture scanner keystrokes. A timed UI job leaves that mode again, while Enter stores the code
 * in pendingCode and readPendingCode applies it to the selected row. The fields pendingCode,
 * codeInsertionSync and txtCodigo are shared by the key listener, the Acknowledge callback and the
 * UI jobs.
 */
package com.brinovik.ftpos.plugin.imagen.views;

import com.brinovik.ftpos.commons.config.ApplicationConfigurations;
import com.brinovik.ftpos.commons.controls.IControlContributionCreationListener;
import com.brinovik.ftpos.commons.publisher.Publisher;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.grid.AbstractGridBuilder;
import com.brinovik.ftpos.grid.event.GridCellSelectionEvent;
import com.brinovik.ftpos.grid.event.GridCellSelectionEventListener;
import com.brinovik.ftpos.grid.exception.InvalidGridException;
import com.brinovik.ftpos.plugin.imagen.event.ImagenNombreProductoChange;
import com.brinovik.ftpos.plugin.imagen.event.ProductoOpen;
import com.brinovik.ftpos.plugin.imagen.event.ProductoSelectedEvent;
import com.brinovik.ftpos.plugin.imagen.views.grupo.GrupoGridBuilder;
import com.brinovik.ftpos.plugin.imagen.views.grupo.GrupoImagenGridRow;
import com.brinovik.ftpos.plugin.imagen.views.nodo.NodoGridBuilder;
import com.brinovik.ftpos.plugin.imagen.views.nodo.NodoImagenGridRow;
import com.brinovik.ftpos.plugin.imagen.views.producto.ProductoGridBuilder;
import com.brinovik.ftpos.plugin.imagen.views.producto.ProductoImagenGridRow;
import com.brinovik.ftweb.app.manager.Basic;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.imagen.modelo.TipoImagen;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.progress.UIJob;

public class SeleccionMultipleView extends
		ImagenControlledView<SeleccionMultipleView> implements
		GridCellSelectionEventListener<AbstractImagenGridRow<?>> {

	/**
	 * Returned by getId; setId ignores any value, so the view keeps this ID.
	 */
	public static String ID = "com.brinovik.ftpos.plugin.imagen.views.producto.seleccionmultipleview";

	/**
	 * Replaced on every call to recargarGrillaYVistas and null until the first build; most methods
	 * below call it without a null check.
	 */
	private AbstractImagenGridBuilder<? extends AbstractImagenGridRow<?>> grid;

	/**
	 * Selects the grid builder, and decides whether selection publishes the row's entity as a
	 * product.
	 */
	private TipoImagen tipoImagenActiva = null;

	private TipoImagenLabelControl tipoImagenLabelControl;
	private NodoImagenLabelControl nodoImagenLabelControl;
	private Nodo nodoImagen = null;

	//
	// INICIO - Funcionalidad para leer código de barras para un producto
	// ----------------------------------------------------------------------------------------------

	private Text txtCodigo;
	/**
	 * Text read when Enter is pressed; it is cleared only once readPendingCode applies it to a
	 * row.
	 */
	private String pendingCode;
	/**
	 * In milliseconds: the pause without keystrokes after which code mode ends.
	 */
	private static final int MAX_CODE_KEY_DELAY = 500;
	/**
	 * Token used as the job family of the pending timeout job, so that job can be cancelled; null
	 * when none is pending.
	 */
	private Object codeInsertionSync = null;
	private KeyListener codeKeyListener;

	// ----------------------------------------------------------------------------------------------
	// FIN - Funcionalidad para leer código de barras para un producto
	//

	public void create(Composite parent) {

		try {
			// If creation fails it is only logged, txtCodigo stays null and later code mode calls
			// would fail.
			txtCodigo = new Text(parent, SWT.NONE);
			txtCodigo.setFont(ApplicationConfigurations.FONT_SMALL);

			txtCodigo.setVisible(false);

		} catch (Exception e) {
			logger.error("Imposible crear el campo Text", e);
		}
	}

	public void init() {

		// The toolbar labels can be created after this view has state; these listeners reapply the
		// stored type and node when each label appears.
		tipoImagenLabelControl
				.setCreationListener(new IControlContributionCreationListener<TipoImagenLabelControl>() {

					@Override
					public void created(TipoImagenLabelControl control) {
						// Shows the active type again once the label control exists.
						if (tipoImagenActiva != null) {
							control.setText(tipoImagenActiva.getNombre());
						}
					}

				});

		nodoImagenLabelControl
				.setCreationListener(new IControlContributionCreationListener<NodoImagenLabelControl>() {

					@Override
					public void created(NodoImagenLabelControl control) {
						setNodoImagen(nodoImagen);
					}
				});
	}

	public String getId() {
		return ID;
	}

	public void setId(String id) {
		// NOP
	}

	/**
	 * Reconstruye la grilla según el tipo de imagen indicado
	 * 
	 * @param tipoImagen
	 */
	public void recargarGrillaYVistas(TipoImagen tipoImagen) {

		//
		// Si la grilla ya está creada se descarta
		//
		if (tipoImagenActiva != null && grid != null) {
			// The old grid is disposed so its widgets do not remain in the shared parent next to
			// the new one.
			grid.dispose();
			grid = null;
		}

		tipoImagenActiva = tipoImagen;

		//
		// Crear la nueva grilla
		//
		try {

			// For example, the product type ID gives a ProductoGridBuilder whose rows are
			// ProductoImagenGridRow.
			if (TipoImagen.TIPO_IMAGEN_PRODUCTO_ID.equals(tipoImagen.getId())) {

				grid = new ProductoGridBuilder(parent,
						ProductoImagenGridRow.class);

			} else if (TipoImagen.TIPO_IMAGEN_GRUPO_ID
					.equals(tipoImagenActiva.getId())) {

				grid = new GrupoGridBuilder(parent, GrupoImagenGridRow.class);

			} else if (TipoImagen.TIPO_IMAGEN_NODO_ID
					.equals(tipoImagenActiva.getId())) {

				grid = new NodoGridBuilder(parent, NodoImagenGridRow.class);

			}

			tipoImagenLabelControl.setText(tipoImagen.getNombre());

			grid.build();

			// Cell selections in the new grid reach selection() in this view.
			grid.addGridCellSelectionEventListener(this);

			if (TipoImagen.TIPO_IMAGEN_PRODUCTO_ID.equals(tipoImagen.getId())) {
				// Only product grids push ImagenNombreProductoChange, and only for a change of
				// "nombre" on a row whose entity has a non-null name.
				grid.getPropertyChangeSupport().addPropertyChangeListener(
						new PropertyChangeListener() {

							@Override
							public void propertyChange(PropertyChangeEvent evt) {
								String propertyName = evt.getPropertyName();

								ProductoImagenGridRow row = (ProductoImagenGridRow) evt
										.getSource();

								if (propertyName.equals("nombre")
										&& row.getRowEntity() != null
										&& row.getRowEntity().getNombre() != null) {

									Publisher
											.pushEvent(new ImagenNombreProductoChange(
													row));

								}
							}
						});
			}

			// Relayout so the newly built grid gets space in the parent.
			parent.layout();

		} catch (InvalidGridException e) {
			logger.error(e.getMessage(), e);
		}
	}

	public AbstractImagenGridRow<?> agregarNuevoItemImagen(
			final ProductoImagenGridRow newRow) {

		//
		// Initialize the code insertion process because the Product insertion
		// will activate the Acknowledge
		//
		setInsertCodeMode(true);

		// If addRow returns null, the method returns null and code mode stays active until its
		// timeout ends it.
		final AbstractImagenGridRow<?> nuevaFila = (AbstractImagenGridRow<?>) grid
				.addRow(newRow);

		if (nuevaFila != null) {

			// Runs once the name cell is selected: a code already read while the grid was not
			// ready is applied now; if the field is hidden or empty, the name cell is opened for
			// manual editing and code mode ends; if characters are still arriving, the key
			// listener and timer finish the job.
			grid.selectCell(nuevaFila, "nombre",
					new AbstractGridBuilder.Acknowledge() {
						public void done() {
							if (pendingCode != null && !pendingCode.isEmpty()) {
								readPendingCode();

							} else if (!isInsertingCode()) {
								grid.edit(nuevaFila, "nombre", null);

								setInsertCodeMode(false);
							}
						};
					});

			return nuevaFila;
		}

		return null;
	}

	private boolean isInsertingCode() {

		// True only while code mode is shown and some characters have already arrived.
		if (txtCodigo.isVisible() && !txtCodigo.getText().isEmpty()) {
			return true;
		}

		return false;
	}

	@Override
	public void selection(
			GridCellSelectionEvent<AbstractImagenGridRow<?>> event) {

		AbstractImagenGridRow<?> row = event.getRow();

		// Agregar selección manual a la grilla
		grid.selectRow(row);

		logger.trace("Se seleccionó ítem en la grilla de selección múltiple: "
				+ row.getRowEntity());

		// Other image types publish null, so listeners get no product for non-product rows.
		if (TipoImagen.TIPO_IMAGEN_PRODUCTO_ID.equals(tipoImagenActiva.getId())) {
			publicarSeleccionProducto((Producto) row.getRowEntity());
		} else {
			publicarSeleccionProducto(null);
		}
	}

	public void publicarSeleccionProducto(Producto productoSeleccionado) {
		Publisher.pushEvent(new ProductoSelectedEvent(productoSeleccionado));
	}

	public void onActivation() {
		parent.layout();
	}

	public void onDeactivation() {

		parent.layout();
	}

	public void addRow(AbstractImagenGridRow<?> newRow) {
		grid.addRow(newRow);
	}

	public AbstractImagenGridRow<?> getSelectedRow() {
		return (AbstractImagenGridRow<?>) grid.getSelectedRow();
	}

	public void removeRow(AbstractImagenGridRow<?> selected) {
		grid.removeRow(selected);
	}

	public void removeAllRows() {
		grid.removeAllRows();
	}

	public List<Producto> getProductos() {
		List<Producto> productos = new ArrayList<Producto>();
		List<? extends AbstractImagenGridRow<?>> rows = grid.getGridRows();
		for (AbstractImagenGridRow<?> row : rows) {
			// The cast assumes a product grid; getItems casts to Basic instead.
			productos.add((Producto) row.getRowEntity());
		}
		return productos;
	}

	public List<Basic> getItems() {
		List<Basic> items = new ArrayList<Basic>();
		List<? extends AbstractImagenGridRow<?>> rows = grid.getGridRows();
		for (AbstractImagenGridRow<?> row : rows) {
			items.add((Basic) row.getRowEntity());
		}
		return items;
	}

	/**
	 * Returns 0 before any grid is built.
	 */
	public int getItemsCount() {
		if (grid != null && grid.getGridRows() != null) {
			return grid.getGridRows().size();
		}
		return 0;
	}

	public TipoImagenLabelControl getTipoImagenLabelControl() {
		return tipoImagenLabelControl;
	}

	public void setTipoImagenLabelControl(
			TipoImagenLabelControl tipoImagenLabelControl) {
		this.tipoImagenLabelControl = tipoImagenLabelControl;
	}

	public NodoImagenLabelControl getNodoImagenLabelControl() {
		return nodoImagenLabelControl;
	}

	public void setNodoImagenLabelControl(
			NodoImagenLabelControl nodoImagenLabelControl) {
		this.nodoImagenLabelControl = nodoImagenLabelControl;
	}

	private void setInsertCodeMode(boolean active) {

		// The text is cleared on entering and on leaving, so leftover characters are never read as
		// a new code.
		txtCodigo.setText("");

		if (active) {
			txtCodigo.setVisible(true);
			txtCodigo.setFocus();
			// Uses the same cached listener instance, so the removeKeyListener call below detaches
			// exactly this one.
			txtCodigo.addKeyListener(getCodeKeyListener());

			resetCodeInsertionDelay();

		} else {
			txtCodigo.setVisible(false);
			txtCodigo.removeKeyListener(getCodeKeyListener());
		}

	}

	/**
	 * Created once and reused, because removeKeyListener needs the same instance that was added.
	 */
	private KeyListener getCodeKeyListener() {

		if (codeKeyListener == null) {
			codeKeyListener = new KeyAdapter() {
				public void keyReleased(KeyEvent e) {

					// Enter ends a scan; if the grid is not ready, the code stays pending until
					// the Acknowledge callback reads it.
					if (e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR) {

						pendingCode = txtCodigo.getText();

						logger.trace("Se ingresó código de barras: "
								+ pendingCode);

						if (grid.isReady()) {
							readPendingCode();
						}

					} else {
						// Any other key restarts the timeout, so a scanner typing quickly keeps
						// code mode open.
						resetCodeInsertionDelay();
					}

				};
			};
		}
		return codeKeyListener;
	}

	/**
	 * Reinicia la espera tras la cual se sale del modo de ingreso de código
	 */
	private void resetCodeInsertionDelay() {
		if (codeInsertionSync != null) {
			// Cancels the previous timeout job, found through its family token.
			Job.getJobManager().cancel(codeInsertionSync);
		}

		codeInsertionSync = new Object();

		// Example: keys at 0, 100 and 200 ms with no Enter; the last reset schedules this job for
		// 700 ms, when the field is hidden and cleared.
		final UIJob uiJob = new UIJob("Wait") {

			@Override
			public IStatus runInUIThread(IProgressMonitor monitor) {

				setInsertCodeMode(false);

				codeInsertionSync = null;

				return Status.OK_STATUS;
			}

			protected void canceling() {
				codeInsertionSync = null;
			};

			@Override
			public boolean belongsTo(Object family) {
				// Matches only the current token, so the cancel above affects only the latest
				// timeout job.
				if (codeInsertionSync != null
						&& family.equals(codeInsertionSync)) {
					return true;
				}
				return false;
			}
		};
		uiJob.schedule(MAX_CODE_KEY_DELAY);
	}

	/**
	 * Aplica el código leído como nombre de la fila seleccionada
	 */
	private void readPendingCode() {

		// Runs as a UI job, after the current key or acknowledge handling has returned.
		final UIJob uiJob = new UIJob("Wait") {

			@Override
			public IStatus runInUIThread(IProgressMonitor monitor) {
				monitor.beginTask("wait", IProgressMonitor.UNKNOWN);

				// Assumes the selected row is a product row.
				ProductoImagenGridRow row = (ProductoImagenGridRow) grid
						.getSelectedRow();

				if (row != null) {

					String oldValue = row.getNombre();
					String newValue = pendingCode;

					if (newValue != null && !newValue.isEmpty()) {

						// Cleared before applying, so a later Acknowledge callback does not apply
						// the same code twice.
						pendingCode = null;

						// Keeps the previous name on the row before it is overwritten.
						row.setNombreProductoOld(oldValue);
						row.setNombre(newValue);

						setInsertCodeMode(false);

						Publisher.pushEvent(new ProductoOpen(row));
					}
				}

				monitor.done();
				return Status.OK_STATUS;
			}
		};

		uiJob.schedule();
	}

	/**
	 * Selects the row and the given cell, then publishes the row's entity as the selected product.
	 */
	public void select(ProductoImagenGridRow row, String propertyName) {
		grid.selectRow(row);
		grid.selectCell(row, propertyName);

		publicarSeleccionProducto(row.getRowEntity());
	}

	@Override
	public void setFocus() {
		grid.forceFocus();
	}

	public void refresh() {
		grid.refresh();
	}

	public Nodo getNodoImagen() {
		return nodoImagen;
	}

	public void setNodoImagen(Nodo nodoImagen) {
		// Stored first so the creation listener can reapply it if the label does not exist yet;
		// null restores the label's default text.
		this.nodoImagen = nodoImagen;

		if (nodoImagen != null) {
			nodoImagenLabelControl.setText("NODO IMAGEN: "
					+ nodoImagen.getNombre());
		} else {
			nodoImagenLabelControl.setDefaultText();
		}
	}
}
