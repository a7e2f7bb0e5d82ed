/*
 * Lets the user enter traceable units for the items of a stock receipt in a maximized OK/Cancel
 * dialog, working either by lot (lot and expiry) or by Datamatrix (GTIN, serial, lot and expiry),
 * as chosen by the static isLote flag. On creation the grid gets one row per trace event already
 * on each item, capped by the item quantity, and can also get blank rows. Rows are added by hand,
 * by a hidden capture control that listens for scanner keys, or by picking units in a search
 * dialog, and each added row also adds a trace event to its item. On OK, rows are checked for
 * completeness, duplicates and, in lot mode, quantity sums, expiry dates are confirmed, and the
 * rows go to TzHelper.procesarTzLotes. myShow runs the search first, then creates the controls and
 * listeners, then adds the chosen units and opens the dialog. isLote and datamatrixKeyListener are
 * static, so every instance shares them.
 */
package com.brinovik.ftpos.commons.dialog.lote;

import com.ia.wf.forms.MessagesManager;
import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.ftpos.commons.GUIHelper;
import com.brinovik.ftpos.commons.RCPUtils;
import com.brinovik.ftpos.commons.config.ApplicationConfigurations;
import com.brinovik.ftpos.commons.dialog.AbstractOkCancelFTPosDialog;
import com.brinovik.ftpos.commons.dialog.OptionDialog;
import com.brinovik.ftpos.commons.dialog.lote.IngresoTzDialog.Origen;
import com.brinovik.ftpos.commons.dialog.lote.TzIngresoGridRow.UTExistenteEnum;
import com.brinovik.ftpos.commons.dialog.lote.ValidarVencimientoCartel.Resultado;
import com.brinovik.ftpos.commons.notifier.NotificationType;
import com.brinovik.ftpos.commons.notifier.NotifierDialog;
import com.brinovik.ftpos.commons.trazabilidad.DatamatrixKeyListener;
import com.brinovik.ftpos.commons.trazabilidad.DatosTrazabilidad;
import com.brinovik.ftpos.commons.trazabilidad.IDatamatrixReaderCallback;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.grid.GridAnnotatedBuilder;
import com.brinovik.ftpos.grid.exception.InvalidGridException;
import com.brinovik.ftpos.trazabilidad.IUnidadTrazableManager;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftweb.app.CommonDataProvider;
import com.brinovik.ftweb.trazabilidad.modelo.EventoTrazabilidad;
import com.brinovik.ftweb.trazabilidad.modelo.UnidadTrazable;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * Dialogo que permite el ingreso de las unidades trazables para una recepcion por stock
 */
public class IngresoTzStockDialog extends AbstractOkCancelFTPosDialog {

	/**
	 * Componente visual de la grilla
	 */
	protected GridAnnotatedBuilder<TzIngresoGridRow> searchGrid;
	/**
	 * Receipt items. Every grid row points to one of them, and adding or deleting rows also
	 * changes the trace event lists of these items.
	 */
	private final List<ItemValor> items;
	private final ICoreManager coreManager;
	private final IUnidadTrazableManager managerUT;
	private List<TzIngresoGridRow> lotes;
	/**
	 * Identificador para añadir un producto manualmente.
	 * 
	 */
	private static final int ID_BTN_INS = 100;
	/**
	 * Identificador para borrar una fila de la grilla ingresada.
	 * 
	 */
	private static final int ID_BTN_DEL = 101;
	/**
	 * Identificador para buscar lotes en una grilla.
	 * 
	 */
	private static final int ID_BTN_SEARCH = 111;

	/**
	 * Items correspondientes al comprobante origen; en el ingreso por stock no hay comprobante origen.
	 */
	private final List<ItemValor> itemsCompOriginal = null;

	/**
	 * Boolean para definir si en el dialogo se muestra la informacion de Datamatrix o lotes
	 *
	 */
	public static boolean isLote;

	/**
	 * Indica si al crear el dialogo se agregan filas nuevas con ET vacios
	 *
	 */
	private final boolean crearNuevoET;

	/**
	 * Rebuilt on each search so that agregarLotesSel can find the item for a selected unit by its
	 * product. If two items share a product, the later item overwrites the earlier one.
	 */
	Map<Producto, ItemValor> mapPrdItemValor = new HashMap<Producto, ItemValor>();

	/**
	 * Static and shared by all instances. agregarControlTrazabilidad creates it lazily, and
	 * activateCaptureMode disposes it and sets it back to null.
	 */
	private static DatamatrixKeyListener datamatrixKeyListener;

	/**
	 * Small hidden composite made by crearCaptureControl. It takes keyboard focus while capture
	 * mode is active, so scanner keystrokes reach the Datamatrix listener.
	 */
	protected Control captureControl = null;

	/**
	 * Passed to TzHelper.emitirSonidoSiDesdeLectorBarras both in myShow and in open.
	 */
	protected Boolean desdeLectorBarras = false;

	/**
	 * Unidades trazables de la grilla origen, usadas al obtener o crear la unidad trazable de cada fila.
	 */
	protected List<UnidadTrazable> utGrillaOrigen = null;

	/**
	 * isLote is static, so building a new instance switches lot or Datamatrix mode for every live
	 * instance. utGrilla is later used to find or create the unit for each new row.
	 */
	public IngresoTzStockDialog(final Shell parentShell, final IUnidadTrazableManager unidadTrazableManager,
	        final ICoreManager coreManager, final List<ItemValor> items, final boolean tzLote, final boolean crearNuevoET,
	        final Boolean desdeLectorBarras, final List<UnidadTrazable> utGrilla) {
		super(parentShell);
		setForceMaximizedWindow(true);
		this.items = items;
		managerUT = unidadTrazableManager;
		this.coreManager = coreManager;
		isLote = tzLote;
		this.crearNuevoET = crearNuevoET;
		this.desdeLectorBarras = desdeLectorBarras;
		utGrillaOrigen = utGrilla;
	}

	/**
	 * Builds the grid so it spans both columns of a two-column layout, and fills it from the
	 * items' existing trace events. It then may add blank rows and creates the capture control. A
	 * grid definition error is rethrown as a RuntimeException.
	 */
	@Override
	protected void createDialogAreaControls(final Composite composite) {
		try {
			searchGrid = new GridAnnotatedBuilder<TzIngresoGridRow>(composite, TzIngresoGridRow.class);
			searchGrid.build();
			searchGrid.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true, 2, 1));
			composite.setLayout(new GridLayout(2, false));
			final List<TzIngresoGridRow> rows = new ArrayList<TzIngresoGridRow>();

			for (final ItemValor item : items) {
				// Has managerUT initialize the item's event list and the product's codes before
				// the loops below read them.
				managerUT.initialize(item, item.getEventosTrazabilidad());
				if (item.getProducto() != null) {
					managerUT.initialize(item.getProducto(), item.getProducto().getCodigosProducto());
				}
				// Item quantity for stock origin. itemsCompOriginal is null here because a stock
				// receipt has no source voucher.
				BigDecimal cantidad =
				        TzHelper.obtenerCantidadItem(item, Origen.STOCK, itemsCompOriginal,
				                coreManager.getItemValorManager());
				/**
				 * Si el item tiene un ET unico, lo pasamos a la lista de ET
				 */
				if (item.getEventoTrazabilidad() != null) {
					// Turns a single attached event into an entry of the event list: a new event
					// with the same unit is added and the single field is cleared, so the loop
					// below also makes a row for it.
					final EventoTrazabilidad et = item.addEventoTrazabilidad(null);
					et.setUnidadTrazable(item.getEventoTrazabilidad().getUnidadTrazable());
					item.setEventoTrazabilidad(null);
				}
				// Row count before this item, so the cap below only counts rows of the current
				// item. For example, with quantity 3 and 5 events that have units, only the first
				// 3 become rows.
				final int filasPrevias = rows.size();
				// ET por unidad trazable
				for (final EventoTrazabilidad evento : item.getEventosTrazabilidad()) {
					if (evento.getUnidadTrazable() != null) {
						// With a zero quantity no cap is applied and every event with a unit
						// becomes a row.
						if (BigDecimalUtils.nonZero(cantidad)) {
							// Limitar la cantidad de filas a la cantidad del item
							if (rows.size() - filasPrevias == cantidad.intValue()) {
								break;
							}
						}
						// The row gets the item quantity and, as its selected quantity, the
						// quantity of the event.
						final TzIngresoGridRow row =
						        new TzIngresoGridRow(item, evento.getUnidadTrazable(), cantidad, evento.getCantidad());
						/* sin vencimiento cargado, la fila queda editable */
						if (evento.getUnidadTrazable().getVencimiento() == null) {
							row.setEditable(true);
						}
						// Fills the row's stock and existence columns from any matching unit
						// already entered.
						actualizarColumnaUTExistente(row);
						rows.add(row);
					}
				}
			}
			searchGrid.setGridRows(rows);
			if (rows.size() > 0) {
				searchGrid.selectCell(searchGrid.getLastRow());
				searchGrid.forceFocus();
			}

			// In lot mode an item gets one blank row only if it has none. In Datamatrix mode blank
			// rows are added up to the item quantity, e.g. quantity 4 with 1 blank adds 3. Each
			// agregarRow call still passes validarCantRecibida, so fewer rows may be added.
			if (crearNuevoET) {
				for (final ItemValor item : items) {
					final int cantItem =
					        TzHelper.obtenerCantidadItem(item, Origen.STOCK, itemsCompOriginal,
					                coreManager.getItemValorManager()).intValue();
					final int cantBlancos = TzHelper.cantBlancos(item);

					if (isLote) {
						if (cantBlancos == 0) {
							agregarRow(item);
						}

					} else {
						if (cantBlancos < cantItem) {
							for (int i = cantBlancos; i < cantItem; ++i) {
								agregarRow(item);
							}
						}
					}
				}
			}

			// Created after the grid so it is the last cell of the layout. It must exist before
			// activateCaptureMode is used.
			crearCaptureControl(composite);

			searchGrid.refresh();

		} catch (final InvalidGridException e) {
			throw new RuntimeException(e);
		}

	}

	/**
	 * INS starts scanner capture in Datamatrix mode, or adds a row in lot mode. DEL deletes the
	 * selected row after confirmation. SEARCH opens the unit search and adds what is chosen.
	 */
	@Override
	protected void resolveCustomButtonPressed(final int buttonId) {

		switch (buttonId) {
			case ID_BTN_INS:
				if (!isLote) {
					// When the scan finishes, the DatamatrixKeyListener callbacks fill the
					// selected row or add a new row.
					activateCaptureMode(true);

				} else {
					agregarRow(null);
				}
				break;
			case ID_BTN_DEL:
				eliminarRow();
				break;
			case ID_BTN_SEARCH:
				final List<TzSearchGridRow> lotesSel = buscarUTProducto(false);
				agregarLotesSel(lotesSel);
				break;
		}

	}

	/**
	 * Collects one product per item and rebuilds mapPrdItemValor. It opens TzSearchDialog only
	 * when managerUT reports more than zero units for those products. It returns the accumulated
	 * rows on return code 0, and null when the search is cancelled or no units exist.
	 */
	private List<TzSearchGridRow> buscarUTProducto(final boolean openWindow) {

		final List<Producto> productos = new ArrayList<Producto>();
		mapPrdItemValor.clear();
		for (final ItemValor item : items) {
			productos.add(item.getProducto());
			mapPrdItemValor.put(item.getProducto(), item);
		}

		final Long cantidadUTPorProductos = managerUT.getCantidadUnidadesTrazablesPorProductos(productos);
		// True only when the count is greater than zero.
		if (Long.valueOf(0).compareTo(cantidadUTPorProductos) < 0) {
			final TzSearchDialog loteSearchDialog =
			        new TzSearchDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), managerUT,
			                coreManager, productos);
			loteSearchDialog.myShow();

			if (loteSearchDialog.getReturnCode() == 0) {
				return loteSearchDialog.getRowsAcumuladasTz();
			}
		} else {
			NotifierDialog.notify("@@Search", "@@ThereAreNoTraceableUnitsForTheSelectedProducts",
			        NotificationType.WARN);
		}
		return null;
	}

	/**
	 * Does nothing for a null or empty selection. When an item's existing plus selected quantities
	 * exceed its quantity, or a selected unit is already in the grid, a warning is shown and the
	 * units are still added, but with a selected quantity of zero. Example: item quantity 5, 3
	 * already in grid, 4 selected gives 7 > 5, so rows are added with 0.
	 */
	private void agregarLotesSel(final List<TzSearchGridRow> lotesSeleccionados) {

		boolean agregarLotesConCantidad = true;
		if (lotesSeleccionados != null && lotesSeleccionados.size() > 0) {
			// Runs before the totals, so the totals are taken over the grid without the blank rows
			// it removes.
			limpiarFilasVacias(lotesSeleccionados);
			for (final ItemValor item : items) {
				final int cantTotal =
				        cantidadLoteProducto(item.getProducto()) + cantidadLotesSelProducto(item.getProducto(),
				                lotesSeleccionados);
				final BigDecimal cantidad =
				        TzHelper.obtenerCantidadItem(item, Origen.STOCK, itemsCompOriginal,
				                coreManager.getItemValorManager());
				if (cantTotal > cantidad.intValue()) {
					agregarLotesConCantidad = false;
					NotifierDialog.notify("@@Validation", MessagesManager.tra("@@ProductExceedsQuantityReceived",
					        new String[] { item.getProducto().getNombre() }), NotificationType.WARN);
					// Stops at the first item over its quantity, so only one warning is shown.
					break;
				}
			}

			if (loteRepetido(lotesSeleccionados)) {
				agregarLotesConCantidad = false;
				NotifierDialog.notify("@@Validation", "@@RepeatedRowsWereEntered", NotificationType.WARN);
			}

			// Each selected unit becomes a row for the item that mapPrdItemValor maps to the
			// unit's product, with that item's quantity.
			for (final TzSearchGridRow rowSel : lotesSeleccionados) {
				if ((rowSel.getUnidadTrazable() != null) && (rowSel.getUnidadTrazable().getProducto() != null)) {
					managerUT.initialize(rowSel.getUnidadTrazable().getProducto(), rowSel.getUnidadTrazable()
					        .getProducto().getCodigosProducto());
				}
				BigDecimal cantidadSeleccionada = BigDecimal.ZERO;
				if (agregarLotesConCantidad) {
					cantidadSeleccionada = rowSel.getCantidadSeleccionada();
				}
				final TzIngresoGridRow rowLote =
				        new TzIngresoGridRow(mapPrdItemValor.get(rowSel.getUnidadTrazable().getProducto()),
				                rowSel.getUnidadTrazable(), TzHelper.obtenerCantidadItem(mapPrdItemValor.get(rowSel
				                        .getUnidadTrazable().getProducto()), Origen.STOCK, itemsCompOriginal,
				                        coreManager.getItemValorManager()), cantidadSeleccionada);
				// Lot, expiry and codes come from an existing unit, so the row is locked.
				rowLote.setEditable(false);
				searchGrid.addRow(rowLote);
				actualizarColumnaUTExistente(rowLote);
			}
			searchGrid.selectCell(searchGrid.getLastRow());
			searchGrid.forceFocus();
		}
	}

	/**
	 * Lot mode removes every row with an empty lot and no expiry whose product appears in the
	 * selection. Datamatrix mode removes rows with an empty lot, no expiry and blank GTIN and
	 * serial, whatever their product. It stops once the number removed equals the running count of
	 * product matches seen so far.
	 */
	private void limpiarFilasVacias(final List<TzSearchGridRow> lotesSeleccionados) {
		final List<TzIngresoGridRow> list = searchGrid.getGridRows();
		if (isLote) {
			boolean selPrd;
			for (final TzIngresoGridRow item : list) {
				selPrd = false;
				for (final TzSearchGridRow loteSel : lotesSeleccionados) {
					if (item.getProducto().equals(loteSel.getUnidadTrazable().getProducto())) {
						selPrd = true;
						break;
					}
				}

				if (selPrd && item.getLote().isEmpty() && (item.getFechaVencimiento() == null)) {
					searchGrid.removeRow(item);
				}
			}
		} else {
			int cantSel = 0;
			int cantDlt = 0;
			for (final TzIngresoGridRow item : list) {
				for (final TzSearchGridRow loteSel : lotesSeleccionados) {
					if (item.getProducto().equals(loteSel.getUnidadTrazable().getProducto())) {
						cantSel++;
					}
				}
				if (item.getLote().isEmpty() && (item.getFechaVencimiento() == null)
				        && StringUtils.isBlank(item.getGtin()) && StringUtils.isBlank(item.getSerie())) {
					searchGrid.removeRow(item);
					cantDlt++;
					if (cantDlt == cantSel) {
						break;
					}
				}
			}
		}
	}

	@Override
	protected void createCustomButtonsForButtonBar(final Composite parent) {
		// Binds the Insert, Delete and F4 keys to the three custom buttons.
		createFTPosButton(parent, ID_BTN_INS, "INSERTAR", "INS", SWT.NONE, SWT.INSERT);
		createFTPosButton(parent, ID_BTN_DEL, "ELIMINAR", "DEL", SWT.NONE, SWT.DEL);
		createFTPosButton(parent, ID_BTN_SEARCH, "BUSCAR", "F4", SWT.NONE, SWT.F4);
	}

	/**
	 * With an item, adds a blank row for it only if its product still has room under the item
	 * quantity. With null, bases the row on the selected row, then on the last row, and if the
	 * grid is empty on the first item, which skips the room check. Every new row is editable, has
	 * no existence mark, and is selected and focused.
	 */
	public void agregarRow(final ItemValor item) {
		TzIngresoGridRow rowLote = null;
		if (item != null) {
			if (validarCantRecibida(item)) {
				if (item.getProducto() != null) {
					managerUT.initialize(item.getProducto(), item.getProducto().getCodigosProducto());
				}
				rowLote = new TzIngresoGridRow(item, null, TzHelper.obtenerCantidadItem(item, Origen.STOCK,
				        itemsCompOriginal, coreManager.getItemValorManager()), null);
				// Links the new row to a unit and registers a trace event for it on the item.
				agregarETItem(rowLote, item);
			}

		} else {
			TzIngresoGridRow row = searchGrid.getSelectedRow();
			if (row == null) {
				row = searchGrid.getLastRow();
			}
			if (row == null) {
				if (items != null && (items.size() > 0)) {
					rowLote =
					        new TzIngresoGridRow(items.get(0), null, TzHelper.obtenerCantidadItem(items.get(0),
					                Origen.STOCK, itemsCompOriginal, coreManager.getItemValorManager()), null);
					agregarETItem(rowLote, items.get(0));
				}
			} else {
				if (validarCantRecibida(row.getItemValor())) {
					rowLote =
					        new TzIngresoGridRow(row.getItemValor(), null, TzHelper.obtenerCantidadItem(
					                row.getItemValor(), Origen.STOCK, itemsCompOriginal,
					                coreManager.getItemValorManager()), null);
					agregarETItem(rowLote, row.getItemValor());
				} else {
					NotifierDialog.notify("@@Validation", MessagesManager.tra("@@ProductExceedsQuantityReceived",
					        new String[] { row.getItemValor().getProducto().getNombre() }), NotificationType.WARN);
				}
			}
		}
		// rowLote stays null when there was no room or there are no items, and then nothing is
		// added.
		if (rowLote != null) {
			rowLote.setEditable(true);
			rowLote.setUTExistente(null);
			searchGrid.addRow(rowLote);
			searchGrid.selectCell(rowLote);
			searchGrid.forceFocus();
		}
	}

	/**
	 * Gets or creates the unit for the row through TzHelper, using utGrillaOrigen, and adds the
	 * row's stock to the unit's stock, taking a null stock as the starting value. For example,
	 * unit stock 2 plus row stock 1 gives 3. A new event on the item then points to the unit, and
	 * the row keeps the same unit.
	 */
	private void agregarETItem(final TzIngresoGridRow rowLote, final ItemValor item) {
		final UnidadTrazable ut = TzHelper.obtenerOCrearUnidadTrazable(rowLote, utGrillaOrigen,
		        coreManager.getItemValorManager().getProductoManager());
		CommonDataProvider.getInstance().setCommonData(ut);
		if (ut.getStock() == null) {
			ut.setStock(rowLote.getStock());
		} else {
			ut.setStock(ut.getStock().add(rowLote.getStock()));
		}
		final EventoTrazabilidad et = item.addEventoTrazabilidad(null);
		et.setUnidadTrazable(ut);
		rowLote.setUnidadTrazable(ut);
	}

	/**
	 * True while the selected quantities for the product stay below the integer part of the item
	 * quantity. For example, with quantity 3, rows summing to 2 give true and rows summing to 3
	 * give false.
	 */
	private boolean validarCantRecibida(final ItemValor itemValor) {
		final BigDecimal cantidad =
		        TzHelper.obtenerCantidadItem(itemValor, Origen.STOCK, itemsCompOriginal,
		                coreManager.getItemValorManager());
		return cantidadLoteProducto(itemValor.getProducto()) < cantidad.intValue();
	}

	/**
	 * Compares by product, not by item, so rows of other items with the same product are counted
	 * too. Each row adds its integer part, so 1.5 counts as 1.
	 */
	private int cantidadLoteProducto(final Producto producto) {
		int cant = 0;
		final List<TzIngresoGridRow> list = searchGrid.getGridRows();
		for (final TzIngresoGridRow item : list) {
			if (item.getProducto().equals(producto)) {
				cant += item.getCantidadSeleccionada().intValue();
			}
		}
		return cant;
	}

	/**
	 * Same integer sum as cantidadLoteProducto, but over the rows selected in the search.
	 */
	private int cantidadLotesSelProducto(final Producto producto,
	        final List<TzSearchGridRow> lotesSeleccionados) {
		int cantSel = 0;
		for (final TzSearchGridRow rowSel : lotesSeleccionados) {
			if (rowSel.getUnidadTrazable().getProducto().equals(producto)) {
				cantSel += rowSel.getCantidadSeleccionada().intValue();
			}
		}
		return cantSel;
	}

	/**
	 * Acts only when a row is selected and the user confirms. It removes the first event of the
	 * row's item whose unit equals the row's unit, then removes the row and selects the last
	 * remaining row.
	 */
	public void eliminarRow() {
		if (searchGrid.getSelectedRow() != null) {
			final boolean eliminar = OptionDialog.openQuestion("Eliminar lote", "\u00bfDesea eliminar el lote seleccionado?");
			if (eliminar) {
				final TzIngresoGridRow row = searchGrid.getSelectedRow();
				EventoTrazabilidad etEliminar = null;
				for (final EventoTrazabilidad et : row.getItemValor().getEventosTrazabilidad()) {
					if (et.getUnidadTrazable().equals(row.getUnidadTrazable())) {
						etEliminar = et;
						break;
					}
				}
				if (etEliminar != null) {
					row.getItemValor().getEventosTrazabilidad().remove(etEliminar);
				}
				searchGrid.removeSelectedRow();
				searchGrid.selectCell(searchGrid.getLastRow());
				searchGrid.forceFocus();
			}
		}
	}

	/**
	 * Checks run in this order, and the first failure keeps the dialog open: the row checks, then
	 * the expiry confirmation unless it was already dismissed, then processing of the rows, then
	 * closing.
	 */
	@Override
	protected void okPressed() {
		if (lotesValidos()) {
			if (!noVolverAPreguntar) {
				if (!validarFechasVencimiento()) {
					return;
				}
			}
			// Hands over a copy of the grid rows together with the items and the source units.
			TzHelper.procesarTzLotes(isLote, new ArrayList<TzIngresoGridRow>(searchGrid.getGridRows()), items,
			        utGrillaOrigen, coreManager.getItemValorManager().getProductoManager());

			super.okPressed();
		}
	}

	/**
	 * Once set, later OK presses skip the expiry confirmation. The public setter lets a caller
	 * preset it.
	 */
	private boolean noVolverAPreguntar = false;

	public boolean isNoVolverAPreguntar() {
		return this.noVolverAPreguntar;
	}

	public void setNoVolverAPreguntar(final boolean noVolverAPreguntar) {
		this.noVolverAPreguntar = noVolverAPreguntar;
	}

	/**
	 * Ver si hay que avisar por productos por vencer. Si hay que corregir, se coloca el cursor en la
	 * fecha de vencimiento de la fila a corregir.
	 * 
	 * @return True si puede continuar la confirmacion del dialogo, False si hay que cancelar para
	 *         corregir la fecha.
	 */
	private boolean validarFechasVencimiento() {
		// The don't-ask-again answer is kept even when a date must be corrected.
		final Resultado<TzIngresoGridRow> r = ValidarVencimientoCartel.validar(searchGrid.getGridRows());
		if (r.noVolverAPreguntar) {
			noVolverAPreguntar = true;
		}

		if (!r.debeCorregir()) {
			return true;
		} else {
			// Puts the cursor on the expiry cell of the row to correct.
			this.searchGrid.selectCell(r.filaParaCorregir, "fechaVencimiento");
			this.searchGrid.forceFocus();
		}

		return false;
	}

	/**
	 * Shows one error for the first failing check: incomplete data, repeated rows, then, in lot
	 * mode only, a sum over the item quantity, then a sum not equal to it. The two quantity
	 * helpers return true when the rule holds.
	 */
	private boolean lotesValidos() {
		boolean valido = true;
		final List<TzIngresoGridRow> list = searchGrid.getGridRows();
		for (final TzIngresoGridRow row : list) {
			if (!loteValido(row)) {
				valido = false;
				break;
			}
		}
		if (!valido) {
			NotifierDialog.notify("@@Validation", "@@YouMustCompleteAllData", NotificationType.ERROR);
			return false;
		}
		if (lotesRepetidos(list)) {
			NotifierDialog.notify("@@Validation", "@@RepeatedRowsWereEntered", NotificationType.ERROR);
			return false;
		}
		if (isLote && !cantidadTotalSuperaItem(list)) {
			NotifierDialog.notify("@@Validation",
			        "@@TheSumOfTheQuantitiesEnteredExceedsTheQuantityOfTheProduct",
			        NotificationType.ERROR);
			return false;
		}
		if (isLote && !cantidadTotalDifiereItem(list)) {
			NotifierDialog.notify("@@Validation",
			        "@@TheSumOfTheQuantitiesEnteredIsNotEqualToTheQuantityOfTheProduct",
			        NotificationType.ERROR);
			return false;
		}
		return true;
	}

	/**
	 * Rows are matched to items by item equality. Returns false as soon as a running sum passes
	 * the item quantity. For example, quantity 5 with rows 2, 2, 2 gives 2, 4, then 6 > 5, so
	 * false.
	 */
	private boolean cantidadTotalSuperaItem(final List<TzIngresoGridRow> list) {
		BigDecimal suma;
		for (final ItemValor item : items) {
			suma = BigDecimal.ZERO;
			for (final TzIngresoGridRow row : list) {
				if (item.equals(row.getItemValor())) {
					suma = suma.add(row.getCantidadSeleccionada());
					if (BigDecimalUtils.biggerThan(suma, TzHelper.obtenerCantidadItem(item, Origen.STOCK,
					        itemsCompOriginal, coreManager.getItemValorManager()))) {
						return false;
					}
				}
			}
		}
		return true;
	}

	/**
	 * Only items flagged with isControlarCantidadTZ are checked. For example, quantity 5 with rows
	 * summing to 4 differs, so false.
	 */
	private boolean cantidadTotalDifiereItem(final List<TzIngresoGridRow> list) {
		BigDecimal suma;
		for (final ItemValor item : items) {
			if (!item.isControlarCantidadTZ()) {
				continue;
			}
			suma = BigDecimal.ZERO;
			for (final TzIngresoGridRow row : list) {
				if (item.equals(row.getItemValor())) {
					suma = suma.add(row.getCantidadSeleccionada());
				}
			}
			if (BigDecimalUtils.different(suma, TzHelper.obtenerCantidadItem(item, Origen.STOCK,
			        itemsCompOriginal, coreManager.getItemValorManager()))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * For each complete row, counts the rows sharing its key, including itself, and reports a
	 * repeat at a count of 2. The key is product, lot ignoring case and expiry. Datamatrix mode
	 * also requires the same GTIN, compared exactly, and the same serial, ignoring case.
	 * Incomplete rows never count as repeats.
	 */
	private boolean lotesRepetidos(final List<TzIngresoGridRow> list) {
		int cant;
		for (final TzIngresoGridRow row : list) {
			cant = 0;
			for (final TzIngresoGridRow rowTemp : list) {
				if (isLote) {
					if (StringUtils.isNotBlank(row.getLote()) && (row.getFechaVencimiento() != null)
					        && row.getProducto().equals(rowTemp.getProducto())
					        && row.getLote().equalsIgnoreCase(rowTemp.getLote())
					        && row.getFechaVencimiento().equals(rowTemp.getFechaVencimiento())) {
						cant++;
					}
				} else {
					if (StringUtils.isNotBlank(row.getLote()) && (row.getFechaVencimiento() != null)
					        && StringUtils.isNotBlank(row.getGtin()) && StringUtils.isNotBlank(row.getSerie())
					        && row.getProducto().equals(rowTemp.getProducto())
					        && row.getLote().equalsIgnoreCase(rowTemp.getLote())
					        && row.getFechaVencimiento().equals(rowTemp.getFechaVencimiento())
					        && row.getGtin().equals(rowTemp.getGtin())
					        && row.getSerie().equalsIgnoreCase(rowTemp.getSerie())) {
						cant++;
					}
				}
				if (cant > 1) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Compares each selected unit only with rows already in the grid, using the same keys as
	 * lotesRepetidos. Repeats within the selection itself are not detected here.
	 */
	private boolean loteRepetido(final List<TzSearchGridRow> lotesSeleccionados) {
		final List<TzIngresoGridRow> list = searchGrid.getGridRows();
		for (final TzSearchGridRow row : lotesSeleccionados) {
			for (final TzIngresoGridRow rowTemp : list) {
				if (isLote) {
					if (StringUtils.isNotBlank(row.getLote()) && (row.getFechaVencimiento() != null)
					        && row.getUnidadTrazable().getProducto().equals(rowTemp.getProducto())
					        && row.getLote().equalsIgnoreCase(rowTemp.getLote())
					        && row.getFechaVencimiento().equals(rowTemp.getFechaVencimiento())) {
						return true;
					}
				} else {
					if (StringUtils.isNotBlank(row.getLote()) && (row.getFechaVencimiento() != null)
					        && StringUtils.isNotBlank(row.getGtin()) && StringUtils.isNotBlank(row.getSerie())
					        && row.getUnidadTrazable().getProducto().equals(rowTemp.getProducto())
					        && row.getLote().equalsIgnoreCase(rowTemp.getLote())
					        && row.getFechaVencimiento().equals(rowTemp.getFechaVencimiento())
					        && row.getGtin().equals(rowTemp.getGtin())
					        && row.getSerie().equalsIgnoreCase(rowTemp.getSerie())) {
						return true;
					}
				}

			}
		}
		return false;
	}

	/**
	 * Only checks that the fields are present. An empty lot string passes.
	 */
	private boolean loteValido(final TzIngresoGridRow row) {
		if (isLote) {
			if ((row.getLote() == null) || (row.getFechaVencimiento() == null)) {
				return false;
			}
		} else {
			if ((row.getLote() == null) || (row.getFechaVencimiento() == null) || (row.getGtin() == null)
			        || (row.getSerie() == null)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * The search runs before the dialog's controls exist. create builds them, so agregarLotesSel
	 * can only add the chosen units after it. open then emits the sound again.
	 */
	public void myShow() {
		TzHelper.emitirSonidoSiDesdeLectorBarras(desdeLectorBarras);
		final List<TzSearchGridRow> listaUTSel = buscarUTProducto(true);
		create();
		addListeners();
		getShell().setMaximized(true);
		searchGrid.forceFocus();
		agregarLotesSel(listaUTSel);
		open();
	}

	@Override
	public int open() {
		TzHelper.emitirSonidoSiDesdeLectorBarras(desdeLectorBarras);
		RCPUtils.doEvents();
		return super.open();
	}

	@Override
	protected void addListeners() {
		super.addListeners();

		// Reacts only to changes of cantidadSeleccionada.
		searchGrid.getPropertyChangeSupport().addPropertyChangeListener(new PropertyChangeListener() {
			@Override
			public void propertyChange(final PropertyChangeEvent event) {
				if ("cantidadSeleccionada".equals(event.getPropertyName())) {
					// In lot mode, when the change pushes a sum over the item quantity, the old
					// value is put back on the row that raised the event.
					if (isLote
					        && !cantidadTotalSuperaItem(searchGrid
					                .getGridRows())) {
						NotifierDialog.notify("@@Quantity",
						        "@@TheSumOfTheQuantitiesEnteredExceedsTheQuantityOfTheProduct",
						        NotificationType.ERROR);
						final TzIngresoGridRow row = (TzIngresoGridRow) event.getSource();
						row.setCantidadSeleccionada((BigDecimal) event.getOldValue());
					}

					// Updates the selected row, which need not be the row that changed.
					actualizarColumnaUTExistente(searchGrid.getSelectedRow());
					searchGrid.refresh();
					searchGrid.forceFocus();
				}
			}
		});
	}

	/**
	 * Marks EXISTE when a matching entered unit has stock above zero, SIN_STOCK when it has zero
	 * or less, and NO_EXISTE when there is none. The row stock copies the unit stock, or zero when
	 * there is no unit.
	 */
	private void actualizarColumnaUTExistente(final TzIngresoGridRow row) {
		final UnidadTrazable ut = existeUnidadTrazableIngresada(row);
		final UTExistenteEnum utExistente;
		if (ut != null) {
			if (BigDecimalUtils.biggerThan(ut.getStock(), BigDecimal.ZERO)) {
				utExistente = UTExistenteEnum.EXISTE;
			} else {
				utExistente = UTExistenteEnum.SIN_STOCK;
			}
		} else {
			utExistente = UTExistenteEnum.NO_EXISTE;
		}

		row.setStock(ut != null ? ut.getStock() : BigDecimal.ZERO);
		row.setUTExistente(utExistente);
	}

	/**
	 * Reuses the listener while one exists. A parsed scan sets every non-null field on the
	 * selected row. A failed scan and a plain-text scan both leave capture mode and add a row
	 * based on the selected row.
	 */
	private DatamatrixKeyListener agregarControlTrazabilidad() {

		if (datamatrixKeyListener == null) {
			datamatrixKeyListener = new DatamatrixKeyListener(
			        new IDatamatrixReaderCallback() {
				        @Override
				        public void done(final DatosTrazabilidad datos) {
					        activateCaptureMode(false);

					        // ejecuto de forma sincronizada en el UI thread
					        Display.getDefault().syncExec(
					                new Runnable() {
						                @Override
						                public void run() {
							                if (datos.gtin != null) {
								                searchGrid.getSelectedRow().setGtin(
								                        datos.gtin.toString());
							                }

							                if (datos.serie != null) {
								                searchGrid.getSelectedRow().setSerie(datos.serie);
							                }

							                if (datos.lote != null) {
								                searchGrid.getSelectedRow().setLote(datos.lote);
							                }

							                if (datos.vencimiento != null) {
								                try {
									                searchGrid.getSelectedRow().setFechaVencimiento(
									                        datos.vencimiento);
								                } catch (final ParseException e) {
									                e.printStackTrace();
								                }
							                }

							                searchGrid.refresh();
						                }
					                });
				        }

				        @Override
				        public void failed(final String data) {
					        activateCaptureMode(false);

					        agregarRow(null);
				        }

				        @Override
				        public void done(final String data) {
					        activateCaptureMode(false);

					        agregarRow(null);
				        }
			        }, "IngresoTzDialog");
		}

		return datamatrixKeyListener;
	}

	/**
	 * Runs on the UI thread. Activating first disposes any old listener, so
	 * agregarControlTrazabilidad builds a new one, and then shows and focuses the capture control
	 * so key events reach it. Deactivating hides the control and disposes the listener.
	 */
	private void activateCaptureMode(final boolean activar) {
		Display.getDefault().syncExec(new Runnable() {
			@Override
			public void run() {
				if (activar) {
					if (datamatrixKeyListener != null) {
						captureControl.removeKeyListener(datamatrixKeyListener);
						datamatrixKeyListener.dispose();
						datamatrixKeyListener = null;
					}

					captureControl.setVisible(true);
					captureControl.setFocus();
					captureControl.addKeyListener(agregarControlTrazabilidad());

				} else {
					captureControl.setVisible(false);
					if (datamatrixKeyListener != null) {
						captureControl.removeKeyListener(datamatrixKeyListener);
						datamatrixKeyListener.dispose();
						datamatrixKeyListener = null;
					}
				}
			}
		});
	}

	/**
	 * A 2 by 2 pixel green composite, hidden until capture mode shows it.
	 */
	private void crearCaptureControl(final Composite composite) {
		captureControl = new Composite(composite, SWT.NONE);
		captureControl.setFont(ApplicationConfigurations.FONT_SMALL);
		captureControl.setBackground(GUIHelper.COLOR_LIGHT_GREEN);
		captureControl.setData("Capturador de teclas");
		final GridData gd = new GridData();
		gd.heightHint = 2;
		gd.widthHint = 2;
		captureControl.setLayoutData(gd);
		captureControl.setVisible(false);
	}

	/**
	 * Devuelve la unidad trazable ya ingresada igual a la de la fila, o null si no existe. Busca por
	 * lote o por serie/gtin segun el modo del dialogo.
	 * 
	 * @param row Fila con la unidad por agregar.
	 * @return la unidad trazable existente, o null.
	 */
	private UnidadTrazable existeUnidadTrazableIngresada(final TzIngresoGridRow row) {
		final Producto producto = row.getProducto();
		final String gtin = row.getGtin();
		final String serie = row.getSerie();
		final String lote = row.getLote();
		final Calendar vencimiento = row.getFechaVencimiento();
		// The dialog mode, the stock origin and all items are passed on so that TzHelper chooses
		// how to match the row.
		return TzHelper.existeUnidadTrazableIngresada(producto, gtin, serie, lote, vencimiento, isLote,
		        Origen.STOCK, items, managerUT);
	}

	public List<UnidadTrazable> getUtGrillaOrigen() {
		return utGrillaOrigen;
	}

	public void setUtGrillaOrigen(final List<UnidadTrazable> utGrillaOrigen) {
		this.utGrillaOrigen = utGrillaOrigen;
	}
}
