/*
 * Runs the stock "inventario" operation over two grids: a header grid of inventory and template
 * valores, and an item grid of the products and counted quantities of the selected one.
 * runOperation first applies pending post-process stock movements, then loads the header rows and
 * wires listeners that turn product searches, quantity edits and traceability sums into ItemValor
 * changes through grabarCambiosInventario. salvarOperacion turns the item rows into adjustment
 * valores for each operation type through getValoresByRowItems and hands them to the stock
 * manager. Import and export move items through fixed-layout files or a CSV whose codes are
 * resolved in batches.
 */
package com.brinovik.ftpos.plugin.stock.controllers;

import com.ia.wf.forms.MessagesManager;
import com.ia.wf.forms.ValidationException;
import com.brinovik.common.utils.DateUtils;
import com.brinovik.ftpos.commons.EclipseProgressMonitor;
import com.brinovik.ftpos.commons.RCPUtils;
import com.brinovik.ftpos.commons.dialog.OptionDialog;
import com.brinovik.ftpos.commons.identify.IdentifyController;
import com.brinovik.ftpos.commons.notifier.NotificationType;
import com.brinovik.ftpos.commons.notifier.NotifierDialog;
import com.brinovik.ftpos.commons.preparacion.IPreparacionManager;
import com.brinovik.ftpos.commons.report.ReportManager;
import com.brinovik.ftpos.commons.search.producto.ProductoSearchDialog;
import com.brinovik.ftpos.commons.search.producto.ProductoSearchGridRow;
import com.brinovik.ftpos.commons.search.tipo.TipoBasicSearchDialog;
import com.brinovik.ftpos.commons.search.tipo.TipoBasicSearchGridRow;
import com.brinovik.ftpos.domain.ProgressMonitor;
import com.brinovik.ftpos.gestion.grupo.modelo.Grupo;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.grid.IGridRow;
import com.brinovik.ftpos.operacion.manager.IOperacionManager;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion;
import com.brinovik.ftpos.parametro.Parametro;
import com.brinovik.ftpos.permisos.modelo.Acciones;
import com.brinovik.ftpos.plugin.stock.Constants.OperacionStock;
import com.brinovik.ftpos.plugin.stock.importacion.IImportacionStock;
import com.brinovik.ftpos.plugin.stock.importacion.ImportacionStock;
import com.brinovik.ftpos.plugin.stock.model.AbstractInventarioGridRow;
import com.brinovik.ftpos.plugin.stock.model.AbstractItemInventarioGridRow;
import com.brinovik.ftpos.plugin.stock.model.InventarioGridRow;
import com.brinovik.ftpos.plugin.stock.model.ItemInventarioCSV;
import com.brinovik.ftpos.plugin.stock.model.ItemInventarioGridRow;
import com.brinovik.ftpos.plugin.stock.model.StockEditableEnum;
import com.brinovik.ftpos.plugin.stock.model.StockProductoSearchGridRow;
import com.brinovik.ftpos.plugin.stock.util.ArgoxUtil;
import com.brinovik.ftpos.plugin.stock.views.ImportarExportarInventarioDialog;
import com.brinovik.ftpos.plugin.stock.views.ItemInventarioGridBuilder;
import com.brinovik.ftpos.plugin.stock.views.ReporteAjusteInventarioDialog;
import com.brinovik.ftpos.plugin.stock.views.StockProductoSearchDialog;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftpos.valores.tipoValor.modelo.TipoValor;
import com.brinovik.ftweb.app.manager.TipoBasic;
import com.brinovik.ftweb.circuitosestado.modelo.EstadoValor;
import com.brinovik.ftweb.domain.gestion.INodoManager;
import com.brinovik.ftweb.domain.gestion.INodoPorEntidadManager;
import com.brinovik.ftweb.domain.manager.PaginatedResult;
import com.brinovik.ftweb.domain.manager.PaginationConstraints;
import com.brinovik.ftweb.gestion.entidad.modelo.Deposito;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoPorEntidad;
import com.brinovik.ftweb.gestion.modelo.Estado;
import com.brinovik.ftweb.gestion.modelo.TipoFormato;
import com.brinovik.ftweb.gestion.producto.IProductoManager;
import com.brinovik.ftweb.gestion.producto.ProductoFiltro;
import com.brinovik.ftweb.gestion.producto.ProductoResultado;
import com.brinovik.ftweb.gestion.producto.modelo.NodoPorProductoPrecio;
import com.brinovik.ftweb.gestion.producto.modelo.ProductoBase;
import com.brinovik.ftweb.gestion.producto.modelo.ProductoCodigo;
import com.brinovik.ftweb.gestion.producto.modelo.TipoCodigo;
import com.brinovik.ftweb.trazabilidad.modelo.EventoTrazabilidad;
import com.brinovik.util.FileUtils;

import java.beans.PropertyChangeEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.hibernate.StaleObjectStateException;
import org.hibernate.collection.internal.PersistentSet;

/**
 * Extends GenericHelper, which supplies the grid, view, manager, session and logger accessors used
 * throughout; the header rows are InventarioGridRow and the item rows ItemInventarioGridRow, and
 * many methods cast getSelectedRow() to the former.
 */
public final class InventarioHelper extends GenericHelper {

    /**
     * Header row that was selected last; puedeCambiar tests its modificado flag before another
     * inventory may be selected, and runOperation seeds it with the first header row while it is
     * still null.
     */
    private InventarioGridRow            inventarioAnterior = null;

	/**
	 * Assigned only in procesarArchivoCSV, when the node's configured format is the CSV stock
	 * import; it supplies the name of the file to read.
	 */
	IImportacionStock importador;

	/**
	 * Chosen in the import dialog before a CSV import: true makes the first CSV column a numeric
	 * product id parsed with Long.parseLong, false makes it a barcode. It starts as true.
	 */
	private boolean searchByProductId = true;

    /**
     * These constants name the positions of the five-element cantidades counter used by the CSV
     * import: lines processed, items added, codes merged into existing rows, codes not found, and
     * lines whose grid lookup threw.
     */
    public static final int PROCESADOS = 0;
    public static final int IMPORTADOS = 1;
    public static final int REPETIDOS = 2;
    public static final int NO_ENCONTRADOS = 3;
    public static final int FILAS_ERRONEAS = 4;

    /**
     * The controller is handed to GenericHelper, which the getController() calls below read back.
     */
    public InventarioHelper(StockController controller) {
        super(controller);
    }

    /**
     * Maps each header Valor to the list of valores whose items fill its item grid; every entry
     * written here holds a single-element list with the valor itself. getDatosGrilla rebuilds the
     * whole map, while procesarSalvarOperacion and actualizarValorDesdeBD replace single entries.
     */
    private HashMap<Valor, List<Valor>> valoresInventario = new HashMap<Valor, List<Valor>>();

	/**
	 * Each call registers the grid listeners again on the same grids; they are added, not
	 * replaced. Data loading happens only after the pending movements step, so the header rows are
	 * read after it finishes.
	 */
	@Override
	public void runOperation() {
        logger.debug("runOperation");

        // Applies pending post-process stock movements behind a progress dialog; failures there
        // are shown as a warning and the operation still opens.
        procesarMovimientosPostprocesoPendientes();

		getController().setOperacionActiva(OperacionStock.INVENTARIO);
		getController().fireProductoChanged(null);

		getStockView().setStockGridRows(getDatosGrilla());
		getStockGrid().forceFocus();
        // Only the first call seeds inventarioAnterior; later calls keep the reference that the
        // selection listener last stored, which puedeCambiar relies on.
        if (inventarioAnterior == null && getStockGrid().getRows().size() > 0)
            inventarioAnterior = (InventarioGridRow) getStockGrid().getRow(0);

        // Editing the inventario cell of a header row writes the new text straight into the
        // Valor's codificacion; String.valueOf turns a null new value into the text "null".
        getStockGrid().getPropertyChangeSupport().addPropertyChangeListener(
                event -> {
                    if (event.getPropertyName().equals("inventario")) {
                        InventarioGridRow row = (InventarioGridRow) event.getSource();
                        row.getValor().setCodificacion(String.valueOf(event.getNewValue()));
                    }
                });

        // selectedProperty remembers the column of the last selected header cell, so the
        // confirm-key listener below knows whether the user confirmed on the agregarItems column.
        getStockGrid().addGridCellSelectionEventListener(
                event -> {
                    selectedProperty = event.getPropertyName();
                });

        // Pressing the confirm key on a header row can change its agregarItems rule, which
        // permiteAgregarItems later applies when products are added.
        getStockGrid().addConfirmRowSelectionKeyEventListener(
                event -> {
                    InventarioGridRow row = (InventarioGridRow) event.getRow();

                    List<TipoBasic> lista = crearListaValoresAgregarItems();

                    // The rule can only be changed on an inventory that has not been saved yet,
                    // that is whose Valor id is still null.
                    if ("agregarItems".equals(selectedProperty) && row.getValor().getId()==null) {
                        logger.trace("Confirmó selección en columna Agregar Items del inventario");
                        Class<? extends TipoBasicSearchGridRow>  gridClass = new TipoBasicSearchGridRow(null).getClass();
                        TipoBasicSearchDialog dialog =
                                new TipoBasicSearchDialog((Class)gridClass,
                                        PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),lista,
                                        "Agregar Items", null);
                        TipoBasicSearchGridRow<TipoBasic> rowAgregarItems = (TipoBasicSearchGridRow<TipoBasic>) dialog.show();
                        if (rowAgregarItems != null && rowAgregarItems.getTipo() != null) {
                            // The chosen TipoBasic carries the enum code as its nombre text (see
                            // crearListaValoresAgregarItems), so it is parsed back to an int and
                            // mapped with StockEditableEnum.valueOf; choosing the CON_AVISO entry,
                            // for example, yields StockEditableEnum.CON_AVISO.
                            StockEditableEnum agregarItems = StockEditableEnum.valueOf(Integer.parseInt(rowAgregarItems.getTipo().getNombre()));
                            row.setAgregarItems(agregarItems);
                            getStockGrid().refresh();
                        }
                    }
                });

        // The item-grid listener is attached only when the item view has already built its
        // inventory grid; without it no item edits are tracked from here.
        ItemInventarioGridBuilder itemInventarioGrid = getItemStockView().getItemInventarioGrid();

        if (itemInventarioGrid != null) {

            // Handles three kinds of item edits: a name or barcode typed on an unbound row opens
            // the product search, a cantidad change saves the quantity and may re-read
            // traceability, and any changed value marks both item and header rows modified.
            itemInventarioGrid.getPropertyChangeSupport().addPropertyChangeListener(
                    event -> {
                        Object oldValue = event.getOldValue();
                        Object newValue = event.getNewValue();

                        ItemInventarioGridRow row = (ItemInventarioGridRow) event.getSource();

                        // A name or barcode edit on a row already bound to an ItemValor does
                        // nothing at all, so a row's product cannot be swapped through these
                        // cells; such a row also is not flagged as modified here.
                        if ((event.getPropertyName().equals("nombreProducto") || event.getPropertyName().equals("codBarras"))
                                && row.getItemValor() != null) {

                        } else {

                            ItemInventarioGridRow rowTraza = null;
                            if ((event.getPropertyName().equals("nombreProducto")
                                    || event.getPropertyName().equals("codBarras"))
                                    && event.getNewValue() != null) {
                                // The typed name or barcode seeds the product search dialog; a
                                // cancelled search returns null and falls to the branch below that
                                // restores or drops the row.
                                ProductoSearchDialog dialog = new ProductoSearchDialog(PlatformUI.getWorkbench()
                                        .getActiveWorkbenchWindow()
                                        .getShell(), event.getNewValue() != null ? event.getNewValue().toString() : "", getProductoManager(), getNodoManager());

                                ProductoSearchGridRow productoSearchGridRow = dialog.show();
                                if (productoSearchGridRow != null) {
                                    productoSearchGridRow.getProducto().getId();
                                    String nombreProducto = productoSearchGridRow.getProducto().getNombre();
                                    boolean existe = false;
                                    // Duplicates are detected by product name, not id: a bound row
                                    // with the same name gets one more unit, the placeholder row
                                    // is removed and the merged row saved; scanning one product
                                    // twice leaves a single row with cantidad 2. The edited row
                                    // never matches itself because its ItemValor is still null.
                                    for (ItemInventarioGridRow rowAnterior : itemInventarioGrid.getRows()) {
                                        if (rowAnterior.getNombreProducto() != null &&
                                                rowAnterior.getNombreProducto().equals(productoSearchGridRow.getProducto().getNombre())) {
                                            if (rowAnterior.getItemValor() != null) {
                                                rowAnterior.setCantidad(rowAnterior.getCantidad().add(BigDecimal.ONE));
                                                itemInventarioGrid.removeRow(row);

                                                grabarCambiosInventario(rowAnterior, true);
                                                existe = true;

                                                getItemStockView().selectCell(rowAnterior, "cantidad");
                                                itemInventarioGrid.refresh();
                                                break;
                                            }
                                        }
                                    }
                                    List<Producto> productos = new ArrayList<Producto>();
                                    productos.add(productoSearchGridRow.getProducto());

                                    // The placeholder row is dropped when the product was merged
                                    // into an existing row or when the inventory's agregarItems
                                    // rule refuses new products.
                                    if (existe || !permiteAgregarItems(productos)) {
                                        itemInventarioGrid.removeRow(row);
                                    } else {

                                        row.setNombreProducto(nombreProducto);
                                        row.setCantidad(BigDecimal.ONE);
                                        row.setProductoId(productoSearchGridRow.getId());

                                        Grupo fabricante = productoSearchGridRow.getProducto().getFabricante();
                                        if (fabricante != null) {
                                            row.setFabricante(fabricante.getNombre());
                                        }
                                        // A new item takes the aStock of the selected header row
                                        // and starts with both stockActual and saldo equal to the
                                        // stock shown in the search result.
                                        row.setaStock(getStockView().getInventarioSelectedRow().getaStock());
                                        row.setStockActual(productoSearchGridRow.getStock());
                                        row.setSaldo(productoSearchGridRow.getStock());

                                        ProductoCodigo productoCodigo = getProductoManager()
                                                .buscarCodigo(productoSearchGridRow.getProducto(), TipoCodigo.ID_BARRAS);
                                        row.setCodBarras(productoCodigo != null && productoCodigo.getCodigo() != null ?
                                                productoCodigo.getCodigo() : "");

                                        // On a saved inventory whose items set is a Hibernate
                                        // PersistentSet not yet loaded, the set is initialized
                                        // before addItemValor adds to it.
                                        if (getSelectedRow().getValor().getId() != null &&
                                                PersistentSet.class.isInstance(getSelectedRow().getValor().getItemsValor()) &&
                                                !((PersistentSet) getSelectedRow().getValor().getItemsValor()).wasInitialized()) {
                                            getValorManager().initialize(getSelectedRow().getValor(),
                                                    getSelectedRow().getValor().getItemsValor());
                                        }

                                        // The new ItemValor is created on the selected inventory's
                                        // Valor and bound to the row; grabarCambiosInventario then
                                        // copies the row's cantidad of 1 into it and marks the
                                        // rows modified.
                                        ItemValor itemValor = getValorManager().addItemValor(getSelectedRow().getValor());
                                        itemValor.setProducto(productoSearchGridRow.getProducto());
                                        row.setItemValor(itemValor);
                                        grabarCambiosInventario(row, true);

                                        // Moves the selection to the cantidad cell of the new row
                                        // and writes the barcode and name onto the row the grid
                                        // now reports as selected.
                                        itemInventarioGrid.selectCell(row, "cantidad");
                                        itemInventarioGrid.getSelectedRow().setCodBarras(row.getCodBarras());
                                        itemInventarioGrid.getSelectedRow().setNombreProducto(nombreProducto);
                                        itemInventarioGrid.refresh();

                                        TipoOperacion tipoOpInventario = getOperacionManager()
                                                .getTipoOperacionManager()
                                                .findById(TipoOperacion.ID_INVENTARIO);
                                        // Traceability is looked up with the inventory operation
                                        // type; the name is set again afterwards because the row
                                        // is written to after that call.
                                        obtenerTrazabilidadProducto(row, tipoOpInventario);
                                        row.setNombreProducto(nombreProducto);

                                        // If the item now has traceability events, the row
                                        // quantity becomes their sum and newValue follows it, so
                                        // the modification check below compares against that sum;
                                        // events of 2 and 3 turn the starting cantidad of 1 into
                                        // 5.
                                        if (row.getItemValor() != null) {
                                            ItemValor itemTraza = row.getItemValor();
                                            BigDecimal cantidadTraza = BigDecimal.ZERO;
                                            initializeItemTrazabilidad(itemTraza);
                                            if (itemTraza.getEventosTrazabilidad() != null &&
                                                    !itemTraza.getEventosTrazabilidad().isEmpty()) {
                                                for (EventoTrazabilidad eventoTraza : itemTraza.getEventosTrazabilidad()) {
                                                    cantidadTraza = cantidadTraza.add(eventoTraza.getCantidad());
                                                }

                                                if (!row.getCantidad().equals(cantidadTraza)) {
                                                    row.setCantidad(cantidadTraza);
                                                    newValue = cantidadTraza;
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    // On a cancelled search a row with a previous name gets it
                                    // back and its name cell is reselected; a row with no previous
                                    // name and no ItemValor is removed.
                                    if (event.getOldValue() != null) {
                                        row.setNombreProducto(event.getOldValue().toString());
                                        itemInventarioGrid.selectCell(row, "nombreProducto");
                                    } else {
                                        if (row.getItemValor() == null)
                                            itemInventarioGrid.removeRow(row);
                                    }
                                }
                                itemInventarioGrid.refresh();
                                // After any name or barcode search the product of the currently
                                // selected item row, if bound, is broadcast through the
                                // controller.
                                if (itemInventarioGrid.getSelectedRow() != null &&
                                        itemInventarioGrid.getSelectedRow().getItemValor() != null)
                                    getController().fireProductoChanged(itemInventarioGrid.getSelectedRow().getItemValor().getProducto());
                            } else {
                                // A cantidad edit first loads the selected item's traceability
                                // events when that row already has a bound ItemValor with an
                                // events collection.
                                if (event.getPropertyName().equals("cantidad")) {
                                    if (itemInventarioGrid != null && itemInventarioGrid.getSelectedRow() != null
                                            && itemInventarioGrid.getSelectedRow().getItemValor() != null
                                            && itemInventarioGrid.getSelectedRow().getItemValor().getEventosTrazabilidad() != null) {

                                        ItemValor itemTraza = itemInventarioGrid.getSelectedRow().getItemValor();
                                        initializeItemTrazabilidad(itemTraza);
                                        getValorManager().getItemValorManager().initialize(itemTraza, itemTraza.getEventosTrazabilidad());



                                        System.out.println("Hay Trazabilidad Cargada!!!");
                                    }

                                    // Traceability is re-read only when both old and new
                                    // quantities are non-null and differ; a first entry, where the
                                    // old value is null, does not trigger it.
                                    boolean buscarTrazabilidad = false;
                                    if (event.getOldValue() != null && event.getNewValue() != null) {
                                        buscarTrazabilidad = !event.getOldValue().equals(event.getNewValue());
                                    }

                                    // The edited quantity is written to the ItemValor before
                                    // traceability may replace it with the events' sum.
                                    grabarCambiosInventario(row, true);

                                    if (buscarTrazabilidad) {
                                        TipoOperacion tipoOpInventario = getOperacionManager()
                                                .getTipoOperacionManager()
                                                .findById(TipoOperacion.ID_INVENTARIO);
                                        obtenerTrazabilidadProducto(row, tipoOpInventario);

                                        // Same summation as for a newly found product: a non-empty
                                        // events collection overrides the typed quantity, and
                                        // newValue follows the override so the change test sees
                                        // the final value.
                                        if (row.getItemValor() != null) {
                                            ItemValor itemTraza = row.getItemValor();
                                            BigDecimal cantidadTraza = BigDecimal.ZERO;
                                            initializeItemTrazabilidad(itemTraza);
                                            if (itemTraza.getEventosTrazabilidad() != null &&
                                                    !itemTraza.getEventosTrazabilidad().isEmpty()) {
                                                for (EventoTrazabilidad eventoTraza : itemTraza.getEventosTrazabilidad()) {
                                                    cantidadTraza = cantidadTraza.add(eventoTraza.getCantidad());
                                                }

                                                if (!row.getCantidad().equals(cantidadTraza)) {
                                                    row.setCantidad(cantidadTraza);
                                                    newValue = cantidadTraza;
                                                }
                                            }
                                        }
                                    }
                                }
                            }

                            // A change counts when the value goes from null to non-null or between
                            // two unequal values; going back to null does not. Both the item row
                            // and the selected header row are flagged, and that header flag is
                            // what puedeCambiar and impresion test.
                            if ((oldValue != null && newValue != null && !oldValue.equals(newValue)) ||
                                    (oldValue == null && newValue != null)) {
                                row.setModificado(true);
                                getStockView().getInventarioSelectedRow().setModificado(true);
                            }
                            if (rowTraza != null) {
                                boolean hayTraza = false;
                                for (ItemValor itemTraza : getSelectedRow().getValor().getItemsValor()) {
                                    initializeItemTrazabilidad(itemTraza);
                                    for (EventoTrazabilidad eventoTraza : itemTraza.getEventosTrazabilidad()) {
                                        hayTraza = true;
                                        break;
                                    }
                                }
                                if (hayTraza) {
                                    TipoOperacion tipoOpInventario = getOperacionManager()
                                            .getTipoOperacionManager()
                                            .findById(TipoOperacion.ID_INVENTARIO);
                                    obtenerTrazabilidadProducto(rowTraza, tipoOpInventario);

                                    if (rowTraza.getItemValor() != null) {
                                        ItemValor itemTraza = rowTraza.getItemValor();
                                        BigDecimal cantidadTraza = BigDecimal.ZERO;
                                        initializeItemTrazabilidad(itemTraza);
                                        if (itemTraza.getEventosTrazabilidad() != null &&
                                                !itemTraza.getEventosTrazabilidad().isEmpty()) {
                                            for (EventoTrazabilidad eventoTraza : itemTraza.getEventosTrazabilidad()) {
                                                cantidadTraza = cantidadTraza.add(eventoTraza.getCantidad());
                                            }

                                            if (!rowTraza.getCantidad().equals(cantidadTraza)) {
                                                rowTraza.setCantidad(cantidadTraza);
                                                newValue = cantidadTraza;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    });
        }

        // After wiring the listeners, the first header row is selected on its inventario cell and
        // its items are loaded from valoresInventario.
        InventarioGridRow igr = null;

        if (getStockGrid().getGridRows().size() != 0) {
            igr = (InventarioGridRow) getStockGrid()
                    .getRow(0);
            getStockGrid().selectCell(igr, "inventario");
        }

        // With a first row present, its item rows are built by the controller from the mapped
        // valores; when any exist the first is selected and its product broadcast.
        if (igr != null) {
            getItemStockView().setItemsInventarioGridRows(
                    getController().getInventarioRowItems(
                            valoresInventario.get(igr.getValor())));
            itemInventarioGrid
                    .refresh();

            if (!itemInventarioGrid.getGridRows().isEmpty()) {
            	itemInventarioGrid.selectCell(
                        itemInventarioGrid
                                .getRow(0), "nombreProducto");
            	getController().fireProductoChanged(itemInventarioGrid.getRow(0).getItemValor().getProducto());
            }

            // Totals are refreshed only when a first header row exists; an empty header grid
            // leaves the totals untouched.
            actualizarTotalesStockView();
        }
	}

    /**
     * Loads the lazy traceability events of one ItemValor; any exception is swallowed, so callers
     * continue with whatever getEventosTrazabilidad already holds.
     */
    private void initializeItemTrazabilidad(ItemValor iv){
        try {
            getValorManager().getItemValorManager().initialize(iv, iv.getEventosTrazabilidad());
        }catch (Exception e){}
    }

    /**
     * Decides whether products may be added to the selected inventory. A rule of SI, or an
     * inventory not yet saved, allows it with no dialog; CON_AVISO asks and returns the user's
     * answer; any other rule shows a warning and refuses.
     */
    protected boolean permiteAgregarItems(List<Producto> productos){
        StockEditableEnum agregarItems = getStockView().getInventarioSelectedRow().getAgregarItems();
        // The id test means the rule only binds once the inventory exists in the database; before
        // its first save every product is accepted.
        if( !agregarItems.equals(StockEditableEnum.SI) &&
                getStockView().getInventarioSelectedRow().getValor().getId()!=null){
            // The question lists each product name on its own line; the CSV import passes an empty
            // list, so there the question shows no names.
            if( agregarItems.equals(StockEditableEnum.CON_AVISO)) {
                String productosMsj = "";
                for(Producto prd: productos){
                    productosMsj += prd.getNombre()+"\n";
                }
                return OptionDialog.openQuestion("@@com.brinovik.ftpos.plugin.stock.agregarItems",
                        MessagesManager.tra("@@com.brinovik.ftpos.plugin.stock.agregarItems.pregunta",productosMsj));
            } else {
                OptionDialog.openWarning("@@com.brinovik.ftpos.plugin.stock.agregarItems", "@@com.brinovik.ftpos.plugin.stock.agregarItems.no");
                return false;
            }
        }
        return true;
    }

    /**
     * Offers the three rules in SI, NO, CON_AVISO order; each nombre holds the enum code as text,
     * which the confirm-key listener parses back into the enum.
     */
    protected List<TipoBasic> crearListaValoresAgregarItems(){
        //Coloco los posibles valores a elegir
        List<TipoBasic> list = new ArrayList<TipoBasic>();
        TipoBasic si = new TipoBasic();
        si.setNombre(String.valueOf(StockEditableEnum.SI.getCodigo()));
        si.setDescripcion(StockEditableEnum.SI.getDescripcion());
        list.add(si);
        TipoBasic no = new TipoBasic();
        no.setNombre(String.valueOf(StockEditableEnum.NO.getCodigo()));
        no.setDescripcion(StockEditableEnum.NO.getDescripcion());
        list.add(no);
        TipoBasic aviso = new TipoBasic();
        aviso.setNombre(String.valueOf(StockEditableEnum.CON_AVISO.getCodigo()));
        aviso.setDescripcion(StockEditableEnum.CON_AVISO.getDescripcion());
        list.add(aviso);
        return list;
    }

    /**
     * Copies the row quantity into both cantidad and cantidadAReponer of the ItemValor, with
     * deposit 1 unless the row's aStock is non-empty; aStock "3" gives nroDeposito 3, and a
     * non-numeric aStock makes Short.valueOf throw NumberFormatException. The actualiza flag lets
     * bulk imports pass false and refresh the grid and totals once at the end.
     */
    private void grabarCambiosInventario(ItemInventarioGridRow iiRow, Boolean actualiza) {
        try {
            iiRow.getItemValor().setCantidadAReponer(iiRow.getCantidad());
            iiRow.getItemValor().setCantidad(iiRow.getCantidad());
            iiRow.getItemValor().setNroDeposito(((short) 1));

        } catch (Exception e) {
            e.printStackTrace();
        }
        // This deposit override sits outside the try, so it replaces the default of 1 set inside
        // it whenever aStock has text.
        if ((iiRow.getaStock() != null) && (!iiRow.getaStock().equals("")))
            iiRow.getItemValor().setNroDeposito(Short.valueOf(iiRow.getaStock()));
        // Both modified flags are set whatever actualiza is, so even a silent bulk update makes
        // puedeCambiar ask before the inventory is left.
        if (actualiza)
            getItemStockView().getItemInventarioGrid().refresh();
        iiRow.setModificado(true);
        getSelectedRow().setModificado(true);
        if (actualiza)
            actualizarTotalesStockView();
    }

    /**
     * Deletes the selected inventory by saving it with the IGNORADO state rather than removing it
     * from the database, then drops it from the map and the header grid and clears the item grid.
     * Returns true only after that save and flush succeed; any exception is printed and leaves the
     * grids as they were.
     */
    private boolean eliminarItemSeleccionado() {
        AbstractInventarioGridRow selectedRow = getSelectedRow();
        if (selectedRow == null) {
            logger.debug("No se pudo eliminar el Inventario. Ya no existe la fila seleccionada.");
            OptionDialog.openError("¡Error!", "No se pudo eliminar el Inventario.");
            return false;
        }

        // Nothing is changed unless the user confirms; declining returns false without further
        // messages.
        if (OptionDialog.openQuestion("¡Se eliminará el Inventario!",
                "¿Desea eliminar el Inventario?")) {
            try {
                EstadoValor estadoIgnorado = new EstadoValor(EstadoValor.IGNORADO);

                Valor valor = selectedRow.getValor();
                if(!esDepositoPropio(valor, "No puede eliminar un inventario de un depósito que no es el propio.")){
                    return false;
                }

                // The state change is saved and flushed before the grids change, so a failing save
                // leaves the row visible.
                valor.setEstado(estadoIgnorado);
                getValorManager().save(valor);
                getValorManager().flush();
                valoresInventario.remove(valor);
                getStockGrid().removeRow(selectedRow);
                getItemStockView().clearActiveGrid();
                actualizarTotalesStockView();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }

            return true;
        }

        return false;
    }

    /**
     * The check applies only when the multiple-deposits parameter is on; a valor with no entity
     * passes. A missing session deposit or an entity different from it shows an error and returns
     * false, and any exception returns false without a message.
     */
    private boolean esDepositoPropio(Valor valor, String textoError) {
        if (Parametro.getManagerInstance().getUsaMultiplesDepositos()) {
            try {
                Entidad deposito = getLocalSession().getDepositoEntidad();
                if (deposito == null) {
                    logger.debug("No se pudo obtener el Depósito");
                    OptionDialog.openError("¡Error!", "No se pudo obtener el Depósito.");
                    return false;
                }
                // Entity equality decides ownership, so the valor's thin entity must compare equal
                // to the session's deposit entity.
                if (valor.getEntidadThin() != null && !valor.getEntidadThin().equals(deposito)) {
                    logger.debug(textoError);
                    OptionDialog.openError("¡Error!", textoError);
                    return false;
                }
            }
            catch (Exception e) {
                return false;
            }
        }
        return true;
    }

    /**
     * Opens the bulk product search, passing this helper as one of the dialog's arguments along
     * with the managers and the local session.
     */
    @Override
	public void openProductSearchDialog() {
        logger.debug("openProductSearchDialog");
        StockProductoSearchDialog dialog = new StockProductoSearchDialog(
                PlatformUI.getWorkbench().getActiveWorkbenchWindow()
                        .getShell(), "", getProductoManager(), getGrupoManager(), getProveedorManager(), getNodoManager(), getLocalSession(), this);

        dialog.show();
    }

	/**
	 * Adds the products ticked in the bulk search to the selected inventory and returns how many
	 * item rows were added, or 0 when no inventory is selected. Price and groups are filled for
	 * the selected products first; products already in the item grid, matched by id through
	 * existeEnGrilla, are skipped.
	 */
	@Override
	public long agregarDatosCargaMasiva(List<StockProductoSearchGridRow> datos,
			Boolean stockTotalEnCant) {

        // Without a selected header row there is no Valor to attach items to, so the user is
        // warned and nothing is added.
        if((getStockGrid() == null) || (getStockGrid().getSelectedRow()==null)) {
        	NotifierDialog.notify(MessagesManager.tra("@@Inventario")
        			, "Debe seleccionar un Inventario."
        			, NotificationType.WARN);
        	return 0;
        }
        Valor ajusteI = getStockGrid()
                .getSelectedRow().getValor();

        // getProductoSeleccionados and the fill calls run before the permission check, so prices
        // and groups are loaded even when adding is then refused.
        List<Producto> productosSeleccionados = getProductoSeleccionados(datos);
        Nodo nodoSesion = getNodoSesion();
        getProductoManager().fillPrecio(productosSeleccionados, nodoSesion);
        getProductoManager().fillGrupos(productosSeleccionados, nodoSesion);
        List<ItemInventarioGridRow> itemsRows = new ArrayList<>();
        List<Producto> productos = new ArrayList<Producto>();
        // The first pass only collects the products that would be added, so permiteAgregarItems
        // can ask once for all of them instead of once per product.
        for (StockProductoSearchGridRow item : datos) {
            if (item.isSelected() && !existeEnGrilla(item.getProducto().getId())) {
                productos.add(item.getProducto());
            }
        }

        // An empty collection skips the question entirely; a refusal adds nothing, though the grid
        // refresh below still runs.
        if(productos.size() > 0 && permiteAgregarItems(productos)) {

            for (StockProductoSearchGridRow item : datos) {
                if (item.isSelected() && !existeEnGrilla(item.getProducto().getId())) {
                    Producto producto = item.getProducto();
                    ItemValor itemValor = getValorManager().addItemValor(ajusteI);
                    itemValor.setProducto(producto);

                    // The node price that fillPrecio attached becomes the product's
                    // precioVentaSugerido when present.
                    NodoPorProductoPrecio nxpPrecio = producto.getNodoPorProductoPrecio();
                    if (nxpPrecio != null) {
                        producto.setPrecioVentaSugerido(nxpPrecio.getPrecioVenta());
                    }

                    // A true flag counts each product at its current stock, a false or null flag
                    // at the quantity typed in the search grid; stock 12 with a typed 3 yields 12
                    // or 3.
                    if (stockTotalEnCant != null && stockTotalEnCant) {
                        itemValor.setCantidad(item.getStock());
                        itemValor.setCantidadAReponer(item.getStock());
                    } else {
                        itemValor.setCantidad(item.getCantidad());
                        itemValor.setCantidadAReponer(item.getCantidad());
                    }
                    ItemInventarioGridRow itemInventario = getItemStockView().nuevoItemInventarioGridRow(itemValor);
                    itemInventario.setProveedor(item.getProveedor());
                    itemInventario.setCantidad(itemValor.getCantidad());
                    ProductoCodigo productoCodigo = getProductoManager().buscarCodigo(producto, TipoCodigo.ID_BARRAS);
                    if (productoCodigo != null) {
                        itemInventario.setCodBarras(productoCodigo.getCodigo() != null ? productoCodigo.getCodigo() : "");
                    } else {
                        itemInventario.setCodBarras("");
                    }
                    itemInventario.setStockActual(item.getStock());

                    itemsRows.add(itemInventario);

                }
            }
        }
        // The rows are added in one call, and the last row is selected even when nothing new was
        // added.
        getItemStockView().getItemInventarioGrid().addGridRows(itemsRows);
        getItemStockView().getItemInventarioGrid().selectRow(getItemStockView().getItemInventarioGrid().getLastRow());
        getController().limpiarRows();
        getStockGrid().refresh();
        getItemStockView().getItemInventarioGrid().refresh();

        actualizarTotalesStockView();

        return itemsRows.size();
	}

    /**
     * Rebuilds valoresInventario from scratch and returns one header row per INGRESADO inventory
     * or stock template created at the session node, ordered by fechaCreacion with the ascending
     * flag false.
     */
    @SuppressWarnings("unchecked")
	@Override
	protected List<? extends AbstractInventarioGridRow> getDatosGrilla() {
		// Replacing the map discards entries for valores that are no longer listed, such as
		// inventories confirmed or marked IGNORADO.
		valoresInventario = new HashMap<Valor, List<Valor>>();
		Map<String, Object> m = new HashMap<String, Object>();
		m.put("estado.id", EstadoValor.INGRESADO);
		m.put("tipoValor.id", Arrays.asList(TipoValor.ID_COMP_DE_CARGA_DE_INVENTARIO,
                TipoValor.ID_PLANTILLA_DE_STOCK));

        // Only valores whose nodoCreacion is the session node are listed.
        m.put("nodoCreacion", getNodoSesion());

		List<Valor> valores = getValorManager().find(m, "fechaCreacion", false);

		List<InventarioGridRow> list = new ArrayList<InventarioGridRow>();

		// A valor lacking an entity is given one before display: the session deposit when multiple
		// deposits are used (a failure there is ignored) or the session node otherwise.
		for (Valor v : valores) {
			if (v.getEntidadThin() == null)
            {
				if (Parametro.getManagerInstance().getUsaMultiplesDepositos()) {
					try {
						Entidad deposito = getLocalSession().getDepositoEntidad();
						getCoreManager().getGenericEntidadManager().setEntidadValor(v,deposito);
					}
					catch (Exception e) {
					}
				}
				else {
					getCoreManager().getGenericEntidadManager().setEntidadValor(v,getNodoSesion());
				}
	        }

			list.add(nuevoInventarioGridRow(v));
			List<Valor> valoresRelacionados = new ArrayList<Valor>();
			valoresRelacionados.add(v);
			valoresInventario.put(v, valoresRelacionados);
		}

		return list;
	}

	/**
	 * The stock manager sets the valor's codificacion first because the row constructor reads it
	 * as the visible inventory name. A missing creating user shows "Sin usuario", aStock starts at
	 * "1", and maxAStock is set only when the stock count parameter is configured.
	 */
	private InventarioGridRow nuevoInventarioGridRow(Valor valor) {

		getController().getStockManager().setCodificacionInventario(valor);
		InventarioGridRow inventario = new InventarioGridRow(valor, valor.getId(),
				valor.getCodificacion(), "1", "", valor.getObjUsuarioCreacion() != null ? valor.getObjUsuarioCreacion().getAlias() : "Sin usuario", valor
						.getFechaEmision(), valor.getEstado() != null ? valor
						.getEstado().getDescripcion() : "");

		Integer cantidadDeStocks = Parametro.getManagerInstance()
				.getCantidadDeStocks();
		if (cantidadDeStocks != null)
			inventario.setMaxAStock(cantidadDeStocks);

		return inventario;
	}

    /**
     * An empty header grid gets a fresh one-row list; otherwise the new row is appended.
     * Exceptions are printed and the grid is left as it was.
     */
    private void insertarNuevoInventario() {
        try {
            if (getStockView().getStockGrid().getRows().isEmpty()) {
                List<InventarioGridRow> list = new ArrayList<InventarioGridRow>();
                list.add(nuevoInventarioGridRow());
                getStockView().setStockGridRows(list);
            }
            else {
                InventarioGridRow row = nuevoInventarioGridRow();
                getStockView().getStockGrid().getSelectedRow();
                getStockView().getStockGrid().addRow(row);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With multiple deposits a deposit must be obtained first, and the method returns null without
     * creating any valor when none is available; without that parameter the stock manager receives
     * a null deposit.
     */
    private InventarioGridRow nuevoInventarioGridRow() {
        Deposito deposito = null;
        if (Parametro.getManagerInstance().getUsaMultiplesDepositos()) {
            deposito = obtenerDeposito();
            if (deposito == null) {
                return null;	
            }
        }
        Valor valor = getController().getStockManager().nuevoInventario(deposito);
        return nuevoInventarioGridRow(valor);
    }

    /**
     * Replaces the item grid's listeners for the selected inventory: setDetalle runs between
     * removeListeners and addListeners, and the two new listeners are handed to the controller in
     * between.
     */
    @Override
	public void cargarItemsGrilla()
    {
        // Removing first means reloading the item rows in setDetalle happens with the controller's
        // listeners detached.
        getController().removeListeners();
        setDetalle();
    	getController().setGridViewSelectionChangedListener(
                new ISelectionChangedListener() {
                    @Override
                    public void selectionChanged(SelectionChangedEvent event) {
                        // Each selection clears the controller's rows, broadcasts the product of
                        // every bound selected item and recomputes totals once per selected row.
                        getController().limpiarRows();
                        IStructuredSelection selection = (IStructuredSelection) event
                                .getSelection();

                        Iterator<IGridRow<ItemInventarioGridRow>> it = selection
                                .iterator();

                        logger.trace("Seleccionó ítem en grilla de inventario");

                        while (it.hasNext()) {

                            AbstractItemInventarioGridRow row = (AbstractItemInventarioGridRow) it
                                    .next().getRow();

                            if (row.getItemValor() != null) {
                                getController().fireProductoChanged(row.getItemValor().getProducto());
                            }
                            actualizarTotalesStockView();
                        }
                    }
                });

		// Unlike the listener in runOperation, this one only flags the item row itself; the header
		// row is not marked modified here.
		getController().setGridViewPropertyChangeListener(
                event -> {
                    String propertyName = event.getPropertyName();
                    ItemInventarioGridRow row = (ItemInventarioGridRow) event.getSource();
                    row.getNombreProducto();

                    Object oldValue = event.getOldValue();
                    Object newValue = event.getNewValue();

                    // Only cantidad edits refresh the totals; edits to other columns only affect
                    // the modified flag.
                    boolean actualizarTotales = false;
                    if (propertyName.equals("cantidad")) {
                        actualizarTotales = true;
                    }

                    // Same change rule as elsewhere: null to non-null or unequal values count,
                    // while clearing a value does not.
                    if ((oldValue != null && newValue != null && !oldValue.equals(newValue))
                            || (oldValue == null && newValue != null)) {
                        row.setModificado(true);
                    }
                    if (actualizarTotales) {
                        actualizarTotalesStockView();
                    }
                });

		getController().addListeners();
	}

    /**
     * Loads the item rows of the selected inventory from valoresInventario, selects the first item
     * on its name cell and broadcasts its product, then recomputes totals; nothing happens when no
     * header row is selected.
     */
    @Override
    public void setDetalle() {
        logger.debug("-- setDetalleInventario");
        if (getSelectedRow() != null) {
            List<ItemInventarioGridRow> rowsItem = getController().getInventarioRowItems(
                    valoresInventario.get(getSelectedRow().getValor()));
            getItemStockView()
                    .setItemsInventarioGridRows(rowsItem);
            getItemStockView().getItemInventarioGrid()
                    .refresh();

            if (!getItemStockView().getItemInventarioGrid().getGridRows()
                    .isEmpty()) {
                getItemStockView().getItemInventarioGrid().selectCell(
                        getItemStockView()
                                .getItemInventarioGrid().getRow(0), "nombreProducto");
                getController().fireProductoChanged(getItemStockView().getItemInventarioGrid().getRow(0).getItemValor().getProducto());
            } 
            actualizarTotalesStockView();
        }
    }

    /**
     * Prepares the item rows for saving under one operation type and returns the auxiliary
     * adjustment valores it created, at most one per adjustment tipo. Rows without an ItemValor
     * are skipped; temporary saves and templates keep items on the inventory valor, while
     * confirmations redistribute them.
     */
    private List<Valor> getValoresByRowItems(long idTipoOperacion, AbstractInventarioGridRow igr,
			List<ItemInventarioGridRow> iigrList) {
		List<Valor> valoresI = new ArrayList<Valor>();
		Valor valorComp = igr.getValor();

		// The inventory's items are loaded before any item is moved between valores.
		getValorManager().initialize(valorComp, valorComp.getItemsValor());

		// An empty item list returns the empty list, so the stock manager receives no adjustment
		// valores.
		if (!iigrList.isEmpty()) {

			for (ItemInventarioGridRow iigr : iigrList) {
				ItemValor itemValor = iigr.getItemValor();

				if(itemValor != null){
					if (idTipoOperacion == TipoOperacion.ID_INVENTARIO.longValue()
                            || (idTipoOperacion == TipoOperacion.ID_ARMAR_PLANTILLA_DE_STOCK.longValue())) {

	                    guardarTemporalOArmarPlanilla(idTipoOperacion, valorComp, itemValor);
	                }
	                else if (idTipoOperacion == TipoOperacion.ID_CONFIRMAR_REEMPLAZO_DE_INVENTARIO.longValue()) {
	                    // Replacing stock books the difference between counted and current stock
	                    // under its sign; counted 8 with stock 5 puts 3 on the SUMA valor, counted
	                    // 2 puts 3 on RESTA, counted 5 puts 0 on IGUAL. Both cantidad and
	                    // cantidadVendida hold the absolute value.
	                    BigDecimal cantidad = iigr.getCantidad().subtract(iigr.getStockActual());
	                    Valor vAux = setTipoyValorItemalValorAuxiliar(valoresI, valorComp, cantidad);
	                    itemValor.setCantidadVendida(cantidad.abs());
	                    itemValor.setCantidad(cantidad.abs());
	                    agregaItemValorAValorAuxiliar(valorComp, itemValor, vAux);

	                }
	                else if (idTipoOperacion == TipoOperacion.ID_CONFIRMAR_SUMA_DE_STOCK.longValue()) {
	                    // Adding stock puts every item, with its counted quantity unchanged, on
	                    // the single SUMA valor.
	                    Valor vAux = null;

	                    //Se carga por defecto un Ajuste de Suma de Stock
	                    vAux = setVarlorCargaDeInvetarioSuma(valoresI, valorComp, vAux);
	                    agregaItemValorAValorAuxiliar(valorComp, itemValor, vAux);

	                }
	                else if (idTipoOperacion == TipoOperacion.ID_CONFIRMAR_STOCK_A_CERO.longValue()) {
	                    // The stock is negated only to choose SUMA or RESTA; the item keeps the
	                    // absolute stock as its cantidad. For stock 5 this is -5, so it goes to the
	                    // RESTA valor with cantidad 5.
	                    BigDecimal cantidad = iigr.getStockActual().negate();
	                    itemValor.setCantidad(iigr.getStockActual().abs());
	                    Valor vAux = setTipoyValorItemalValorAuxiliar(valoresI, valorComp, cantidad);
	                    agregaItemValorAValorAuxiliar(valorComp, itemValor, vAux);

	                }
	                else if (idTipoOperacion == TipoOperacion.ID_CONFIRMAR_CONTROL_DE_DIFERENCIAS.longValue()) {

	                    // Control of differences keeps the signed difference on the item itself
	                    // and creates no auxiliary valor; counted 4 with stock 6 stores -2.
	                    BigDecimal cantidad = iigr.getCantidad().subtract(iigr.getStockActual());
                        iigr.getItemValor().setCantidadVendida(cantidad);
                        iigr.getItemValor().setCantidad(cantidad);
	                }
				}
			}
			return valoresI;
		}
		return valoresI;
	}

    /**
     * Picks the adjustment valor by the sign of cantidad; zero goes to the IGUAL valor.
     */
    private Valor setTipoyValorItemalValorAuxiliar(List<Valor> valoresI,
			Valor valorComp, BigDecimal cantidad) {
		Valor vAux = null;
		if (cantidad.doubleValue() > 0) {
			vAux = setVarlorCargaDeInvetarioSuma(valoresI, valorComp, vAux);
		}
		else if (cantidad.doubleValue() < 0) {
			vAux = setVarlorCargaDeInvetarioResta(valoresI, valorComp, vAux);
		}
		else {
			vAux = setVarlorCargaDeInvetarioIgual(valoresI, valorComp, vAux);
		}
		return vAux;
	}

	/**
	 * An unsaved inventory gives up the item before it joins the auxiliary valor; a saved
	 * inventory keeps the item in its own set as well.
	 */
	private void agregaItemValorAValorAuxiliar(Valor valorComp, ItemValor itemValor,
			Valor vAux) {

        // The id test separates an inventory that exists in the database from one created in this
        // session.
        if (valorComp.getId() == null) {
            valorComp.removeItemValor(itemValor);
        }
        vAux.addItemValor(itemValor);
	}

	/**
	 * Reuses the SUMA valor already in valoresI so all positive items share one valor per save;
	 * only when none exists is a new one created and registered. Callers pass null as vAux, and
	 * the same pattern holds for the RESTA and IGUAL variants below.
	 */
	private Valor setVarlorCargaDeInvetarioSuma(List<Valor> valoresI,
			Valor valorComp, Valor vAux) {
		for (Valor v : valoresI) {
            if (v.getTipoValor().getId() == TipoValor.ID_CARGA_DE_INVENTARIO_SUMA) {
                vAux = v;
                break;
            }
        }

        // Creation happens only on the first item of this sign; crearValorCargaDeInvetario appends
        // the new valor to valoresI, which is where the loop above finds it next time.
        if (vAux == null) {

            vAux = getValorManager()
                    .crearValor(TipoValor.ID_CARGA_DE_INVENTARIO_SUMA);

            crearValorCargaDeInvetario(valoresI, valorComp, vAux);
        }
		return vAux;
	}

	private Valor setVarlorCargaDeInvetarioResta(List<Valor> valoresI, Valor valorComp,
			Valor vAux) {
		for (Valor v : valoresI) {
            if (v.getTipoValor().getId() == TipoValor.ID_CARGA_DE_INVENTARIO_RESTA) {
                vAux = v;
                break;
            }
        }

        if (vAux == null) {

            vAux = getValorManager().crearValor(TipoValor.ID_CARGA_DE_INVENTARIO_RESTA);
            crearValorCargaDeInvetario(valoresI, valorComp, vAux);
        }
		return vAux;
	}

	private Valor setVarlorCargaDeInvetarioIgual(List<Valor> valoresI, Valor valorComp,
			Valor vAux) {
		for (Valor v : valoresI) {
            if (v.getTipoValor().getId() == TipoValor.ID_CARGA_DE_INVENTARIO_IGUAL) {
                vAux = v;
                break;
            }
        }

        if (vAux == null) {

            vAux = getValorManager().crearValor(TipoValor.ID_CARGA_DE_INVENTARIO_IGUAL);
            crearValorCargaDeInvetario(valoresI, valorComp, vAux);
        }
		return vAux;
	}

    /**
     * The auxiliary valor gets the session node as entity, the current date as emission date, the
     * session user as creator and the inventory's codificacion, then joins valoresI for reuse and
     * for saving.
     */
    private void crearValorCargaDeInvetario(List<Valor> valoresI, Valor valorComp, Valor vAux) {
        getCoreManager().getGenericEntidadManager().setEntidadValor(vAux, getNodoSesion());
        vAux.setFechaEmision(Calendar.getInstance());
        vAux.setObjUsuarioCreacion(getLocalSession().getUsuarioSesion());
        vAux.setCodificacion(valorComp.getCodificacion());
        valoresI.add(vAux);
    }

	/**
	 * Moves an item onto the inventory valor when it belongs to another one, removing it from the
	 * source only when that source is unsaved. Building a template zeroes both quantities, so a
	 * template keeps its product list with no counts.
	 */
	private void guardarTemporalOArmarPlanilla(long idTipoOperacion, Valor valorComp,
			ItemValor itemValor) {

		// Items of the selected inventory already belong to valorComp and are left alone; only
		// foreign items are moved.
		if(!itemValor.getValor().equals(valorComp)){
            if (itemValor.getValor().getId() == null) {
                itemValor.getValor().removeItemValor(itemValor);
            }
            valorComp.addItemValor(itemValor);
		}

	    // Only template building zeroes quantities; a temporary inventory save keeps the counted
	    // values.
	    if (idTipoOperacion == TipoOperacion.ID_ARMAR_PLANTILLA_DE_STOCK.longValue()) {
            itemValor.setCantidad(BigDecimal.ZERO);
            itemValor.setCantidadVendida(BigDecimal.ZERO);
	    }
	}

    /**
     * Sets esTemporal around the call so salvarOperacion skips the selected-row and deposit
     * checks, and resets it after the call returns.
     */
    @Override
    public void salvarOperacionTemporal() {
        esTemporal = true;
        salvarOperacion(TipoOperacion.ID_INVENTARIO.longValue());
        esTemporal = false;
    }

    /**
     * Set only for the duration of salvarOperacionTemporal; every other caller of salvarOperacion
     * runs the full checks.
     */
    private boolean esTemporal = false;
	/**
	 * Runs the save for the given operation type in a progress dialog, then reapplies pending
	 * movements and reports the result. Success messages and follow-up depend on the type:
	 * temporary saves keep the inventory open, template saves discard local changes, and
	 * confirmations print the report and discard them.
	 */
	@Override
	public void salvarOperacion(long idTipoOperacion) {

        if (!esTemporal) {
            if (getSelectedRow() == null) {
                return;
            }
            Valor valor1 = getSelectedRow().getValor();
            if (!esDepositoPropio(valor1, "No puede guardar un inventario de un depósito que no es el propio.")) {
                return;
            }
        }

        // A one-element array lets the lambda report the outcome, since a lambda cannot assign a
        // local variable.
        final boolean[] result = {true};

		try {

			System.out.println("Salvando " + idTipoOperacion);

			ProgressMonitorDialog dialog = new ProgressMonitorDialog(getItemStockView().getSite().getShell());
			dialog.open();
			Shell shellMonitor = dialog.getShell();
			shellMonitor.setText("Procesando");
			shellMonitor.update();

			// With fork true JFace runs the runnable outside the UI thread and cancelable false
			// hides the cancel button; two of the six announced steps are reported here and the
			// monitor is also handed to the stock manager.
			dialog.run(true, false, monitor -> {
                InventarioGridRow igr1 = (InventarioGridRow)getSelectedRow();

                int steps = 6;
                monitor.beginTask("Guardando operación para inventario seleccionado", steps);

                monitor.worked(1);
                ProgressMonitor eclipseProgMon = new EclipseProgressMonitor(monitor);
                result[0] = procesarSalvarOperacion(idTipoOperacion, igr1.getValor(), igr1.getVisibleApp(), eclipseProgMon);
                monitor.worked(1);

                monitor.done();
            });

			shellMonitor.dispose();

		} catch (Exception e) {
            result[0] = false;
			logger.error("Error, proceso de guardar inventario interrumpido", e);
			OptionDialog.openWarning("Error", e.toString());
		}

        // Pending movements are processed after every attempt, successful or not, before any
        // success message.
        procesarMovimientosPostprocesoPendientes();

        if (result[0]) {
			if (idTipoOperacion == TipoOperacion.ID_INVENTARIO.longValue()) {
				OptionDialog.openInformation("¡Éxito!",
						"El Inventario se ha guardado temporalmente de forma satisfactoria.");
                InventarioGridRow igr = (InventarioGridRow) getSelectedRow();
                Valor valor = igr.getValor();

                // A temporary save made on a stock template discards local changes afterwards; a
                // temporary save of a normal inventory keeps them shown.
                boolean desdePlantilla = idTipoOperacion != TipoOperacion.ID_ARMAR_PLANTILLA_DE_STOCK.longValue() && valor.getTipoValor().getId() == TipoValor.ID_PLANTILLA_DE_STOCK;

                if (desdePlantilla) {
                    cancelarCambios();
                }
			} else if (idTipoOperacion == TipoOperacion.ID_ARMAR_PLANTILLA_DE_STOCK.longValue()) {
				OptionDialog.openInformation("¡Éxito!",
						"La Plantilla de Inventario se ha guardado de forma satisfactoria.");
				cancelarCambios();
			} else {
	        	OptionDialog.openInformation("¡Éxito!",
	        			"El Inventario se ha confirmado de forma satisfactoria.");
	        	impresion(true, idTipoOperacion);
				cancelarCambios();
			}
		}

		actualizarTotalesStockView();
	}

    /**
     * Does the actual save and returns true only when the stock manager accepted it. Saving from a
     * template first copies it into a new inventory valor and switches the grids to that copy, so
     * the template itself is not altered. The modified flag is cleared only on success; a declined
     * warning, a stale object or any other failure returns false after a message.
     */
    private Boolean procesarSalvarOperacion(long idTipoOperacion, Valor valor, boolean isVisibleApp, ProgressMonitor monitor) {
        IOperacionManager operacionManager = getOperacionManager();
        InventarioGridRow igr = (InventarioGridRow) getSelectedRow();
        List<ItemInventarioGridRow> iigrList = getItemStockView().getItemInventarioGrid().getRows();

        // A visible-in-app inventory is given transmission type 9 through the valor manager;
        // otherwise the transmission type is cleared.
        if (isVisibleApp) {
            getValorManager().setTipoTransmision(valor, 9L);
        }
        else {
            valor.setTipoTransmision(null);
        }
        // The agregarItems rule is stored on the valor as text in tipoEnvio.
        if (igr.getAgregarItems()!=null && igr.getAgregarItems().getCodigo()!=null) {
            valor.setTipoEnvio(igr.getAgregarItems().getCodigo().toString());
        }

        // The map entry for the valor is reset to a single-element list before any copy is made.
        List<Valor> list = new ArrayList<Valor>();
        list.add(valor);
        valoresInventario.put(valor, list);

        boolean desdePlantilla =  idTipoOperacion != TipoOperacion.ID_ARMAR_PLANTILLA_DE_STOCK.longValue() && valor.getTipoValor().getId() == TipoValor.ID_PLANTILLA_DE_STOCK;

        if(desdePlantilla){
            if(igr.isModificado()) {
                if (!OptionDialog.openQuestion("Atención: No ha guardado los cambios efectuados en la Plantilla.",
                        "Debe guardar los cambios realizados, o éstos se perderán. ¿Desea continuar de todas formas?"))
                    return false;
            }

            // The copy is a new inventory load valor with the session node, current date, session
            // user and the template's codificacion, and each template item is duplicated onto it
            // with copyPropertiesFrom.
            Valor vAux = getValorManager().crearValor(TipoValor.ID_COMP_DE_CARGA_DE_INVENTARIO);
            getCoreManager().getGenericEntidadManager().setEntidadValor(vAux, getNodoSesion());
            vAux.setFechaEmision(Calendar.getInstance());
            vAux.setObjUsuarioCreacion(getLocalSession().getUsuarioSesion());

            vAux.setCodificacion(valor.getCodificacion());

            List<ItemValor> items = new ArrayList<ItemValor>();

            // The items are copied into a separate list before the loop, so it iterates a snapshot
            // rather than the valor's own collection.
            items.addAll(valor.getItemsValor());
            for(ItemValor iv: items) {
                ItemValor ivAux = getValorManager().addItemValor(vAux);
                ivAux.copyPropertiesFrom(iv);
            }
            valor = vAux;
            List<Valor> listAux = new ArrayList<Valor>();
            listAux.add(valor);
            valoresInventario.put(valor, listAux);
            igr = nuevoInventarioGridRow(valor);
            getStockGrid().selectRow(igr);
            getStockGrid().refresh();
            iigrList = getController().getInventarioRowItems(valoresInventario.get(valor));
            getItemStockView().setItemsInventarioGridRows(iigrList);
            getItemStockView().getItemInventarioGrid().refresh();

        }

        // From here on, igr, valor and iigrList refer to the copy when saving from a template, and
        // to the selected inventory otherwise.
        try {

            logger.debug("comienzo calculo de cantidades getValoresByRowItems");

            List<Valor> valoresI = getValoresByRowItems(idTipoOperacion, igr, iigrList);

            getController().getStockManager().saveInventario(idTipoOperacion,
                    valor, operacionManager, valoresI, monitor);

            // Only a successful save clears the header row's modified flag; after a failure the
            // changes stay marked so puedeCambiar still asks.
            igr.setModificado(false);
            return true;
        }
        catch (StaleObjectStateException ex) {
            ex.printStackTrace();
            OptionDialog.openError("¡Error!", "Se produjo un error al intentar realizar la operación. El inventario está desactualizado.");
        }
        catch (Exception e) {
            e.printStackTrace();
            OptionDialog.openError("¡Error!", "Se produjo un error al intentar realizar la operación. Intente nuevamente.");
        }

        return false;
    }

    /**
     * Applies pending post-process stock movements for the session node behind a progress dialog;
     * the pending count sets the task length and the work is done by the overload that takes a
     * ProgressMonitor. Errors are logged and shown as a warning, never rethrown.
     */
    private void procesarMovimientosPostprocesoPendientes() {
        try {
            ProgressMonitorDialog dialog = new ProgressMonitorDialog(getItemStockView().getSite().getShell());
            dialog.open();
            Shell shellMonitor = dialog.getShell();
            shellMonitor.setText("Procesando stocks");
            shellMonitor.update();

            // The pending count is taken inside the runnable, and its intValue becomes the total
            // number of progress units.
            dialog.run(true, false, monitor -> {
                Long countSPP = getStockPostprocesoManager().countPending(getNodoSesion());

                monitor.beginTask("Aplicando movimientos de stock", countSPP.intValue());

                ProgressMonitor eclipseProgMon = new EclipseProgressMonitor(monitor);

                procesarMovimientosPostprocesoPendientes(eclipseProgMon);

                monitor.done();
            });

            shellMonitor.dispose();
        }
        catch (Exception ex) {
            logger.error("Error al procesar movimientos de stock", ex);
            OptionDialog.openWarning("Error al procesar movimientos de stock", ex.toString());
        }
    }

    /**
     * Exports the selected inventory's item rows to the files an external label tool reads, then
     * runs that tool and marks the inventory exported. A cancelled dialog or a null export
     * directory ends silently; any exception shows a generic error.
     */
    @Override
	public void exportar() {
		String hasarPT10 = "STOCKSAL.DAT";
		String hasarPT80_1 = "MASTER.TXT";
		String hasarPT80_2 = "LIST.TXT";

		try {
			Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow()
					.getShell();
			shell.open();
			ImportarExportarInventarioDialog eid = new ImportarExportarInventarioDialog(
					shell, false);
			ImportarExportarInventarioDialog.Resultado resultado = eid.show();
			
			if (resultado != null) {

				// The file names are appended directly to this directory string with no separator
				// added.
				String directory = ArgoxUtil.getExportDirectory();
				
				if (directory != null){
			        StringBuilder sbHasarPT10 = new StringBuilder();
			        StringBuilder sbHasarPT80_1 = new StringBuilder();
			        StringBuilder sbHasarPT80_2 =new StringBuilder();
			        for (ItemInventarioGridRow iigr : getItemStockView().getItemInventarioGrid().getRows()) {
			            if (resultado.isHasarPT10()) {
			            	// The single-file layout writes fixed-width fields: external code
			            	// padded to 9, name to 30, price, barcode to 13 and stock, one item
			            	// per line.
			            	sbHasarPT10.append(String.format("%-9s", iigr.getItemValor().getProducto().getCodigoExterno()));
			            	sbHasarPT10.append(String.format("%-30s", iigr.getItemValor().getProducto().getNombre()));
			            	// The price is zero-padded to width 13 with two decimals, 12.5 giving
			            	// "0000000012.50"; commas become dots for locales whose decimal
			            	// separator is a comma.
			            	sbHasarPT10.append(String.format("%013.2f", iigr.getPrecioVenta() != null ? iigr.getPrecioVenta() : BigDecimal.ZERO).replace(',', '.'));
			            	sbHasarPT10.append(String.format("%-13s", iigr.getCodBarras() != null ? iigr.getCodBarras() : ""));
			            	// Stock is zero-padded to width 4 with no decimals, 7 giving "0007".
			            	sbHasarPT10.append(String.format("%04.0f", iigr.getStockActual() != null ? iigr.getStockActual() : BigDecimal.ZERO).replace(',', '.'));
			            	sbHasarPT10.append("\n");
			            } else {
			            	// The two-file layout writes barcode and name to one file and name
			            	// with barcode to the other, each with the fixed literals shown.
			            	sbHasarPT80_1.append(String.format("%-13s", iigr.getCodBarras() != null ? iigr.getCodBarras() : ""));
			            	sbHasarPT80_1.append(String.format("%-35s", iigr.getItemValor().getProducto().getNombre()));
			            	sbHasarPT80_1.append("000");
			            	sbHasarPT80_1.append("\n");
			            	sbHasarPT80_2.append("00000001");
			            	sbHasarPT80_2.append(String.format("%-35s", iigr.getItemValor().getProducto().getNombre()));
			            	sbHasarPT80_2.append(String.format("%-13s", iigr.getCodBarras() != null ? iigr.getCodBarras() : ""));
			            	sbHasarPT80_2.append("\n");
			            }
			        }
                    // mkdir creates only the last directory level; missing parent directories are
                    // not created.
                    File directoryFile = new File(directory);
                    if (!directoryFile.exists()) {
                        directoryFile.mkdir();
                    }

                    if (resultado.isHasarPT10()) {
                        String path = directory + hasarPT10;
                        try (FileWriter file = new FileWriter(path)) {
                            file.write(sbHasarPT10.toString());
                        }
                    }
                    else {
                        String path = directory + hasarPT80_1;
                        try (FileWriter file = new FileWriter(path)) {
                            file.write(sbHasarPT80_1.toString());
                        }
                        path = directory + hasarPT80_2;
                        try (FileWriter file = new FileWriter(path)) {
                            file.write(sbHasarPT80_2.toString());
                        }
                    }
                        
					// The external program runs after the files are written, picking the variant
					// that matches the layout.
					if (resultado.isHasarPT10()) {
						ArgoxUtil.externalExecuteExportPT10();
					} else {
						ArgoxUtil.externalExecuteExportPT80();
					}
					// The inventory is marked deferred and exported and flagged modified, so
					// impresion refuses to print it until it is saved again.
					getSelectedRow().getValor().setDiferido(true);
                    ((InventarioGridRow)getSelectedRow()).setExportado(resultado.isHasarPT10() ? "Hasar PT 10" : "Hasar PT 80");
                    getSelectedRow().setModificado(true); 
					OptionDialog.openInformation("¡Éxito!",
							"El Inventario se ha exportado de forma satisfactoria.");					
				}				
			}

		} catch (Exception ex) {
			ex.printStackTrace();
			OptionDialog
					.openError("¡Error!",
							"Se produjo un error al intentar realizar la operación. Intente nuevamente.");
		}

	}

	/**
	 * Imports counted quantities either from a configured CSV file or from the file an external
	 * program leaves in the import directory. The CSV path also stores the dialog's product-id
	 * choice in searchByProductId; any exception shows a generic error.
	 */
	@Override
	public void importar() {

        String hasarPT10 = "STOCKENT.DAT";
        String hasarPT80 = "INVENTOR.TXT";

		try {
			Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
			shell.open();
			ImportarExportarInventarioDialog iid = new ImportarExportarInventarioDialog(shell, true);
			ImportarExportarInventarioDialog.Resultado resultado = iid.show();

            if (resultado != null) {

                // A CSV import ignores the other layout choices and goes through
                // procesarArchivoCSV.
                if (resultado.isArchivo()) {
                    this.searchByProductId = resultado.isArchivoIdProducto();
                    procesarArchivoCSV();
                }
                else {

                    // The external import program runs first and its output file is then read from
                    // the import directory, appended to the path without a separator.
                    String path = ArgoxUtil.getImportDirectory();
                    File directoryFile = new File(path);
                    if (!directoryFile.exists()) {
                        directoryFile.mkdir();
                    }

                    if (resultado.isHasarPT10()) {
                        ArgoxUtil.externalExecuteImportPT10();
                        path += hasarPT10;
                    } else {
                        ArgoxUtil.externalExecuteImportPT80();
                        path += hasarPT80;
                    }

                    if (path != null && !path.equals("")) {
                        FileReader file = new FileReader(path);
                        BufferedReader reader = new BufferedReader(file);
                        try {
                        String line = null;
                        String codBarras;
                        BigDecimal stockActual;

                        getItemStockView().getItemInventarioGrid().forceFocus();

                        // In the semicolon layout each line is "code;quantity", so "7791234;5"
                        // inserts code 7791234 with quantity 5; a line without a semicolon throws
                        // and ends the import with the generic error.
                        if (resultado.isHasarPT10()) {
                            while ((line = reader.readLine()) != null) {
                                String[] partes = line.split(";");

                                codBarras = partes[0];
                                stockActual = new BigDecimal(partes[1]);

                                insertarNuevoItemInventario(codBarras, stockActual);
                            }
                        } else {
                            while ((line = reader.readLine()) != null) {
                                // In the fixed-column layout the barcode is characters 0 to 3 and
                                // the stock characters 59 to 65; a shorter line throws
                                // StringIndexOutOfBoundsException and ends the import, leaving
                                // rows already inserted in the grid.
                                codBarras = line.substring(0, 4);
                                String codProv = line.substring(5, 9);
                                String motivoCancelacion = line.substring(10, 22);
                                String tipo = line.substring(23, 32);
                                String fechaRegistro = line.substring(33, 43);
                                String horaRegistro = line.substring(44, 58);
                                String stockActualStr = line.substring(59, 66);
                                String estado = line.substring(67, 67);
                                String fechaInicial = line.substring(68, 77);
                                String fechaUltimoMovimiento = line.substring(78, 85);
                                stockActual = new BigDecimal(stockActualStr);

                                insertarNuevoItemInventario(codBarras, stockActual);
                            }
                        }


                        } finally {
                            file.close();
                        }

                        OptionDialog.openInformation("¡Éxito!", "El Inventario se ha importado de forma satisfactoria.");

                        getItemStockView().getItemInventarioGrid().forceFocus();
                        getItemStockView().getItemInventarioGrid().selectRow(
                                getItemStockView().getItemInventarioGrid().getLastRow());
                    }
                }
			}

		} catch (Exception ex) {
			ex.printStackTrace();
			OptionDialog.openError("¡Error!",
					"Se produjo un error al intentar realizar la operación. Intente nuevamente.");
		}
	}

	/**
	 * Imports a CSV of codes and quantities using the paths configured for the session node: the
	 * file is read from the import folder, a report goes to the response folder and the file is
	 * then moved to the backup folder. Configuration problems, a cancelled file choice, a missing
	 * file or an already existing backup end it with an error before reading.
	 */
	private void procesarArchivoCSV() throws IOException {
		INodoPorEntidadManager nodoPorEntidadManager = StockController.getInstance().getNodoManager().getNodoPorEntidadManager();
		INodoManager nodoManager = StockController.getInstance().getNodoManager();
		// The configuration is the NodoPorEntidad of the validating entity found for relation type
		// 48 of the session node.
		NodoPorEntidad nxe = nodoPorEntidadManager.findByNode(
				nodoManager.getEnteValidadorPorTipoRelacion(getNodoSesion(), 48L),
						getNodoSesion());
		
		if (nxe == null) {
			logger.error(
					"Error en la configuración: no se encontro nodo por entidad o entidad validadora "
					+ "para el tipo de relacion 48 y nodo " + getNodoSesion());
			OptionDialog.openError("Error",
					"Error en la configuración de archivos.");
			return;
		}
		
		TipoFormato tipoFormato = nxe.getTipoFormato();

		// Only the CSV stock import format is accepted; any other configured format stops with a
		// configuration error.
		if (TipoFormato.IMPORTAR_STOCK_CSV.equals(tipoFormato.getId())) {
		    importador = new ImportacionStock();
        } else {
			logger.error("Error en la configuración: tipo de formato no soportado para el nodo " + getNodoSesion());
			OptionDialog.openError("Error", "Error en la configuración de archivos.");
			return;
        }

        String pathImport = nxe.getPathMensajeIda();
		String pathBkp = nxe.getPathMensajeBkp();
		String pathRta = nxe.getPathMensajeRta();
		
		// All three folders must be set, since the backup and response file names are built from
		// them.
		if (StringUtils.isBlank(pathImport) || StringUtils.isBlank(pathBkp)
				|| StringUtils.isBlank(pathRta)) {
			logger.error("Error en la configuración: Path archivo importación: "+pathImport+" Path backup: "+pathBkp+
					" Path respuesta: "+pathRta);
			OptionDialog
					.openError("Error", "Error en la configuración de archivos.");
			return;
		}

		// The importer supplies the bare file name; a blank result means the user cancelled the
		// choice.
		String archivoImport = importador.getArchivoAProcesar(nxe);
		
		if (StringUtils.isBlank(archivoImport)) {
			logger.error("Se canceló selección de archivo");
			return;
		}
		
		pathBkp += File.separator + archivoImport;
		// The response name replaces every "csv" in the file name, so "stock_csv.csv" gives
		// "stock_txt.txt".
		pathRta += File.separator + archivoImport.replace("csv", "txt");
		archivoImport = pathImport + File.separator + archivoImport;

		final File archivo = new File(archivoImport);
		File backup = new File(pathBkp);
		
		// The import file must exist in the import folder; the later move depends on it.
		if (!archivo.exists()) {
			logger.error("No existe archivo para importar");
			OptionDialog.openError("Archivo", "No existe el archivo para importar");
			return;
		}

		// A backup with the same name means that file was already imported, so it is refused.
		if (backup.exists()) {
			logger.error("Archivo importado previamente");
			OptionDialog.openError("Archivo", "Archivo importado previamente");
			return; 
		}
		
		try {
	        final String pathRtaFinal = pathRta;
			// Fork false runs the reading on the UI thread, which the grid updates inside it need;
			// the IOException is wrapped in InvocationTargetException, as the runnable interface
			// allows only that checked exception.
			ProgressMonitorDialog dialog = new ProgressMonitorDialog(null);
			dialog.open();
	        Shell shellMonitor = dialog.getShell();
	        shellMonitor.setText("Procesando");
	        shellMonitor.update();

	        // Failures reach the catch below, which skips the move to backup, so the same file can
	        // be imported again later.
	        dialog.run(false, false, monitor -> {
                try {
                    leerArchivo(pathRtaFinal, archivo, monitor);
                } catch (IOException ex) {
                    throw new InvocationTargetException(ex, ex.getMessage());
                }
            });
			shellMonitor.dispose();
	        // The file is moved to the backup folder only once it was read, so a later import of
	        // the same name is refused by the backup check above; a failed one can be retried.
	        FileUtils.move(archivo, backup);
		} catch (Exception e) {
			logger.error("Error, proceso de carga interrumpido", e);
			OptionDialog.openWarning("Error", e.toString());
		}

        getItemStockView().getItemInventarioGrid().refresh();
        actualizarTotalesStockView();        

        getItemStockView().getItemInventarioGrid().forceFocus();
        getItemStockView().getItemInventarioGrid().selectRow(
                getItemStockView().getItemInventarioGrid().getLastRow());
	}

	/**
	 * Reads the whole CSV, resolves its codes to products, merges them into the item grid, fills
	 * stock and groups for new products, writes the response file and shows a summary. Any
	 * exception resets the busy cursor and is rethrown as IOException.
	 */
	private void leerArchivo(String pathRta, File archivo, IProgressMonitor monitor) throws IOException {

		try {
	        RCPUtils.imBusy(true);
	        logger.debug("Procesando archivo "+archivo.getName()); 
	        FileReader file = new FileReader(archivo);
	        BufferedReader reader = new BufferedReader(file);
	        List<ItemInventarioGridRow> productosNuevos = new ArrayList<>();
	        String[] mensajes = { "", "" };
	        Integer[] cantidades = { 0, 0, 0, 0, 0 };

	        List<String> lines;
	        try {
	            // All lines are read into memory before processing, and the reader's file is
	            // closed in finally.
	            lines = reader.lines().collect(Collectors.toList());
	        } finally {
	            file.close();
	        }
	        long fileLinesCount = lines.size();
	        // Total work is three units per line plus one: resolving, inserting and filling each
	        // take up to one unit per line, so 100 lines give 301 units.
	        monitor.beginTask("Procesando archivo " + archivo.getName(), (int)(3*fileLinesCount + 1));

            // Semicolons become commas and all spaces are removed, so "0779 123 ; 4" becomes
            // "0779123,4" before splitting.
            for (int i = 0; i < lines.size(); i++) {
                lines.set(i, lines.get(i).replace(";", ","));
                lines.set(i, lines.get(i).replaceAll(" ", ""));
            }

            // Every resolved product is attached to its CSV entry before any grid row is touched.
            List<ItemInventarioCSV> codeQuantityProductList = generateCodeQuantityProductList(lines, monitor);

            monitor.subTask("Insertando items en Inventario");
            insertarNuevosItemsEnInventario(codeQuantityProductList, productosNuevos, mensajes, cantidades, monitor);

            monitor.subTask("Completando stock y grupos de productos");
            fillProductosNuevos(productosNuevos, monitor);

            grabarRespuesta(pathRta, mensajes, cantidades);

            monitor.worked(1);
            monitor.done();

	        RCPUtils.imBusy(false);

            logger.debug("Fin proceso archivo "+archivo.getName());
            String resumen = "Líneas Procesadas: " + cantidades[0].toString() + "\n";
            resumen += "Productos Importados: " + cantidades[1].toString() + " \n";
            resumen += "Productos procesados con Código de Producto Repetidos: "
                    + cantidades[2].toString() + " \n";
            resumen += "Códigos de Productos no encontrados: " + cantidades[3].toString() + " \n";
            // The error line of the summary appears only when some lookup failed, while the other
            // four counters are always shown.
            if (cantidades[4] > 0) {
                resumen += "Líneas con errores: " + cantidades[4].toString() + " \n";
            }
            resumen += "Para detalle de los productos Repetidos y de los códigos de los productos que no "
                    + "se encontraron ver la carpeta de respuesta del validador Importar Stock";
            OptionDialog.openInformation("Información", resumen);
		} catch (Exception e) {
            RCPUtils.imBusy(false);
			throw new IOException(e);
		}
	}

    /**
     * Turns lines into code and quantity entries and attaches the matching product to each. Only
     * lines with exactly two comma-separated parts are kept; "123,4" gives code 123 and quantity
     * 4, while "123,4,5" is dropped.
     */
    private List<ItemInventarioCSV> generateCodeQuantityProductList(List<String> lines, IProgressMonitor monitor) throws ValidationException {
        List<ItemInventarioCSV> list = lines.stream()
                .map(line -> {
                    // String.split drops trailing empty parts, so "123," yields a single part and
                    // the line is dropped.
                    String[] partes = line.split(",");
                    if (partes.length == 2) {
                        String barCodeOrProductId = partes[0];
                        // StringUtils.isNumeric accepts only digits, so a quantity such as "2.5"
                        // or "-1" is read as 0.
                        BigDecimal quantity = new BigDecimal(StringUtils.isNumeric(partes[1]) ? partes[1] : "0");
                        return new ItemInventarioCSV(barCodeOrProductId, quantity);

                    }
                    return null;
                })
                .filter(pair -> pair != null)
                .collect(Collectors.toList());

        INodoManager nodoManager = getController().getCoreManager().getNodoManager();
        Nodo nodoSesion = nodoManager.getNodoSesion();
        IProductoManager<Producto, Grupo> productoManager = getController().getCoreManager().getItemValorManager()
                .getProductoManager();

        // In product-id mode every code must parse as a Long; a non-numeric code throws
        // NumberFormatException, which leerArchivo rethrows as IOException.
        if (isSearchByProductId()) {

            monitor.subTask("Buscando productos por ID");
            List<Long> productIds = list.stream()
                    .map(itemCSV -> Long.parseLong(itemCSV.getBarCodeOrProductId()))
                    .collect(Collectors.toList());
            List<Producto> products = productoManager.findAll(nodoSesion, productIds, "nombre", true);
            // Products are keyed by their id text, and the lookup uses the raw code, so "0123"
            // does not match product id 123.
            Map<String, Producto> productMap = products.stream().collect(Collectors.toMap(p -> p.getId().toString(), Function.identity()));

            for (ItemInventarioCSV item : list) {
                item.setProduct(productMap.get(item.getBarCodeOrProductId()));
                monitor.worked(1);
            }
        } else {
            monitor.subTask("Buscando productos por código de Barras");
            List<String> barCodes = list.stream()
                    .map(itemCSV -> itemCSV.getBarCodeOrProductId())
                    .collect(Collectors.toList());
            int numCodes = barCodes.size();
            // Los códigos se buscan en bloques
            int block = 1000;
            // Barcodes are looked up in blocks of 1000, so 2500 codes give queries for 0 to 999,
            // 1000 to 1999 and 2000 to 2499.
            for (int i=0; i < numCodes; i+=block) {
                List<String> subLista = barCodes.subList(i, Math.min(i+block, numCodes));
                buscarProductosPorCodBarra(subLista, list, monitor);
            }
        }

        return list;
    }

    /**
     * Resolves the barcodes of one block in up to three passes: an exact query on active products,
     * a match ignoring leading zeros or a name-expression search, and finally a scan of every
     * product code of the first query. Each pass fills only entries that still have no product,
     * and the monitor advances by the block size.
     */
    private void buscarProductosPorCodBarra(List<String> barCodes, List<ItemInventarioCSV> list, IProgressMonitor monitor) throws ValidationException {
        IProductoManager<Producto, Grupo> productoManager = getController()
                .getCoreManager()
                .getItemValorManager()
                .getProductoManager();

        INodoManager nodoManager = getController().getCoreManager().getNodoManager();
        Nodo nodoSesion = nodoManager.getNodoSesion();
        List<Nodo> parentNodes = nodoManager.getParentNodes();

        // The first query filters on the block's barcodes and the ACTIVO state.
        Map<String, Object> filters = new HashMap<>();
        filters.put("codigosBarra", barCodes);
        filters.put("estado", getController().getEstadoManager().findById(Estado.ACTIVO));

        ProductoFiltro filtro = ProductoFiltro.crear()
                .conNodo(nodoSesion)
                .conSoloHabilitados(false)
                .conIdTipoCodigo(TipoCodigo.ID_BARRAS);

        // The page holds twice as many results as the block has codes and starts at page 1 ordered
        // by nombre.
        PaginationConstraints paginationConstraints = new PaginationConstraints(
                barCodes.size()*2, 1, "nombre");

        PaginatedResult<Producto> productsPage = productoManager
                .findProductsByCustomCriteriaPaginated
                        (filtro,
                                paginationConstraints,
                                filters,
                                parentNodes,
                                false, false);

        Collection<Producto> products = productsPage.getResults();
        // When several products share a barcode, the first one met in the results keeps the key.
        Map<String, Producto> productMap = products.stream()
                .collect(Collectors.toMap(ProductoBase::getCodigoBarra, Function.identity(), (existing, replacement) -> existing));

        // Buscar barcodes sin ceros a la izquierda si la primera búsqueda falla
        Nodo nodo = getNodoSesion();
        // The group filter for the name search stays empty.
        List<Long> groupIds = new ArrayList<>();
        int cantidad = list.size();
        for (ItemInventarioCSV item: list) {
            if (item.getProduct()!=null) continue;

            String codeOrProductId = item.getBarCodeOrProductId();
            if (StringUtils.isEmpty(codeOrProductId)) continue;
            // Leading zeros are stripped before comparing, so a CSV code "000123" matches a
            // product barcode "0123", both becoming "123".
            codeOrProductId = codeOrProductId.replaceFirst("^0+", "");       // remover los 0 a la izquierda

            String foundKey = findBarcodeKey(productMap, codeOrProductId);
            if (StringUtils.isNotEmpty(foundKey)) {
                item.setProduct(productMap.get(foundKey));
                cantidad--;
                continue;
            }
            // The name search runs only for codes that, stripped, belong to this block; entries of
            // other blocks are left for their own block.
            if (!existBarcodeKey(barCodes, codeOrProductId)) continue;

            // The search text is the code as written in the file, with its leading zeros.
            ProductoFiltro filtro2 = ProductoFiltro.crear()
                    .conTextoBusqueda(item.getBarCodeOrProductId())
                    .conNodo(nodo)
                    .conIdsGrupos(groupIds);

            List<Producto> productos = getProductoManager().findEnabledByNameExpression(filtro2,
                    IProductoManager.SimilaritySearch.ASK, null, true);

            // No result leaves the entry unresolved and one result is taken as is; several are
            // ranked by state.
            if (productos == null || productos.size() == 0) continue;
            else if (productos.size() == 1) item.setProduct(productos.get(0));

            else {
                // The candidate whose state id comes earliest in the list 1, 3, 2, 5 is chosen,
                // and the choice is logged as a warning.
                Producto mejorProducto = obtenerProductoConMejorPrioridad(productos, Arrays.asList(1L, 3L, 2L, 5L));
                item.setProduct(mejorProducto);
                //Registro en el LOG del ZT&S

                String log = "Para el código de barras "+item.getBarCodeOrProductId()+" se encontró más de un producto:\n";
                log += "Se tomó "+mejorProducto.getNombre()+ " - Estado : "+mejorProducto.getEstado().toString();
                logger.warn(log);
            }
            cantidad--;
        }

        // The final pass loads every product code of the first-query products and assigns a
        // product whose code equals the raw CSV code; if several match, the last one checked wins.
        if (cantidad > 0) {
            products.stream().forEach(p -> productoManager.initialize(p, p.getCodigosProducto()));
            for (ItemInventarioCSV item: list) {
                if (item.getProduct() != null) continue;

                String codigoBarra = item.getBarCodeOrProductId();
                if (StringUtils.isEmpty(codigoBarra)) continue;

                for (Producto producto : products) {
                    for (ProductoCodigo pc : producto.getCodigosProducto()) {
                        if (codigoBarra.equals(pc.getCodigo())) {
                            item.setProduct(producto);
                        }
                    }
                }
            }
        }
        // Progress advances by the block size whether or not its codes were found.
        monitor.worked(barCodes.size());
    }

    /**
     * Ranks each product by the position of its state id in prioridadEstados, putting unlisted
     * states at Long.MAX_VALUE, and returns the lowest; with the list 1, 3, 2, 5 a product in
     * state 3 beats one in state 2.
     */
    private Producto obtenerProductoConMejorPrioridad(List<Producto> productos, List<Long> prioridadEstados) {
        Producto producto = productos.stream()
                .min(Comparator.comparingLong(p -> prioridadEstados.indexOf(p.getEstado().getId()) < 0
                        ? Long.MAX_VALUE : prioridadEstados.indexOf(p.getEstado().getId())))
                .orElse(null);

        return producto == null ? productos.get(0) : producto;
    }

    /**
     * True when any non-empty code of the block, with leading zeros stripped, equals the given
     * stripped code; "00045" in the block matches "45".
     */
    private boolean existBarcodeKey(List<String> barCodes, String barCodeOrProductId) {
        for (String codigo : barCodes) {
            if (StringUtils.isEmpty(codigo)) continue;
            String codigoNormalizado = codigo.replaceFirst("^0+", "");
            if (codigoNormalizado.equals(barCodeOrProductId)) return true;
        }
        return false;
    }

    /**
     * Return the matching key in productMap for the barCodeOrProductId passed
     *
     * @param productMap
     * @param barCodeOrProductId
     */
    private String findBarcodeKey(Map<String, Producto> productMap, String barCodeOrProductId) {
        // Returns the original key rather than the stripped one, so key "0045" is returned for
        // "45"; when two keys strip alike, the first met in map iteration wins.
        for (String key : productMap.keySet()) {
            if (StringUtils.isEmpty(key)) continue;
            String keyNormalizada = key.replaceFirst("^0+", "");
            if (keyNormalizada.equals(barCodeOrProductId)) return key;
        }
        return null;
    }

	/**
	 * Completes rows added by the CSV import: stock and groups are filled for all their products
	 * in one call, then each row gets its manufacturer, the header aStock, and stockActual and
	 * saldo from the product's stock for the row's valor.
	 */
	private void fillProductosNuevos(List<ItemInventarioGridRow> productosNuevos, IProgressMonitor monitor) {
        if(productosNuevos.size()>0){
            List<Producto> productos = new ArrayList<Producto>();
            for(ItemInventarioGridRow row : productosNuevos) {
                if(row.getItemValor()!=null) {
                    productos.add(row.getItemValor().getProducto());
                }
            }
            // One fillProductos call asks for both stock and groups for the whole batch, rather
            // than one query per row.
            ProductoResultado resultado = ProductoResultado.crear().conStock().conGrupos();
            getProductoManager().fillProductos(getNodoSesion(),productos, resultado);

            for(ItemInventarioGridRow row : productosNuevos) {
                Grupo fabricante = row.getItemValor().getProducto().getFabricante();
                if (fabricante != null) {
                    row.setFabricante(fabricante.getNombre());
                }
                row.setaStock(getStockView().getInventarioSelectedRow().getaStock());
                row.setStockActual(row.getItemValor().getProducto().getStockActual(row.getItemValor().getValor()));
                row.setSaldo(row.getItemValor().getProducto().getStockActual(row.getItemValor().getValor()));

                monitor.worked(1);
            }
        }
	}

	/**
	 * Writes the import report as UTF-8 to the response path: timestamp, counters, and the
	 * repeated and not-found code lists when their counts are positive. Failures to open the file
	 * are printed and logged as an error; nothing is thrown to the caller.
	 */
	private void grabarRespuesta(String pathRta, String[] mensajes, Integer[] cantidades) {

		StringBuilder builder = new StringBuilder();
		builder.append(DateUtils.getDateAndTimeAsString(new Date())).append("\n");
        builder.append("Información - El Inventario se ha importado de forma satisfactoria (esta información ya aparece en el LOG del T&S)").append("\n");
        builder.append("Líneas Procesadas: ").append(cantidades[0]).append("\n");
        builder.append("Productos Importados: ").append(cantidades[1]).append("\n");
        builder.append("Productos Importados con código de producto repetidos: ").append(cantidades[2]).append("\n");
        // The error count line appears only when some line failed, as in the summary dialog.
        if (cantidades[4] > 0) {
            builder.append("Líneas con errores: ").append(cantidades[4]).append("\n");
        }

        if (cantidades[2] > 0) {
            builder.append("Detalle:").append("\n").append("(los códigos de los productos ya aparecen en el LOG del T&S)").append("\n");
            builder.append(mensajes[0]);
        }
        // The not-found count is always written, even when zero; its code list only when positive.
        builder.append("Códigos de los productos no encontrados:").append(cantidades[3]).append("\n");
        if (cantidades[3] > 0) {
            builder.append("Detalle:").append("\n").append("(los códigos de los productos no encontrados)").append("\n");
            builder.append(mensajes[1]);
        }

        PrintWriter out = null;
        OutputStreamWriter osw = null;
        boolean resultado = false;
        try {
            osw = new OutputStreamWriter(
                new FileOutputStream(pathRta),
                    "UTF-8");
            if (osw != null) {
                    out = new PrintWriter(osw);   
                    out.print(builder.toString());   
                    out.flush();   
                    out.close();
                    resultado = true;                    
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if(out != null)
                out.close();
        }		

        // resultado stays false when the writer could not be created, which is the only case
        // logged here.
        if(!resultado) {
            logger.error("No pudo crear archivo de log en carpeta de respuesta");
        }
	}

	/**
	 * Merges each resolved CSV entry into the item grid. An existing row for the code gets the
	 * quantity added and the code listed as repeated; a new product gets a new bound row when
	 * adding is allowed; an unresolved code is listed as not found. Every entry counts as
	 * processed, and the first exception outside the lookup stops the rest.
	 */
	private void insertarNuevosItemsEnInventario(List<ItemInventarioCSV> codeQuantityProductList,
                                                 List<ItemInventarioGridRow> productosNuevos,
                                                 String[] mensajes, Integer[] cantidades, IProgressMonitor monitor) {
        BigDecimal stockActual;
        // Three-valued: null means the agregarItems rule has not been asked yet, so it is checked
        // at most once per file.
        Boolean permiteAgregarItems = null;
		try {
			for (ItemInventarioCSV itemCSV : codeQuantityProductList) {
                String productCode = itemCSV.getBarCodeOrProductId();
                stockActual = itemCSV.getQuantity();

                ItemInventarioGridRow row = null;
                // A lookup that throws, such as a non-numeric id, counts as an erroneous line; the
                // row stays null and the entry still goes through the steps below.
                try {
                    if (isSearchByProductId()) {
                        Long idProducto = Long.parseLong(productCode);
                        row = obtenerItemGrilla(null, idProducto);
                    } else {
                        row = obtenerItemGrilla(productCode, null);
                    }
                }catch (Exception e){
                    cantidades[4]++;
                }

				// Without a row matching the code, the product id is tried next, because in
				// barcode mode the file code may differ from the barcode stored on the row.
				if (row == null) {
					// Verifico que no exista en el inventario
                    ItemInventarioGridRow rowDup;

					if(permiteAgregarItems == null || permiteAgregarItems) {
                        Producto producto = itemCSV.getProduct();
                        if(producto != null) {
                            // A row found by product id is merged as a repeat just like one found
                            // by code.
                            rowDup = obtenerItemGrilla(null, producto.getId());
                            if (rowDup == null) {

                                // The rule is asked with an empty product list, so a CON_AVISO
                                // question names no products.
                                if(permiteAgregarItems == null) {
                                    permiteAgregarItems = permiteAgregarItems(new ArrayList<Producto>());
                                }

                                // Once adding is refused, later codes with no matching row are
                                // skipped without being counted as added or as not found.
                                if(permiteAgregarItems) {
                                    row = (ItemInventarioGridRow)getItemStockView().getItemInventarioGrid().addRow(nuevoItemInventarioGridRow());
                                    row.setCodBarras(producto.getCodigoBarra());
                                    row.setCantidad(stockActual);

                                    if (producto.getDescripcion() != null && !producto.getDescripcion().isEmpty()) {
                                        row.setNombreProducto(producto.getDescripcion());
                                    } else {
                                        row.setNombreProducto(producto.getNombre());
                                    }

                                    row.setProductoId(producto.getId());

                                    Grupo fabricante = producto.getFabricante();
                                    if (fabricante != null)
                                        row.setFabricante(fabricante.getNombre());
                                    row.setaStock(getStockView().getInventarioSelectedRow().getaStock());
                                    row.setStockActual(producto.getStockActual(getSelectedRow().getValor()));
                                    row.setSaldo(producto.getStockActual(getSelectedRow().getValor()));
                                    ItemValor itemValor = getValorManager().addItemValor(getSelectedRow().getValor());
                                    itemValor.setProducto(producto);
                                    row.setItemValor(itemValor);
                                    cantidades[1]++;
                                    productosNuevos.add(row);

                                    grabarCambiosInventario(row, false);
                                }
                            } else {
                                mensajes[0] += productCode + "\n";
                                // Quantities from the file are added to the row, not written over
                                // it; in product-id mode, lines "15,2" then "15,3" leave one row
                                // with cantidad 5, one import and one repeat.
                                rowDup.setCantidad(rowDup.getCantidad().add(stockActual));
                                rowDup.setCantUnificadaArchivo(true);
                                cantidades[2]++;
                                grabarCambiosInventario(rowDup, false);
                            }
                        }else{
                            mensajes[1] += productCode + "\n";
                            cantidades[3]++;
                        }
					}
				} else {
					mensajes[0] += productCode + "\n";
					row.setCantidad(row.getCantidad().add(stockActual));
					row.setCantUnificadaArchivo(true);
					cantidades[2]++;
                    grabarCambiosInventario(row, false);
				}
				// Processed counts every entry, whichever branch handled it.
				cantidades[0]++;
                monitor.worked(1);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * Inserts or updates one item from the fixed-layout files. A code with no row gets a new row
     * whose synthetic barcode change is fired, then the file quantity is written onto any bound
     * row, replacing rather than adding; a row with cantidad 4 and a file stock of 7 ends at 7.
     */
    private void insertarNuevoItemInventario(String codBarras, BigDecimal stockActual) {
        ItemInventarioGridRow item = obtenerItemGrilla(codBarras, null);
        if (item == null) {
            insertarNuevoItemInventarioRow();
            getItemStockView().getItemInventarioGrid().refresh();
            item = getItemStockView().getItemInventarioGrid().getLastRow();
            item.setCodBarras(codBarras);
            item.setCantidad(stockActual);

            getItemStockView().getItemInventarioGrid().selectRow(item);

            // The event goes through the same property change support that runOperation's item
            // listener is added to, so that listener opens the product search for the code.
            getItemStockView().getItemInventarioGrid().getPropertyChangeSupport().firePropertyChange(
                    new PropertyChangeEvent(item, "codBarras", null, codBarras));
        }
        // Rows left without an ItemValor, such as a cancelled search, are not saved.
        if (item != null && item.getItemValor() != null) {
            item.setCantidad(stockActual);
            grabarCambiosInventario(item, false);
        }
    }

	/**
	 * Returns the first row whose barcode equals codBarras and, failing that, the first whose
	 * product id equals idProducto; both null, or no match, gives null.
	 */
	private ItemInventarioGridRow obtenerItemGrilla(String codBarras, Long idProducto) {
        ItemInventarioGridRow item = null;
        // Primero se busca por código de barras, sino por id de producto
		if (codBarras != null) {
			for (ItemInventarioGridRow iigr : getItemStockView()
					.getItemInventarioGrid().getRows()) {
				if (iigr.getCodBarras() != null
						&& iigr.getCodBarras().equals(codBarras)) {
					item = iigr;
					return item;
				}
			}
		}

        // The product id search runs only when no barcode match returned early.
        if (idProducto != null) {
            for (ItemInventarioGridRow iigr : getItemStockView()
                    .getItemInventarioGrid().getRows()) {
                if (iigr.getProductoId() != null
                        && iigr.getProductoId().equals(idProducto)) {
                    item = iigr;
                    break;
                }
	        }
		}

		return item;
	}

	/**
	 * Passes operation type 0; unless a TipoOperacion id equals 0, the report's action label stays
	 * empty.
	 */
	@Override
	public void impresion(boolean isConfirmado) {
		impresion(isConfirmado, 0);
	}
	
	/**
	 * Prints the selected inventory as a report, refusing modified inventories since the report
	 * reads the saved data. The user chooses the listing type, and the parameters carry the valor
	 * id, title, date, aStock, action label and, with multiple deposits, the entity name and code.
	 */
	@Override
	public void impresion(boolean isConfirmado, long idTipoOperacion) {
		
		String valores = "";
		String titulo = "";
        String accionInventario = "";
		Date fechaHora = null;
		String stock = "";
		boolean sinAjustes = true;
		String entidad1 = "";
		
        InventarioGridRow igr = (InventarioGridRow) getSelectedRow();

        if (igr != null) {
            // Modified inventories are refused, which includes those just exported, since exportar
            // flags them.
            if (igr.isModificado()) {
                OptionDialog.openError("Error", "Debe guardar el inventario modificado antes de imprimirlo.");
                return;
            }
            valores += igr.getValor().getId() + ",";
            titulo += (isConfirmado ? "Inventario N° " + igr.getInventario() : "Inventario - Control")
                    + ",";

            if (idTipoOperacion == TipoOperacion.ID_INVENTARIO.longValue()) {
                accionInventario += "Guardar Temporalmente";
            }
            else if (idTipoOperacion == TipoOperacion.ID_CONFIRMAR_REEMPLAZO_DE_INVENTARIO.longValue()) {
                accionInventario += "Reemplazar Stock";
            }
            else if (idTipoOperacion == TipoOperacion.ID_CONFIRMAR_SUMA_DE_STOCK.longValue()) {
                accionInventario += "Sumar Stock";
            }
            else if (idTipoOperacion == TipoOperacion.ID_CONFIRMAR_STOCK_A_CERO.longValue()) {
                accionInventario += "Stock a Cero";
            }
            else if (idTipoOperacion == TipoOperacion.ID_CONFIRMAR_CONTROL_DE_DIFERENCIAS.longValue()) {
                accionInventario += "Diferencias de Stock";
            }

            fechaHora = igr.getFechaHora().getTime();
            stock = igr.getaStock();
            sinAjustes = false;

            if (Parametro.getManagerInstance().getUsaMultiplesDepositos()) {
                entidad1 = igr.getValor().getEntidad().getNombre() + " (" + getSelectedRow().getValor().getEntidad().getIdCodigo().toString() + ")";
            }
        }

		// The id and title are built with a trailing comma that is stripped here, so id 42 becomes
		// "42".
		if (valores.length() > 1) {
			valores = valores.substring(0, valores.length() - 1);
			titulo = titulo.substring(0, titulo.length() - 1);
		}		

		// sinAjustes stays true only when no header row is selected, and returning here keeps igr
		// from being read below while null.
		if (sinAjustes) {
			OptionDialog.openWarning("Error", "Debe seleccionar al menos 1 inventario.");
			return;
		}
		
		ReporteAjusteInventarioDialog raid = new ReporteAjusteInventarioDialog(PlatformUI
				.getWorkbench().getActiveWorkbenchWindow().getShell());
		ReporteAjusteInventarioDialog.Resultado resultado = raid.show();
		if (resultado == null) {
			return;
		}
		
		getItemStockView().getItemInventarioGrid();

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("valor_id", valores);
		params.put("isTicket", new Boolean(resultado.isListadoTicket()));
		params.put("isConfirmado", new Boolean(isConfirmado));
		params.put("titulo", titulo);
		params.put("fecha_hora", fechaHora);
		params.put("stock", stock);
		params.put("accionInventario", accionInventario);
		params.put("nombreInventario", igr.getInventario());
		params.put("entidad", entidad1);
		
		ReportManager.checkState();
		
		params.put("SUBREPORT_DIR", ReportManager.PATH_REPORTS);
		
		reportJasper(params, Acciones.RPT_INVENTARIO);
	}

    /**
     * The context id is fixed for the inventory operation of the stock perspective.
     */
    @Override
    public String getContextId() {
        return "com.brinovik.ftpos.plugin.stock.PerspectiveStock.OperacionInventario";
    }

    @Override
    public OperacionStock getOperacionActiva() {
        return OperacionStock.INVENTARIO;
    }

    @Override
    public void insertarNuevoItemRow() {
        insertarNuevoItemInventarioRow();
    }

    @Override
    public void quitarItemRow() {
        getItemStockView().quitarItemInventarioRow();
    }

    /**
     * Inserts an empty item row with focus on its barcode column, whose edit then starts the
     * product search.
     */
    public void insertarNuevoItemInventarioRow() {
        getItemStockView().insertarNuevoItemInventarioRow(nuevoItemInventarioGridRow(),"codBarras");
    }

    /**
     * Creating an item row flags the selected header row modified even before the row has content,
     * so puedeCambiar will ask before leaving it.
     */
    @Override
    public AbstractItemInventarioGridRow nuevoItemInventarioGridRow() {
        AbstractItemInventarioGridRow row = new ItemInventarioGridRow();

        if (StockController.getInstance().getStockView().getInventarioSelectedRow() != null) {
            StockController.getInstance().getStockView().getInventarioSelectedRow().setModificado(true);
        }
        return row;
    }

    /**
     * Sets every product with non-zero stock at the session node to zero after an authorization
     * dialog that is always shown and a confirmation; the notification reports the count the stock
     * manager returns.
     */
    @Override
    public void stockCeroMasivo() {
        if(!IdentifyController.isAuthorized(Display.getCurrent().getActiveShell(),
                "Stock a Cero Masivo",
                Acciones.STOCKACEROMASIVO.toString(),
                IdentifyController.SHOW_MODE.ALWAYS)) {
            return;
        }

        Nodo nodoSesion = getNodoSesion();
        // A count of zero skips the confirmation and only reports that stock is already at zero.
        long countProductosConStock = getController().getStockManager().countProductosConStock(nodoSesion);

        if (countProductosConStock > 0) {
            if (OptionDialog.openConfirm("Stock a Cero Masivo", "Se encontraron "+countProductosConStock+" productos con stock distinto de cero. "
                    + "Se llevarán a cero. ¿Está seguro?")) {
                // The session's secondary user is passed to the stock manager with the node.
                long updates = getController().getStockManager().stockCeroMasivo(nodoSesion, getLocalSession().getUsuarioSecundario());
                NotifierDialog.notify("@@MassiveZeroStock" , MessagesManager.tra("@@StockWasBroughtToZeroForProducts", Long.toString(updates)), NotificationType.INFO);
            }
        }
        else {
            NotifierDialog.notify("@@MassiveZeroStock", "@@StockIsAlreadyAtZero", NotificationType.INFO);
        }
    }

    /**
     * Asks the preparation facade for total stock and, through the callback, adds one item per
     * received ItemValor to the selected inventory with the received quantity and the product's
     * barcode.
     */
    @Override
    public void stockRobot() {
        getController().getPreparacionFacade().pedirStockTotal(
                new IPreparacionManager.IStockCallback() {
                    @Override
                    public void stockReceived(List<ItemValor> stocks) {
                        Valor inv = getStockGrid().getSelectedRow().getValor();
                        List<ItemInventarioGridRow> rowsInv = new ArrayList<ItemInventarioGridRow>(stocks.size());
                        List<Producto> productos = new ArrayList<>(stocks.size());
                        for (ItemValor iv : stocks) {
                            productos.add(iv.getProducto());
                        }
                        final Nodo nodoSesion = getNodoSesion();
                        // Prices and groups are filled in the callback before any row is built;
                        // stock is filled later inside the display runnable.
                        fillSyncPriceAndGroups(productos, nodoSesion);
                        for(ItemValor ivStock : stocks) {
                            ItemValor ivInv = getValorManager().addItemValor(inv);
                            ivInv.setCantidad(ivStock.getCantidad());
                            ivInv.setProducto(ivStock.getProducto());
                            ItemInventarioGridRow itemInventario = getItemStockView().nuevoItemInventarioGridRow(ivInv);
                            ProductoCodigo productoCodigo = getProductoManager().buscarCodigo(ivStock.getProducto(), TipoCodigo.ID_BARRAS);
                            if (productoCodigo != null) {
                                itemInventario.setCodBarras(productoCodigo.getCodigo() != null ? productoCodigo.getCodigo() : "");
                            } else {
                                itemInventario.setCodBarras("");
                            }
                            rowsInv.add(itemInventario);
                        }
                        // The current display is used only when it has an active shell, otherwise
                        // the default display.
                        final Display curD = Display.getCurrent();
                        final Display defD = Display.getDefault();
                        final Display display = (curD!=null && curD.getActiveShell()!=null) ? curD : defD;
                        // stockActual is read after fillStock inside the same runnable, and the
                        // rows reach the grid only then.
                        display.asyncExec(() -> {
                            fillAsyncStock(productos, nodoSesion);
                            rowsInv.stream().forEach(itemInv -> itemInv.setStockActual(itemInv.getItemValor().getProducto().getStockActual(inv)));
                            getItemStockView().getItemInventarioGrid().addGridRows(rowsInv);
                            actualizarTotalesStockView();
                        });
                    }

                    private void fillSyncPriceAndGroups(List<Producto> productos, final Nodo nodoSesion) {
                        getProductoManager().fillPrecio(productos, nodoSesion);
                        getProductoManager().fillGrupos(productos, nodoSesion);
                    }

                    private void fillAsyncStock(List<Producto> productos, final Nodo nodoSesion) {
                        getProductoManager().fillStock(productos, nodoSesion);
                    }
                });
    }

    public AbstractInventarioGridRow getInventarioAnterior() {
        return inventarioAnterior;
    }

    /**
     * Returns true when nothing is pending; otherwise the user decides whether the changes of
     * inventarioAnterior may be discarded.
     */
    @Override
    public boolean puedeCambiar() {
        boolean cambiar = true;
        if (inventarioAnterior != null && inventarioAnterior.isModificado()) {
            cambiar = OptionDialog.openQuestion("Atención: No ha guardado los cambios efectuados.",
                    "Debe guardar temporalmente o confirmar los cambios realizados, o éstos se perderán. ¿Desea continuar de todas formas?");
        }
        return cambiar;
    }

    /**
     * On selecting a different header row, checks pending changes; if allowed, discards them,
     * reloads the newly selected valor from the database and rebuilds the item grid. Selecting the
     * same row again does nothing.
     */
    @Override
    public void setUpSelectionEventListeners() {
        if (getStockGrid() != null) {
            getStockGrid().addGridCellSelectionEventListener(
                    event -> {
                        AbstractInventarioGridRow row = event.getRow();
                        logger.trace("Seleccionó inventario: " +
                                (row!=null && row.getValor() != null ? row.getValor().getCodificacion() : ""));
                        logger.debug("selection GridCellSelectionEvent");
                        // A refusal reselects the previous row and leaves inventarioAnterior
                        // unchanged.
                        if (inventarioAnterior == null || !inventarioAnterior.equals(row)) {
                            if (puedeCambiar()) {
                                // Changes are discarded only when the previous row was marked
                                // modified.
                                if (inventarioAnterior != null && inventarioAnterior.isModificado()) {
                                    cancelarCambios();
                                }
                                actualizarValorDesdeBD((InventarioGridRow)row);
                                inventarioAnterior = (InventarioGridRow)row;
                                setValorSeleccionado(row.getValor());
                                cargarItemsGrilla();
                                getStockGrid().refresh();
                            } else {
                                // The previous row is selected again, so the grid shows the
                                // inventory whose changes were kept.
                                getStockGrid().selectRow(inventarioAnterior);
                            }
                        }
                    });
        }
    }

    /**
     * Only saved valores are reloaded: the fresh instance gets its items initialized and replaces
     * the row's valor, codificacion and state, and the map gets an entry for it with a
     * single-element list.
     */
    protected void actualizarValorDesdeBD(InventarioGridRow row) {
        if (row != null && row.getValor() != null && row.getValor().getId() != null) {
            Valor inventarioFresh = getValorManager().findById(row.getValor().getId());
            getValorManager().getItemValorManager().initialize(inventarioFresh, inventarioFresh.getItemsValor());
            row.setValor(inventarioFresh);
            row.setInventario(inventarioFresh.getCodificacion());
            row.setEstado(inventarioFresh.getEstado() !=null ? inventarioFresh.getEstado().getDescripcion() : "");

            // The fresh instance becomes the map key, so setDetalle's lookup through the row's
            // valor finds its items.
            List<Valor> list = new ArrayList<Valor>();
            list.add(inventarioFresh);
            valoresInventario.remove(row.getValor());
            valoresInventario.put(inventarioFresh, list);
        }
    }

    /**
     * Only shows a message; the confirm operation types are handled by salvarOperacion.
     */
    @Override
    public void confirmar() {
        OptionDialog.openInformation("@@Confirmacion", "@@com.brinovik.ftweb.Stock.mensajeF10Inventario");
    }

    @Override
    public void insertarNuevoInventarioRow() {
        insertarNuevoInventario();
    }

    /**
     * The result of the deletion is not used here.
     */
    @Override
    public void quitarInventarioRow() {
        eliminarItemSeleccionado();
    }

    /**
     * This operation has no reception rows, so it returns null.
     */
    @Override
    public AbstractItemInventarioGridRow nuevoItemRecepcionInventarioGridRow() {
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

    public boolean isSearchByProductId() {
        return searchByProductId;
    }

}
