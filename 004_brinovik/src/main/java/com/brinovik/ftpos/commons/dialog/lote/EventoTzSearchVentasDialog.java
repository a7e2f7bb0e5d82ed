/*
 * Lets the user pick, for one sales item, the traceable lots or traceable units it uses, in a
 * maximized search grid. The constructor turns the item's existing trace events into preselected
 * rows and hands them, with the initial scan, to the async provider. myShow then may add a row for
 * the scanned data before showing the grid, and it auto-confirms when the provider reports no open
 * search. OK runs the data, duplicate, quantity and stock checks and an expiry check, then writes
 * the chosen rows back into the item. While in capture mode, a shared static Datamatrix listener
 * routes scanner reads into new or incremented rows, and trace events created in the session are
 * removed again on cancel.
 */
package com.brinovik.ftpos.commons.dialog.lote;

import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.common.utils.SoundsUtils;
import com.brinovik.ftpos.commons.EclipseUtil;
import com.brinovik.ftpos.commons.GUIHelper;
import com.brinovik.ftpos.commons.RCPUtils;
import com.brinovik.ftpos.commons.config.ApplicationConfigurations;
import com.brinovik.ftpos.commons.dialog.OptionDialog;
import com.brinovik.ftpos.commons.dialog.lote.IngresoTzDialog.Origen;
import com.brinovik.ftpos.commons.dialog.lote.TzIngresoGridRow.UTExistenteEnum;
import com.brinovik.ftpos.commons.dialog.lote.ValidarVencimientoCartel.Resultado;
import com.brinovik.ftpos.commons.notifier.NotificationType;
import com.brinovik.ftpos.commons.notifier.NotifierDialog;
import com.brinovik.ftpos.commons.search.SimpleSearchDialog;
import com.brinovik.ftpos.commons.search.producto.ProductoSearchDialog;
import com.brinovik.ftpos.commons.search.producto.ProductoSearchGridRow;
import com.brinovik.ftpos.commons.trazabilidad.DatamatrixKeyListener;
import com.brinovik.ftpos.commons.trazabilidad.DatosTrazabilidad;
import com.brinovik.ftpos.commons.trazabilidad.IDatamatrixReaderCallback;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.trazabilidad.IUnidadTrazableManager;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftpos.valores.tipoValor.modelo.TipoValor;
import com.brinovik.ftweb.app.CommonDataProvider;
import com.brinovik.ftweb.trazabilidad.modelo.EventoTrazabilidad;
import com.brinovik.ftweb.trazabilidad.modelo.UnidadTrazable;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

@SuppressWarnings("unused")
public class EventoTzSearchVentasDialog extends SimpleSearchDialog<EventoTzSearchVentasGridRow> {

	/**
	 * Static, so all instances share it. It is created lazily by agregarControlTrazabilidad and
	 * disposed and set to null by activateCaptureMode(false) and by beforeClose.
	 */
	private static DatamatrixKeyListener datamatrixKeyListener;

	/**
	 * Tiny hidden composite that takes the scanner keystrokes while capture mode is on. It is
	 * built in createDialogAreaControls, so it is null before the dialog area exists.
	 */
	protected Control captureControl = null;

	private final ItemValor item;
	private final DatosTrazabilidad datosTrazabilidadInicial;
	private final List<ItemValor> items;
	/**
	 * Passed to TzHelper.obtenerCantidadItem when computing the lot row cap. The second
	 * constructor leaves it null.
	 */
	private List<ItemValor> itemsCompOriginal = null;
	private final ICoreManager coreManager;

	private final IUnidadTrazableManager managerUT;
	/**
	 * Id of the INSERTAR button, handled in resolveCustomButtonPressed and reused by the scanner's
	 * failed callback.
	 */
	private static final int ID_BTN_INS = 100;
	/**
	 * Static and overwritten by every constructor call, so the latest dialog built decides lot or
	 * unit mode for all instances.
	 */
	public static boolean isLote;
	/**
	 * When false, agregarRowEnBlancoFaltante never asks the user and returns null, so no row can
	 * be created from a scan or for an empty result.
	 */
	private final boolean crearNuevoET;

	/**
	 * Events that agregarETItem added to the item during this session. cancelPressed removes
	 * exactly these from the item's event list.
	 */
	private final List<EventoTrazabilidad> eventosParaBorrarAlCancelar = new ArrayList<EventoTrazabilidad>();

	protected boolean desdeLectorBarras = false;

	/**
	 * Handed to TzHelper when obtaining or creating units. Only the second constructor sets it,
	 * after this(...) returns, so it is still null while the preselected rows are built.
	 */
	protected List<UnidadTrazable> utGrillaOrigen = null;

	/**
	 * Once true, okPressed skips the expiry validation for the rest of this dialog's life.
	 */
	private boolean noVolverAPreguntar = false;

	/**
	 * The provider and title are built in the super call, before any field is set. For an item
	 * loaded from merchandise control the title appends the quantity to control, truncated by
	 * intValue: a quantity of 12.7 gives " (Cantidad Total a Controlar: 12)".
	 */
	public EventoTzSearchVentasDialog(Shell parentShell, IUnidadTrazableManager unidadTrazableManager, ICoreManager coreManager, ItemValor item, DatosTrazabilidad datosTrazabilidadInicial, boolean desdeLectorBarras, List<ItemValor> items, List<ItemValor> itemsCompOriginal, boolean isLote, boolean permitirBuscarUnidadesTrazables, boolean crearNuevoET) {
		super(null, parentShell, EventoTzSearchVentasGridRow.class, null, new TzAsyncVentasProvider(unidadTrazableManager, coreManager, item, isLote, permitirBuscarUnidadesTrazables, desdeLectorBarras), new String(new StringBuilder(isLote ? "Lotes Trazables" : "Unidades Trazables").append(item.isCargadoDesdeControlMercaderia() ? new StringBuilder(" (Cantidad Total a Controlar: ").append(item.getCantidad().intValue()).append(")").toString() : "")), SWT.NONE, null);
		this.managerUT = unidadTrazableManager;
		this.coreManager = coreManager;
		this.item = item;
		this.datosTrazabilidadInicial = datosTrazabilidadInicial;
		this.desdeLectorBarras = desdeLectorBarras;
		this.items = items;
		this.itemsCompOriginal = itemsCompOriginal;
		EventoTzSearchVentasDialog.isLote = isLote;
		this.crearNuevoET = crearNuevoET;
		// Must run after the fields are assigned, because building the rows reads managerUT, item,
		// isLote and itemsCompOriginal.
		List<EventoTzSearchVentasGridRow> rows = getRowsForSelectedUnidadesTrazables();
		getAsyncProvider().setRowsForSelectedUnidadesTrazables(rows);
		getAsyncProvider().setDatosTrazabilidadTzScanned(datosTrazabilidadInicial);
		// Only a starting value; open() sets it again from the provider's isOpenSearch.
		setConfirmWhenUniqueResult(false);
		setForceMaximizedWindow(true);
		setOpenWhenNoResults(true);
	}

	/**
	 * Delegates with no original component items, then stores the origin grid units.
	 */
	public EventoTzSearchVentasDialog(Shell parentShell, IUnidadTrazableManager unidadTrazableManager, ICoreManager coreManager, ItemValor item, DatosTrazabilidad datosTrazabilidadInicial, boolean desdeLectorBarras, List<ItemValor> items, boolean isLote, boolean permitirBuscarUnidadesTrazables, boolean crearNuevoET, List<UnidadTrazable> utGrilla) {
		this(parentShell, unidadTrazableManager, coreManager, item, datosTrazabilidadInicial, desdeLectorBarras, items, null, isLote, permitirBuscarUnidadesTrazables, crearNuevoET);
		utGrillaOrigen = utGrilla;
	}

	private TzAsyncVentasProvider getAsyncProvider() {
		return (TzAsyncVentasProvider) getDataAsyncProvider();
	}

	/**
	 * Loads the manager with the item's events and product codes, then makes one row per event
	 * that has a unit. In lot mode it skips zero-quantity events and stops once the row count
	 * reaches the item quantity. A unit with no expiry gets an editable row. In unit mode a row
	 * starts selected when its quantity is positive or it matches the initial QR.
	 */
	private List<EventoTzSearchVentasGridRow> getRowsForSelectedUnidadesTrazables() {
		List<EventoTzSearchVentasGridRow> rows = new ArrayList<EventoTzSearchVentasGridRow>();
		managerUT.initialize(item, item.getEventosTrazabilidad());
		if (item.getProducto() != null) {
			managerUT.initialize(item.getProducto(), item.getProducto().getCodigosProducto());
		}
		BigDecimal cantidad = TzHelper.obtenerCantidadItem(item, Origen.VENTAS, itemsCompOriginal, coreManager.getItemValorManager());

		for (EventoTrazabilidad evento : item.getEventosTrazabilidad()) {
			if (evento.getUnidadTrazable() == null) {
				continue;
			}
			if (isLote && BigDecimalUtils.nullOrZero(evento.getCantidad())) {
				continue;
			}
			// Example: a quantity of 3 yields at most three lot rows. A zero or null quantity
			// disables the cap.
			if (isLote && BigDecimalUtils.nonZero(cantidad) && rows.size() == cantidad.intValue()) {
				break;
			}
			EventoTzSearchVentasGridRow row = new EventoTzSearchVentasGridRow(item, evento.getUnidadTrazable(), evento.getCantidad(), false);
			if (evento.getUnidadTrazable().getVencimiento() == null) {
				row.setEditable(true);
			}
			if (!isLote) {
				boolean selected = BigDecimalUtils.positive(evento.getCantidad()) || isUnidadTrazableQR(evento.getUnidadTrazable());
				row.setSelected(selected);
			}
			actualizarColumnaUTExistente(row);
			rows.add(row);
		}
		return rows;
	}

	/**
	 * Gathers the units of every trace event on the other items, comparing items by identity so
	 * this item is skipped, and hands them to the provider.
	 */
	public void setAllItemsForUTCheck(Collection<? extends ItemValor> allItems) {
		List<UnidadTrazable> utsDeOtros = new ArrayList<UnidadTrazable>();
		for (ItemValor otroItem : allItems) {
			if (otroItem == item) continue;
			for (EventoTrazabilidad et : otroItem.getEventosTrazabilidad()) {
				if (et.getUnidadTrazable() != null) {
					utsDeOtros.add(et.getUnidadTrazable());
				}
			}
		}
		getAsyncProvider().setUTsDeOtrosItems(utsDeOtros);
	}

	/**
	 * Si es la misma unidad trazable que leyó con el QR original, la marco para que quede preseleccionada
	 */
	private boolean isUnidadTrazableQR(UnidadTrazable ut) {
		// All three scanned fields must be present. GTIN is compared exactly, while lote and serie
		// are compared ignoring case.
		if (datosTrazabilidadInicial != null && datosTrazabilidadInicial.gtin != null && datosTrazabilidadInicial.lote != null && datosTrazabilidadInicial.serie != null && datosTrazabilidadInicial.gtin.equals(ut.getGtin()) && datosTrazabilidadInicial.lote.equalsIgnoreCase(ut.getLote()) && datosTrazabilidadInicial.serie.equalsIgnoreCase(ut.getSerie())) {
			return true;
		}
		return false;
	}

	/**
	 * Delegates to TzHelper with the row's product, GTIN, serie, lote and expiry, the current
	 * mode, the VENTAS origin and the sibling items.
	 */
	private UnidadTrazable existeUnidadTrazableIngresada(EventoTzSearchVentasGridRow row) {
		Producto producto = row.getProducto();
		String gtin = row.getGtin();
		String serie = row.getSerie();
		String lote = row.getLote();
		Calendar vencimiento = row.getFechaVencimiento();
		return TzHelper.existeUnidadTrazableIngresada(producto, gtin, serie, lote, vencimiento, isLote, Origen.VENTAS, items, managerUT);
	}

	/**
	 * @return row for simple search selected
	 */
	@Override
	public List<EventoTzSearchVentasGridRow> myShow() {
		// The search text is the first non-null of GTIN, serie and lote. For example, a scan with
		// only serie and lote searches by serie.
		String textoBusqueda = null;
		Calendar vencimiento = null;
		if (datosTrazabilidadInicial != null) {
			textoBusqueda = datosTrazabilidadInicial.gtin != null ? datosTrazabilidadInicial.gtin : datosTrazabilidadInicial.serie != null ? datosTrazabilidadInicial.serie : datosTrazabilidadInicial.lote != null ? datosTrazabilidadInicial.lote : null;
			vencimiento = datosTrazabilidadInicial.vencimiento;
		}
		// This lookup only decides whether a row is added for the scan and whether the result is
		// empty. The grid's rows come from the provider.
		List<UnidadTrazable> unidadesTrazables = managerUT.getUnidadesTrazablesLotePorProducto(item.getProducto(), textoBusqueda, vencimiento, isLote, true, coreManager.getNodoManager().getParentNodes());
		agregarDataLectura(unidadesTrazables);
		// agregarDataLectura cancels the dialog when the user declines to create the missing row.
		// In that case nothing is shown.
		if (getReturnCode() == CANCEL) {
			return null;
		}

		// With no matching units and no preselected rows, a row for the scan is offered. Declining
		// cancels the dialog and returns null.
		if (unidadesTrazables == null || unidadesTrazables.isEmpty()) {
			List<EventoTzSearchVentasGridRow> rowsForSelectedUnidadesTrazables = getAsyncProvider().getRowsForSelectedUnidadesTrazables();
			if (rowsForSelectedUnidadesTrazables == null || rowsForSelectedUnidadesTrazables.isEmpty()) {
				EventoTzSearchVentasGridRow newRow = agregarRowEnBlancoFaltante(datosTrazabilidadInicial);
				if (newRow == null) {
					cancelPressed();
					return null;
				} else {
					rowsForSelectedUnidadesTrazables.add(newRow);
				}
			}
		}
		rowsAcumuladas = super.myShow();
		// When the provider reports no open search, the first row is selected and okPressed runs,
		// so the usual validations still decide whether the dialog closes.
		if (!getAsyncProvider().isOpenSearch()) {
			if (searchGrid != null) {
				searchGrid.selectCell(searchGrid.getRow(0));
			}
			okPressed();
		}
		return rowsAcumuladas;
	}

	/**
	 * Adds a row for the scanned data only when its GTIN is set and not "-", lote and serie are
	 * non-empty, and the scanned triple is in neither the lookup result nor, in unit mode, the
	 * preselected rows.
	 */
	private void agregarDataLectura(List<UnidadTrazable> unidadesTrazables) {
		if (datosTrazabilidadInicial == null || datosTrazabilidadInicial.gtin == null || datosTrazabilidadInicial.gtin.equals("-")) {
			return;
		}
		if (datosTrazabilidadInicial.lote == null || datosTrazabilidadInicial.lote.isEmpty()) {
			return;
		}
		if (datosTrazabilidadInicial.serie == null || datosTrazabilidadInicial.serie.isEmpty()) {
			return;
		}
		boolean agregarData = true;
		for (UnidadTrazable ut : unidadesTrazables) {
			if (datosTrazabilidadInicial.gtin.equals(ut.getGtin()) && ut.getLote() != null && datosTrazabilidadInicial.lote.equalsIgnoreCase(ut.getLote()) && ut.getSerie() != null && datosTrazabilidadInicial.serie.equalsIgnoreCase(ut.getSerie())) {
				agregarData = false;
				break;
			}
		}
		// The label lets the first match leave the loop and skip the remaining rows.
		BUSCAR_EXISTENTE: {
			if (agregarData && !isLote) {
				List<EventoTzSearchVentasGridRow> rows = getAsyncProvider().getRowsForSelectedUnidadesTrazables();
				for (EventoTzSearchVentasGridRow etz : rows) {
					if (datosTrazabilidadInicial.gtin.equals(etz.getGtin()) && datosTrazabilidadInicial.lote.equalsIgnoreCase(etz.getLote()) && datosTrazabilidadInicial.serie.equalsIgnoreCase(etz.getSerie())) {
						agregarData = false;
						break BUSCAR_EXISTENTE;
					}
				}
			}
		}
		if (agregarData) {
			EventoTzSearchVentasGridRow newRow = agregarRowEnBlancoFaltante(datosTrazabilidadInicial);
			if (newRow == null) {
				cancelPressed();
				return;
			} else {
				List<EventoTzSearchVentasGridRow> rowsForSelectedUnidadesTrazables = getAsyncProvider().getRowsForSelectedUnidadesTrazables();
				rowsForSelectedUnidadesTrazables.add(newRow);
			}
		}
	}

	@Override
	public int open() {
		// Set again at open time because the provider's open-search state is only read here, after
		// construction.
		setConfirmWhenUniqueResult(!getAsyncProvider().isOpenSearch());
		RCPUtils.doEvents();
		return super.open();
	}

	@Override
	protected void okPressed() {
		// The dialog stays open unless the rows are valid and, when still asked, the expiry check
		// passes. Only then are the rows written into the item and the base OK runs.
		List<EventoTzSearchVentasGridRow> selectedRows = getSelectedRows();
		if (lotesValidos(selectedRows)) {
			if (!noVolverAPreguntar && !validarFechasVencimiento(selectedRows)) return;
			procesarTzLotesParaItemValor(selectedRows);
			super.okPressed();
		}
	}

	public boolean isNoVolverAPreguntar() {
		return noVolverAPreguntar;
	}

	public void setNoVolverAPreguntar(boolean noVolverAPreguntar) {
		this.noVolverAPreguntar = noVolverAPreguntar;
	}

	/**
	 * Shows the expiry check for the rows. A "don't ask again" answer sticks even when a
	 * correction is required. When a row must be corrected, its fechaVencimiento cell is focused
	 * and false is returned.
	 */
	private boolean validarFechasVencimiento(List<EventoTzSearchVentasGridRow> rows) {
		Resultado<EventoTzSearchVentasGridRow> r = ValidarVencimientoCartel.validar(rows);
		if (r.noVolverAPreguntar) noVolverAPreguntar = true;
		if (r.debeCorregir()) {
			searchGrid.selectCell(r.filaParaCorregir, "fechaVencimiento");
			searchGrid.forceFocus();
			return false;
		}
		return true;
	}

	@Override
	protected void cancelPressed() {
		// Undoes only the events added during this session, then closes with CANCEL, without going
		// through the base cancel.
		item.getEventosTrazabilidad().removeAll(eventosParaBorrarAlCancelar);
		setReturnCode(CANCEL);
		close();
	}

	/**
	 * Asks "Lote inexistente" or "Unidad Trazable inexistente" only when crearNuevoET is set. A
	 * row is added only when TzHelper.cantBlancos returns 0 or 1; any other count, or declining,
	 * returns null. Callers in myShow cancel the dialog on null, while the scanner path ignores
	 * it.
	 */
	private EventoTzSearchVentasGridRow agregarRowEnBlancoFaltante(DatosTrazabilidad datosTrazabilidad) {
		if (crearNuevoET && OptionDialog.openQuestion(getShell(), new StringBuilder(isLote ? "Lote" : "Unidad Trazable").append(" inexistente").toString(), isLote ? "\u00BFDesea crearlo?" : "\u00BFDesea crearla?", 0, true)) {
			int cantBlancos = TzHelper.cantBlancos(item);
			if (cantBlancos == 0) {
				return agregarRow(datosTrazabilidad);
			} else if (cantBlancos == 1) {
				return agregarRow(datosTrazabilidad);
			}
		}
		return null;
	}

	/**
	 * Rows used in another item are always left out. Normally only rows with a positive selected
	 * quantity count. For an inventory load voucher every other row counts. The voucher type is
	 * read through the selected row's item chain, and any exception there keeps the quantity check
	 * on.
	 */
	private List<EventoTzSearchVentasGridRow> getSelectedRows() {
		List<EventoTzSearchVentasGridRow> getSelectedRows = new ArrayList<EventoTzSearchVentasGridRow>();
		List<EventoTzSearchVentasGridRow> list = searchGrid.getGridRows();
		boolean controlCantSeleccionada = true;
		try {
		Long idTpoValor = searchGrid.getSelectedRow().getItemValor().getValor().getTipoValor().getId();
		// En los comprobantes de carga de inventario no se controla la cantidad seleccionada
		if (TipoValor.ID_COMP_DE_CARGA_DE_INVENTARIO.equals(idTpoValor))
		 {
			 controlCantSeleccionada = false;
		 }
		}
		catch (Exception e) {}
		for (EventoTzSearchVentasGridRow item : list) {
			if (item.isUsadaEnOtroItem()) continue;
			if (!controlCantSeleccionada || BigDecimalUtils.positive(item.getCantidadSeleccionada())) getSelectedRows.add(item);
		}
		return getSelectedRows;
	}

	/**
	 * An empty selection passes. Otherwise the checks run in order (complete data, duplicates,
	 * quantity to control, lot stock, unit stock), and the first failure notifies the user and
	 * returns false.
	 */
	private boolean lotesValidos(List<EventoTzSearchVentasGridRow> getSelectedRows) {
		if (getSelectedRows == null || getSelectedRows.isEmpty()) {
			return true;
		}
		for (EventoTzSearchVentasGridRow row : getSelectedRows) {
			if (!loteValido(row)) {
				NotifierDialog.notify("@@Validation", "@@YouMustCompleteAllData", NotificationType.ERROR);
				return false;
			}
		}
		if (lotesRepetidos(getSelectedRows)) {
			NotifierDialog.notify("@@Validation", "@@RepeatedRowsWereEntered", NotificationType.ERROR);
			return false;
		} else if (cantidadTotalSeleccionadaSuperaCantidadAControlar(cantidadTotalSeleccionada(), item)) {
			return false;
		} else if (!cantidadSeleccionadaStockValidaParaLote(getSelectedRows)) {
			NotifierDialog.notify("@@Validation", "La cantidad ingresada supera el stock del Lote.", NotificationType.ERROR);
			return false;
		} else if (!cantidadSeleccionadaStockValidaParaTz(getSelectedRows)) {
			NotifierDialog.notify("@@Validation", "@@QuantityEnteredExceedsStock", NotificationType.ERROR);
			return false;
		}
		return true;
	}

	/**
	 * Lot rows need a lote and an expiry, and editable ones also need a non-zero selected
	 * quantity. Unit rows need a lote, an expiry, a GTIN and a serie.
	 */
	private boolean loteValido(EventoTzSearchVentasGridRow row) {
		if (isLote) {
			if (row.getLote() == null || row.getFechaVencimiento() == null || (BigDecimalUtils.zero(row.getCantidadSeleccionada()) && row.getEditable()==true)) {
				return false;
			}
		} else {
			if (row.getLote() == null || row.getFechaVencimiento() == null || row.getGtin() == null || row.getSerie() == null) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Compares every pair of rows, including each row with itself, so a count above one means a
	 * real second match. Rows with blank key fields never count. The lot key is product, lote
	 * (ignoring case) and expiry. The unit key adds GTIN and serie (serie ignoring case).
	 */
	private boolean lotesRepetidos(List<EventoTzSearchVentasGridRow> list) {
		for (EventoTzSearchVentasGridRow row : list) {
			int cant = 0;
			for (EventoTzSearchVentasGridRow rowTemp : list) {
				if (isLote) {
					if (StringUtils.isNotBlank(row.getLote()) && row.getFechaVencimiento() != null && row.getProducto().equals(rowTemp.getProducto()) && row.getLote().equalsIgnoreCase(rowTemp.getLote()) && row.getFechaVencimiento().equals(rowTemp.getFechaVencimiento())) {
						cant++;
					}
				} else {
					if (StringUtils.isNotBlank(row.getLote()) && row.getFechaVencimiento() != null &&
							StringUtils.isNotBlank(row.getGtin()) && StringUtils.isNotBlank(row.getSerie()) && row.getProducto().equals(rowTemp.getProducto()) && row.getLote().equalsIgnoreCase(rowTemp.getLote()) && row.getFechaVencimiento().equals(rowTemp.getFechaVencimiento()) && row.getGtin().equals(rowTemp.getGtin()) && row.getSerie().equalsIgnoreCase(rowTemp.getSerie())) {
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
	 * Para los LOTES: si alguna cantidad seleccionada supera el stock del lote, solo se permite
	 * continuar cuando el item admite vender sin stock.
	 */
	private boolean cantidadSeleccionadaStockValidaParaLote(List<EventoTzSearchVentasGridRow> list) {
		// Applies only to lots. A row over its stock fails at once unless its item allows selling
		// without stock. If every over-stock row is allowed, a warning is shown and true is
		// returned.
		if (isLote) {
			boolean cantidadSuperaStock = false;
			for (EventoTzSearchVentasGridRow row : list) {
				if (BigDecimalUtils.biggerThan(row.getCantidadSeleccionada(), row.getStock())) {
					cantidadSuperaStock = true;
					if (!TzHelper.permiteVenderSinStock(row.getItemValor()))
					return false;
				}
			}
			if (cantidadSuperaStock) {
				NotifierDialog.notify("Validación", "Hay cantidades que superan el stock del Lote.", NotificationType.WARN);
			}
		}
		return true;
	}

	/**
	 * Applies only to units. A selected quantity of 1 against a stock of 0 counts as over stock,
	 * so it passes only when the item allows selling without stock.
	 */
	private boolean cantidadSeleccionadaStockValidaParaTz(List<EventoTzSearchVentasGridRow> list) {
		if (!isLote) {
			boolean cantidadSuperaStock = false;
			for (EventoTzSearchVentasGridRow row : list) {
				// Un stock en 0 también se considera superado.
				if (BigDecimalUtils.biggerThan(row.getCantidadSeleccionada(), row.getStock()) || BigDecimalUtils.zero(row.getStock())) {
					cantidadSuperaStock = true;
					if (!TzHelper.permiteVenderSinStock(row.getItemValor()))
					return false;
				}
			}
			if (cantidadSuperaStock) {
				NotifierDialog.notify("Validación", "Hay cantidades que superan el stock.", NotificationType.WARN);
			}
		}
		return true;
	}

	/**
	 * TzHelper processes a copy of the selected rows for this single item. In lot mode every event
	 * of the item then gets movement code "V" and state "N".
	 */
	private void procesarTzLotesParaItemValor(List<EventoTzSearchVentasGridRow> getSelectedRows) {
		TzHelper.procesarTzLotes(isLote, new ArrayList<>(getSelectedRows), Arrays.asList(item), utGrillaOrigen, coreManager.getItemValorManager().getProductoManager());
		if (isLote) {
			for (EventoTrazabilidad et : item.getEventosTrazabilidad()) {
				et.setCodMovimientoTraz("V");
				et.setEstado("N");
			}
		}
		// Example: selected quantities of 2 and 3 with 1 in vale give 6. For merchandise-control
		// items the total goes to cantidadControladaActual, so cantidad keeps the quantity to
		// control.
		BigDecimal cantidadTotalSeleccionada = BigDecimal.ZERO;
		for (EventoTzSearchVentasGridRow row : getSelectedRows) {
			cantidadTotalSeleccionada = cantidadTotalSeleccionada.add(row.getCantidadSeleccionada());
		}
		// Se actualiza la cantidad del item, sumando la cantidad que tiene en vale.
		if (item.isCargadoDesdeControlMercaderia()) {
			item.setCantidadControladaActual(cantidadTotalSeleccionada.add(BigDecimalUtils.nonZero(item.getCantidadEnVale()) ? item.getCantidadEnVale() : BigDecimal.ZERO));
		} else {
			item.setCantidad(cantidadTotalSeleccionada.add(BigDecimalUtils.nonZero(item.getCantidadEnVale()) ? item.getCantidadEnVale() : BigDecimal.ZERO));
		}
	}

	@Override
	protected void createCustomButtonsForButtonBar(Composite parent) {
		createFTPosButton(parent, ID_BTN_INS, "INSERTAR", "INS", 0, SWT.INSERT);
		buttonsKeyListeners.remove(1);
	}

	@Override
	protected void resolveCustomButtonPressed(int buttonId) {
		switch (buttonId) {
		case ID_BTN_INS:
			logger.trace("Se presionó el botón INSERTAR en EventoTzSearchVentasDialog");
			// A blank row. It is null when one more unit would exceed the quantity to control, and
			// then nothing is added.
			EventoTzSearchVentasGridRow newRow = agregarRow(null);
			if (newRow != null) {
				searchGrid.addRow(newRow);
				searchGrid.selectCell(newRow);
				searchGrid.forceFocus();
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void createDialogAreaControls(Composite dialogArea) {
		super.createDialogAreaControls(dialogArea);
		crearCaptureControl(dialogArea);
	}

	/**
	 * Left empty, so the base key handling that confirms a row selection is not installed.
	 */
	@Override
	protected void addConfirmRowSelectionKeyEventListener() {
	}

	@Override
	protected void addListeners() {
		super.addListeners();
		// Actualizo la columna "UTExistente" cada vez que se seleccionan filas
		searchGrid.getPropertyChangeSupport().addPropertyChangeListener(new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent event) {
				boolean cambioCantidadSeleccionada = "cantidadSeleccionada".equals(event.getPropertyName());
				boolean cambioCheckboxSelected = "selected".equals(event.getPropertyName());
				if (cambioCantidadSeleccionada || cambioCheckboxSelected) {
					if (cantidadTotalSeleccionadaSuperaCantidadAControlar(cantidadTotalSeleccionada(), item)) {
						EventoTzSearchVentasGridRow row = (EventoTzSearchVentasGridRow) event.getSource();
						if (cambioCantidadSeleccionada) {
							row.setCantidadSeleccionada((BigDecimal) event.getOldValue());
						}
						if (cambioCheckboxSelected) {
							row.setSelected((Boolean) event.getOldValue());
						}
					}
					actualizarColumnaUTExistente(searchGrid.getSelectedRow());
					searchGrid.refresh();
					searchGrid.forceFocus();
				}
			}
		});
		// Releasing INSERT in the grid turns on capture mode, so the next scanner read is routed
		// to the Datamatrix listener.
		searchGrid.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent event) {
				if (event.keyCode == SWT.INSERT) {
					logger.trace("Se presionó la tecla INSERT en la grilla de eventos de trazabilidad (EventoTzSearchVentasDialog)");
					activateCaptureMode(true);
				}
			}
		});
	}

	/**
	 * Left empty, so the base mouse listener is not installed.
	 */
	@Override
	protected void addMouseListener() {
		// do nothing
	}

	/**
	 * EXISTE when the unit is found with stock above zero, SIN_STOCK when found with any other
	 * stock, NO_EXISTE when not found. The row takes the found unit's stock and keeps its own when
	 * there is none.
	 */
	private void actualizarColumnaUTExistente(EventoTzSearchVentasGridRow row) {
		UTExistenteEnum utExistente;
		UnidadTrazable ut = existeUnidadTrazableIngresada(row);
		if (ut != null) {
			if (BigDecimalUtils.biggerThan(ut.getStock(), BigDecimal.ZERO)) {
				utExistente = UTExistenteEnum.EXISTE;
			} else {
				utExistente = UTExistenteEnum.SIN_STOCK;
			}
		} else {
			utExistente = UTExistenteEnum.NO_EXISTE;
		}
		row.setStock(ut != null ? ut.getStock() : row.getStock());
		row.setUTExistente(utExistente);
	}

	/**
	 * Applies only to items loaded from merchandise control, comparing against the integer part of
	 * the item quantity. Example: a quantity of 5 and a total of 6 beeps, shows an error and
	 * returns true. Callers rely on this notification.
	 */
	private boolean cantidadTotalSeleccionadaSuperaCantidadAControlar(int cantidadTotalSeleccionada, ItemValor itemValor) {
		// Si se carga la cantidad a controlar para un item, no se permite superar la misma cantidad de unidades trazables seleccionadas en el pop-up.
		if (itemValor.isCargadoDesdeControlMercaderia()) {
			BigDecimal cantidadTotalAControlar = itemValor.getCantidad();
			if (cantidadTotalAControlar != null && cantidadTotalSeleccionada > cantidadTotalAControlar.intValue()) {
				SoundsUtils.emitirBeep();
				NotifierDialog.notify("@@Quantity", "@@TheSumOfTheQuantitiesEnteredExceedsTheQuantityToControl", NotificationType.ERROR);
				return true;
			}
		}
		return false;
	}

	/**
	 * Truncates each row separately, so 1.5 + 1.5 counts as 2. Rows used in another item are
	 * skipped, and with no grid the total is 0.
	 */
	private int cantidadTotalSeleccionada() {
		int suma = 0;
		if (searchGrid == null || searchGrid.getGridRows() == null) {
			return suma;
		}
		for (EventoTzSearchVentasGridRow row : searchGrid.getGridRows()) {
			if (row.isUsadaEnOtroItem()) continue;
			suma += row.getCantidadSeleccionada().intValue();
		}
		return suma;
	}

	/**
	 * Each callback runs its UI work through Display.syncExec, which runs it on the UI thread and
	 * waits. Each callback then leaves capture mode, so every activation takes one read. A failed
	 * read behaves like pressing INSERTAR.
	 */
	private DatamatrixKeyListener agregarControlTrazabilidad() {
		if (datamatrixKeyListener == null) {
			datamatrixKeyListener = new DatamatrixKeyListener(new IDatamatrixReaderCallback() {

				@Override
				public void done(final DatosTrazabilidad datos) {
					Display.getDefault().syncExec(new Runnable() {
						@Override
						public void run() {
							logger.debug(new StringBuilder("EventoTzSearchVentasDialog.datamatrixKeyListener.done(datos=").append(datos).append(")").toString()); //$NON-NLS-1$
							if (datos != null && datos.gtin != null) {
								String codBarras = datos.getBarCodeFromGtin();
								buscarUnidadTrazableOLoteYaCargadaOCrearNuevaYsetearCantidad(datos, codBarras);
							}
						}
					});
					activateCaptureMode(false);
				}

				@Override
				public void failed(String data) {
					logger.debug(new StringBuilder("EventoTzSearchVentasDialog.datamatrixKeyListener.failed(data=").append(data).append(")").toString()); //$NON-NLS-1$
					Display.getDefault().syncExec(new Runnable() {
						@Override
						public void run() {
							resolveCustomButtonPressed(ID_BTN_INS);
						}
					});
					activateCaptureMode(false);
				}

				@Override
				public void done(final String codBarra) {
					logger.debug(new StringBuilder("EventoTzSearchVentasDialog.datamatrixKeyListener.done(data=").append(codBarra).append(")").toString()); //$NON-NLS-1$
					// The simulation runs only in debug mode and only for "d" followed by a digit
					// 1 to 9.
					if (EclipseUtil.isDebug() && codBarra != null && codBarra.matches("d[1-9]")) {
						final String debugCode = codBarra; // "d1", "d2", ..., "d9"
						Display.getDefault().syncExec(new Runnable() {
							@Override
							public void run() {
								logger.debug(new StringBuilder("DEBUG SIM: simulando lectura Datamatrix con código ").append(debugCode).toString());
								DatosTrazabilidad datosTZ = buildDebugDatosTrazabilidad(debugCode);
								buscarUnidadTrazableOLoteYaCargadaOCrearNuevaYsetearCantidad(datosTZ, datosTZ.getBarCodeFromGtin());
							}
						});
						activateCaptureMode(false);
						return;
					}
					Display.getDefault().syncExec(new Runnable() {
						@Override
						public void run() {
							buscarUnidadTrazableOLoteYaCargadaOCrearNuevaYsetearCantidad(null, codBarra);
						}
					});
					activateCaptureMode(false);
				}
			}, "EventoTzSearchVentasDialog");
		}
		return datamatrixKeyListener;
	}

	/**
	 * Disposes the shared listener on close, so the next dialog starts without one.
	 */
	@Override
	protected void beforeClose() {
		if (datamatrixKeyListener != null) {
			datamatrixKeyListener.dispose();
			datamatrixKeyListener = null;
		}
	}

	/**
	 * Acts only when the barcode resolves to the item's own product. A matching row gets one more
	 * unit, and a missing row is offered for creation the same way an empty first search is.
	 */
	private void buscarUnidadTrazableOLoteYaCargadaOCrearNuevaYsetearCantidad(DatosTrazabilidad tz, String codBarras) {
		if (codBarras != null && isMismoProductoQueItemValor(codBarras)) {
			// Nos fijamos si existe un evento creado con los mismos datos. En ese caso, solo incrementamos en uno la cantidad
			EventoTzSearchVentasGridRow eventoTzExistente = buscarEventoTzYaCargado(tz);
			if (eventoTzExistente != null) {
				// The limit check below uses the total measured before the increment.
				int cantidadTotalSeleccionada = cantidadTotalSeleccionada();
				int cantidadAnteriorSeleccionadaFila = eventoTzExistente.getCantidadSeleccionada() != null ? eventoTzExistente.getCantidadSeleccionada().intValue() : 0;
				if (isLote) {
					// No se permite generar un lote trazable con cantidad mayor a su stock.
					if ((1 + cantidadAnteriorSeleccionadaFila) > eventoTzExistente.getStock().intValue()) {
						NotifierDialog.notify("@@Validation", "@@TraceabilityTraceableBatchExceedsStock", NotificationType.ERROR);
						return;
					}
				} else {
					// In unit mode a found row is rejected when it is not selected or its origin
					// status is not EXISTE. buscarEventoTzYaCargado has already selected
					// unselected matches and marked them EXISTE.
					if (!eventoTzExistente.isSelected() || !eventoTzExistente.getUTExistenteOrigen().equals(UTExistenteEnum.EXISTE)) {
						NotifierDialog.notify("@@Validation", "@@TraceabilityTraceableUnitAlreadySelected", NotificationType.ERROR);
						return;
					}
				}
				// No intentamos incrementar nada si ya antes se supera la cantidad de UTs asociadas a un ItemValor supera la cantidad a controlar
				if (!cantidadTotalSeleccionadaSuperaCantidadAControlar(cantidadTotalSeleccionada, item)) {
					eventoTzExistente.incrementarEnUnoCantidadSeleccionada();
					// El stock se incrementa en 1 SOLO si es una nueva unidad trazable
					eventoTzExistente.incrementarEnUnoStockSiEsNuevaUnidadTrazable();
				}
				selectCell(eventoTzExistente, isLote ? "cantidadSeleccionada" : "selected");
			} else {
				// Seguir el mismo comportamiento que cuando no se lee nada, la primera vez
				EventoTzSearchVentasGridRow newRow = agregarRowEnBlancoFaltante(tz);
				if (newRow != null) {
					newRow.setEditable(true);
					newRow.setUTExistente(null);
					searchGrid.addRow(newRow);
					selectCell(newRow, isLote ? "cantidadSeleccionada" : "selected");
				}
			}
			searchGrid.forceFocus();
			searchGrid.refresh();
		}
	}

	/**
	 * Digit n maps to grid row n-1. Example with 3 rows: "d2" copies row index 1; "d4" takes the
	 * first row's GTIN, lote and expiry with serie "SIM-D4"; "d5" builds a unit with an expiry one
	 * year from now.
	 */
	private DatosTrazabilidad buildDebugDatosTrazabilidad(String debugCode) {
		int rowIndex = Character.getNumericValue(debugCode.charAt(1)) - 1;
		List<EventoTzSearchVentasGridRow> rows = searchGrid.getGridRows();
		if (rowIndex >= 0 && rowIndex < rows.size()) {
			EventoTzSearchVentasGridRow row = rows.get(rowIndex);
			DatosTrazabilidad tz = new DatosTrazabilidad();
			tz.gtin   = row.getGtin();
			tz.serie  = row.getSerie();
			tz.lote   = row.getLote();
			tz.vencimiento = row.getFechaVencimiento();
			return tz;
		} else if (!rows.isEmpty() && rowIndex == rows.size()) {
			// EXISTE + nuevo serial: mismo GTIN y lote de la primera fila con serial fake
			EventoTzSearchVentasGridRow firstRow = rows.get(0);
			DatosTrazabilidad tz = new DatosTrazabilidad();
			tz.gtin   = firstRow.getGtin();
			tz.serie  = "SIM-" + debugCode.toUpperCase();
			tz.lote   = firstRow.getLote();
			tz.vencimiento = firstRow.getFechaVencimiento();
			return tz;
		} else {
			// NO EXISTE: GTIN que no coincide con ninguna fila de la grilla
			DatosTrazabilidad tz = new DatosTrazabilidad();
			tz.gtin       = "00000000000001";
			tz.serie      = "SIM-" + debugCode.toUpperCase();
			tz.lote       = "SIMLOTE";
			java.util.Calendar venc = java.util.Calendar.getInstance();
			venc.add(java.util.Calendar.YEAR, 1);
			tz.vencimiento = venc;
			return tz;
		}
	}

	/**
	 * Lot mode matches lote (ignoring case) and expiry. With no scan data, lot mode returns the
	 * grid's selected row on the first iteration. Unit mode needs scan data and matches all four
	 * fields. An empty grid gives null.
	 */
	private EventoTzSearchVentasGridRow buscarEventoTzYaCargado(DatosTrazabilidad tz) {
		List<EventoTzSearchVentasGridRow> list = searchGrid.getGridRows();
		for (EventoTzSearchVentasGridRow row : list) {
			if (isLote) {
				if (tz != null) {
					if (TzHelper.equalsIgnoreCaseNullSafe(tz.lote, row.getLote()) && TzHelper.equalsNullSafe(tz.vencimiento, row.getFechaVencimiento())) {
						return row;
					}
				} else {
					return searchGrid.getSelectedRow();
				}
			} else if (tz != null) {
				if (TzHelper.equalsNullSafe(tz.gtin, row.getGtin()) && TzHelper.equalsIgnoreCaseNullSafe(tz.serie, row.getSerie()) && TzHelper.equalsIgnoreCaseNullSafe(tz.lote, row.getLote()) && TzHelper.equalsNullSafe(tz.vencimiento, row.getFechaVencimiento())) {
					// Actualizar checkbox "selected" y "ut existente" si no lo esta
					if (!row.isSelected()) {
						row.setSelected(true);
						row.setUTExistenteOrigen(UTExistenteEnum.EXISTE);
					}
					return row;
				}
			}
		}
		return null;
	}

	/**
	 * Resolves the barcode through a product search dialog. The result is true only when the
	 * chosen product's id equals the item product's id. A different product beeps and informs the
	 * user, and no choice returns false silently.
	 */
	private boolean isMismoProductoQueItemValor(String codBarras) {
		ProductoSearchDialog dialog = new ProductoSearchDialog(getShell(), codBarras, coreManager.getItemValorManager().getProductoManager(), coreManager.getNodoManager());
		ProductoSearchGridRow productoSearchGridRow = dialog.show();
		if (productoSearchGridRow != null) {
			Producto producto = productoSearchGridRow.getProducto();
			if (producto.getId().equals(item.getProducto().getId())) {
				return true;
			} else {
				SoundsUtils.emitirBeep();
				OptionDialog.openInformation(getShell(), "Producto distinto", "No se permite ingresar productos distintos", 0, true);
			}
		}
		return false;
	}

	public void selectCell(EventoTzSearchVentasGridRow row, String property) {
		searchGrid.selectCell(row, property);
	}

	/**
	 * Runs on the UI thread. Activating first removes and disposes any previous listener so only
	 * one is attached, then shows and focuses the capture control. Deactivating hides it and
	 * disposes the listener.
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
	 * A 2x2 light green composite, hidden until capture mode shows it.
	 */
	private void crearCaptureControl(Composite composite) {
		captureControl = new Composite(composite, SWT.NONE);
		captureControl.setFont(ApplicationConfigurations.FONT_SMALL);
		captureControl.setBackground(GUIHelper.COLOR_LIGHT_GREEN);
		captureControl.setData("Capturador de teclas");
		GridData gd = new GridData();
		gd.heightHint = 2;
		gd.widthHint = 2;
		captureControl.setLayoutData(gd);
		captureControl.setVisible(false);
	}

	/**
	 * Returns null when one more unit would exceed the quantity to control. Otherwise it builds an
	 * editable row with quantity 1, copies each non-null scan field, and registers a trace event
	 * for it. An expiry that fails to parse is printed and the row is kept.
	 */
	private EventoTzSearchVentasGridRow agregarRow(DatosTrazabilidad datosTrazabilidad) {
		EventoTzSearchVentasGridRow rowLote = null;
		if (!cantidadTotalSeleccionadaSuperaCantidadAControlar(1 + cantidadTotalSeleccionada(), item)) {
			managerUT.initialize(item.getProducto(), item.getProducto().getCodigosProducto());
			rowLote = new EventoTzSearchVentasGridRow(item, null, BigDecimal.ONE, true);
			rowLote.setEditable(true);
			rowLote.setUTExistente(null);
			if (datosTrazabilidad != null) {
				if (datosTrazabilidad.gtin != null) {
					rowLote.setGtin(datosTrazabilidad.gtin.toString());
				}
				if (datosTrazabilidad.serie != null) {
					rowLote.setSerie(datosTrazabilidad.serie);
				}
				if (datosTrazabilidad.lote != null) {
					rowLote.setLote(datosTrazabilidad.lote);
				}
				if (datosTrazabilidad.vencimiento != null) {
					try {
						rowLote.setFechaVencimiento(datosTrazabilidad.vencimiento);
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
			}
			agregarETItem(rowLote);
		}
		return rowLote;
	}

	/**
	 * Obtains or creates the unit through TzHelper and gives it the row's stock when it has none.
	 * It then adds a new event to the item, tracks it for removal on cancel, and marks both
	 * existence fields SIN_STOCK.
	 */
	private void agregarETItem(EventoTzSearchVentasGridRow rowLote) {
		UnidadTrazable ut = TzHelper.obtenerOCrearUnidadTrazable(rowLote, utGrillaOrigen, coreManager.getItemValorManager().getProductoManager());
		CommonDataProvider.getInstance().setCommonData(ut);
		if (ut.getStock() == null) {
			ut.setStock(rowLote.getStock());
		}

		EventoTrazabilidad et = item.addEventoTrazabilidad(null);
		et.setUnidadTrazable(ut);
		eventosParaBorrarAlCancelar.add(et);
		rowLote.setUTExistente(UTExistenteEnum.SIN_STOCK);
		rowLote.setUTExistenteOrigen(UTExistenteEnum.SIN_STOCK);
		rowLote.setUnidadTrazable(ut);
	}

}
