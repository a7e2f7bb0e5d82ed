/*
 * Runs the inventory adjustment screen: an upper grid of adjustment vouchers and a lower grid of
 * item rows, each with a product, quantity, deposit and reason (motivo). runOperation loads the
 * INGRESADO vouchers of the session node and wires the grid listeners, and each edited cell is
 * copied into the row's ItemValor and marks the row and voucher as modified. The valoresStock map
 * keeps, for each voucher Valor, child Valor objects grouped by reason subtype. procesarMotivos
 * moves each item under the child for its reason, and salvarOperacion then builds an Operacion
 * from those children and saves it, either temporarily or as a confirmation that also changes
 * traceable-unit stock. Selecting another voucher saves the previous one first when it was
 * modified.
 */
package com.brinovik.ftpos.plugin.stock.controllers;

import com.ia.wf.forms.ValidationException;
import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.ftpos.commons.dialog.OptionDialog;
import com.brinovik.ftpos.commons.prototipo.PrototipoModel;
import com.brinovik.ftpos.commons.report.ReportManager;
import com.brinovik.ftpos.commons.search.producto.ProductoSearchDialog;
import com.brinovik.ftpos.commons.search.producto.ProductoSearchGridRow;
import com.brinovik.ftpos.commons.search.tipo.valor.SubTipoSearchGridRow;
import com.brinovik.ftpos.commons.search.tipo.valor.SubTipoValorSearchDialog;
import com.brinovik.ftpos.commons.search.valor.ComprobanteSearchAccion;
import com.brinovik.ftpos.commons.search.valor.ComprobanteSearchGridRow;
import com.brinovik.ftpos.domain.ProgressMonitor;
import com.brinovik.ftpos.gestion.entidad.modelo.Talonario;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.grid.IGridRow;
import com.brinovik.ftpos.operacion.manager.IOperacionManager;
import com.brinovik.ftpos.operacion.manager.IOperacionValorManager;
import com.brinovik.ftpos.operacion.manager.ITipoOperacionManager;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.operaciones.modelo.OperacionValor;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperaValor;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion;
import com.brinovik.ftpos.parametro.Parametro;
import com.brinovik.ftpos.permisos.modelo.Acciones;
import com.brinovik.ftpos.plugin.stock.Constants;
import com.brinovik.ftpos.plugin.stock.model.AbstractInventarioGridRow;
import com.brinovik.ftpos.plugin.stock.model.AbstractItemInventarioGridRow;
import com.brinovik.ftpos.plugin.stock.model.AjusteInventarioGridRow;
import com.brinovik.ftpos.plugin.stock.model.ItemAjusteInventarioGridRow;
import com.brinovik.ftpos.plugin.stock.model.StockProductoSearchGridRow;
import com.brinovik.ftpos.plugin.stock.search.valor.ComprobanteRemitoSearchDialog;
import com.brinovik.ftpos.plugin.stock.views.DatosAjusteStock;
import com.brinovik.ftpos.plugin.stock.views.ItemAjusteInventarioGridBuilder;
import com.brinovik.ftpos.plugin.stock.views.ReporteAjusteInventarioDialog;
import com.brinovik.ftpos.plugin.stock.views.StockProductoSearchDialog;
import com.brinovik.ftpos.usuario.manager.IFTPosUsuarioManager;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftpos.valores.tipoValor.modelo.SubTipoValor;
import com.brinovik.ftpos.valores.tipoValor.modelo.TipoValor;
import com.brinovik.ftweb.circuitosestado.modelo.EstadoValor;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.producto.modelo.NodoPorProductoPrecio;
import com.brinovik.ftweb.gestion.producto.modelo.NodoPorProductoReposicion;
import com.brinovik.ftweb.trazabilidad.modelo.EventoTrazabilidad;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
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
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.hibernate.collection.internal.PersistentSet;

/**
 * Stock helper for the adjustment operation, created by the StockController. Its state lives
 * across calls: the last selected voucher row, the voucher-to-reasons map, the pending
 * blank-voucher flag and the rescued remito items.
 */
public final class AjusteInventarioHelper extends GenericHelper {

	// Ultimo ajuste de inventario seleccionado en la grilla de Ajuste de Inventario.
	private AjusteInventarioGridRow ajusteInventarioAnterior;
	/**
	 * Loaded at the start of runOperation and passed to openPrototipo by the item-grid listener.
	 * It is null until runOperation has run.
	 */
	private TipoOperacion tipoOpAjuste;

	/**
	 * @param controller the controller to set
	 */
	public AjusteInventarioHelper(StockController controller) {
		super(controller);
	}

	/**
	 * Valores de motivos relacionados con cada ajuste de inventario
	 */
	private Map<Valor, List<Valor>> valoresStock = new HashMap<Valor, List<Valor>>();

	/**
	 * Set by getDatosGrilla when no voucher existed and a blank one was added. runOperation then
	 * clears the item grid and resets the flag.
	 */
	private boolean insertItem = false;

	/**
	 * Stays null until consultaRemitos rescues a remito. agregarItemsRemito iterates it to build
	 * item rows.
	 */
	Set<? extends ItemValor> itemsRemito = null;

	/* (non-Javadoc)
	 * @see com.brinovik.ftpos.plugin.stock.controllers.GenericHelper#runOperation()
	 */
	@Override
	public void runOperation() {
		logger.debug("runOperation");

		// Looked up on each start so that the listeners registered below can pass the adjustment
		// operation type to openPrototipo.
		tipoOpAjuste = getOperacionManager().getTipoOperacionManager().findById(TipoOperacion.ID_ARMAR_AJUSTE_DE_STOCK);

		// Must come before getDatosGrilla, because nuevoAjusteInventarioGridRow(Valor) reads the
		// active operation's description for every voucher row it builds.
		getController().setOperacionActiva(Constants.OperacionStock.AJUSTE_INVENTARIO);

		// Passing null clears the product panel before any voucher is loaded.
		getController().fireProductoChanged(null);

		getStockView().setStockGridRows(getDatosGrilla());

		getStockGrid().forceFocus();
		// In a SWT key listener, setting doit to false cancels the default handling of the key.
		// Here that is done for Enter and keypad Enter on the voucher grid.
		getStockGrid().addKeyListener(new KeyAdapter() {

			@Override
			public void keyPressed(KeyEvent e) {
				if (e.keyCode == SWT.INSERT) {
					System.out.println("ACACAC PRESIONO");
				}
				if ((e.keyCode == SWT.CR) || (e.keyCode == SWT.KEYPAD_CR)) {
					e.doit = false;
				}
			}

			@Override
			public void keyReleased(KeyEvent e) {
				if (!getStockGrid().isDisposed()) {
					return;
				}
			}
		});

		ItemAjusteInventarioGridBuilder itemAjusteInventarioGrid = getItemStockView().getItemAjusteInventarioGrid();

		if (itemAjusteInventarioGrid != null) {
			// One listener receives every cell change in the item grid and dispatches on the
			// property name. After the branch it handles, it applies the shared modified-flag rule
			// at the end.
			itemAjusteInventarioGrid.getPropertyChangeSupport().addPropertyChangeListener(new PropertyChangeListener() {
				@Override
				public void propertyChange(PropertyChangeEvent event) {
					Object oldValue = event.getOldValue();
					Object newValue = event.getNewValue();

					 // Si ambos valores 'oldValue' y 'newValue' son nulos o vacíos, return
					if (stringNullOrEmpty(oldValue) && stringNullOrEmpty(newValue))
						return;

					// Events from this grid are fired by item rows, so the source can be cast to
					// ItemAjusteInventarioGridRow.
					ItemAjusteInventarioGridRow row = (ItemAjusteInventarioGridRow) event.getSource();
					// Typing a product name or barcode opens the product search prefilled with the
					// typed text. A null result means the dialog was cancelled and leads to the
					// else branch, which restores the old name.
					if (event.getPropertyName().equals("nombreProducto")	&& (event.getNewValue() != null)) {
						ProductoSearchDialog dialog = new ProductoSearchDialog(PlatformUI.getWorkbench()
								.getActiveWorkbenchWindow().getShell(), (event.getNewValue() != null) ? event
										.getNewValue().toString() : null, getProductoManager(), getNodoManager());
						ProductoSearchGridRow productoSearchGridRow = dialog.show();
						if (productoSearchGridRow != null) {
							// The reason is checked before the product is applied. When the row's
							// reason conflicts with its traceable units, controlMotivo clears the
							// reason, shows the error and the change stops here.
							if (controlMotivo(row, true) == false) {
								return;
							}
							
							// The pattern accepts an optional sign, digits and an optional decimal
							// part, so "7790001" counts as numeric and is treated as a barcode,
							// while "Leche" does not. The empty string also matches.
							final boolean isNumeric = row.getNombreProducto().matches("[+-]?\\d*(\\.\\d+)?");
							
							
							// Si la grilla es numérica, selecciona producto de la grilla bajo el foco y modifica información solamente.
							// Pero si se escribió el nombre de un producto y se seleccionó de la grilla, no entra en este 'if' y guarda todo.
							if (isNumeric) {
								// Selecciona producto de la grilla bajo el foco.
								itemAjusteInventarioGrid.getSelectedRow().setNombreProducto(productoSearchGridRow.getProducto().getNombre());
								// In the numeric case the selected row takes the product's name
								// and keeps the focus. In the other case newValue becomes the
								// chosen name, which the duplicate test below compares.
								itemAjusteInventarioGrid.selectCell(row);
								itemAjusteInventarioGrid.refresh();
							} else {
								// La grilla es alfanumérica, entonces verifica nombre.
								newValue = productoSearchGridRow.getNombre();
							}
							// Both branches end with the row showing the name of the product found
							// by the search.
							row.setNombreProducto(productoSearchGridRow.getNombre());

							// Looks for a row that already holds the chosen product. The break
							// stops at the first row with the same id, whether or not it was
							// counted as a duplicate.
							boolean existe = false;
							for (ItemAjusteInventarioGridRow rowAnterior : itemAjusteInventarioGrid.getRows()) {
								if (rowAnterior.getProductoId().equals(productoSearchGridRow.getProducto().getId())) {
									final Producto producto = getProductoManager().findById(rowAnterior.getItemValor().getProducto().getId());
									// Any clause being true means the product counts as a
									// duplicate. For example, a fresh row has an empty oldValue,
									// so the existing row gains 1 and the fresh row is removed
									// further down. Choosing again the product a row already holds
									// makes every clause false: oldValue equals the name, and
									// newValue equals the name or the barcode when it is numeric.
									// That row is then handled as new instead.
									if (stringNullOrEmpty(oldValue) || stringNullOrEmpty(newValue)
											|| !producto.getNombre().equals(oldValue)
											|| (((String) newValue).matches("[+-]?\\d*(\\.\\d+)?")
													? !producto.getCodigoBarra().equals(newValue)
													: !producto.getNombre().equals(newValue))) {
										// El producto ya existe en la grilla. Suma cantidad de este.
										rowAnterior.setCantidad(rowAnterior.getCantidad().add(BigDecimal.ONE));

										// fillStock loads the product's stock for the session
										// node, so that the refreshed accumulated stock can be
										// copied onto the existing row.
										getProductoManager().fillStock(producto, getNodoSesion());
										rowAnterior.setStockActualyAcumulado(producto.getStockActualyAcumulado());
										existe = true;
									}
									break;
								}
							}

							// Path for a product not yet in the grid: the row gets an ItemValor
							// under the selected voucher, with prices and traceable units.
							if (!existe) {
								row.setStock(productoSearchGridRow.getStock());
								row.setProductoId(productoSearchGridRow.getId());
								row.setStockActualyAcumulado(productoSearchGridRow.getProducto().getStockActualyAcumulado());

								// Items are attached to the Valor of the selected voucher.
								// Grouping by reason happens later, in procesarMotivos, when the
								// voucher is saved.
								Valor valor = getSelectedRow().getValor();
								// For a persisted voucher whose items are still an uninitialized
								// Hibernate PersistentSet, the collection is loaded before a new
								// item is added to it.
								if ((valor.getId() != null) && PersistentSet.class.isInstance(valor.getItemsValor()) && 
										! ((PersistentSet)valor.getItemsValor()).wasInitialized()) {
									getValorManager().initialize(valor, valor.getItemsValor());
								}

								// addItemValor gives the ItemValor for this row under the voucher,
								// which then receives the chosen product.
								ItemValor itemValor = getValorManager().addItemValor(valor);
								itemValor.setProducto(productoSearchGridRow.getProducto());

								// fillPrecio loads the node price entry. When it exists, the sale
								// price becomes both the suggested price and the unit price.
								// Otherwise both are left as they were.
								getProductoManager().fillPrecio(itemValor.getProducto(), getNodoSesion());
								NodoPorProductoPrecio nxpPrecio = itemValor.getProducto().getNodoPorProductoPrecio();

								if (nxpPrecio != null) {
									itemValor.getProducto().setPrecioVentaSugerido(nxpPrecio.getPrecioVenta());
									itemValor.setPrecioUnitario(nxpPrecio.getPrecioVenta());
								}
								
								// Identificar item unidades trazables
								final PrototipoModel prototiposModel = getController().getPrototipoController()
										.openPrototipo(tipoOpAjuste, itemValor,	row.getCantidad().intValue(), false);

								// The quantity is passed with intValue, so 2.7 opens the prototype
								// for 2 units. A non-null model means the product has traceable
								// units: they are generated and their events registered, both for
								// deletion and as additional objects to save.
								if (prototiposModel != null) {
									// Generar unidades trazables
									getCoreManager().getItemValorManager().generarUnidadesTrazables(itemValor);
									itemValor.addObjetosAdicionalesEliminar(itemValor.getEventosTrazabilidadEliminados());
									itemValor.addObjetosAdicionales(itemValor.getEventosTrazabilidad());
								}

								// Recuperar precios:
								final Nodo nodoSession = getNodoManager().getNodoSesion();
								// After the replenishment data is filled, a missing price or
								// replenishment entry gives zero, for the estimated sale price and
								// for the weighted average cost (PPP) alike.
								getProductoManager().fillPoliticaReposicionYProvForzado(itemValor.getProducto(), nodoSession);
								final NodoPorProductoPrecio npp = itemValor.getProducto().getNodoPorProductoPrecio();
								
								final BigDecimal precioVenta = npp != null ? npp.getPrecioVenta(): BigDecimal.ZERO;
								
								final NodoPorProductoReposicion npr =
										itemValor.getProducto().getNodoPorProdRepos();
								
								final BigDecimal precioPromedioPonderado = npr != null ? npr.getPpp(): BigDecimal.ZERO;

								itemValor.setPrecioEstimadoVenta(precioVenta);
								itemValor.setPPP(precioPromedioPonderado);

								row.setPrecioVenta(precioVenta);
								row.setPrecioPromedioPonderado(precioPromedioPonderado);

								row.setItemValor(itemValor);

								// Shows the chosen product in the product panel.
								getController().fireProductoChanged(productoSearchGridRow.getProducto());

								// Guardar Ajuste de Inventario automáticamente
								GrabarCambiosAjusteInventario(false);

								// Same operation type id as tipoOpAjuste, looked up again here for
								// obtenerTrazabilidadProducto.
								final TipoOperacion tipoOpInventario = 
										getOperacionManager().getTipoOperacionManager()
										.findById(TipoOperacion.ID_ARMAR_AJUSTE_DE_STOCK);

								// Selecciona la celda de nombreProducto de la ultima fila insertada
								itemAjusteInventarioGrid.selectCell(row);
								itemAjusteInventarioGrid.refresh();

								// Loading traceability can add events to the item, which is why
								// the reason is checked again right after.
								obtenerTrazabilidadProducto(row, tipoOpInventario);

								if (controlMotivo(row, true) == false) {
									return;
								}
								// The row quantity follows the sum of the traceability events. For
								// example, events of 3 and 2 give 5, so a row showing 1 becomes 5,
								// and newValue changes so that the modified test below sees a
								// change. A zero sum leaves the quantity alone.
								if (row.getItemValor() != null) {
									final ItemValor iv = row.getItemValor();
									BigDecimal cantidad = BigDecimal.ZERO;
									if (iv.getEventosTrazabilidad() != null && !iv.getEventosTrazabilidad().isEmpty()) {
										for (EventoTrazabilidad et : iv.getEventosTrazabilidad()) {
											cantidad = cantidad.add(et.getCantidad());
										}
										if (!row.getCantidad().equals(cantidad) && BigDecimalUtils.nonZero(cantidad)) {
											row.setCantidad(cantidad);
											newValue = cantidad;
										}
									}
								}

								// Marca la celda de nombreProducto de la ultima fila insertada en la grilla (después de insertar el 
								// producto porque produce errores si no se hace de esta forma)
								itemAjusteInventarioGrid.selectCell(row);
							} else {
								// The product was counted on an existing row, so this row, which
								// holds no item of its own, is dropped.
								itemAjusteInventarioGrid.removeRow(row);
							}
						} else // Productosearchgridrow == null
						{
							// Cancelling the search restores the previous text, or "" when there
							// was none, and puts the focus back on the product cell.
							row.setNombreProducto(oldValue != null ? oldValue.toString() : "");
							// Marca la celda de nombreProducto de la ultima fila insertada en la grilla
							itemAjusteInventarioGrid.selectCell(row, "nombreProducto");
						} // Productosearchgridrow != null
						itemAjusteInventarioGrid.refresh();
					} // Event is nombreProducto y no es nulo
					else if (event.getPropertyName().equals("cantidad")) {
						// A quantity change reopens the prototype with the new quantity.
						// Traceability is looked up again only when the new value is not null.
						final boolean buscarTrazabilidad = (event.getNewValue() != null);
						
						final ItemValor itemValor = row.getItemValor();
						
						final PrototipoModel prototiposModel = getController().getPrototipoController()
								.openPrototipo(tipoOpAjuste, itemValor,	row.getCantidad().intValue(), false);

						if (prototiposModel != null) {
							// Generar unidades trazables
							getCoreManager().getItemValorManager().generarUnidadesTrazables(itemValor);
							itemValor.addObjetosAdicionalesEliminar(itemValor.getEventosTrazabilidadEliminados());
							itemValor.addObjetosAdicionales(itemValor.getEventosTrazabilidad());
						}
						if (buscarTrazabilidad) {
					// Cantidad de la grilla cambió

							final TipoOperacion tipoOpInventario = 
									getOperacionManager().getTipoOperacionManager()
									.findById(TipoOperacion.ID_ARMAR_AJUSTE_DE_STOCK);

							obtenerTrazabilidadProducto(row, tipoOpInventario);
							
							if (row.getItemValor() != null) {
								final ItemValor iv = row.getItemValor();
								BigDecimal cantidad = BigDecimal.ZERO;
								if (iv.getEventosTrazabilidad() != null && !iv.getEventosTrazabilidad().isEmpty()) {
									for (EventoTrazabilidad et : iv.getEventosTrazabilidad()) {
										cantidad = cantidad.add(et.getCantidad());
									}
									// Unlike the product path, here the event sum replaces the
									// quantity whenever it differs, with no nonzero test.
									if (!row.getCantidad().equals(cantidad)) {
										row.setCantidad(cantidad);
										newValue = cantidad;
									}
								}
							}
							
							// A quantity that leads to mixed or invalid traceable units stops
							// here, before the changes are saved.
							if (controlMotivo(row, true) == false) {
								return;
							}
						}
						
						// Copies the edited values into the ItemValor. The reponer, aStock,
						// fechaHora and observacion cells below do the same.
						GrabarCambiosAjusteInventario(false); // Guardar Ajuste de Inventario automáticamente
						// se da cuenta cuando sale de la celda de la grilla, por el propertyChangeEvent
					} else if (event.getPropertyName().equals("reponer")) {
						GrabarCambiosAjusteInventario(true); // Guardar Ajuste de Inventario automáticamente
					} else if (event.getPropertyName().equals("aStock")) {
						GrabarCambiosAjusteInventario(false); // Guardar Ajuste de Inventario automáticamente
					} else if (event.getPropertyName().equals("fechaHora")) {
						GrabarCambiosAjusteInventario(false); // Guardar Ajuste de Inventario automáticamente
					} else if (event.getPropertyName().equals("motivo")) {
						// Choosing a reason opens a dialog later, on the UI thread, with the old
						// and new texts.
						seleccionarMotivo(row, oldValue, newValue);
					} else if (event.getPropertyName().equals("observacion")) {
						GrabarCambiosAjusteInventario(false); // Guardar Ajuste de Inventario automáticamente
					}
					// A row counts as modified when a value changes or appears. Clearing a value
					// does not count: old 2 and new null leave the flags untouched. The voucher
					// row shown above is flagged as well.
					if ((oldValue != null) && (newValue != null) && !oldValue.equals(newValue) || 
							oldValue == null && newValue != null) {
						row.setModificado(true);
						getStockView().getAjusteSelectedRow().setModificado(true);
					}
				}

				// Counts as empty: null, an empty String, Integer 0, Double 0 and a BigDecimal equal to
				// BigDecimal.ZERO. That equals also compares scale, so 0.00 is not treated as
				// empty.
				private boolean stringNullOrEmpty(Object value) {
					if (value == null) {
						return true;
					}

					if (value instanceof Integer) {
						System.out.println("value is an Integer");
						if (((Integer)value).equals(0)) return true;
					} else if (value instanceof String) {
						System.out.println("value is a String");
						if (((String)value).toString().isEmpty()) return true;
					} else if (value instanceof Double) {
						System.out.println("value is a Double");
						if (((Double)value).doubleValue() == 0) return true;
					} else if (value instanceof BigDecimal) {
						System.out.println("value is a BigDecimal");
						if (((BigDecimal)value).equals(BigDecimal.ZERO)) return true;
					}
					return false;
				}
			});
		}

		// Records which column the selected cell belongs to, so that the confirm-key handler below
		// can tell when the Motivo column is active.
		getController().setGridCellSelectionEventListener(event -> selectedProperty = event.getPropertyName());

		// Confirming on the Motivo column opens the reason dialog without old or new values, so
		// cancelling it leaves the motivo as "".
		getItemStockView().addConfirmRowSelectionKeyEventListener(event -> {
			if ("motivo".equalsIgnoreCase(selectedProperty)) {
				final ItemAjusteInventarioGridRow itemRow = itemAjusteInventarioGrid.getSelectedRow();
				logger.trace("Confirmó selección en columna Motivo del ajuste de inventario");
				seleccionarMotivo(itemRow, null, null);
			}
		});

		// The last voucher row is selected, and its items are rebuilt from its reason children in
		// valoresStock. When the grid exists and no voucher was found, getDatosGrilla has already
		// added a blank one.
		final AjusteInventarioGridRow aigr = (AjusteInventarioGridRow)getStockGrid().getLastRow();
		getStockGrid().selectRow(aigr);
		if (aigr != null) {
			getItemStockView().setItemsInventarioGridRows(getController().getAjusteInventarioRowItems(valoresStock.get(aigr.getValor())));
			itemAjusteInventarioGrid.refresh();
			// The first item gets the product cell focus and shows its product. This expects row 0
			// to hold an ItemValor.
			if (!itemAjusteInventarioGrid.getGridRows().isEmpty()) {
				itemAjusteInventarioGrid.selectCell(itemAjusteInventarioGrid.getRow(0), "nombreProducto");
				getController().fireProductoChanged(itemAjusteInventarioGrid.getRow(0).getItemValor().getProducto());
			}

			actualizarTotalesStockView();
		}
		
		getStockGrid().forceFocus();
		
		// A blank voucher was just created, so any items left in the item grid from before are
		// cleared.
		if (insertItem) {
			getItemStockView().clearActiveGrid();
			insertItem = false;
		}
	}

	/**
	 * Copies the row's reponer into cantidadAReponer and its cantidad into cantidad, whichever
	 * cell changed. Requires a selected item row with an ItemValor. Short.valueOf
	 * throws NumberFormatException when aStock is not a number.
	 */
	private void GrabarCambiosAjusteInventario(final boolean reponer) {
		// Reads the item row selected in the grid, not the row that fired the event. Both are
		// normally the same after selectCell.
		final ItemAjusteInventarioGridRow isRow = getItemStockView().getItemAjusteInventarioGrid().getSelectedRow();
		isRow.getItemValor().setCantidadAReponer(isRow.getReponer());
		isRow.getItemValor().setCantidad(isRow.getCantidad());

		isRow.getItemValor().setObservacion(isRow.getObservacion());
		isRow.getItemValor().setNroDeposito(Short.valueOf(isRow.getAStock()));
		isRow.getItemValor().setFechaCreacion(isRow.getFechaHora());
		// The amount is recalculated after quantity and price are set, so it reflects the new
		// quantity.
		isRow.getItemValor().recalcularMonto();

		isRow.setModificado(true);
		// Flags the voucher too, so that switching vouchers saves it and puedeCambiar asks before
		// discarding it.
		getSelectedRow().setModificado(true);

		isRow.recalcularSaldo();

		getItemStockView().getItemAjusteInventarioGrid().refresh();
	}

	private void seleccionarMotivo(final ItemAjusteInventarioGridRow row, final Object oldValue, final Object newValue) {
		// asyncExec runs the dialog after the current event has been handled. Display.getCurrent
		// only works when called from the UI thread.
		Display.getCurrent().asyncExec(new Runnable() {
			@Override
			public void run() {
				// The reasons offered are the subtypes of the add, subtract and equal adjustment
				// types, limited to those the session node may use.
				List<TipoValor> valores = getValorManager().getTipoValorManager().findByIds(new Long[] {
						TipoValor.ID_AJUSTE_DE_STOCK_SUMA, TipoValor.ID_AJUSTE_DE_STOCK_RESTA,
						TipoValor.ID_AJUSTE_DE_STOCK_IGUAL });

				List<SubTipoValor> subTipoValores = new ArrayList<>();
				
				for (TipoValor tipoValor : valores) {
					subTipoValores.addAll(tipoValor.getSubTiposValor());
				}
				
				subTipoValores = getCoreManager().getFiltroPorNodoManager()
						.filtrarPorNodo(subTipoValores, getNodoSesion());
				
				// The dialog is prefilled with the typed text, if any.
				SubTipoValorSearchDialog svsd = new SubTipoValorSearchDialog(PlatformUI.getWorkbench()
						.getActiveWorkbenchWindow().getShell(), subTipoValores, 
						(newValue != null) ? newValue.toString() : null);
				SubTipoSearchGridRow gridRow = svsd.show();
				if (gridRow != null) {
					// The chosen subtype becomes the row's reason. If controlMotivo rejects it,
					// the reason has already been cleared and the totals are not recalculated.
					row.setSubTipoValor(gridRow.getTipo());
					if (controlMotivo(row, true) == false) {
						// el motivo no es válido para las unidades trazables del item
						return;
					}
					getItemStockView().getItemAjusteInventarioGrid().refresh();
				} else // if (gridRow != null)
				{
					// A cancelled dialog restores the previous text and focuses the Motivo cell
					// again.
					row.setMotivo(oldValue != null ? oldValue.toString() : "");
					getItemStockView().getItemAjusteInventarioGrid().selectCell(row, "motivo");
				}
				actualizarTotalesStockView();
			}
		});
	}

	/**
	 * Checks the row's reason against its traceable units. Without a row, reason, reason type id
	 * or item there is nothing to check, and the result is true. A unit with a null id is new. New
	 * and existing units may not be mixed, new units may not be subtracted, existing units may not
	 * be added, and an existing unit may not lose more than its stock. Example: stock 3 with an
	 * event of 5 under the subtract type fails. The equal type passes the per-unit checks.
	 */
	private boolean controlMotivo(final ItemAjusteInventarioGridRow row, boolean conMensaje) {
		if (row == null) {
			return true;
		} 
		if (row.getSubTipoValor() == null) {
			return true;
		} 
		if (row.getSubTipoValor().getTipoValor().getId() == null) {
			return true;
		} 
		if (row.getItemValor() == null) {
			return true;
		}
		final Long idTipoValor = row.getSubTipoValor().getTipoValor().getId();
    	boolean hayUTnuevas = false;
    	boolean hayUTtrazadas = false;
    	// Classifies every event's unit as new (null id) or already stored, to detect a mix of
    	// both.
    	for (EventoTrazabilidad et : row.getItemValor().getEventosTrazabilidad()) {
    		if (et.getUnidadTrazable().getId() == null) {
    			hayUTnuevas = true;
			} else {
    			hayUTtrazadas = true;
			}
    	}
    	if (hayUTnuevas && hayUTtrazadas) {
            mostrarError(row, "No se deben mezclar Unidades Trazables nuevas con las ya ingresadas!", 
            		true);
            return false;
    	}
    	// Controlar stock de cada UT
    	for (EventoTrazabilidad et : row.getItemValor().getEventosTrazabilidad()) {
    		if (et.getUnidadTrazable().getId() == null) {
    			// UT nueva
        		if (TipoValor.ID_AJUSTE_DE_STOCK_RESTA.equals(idTipoValor)) {
                    mostrarError(row, "No se deben dar de baja Unidades Trazables nuevas!", 
                    		true);
                    return false;
        		}
			} else {
    			// UT trazada
        		if (TipoValor.ID_AJUSTE_DE_STOCK_SUMA.equals(idTipoValor)) {
                    mostrarError(row, "No se deben dar de alta Unidades Trazables ya ingresadas!", 
                    		true);
                    return false;
        		}
        		// This is the only rejection that keeps the chosen reason (the last argument is
        		// false), so the user adjusts the quantity instead of the reason.
        		if (TipoValor.ID_AJUSTE_DE_STOCK_RESTA.equals(idTipoValor) &&
        				BigDecimalUtils.biggerThan(et.getCantidad(), et.getUnidadTrazable().getStock())) {
                    mostrarError(row, "No se deben crear unidades trazables negativas!\n\n      " +
                    		"Ajuste los valores y vuelva a intentar.", false);
                    return false;
        		}
			}
    	}
        return true;
	}

    /**
     * Logs the message and shows it in a modal dialog. With borrarMotivo, the reason text and
     * subtype are cleared first and the grid is redrawn.
     */
    private void mostrarError(final ItemAjusteInventarioGridRow row, String msjError, boolean borrarMotivo) {
		logger.error(msjError);
		if (borrarMotivo) {
	    	row.setMotivo(null);
			row.setSubTipoValor(null);
			getItemStockView().getItemAjusteInventarioGrid().refresh();
		}
        OptionDialog.openError("¡Error!", msjError);
    }
	
	private void eliminarItemSeleccionado() {
		// After the user confirms, the voucher is marked ANULADO, saved and flushed, and then
		// removed from valoresStock and both grids.
		if (!OptionDialog.openQuestion("¡Se eliminará el Ajuste de Inventario!", 
				"¿Desea eliminar el Ajuste de Inventario?")) {
			return;
		}

		try {
			final EstadoValor estadoAnulado = new EstadoValor(EstadoValor.ANULADO);
			final AbstractInventarioGridRow selectedRow = getSelectedRow();
			final Valor valor = selectedRow.getValor();
			
			// With multiple deposits enabled, deletion is refused when the session has no deposit
			// or the voucher belongs to another one. An exception in this check skips it and the
			// annulment goes on.
			if (Parametro.getManagerInstance().getUsaMultiplesDepositos()) {
				try {
					final Entidad deposito = getLocalSession().getDepositoEntidad();
					if (deposito == null) {
						logger.debug("No se pudo obtener el Depósito");
						OptionDialog.openError("¡Error!", "No se pudo obtener el Depósito.");
						return;
					}
					if (valor.getEntidadThin() != null &&
							!valor.getEntidadThin().equals(deposito)) {
						logger.debug("No puede eliminar un ajuste de un depósito que no es el propio.");
						OptionDialog.openError("¡Error!", "No puede eliminar un ajuste de un depósito que no es el propio.");
						return;
					}
				} catch (Exception e) {
				}
			}
						
			valor.setEstado(estadoAnulado);
			getValorManager().save(valor);
			getValorManager().flush();
			valoresStock.remove(valor);
			getStockGrid().removeRow(selectedRow);
			getItemStockView().clearActiveGrid();

			// Forgetting the previous selection keeps the selection listener from saving the
			// voucher that was just removed.
			setAjusteInventarioAnterior(null);

			actualizarTotalesStockView();

		} catch (final ValidationException e) {
			e.printStackTrace();
		}
	}

	/* (non-Javadoc)
	 * @see com.brinovik.ftpos.plugin.stock.controllers.GenericHelper#openProductSearchDialog()
	 */
	@Override
	public void openProductSearchDialog() {
		// Builds the same node-filtered reason list as seleccionarMotivo and opens the bulk
		// product search with it, passing this helper.
		logger.debug("openProductSearchDialog");

		final List<TipoValor> valores = getValorManager().getTipoValorManager()
				.findByIds(new Long[] { TipoValor.ID_AJUSTE_DE_STOCK_SUMA, TipoValor.ID_AJUSTE_DE_STOCK_RESTA,
						TipoValor.ID_AJUSTE_DE_STOCK_IGUAL });

		List<SubTipoValor> subTipoValores = new ArrayList<>();
		
		for (TipoValor tipoValor : valores) {
			subTipoValores.addAll(tipoValor.getSubTiposValor());
		}
		
		subTipoValores = getCoreManager().getFiltroPorNodoManager()
				.filtrarPorNodo(subTipoValores, getNodoSesion());
		
		final StockProductoSearchDialog dialog = new StockProductoSearchDialog(
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), "", getProductoManager(),
				getGrupoManager(), getProveedorManager(), getNodoManager(), getLocalSession(), this, subTipoValores);

		dialog.show();
	}

	/* (non-Javadoc)
	 * @see com.brinovik.ftpos.plugin.stock.controllers.GenericHelper#agregarDatosCargaMasiva(java.util.List, java.lang.Boolean)
	 */
	@Override
	public long agregarDatosCargaMasiva(List<StockProductoSearchGridRow> datos, Boolean stockTotalEnCant) {

		// Adds every selected search row whose product is not yet in the item grid. Each item goes
		// under the selected voucher's Valor, with the searched quantity as both quantity and
		// quantity to replenish, and stock 1 when the search gave none. The return value is the
		// number of rows added: for 5 search rows, 3 selected and 1 of those already present, it
		// returns 2.
		final Valor ajusteI = getStockGrid().getSelectedRow().getValor();

		final List<Producto> productosSeleccionados = getProductoSeleccionados(datos);

		final Nodo nodoSesion = getNodoSesion();
		// Prices and groups are filled for all selected products with two batch calls before the
		// loop, and each product's suggested price is then read from its price entry.
		getProductoManager().fillPrecio(productosSeleccionados, nodoSesion);
		getProductoManager().fillGrupos(productosSeleccionados, nodoSesion);

		final List<ItemAjusteInventarioGridRow> itemsRows = new ArrayList<>();
		for (final StockProductoSearchGridRow item : datos) {
			if (item.isSelected() && !existeEnGrilla(item.getProducto().getId())) {
				final Producto producto = item.getProducto();
				final ItemValor itemValor = getValorManager().addItemValor(ajusteI);
				itemValor.setProducto(producto);

				final NodoPorProductoPrecio nxpPrecio = producto.getNodoPorProductoPrecio();
				if (nxpPrecio != null) {
					producto.setPrecioVentaSugerido(nxpPrecio.getPrecioVenta());
				}

				itemValor.setCantidad(item.getCantidad());
				itemValor.setCantidadAReponer(item.getCantidad());

				final ItemAjusteInventarioGridRow itemAjusteInventario = new ItemAjusteInventarioGridRow(itemValor,
						getController().reponePresupuestoInterno());

				itemAjusteInventario.setProveedor(item.getProveedor());
				itemAjusteInventario.setCantidad(item.getCantidad());
				itemAjusteInventario.setStock((item.getStock() != null) ? item.getStock() : BigDecimal.ONE);

				// A failure reading the accumulated stock leaves that value unset and does not
				// stop the load.
				try {
					itemAjusteInventario.setStockActualyAcumulado(producto.getStockActualyAcumulado());
				} catch (final Exception ep) {
				}

				// A reason picked in the search dialog carries over to the item row.
				if (item.getMotivo() != null) {
					itemAjusteInventario.setSubTipoValor(item.getMotivo());
				} 

				itemsRows.add(itemAjusteInventario);
				// actualizo la grilla principal
				getSelectedRow().setModificado(true);
			}
		}

		getItemStockView().getItemAjusteInventarioGrid().addGridRows(itemsRows);

		getItemStockView().getItemAjusteInventarioGrid()
		.selectRow(getItemStockView().getItemAjusteInventarioGrid().getLastRow());

		// limpiarRows runs after the new rows are added and selected, before both grids are
		// refreshed.
		getController().limpiarRows();

		getStockGrid().refresh();
		getItemStockView().getItemAjusteInventarioGrid().refresh();

		actualizarTotalesStockView();

		return itemsRows.size();
	}

	@Override
	protected List<? extends AbstractInventarioGridRow> getDatosGrilla() {
		// Rebuilds valoresStock from scratch. It loads the INGRESADO stock adjustment vouchers
		// created at the session node, then each voucher's related reason Valor objects, with
		// their subtypes initialized. The rows are built in a second pass.
		List<Valor> valores = new ArrayList<>();
		List<Valor> valoresRelacionados = new ArrayList<>();

		List valoresRelacionadosID = new ArrayList();

		final Map<String, Object> m = new HashMap<String, Object>();
		List<AjusteInventarioGridRow> list = new ArrayList<>();
		valoresStock = new HashMap<>();


		m.put("estado.id", EstadoValor.INGRESADO);
		m.put("tipoValor.id", TipoValor.ID_COMP_DE_AJUSTE_DE_STOCK);
		m.put("nodoCreacion", getNodoSesion());

		valores = getValorManager().find(m);
		
		for (Valor v : valores) {
			valoresRelacionados  = new ArrayList<>();

						
			// With multiple deposits, a voucher with no entity is assigned the deposit of the
			// session's point of sale. A failure there is ignored.
			if ((v.getEntidadThin() == null) &&
					Parametro.getManagerInstance().getUsaMultiplesDepositos())
			{
				try {
					final Entidad deposito = getLocalSession().getPuestoVenta().getDeposito();
					
					getCoreManager().getGenericEntidadManager().setEntidadValor(v, deposito);
				} catch (Exception e) {
				}
			}

			valoresRelacionadosID = getValorManager().findValoresRelacionadosStock(v.getId());

			for (Object valor : valoresRelacionadosID) {
				// Related ids are parsed from their text, so any numeric type returned by the
				// query works.
				long id = Long.valueOf(valor.toString());
				Valor valorRelacionado = getValorManager().findById(id);
				getValorManager().initialize(valorRelacionado, valorRelacionado.getSubTipoValor());

				valoresRelacionados.add(valorRelacionado);
			}

			valoresStock.put(v, valoresRelacionados);
		}
		
		// Each row starts unmodified. Its items are loaded, and so are the operation values of the
		// first operation linked to the voucher.
		for (Valor v : valores) {
			AjusteInventarioGridRow aigr = nuevoAjusteInventarioGridRow(v);
			aigr.setModificado(false);
			list.add(aigr);

			getValorManager().initialize(v, v.getItemsValor());

			IOperacionValorManager ovManager = getCoreManager().getOperacionValorManager();
			List<? extends OperacionValor> operacionesValorV1 = ovManager.find(v);

			if (!operacionesValorV1.isEmpty()) {
				OperacionValor operacionValor = operacionesValorV1.iterator().next();
				getOperacionManager().initialize(operacionValor.getOperacion(), operacionValor.getOperacion().getOperacionesValor());
			}
		}
		
		// Si no hay ajustes ingresados, agrega uno nuevo
		if (getStockGrid() != null && list.isEmpty()) {
			list.add(nuevoAjusteInventarioGridRow());
			insertItem = true;
		}

		return list;
	}

	private void insertarNuevoAjuste() {
		// puedeCambiar records the current voucher and asks before dropping unsaved changes.
		// puedoInsertarNuevoAjuste requires the last voucher to have items. When the user accepted
		// losing changes, cancelarCambios discards them before the new row is appended and focused
		// on its numero cell.
		if (puedeCambiar() && puedoInsertarNuevoAjuste()) {
			if (getAjusteInventarioAnterior() != null &&
					getAjusteInventarioAnterior().isModificado()) {
				cancelarCambios();
			}

			getController().fireProductoChanged(null);

			final AjusteInventarioGridRow aigr = nuevoAjusteInventarioGridRow();
			getStockGrid().addRow(aigr);
			getStockGrid().forceFocus();
			getStockGrid().refresh();
			getStockGrid().selectCell(aigr, "numero");
			getItemStockView().clearActiveGrid();
		}
	}

	/**
	 * An empty grid allows a new voucher. Otherwise the last voucher must have reason children in
	 * valoresStock and at least one of them must hold items: [A empty, B with 2 items] allows it,
	 * and no map entry refuses it. An unsaved new voucher has no entry until procesarMotivos runs
	 * at save, so it must be saved before another can be added.
	 */
	private boolean puedoInsertarNuevoAjuste() {
		boolean ret = true;
		int size = getStockGrid().getGridRows().size();

		logger.debug(" size: " + size);
		logger.debug(" index: " + getStockGrid().getSelectedRowIndex());
		// si no hay ajustes en la grilla puede insertar uno nuevo; si no, el ultimo
		// ajuste debe tener algun motivo con items cargados

		int index = size-1;
		if (size > 0) {
			// Also makes the last voucher the selected Valor as a side effect.
			setValorSeleccionado(getStockGrid().getRow(index).getValor());
			List<Valor> valores = valoresStock.get(
					getStockGrid().getRow(index).getValor());
			if ((valores == null) || (valores.isEmpty())) {
				ret = false;
			} else {
				boolean empty = true;
				for (Valor v : valores) {
					// Lazy item sets that were never loaded are loaded, so the emptiness test sees
					// the real items.
					if ((PersistentSet.class.isInstance(v.getItemsValor())) && 
							!((PersistentSet)v.getItemsValor()).wasInitialized()) {
						getValorManager().initialize(v, v.getItemsValor());
					}
					empty = empty && ((v.getItemsValor() == null) || (v.getItemsValor().isEmpty()));
				}
				ret = ret && !empty;
			}
		}
		return ret;
	}

	/**
	 * Builds a row for a stored voucher. Creator and modifier aliases come from the user objects,
	 * and when an alias is empty it is looked up again through the user manager's service user
	 * with the same id. A missing user gives "". The operation text comes from the active
	 * operation set in runOperation.
	 */
	private AjusteInventarioGridRow nuevoAjusteInventarioGridRow(final Valor valor) {
		final IFTPosUsuarioManager usuarioManager = getLocalSession().getUsuarioManager();

		String usuarioCreacion = valor.getObjUsuarioCreacion() != null ? valor
				.getObjUsuarioCreacion().getAlias() : "";

				String usuarioModificacion = valor.getObjUsuarioModificacion() != null ? valor
						.getObjUsuarioModificacion().getAlias() : "";

						usuarioCreacion = usuarioCreacion.isEmpty() && valor.getObjUsuarioCreacion() != null ? usuarioManager.
								getUsuarioServicio(valor.getObjUsuarioCreacion().getId()).getAlias() :
									usuarioCreacion;

								usuarioModificacion = usuarioModificacion.isEmpty() && valor.getObjUsuarioModificacion() != null ? usuarioManager.
										getUsuarioServicio(valor.getObjUsuarioModificacion().getId()).getAlias() :
											usuarioModificacion;

		return new AjusteInventarioGridRow(valor, valor.getId(), getController()
				.getOperacionActiva().getDescripcion(), valor.getCodificacion(), "1", usuarioCreacion,
				valor.getFechaEmision(), usuarioModificacion);
	}

	/**
	 * Crea un nuevo ajuste de inventario
	 */
	private AjusteInventarioGridRow nuevoAjusteInventarioGridRow() {
		// Creates an unsaved voucher: the id is cleared, the entity is the session deposit with
		// multiple deposits or the session node otherwise, and it is numbered, dated now and owned
		// by the session user. It is not put into valoresStock here.
		final Valor valor = getValorManager().crearValor(TipoValor.ID_COMP_DE_AJUSTE_DE_STOCK);
		valor.setId(null);
		
		if (Parametro.getManagerInstance().getUsaMultiplesDepositos()) {
			try {
				final Entidad deposito = getLocalSession().getDepositoEntidad();
				getCoreManager().getGenericEntidadManager().setEntidadValor(valor, deposito);
			} catch (Exception e) {
			}
		} else {
			getCoreManager().getGenericEntidadManager().setEntidadValor(valor, getNodoSesion());
		}
		
		
		setNumeroAjuste(valor);
		valor.setFechaEmision(Calendar.getInstance());
		valor.setObjUsuarioCreacion(getLocalSession().getUsuarioSesion());

		final AjusteInventarioGridRow ajuste = new AjusteInventarioGridRow(valor, valor.getId(), "Ajuste de Inventario",
				valor.getCodificacion(), "1", getLocalSession().getUsuarioSesion().getAlias(),
				valor.getFechaEmision(), "");

		return ajuste;
	}

	/**
	 * Asigna la numeracion al ajuste de inventario: la del talonario o, si no hay, la por defecto
	 * @param valor
	 */
	private void setNumeroAjuste(final Valor valor) {
		// With a talonario, the number comes from it and the talonario is saved right away, before
		// the adjustment itself. On a ValidationException the default numbering is used.
		final Talonario talonario = getTalonarioManager().getTalonario(valor.getTipoValor(), Arrays.asList(getNodoSesion()));

		if (talonario == null)
		{
			// Without a talonario for this voucher type and node, the voucher gets the default
			// voucher number.
			valor.setCodificacionNroCpbteDefault();
		}
		else {
			try {
				getTalonarioManager().autonumerarConCentroEmision(talonario, valor);
				getTalonarioManager().save(talonario);
			} catch (final ValidationException e) {
				e.printStackTrace();
				// The voucher keeps the default number after a numbering failure, and the user is
				// told.
				valor.setCodificacionNroCpbteDefault();
				OptionDialog.openError("¡Error!", "No se pudo numerar el Ajuste de Inventario con el talonario.");
			}
		}
	}

	@Override
	public void cargarItemsGrilla() {
		// Listeners are removed first and added back last, so setDetalle fills the item grid with
		// the new listeners not yet attached.
		getController().removeListeners();

		setDetalle();

		getController().setGridViewSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(final SelectionChangedEvent event) {
				// Each selected item shows its product, fetched again by id, and the totals are
				// recalculated for each selected row.
				final IStructuredSelection selection = (IStructuredSelection) event.getSelection();
				final Iterator<IGridRow<ItemAjusteInventarioGridRow>> it = selection.iterator();
				
				logger.trace("Seleccionó ítem en grilla de ajuste de inventario");
		
				while (it.hasNext()) {
					final AbstractItemInventarioGridRow row = (AbstractItemInventarioGridRow) it.next().getRow();
					
					final ItemValor itemValor = row.getItemValor();
					
					if (itemValor != null) {
						getController().fireProductoChanged(
								getProductoManager().findById(itemValor.getProducto().getId()));
					}
					actualizarTotalesStockView();
				}
				
			}

		});

		// A changed or newly set value marks the item row as modified. Only quantity changes
		// update the totals.
		getController().setGridViewPropertyChangeListener(event -> {
			final String propertyName = event.getPropertyName();
			final ItemAjusteInventarioGridRow row = (ItemAjusteInventarioGridRow) event.getSource();
			Object oldValue = event.getOldValue();
			Object newValue = event.getNewValue();

			boolean actualizarTotales = false;
			if (propertyName.equals("cantidad")) {
				actualizarTotales = true;
			}
			if ((oldValue != null) && (newValue != null) && !oldValue.equals(newValue) || 
					oldValue == null && newValue != null) {
				row.setModificado(true);
			}
			if (actualizarTotales) {
				actualizarTotalesStockView();
			}
		});

		getController().addListeners();
	}

	/**
	 * Carga los items del valor item.
	 * 
	 */
	@Override
	public void setDetalle() {
		logger.debug("-- setDetalleAjuste - Carga de items");
		// Rebuilds the item rows from the selected voucher's reason children. A voucher missing
		// from valoresStock passes null to getAjusteInventarioRowItems. The first item then gets
		// the focus and its product is shown.
		if (getSelectedRow() != null) {
			getItemStockView().setItemsInventarioGridRows(getController().getAjusteInventarioRowItems(
					valoresStock.get(getSelectedRow().getValor())));
			getItemStockView().getItemAjusteInventarioGrid().refresh();
			if (!getItemStockView().getItemAjusteInventarioGrid().getGridRows().isEmpty()) {
				getItemStockView()
				.getItemAjusteInventarioGrid().selectCell(getItemStockView().
						getItemAjusteInventarioGrid().getRow(0), "nombreProducto");
				getController().fireProductoChanged(getItemStockView().
						getItemAjusteInventarioGrid().getRow(0).getItemValor().getProducto());
			}
			actualizarTotalesStockView();
		}
	}

	/**
	 * Returns the voucher's reason children that hold items. For a confirmation, a row whose
	 * quantity exceeds a positive reponer is split: its ItemValor keeps the reponer amount, and a
	 * copy with the remainder goes into a repuesto copy of the same child. Example: quantity 10
	 * and reponer 4 leave 4 in the original and put 6 in the repuesto Valor. The caller's list in
	 * valoresStock is not modified, only copied.
	 */
	private List<Valor> getValoresByRowItems(final long idTipoOperacion, final Valor valorComp) {
		final List<Valor> valoresA = new ArrayList<>(); 
		List<Valor> list = valoresStock.get(valorComp);
		if (list != null) {
			valoresA.addAll(list);
		}

		if (idTipoOperacion == TipoOperacion.ID_CONFIRMAR_AJUSTE_DE_STOCK) {
			List<Valor> valoresAux = new ArrayList<>();
			for (ItemAjusteInventarioGridRow isRow : getItemStockView().getItemAjusteInventarioGrid().getRows()) {

				// longValue drops the fraction, so a reponer of 0.5 counts as 0 and takes the else
				// branch, which marks every child as repuesto.
				if (isRow.getReponer().longValue() > 0)
				{
					if (isRow.getCantidad().compareTo(isRow.getReponer()) > 0) {
						Valor vAux = null;
						final ItemValor iv = isRow.getItemValor();
						int i = -1;
						for (Valor valor : valoresA) {
							if (iv.getValor().equals(valor)) {
								vAux = getValorManager().crearValor(valor.getSubTipoValor());
								vAux.copyPropertiesFrom(valor);
								vAux.setRepuesto(true);
								// An existing repuesto copy is reused: first one already in
								// valoresA, then one created earlier in this loop that has the
								// same reason. Otherwise the new copy is kept in valoresAux.
								i = valoresA.lastIndexOf(vAux);
								if (i == -1) {
									i = valoresAux.lastIndexOf(vAux);
									if (i != -1 && valoresAux.get(i).getSubTipoValor().equals(valor.getSubTipoValor())) {
										vAux = valoresAux.get(i);
									} else {
										valoresAux.add(vAux);
									}
								} else {
									vAux = valoresA.get(i);
								}
								valor.setRepuesto(false);

								final ItemValor ivAux = new ItemValor();
								ivAux.copyPropertiesFrom(iv);
								iv.setCantidadAReponer(isRow.getReponer());
								iv.setCantidad(isRow.getReponer());
								ivAux.setCantidad(isRow.getCantidad().subtract(isRow.getReponer()));
								ivAux.setCantidadAReponer(isRow.getCantidad().subtract(isRow.getReponer()));
								vAux.addItemValor(ivAux);
								break;
							}
						}
					} else {
						// When reponer covers the whole quantity, the item's own child is not
						// repuesto.
						isRow.getItemValor().getValor().setRepuesto(false);
					}
				} else {
					for (Valor valor : valoresA) {
						valor.setRepuesto(true);
					}
				}
			}
			valoresA.addAll(valoresAux);
		}

		// Children without items are dropped. i-- keeps the index on the element that shifted in,
		// so [A empty, B] removes A and then checks B at index 0.
		for (int i = 0; i < valoresA.size(); i++) {
			if ((valoresA.get(i).getItemsValor() == null) || (valoresA.get(i).getItemsValor().isEmpty())) {
				valoresA.remove(i);
				i--;
			}
		}

		return valoresA;
	}

	/* (non-Javadoc)
	 * @see com.brinovik.ftpos.plugin.stock.controllers.GenericHelper#salvarOperacionTemporal()
	 */
	@Override
	public void salvarOperacionTemporal() {
		// A temporary save under the build-adjustment type, with messages and printing.
		salvarOperacion(TipoOperacion.ID_ARMAR_AJUSTE_DE_STOCK, true);
	}

	/* (non-Javadoc)
	 * @see com.brinovik.ftpos.plugin.stock.controllers.GenericHelper#consultaRemitos()
	 */
	@Override
	public void consultaRemitos() {
		// Searches reception remitos of the old and new pending-order reception types. With the
		// RESCATAR action, the remito's items are loaded into itemsRemito. The adjustment data
		// dialog opens whenever a remito was chosen.
		ComprobanteRemitoSearchDialog dialog = obtenerComprobanteSearchDialog();

		final ComprobanteSearchGridRow row = dialog.show();
		if (row != null) {
			Operacion operacion = getCoreManager().getOperacionManager().
					findById(row.getOperacion().getId());
			final Valor comprobante = operacion.getComprobante();
			final ComprobanteSearchAccion accion = dialog.getAction();
			if (ComprobanteSearchAccion.RESCATAR.equals(accion)) {
				getCoreManager().getOperacionManager().initialize(comprobante, comprobante.getItemsValor());
				itemsRemito = comprobante.getItemsValor();
			}

			solicitarDatosAjuste();
		}
	}

	/* (non-Javadoc)
	 * @see com.brinovik.ftpos.plugin.stock.controllers.GenericHelper#salvarOperacion(long, boolean)
	 */
	@Override
	public void salvarOperacion(final long idTipoOperacion, final boolean alerta) {

		// Nothing is saved while the stock controller is in blocked mode.
		if (StockController.getInstance().modoBloqueado()) {
			return;
		}

		final IOperacionManager operacionManager = getOperacionManager();

		try {
			// validando los motivos pero no es el valor seleccionado sino que es
			// el item seleccionado
			final AbstractInventarioGridRow ajusteMotivos = alerta ? getSelectedRow() : getAjusteInventarioAnterior();
			// Every item row must have a reason and pass controlMotivo, or the save stops before
			// anything is persisted. procesarMotivos moves each item under the child Valor for its
			// reason.
			for (ItemAjusteInventarioGridRow item : 
				getItemStockView().getItemAjusteInventarioGrid().getRows()) {
				if (item.getSubTipoValor() == null || 
						StringUtils.isBlank(item.getMotivo())) {
					OptionDialog.openError("¡Error!", "Debe cargar todos los motivos de ajuste de inventario.");
					return;
				}
				if (controlMotivo(item, true) == false) {
					// el motivo no es válido para las unidades trazables del item
					return;
				}
				this.procesarMotivos(item, item.getSubTipoValor(), ajusteMotivos);
			}

			final AjusteInventarioGridRow row = alerta ? (AjusteInventarioGridRow) getSelectedRow() : getAjusteInventarioAnterior();

			if (row == null) {
				logger.debug("No hay rows en la vista. Nada para hacer");
				return;
			} else {
				logger.debug("Guardando la operacion");
				final Valor valor = row.getValor();
				
				// Same deposit rule as deletion: with multiple deposits, only vouchers of the
				// session's own deposit may be saved.
				if (Parametro.getManagerInstance().getUsaMultiplesDepositos()) {
				try {
						final Entidad deposito = getLocalSession().getDepositoEntidad();
						if (deposito == null) {
							logger.debug("No se pudo obtener el Depósito");
							OptionDialog.openError("¡Error!", "No se pudo obtener el Depósito.");
							return;
						}
						if (valor.getEntidadThin() != null &&
								!valor.getEntidadThin().equals(deposito)) {
							logger.debug("No puede guardar un ajuste de un depósito que no es el propio.");
							OptionDialog.openError("¡Error!", "No puede guardar un ajuste de un depósito que no es el propio.");
							return;
						}
					} catch (Exception e) {
					}
				}
				
				final List<Valor> valoresAjusteInventario = getValoresByRowItems(idTipoOperacion, valor);

				final TipoOperacion tipoOperacion = operacionManager
						.getTipoOperacionManager().findById(idTipoOperacion);

				// The Operacion is obtained for the voucher, with the voucher as its comprobante,
				// and each reason child is then added to it as an operation value.
				final Operacion opAjusteStock = operacionManager.obtenerOperacion(
						tipoOperacion, valor, true);
				operacionManager.getOperacionValorComprobante(opAjusteStock);		

				for (final Valor vx : valoresAjusteInventario) {
					// Recorrer cada item
					for (ItemValor itemValor : vx.getItemsValor()) {

						getCoreManager().getGenericEntidadManager().initialize(itemValor, itemValor.getEventosTrazabilidad());
						// Each traceability event is tied to the operation. Under the subtract
						// type its unit is marked dispensed with movement "-", under the other
						// types it is not dispensed and gets "+". The stock movement code comes
						// from the child's reason and the state is set to "N".
						for (EventoTrazabilidad pt : itemValor.getEventosTrazabilidad()) {
							if (TipoValor.ID_AJUSTE_DE_STOCK_RESTA.equals(vx.getTipoValor().getId())) {
								pt.getUnidadTrazable().setDispensada(true);
								pt.setCodMovimientoTraz("-");
							}
							else {
								pt.getUnidadTrazable().setDispensada(false);
								pt.setCodMovimientoTraz("+");
							}
							pt.setCodMovimientoStock(getCodigoMovimientoStock(vx));
							pt.setEstado("N");
							pt.setOperacion(opAjusteStock);
						}
					}

					operacionManager.addOperacionValor(opAjusteStock, vx);
				}

				final boolean grabarItemsValor = true;
				final boolean grabarPrototipos = true;
				final boolean validarConceptoPrincipal = false;
				final boolean guardarTrazabilidad = true;
				final ProgressMonitor monitor = null;

				// Only a confirmation changes the traceable units' stock. Equal children are
				// skipped, a new unit starts from zero, add increases and subtract decreases the
				// stock. Example: stock 3 with a subtraction of 5 gives -2, so the error is shown,
				// every change made so far is undone and the method returns before saving.
				if (idTipoOperacion == TipoOperacion.ID_CONFIRMAR_AJUSTE_DE_STOCK) {
					// - Modificar stock de las unidades trazables
					final List<EventoTrazabilidad> eventosModificados = new ArrayList<>();
					final List<BigDecimal> stocksOriginales = new ArrayList<>();
					for (final OperacionValor operacionValor : opAjusteStock.getOperacionesValor()) {
						final Valor valorAjuste = operacionValor.getValor();
						
						if (TipoValor.ID_AJUSTE_DE_STOCK_IGUAL.equals(valorAjuste.getTipoValor().getId())) {
							// No hacemos nada ... 
							continue;
						}
						
						for (final ItemValor itemValor : valorAjuste.getItemsValor()) {
							getValorManager().getItemValorManager().initialize(itemValor, itemValor.getEventosTrazabilidad());
							for (final EventoTrazabilidad et : itemValor.getEventosTrazabilidad()) {
								BigDecimal stockAntes = et.getUnidadTrazable().getStock();
								if ((et != null) &&
										(et.getUnidadTrazable() != null) &&
										(et.getUnidadTrazable().getId() == null)) {
									// UT nueva: parte de stock cero
									stockAntes = BigDecimal.ZERO;
								}
								BigDecimal stockDespues = stockAntes;
								String gtin = et.getUnidadTrazable().getGtin();
								// Subtracting from a new unit is rejected only when it has a real
								// GTIN, meaning one that is non-empty and not "-".
								if (!gtin.isEmpty() && !gtin.equals("-")) {
									boolean nuevaUTz = et.getUnidadTrazable().getId() == null;
									if (TipoValor.ID_AJUSTE_DE_STOCK_RESTA.equals(valorAjuste.getTipoValor().getId()) && 
											nuevaUTz) {
										OptionDialog.openError(
												"¡El Ajuste de Inventario NO ajusta nuevas unidades trazables!", 
												"No se pueden restar cantidades a una unidad trazable nueva.");
										restaurarStocks(eventosModificados, stocksOriginales);
										return;
									}
								}

								if (TipoValor.ID_AJUSTE_DE_STOCK_SUMA.equals(valorAjuste.getTipoValor().getId())) {
									stockDespues = stockDespues.add(et.getCantidad());
								} else if (TipoValor.ID_AJUSTE_DE_STOCK_RESTA.equals(valorAjuste.getTipoValor().getId())) {
									stockDespues = stockDespues.subtract(et.getCantidad());
								}
								if (BigDecimalUtils.negative(stockDespues)) {
									OptionDialog.openError(
										"¡El Ajuste de Inventario crea unidades trazables negativas!", 
										"Ajuste los valores y vuelva a intentar.");
									restaurarStocks(eventosModificados, stocksOriginales);
									return;
								}
								// The original stock is recorded before it is overwritten, so
								// restaurarStocks can undo the change if a later event fails.
								eventosModificados.add(et);
								stocksOriginales.add(et.getUnidadTrazable().getStock());
								et.getUnidadTrazable().setStock(stockDespues);
								logger.debug("Se modifica la Unidad Trazable " + et.getUnidadTrazable().getLote() +
										" - antes : " + stockAntes + " - después : " + stockDespues);
							}
						}
					}
				}
				// The operation is saved with its items, prototypes and traceability, without
				// validating the main concept.
				operacionManager.save(opAjusteStock, grabarItemsValor,
						grabarPrototipos, validarConceptoPrincipal, guardarTrazabilidad,
						monitor);

				getSelectedRow().setModificado(false);
				
				final LinkedHashMap<String, int[]> buttonData = new LinkedHashMap<String, int[]>();
				buttonData.put("Aceptar", new int[] { SWT.CTRL, 's' });

				// A confirmed voucher is printed as confirmed and then leaves valoresStock and the
				// grid. A temporary save with alerta prints the control version. A save caused by
				// switching vouchers shows nothing.
				if (idTipoOperacion == TipoOperacion.ID_CONFIRMAR_AJUSTE_DE_STOCK) {
					OptionDialog.openInformation("¡Éxito!", "El Ajuste de Inventario se ha confirmado de " +
							"forma satisfactoria.");
					
					impresion(true);

					valoresStock.remove(valor);
					getStockGrid().removeRow(row);
					getItemStockView().clearActiveGrid();

					getStockGrid().forceFocus();
				} else if (alerta) {
					OptionDialog.openInformation("¡Éxito!", "El Ajuste de Inventario se ha guardado temporalmente de " +
							"forma satisfactoria.");
					
					impresion(false);
					
					getStockGrid().forceFocus();
					
				}
			}
		} catch (Exception e) {
			// Any failure is reported with a generic message. The totals and product panel below
			// are still reset, which early returns skip.
			e.printStackTrace();
			OptionDialog.openError("¡Error!", "Se produjo un error al intentar realizar la operación. Intente nuevamente.");
		}

		actualizarTotalesStockView();

		getController().fireProductoChanged(null);
	}

	private void restaurarStocks(final List<EventoTrazabilidad> eventos, final List<BigDecimal> stocks) {
		// Undoes the changes in reverse order. When one unit was changed by several events, the
		// value recorded first, its stock before any change, is written last.
		for (int i = eventos.size() - 1; i >= 0; i--) {
			eventos.get(i).getUnidadTrazable().setStock(stocks.get(i));
		}
	}

	/** Devuelve el codigo de movimiento de stock, de acuerdo al motivo del Ajuste de Stock
	 * @param vx Valor del ajuste de stock
	 * @return String con el código de movimiento de stock
	 */
	public String getCodigoMovimientoStock(final Valor vx) {
		// SubTipo hace de motivo!
		final Long STVid = vx.getSubTipoValor().getId();
		if ( SubTipoValor.ID_DISM_POR_ROTURA.equals(STVid) ) return "RT";
		if ( SubTipoValor.ID_DISM_POR_VENCIMIENTO.equals(STVid) ) return "VN";
		if ( SubTipoValor.ID_DISM_POR_ROBO.equals(STVid) ) return "RO";
		if ( SubTipoValor.ID_DISM_POR_PROHIBICION.equals(STVid) ) return "PR";
		if ( SubTipoValor.ID_DISM_POR_MUESTRA_ANMAT.equals(STVid) ) return "MA";
		if ( SubTipoValor.ID_DISM_POR_MUESTRA_JURUSDICCION.equals(STVid) ) return "MJ";

		return "VF";   // Genérico ... 
	}
	
	/** Devuelve el estado de trazabilidad para los items de trazabilidad.
	 * @return Retorna un String con el valor del estado.
	 */
	private String getEstadoTrazabilidad() {
		return "A";
	}

	/* (non-Javadoc)
	 * @see com.brinovik.ftpos.plugin.stock.controllers.GenericHelper#impresion(boolean)
	 */   
	@Override
    public void impresion(final boolean isConfirmado) {
        // Prints only a voucher that is selected and saved. A modified voucher is refused with a
        // message. The title shows the voucher number when confirmed and the control title
        // otherwise, and the user comes from the modifier's description. A cancelled report dialog
        // prints nothing.
        String nodoSesion_name = "";
        String valores = "";
        String titulo = "";
        Date fechaHora = null;
        String stock = "";
        boolean sinAjustes = true;
        String user = "";
        String entidad1 = "";

        nodoSesion_name = getNodoSesion().getNombre();

        final AjusteInventarioGridRow aigr = (AjusteInventarioGridRow)getSelectedRow();
        if ((aigr != null) && !aigr.isModificado()) {
            valores += aigr.getValor().getId() + ",";
            titulo += (isConfirmado? "Ajuste de Inventario N° " + 
			                aigr.getNumero() : "Ajuste de Inventario - Control") + ",";
            fechaHora = aigr.getFechaHora().getTime();
            stock = aigr.getaStock();
            sinAjustes = false;
            user = aigr.getValor().getObjUsuarioModificacion().getDescripcion();
            // With multiple deposits, the report shows the deposit name and its code. Otherwise
            // the entity is "".
            if (Parametro.getManagerInstance().getUsaMultiplesDepositos()) {	
                entidad1 = aigr.getValor().getEntidad().getNombre() + " (" + getSelectedRow().
                		getValor().getEntidad().getIdCodigo().toString() + ")";
            }
        }
        else {
            OptionDialog.openError("Error", "Debe guardar el ajuste de stock modificado " +
                    "antes de imprimirlo.");
            return;
        }
        // Drops the trailing comma added above, so an id of 123 gives "123".
        if (valores.length() > 1) {
            valores = valores.substring(0, valores.length() - 1);
            titulo = titulo.substring(0, titulo.length() - 1);
        }

        if (sinAjustes) {
            OptionDialog.openWarning("Error", "Debe seleccionar al menos 1 ajuste de inventario.");
            return;
        }
        
        final ReporteAjusteInventarioDialog raid = new ReporteAjusteInventarioDialog(
        		PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
        final ReporteAjusteInventarioDialog.Resultado resultado = raid.show();
        
        if (resultado == null) {
        	return;
        }

        final Map<String, Object> params = new HashMap<String, Object>();
		params.put("nodoSesion_name", nodoSesion_name);
        params.put("valor_id", valores);
        // The dialog's detailed-list option selects the full report. Otherwise the ticket form is
        // printed.
        params.put("isTicket", !resultado.isListadoDetallado());
        params.put("isConfirmado", isConfirmado);
        params.put("titulo", titulo);
        params.put("fecha_hora", fechaHora);
        params.put("stock", stock);
        params.put("user", user);

        params.put("entidad", entidad1);		

		// checkState runs before the reports path is read for the subreport directory.
		ReportManager.checkState();
		params.put("SUBREPORT_DIR", ReportManager.PATH_REPORTS);

        reportJasper(params, Acciones.RPT_AJUSTE_INVENTARIO);
    }

	/**
	 * Procesa el motivo, selecciona el Valor padre para el ajuste y se descuelga si el motivo fue modificado
	 * @param row fila
	 * @param motivo nuevo motivo seleccionado
	 * @param ajusteMotivos ajuste cuyos motivos se procesan
	 */
	private void procesarMotivos(final ItemAjusteInventarioGridRow row, final SubTipoValor motivo, final AbstractInventarioGridRow ajusteMotivos) {
		// Finds the voucher's child Valor with the same reason subtype, or creates one that copies
		// the voucher's number, entity, date and creator, and stores it in valoresStock. An item
		// under another parent is moved: it is removed there and added here. Example: changing
		// reason A to B takes the item out of A's child and puts it into B's. An item already
		// under the right child is left alone.
		final Valor ajuste = ajusteMotivos.getValor();
		List<Valor> motivos = valoresStock.get(ajuste);
		if (motivos == null) {
			motivos = new ArrayList<>();
			valoresStock.put(ajuste, motivos);
		}
		Valor valorPadre = null;
		for (Valor valor : motivos) {
			if (valor.getSubTipoValor().equals(motivo)) {
				valorPadre = valor;
				break;
			}
		}
		if (valorPadre == null) {
			// agregar valor padre
			valorPadre = getValorManager().crearValor(row.getSubTipoValor());
			valorPadre.setCodificacion(ajuste.getCodificacion());
			getCoreManager().getGenericEntidadManager().setEntidadValor(valorPadre, ajuste.getEntidad());
			valorPadre.setFechaEmision(ajuste.getFechaEmision());
			valorPadre.setObjUsuarioCreacion(ajuste.getObjUsuarioCreacion());
			motivos.add(valorPadre);
		}
		if (row.getItemValor() != null && (row.getItemValor().getValor() == null || 
				!row.getItemValor().getValor().equals(valorPadre))) {  
			if (row.getItemValor().getValor() != null) {
				row.getItemValor().getValor().removeItemValor(row.getItemValor());
			}
			valorPadre.addItemValor(row.getItemValor());
			
			// The row's modificaStock flag comes from the first allowed operation-value type of
			// the confirmation operation whose value type matches the child's type.
			final ITipoOperacionManager tipoOperacionManager = getOperacionManager().getTipoOperacionManager();
			final TipoOperacion tipoOp = tipoOperacionManager.findById(TipoOperacion.ID_CONFIRMAR_AJUSTE_DE_STOCK);
			final Collection<TipoOperaValor> tiposOperaValor = tipoOperacionManager.getTiposOperaValorPermitidos(tipoOp);
			
			for (TipoOperaValor tov : tiposOperaValor) {
				if (tov.getTipoValor().equals(valorPadre.getTipoValor())) {
					row.setModificaStock(tov.getModificaStock());
					break;
				}
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.brinovik.ftpos.commons.context.IContextApplicable#getContextId()
	 */
	@Override
	public String getContextId() {
		// Identifier of the UI context bound to this operation.
		return "com.brinovik.ftpos.plugin.stock.PerspectiveStock.OperacionAjusteInventario";
	}

	/* (non-Javadoc)
	 * @see com.brinovik.ftpos.plugin.stock.controllers.GenericHelper#getOperacionActiva()
	 */
	@Override
	public Constants.OperacionStock getOperacionActiva() {
		return Constants.OperacionStock.AJUSTE_INVENTARIO;
	}

	@Override
	public void insertarNuevoItemRow() {

		// The first invalid row is focused instead of adding another one: the product cell when it
		// has no item, the Motivo cell when it has no reason. With an empty voucher grid, a
		// voucher is created first, and then a blank item row opens on its product cell.
		for (AbstractItemInventarioGridRow r : getItemStockView().getItemAjusteInventarioGrid().getGridRows()) {
			if (!r.isValid()) {
				if (r.getItemValor() == null) {
					getItemStockView().getItemAjusteInventarioGrid().selectCell(r, "nombreProducto");
				} else if (r.getMotivo() == null) {
					getItemStockView().getItemAjusteInventarioGrid().selectCell(r, "motivo");
				}
				return;
			}
		}

		if (getStockGrid().getGridRows().size() == 0) {
			insertarNuevoAjuste();
		}

		getItemStockView().insertarNuevoItemInventarioRow(nuevoItemInventarioGridRow(), "nombreProducto");
	}

	@Override
	public void quitarItemRow() {
		getItemStockView().quitarItemStockRow();
	}

	@Override
	public AbstractItemInventarioGridRow nuevoItemInventarioGridRow() {
		// Creating an item row flags the selected voucher as modified and caps the row's deposit
		// number with maxAStock.
		ItemAjusteInventarioGridRow item = new ItemAjusteInventarioGridRow(getController().reponePresupuestoInterno());

		final AbstractInventarioGridRow aigr = StockController.getInstance().getStockView().getAjusteSelectedRow();
		if (aigr != null) {
			aigr.setModificado(true);
		}

		item.setMaxAStock(maxAStock);

		return item;
	}

	/**
	 * @return ajuste anterior seleccionado
	 */
	public AjusteInventarioGridRow getAjusteInventarioAnterior() {
		return ajusteInventarioAnterior;
	}

	/**
	 * @param aigr the ajuste to set
	 */
	public void setAjusteInventarioAnterior(AjusteInventarioGridRow aigr) {
		this.ajusteInventarioAnterior = aigr;
	}

	/* (non-Javadoc)
	 * @see com.brinovik.ftpos.plugin.stock.controllers.GenericHelper#puedeCambiar()
	 */
	@Override
	public boolean puedeCambiar() {
		// Records the current voucher as the previous one, then asks for confirmation only when
		// that voucher has unsaved changes. It returns true otherwise.
		setAjusteInventarioAnterior(getStockView().getAjusteSelectedRow());
		boolean cambiar = true;
		if (ajusteInventarioAnterior != null && ajusteInventarioAnterior.isModificado()) {
			cambiar = OptionDialog.openQuestion("Atención: No ha guardado los cambios efectuados.", 
					"Debe guardar temporalmente o confirmar los cambios realizados, o éstos" + 
					" se perderán. ¿Desea continuar de todas formas?");        	
		}
		return cambiar; 
	}

	@Override
	public void setUpSelectionEventListeners() {
		// Clicking the current voucher again does nothing, except that a click on its date cell
		// sends the focus back to the item grid. Switching to another voucher saves the previous
		// one without messages if it was modified, then records the new one and reloads the item
		// grid with fresh listeners.
		ajusteInventarioAnterior = null;
		if (getStockGrid() != null) {
			getStockGrid().addGridCellSelectionEventListener(event -> {

				final AbstractInventarioGridRow row = event.getRow();
				logger.trace("Seleccionó ajuste de inventario: " + 
						(row != null && row.getValor() != null ? row.getValor().getCodificacion() : ""));
				logger.debug("StockGrid selection GridCellSelectionEvent");

				if (ajusteInventarioAnterior != null && ajusteInventarioAnterior.equals(row)) {
					// hizo clic nuevamente en el mismo ajuste seleccionado
					// evita el salvado innecesario del mismo ajuste
					// restauro el foco en la grilla de items
					if (event.getPropertyName().equals("fechaHora")) {
						getItemStockView().getItemAjusteInventarioGrid().forceFocus();
					}
					return;
				} else {
					// se cambio de ajuste guardo el anterior si fue modificado
					if (ajusteInventarioAnterior != null && ajusteInventarioAnterior.isModificado()) {
						salvarOperacion(TipoOperacion.ID_ARMAR_AJUSTE_DE_STOCK, false);
						ajusteInventarioAnterior.setModificado(false);
					}
				}
				ajusteInventarioAnterior = ((AjusteInventarioGridRow)row);
				setValorSeleccionado(row.getValor());
				cargarItemsGrilla();
			});
		}
	}

	private ComprobanteRemitoSearchDialog obtenerComprobanteSearchDialog() {
		// The remito search covers both the old and the new pending-order reception types. The
		// three null arguments are passed as they are.
		final ITipoOperacionManager tipoOpManager = getCoreManager().getOperacionManager().getTipoOperacionManager();
		final TipoOperacion recepcionPedidoOld = tipoOpManager.findById(TipoOperacion.ID_RECIBIR_PEDIDO_PENDIENTE);
		final TipoOperacion recepcionPedido = tipoOpManager.findById(TipoOperacion.ID_RECIBIR_PEDIDO_PENDIENTE_NUEVO);

		final ComprobanteRemitoSearchDialog dialog = new ComprobanteRemitoSearchDialog(
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), 
				getCoreManager(), 
				getLocalSession().getPuestoVentaManager(),
				getLocalSession().getUsuarioManager(), null, null, null, 
				getLocalSession(),
				Arrays.asList(recepcionPedidoOld, recepcionPedido),
				getController().getCajaManager());
		
		return dialog;
	}

	private void solicitarDatosAjuste() {
		// create builds the dialog's controls before open shows it.
		final DatosAjusteStock dialog = new DatosAjusteStock(
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), 
				"Datos Ajuste Inventario", this, getCoreManager(), getLocalSession());
		dialog.create();
		dialog.open();
	}

	public void agregarItemsRemito(final String aStock, final SubTipoValor motivo, final String observacion, 
			final Boolean eliminarItems) {
		// Adds the rescued remito items to the last voucher, creating one when the grid is empty.
		// A product already in the grid is skipped unless eliminarItems is set, which also clears
		// the grid before the new rows are added. Each remito quantity becomes both quantity and
		// quantity to replenish.
		final List<ItemAjusteInventarioGridRow> itemsRows = new ArrayList<>();

		final List<Producto> productos = new ArrayList<>();
		for (ItemValor itemRemito : itemsRemito) {
			productos.add(itemRemito.getProducto());
		}

		final Nodo nodoSesion = getNodoSesion();
		getProductoManager().fillPrecio(productos, nodoSesion);
		getProductoManager().fillGrupos(productos, nodoSesion);


		if (getStockGrid().getGridRows().size() == 0) {
			insertarNuevoAjuste();
		}

		final Valor ajusteI = getStockGrid().getLastRow().getValor();

		for (ItemValor itemRemito : itemsRemito) {
			if (!existeEnGrilla(itemRemito.getProducto().getId()) || (eliminarItems != null && eliminarItems)) {

				final ItemValor itemValor = getValorManager().addItemValor(ajusteI);
				itemValor.setProducto(itemRemito.getProducto());

				itemValor.setCantidad(itemRemito.getCantidad());
				itemValor.setCantidadAReponer(itemRemito.getCantidad());

				ItemAjusteInventarioGridRow itemAjusteInventario = new ItemAjusteInventarioGridRow(itemValor,
						getController().reponePresupuestoInterno());

				itemAjusteInventario.setProductoId(itemRemito.getProducto().getId());
				itemAjusteInventario.setMaxAStock(maxAStock);

				if (motivo != null) {
					itemAjusteInventario.setSubTipoValor(motivo);
				}

				// The deposit defaults to "1". The given aStock is used only when it is an integer
				// above 0 and below maxAStock: with a maximum of 5, "3" is kept, while "5" or "x"
				// leave "1".
				itemAjusteInventario.setAStock("1");

				try {
					final int valor = Integer.parseInt(aStock);
					if (valor > 0 && valor < maxAStock.intValue()) {
						itemAjusteInventario.setAStock(aStock);
					}
				} catch (final NumberFormatException e) {
				}

				if (motivo != null) {
					itemAjusteInventario.setMotivo(motivo.getDescripcion());
				}

				// An empty observation is not copied, so the row keeps its own value.
				if (!"".equals(observacion)) {
					itemAjusteInventario.setObservacion(observacion);
				}

				itemsRows.add(itemAjusteInventario);
				getStockGrid().getLastRow().setModificado(true);
			}
		}

		if (eliminarItems != null && eliminarItems) {
			getItemStockView().getItemAjusteInventarioGrid().removeAllRows();
		}
		
		getItemStockView().getItemAjusteInventarioGrid().addGridRows(itemsRows);

		getItemStockView().getItemAjusteInventarioGrid()
		.selectRow(getItemStockView().getItemAjusteInventarioGrid().getLastRow());
		getController().limpiarRows();
		getStockGrid().refresh();
		getItemStockView().getItemAjusteInventarioGrid().refresh();
		actualizarTotalesStockView();
	}

	@Override
	public void confirmar() {
		// Confirming saves under the confirm-adjustment type, which applies traceable stock,
		// prints and removes the voucher.
		salvarOperacion(TipoOperacion.ID_CONFIRMAR_AJUSTE_DE_STOCK, true);
	}

	@Override
	public void insertarNuevoInventarioRow() {
		insertarNuevoAjuste();
	}

	@Override
	public void quitarInventarioRow() {
		eliminarItemSeleccionado();
	}

	@Override
	public AbstractItemInventarioGridRow nuevoItemRecepcionInventarioGridRow() {
		// This operation has no reception item rows.
		return null;
	}

	@Override
	public boolean permiteEditarItem() {
		return true;
	}

	@Override
	public boolean permiteQuitarItem() {
		return true;
	}
}
