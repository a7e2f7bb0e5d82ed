/*
 * A maximized SWT dialog where the user counts, or "controls", the units of the products in the
 * comprobantes of one or more operations, with one grid row per product. Counts arrive by typing
 * in the cantidadControlada column or by barcode and datamatrix reads. Insert turns on a hidden
 * capture control that feeds reads into the same validation path as typed edits. Each change is
 * checked against the row's pending units and the minimum-scanner-reads rule, may publish a
 * traceability request, and then updates the row's pending balance. Confirming fills
 * operacionesResultado and operacionesAIgnorar, stamps audit times on the comprobantes and closes
 * with RETURN_CMT or RETURN_INDIVIDUAL, which callers read through the public getters.
 */
package com.brinovik.ftpos.plugin.ventas.dialog.controlmercaderia;

import com.ia.wf.forms.MessagesManager;
import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.common.utils.SoundsUtils;
import com.brinovik.ftpos.commons.GUIHelper;
import com.brinovik.ftpos.commons.RCPUtils;
import com.brinovik.ftpos.commons.config.ApplicationConfigurations;
import com.brinovik.ftpos.commons.dialog.AbstractOkCancelFTPosDialog;
import com.brinovik.ftpos.commons.dialog.EscapeDialog;
import com.brinovik.ftpos.commons.dialog.OptionDialog;
import com.brinovik.ftpos.commons.notifier.NotificationType;
import com.brinovik.ftpos.commons.notifier.NotifierDialog;
import com.brinovik.ftpos.commons.publisher.Publisher;
import com.brinovik.ftpos.commons.trazabilidad.DatamatrixKeyListener;
import com.brinovik.ftpos.commons.trazabilidad.DatosTrazabilidad;
import com.brinovik.ftpos.commons.trazabilidad.IDatamatrixReaderCallback;
import com.brinovik.ftpos.conceptos.manager.IConceptoManager;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.domain.dao.sqlstatistics.QueryStats;
import com.brinovik.ftpos.gestion.grupo.modelo.Grupo;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.grid.GridAnnotatedBuilder;
import com.brinovik.ftpos.grid.exception.InvalidGridException;
import com.brinovik.ftpos.itemvalor.manager.IItemValorManager;
import com.brinovik.ftpos.operacion.manager.IOperacionManager;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.operaciones.modelo.OperacionValor;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion;
import com.brinovik.ftpos.parametro.Parametro;
import com.brinovik.ftpos.plugin.ventas.model.TipoOperacionVentaProvider;
import com.brinovik.ftpos.plugin.ventas.trazabilidad.event.TrazabilidadLoteItemValorSelection;
import com.brinovik.ftpos.prototipo.manager.IPrototipoCoreManager;
import com.brinovik.ftpos.valor.manager.IValorManager;
import com.brinovik.ftpos.valores.comprobante.modelo.ControlMercaderiaHelper;
import com.brinovik.ftpos.valores.comprobante.modelo.DatosControlMercaderia;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftweb.app.CommonDataProvider;
import com.brinovik.ftweb.app.manager.Parametros;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.producto.IProductoManager;
import com.brinovik.ftweb.gestion.producto.ProductoDAOHelper;
import com.brinovik.ftweb.gestion.producto.modelo.ProductoCodigo;
import com.brinovik.ftweb.gestion.producto.modelo.TipoCodigo;
import com.brinovik.ftweb.trazabilidad.modelo.EventoTrazabilidad;
import com.brinovik.ftweb.valores.modelo.ValorBase;
import com.brinovik.ftweb.valores.tipoValor.modelo.TipoValorBase;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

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

/**
 * isOk accepts only the two custom return codes, so callers must use isOk rather than compare
 * against a standard OK code.
 */
public class ControlMercaderiaDialog extends AbstractOkCancelFTPosDialog {
    
    /** Código de retorno cuando se confirma el CMT. */
    public static final int RETURN_CMT = 100;

    /** Código de retorno cuando se elige la confirmación individual. */
    public static final int RETURN_INDIVIDUAL = 101;

    /** ID del botón individual cuando se muestran ambos (CMT e individual). */
    private static final int BUTTON_ID_INDIVIDUAL = 200;

    /**
     * Holds one row per product, built by getRowList; a row may hold items from several
     * comprobantes.
     */
    protected GridAnnotatedBuilder<ControlMercaderiaGridRow> searchGrid;
    private final ICoreManager coreManager;
    /**
     * Static, so one listener is shared by every instance of this dialog.
     * agregarControlTrazabilidad creates it lazily, and activateCaptureMode disposes it and sets
     * it back to null on each toggle.
     */
    private static DatamatrixKeyListener datamatrixKeyListener;
    /**
     * A 2x2 hidden composite that takes the keystrokes of the reader while capture mode is on.
     */
    protected Control captureControl = null;
    /**
     * Control that had focus when capture mode was turned on; focus goes back to it when capture
     * mode ends, unless it was cleared first.
     */
    protected Control returnControl;
    /**
     * Must not be empty: getOperacion reads element 0, and the canasto check, the operation type
     * for traceability and getOperacionOriginal all rely on it.
     */
    private final List<Operacion> operaciones;
    /**
     * Filled only by the okPressed paths and cleared when finalization throws; an empty list keeps
     * the dialog open.
     */
    private final List<Operacion> operacionesResultado = new ArrayList<>();
    /**
     * Originals the caller should drop; alinearOriginalesAIgnorar matches them by instance
     * identity, not equals.
     */
    private final List<Operacion> operacionesAIgnorar = new ArrayList<>();
    /**
     * Prefetched once in getRowList; existeProducto searches it before querying the product
     * manager.
     */
    private final List<ProductoCodigo> codBarrasHabilitados = new ArrayList<>();
    protected final TipoOperacionVentaProvider tipoOperacionVentaProvider;
    private final boolean isRescate;
    /** Sufijo que se conserva en todo update del título; vacío por defecto. */
    private String titleSuffix = "";
    /** {productId -> {comprobante -> unidades}} de las notas de crédito en curso. */
    private Map<Long, Map<ValorBase, BigDecimal>> ncReductions = Collections.emptyMap();
    /** Permite saber de dónde fue llamado el control de mercadería */
    private PostCMPOrigen origen = PostCMPOrigen.CMT;
    /** Código de retorno a usar en okPressed() según el origen del control. */
    private int pendingReturnCode = RETURN_CMT;
    
    /**
     * Row value before the latest edit or scan. It is used to restore a rejected value and by the
     * minimum-reads rule, and several paths reset it to null once they are done.
     */
    private BigDecimal cantidadControladaAnterior;
    /**
     * Sum of the non-negative row quantities, computed once after the rows are loaded; it is the
     * denominator of every title update.
     */
    private int cantidadTotalAControlar;

    /**
     * Set when the dialog area is built; it becomes the start time of the audit data.
     */
    private Calendar fechaInicioControl;
    private DatosControlMercaderia datosAuditoriaControl;

    /**
     * Number of first units of a product with a barcode that must come from the reader; 0 turns
     * the rule off. Read once per instance at construction.
     */
    private final int cantidadMinimaUnidadesAControlarPorCodBarras = Parametro.getManagerInstance().getControlDeProductosLecturasMinimas();
    
    /**
     * The origin fixes the default return code: INDIVIDUAL and INDIVIDUAL_F10 give
     * RETURN_INDIVIDUAL, and any other origin gives RETURN_CMT.
     */
    public ControlMercaderiaDialog(Shell parentShell, ICoreManager coreManager, List<Operacion> operaciones,
            TipoOperacionVentaProvider tipoOperacionVentaProvider, boolean isRescate, PostCMPOrigen origen) {
        super(parentShell);
        setForceMaximizedWindow(true);
        this.coreManager = coreManager;
        this.operaciones = operaciones;
        this.tipoOperacionVentaProvider = tipoOperacionVentaProvider;
        this.isRescate = isRescate;
        this.origen = origen;
        this.pendingReturnCode = esOrigenIndividual(origen) ? RETURN_INDIVIDUAL : RETURN_CMT;
        this.cantidadTotalAControlar = 0;
    }

    /**
     * Constructor con sufijo del título y mapa de NC en curso.
     */
    public ControlMercaderiaDialog(Shell parentShell, ICoreManager coreManager, List<Operacion> operaciones,
            TipoOperacionVentaProvider tipoOperacionVentaProvider, boolean isRescate, String titleSuffix,
            Map<Long, Map<ValorBase, BigDecimal>> ncReductions, PostCMPOrigen origen) {
        // ncReductions must not be null, since getRowList calls getOrDefault on it; the other
        // constructor leaves it as an empty map.
        this(parentShell, coreManager, operaciones, tipoOperacionVentaProvider, isRescate, origen);
        this.titleSuffix = titleSuffix;
        this.ncReductions = ncReductions;
    }
    
    private Operacion getOperacion() {
        // Throws IndexOutOfBoundsException when the list is empty.
        return this.operaciones.get(0);
    }

    /**
     * Finds the operation whose comprobante id equals the item's valor id. Items without a valor,
     * or with no matching operation, fall back to the first operation.
     */
    private Operacion getOperacionDeItemValor(ItemValor iv) {
        if (iv.getValor() == null) return getOperacion();
        Long valorId = iv.getValor().getId();
        for (Operacion op : operaciones) {
            if (op.getComprobante().getId().equals(valorId)) return op;
        }
        return getOperacion();
    }

    private IOperacionManager getOperacionManager() {
        return coreManager.getOperacionManager();
    }

    protected IValorManager getValorManager() {
        return coreManager.getValorManager();
    }

    protected IItemValorManager<ItemValor> getItemValorManager() {
        return coreManager.getItemValorManager();
    }

    private IConceptoManager getConceptoManager() {
        return getValorManager().getConceptoManager();
    }

    private IProductoManager<Producto, Grupo> getProductoManager() {
        return getItemValorManager().getProductoManager();
    }

    /**
     * Node used for barcode lookups and for the prefetch of enabled codes.
     */
    protected Nodo getNodoSesion() {
        return coreManager.getNodoManager().getNodoSesion();
    }
    
    @Override
    protected void createDialogAreaControls(Composite composite) {
        try {
            // Recorded before the grid is built, so the audit duration includes the time spent
            // loading the rows.
            this.fechaInicioControl = Calendar.getInstance();
            this.searchGrid = new GridAnnotatedBuilder<ControlMercaderiaGridRow>(composite, ControlMercaderiaGridRow.class);
                    
            this.searchGrid.build();            
            this.searchGrid.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true, 2, 1));                
            
            composite.setLayout(new GridLayout(2, false));                        
           
            // getRowList also prefetches barcodes, so it must run before any read is handled.
            searchGrid.setGridRows(getRowList(operaciones));
            
            // The last row is selected only when there are rows; an empty grid gets no selection
            // or focus.
            if (this.searchGrid.getGridRows().size() > 0) {
                this.searchGrid.selectCell(this.searchGrid.getLastRow());
                this.searchGrid.forceFocus();
            }                
            
            crearCaptureControl(composite);                
            
            // Must follow setGridRows because it sums the rows just loaded.
            setTotalAControlar();
                        
            // Starts at 0 controlled; titleSuffix is appended to this and every later title
            // update.
            this.getShell().setText(MessagesManager.tra("@@UnidadesControladas", "0", Integer.toString(cantidadTotalAControlar)) + titleSuffix);

            this.searchGrid.refresh();
            
            QueryStats.log("Fin V-CMP apertura " + operaciones.size() + " comprobante(s), "
                    + searchGrid.getGridRows().size() + " renglon(es)");
        } catch (InvalidGridException e) {
            // Grid setup errors are rethrown unchecked, so the dialog area is not built.
            throw new RuntimeException(e);
        }                 
    }
    
    @Override
    protected void cancelPressed() {        
        // Closes only on a yes; any other answer leaves the dialog open with its counts.
        boolean result = OptionDialog.openQuestion(getShell(), "Control de Productos", "¿Desea dejar el Control de Productos?");
       
        if (result) {
            super.cancelPressed();
        }
    }
    
    @Override
    protected void okPressed() {

        // Full control: every row with something to control has a count and no pending balance.
        if (fueControladoTotalmente()) {
            
            if (esCanasto()) {
                // Canasto, first control: the originals are both the result and the ignored list,
                // and every item is marked fully controlled. Canasto with earlier control: the
                // originals are ignored and finalizarOperacionCanasto adds them again as the
                // result.
                if (esPrimerControl()) {
                    operacionesResultado.addAll(operaciones);
                    marcarTodoComoControladoAhora();
                    operacionesAIgnorar.addAll(operaciones);
                } else {
                    operacionesAIgnorar.addAll(operaciones);
                    finalizarOperacionConProductosControlados();  
                }                
            } else {
                // A failed clone or finalization shows an error and returns, so the dialog stays
                // open.
                if (!finalizarControlTotalPorOperacion()) return;
            }
            
            // An empty result, for example after finalization failed and cleared the lists, leaves
            // the dialog open.
            if (operacionesResultado.isEmpty()) return;
            // This path flags the original operations as controlled, while the partial path below
            // flags the result operations.
            for (Operacion op : operaciones) {
                op.setControlado(true);
            }
            
            setearDatosControlMercaderia(operacionesResultado);
            
            closeOk();
            return;
        }
        
        // Partial control needs at least one row with a nonzero count and must pass
        // puedeDejarSaldoPendiente.
        if (hayAlgunaCantidadControlada()) {
            if (puedeDejarSaldoPendiente()) {
                final int SI = 0;
                final int NO = 1;
                // 0 means yes, 1 means no, and any other answer, such as cancel, falls through
                // with the dialog still open.
                int result = OptionDialog.openQuestionWithCancelOption(getShell(), "Saldo pendiente", "¿Desea dejar el saldo pendiente?");
                
                if (result == SI || result == NO) {
                    // On no, the originals are marked ignored before finalizing; on yes, they are
                    // kept with their pending balance.
                    if (result == NO) {
                        operacionesAIgnorar.addAll(operaciones);
                    }
                    
                    finalizarOperacionConProductosControlados();                    
                                      
                    if (operacionesResultado.isEmpty()) return;
                    for (Operacion op : operacionesResultado) {
                        op.setControlado(true);
                    }
                    
                    setearDatosControlMercaderia(operacionesResultado);
                    
                    closeOk();
                    return;
                }
            } else {
                // Partial control is not allowed here, so the user must count every product.
                NotifierDialog.notify("@@OutstandingBalance", "@@YouMustControlAllProducts", NotificationType.ERROR);
            }
        } else {
            // Nothing has been counted yet, so confirming is refused.
            NotifierDialog.notify("@@OutstandingBalance", "@@NoProductControlled", NotificationType.ERROR);
        }
    }

    protected void setearDatosControlMercaderia(List<Operacion> ops) {
        // Clones the start time so later changes to fechaInicioControl cannot change the audit
        // record; the end time is now.
        this.datosAuditoriaControl = new DatosControlMercaderia((Calendar) fechaInicioControl.clone(), Calendar.getInstance());
        for (Operacion op : ops) {
            // The same DatosControlMercaderia instance is attached to every comprobante passed in.
            ControlMercaderiaHelper.set(op.getComprobante(), this.datosAuditoriaControl);
        }
    }
    
    public DatosControlMercaderia getDatosAuditoriaControl() {
        // Null until a confirmation has stamped the audit data; otherwise a clone, so callers
        // cannot change the stored record.
        return datosAuditoriaControl != null ? datosAuditoriaControl.clone() : null;
    }

    protected boolean esCanasto() {
        // Decided only by the type of the first operation.
        return TipoOperacion.ID_GENERAR_CANASTO.equals(getOperacion().getTipoOperacion().getId());
    }

    private void marcarTodoComoControladoAhora() {
        marcarTodoComoControladoAhora(searchGrid.getGridRows());
    }

    /** Marca todas las cantidades de las filas como controladas (no cuenta consumo previo). */
    static void marcarTodoComoControladoAhora(List<ControlMercaderiaGridRow> rows) {
        marcarTodoComoControladoAhora(rows, null);
    }

    /**
     * Marca como controladas TODAS las cantidades de los ítems filtrados: si idsValor es null entonces no se filtran.
     * No cuenta el consumo previo.
     */
    static void marcarTodoComoControladoAhora(List<ControlMercaderiaGridRow> rows, Collection<Long> idsValor) {
        // Rows with nothing to control or with a negative quantity are skipped. Both the current
        // and the accumulated controlled quantities are overwritten with the full cantidad,
        // ignoring earlier control; an item of 5 ends with 5 and 5.
        for (ControlMercaderiaGridRow row : rows) {
            if (row.esNadaQueControlar() || BigDecimalUtils.negative(row.getCantidad())) continue;
            for (ItemValor iv : row.getItems()) {
                if (!perteneceA(iv, idsValor)) continue;
                iv.setCantidadControladaActual(iv.getCantidad());
                iv.setCantidadControlada(iv.getCantidad());
            }
        }
    }

    private static boolean perteneceA(ItemValor iv, Collection<Long> idsValor) {
        // A null filter accepts every item; with a filter, items without a valor are excluded.
        return idsValor == null || (iv.getValor() != null && idsValor.contains(iv.getValor().getId()));
    }

    private boolean finalizarControlTotalPorOperacion() {
        // Any exception from cloning is logged and shown, and false makes okPressed return without
        // closing.
        try {
            repartirControlTotalPorOperacion(this.operaciones, this.searchGrid.getGridRows(),
                    this::finalizarOperacionNoCanasto, this.operacionesResultado, this.operacionesAIgnorar);
            return true;
        } catch (Exception e) {
            logger.error("Error al crear la operación", e);
            OptionDialog.openError(getShell(), "Error al crear la operación", e.getMessage());
            return false;
        }
    }

    /**
     * Distribuye el control total operación por operación: las operaciones con control previo se clonan, se
     * reemplazan por su clon en el resultado y se ignora el original; el resto se marca como controlado por completo
     * y se conserva la original. Si ninguna tenía control previo, no se clona. {@code clonador} permite inyectar el
     * clonado (en runtime apunta a {@link #finalizarOperacionNoCanasto(List)}).
     */
    static void repartirControlTotalPorOperacion(List<Operacion> operaciones, List<ControlMercaderiaGridRow> rows,
            Clonador clonador, List<Operacion> resultado, List<Operacion> aIgnorar) throws Exception {
        // Example: A (id 1, no earlier control) and B (id 2, with earlier control). The clonador
        // gets [B], only A's items are marked fully controlled, the result is [A, clone of B] and
        // the ignored list is [B].
        List<Operacion> conControlPrevio = operacionesConControlPrevio(operaciones);
        // Cloning runs before the marking below, so the clonador's distribution still sees the
        // untouched pending amounts of the operations without earlier control.
        Map<Long, Operacion> clonadas = conControlPrevio.isEmpty() ? Collections.emptyMap() : clonador.clonar(conControlPrevio);

        // Marcado global del control total, salvo las cantidades de las operaciones ya controladas (esas mantienen su estado).
        Set<Long> valoresAReutilizar = idsDeComprobante(operaciones);
        valoresAReutilizar.removeAll(idsDeComprobante(conControlPrevio));
        marcarTodoComoControladoAhora(rows, valoresAReutilizar);

        for (Operacion op : operaciones) {
            // Lookup by the original comprobante id; an operation missing from the clonador's map
            // is reused as it is.
            Operacion clon = clonadas.get(op.getComprobante().getId());
            if (clon == null) {
                // No tenía control previo: se reutiliza la original.
                resultado.add(op);
            } else {
                // Tenía control previo: se reemplaza por su clon y se ignora la original.
                resultado.add(clon);
                aIgnorar.add(op);
            }
        }
    }

    /** Operaciones cuyo comprobante tiene algún ítem con cantidadControlada previa. */
    static List<Operacion> operacionesConControlPrevio(List<Operacion> operaciones) {
        List<Operacion> conControlPrevio = new ArrayList<>();
        for (Operacion op : operaciones) {
            for (ItemValor item : op.getComprobante().getItemsValor()) {
                // One item with a nonzero earlier control is enough, so the loop breaks to avoid
                // adding the same operation twice.
                if (!BigDecimalUtils.nullOrZero(item.getCantidadControlada())) {
                    conControlPrevio.add(op);
                    break;
                }
            }
        }
        return conControlPrevio;
    }

    private static Set<Long> idsDeComprobante(List<Operacion> ops) {
        // A set, so duplicate comprobante ids collapse.
        Set<Long> ids = new HashSet<>();
        for (Operacion op : ops) ids.add(op.getComprobante().getId());
        return ids;
    }

    /** Clona las operaciones dadas, devolviendo cada operación resultado por id del comprobante original. */
    interface Clonador {
        /**
         * Keys are original comprobante ids; repartirControlTotalPorOperacion treats a missing key
         * as "reuse the original".
         */
        Map<Long, Operacion> clonar(List<Operacion> operacionesAClonar) throws Exception;
    }

    private boolean hayAlgunaCantidadControlada() {
        // Returns true at the first row with a nonzero count; rows are scanned in grid order.
        for (ControlMercaderiaGridRow row : searchGrid.getRows()) {
            if (BigDecimalUtils.nonZero(row.getCantidadControlada())) {
                return true;
            }
        }
        return false;
    }

    private void finalizarOperacionConProductosControlados() {
        try {
            // Canasto reuses the originals; every other type gets newly built operations.
            if (esCanasto()) {
                finalizarOperacionCanasto();
            } else {
                finalizarOperacionNoCanasto();    
            }            
        } catch (Exception e) {
            logger.error("Error al crear la operación", e);
            OptionDialog.openError(getShell(), "Error al crear la operación", e.getMessage());
            // Se vacían los resultados para que el dialog quede abierto sin confirmar nada.
            operacionesResultado.clear();
            operacionesAIgnorar.clear();
        }
    }

    private void finalizarOperacionNoCanasto() throws Exception {
        // The values follow insertion order, which is the order of operaciones.
        operacionesResultado.addAll(finalizarOperacionNoCanasto(operaciones).values());
    }

    /**
     * Genera la operación resultado a partir de cada comprobante original. El resultado de cada comprobante es
     * independiente del resto, aunque participen juntos en el control total.
     */
    private Map<Long, Operacion> finalizarOperacionNoCanasto(List<Operacion> aClonar) throws Exception {
        // A LinkedHashMap keeps results in the order of the originals and is keyed by original
        // comprobante id, which is how items are routed to their result below.
        Map<Long, Operacion> resultadoPorValorId = new LinkedHashMap<>();

        for (Operacion op : aClonar) {
            Operacion resultado = getOperacionManager().obtenerOperacion(op.getTipoOperacion(), true);

            Valor compOriginal = op.getComprobante();
            Valor compResultado = resultado.getComprobante();
            // Properties are copied from the original, then concept values are filled, the
            // original's entity is set and concepts are recalculated, in that order.
            compResultado.copyPropertiesFrom(compOriginal);
            getConceptoManager().fillValoresConcepto(compResultado);
            Entidad entidadCompOriginal = compOriginal.getEntidad();
            getOperacionManager().setEntidadComprobante(resultado, entidadCompOriginal);
            getConceptoManager().recalcularValoresConcepto(resultado, compResultado);
            // The original's orden is set again after the concept and entity calls above.
            compResultado.setOrden(compOriginal.getOrden());
            CommonDataProvider.getInstance().setCommonData(compResultado);

            // Copia los valores de la operación original y setea la entidad de cada valor de la operación resultado
            getOperacionManager().copiarValoresDeOperacion(op, resultado, false, false, true, false);
            for (OperacionValor ov : resultado.getOperacionesValor()) {
                Valor valor = ov.getValor();
                coreManager.getGenericEntidadManager().setEntidadValor(valor, valor.getEntidad());
            }

            resultadoPorValorId.put(compOriginal.getId(), resultado);
        }

        // Distribuye la cantidad controlada de cada fila entre los items origen
        for (ControlMercaderiaGridRow row : searchGrid.getRows()) {
            // Only items whose comprobante is being rebuilt receive a share; other items still use
            // up the row's count in item order.
            List<BigDecimal> asignadas = acumularCantidadControlada(row, resultadoPorValorId.keySet());
            if (BigDecimalUtils.nonZero(row.getCantidadControlada())) {
                distribuirYcrearItemsControlados(row, resultadoPorValorId, asignadas);
            }
        }

        return resultadoPorValorId;
    }

    /** Distribuye la cantidad controlada de una fila entre sus items y crea el item controlado en la operación que le corresponde. */
    private void distribuirYcrearItemsControlados(ControlMercaderiaGridRow row, Map<Long, Operacion> resultadoPorValorId, List<BigDecimal> asignadas) {
        // This runs after acumularCantidadControlada, so each item's cantidadControlada already
        // includes this row's share. The share is what that call added to the item.
        for (int i = 0; i < row.getItems().size(); i++) {
            // asignadas is index-aligned with row.getItems(), as acumularCantidadControlada builds
            // it.
            ItemValor iv = row.getItems().get(i);
            BigDecimal asignada = asignadas.get(i);
            // Items with no share or no valor get no new item.
            if (BigDecimalUtils.nullOrZero(asignada) || iv.getValor() == null) continue;
            Operacion resultado = resultadoPorValorId.get(iv.getValor().getId());
            // Items whose comprobante is not in the map, such as a comprobante without earlier
            // control during full control, are skipped.
            if (resultado == null) continue;
            crearNuevoItemValor(resultado, iv, asignada);
            // The original item is attached to the result operation as an additional object.
            resultado.addObjetoAdicional(iv);
        }
    }

    protected void finalizarOperacionCanasto() {
                             
        //La salida reutiliza las operaciones originales; en cada ítem se acumula lo controlado
        //y se reparte la cantidad controlada de la fila como cantidad controlada actual
        operacionesResultado.addAll(this.operaciones);        
        
        for (ControlMercaderiaGridRow row : searchGrid.getRows()) {
            // No filter, so every item of the row takes part.
            List<BigDecimal> asignadas = acumularCantidadControlada(row);
            // Rows with no count keep the zero current quantity that the accumulation just set.
            if (BigDecimalUtils.nonZero(row.getCantidadControlada())) {
                for (int i = 0; i < row.getItems().size(); i++) {
                    // Each item's share, what acumularCantidadControlada added, is stored as its
                    // current controlled quantity on the original operations; no clones are made
                    // here.
                    ItemValor iv = row.getItems().get(i);
                    iv.setCantidadControladaActual(asignadas.get(i));
                }
            }
        }
    }

    /** Para cada ítem, la cantidad controlada pasa a ser la existente más la ya controlada previamente. */
    protected List<BigDecimal> acumularCantidadControlada(ControlMercaderiaGridRow row) {
        return acumularCantidadControlada(row, null);
    }

    /**
     * Acumula la cantidad controlada a cada ítem (la existente más la ya controlada previamente), solo de los
     * ítems filtrados: si idsValor es null entonces no se filtra ninguno.
     * Devuelve la parte de cada ítem, cero en los no filtrados.
     */
    static List<BigDecimal> acumularCantidadControlada(ControlMercaderiaGridRow row, Collection<Long> idsValor) {
        // The row's count is spent greedily in item order. Example: count 5, items pending 3 and
        // 4, gives shares [3, 2]. If the first item is filtered out, its 3 are still used up, so
        // the result is [0, 2].
        BigDecimal restante = row.getCantidadControlada();
        List<BigDecimal> asignadas = new ArrayList<>();
        for (ItemValor iv : row.getItems()) {
            // Each item takes at most what it still had pending before this control.
            BigDecimal pendienteItem = iv.getCantidad().subtract(BigDecimalUtils.nullValue(iv.getCantidadControlada()));
            // Once the count is used up, every later item gets zero.
            BigDecimal asignada = BigDecimalUtils.nullOrZero(restante) ? BigDecimal.ZERO : restante.min(pendienteItem);
            if (!BigDecimalUtils.nullOrZero(asignada)) restante = restante.subtract(asignada);
            // Items outside the filter use up the count but report zero and keep their quantities.
            if (!perteneceA(iv, idsValor)) {
                asignadas.add(BigDecimal.ZERO);
                continue;
            }
            asignadas.add(asignada);
            // The item's accumulated control grows by its share, and its current quantity is
            // zeroed.
            iv.setCantidadControlada(BigDecimalUtils.sum(iv.getCantidadControlada(), asignada));
            iv.setCantidadControladaActual(BigDecimal.ZERO);
        }
        return asignadas;
    }

    private void crearNuevoItemValor(Operacion operacionResultado, ItemValor itemValor, BigDecimal cantidadControlada) {
        //crea un item del producto en el comprobante resultado
        ItemValor item = getValorManager().addItemValor(operacionResultado.getComprobante(), itemValor.getProducto());
        //copia todas las propiedades del original
        item.copyPropertiesFrom(itemValor);
        getOperacionManager().copiarDatosAdicionales(item, itemValor);
        //la cantidadControlada del original ya tiene acumulado lo controlado
        item.setCantidadControlada(itemValor.getCantidadControlada());
        //copia las unidades trazables y limpia los eventos de trazabilidad del original
        getOperacionManager().copiarUnidadesTrazables(item, itemValor,true);
        // After the trace units are copied, the original's trace events are cleared.
        itemValor.getEventosTrazabilidad().clear();
        //setea los datos comunes
        CommonDataProvider.getInstance().setCommonData(item);
        item.setEditado(itemValor.getEditado());
        // Set last, after every copy, to the share counted in this pass; an original of 10 units
        // with 4 counted now gives a new item of 4.
        item.setCantidad(cantidadControlada);
    }

    private boolean puedeDejarSaldoPendiente() {

        // A pending balance is allowed only for a single operation.
        if (this.operaciones.size() > 1) return false;
        
        Parametros.AccionAlModificarTemporal accionAlModificarTemporal = Parametro.getManagerInstance().getAccionAlModificarTemporal();
        
        if (!Parametros.AccionAlModificarTemporal.TODO.equals(accionAlModificarTemporal) && !Parametros.AccionAlModificarTemporal.AGREGAR_ITEMS.equals(accionAlModificarTemporal)) {
            return false;
        }
        
        // An operation already validated online cannot keep a pending balance.
        if (getOperacion().isValidadaOnline()) return false;

        for (ControlMercaderiaGridRow row : searchGrid.getRows()) {
            // A negative row, or a row whose items come from more than one comprobante, blocks it.
            if (BigDecimalUtils.negative(row.getCantidad())) {
                return false;
            }
            long comprobantesDistintos = row.getItems().stream().map(iv -> iv.getValor().getId()).distinct().count();
            if (comprobantesDistintos > 1) return false;
        }
        
        return true;
    }

    private boolean fueControladoTotalmente() {
        return fueControladoTotalmente(searchGrid.getGridRows());
    }

    /** Control total: en cada fila se controló una cantidad y no queda pendiente; las filas sin nada que controlar se saltean. */
    static boolean fueControladoTotalmente(List<ControlMercaderiaGridRow> rows) {
        for (ControlMercaderiaGridRow row : rows) {
            // Rows with nothing to control are skipped, so an empty or all-skipped grid counts as
            // fully controlled.
            if (row.esNadaQueControlar()) continue;
            // Example: cantidad 5, count 5, pending 0 passes; count 3 with pending 2 fails, and so
            // does count 0.
            if (BigDecimalUtils.nullOrZero(row.getCantidadControlada())) {
                return false;
            }
            if (!BigDecimalUtils.nullOrZero(row.getCantidadPendiente())) return false;
        }
        return true;
    }

    private boolean esPrimerControl() {
        // True when no operation has any item with an earlier controlled quantity.
        return operacionesConControlPrevio(operaciones).isEmpty();
    }

    @Override
    protected void addListeners() {
        super.addListeners();                        
                
        searchGrid.getPropertyChangeSupport().addPropertyChangeListener("cantidadControlada", event -> {                             
            // Saved before the source check, so even ignored events update the previous value.
            cantidadControladaAnterior = (BigDecimal) event.getOldValue();
            if (!(event.getSource() instanceof ControlMercaderiaGridRow)) {
                logger.warn("PropertyChangeEvent de cantidadControlada con source inesperado: "
                        + event.getSource().getClass().getName());
                return; // Fuera del contexto de ControlMercaderiaGridRow, se ignora.
            }
            if (event.getNewValue() == null)
                return; // Sin valor nuevo no hay nada que validar.
            ControlMercaderiaGridRow row = (ControlMercaderiaGridRow) event.getSource();
            logger.trace("Confirmó cantidad controlada en columna — producto=" + row.getNombreProducto() + " cantidadControlada=" + event.getNewValue());
            // The title is updated before validation; a rejection updates it again after restoring
            // the old value.
            this.getShell().setText(MessagesManager.tra("@@UnidadesControladas", Integer.toString(getCantidadControlada()), Integer.toString(cantidadTotalAControlar)) + titleSuffix); 
            
            // Typed edits are passed as not from the reader, with the traceability state computed
            // for this row.
            this.validarCantidadPedirTrazabilidadYActualizarCantidadControlada(row, false, calcularTrazabilidadYaCargada(row));
        });
        
        searchGrid.addKeyListener(new KeyAdapter() {        
            @Override                
            public void keyReleased(KeyEvent event) {                    
                // Insert is the only key handled here; it turns capture mode on.
                if (RCPUtils.isInsertKeyReleased(event)) {
                    logger.trace("Presionó INSERT — activó modo captura de código de barras");
                    activateCaptureMode(true);
                }                    
            }                        
        });               
    }    
  
    private boolean calcularTrazabilidadYaCargada(ControlMercaderiaGridRow row)
    {
        boolean trazabilidadYaCargada=false;
        try
        {        
            // Across every operation's comprobante values, it sums the cantidad of items with the
            // row item's id and the quantities of their trace events. Example: 3 units with events
            // of 2 and 1 give true.
            BigDecimal cantidadTotal = BigDecimal.ZERO;
            BigDecimal cantidadTrazada = BigDecimal.ZERO;
            
            // The comprobantes of every operation are searched for the row's item.
            for ( Operacion op : operaciones )
            for ( OperacionValor ov : op.getOperacionesValor() )
            {
                if ( ov.getComprobante() )
                {
                    for ( ItemValor iv : ov.getValor().getItemsValor() )
                    {
                        if ( row.getItemValor().getId().equals( iv.getId() ) )
                        {
                            cantidadTotal = cantidadTotal.add( iv.getCantidad() );
                            for ( EventoTrazabilidad et : iv.getEventosTrazabilidad() )
                            {
                                cantidadTrazada = cantidadTrazada.add( et.getCantidad() );
                            }
                        }
                    }
                }
            }
            
            trazabilidadYaCargada = BigDecimalUtils.equals( cantidadTotal, cantidadTrazada );
        }
        catch ( Exception e )
        {
            // Any error is logged at debug level and the result stays false.
            logger.debug( "Error calculando trazabilidadYaCargada: " + e.getMessage(), e );
        }
        
        return trazabilidadYaCargada;
    }
    
    protected void validarCantidadPedirTrazabilidadYActualizarCantidadControlada(ControlMercaderiaGridRow row, boolean desdeLectorBarras, boolean trazabilidadYaCargada) {
        // A null row only clears the previous value.
        if (row == null) { cantidadControladaAnterior = null; return; }

        ItemValor iv = row.getItemValor();

        BigDecimal cantControladaActual = row.getCantidadControlada();

        // On a scan the grid does not yet include the unit just read, so one is added. Example:
        // row at 2, scan, value to check is 3.
        if (desdeLectorBarras) {
            //si la lectura es desde el código de barras se suma una unidad respecto a la última confirmación.
            cantControladaActual = cantControladaActual.add(BigDecimal.ONE);
        }

        // An unchanged value skips everything else, including traceability.
        if (BigDecimalUtils.equals(cantControladaActual, cantidadControladaAnterior)) {
            // Si no cambió el valor no hay validaciones que hacer porque nada cambio.
            cantidadControladaAnterior = null;
            return;
        }

        // First check: the raw new value against the row limit and the minimum-reads rule; a
        // rejection restores the old value.
        if (!validarCantidadControladaNoSuperaCantidadAControlar(cantControladaActual, row, desdeLectorBarras)) {
            cantidadControladaAnterior = null;
            return;
        }

        //Determina si el ítem es trazable
        inicializarTrazabilidad(iv);

        if (iv.isTrazable()) {

            BigDecimal cantAControlar = row.getCantidadControlada();

            //Desde el lector la grilla todavía no tiene la unidad leída, se suma 1
            if (desdeLectorBarras) {
                cantAControlar = cantAControlar.add(BigDecimal.ONE);
            }

            // Stored on the item before the traceability request is published.
            iv.setCantidadControladaTemporal(cantAControlar);

            pedirTrazabilidadPorCadaCarga(iv, row.getDatosTrazabilidad(), desdeLectorBarras, trazabilidadYaCargada);
        }

        if (desdeLectorBarras) {
            SoundsUtils.emitirBeep(true);
        }

        // Recomputed after the traceability step, since a traceable item may now carry a positive
        // current quantity that replaces the row value.
        cantControladaActual = calcularCantidadControladaActual(iv, row, desdeLectorBarras);
        if (cantControladaActual == null )
            return;

        // Second check on the recomputed value; this rejection does not reset the previous value.
        if (!validarCantidadControladaNoSuperaCantidadAControlar(cantControladaActual, row, desdeLectorBarras)) {
            return;
        }
        actualizarGrilla(row, cantControladaActual);
        
        if (desdeLectorBarras) {
            // After a scan the count cell is selected again so the next read lands on it.
            selectCell(row, "cantidadControlada");
        }
    }

    private boolean validarCantidadMinimaPorCodigoBarras(boolean desdeLectorBarras, BigDecimal cantControladaActual, ItemValor iv) {

        boolean esValidaUnidadesAControlar;
        
        // Scans always pass, and so do a disabled rule (0), setting the count to 0, a previous
        // value already at the minimum, and items with no product or a blank barcode. Example with
        // a minimum of 2: after one scan (previous 1), typing 3 is rejected; after two scans it is
        // allowed.
        if (desdeLectorBarras) {
            esValidaUnidadesAControlar = true;
        } else if (cantidadMinimaUnidadesAControlarPorCodBarras == 0) { 
            esValidaUnidadesAControlar = true;
        } else if (cantControladaActual.intValue() == 0) {
            esValidaUnidadesAControlar = true;
        } else if (cantidadControladaAnterior.intValue() >= cantidadMinimaUnidadesAControlarPorCodBarras) {
            esValidaUnidadesAControlar = true;
        } else if (iv.getProducto() == null) {
            esValidaUnidadesAControlar = true;
        } else if (StringUtils.isBlank(iv.getProducto().getCodigoBarra())) {
            esValidaUnidadesAControlar = true;
        } else {
            esValidaUnidadesAControlar = false;
        }
            
        return esValidaUnidadesAControlar;
    }    
    
    private void actualizarGrilla(ControlMercaderiaGridRow processingRow, BigDecimal cantControladaActual) {

        // Sum of the earlier accumulated control of every item in the row, with nulls treated as
        // zero.
        BigDecimal totalYaControlado = processingRow.getItems().stream()
                .map(item -> item.getCantidadControlada() != null ? item.getCantidadControlada() : BigDecimal.ZERO)
                .reduce(BigDecimal.ZERO, BigDecimal::add);

        // Pendiente = lo que queda por controlar en la fila (cantidad - ya controlado - control actual).
        BigDecimal cantidadPendiente = processingRow.getCantidad().subtract(totalYaControlado).subtract(cantControladaActual);

        processingRow.setCantidadControlada(cantControladaActual);
        processingRow.setCantidadPendiente(cantidadPendiente.max(BigDecimal.ZERO));
        
        searchGrid.updateRow(processingRow);
    }    
    
    private BigDecimal calcularCantidadControladaActual(ItemValor iv, ControlMercaderiaGridRow processingRow, boolean desdeLectorBarras) {

        // Traceable items use their current controlled quantity when it is positive and the row
        // value otherwise.
        if (iv.isTrazable()) {
            // Si es trazable y tiene una cantidad controlada actual positiva se usa esa; si no, la de la fila.
            if (BigDecimalUtils.positive(iv.getCantidadControladaActual())) {
                return iv.getCantidadControladaActual();
            } else {
                return processingRow.getCantidadControlada();
            }            
        } 

       // Non-traceable items add the scanned unit to the row value on a read and use the row value
       // as it is for typed edits.
       return desdeLectorBarras ? BigDecimal.ONE.add(processingRow.getCantidadControlada()) : processingRow.getCantidadControlada(); 
    }
    
    private void inicializarTrazabilidad(ItemValor iv) {
        
        try {
            IPrototipoCoreManager protMan = getValorManager().getPrototipoCoreManager();
            TipoOperacion tipoOperacion = getOperacionOriginal().getTipoOperacion();
            // The check's result is read back through iv.isTrazable(); it always uses the first
            // operation's type, not the item's own operation.
            protMan.isProductoTrazable(iv,tipoOperacion,iv.getValor().getSubTipoValor());                
            if (!iv.isTrazable()) {
                // If the item is not traceable, the check runs again with the definitive type that
                // matches a temporary one.
                TipoOperacion tipoOperacionDef = obtenerTipoOperacionDefinitiva(tipoOperacion);
                if (tipoOperacionDef != null) {
                    protMan.isProductoTrazable(iv,tipoOperacionDef,iv.getValor().getSubTipoValor());
                }
            }
        } catch (Exception e) {
            // Errors are only logged, so the item's traceable flag stays as the checks left it.
            logger.error("Error de inicialización de trazabilidad", e);
        }                
    }
    
    private TipoOperacion obtenerTipoOperacionDefinitiva(TipoOperacion tipoOperacion) {
        
        Long idTipoOperacion = null;
        
        // Each temporary type maps to its definitive type; any other type returns null and gets no
        // second check.
        if (tipoOperacion.getId().equals(TipoOperacion.ID_VENTA_CON_TICKET_TEMPORAL)) {
            idTipoOperacion = TipoOperacion.ID_VENTA_CON_TICKET_POS;
        } else if (tipoOperacion.getId().equals(TipoOperacion.ID_VENTA_CON_FACTURA_POS_TEMPORAL)) {
            idTipoOperacion = TipoOperacion.ID_VENTA_CON_FACTURA_POS;
        } else if (tipoOperacion.getId().equals(TipoOperacion.ID_VENTA_CON_FACTURA_MIPYME_TEMPORAL)) {
            idTipoOperacion = TipoOperacion.ID_VENTA_CON_FACTURA_MIPYME;
        } else if (tipoOperacion.getId().equals(TipoOperacion.ID_NOTA_DE_CREDITO_POS_TEMPORAL)) {
            idTipoOperacion = TipoOperacion.ID_NOTA_DE_CREDITO_POS;
        } else if (tipoOperacion.getId().equals(TipoOperacion.ID_NOTA_DE_CREDITO_MIPYME_TEMPORAL)) {
            idTipoOperacion = TipoOperacion.ID_NOTA_DE_CREDITO_MIPYME;
        } else if (tipoOperacion.getId().equals(TipoOperacion.ID_POS_EMITIR_REMITO_TEMPORAL)) {
            idTipoOperacion = TipoOperacion.ID_EMITIR_REMITO;
        } else if (tipoOperacion.getId().equals(TipoOperacion.ID_EMITIR_VALE_TEMPORAL)) {
            idTipoOperacion = TipoOperacion.ID_EMITIR_VALE;
        } else if (tipoOperacion.getId().equals(TipoOperacion.ID_EMITIR_TRANSFERENCIA_SUCURSAL_TEMPORAL)) {
            idTipoOperacion = TipoOperacion.ID_EMITIR_TRANSFERENCIA_SUCURSAL;
        }
        
        if (idTipoOperacion != null) {
            // Looked up through the operation type manager by the mapped id.
            return getOperacionManager().getTipoOperacionManager().findById(idTipoOperacion);
        } 
        
        return null;        
    }
            
    private boolean validarCantidadControladaNoSuperaCantidadAControlar(BigDecimal cantControladaActual, ControlMercaderiaGridRow row, boolean desdeLectorBarras) {

        ItemValor iv = row.getItemValor();
        // The limit is the row cantidad minus the earlier control of all its items. Example: 10
        // with 4 earlier allows at most 6, so 7 is rejected.
        BigDecimal totalYaControlado = row.getItems().stream()
                .map(item -> item.getCantidadControlada() != null ? item.getCantidadControlada() : BigDecimal.ZERO)
                .reduce(BigDecimal.ZERO, BigDecimal::add);
        BigDecimal cantidadAControlar = row.getCantidad().subtract(totalYaControlado);
        boolean esValidaUnidadesAControlar = validarCantidadMinimaPorCodigoBarras(desdeLectorBarras, cantControladaActual, iv);
        
        if (!esValidaUnidadesAControlar || !BigDecimalUtils.lowerOrEquals(cantControladaActual, cantidadAControlar)) {
        	String textError = "No se permite ingresar mayor cantidad de unidades";
        	// A failed minimum-reads rule replaces the default message with one that uses the
        	// configured count, worded separately for a minimum of 1.
        	if (!esValidaUnidadesAControlar) {
        		if (cantidadMinimaUnidadesAControlarPorCodBarras == 1) {
        			textError = "La primer unidad debe ser ingresada por el lector de código de barras";
        		} else {
        			textError = "Las primeras " + cantidadMinimaUnidadesAControlarPorCodBarras + " unidades deben ser ingresadas por el lector de código de barras";
        		}
		    }
		    SoundsUtils.emitirBeep();
		    EscapeDialog.openWarning("Error en cantidades", textError, 0, desdeLectorBarras, getShell());
        	// Restores the previous value in the row and refreshes the grid and the title.
        	row.setCantidadControlada(cantidadControladaAnterior);
		    searchGrid.updateRow(row);
            if (desdeLectorBarras) {
                selectCell(row, "cantidadControlada");
            }
            this.getShell().setText(MessagesManager.tra("@@UnidadesControladas", Integer.toString(getCantidadControlada()), Integer.toString(cantidadTotalAControlar)) + titleSuffix);
            return false;
        } 
        
        return true;
    }
    
    private void pedirTrazabilidadPorCadaCarga(ItemValor iv, DatosTrazabilidad datosTrazabilidadEscaneados, boolean desdeLectorBarras, boolean trazabilidadYaTrazada) {
    	boolean soloInvalidos = false;
        if (isRescate) {
            logger.info("Rescate: muestra prototipos nuevos o invalidos");
            soloInvalidos = true;
        }
        ItemValor item = null;
        ItemValor itemCompOriginal = null;
        // Only items that pass the item manager's validity check can trigger a request.
        if ( this.getItemValorManager().isValid(iv) )
        {            
            Operacion operacionDelItem = getOperacionDeItemValor(iv);
            TipoOperacion tipoOperacionOriginal = operacionDelItem.getTipoOperacion();
            // The item's operation type is swapped for the request and restored afterwards.
            TipoOperacion tipoOperacionParaPedirTz = obtenerTipoOperacionParaPedirTz(operacionDelItem);
            operacionDelItem.setTipoOperacion(tipoOperacionParaPedirTz);
            ItemValor ivVta = getItemValorManager().obtenerItemComprobanteVale(iv);
            // When the item has a linked vale item and some quantity under vale, the request
            // targets the vale item and passes the original as its comprobante item.
            if (ivVta != null) {
                
                int cantConVale = getItemValorManager().calcularCantidadConVale(iv).intValue();
                
                if (cantConVale > 0) {
                    item = ivVta;
                    itemCompOriginal = iv;
                }
            } else {
                // Without a linked vale item, the item itself is requested only when it has
                // quantity under vale.
                int cantConVale = getItemValorManager().calcularCantidadConVale(iv).intValue();
                if (cantConVale > 0) {
                    item = iv;
                }
            }
            
            // Nothing is published when no item qualifies or the traceability is already loaded;
            // the event forces the traceability dialog to open.
            if (item != null && !trazabilidadYaTrazada) {
                TrazabilidadLoteItemValorSelection tzEvent = new TrazabilidadLoteItemValorSelection(operacionDelItem, item, datosTrazabilidadEscaneados, Arrays.asList(item), itemCompOriginal != null ? Arrays.asList(itemCompOriginal) : null, true, desdeLectorBarras);
                tzEvent.setForzarApertura(true);
                Publisher.pushEvent(tzEvent);
            }
            operacionDelItem.setTipoOperacion(tipoOperacionOriginal);
        }
    }

    private TipoOperacion obtenerTipoOperacionParaPedirTz(Operacion operacionOrigen) {                                        
        List<TipoOperacion> tiposOperacionesPosibles = tipoOperacionVentaProvider.getOperacionesPosibles(operacionOrigen.getComprobante());
        // The possible type is used only when exactly one is returned; null, empty or several keep
        // the operation's own type.
        boolean sonDistintasOperacionesOrigenYParaPedirTz = tiposOperacionesPosibles != null && tiposOperacionesPosibles.size() == 1;
        return sonDistintasOperacionesOrigenYParaPedirTz ? tiposOperacionesPosibles.get(0) : operacionOrigen.getTipoOperacion();
    }

    /** Productos distintos de los items (el del primer item de cada grupo), para el prefetch de códigos. */
    static List<Producto> productosDistintos(Map<Long, List<ItemValor>> itemsPorProducto) {
        // Each group list is non-empty, since getRowList creates a list only when adding an item.
        List<Producto> productos = new ArrayList<>(itemsPorProducto.size());
        for (List<ItemValor> items : itemsPorProducto.values()) {
            productos.add(items.get(0).getProducto());
        }
        return productos;
    }

    protected List<ControlMercaderiaGridRow> getRowList(List<Operacion> ops) {
        Map<Long, List<ItemValor>> porProducto = new LinkedHashMap<>();
        for (Operacion op : ops) {
            for (ItemValor itemValor : op.getComprobante().getItemsValor()) {
                // Items already fully controlled are left out. Example: cantidad 5 with 5
                // controlled is skipped; 5 with 3 controlled, or with no control, is loaded.
                if (itemValor.getCantidadControlada() != null &&
                    !BigDecimalUtils.biggerThan(itemValor.getCantidad(), itemValor.getCantidadControlada())) {
                    continue;
                }
                // Each loaded item is flagged, and its additional data and trace events are loaded
                // through the operation manager.
                itemValor.setCargadoDesdeControlMercaderia(true);
                getOperacionManager().initialize(itemValor, itemValor.getDatosAdicionales());
                getOperacionManager().initialize(itemValor, itemValor.getEventosTrazabilidad());
                
                // Grouped by product id in first-seen order across all operations, so one row can
                // mix comprobantes.
                porProducto.computeIfAbsent(itemValor.getProducto().getId(), k -> new ArrayList<>()).add(itemValor);
            }
        }
        // Prefetch en lote de los códigos de barras habilitados de todos los productos de esta carga.
        codBarrasHabilitados.addAll(getProductoManager().getCodigosHabilitadosEnLote(productosDistintos(porProducto), getNodoSesion(), TipoCodigo.ID_BARRAS));

        // Reducciones compuestas por producto: las de las notas de crédito en curso (ncReductions) y las de los
        // vales (valeReductions). Para un mismo comprobante, la del vale reemplaza a la de la NC.
        Map<Long, Map<ValorBase, BigDecimal>> valeReductions = buildValeReductions(ops);
        List<ControlMercaderiaGridRow> lista = new ArrayList<>();
        for (List<ItemValor> items : porProducto.values()) {
            Long productId = items.get(0).getProducto().getId();
            Map<ValorBase, BigDecimal> ncRed = ncReductions.getOrDefault(productId, Collections.emptyMap());
            Map<ValorBase, BigDecimal> valeRed = valeReductions.getOrDefault(productId, Collections.emptyMap());
            Map<ValorBase, BigDecimal> reductions;
            // With no vale reductions the NC map is used as it is; otherwise a new map is built so
            // ncReductions itself is never changed.
            if (valeRed.isEmpty()) {
                reductions = ncRed;
            } else {
                reductions = new LinkedHashMap<>(ncRed);
                reductions.putAll(valeRed);
            }
            ControlMercaderiaGridRow row = new ControlMercaderiaGridRow(items, reductions);
            lista.add(row);
        }
        return lista;
    }

    /**
     * {productId -> {vale -> unidades}}: unidades de los vales POS de las operaciones (OperacionValor no comprobante
     * con tipo de valor vale POS). Las unidades de un mismo producto y vale se suman.
     */
    private Map<Long, Map<ValorBase, BigDecimal>> buildValeReductions(List<Operacion> ops) {
        Map<Long, Map<ValorBase, BigDecimal>> result = new LinkedHashMap<>();
        for (Operacion op : ops) {
            for (OperacionValor ov : op.getOperacionesValor()) {
                Valor vale = ov.getValor();
                // Only non-comprobante values of the POS vale type count; their items are loaded
                // first.
                if (!ov.getComprobante() && TipoValorBase.ID_VALE_POS.equals(vale.getTipoValor().getId())) {
                    getValorManager().initialize(vale, vale.getItemsValor());
                    for (ItemValor ivVale : vale.getItemsValor()) {
                        BigDecimal cant = ivVale.getCantidad() != null ? ivVale.getCantidad() : BigDecimal.ZERO;
                        // Null and zero quantities are skipped; merge adds up lines of the same
                        // product and vale, so lines of 2 and 3 give 5.
                        if (BigDecimalUtils.nonZero(cant)) {
                            Long productId = ivVale.getProducto().getId();
                            result.computeIfAbsent(productId, k -> new LinkedHashMap<>()).merge(vale, cant, BigDecimal::add);
                        }
                    }
                }
            }
        }
        return result;
    }
    
    private DatamatrixKeyListener agregarControlTrazabilidad() {
        // Created only when the shared listener is null; activateCaptureMode sets it to null
        // first, so each capture session gets a fresh one.
        if (datamatrixKeyListener == null) {
            datamatrixKeyListener = new DatamatrixKeyListener(new IDatamatrixReaderCallback() {
                public void done(DatosTrazabilidad datos) {
                    logger.debug("ControlMercaderiaDialog.datamatrixKeyListener.done(datos=" + datos + ")");
                    Display.getDefault().syncExec(new Runnable() {
                        public void run() {
                            // A datamatrix read needs a GTIN, which is turned into a barcode
                            // before the search; the grid work runs on the SWT UI thread through
                            // syncExec.
                            if (datos != null && datos.gtin != null) {
                                String codBarras = datos.getBarCodeFromGtin();
                                buscarProductoYsetearCantidadYDatosTz(datos, codBarras);
                            }
                        }
                    });
                    // Every callback ends capture mode, whether the read succeeded or failed.
                    activateCaptureMode(false);
                }
                
                public void failed(String data) {
                    logger.debug("ControlMercaderiaDialog.datamatrixKeyListener.failed(data=" + data + ")");
                    activateCaptureMode(false);
                }
                
                public void done(String codBarra) {
                    logger.debug("ControlMercaderiaDialog.datamatrixKeyListener.done(data=" + codBarra + ")");                
                    Display.getDefault().syncExec(new Runnable() {
                        public void run() {
                            buscarProductoYsetearCantidadYDatosTz(null, codBarra);
                            // Clearing returnControl means that ending capture mode does not move
                            // focus back, so focus stays on the grid set by the search.
                            returnControl = null;
                            cantidadControladaAnterior = null;
                        }
                    });
                    activateCaptureMode(false);
                }                               
            },"ControlMercaderiaDialog");                        
        }

        return datamatrixKeyListener;
    }        

    private Producto existeProducto(String codBarras) {
        // Exact, case-sensitive match against the prefetched codes, returning the first hit.
        for (ProductoCodigo pc : codBarrasHabilitados) {
            if (pc.getCodigo().equals(codBarras)) {
                logger.info("Se encontro el producto en la lista pre-cargada");
                return (Producto)pc.getProducto();                
            }
        }
        
        return null;
    }
    
    private void buscarProductoYsetearCantidadYDatosTz(DatosTrazabilidad tz, String codBarras) {
        Producto producto  = existeProducto(codBarras);

        if (producto == null) { 
        	// If the code is not in the prefetched list, the product manager is searched and the
        	// first match is used.
        	List<Producto> productos = getProductoManager().findEnabledByCode(codBarras, getNodoSesion(), null, ProductoDAOHelper.TIPO_BUSQUEDA_PRODUCTOS.COMPRA, false);
        	producto = productos.stream().findFirst().orElse(null);        	
        }
        
        if (producto == null) {            
            SoundsUtils.emitirBeep();
            EscapeDialog.openWarning("Lectura código de barras", "No se encontraron productos para el código\n" + codBarras, 0, true, getShell());
            searchGrid.forceFocus();
        } else {
            // Solo suma una unidad si el producto coincide con alguna fila
            for (ControlMercaderiaGridRow row : searchGrid.getRows()) {
                if (row.getProducto().getId().equals(producto.getId())) {
                    // The previous value is the row's current count, so validation sees the
                    // scanned unit as a change of one.
                    cantidadControladaAnterior = row.getCantidadControlada();
                    // Only the first row with the product's id gets the unit.
                    sumarUnoCantidadControladaSeteandoDatosTz(row, tz, codBarras);
                    this.getShell().setText(MessagesManager.tra("@@UnidadesControladas", Integer.toString(getCantidadControlada()), Integer.toString(cantidadTotalAControlar)) + titleSuffix);
                    searchGrid.forceFocus();
                    return;
                }
            }
            // Producto no encontrado en ninguna fila: informa al usuario, no crea filas nuevas
            SoundsUtils.emitirBeep();
            // A product with no row is rejected; rows are never added here.
            EscapeDialog.openWarning("Producto nuevo", "No se permite ingresar productos nuevos\n" + producto.getDescripcion(), 0, true, getShell());
            searchGrid.forceFocus();
        }
    }
       
    private void setTotalAControlar() {
        int cant = 0;
        for (ControlMercaderiaGridRow row : searchGrid.getRows()) {
            // Las filas con cantidad negativa no suman.
            cant += BigDecimalUtils.max(row.getCantidad(), BigDecimal.ZERO).intValue();
        }

        cantidadTotalAControlar = cant;
    }
    
    private int getCantidadControlada() {
        int cant = 0;
        for (ControlMercaderiaGridRow row : searchGrid.getRows()) {
            // Fractions of each row's count are dropped before summing.
            cant += row.getCantidadControlada().intValue();
        }

        return cant;
    }
    
    private void activateCaptureMode(boolean activar) {
        Display.getDefault().syncExec(new Runnable() {
            public void run() {
                // Turning capture on discards any existing listener, remembers the focused
                // control, focuses the hidden capture control and attaches a new listener.
                if (activar) {
                    if (datamatrixKeyListener != null) {
                        captureControl.removeKeyListener(datamatrixKeyListener);                                    
                        datamatrixKeyListener.dispose();
                        datamatrixKeyListener = null;
                    }
                    captureControl.setVisible(true);
                    returnControl = RCPUtils.getFocusControl();
                    captureControl.setFocus();
                    captureControl.addKeyListener(agregarControlTrazabilidad());                
                } else {
                    //return focus al anterior
                    if (returnControl != null && !returnControl.isDisposed()) {
                        returnControl.setFocus();
                        returnControl = null;
                    }                                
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
    
    private void crearCaptureControl(Composite composite) {     
        captureControl = new Composite(composite, SWT.NONE);
        captureControl.setFont(ApplicationConfigurations.FONT_SMALL);        
        captureControl.setBackground(GUIHelper.COLOR_LIGHT_GREEN);                
        captureControl.setData("Capturador de teclas");
        GridData gd = new GridData();
        // Kept 2x2 pixels and hidden, so it can hold focus without showing in the layout.
        gd.heightHint = 2;
        gd.widthHint = 2;
        captureControl.setLayoutData(gd);                
        captureControl.setVisible(false);
    }    
      
    private void sumarUnoCantidadControladaSeteandoDatosTz(ControlMercaderiaGridRow row, DatosTrazabilidad tz, String codBarras) {
        // Scanned traceability data is kept on the row only when present; the scan path always
        // passes false for traceability already loaded.
        if (tz != null) {
            row.setDatosTrazabilidad(tz);
        }
        
        validarCantidadPedirTrazabilidadYActualizarCantidadControlada(row, true, false);
    }                       

    @Override
    protected void resolveCustomButtonPressed(int buttonId) {
        if (buttonId == BUTTON_ID_INDIVIDUAL) {
            // Sets the individual code only for this press; if okPressed left the dialog open, the
            // mass code is restored so a later F10 confirms as mass.
            this.pendingReturnCode = RETURN_INDIVIDUAL;
            okPressed();
            if (getShell() != null && !getShell().isDisposed()) {
                this.pendingReturnCode = RETURN_CMT;
            }
        }
    }

    private static boolean esOrigenIndividual(PostCMPOrigen origen) {
        // Both individual origins, with and without Ctrl, count as individual.
        return PostCMPOrigen.INDIVIDUAL.equals(origen) || PostCMPOrigen.INDIVIDUAL_F10.equals(origen);
    }

    @Override
    protected void createConfirmButton(Composite parent) {
        // INDIVIDUAL uses Ctrl+F10 for individual confirmation, INDIVIDUAL_F10 uses plain F10, and
        // every other origin shows mass confirmation on F10.
        if (PostCMPOrigen.INDIVIDUAL.equals(this.origen)) {
            this.confirmButton = createFTPosButton(parent, 0, "@@IndividualConfirmation", "cF10", SWT.CTRL, SWT.F10, false);
        } else if (PostCMPOrigen.INDIVIDUAL_F10.equals(this.origen)) {
            this.confirmButton = createFTPosButton(parent, 0, "@@IndividualConfirmation", "F10", SWT.NONE, SWT.F10, false);
        } else {
            this.confirmButton = createFTPosButton(parent, 0, "@@MassConfirmation", "F10", SWT.NONE, SWT.F10, false);
        }
        this.confirmButton.setResizable(true);
    }

    @Override
    protected void createCustomButtonsForButtonBar(Composite parent) {
        // Only AMBOS adds a second Ctrl+F10 individual button, handled by
        // resolveCustomButtonPressed.
        if (PostCMPOrigen.AMBOS.equals(this.origen)) {
            createFTPosButton(parent, BUTTON_ID_INDIVIDUAL, "@@IndividualConfirmation", "cF10", SWT.CTRL, SWT.F10, false)
                    .setResizable(true);
        }
    }

    protected List<Operacion> getOperaciones() {
        return operaciones;
    }

    protected List<ControlMercaderiaGridRow> getGridRows() {
        return searchGrid.getGridRows();
    }

    protected void closeOk() {
        // The code chosen by origin or by the individual button becomes the dialog's return code.
        setReturnCode(pendingReturnCode);
        close();
    }

    public boolean isOk() {
        int code = getReturnCode();
        return code == RETURN_CMT || code == RETURN_INDIVIDUAL;
    }

    public List<Operacion> getOperacionesResultado() {
        // Returns the live list, not a copy.
        return operacionesResultado;
    }

    /**
     * Alinea por índice con la lista devuelta por getOperacionesResultado() las operaciones originales que el caller
     * debe marcar como ignoradas. Si ambas listas no tienen el mismo tamaño no hay alineación uno-a-uno y cada
     * resultado queda con un slot null.
     */
    public List<Operacion> getOriginalesAIgnorarPorResultado() {
        return alinearOriginalesAIgnorar(operaciones, operacionesResultado, operacionesAIgnorar);
    }

    static List<Operacion> alinearOriginalesAIgnorar(List<Operacion> operaciones, List<Operacion> operacionesResultado, List<Operacion> operacionesAIgnorar) {
        List<Operacion> alineados = new ArrayList<>(operacionesResultado.size());
        // La alineación por índice vale solo cuando ambas listas tienen el mismo tamaño; si difieren, cada resultado
        // queda con slot null. Una original se incluye solo si la misma instancia está en operacionesAIgnorar.
        boolean alineadas = operaciones.size() == operacionesResultado.size();
        for (int i = 0; i < operacionesResultado.size(); i++) {
            Operacion original = alineadas ? operaciones.get(i) : null;
            alineados.add(original != null && contieneMismaInstancia(operacionesAIgnorar, original) ? original : null);
        }
        return alineados;
    }

    private static boolean contieneMismaInstancia(List<Operacion> lista, Operacion buscada) {
        for (Operacion op : lista) {
            // Compared by reference, so an equal but different operation does not match.
            if (op == buscada) return true;
        }
        return false;
    }

    public Operacion getOperacionResultado() {
        // First result, or null when nothing was confirmed.
        return operacionesResultado.isEmpty() ? null : operacionesResultado.get(0);
    }

    public Operacion getOperacionOriginal() {
        return getOperacion();
    }
    
    public boolean isIgnorarOperacionOriginal() {
        // True when any original was ignored; always true after a full canasto confirmation.
        return !operacionesAIgnorar.isEmpty();
    }    
    
    public void selectCell(ControlMercaderiaGridRow row, String property) {
        this.searchGrid.selectCell(row,property);
    }
    
    public GridAnnotatedBuilder<ControlMercaderiaGridRow> getControlMercaderiaSearchGrid() {
        return this.searchGrid;
    }
       
}
