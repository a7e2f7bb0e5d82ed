/*
 * Lets the user record traceability data (lot, expiry date, GTIN, serial) for a list of purchase
 * items in a maximized grid dialog. Rows are first built from each item's existing traceability
 * events, capped by the item quantity, and blank rows can be added. INS, DEL and F4 add rows or
 * start datamatrix capture, remove a row and its event, or pull existing units from a search
 * dialog. OK runs completeness, duplicate, quantity and expiry checks before handing the rows to
 * TzHelper.procesarTzLotes, while Cancel processes them without blocking. The static isLote and
 * datamatrixKeyListener are shared by every instance, and myShow is the entry point that orders
 * search, create, listeners and open.
 */
package com.brinovik.ftpos.commons.dialog.lote;

import com.ia.wf.forms.MessagesManager;
import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.ftpos.commons.GUIHelper;
import com.brinovik.ftpos.commons.RCPUtils;
import com.brinovik.ftpos.commons.config.ApplicationConfigurations;
import com.brinovik.ftpos.commons.dialog.AbstractOkCancelFTPosDialog;
import com.brinovik.ftpos.commons.dialog.OptionDialog;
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
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * In lot mode each row holds a quantity and needs lot and expiry. In unit mode each row stands for
 * one unit and also needs GTIN and serial. Every quantity lookup here uses Origen.COMPRAS.
 */
public class IngresoTzDialog extends AbstractOkCancelFTPosDialog {
	
	/**
	 * Origen de ingreso trazable: 
	 * 		{@link #COMPRAS}, {@link #VENTAS} o {@link #STOCK}.
	 */
	public static enum Origen { COMPRAS, VENTAS, STOCK };
	
	/**
	 * All counting, validation and processing read the rows held by this grid, so a row counts
	 * only once it has been added here.
	 */
	protected GridAnnotatedBuilder <TzIngresoGridRow> searchGrid;
	
	private final List<ItemValor> items;
	private final ICoreManager coreManager;
	private final IUnidadTrazableManager managerUT;
	
	private List<TzIngresoGridRow> lotes;
	
	/**
	 * Button ids created in createCustomButtonsForButtonBar and dispatched in
	 * resolveCustomButtonPressed.
	 */
	private static final int ID_BTN_INS 		= 100;
	private static final int ID_BTN_DEL 		= 101;
	private static final int ID_BTN_SEARCH 		= 111;
	
	/**
	 * Always null, and passed unchanged to every TzHelper.obtenerCantidadItem call.
	 */
	private final List<ItemValor> itemsCompOriginal = null;
	
	/**
	 * Static, so it is shared by every instance, and each constructor call overwrites it with its
	 * tzLote argument.
	 */
	public static boolean isLote;
	
	/**
	 * When true, createDialogAreaControls adds blank rows after loading the existing events.
	 */
	private final boolean crearNuevoET; 
	
	/**
	 * Rebuilt by each buscarUTProducto call so agregarLotesSel can find the item for a picked
	 * unit's product. If two items share a product, the later item wins.
	 */
	Map<Producto, ItemValor> mapPrdItemValor = new HashMap<Producto, ItemValor>();
	
	/**
	 * Static, so only one reader listener exists at a time; it is created by
	 * agregarControlTrazabilidad and disposed by activateCaptureMode.
	 */
	private static DatamatrixKeyListener datamatrixKeyListener;
	/**
	 * Hidden control that takes the reader's key strokes while capture mode is on.
	 */
	protected Control captureControl = null;
	
	protected Boolean desdeLectorBarras = false;
	
	/**
	 * Passed to TzHelper when a row's unit is fetched or created and when rows are processed on OK
	 * or Cancel.
	 */
	protected List<UnidadTrazable> utGrillaOrigen = null;
	/**
	 * Once true, okPressed no longer runs the expiry-date check.
	 */
	private boolean noVolverAPreguntar = false;
	

	/**
	 * tzLote sets the static isLote, which also affects any other open instance.
	 */
	public IngresoTzDialog(Shell parentShell, IUnidadTrazableManager unidadTrazableManager, ICoreManager coreManager,
			final List<ItemValor> items, boolean tzLote, boolean crearNuevoET, Boolean desdeLectorBarras,
			List<UnidadTrazable> utGrilla) {
		super(parentShell);
		setForceMaximizedWindow(true);
		this.items = items;
		managerUT = unidadTrazableManager;
		this.coreManager = coreManager;
		isLote = tzLote;
		this.crearNuevoET = crearNuevoET;
		this.desdeLectorBarras = desdeLectorBarras;
		this.utGrillaOrigen = utGrilla;
	}	
	
	@Override
	protected void createDialogAreaControls(Composite composite) {
		try {
			this.searchGrid = new GridAnnotatedBuilder<TzIngresoGridRow>(composite, TzIngresoGridRow.class);
			this.searchGrid.build();
			this.searchGrid.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
			
			composite.setLayout(new GridLayout(2, false));
			List<TzIngresoGridRow> rows = new ArrayList<TzIngresoGridRow>();
			for (ItemValor item : items) {	
				// The item's event collection, and its product codes when a product is set, go
				// through the manager before the loop below reads them.
				this.managerUT.initialize(item, item.getEventosTrazabilidad());
				if(item.getProducto() != null) {
					this.managerUT.initialize(item.getProducto(), item.getProducto().getCodigosProducto());
				}
				
				BigDecimal cantidad = TzHelper.obtenerCantidadItem(item, Origen.COMPRAS, itemsCompOriginal,  this.coreManager.getItemValorManager());
				
				// A single current event is moved into the events list as a new entry with the
				// same unit and then cleared, so the loop below turns it into a row like the
				// others.
				if(item.getEventoTrazabilidad() != null){
					EventoTrazabilidad prevEventoTz = item.addEventoTrazabilidad(null);
					prevEventoTz.setUnidadTrazable(item.getEventoTrazabilidad().getUnidadTrazable());
					item.setEventoTrazabilidad(null);
				}
				
				int rowsItem = 0;
				for (EventoTrazabilidad eventoTrazabilidad : item.getEventosTrazabilidad()) {
					if(eventoTrazabilidad.getUnidadTrazable() != null) {
						// The cap compares against rows built so far for this item only. For
						// example, with cantidad 3 and three rows already built for this item,
						// later events get no row. A zero cantidad means no cap.
						if (!(BigDecimalUtils.nonZero(cantidad) && rowsItem >= cantidad.intValue())) {
							// In lot mode the row carries the item quantity; in unit mode it
							// carries one. The event quantity becomes the row's selected quantity
							// in both cases.
							BigDecimal cantidadTz = isLote ? cantidad : BigDecimal.ONE;
							TzIngresoGridRow row = new TzIngresoGridRow(item, eventoTrazabilidad.getUnidadTrazable(),
									cantidadTz, eventoTrazabilidad.getCantidad());
							// Only rows whose unit has no expiry date can be edited.
							if(eventoTrazabilidad.getUnidadTrazable().getVencimiento() == null ) {
								row.setEditable(true);
							}
							actualizarColumnaUTExistente(row);
							rows.add(row);
							rowsItem++;
						}		
					}
				}
			}
			this.searchGrid.setGridRows(rows);
			
			// Selects the last row so the user starts at the end of the loaded data.
			if(rows.size() > 0){
				searchGrid.selectCell(searchGrid.getLastRow());
				searchGrid.forceFocus();
			}
			
			//Agrega renglones vacios por item: uno si es por lote, si no hasta completar la cantidad del item
			if(this.crearNuevoET){
				for (ItemValor item : items) {
					// Example in unit mode: cantItem 5 and cantBlancos 2 lead to three agregarRow
					// calls, and each call still passes validarCantRecibida first.
					int cantItem = TzHelper.obtenerCantidadItem(item, Origen.COMPRAS, itemsCompOriginal,  this.coreManager.getItemValorManager()).intValue();
					int cantBlancos = TzHelper.cantBlancos( item);
					if(isLote){
						if(cantBlancos == 0){
							agregarRow(item);
						}
					} else {
						if(cantBlancos < cantItem){
							for(int i = cantBlancos; i<cantItem; i++){
								agregarRow(item);
							}
						}
					}
				}
			}
			//Genera control invisible para captura de keyEvents del lector datamatrix
			crearCaptureControl(composite);
			this.searchGrid.refresh();
		} catch (InvalidGridException e) {
			// The grid annotation error is rethrown unchecked, since this override cannot declare
			// it.
			throw new RuntimeException(e);
		}
		
		//Anula Enter en la grilla; INSERT activa la captura de datamatrix
		this.searchGrid.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				// CR falls through to KEYPAD_CR, so both Enter keys are cancelled. INSERT is the
				// last case, so it needs no break, and in lot mode it only logs.
				switch(e.keyCode){
					case SWT.CR	: 
					case SWT.KEYPAD_CR	:
					{
						e.doit = false;
						break;
					}
					case SWT.INSERT: {
						if(!isLote)
							activateCaptureMode(true);
						logger.trace("Se presionó la tecla INSERT en la grilla de trazabilidad (IngresoTzDialog)");
					}
				}
			}
		});
	}
	
	@Override
	protected void resolveCustomButtonPressed(int buttonId) {
		// INS adds a blank row in lot mode and starts reader capture in unit mode. F4 runs the
		// same search and add path that myShow uses.
		switch (buttonId) {

			case ID_BTN_INS: {
				logger.trace("Se presionó el botón INSERTAR en IngresoTzDialog");
				if(!isLote)
					activateCaptureMode(true);
				else 
					agregarRow(null);
				break;
			}
			case ID_BTN_DEL: {
				logger.trace("Se presionó el botón ELIMINAR en IngresoTzDialog");
				eliminarRow();
				break;
			}
			case ID_BTN_SEARCH: {
				logger.trace("Se presionó el botón BUSCAR (F4) en IngresoTzDialog");
				agregarLotesSel(buscarUTProducto(false));
				break;
			}
		}
	}

	/**
	 * Gathers each item's product, counts units the manager holds for them, and opens
	 * TzSearchDialog only when that count is above zero. It returns the dialog's accumulated rows
	 * on OK, and null on cancel or when no units exist, after a warning.
	 */
	private List<TzSearchGridRow> buscarUTProducto(boolean openWindow) {
		List<Producto> productos = new ArrayList<Producto>();
		mapPrdItemValor.clear();
		for (ItemValor item : items) {
			productos.add(item.getProducto());
			mapPrdItemValor.put(item.getProducto(), item);
		}
		Long cantidadUTPorProductos = this.managerUT.getCantidadUnidadesTrazablesPorProductos(productos);
		if(Long.valueOf(0).compareTo(cantidadUTPorProductos) < 0){
			TzSearchDialog loteSearchDialog = new TzSearchDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow()
					.getShell(), this.managerUT, this.coreManager, productos);
			loteSearchDialog.myShow();
			if (loteSearchDialog.getReturnCode() == OK) {
				return loteSearchDialog.getRowsAcumuladasTz();
			}
			return null;
		} else {
			NotifierDialog.notify("@@Search", "@@ThereAreNoTraceableUnitsForTheSelectedProducts" , NotificationType.WARN);
			return null;
		}
	}
	
	/**
	 * Null or empty selections return before the grid is touched. Blank rows are cleared first, so
	 * the quantity totals below count only filled rows. Example: item quantity 10, grid rows
	 * summing 6 and picked rows summing 5 give 11 > 10. A warning is shown and every picked row is
	 * still added, but with a selected quantity of zero.
	 */
	private void agregarLotesSel(List<TzSearchGridRow> lotesSeleccionados) {
		boolean agregarLotesConCantidad = true;
		if(!(lotesSeleccionados == null || lotesSeleccionados.size() <= 0)){
			limpiarFilasVacias(lotesSeleccionados);
		} else {
			return;
		}
		for (ItemValor item : items) {
			int cantTotal = cantidadLoteProducto(item.getProducto()) + cantidadLotesSelProducto(item.getProducto(), lotesSeleccionados);
			BigDecimal cantidad = TzHelper.obtenerCantidadItem(item, Origen.COMPRAS, itemsCompOriginal,  this.coreManager.getItemValorManager());
			if(cantTotal > cantidad.intValue()){
				agregarLotesConCantidad = false;
				NotifierDialog.notify("@@Validation", MessagesManager.tra("@@ProductExceedsQuantityReceived", new String[] { item.getProducto().getNombre() }), NotificationType.WARN);
				break;
			}
		}
		// A repeated lot also zeroes the quantities of the added rows, but it does not stop the
		// rows from being added.
		if(loteRepetido(lotesSeleccionados)){
			agregarLotesConCantidad = false;
			NotifierDialog.notify("@@Validation", "@@RepeatedRowsWereEntered", NotificationType.WARN);
		}
		for (TzSearchGridRow rowSel : lotesSeleccionados) {
			if(rowSel.getUnidadTrazable() != null && rowSel.getUnidadTrazable().getProducto() != null){
				this.managerUT.initialize(rowSel.getUnidadTrazable().getProducto(), rowSel.getUnidadTrazable().getProducto().getCodigosProducto());
			}
			BigDecimal cantidadSeleccionada = BigDecimal.ZERO;
			if(agregarLotesConCantidad){
				cantidadSeleccionada = rowSel.getCantidadSeleccionada();
			}
			// The row's item comes from mapPrdItemValor by the unit's product, which
			// buscarUTProducto filled for this selection.
			TzIngresoGridRow rowLote = new TzIngresoGridRow(mapPrdItemValor.get(rowSel.getUnidadTrazable().getProducto()), rowSel.getUnidadTrazable(), 
					TzHelper.obtenerCantidadItem(mapPrdItemValor.get(rowSel.getUnidadTrazable().getProducto()), Origen.COMPRAS, itemsCompOriginal,  this.coreManager.getItemValorManager()), 
					cantidadSeleccionada);
			// Rows from the search are read-only; only rows typed in or added blank can be edited.
			rowLote.setEditable(false);
			searchGrid.addRow(rowLote);
			actualizarColumnaUTExistente(rowLote);
		}
		searchGrid.selectCell(searchGrid.getLastRow());
		searchGrid.forceFocus();
	}

	/**
	 * Lot mode removes every row with an empty lot and no expiry whose product matches any picked
	 * unit. Unit mode removes fully blank rows (lot, expiry, GTIN and serial empty). cantSel
	 * grows, row by row, by the number of picked units matching the visited row's product, and
	 * removal stops once deletions equal that running total.
	 */
	private void limpiarFilasVacias(List<TzSearchGridRow> lotesSeleccionados) {
		List<TzIngresoGridRow> list = searchGrid.getGridRows();
		if(isLote) {
			for (TzIngresoGridRow item : list) {
				boolean selPrd = false;
				for(TzSearchGridRow loteSel : lotesSeleccionados){
					if(item.getProducto().equals(loteSel.getUnidadTrazable().getProducto())){
						selPrd = true;
						break;
					}
				}
				if(selPrd && item.getLote().isEmpty() && item.getFechaVencimiento() == null){
					searchGrid.removeRow(item);
				}
			}
		} else {
			int cantSel = 0;
			int cantDlt = 0;
			for (TzIngresoGridRow item : list) {
				for (TzSearchGridRow loteSel : lotesSeleccionados) {
					if (item.getProducto().equals(loteSel.getUnidadTrazable().getProducto())) {
						cantSel++;
					}
				}
				if (item.getLote().isEmpty() && item.getFechaVencimiento() == null
						&& StringUtils.isBlank(item.getGtin()) && StringUtils.isBlank(item.getSerie())) {
					searchGrid.removeRow(item);
					if (++cantDlt == cantSel) {
						break;
					}
				}
			}
		}
	}
	
	@Override
	protected void createCustomButtonsForButtonBar(Composite parent) {
		createFTPosButton(parent, ID_BTN_INS, "INSERTAR", "INS", 0, SWT.INSERT);
		createFTPosButton(parent, ID_BTN_DEL, "ELIMINAR", "DEL", 0, SWT.DEL);
		createFTPosButton(parent, ID_BTN_SEARCH, "BUSCAR", "F4", 0, SWT.F4);
	}
	
	/**
	 * With an item, a row is added only if that item still has room, and nothing is shown
	 * otherwise. With null, the selected row, else the last row, picks the item. An empty grid
	 * uses the first item, and a full item gives a warning. Each new row gets its own unit and
	 * event through agregarETItem.
	 */
	public void agregarRow(ItemValor item){
		TzIngresoGridRow rowLote = null;
		if(item != null){
			if (validarCantRecibida(item)){
				if(item.getProducto() != null ) {
					this.managerUT.initialize(item.getProducto(), item.getProducto().getCodigosProducto());
				}
				rowLote = new TzIngresoGridRow(item, null, TzHelper.obtenerCantidadItem(item, Origen.COMPRAS, itemsCompOriginal,  this.coreManager.getItemValorManager()), null);
				agregarETItem(rowLote, item);
			}
		} else {
			TzIngresoGridRow row = searchGrid.getSelectedRow();
			if(row == null)
				row = searchGrid.getLastRow();
			if(row == null){
				if(items != null && items.size()>0){
					rowLote = new TzIngresoGridRow(items.get(0), null, TzHelper.obtenerCantidadItem(items.get(0), Origen.COMPRAS, itemsCompOriginal,  this.coreManager.getItemValorManager()), null);
					agregarETItem(rowLote, items.get(0));
				}
			} else if (validarCantRecibida(row.getItemValor())){
				rowLote = new TzIngresoGridRow(row.getItemValor(), null, TzHelper.obtenerCantidadItem(row.getItemValor(), Origen.COMPRAS, itemsCompOriginal,  this.coreManager.getItemValorManager()), null);
				agregarETItem(rowLote, row.getItemValor());
			} else {
				NotifierDialog.notify("@@Validation", MessagesManager.tra("@@ProductExceedsQuantityReceived", new String[] { row.getItemValor().getProducto().getNombre() }), NotificationType.WARN);
			}
		}
		if(rowLote != null){
			rowLote.setEditable(true);
			// Clears the existence column, since the new row has no lot or serial to look up yet.
			rowLote.setUTExistente(null);
			searchGrid.addRow(rowLote);
			searchGrid.selectCell(rowLote);
			searchGrid.forceFocus();
		}
	}
	
	/**
	 * Fetches or creates the unit for the row and adds the row's stock to it; a null stock starts
	 * from the row's value. Example: unit stock 4 and row stock 2 give 6. A new event on the item
	 * then links that unit, so deleting the row later can find the event by unit.
	 */
	private void agregarETItem(TzIngresoGridRow rowLote, ItemValor item) {
		UnidadTrazable ut = TzHelper.obtenerOCrearUnidadTrazable(rowLote, utGrillaOrigen, 
				this.coreManager.getItemValorManager().getProductoManager());

		CommonDataProvider.getInstance().setCommonData(ut);
		if(ut.getStock() == null)
			ut.setStock(rowLote.getStock());
		else
			ut.setStock(ut.getStock().add(rowLote.getStock()));
		EventoTrazabilidad et = item.addEventoTrazabilidad(null);
		et.setUnidadTrazable(ut);
		
		// Lo uso para mostrar en la grilla
		rowLote.setUnidadTrazable(ut);
	}

	/**
	 * Returns false when the grid rows for the item's product already reach the item quantity.
	 * Example: quantity 3 with rows summing 3 gives false. The quantity is truncated by intValue,
	 * so 2.5 counts as 2.
	 */
	private boolean validarCantRecibida(ItemValor itemValor) {
		BigDecimal cantidad = TzHelper.obtenerCantidadItem(itemValor, Origen.COMPRAS, itemsCompOriginal,  this.coreManager.getItemValorManager());
		if(cantidadLoteProducto(itemValor.getProducto()) >= cantidad.intValue()){
			return false;
		}
		return true;
	}

	/**
	 * Sums the integer part of each row's selected quantity for rows of the given product, so
	 * fractions are dropped per row before adding.
	 */
	private int cantidadLoteProducto(Producto producto) {
		int cant = 0;
		List<TzIngresoGridRow> list = searchGrid.getGridRows();
		for (TzIngresoGridRow item : list) {
			if(item.getProducto().equals(producto)){
				cant +=  item.getCantidadSeleccionada().intValue();
			}
		}
		return cant;
	}

	/**
	 * Same integer sum as cantidadLoteProducto, but over the rows picked in the search dialog.
	 */
	private int cantidadLotesSelProducto(Producto producto, List<TzSearchGridRow> lotesSeleccionados) {
		int cantSel = 0;
		for (TzSearchGridRow rowSel : lotesSeleccionados) {
			if(rowSel.getUnidadTrazable().getProducto().equals(producto)){
				cantSel += rowSel.getCantidadSeleccionada().intValue();
			}
		}
		return cantSel;
	}
	
	/**
	 * After confirmation, removes the first event of the row's item whose unit equals the row's
	 * unit, then removes the row. This keeps the item's events in step with the grid.
	 */
	public void eliminarRow(){
		if(searchGrid.getSelectedRow() != null){
			boolean eliminar = OptionDialog.openQuestion(getShell(), "Eliminar lote", "¿Desea eliminar el lote seleccionado?");
			if(eliminar){
				TzIngresoGridRow row = searchGrid.getSelectedRow();
				
				// Obtiene EventoTrazabilidad a borrar
				EventoTrazabilidad etEliminar = null;
				for (EventoTrazabilidad et : row.getItemValor().getEventosTrazabilidad()) {
					if(et.getUnidadTrazable().equals(row.getUnidadTrazable())) {
						etEliminar = et;
						break;
					}
				}
				if(etEliminar != null)
					row.getItemValor().getEventosTrazabilidad().remove(etEliminar);
				
				searchGrid.removeSelectedRow();
				searchGrid.selectCell(searchGrid.getLastRow());
				searchGrid.forceFocus();
			}
		}
	}
	
	/**
	 * Order matters: grid validation, then the expiry check (skipped once noVolverAPreguntar is
	 * set), then processing on a copy of the rows. The dialog closes only after all of these
	 * steps; any failed check returns and leaves it open.
	 */
	@Override
	protected void okPressed() {
		if(lotesValidos()){
			if (!noVolverAPreguntar && !validarFechasVencimiento()) {
				return;
			}
			TzHelper.procesarTzLotes(isLote, new ArrayList<TzIngresoGridRow>(searchGrid.getGridRows()), items, utGrillaOrigen,  this.coreManager.getItemValorManager().getProductoManager());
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
	 * The "do not ask again" answer is stored even when correction is still needed. On failure the
	 * row's fechaVencimiento cell is selected so the user lands on the value to change.
	 */
	private boolean validarFechasVencimiento() {
		ValidarVencimientoCartel.Resultado<TzIngresoGridRow> r = ValidarVencimientoCartel.validar(searchGrid.getGridRows());
		if (r.noVolverAPreguntar) {
			noVolverAPreguntar = true;
		}
		if (!r.debeCorregir()) {
			return true;
		}
		searchGrid.selectCell(r.filaParaCorregir, "fechaVencimiento");
		searchGrid.forceFocus();
		return false;
	}

	@Override
	protected void cancelPressed() {
		// Muestra los errores de validacion, pero procesa las filas igualmente
		lotesValidos();
		// The rows are processed on a copy whether or not validation passed, and the dialog then
		// closes.
		TzHelper.procesarTzLotes(isLote, new ArrayList<TzIngresoGridRow>(searchGrid.getGridRows()), items, utGrillaOrigen,  this.coreManager.getItemValorManager().getProductoManager());
		super.cancelPressed();
	}
	
	/**
	 * The checks run in order and stop at the first failure: missing data, repeated rows, then two
	 * lot-mode quantity checks. cantidadTotalSuperaItem returns true when quantities stay within
	 * limits, hence the negation.
	 */
	private boolean lotesValidos() {
		boolean valido = true;
		List<TzIngresoGridRow> list = searchGrid.getGridRows();
		for (TzIngresoGridRow row : list) {
			if (!loteValido(row)) {
				valido = false;
				break;
			}
		}
		if (!valido) {
			NotifierDialog.notify("@@Validation", "@@YouMustCompleteAllData", NotificationType.ERROR);
			return false;
		} else if (lotesRepetidos(list)) {
			NotifierDialog.notify("@@Validation", "@@RepeatedRowsWereEntered", NotificationType.ERROR);
			return false;
		} else if (isLote && !cantidadTotalSuperaItem(list)) {
			NotifierDialog.notify("@@Validation", "@@TheSumOfTheQuantitiesEnteredExceedsTheQuantityOfTheProduct", NotificationType.ERROR);
			return false;
		}else if(isLote && !cantidadTotalDifiereItem(list)) {
			NotifierDialog.notify("@@Validation", "@@TheSumOfTheQuantitiesEnteredIsNotEqualToTheQuantityOfTheProduct", NotificationType.ERROR);
			return false;
		}
		return true;
	}
	
	/**
	 * Returns false as soon as one item's running sum exceeds its quantity. Example: quantity 5
	 * with rows 3, 2 and 1 reaches 6 at the third row and returns false.
	 */
	private boolean cantidadTotalSuperaItem(List<TzIngresoGridRow> list) {
		for (ItemValor item : items) {
			BigDecimal suma = BigDecimal.ZERO;
			for (TzIngresoGridRow row : list) {
				if (item.equals(row.getItemValor())){
					suma = suma.add(row.getCantidadSeleccionada());
					BigDecimal cantidad = TzHelper.obtenerCantidadItem(item, Origen.COMPRAS, itemsCompOriginal,  this.coreManager.getItemValorManager());
					if(BigDecimalUtils.biggerThan(suma, cantidad))
						return false;
				}
			}
		}
		return true;
	}
	
	/**
	 * Only items with isControlarCantidadTZ are checked, and the rows must add up to exactly the
	 * item quantity. Example: quantity 5 with rows 3 and 1 sums to 4 and returns false. An item
	 * with no rows sums to zero.
	 */
	private boolean cantidadTotalDifiereItem(List<TzIngresoGridRow> list) {
		for (ItemValor item : items) {
			if(!item.isControlarCantidadTZ()){
				continue;
			}
			BigDecimal suma = BigDecimal.ZERO;
			for (TzIngresoGridRow row : list) {
				if (item.equals(row.getItemValor())){
					suma = suma.add(row.getCantidadSeleccionada());
				}
			}
			if(BigDecimalUtils.different(suma, TzHelper.obtenerCantidadItem(item, Origen.COMPRAS, itemsCompOriginal,  this.coreManager.getItemValorManager())))
				return false;
		}
		return true;
	}
	
	/**
	 * Each row is compared with every row, itself included, so a count above one means a real
	 * duplicate. Lot mode keys on product, lot (case-insensitive) and expiry. Unit mode also uses
	 * GTIN (exact) and serial (case-insensitive). Rows with a blank key field never count.
	 */
	private boolean lotesRepetidos(List<TzIngresoGridRow> list) {
		for (TzIngresoGridRow row : list) {
			int cant = 0; 
			for (TzIngresoGridRow rowTemp : list) {
				if(isLote){
					if (StringUtils.isNotBlank(row.getLote()) && row.getFechaVencimiento() != null && row.getProducto().equals(rowTemp.getProducto()) 
							&& row.getLote().equalsIgnoreCase(rowTemp.getLote()) && row.getFechaVencimiento().equals(rowTemp.getFechaVencimiento())) {
						cant++;
					}
				} else {
					if(StringUtils.isNotBlank(row.getLote()) && row.getFechaVencimiento() != null && StringUtils.isNotBlank(row.getGtin()) && StringUtils.isNotBlank(row.getSerie())  
							&& row.getProducto().equals(rowTemp.getProducto()) 
							&& row.getLote().equalsIgnoreCase(rowTemp.getLote()) && row.getFechaVencimiento().equals(rowTemp.getFechaVencimiento())
							&& row.getGtin().equals(rowTemp.getGtin()) && row.getSerie().equalsIgnoreCase(rowTemp.getSerie())) {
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
	 * Compares each picked unit with the current grid rows using the same keys as lotesRepetidos,
	 * and returns true on the first match.
	 */
	private boolean loteRepetido(List<TzSearchGridRow> lotesSeleccionados) {
		List<TzIngresoGridRow> list = searchGrid.getGridRows();
		for (TzSearchGridRow row : lotesSeleccionados) {
			for (TzIngresoGridRow rowTemp : list) {
				if(isLote){
					if (StringUtils.isNotBlank(row.getLote()) && row.getFechaVencimiento() != null && row.getUnidadTrazable().getProducto().equals(rowTemp.getProducto()) 
							&& row.getLote().equalsIgnoreCase(rowTemp.getLote()) && row.getFechaVencimiento().equals(rowTemp.getFechaVencimiento())) {
						return true;
					}
				} else {
					if (StringUtils.isNotBlank(row.getLote()) && row.getFechaVencimiento() != null && StringUtils.isNotBlank(row.getGtin()) && StringUtils.isNotBlank(row.getSerie()) 
							&& row.getUnidadTrazable().getProducto().equals(rowTemp.getProducto()) 
							&& row.getLote().equalsIgnoreCase(rowTemp.getLote()) && row.getFechaVencimiento().equals(rowTemp.getFechaVencimiento())
							&& row.getGtin().equals(rowTemp.getGtin()) && row.getSerie().equalsIgnoreCase(rowTemp.getSerie())) {
						return true;
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * Only null is rejected, so an empty lot or serial string passes this check.
	 */
	private boolean loteValido(TzIngresoGridRow row) {
		if (isLote) {
			if (row.getLote() == null || row.getFechaVencimiento() == null) {
				return false;
			}
		} else {
			if (row.getLote() == null || row.getFechaVencimiento() == null || row.getGtin() == null 
					|| row.getSerie() == null){
				return false;
			}
		}
		return true;
	}
	
	/**
	 * The search dialog opens before this dialog's shell exists. create must run before
	 * agregarLotesSel because that method adds to searchGrid, and a null selection adds nothing.
	 * Through this path the sound helper is called twice, here and in open.
	 */
	public void myShow() {
		TzHelper.emitirSonidoSiDesdeLectorBarras(desdeLectorBarras);
		List<TzSearchGridRow> listaUTSel = buscarUTProducto(true);
		create();
		addListeners();
		this.getShell().setMaximized(true);
		// Coloca el foco en la grilla
		this.searchGrid.forceFocus();
		agregarLotesSel(listaUTSel);
		
		open();
	}
	
	@Override
	public int open() {
		// Pending UI events are processed before the dialog opens.
		TzHelper.emitirSonidoSiDesdeLectorBarras(desdeLectorBarras);
		RCPUtils.doEvents();
		return super.open();
	}
	
	/**
	 * When a row's cantidadSeleccionada changes in lot mode and the item total goes over its
	 * quantity, an error is shown and the old value is written back to that row. The existence
	 * column is then refreshed for the selected row.
	 */
	@Override
	protected void addListeners() {
		super.addListeners();
		this.searchGrid.getPropertyChangeSupport().addPropertyChangeListener(new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				if("cantidadSeleccionada".equals(evt.getPropertyName())) {
					if(isLote) {
						boolean cantidadMayorAdmitida = cantidadTotalSuperaItem(searchGrid.getGridRows());
						if (!cantidadMayorAdmitida) {
							NotifierDialog.notify("@@Quantity", "@@TheSumOfTheQuantitiesEnteredExceedsTheQuantityOfTheProduct", NotificationType.ERROR);
							TzIngresoGridRow row = (TzIngresoGridRow) evt.getSource();
							row.setCantidadSeleccionada((BigDecimal) evt.getOldValue());
						}
					}
					actualizarColumnaUTExistente(searchGrid.getSelectedRow());
					searchGrid.refresh();
					searchGrid.forceFocus();
				}
			}});
	}
	
	/**
	 * EXISTE when the matching unit has stock above zero, SIN_STOCK when it is found otherwise,
	 * NO_EXISTE when no unit matches. The row's stock is the unit's stock, or zero when none is
	 * found.
	 */
	private void actualizarColumnaUTExistente(TzIngresoGridRow row) {
		UnidadTrazable ut = existeUnidadTrazableIngresada(row);
		TzIngresoGridRow.UTExistenteEnum utExistente;
		if (ut != null ) {
			if (BigDecimalUtils.biggerThan(ut.getStock(), BigDecimal.ZERO)) {
				utExistente = TzIngresoGridRow.UTExistenteEnum.EXISTE;
			} else {
				utExistente = TzIngresoGridRow.UTExistenteEnum.SIN_STOCK;
			}
		} else {
			utExistente = TzIngresoGridRow.UTExistenteEnum.NO_EXISTE;
		}
		row.setStock(ut != null ? ut.getStock() : BigDecimal.ZERO);
		row.setUTExistente(utExistente);
	}
	
	/**
	 * Reuses the static listener if one exists. A parsed scan fills the selected row on the UI
	 * thread, and each null field keeps its current value. An expiry that fails to parse is
	 * printed while the other fields stay set. A failed or plain-text scan ends capture and adds a
	 * row through agregarRow(null).
	 */
	private DatamatrixKeyListener agregarControlTrazabilidad() {
		if(datamatrixKeyListener == null) 
			datamatrixKeyListener = new DatamatrixKeyListener(new IDatamatrixReaderCallback() {
	            @Override
	            public void done(final DatosTrazabilidad datos) {
	            	activateCaptureMode(false);
	                Display.getDefault().syncExec(new Runnable() {
	                    @Override
	                    public void run() {
	                    	if(datos.gtin != null)
	                    		searchGrid.getSelectedRow().setGtin(datos.gtin.toString());
	                    	if(datos.serie != null)
	                    		searchGrid.getSelectedRow().setSerie(datos.serie);
	                    	if(datos.lote != null)
	                    		searchGrid.getSelectedRow().setLote(datos.lote);
	                    	if(datos.vencimiento != null)
	                    		try {
	                    			searchGrid.getSelectedRow().setFechaVencimiento(datos.vencimiento);
								} catch (ParseException e) {
									e.printStackTrace();
								}	
	                    	searchGrid.refresh();
	                    }
	                });
	            }
	            @Override
	        	public void failed(String data) {
	        		activateCaptureMode(false);
	        		agregarRow(null);
	            }
	        	@Override
	        	public void done(String data) {
	        		activateCaptureMode(false);
	        		agregarRow(null);
	        	}
	    	},
	    	IngresoTzDialog.class.getSimpleName());
		return datamatrixKeyListener;
	}
	
	/**
	 * Runs on the UI thread. Turning capture on disposes any previous listener first, so
	 * agregarControlTrazabilidad always builds a fresh one and only one is attached. Turning it
	 * off hides the control and disposes the listener.
	 */
	private void activateCaptureMode(final boolean activar) {
		Display.getDefault().syncExec(new Runnable() {
            public void run() {
                if (activar) {
                	if(datamatrixKeyListener != null) {
                    	captureControl.removeKeyListener(datamatrixKeyListener);
                    	datamatrixKeyListener.dispose();
                    	datamatrixKeyListener = null;
                    }
                	captureControl.setVisible(true);
                	captureControl.setFocus();
                	captureControl.addKeyListener(agregarControlTrazabilidad());
                } else {
                	captureControl.setVisible(false);
                	if(datamatrixKeyListener != null) {
                    	captureControl.removeKeyListener(datamatrixKeyListener);
                    	datamatrixKeyListener.dispose();
                    	datamatrixKeyListener = null;
                    }
                }
            }
        });
	}
	
	/**
	 * The control is 2 by 2 pixels and hidden until capture mode shows it and gives it focus.
	 * Since the grid spans both layout columns, it sits on the next layout row.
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
	 * Passes the row's product, GTIN, serial, lot and expiry, plus the current mode and items, to
	 * TzHelper for the lookup.
	 */
	private UnidadTrazable existeUnidadTrazableIngresada(TzIngresoGridRow row) {
		Producto producto = row.getProducto();
		String gtin = row.getGtin();
		String serie = row.getSerie();
		String lote = row.getLote();
		Calendar vencimiento = row.getFechaVencimiento();
		return TzHelper.existeUnidadTrazableIngresada(producto, gtin, serie, lote, vencimiento, isLote, Origen.COMPRAS, items, 
				this.managerUT);
	}

	public List<UnidadTrazable> getUtGrillaOrigen() {
		return utGrillaOrigen;
	}

	/**
	 * A new list affects only the rows added and processed after this call.
	 */
	public void setUtGrillaOrigen(List<UnidadTrazable> utGrillaOrigen) {
		this.utGrillaOrigen = utGrillaOrigen;
	}
}
