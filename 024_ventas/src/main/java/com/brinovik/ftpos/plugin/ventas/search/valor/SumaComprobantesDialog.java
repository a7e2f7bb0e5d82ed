/*
 * Shows temporary receipts in a search grid beside a totals grid. The operator picks receipts,
 * with keys 1 to 9 selecting the first N rows, and types the "abona con" amount on the cash row.
 * getOperacionSuma then builds and saves one operation that gathers the chosen receipts and their
 * payment forms. Before showing the dialog it sets the data provider's filter, with cantidad at 20
 * and a list of excluded operation types. That list is resolved once and kept in a static field.
 * The F5 button moves focus back and forth between the two grids, and focusInComprobantes records
 * which grid currently has it.
 */
package com.brinovik.ftpos.plugin.ventas.search.valor;

import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.commons.controls.FTPosButton;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.gestion.entidad.modelo.EntidadRelacion;
import com.brinovik.ftpos.gestion.entidad.sucursal.modelo.Caja;
import com.brinovik.ftpos.gestion.entidad.sucursal.modelo.PuestoVentaThin;
import com.brinovik.ftpos.gestion.manager.IPuestoVentaManager;
import com.brinovik.ftpos.grid.GridAnnotatedBuilder;
import com.brinovik.ftpos.grid.event.ConfirmRowSelectionKeyEvent;
import com.brinovik.ftpos.grid.event.ConfirmRowSelectionKeyEventListener;
import com.brinovik.ftpos.grid.exception.InvalidGridException;
import com.brinovik.ftpos.operacion.manager.ITipoOperacionManager;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.operaciones.modelo.OperacionValor;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion;
import com.brinovik.ftpos.plugin.ventas.model.TipoOperacionVentaProvider;
import com.brinovik.ftpos.usuario.manager.IFTPosUsuarioManager;
import com.brinovik.ftpos.valores.formaPago.modelo.AbstractFormaDePago;
import com.brinovik.ftpos.valores.tipoValor.modelo.SubTipoValor;
import com.brinovik.ftpos.valores.tipoValor.modelo.TipoValor;
import com.brinovik.ftweb.domain.gestion.IEntidadManager;
import com.brinovik.ftweb.domain.manager.IBasicReadOnlyManager;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.lang.CharUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class SumaComprobantesDialog<ROW extends ComprobanteTemporalSearchGridRow> extends ComprobanteTemporalSearchDialog<ROW> {

    private GridAnnotatedBuilder<SumaComprobantesGridRow> gridSumaTickets;
    /**
     * Button id handled in resolveCustomButtonPressed. Any other id is passed to the superclass.
     */
    public static final int ID_TOGGLE_GRIDS = 1099;
    private FTPosButton toggleGridsButton;
    private boolean focusInComprobantes;
    /**
     * Static cache shared by every instance of the dialog. Once
     * obtenerListaTipoOperacionesAExcluir has filled it, it is never rebuilt.
     */
    private static List<TipoOperacion> listaExcluirOperaciones;

    public SumaComprobantesDialog(Shell parentShell, ICoreManager coreManager, IPuestoVentaManager puestoVentaManager,
                                  IFTPosUsuarioManager usuarioManager, PuestoVentaThin puestoVenta, List<SubTipoValor> subTiposValor,
                                  TipoOperacionVentaProvider tipoOperacionProvider, ILocalSession localSession, IEntidadManager<Caja, EntidadRelacion> cajaManager) {
        super(parentShell, coreManager, puestoVentaManager, usuarioManager, puestoVenta, subTiposValor, tipoOperacionProvider, localSession, cajaManager);
        // The dialog closes when confirmed, hides the filter area and searches as soon as it is
        // created.
        this.setCloseOnConfirm(true);
        this.setShowFilterArea(false);
        this.setSearchOnCreate(true);

        this.toggleGridsButton = null;
        this.focusInComprobantes = true;

        this.setWindowTitle("@@SumaComprobantes");

        // No aplicar filtrado por caja.
        getDataAsyncProvider().getFilter().put("cajas", null);
    }

    /**
     * Same setup as the first constructor but with an explicit row class. This one does not put a
     * null "cajas" entry into the filter.
     */
    public SumaComprobantesDialog(Class<ROW> gridClass,
                                  Shell parentShell, ICoreManager coreManager, IPuestoVentaManager puestoVentaManager,
                                  IFTPosUsuarioManager usuarioManager, PuestoVentaThin puestoVenta, List<SubTipoValor> subTiposValor,
                                  TipoOperacionVentaProvider tipoOperacionProvider, ILocalSession localSession, IEntidadManager<Caja, EntidadRelacion> cajaManager) {
        super(gridClass, parentShell, coreManager, puestoVentaManager, usuarioManager, puestoVenta, subTiposValor, tipoOperacionProvider, localSession, cajaManager);
        this.setCloseOnConfirm(true);
        this.setShowFilterArea(false);
        this.setSearchOnCreate(true);

        this.toggleGridsButton = null;
        this.focusInComprobantes = true;

        this.setWindowTitle("@@SumaComprobantes");
    }

    @Override
    protected void createGridTotales(Composite totalesArea) throws InvalidGridException {
        // Totals rows come from crearRowTotales, so every row in this grid is a
        // SumaComprobantesGridRow, which billeteRow relies on.
        gridSumaTickets = new GridAnnotatedBuilder<>(totalesArea, SumaComprobantesGridRow.class);
        gridSumaTickets.build();
    }

    @Override
    protected int[] anchosDelFooter() {
        return new int[]{6, 4, 5};
    }

    @Override
    protected void createButtonsForButtonBar(Composite buttonBar) {
        // Created before confirm and cancel. The F5 key triggers it.
        toggleGridsButton = this.createFTPosButton(buttonBar, ID_TOGGLE_GRIDS, "@@IrATotales", "F5", 0, SWT.F5);
        this.createConfirmButton(buttonBar);
        this.createCancelButton(buttonBar);
    }

    @Override
    protected void resolveCustomButtonPressed(int buttonId) {
        if (buttonId == ID_TOGGLE_GRIDS) {
            // Each press flips the flag, then sets the label to the opposite target and moves
            // focus to the matching grid.
            this.focusInComprobantes = !this.focusInComprobantes;
            if (this.focusInComprobantes) {
                this.toggleGridsButton.changeText("@@IrATotales");
                this.focoTickets();
            } else {
                this.toggleGridsButton.changeText("@@GoToGrid");
                this.focoEnAbonaCon();
            }
        } else {
            super.resolveCustomButtonPressed(buttonId);
        }
    }

    /**
     * Clears the totals selection so only one grid shows a selected cell. Selects row 0 when
     * there are rows.
     */
    protected void focoTickets() {
        this.gridSumaTickets.selectCell(null);
        this.searchGrid.forceFocus();
        if (!this.getRows().isEmpty()) this.searchGrid.selectCell(this.getRows().get(0));
    }

    protected void addMouseListener() {
        // no hace nada
    }

    protected void addConfirmRowSelectionKeyEventListener() {
        // Confirming a row from the keyboard does not close the dialog. It sends focus to the
        // abona-con cell so the amount can be typed next.
        this.searchGrid.addConfirmRowSelectionKeyEventListener(new ConfirmRowSelectionKeyEventListener<ROW>() {

            @Override
            public void rowSelected(ConfirmRowSelectionKeyEvent<ROW> event) {
                focoEnAbonaCon();
            }

        });
    }

    @Override
    protected ComprobanteTemporalTotalesGridRow crearRowTotales(String concepto, BigDecimal monto) {
        return new SumaComprobantesGridRow(concepto, monto);
    }

    @Override
    protected ComprobanteTemporalTotalesGridRow crearRowTotales(TipoValor tipoValor, BigDecimal monto) {
        return new SumaComprobantesGridRow(tipoValor, monto);
    }

    @Override
    protected void setTotalesRows(List<? extends ComprobanteTemporalTotalesGridRow> rows) {
        this.gridSumaTickets.setGridRows(rows);
    }

    @Override
    protected void addListeners() {
        super.addListeners();
        // Digit listeners are added after the superclass listeners.
        this.addNumberListeners();
    }

    private void addNumberListeners() {
        // Installed from the shell through addKeyListenerRecursive, and it reacts on key release.
        addKeyListenerRecursive(getShell(), new KeyAdapter() {

            @Override
            public void keyReleased(KeyEvent e) {
                // Only '1' to '9' count, so '0' is ignored. CharUtils.toIntValue turns '3' into 3
                // before it is passed on.
                if (e.character >= '1' && e.character <= '9') {
                    // Notificar qué cantidad se seleccionó.
                    logger.trace(new StringBuilder("Presionó tecla '").append(e.character).append("'").append(" — seleccionó primeros ").append(CharUtils.toIntValue(e.character)).append(" comprobantes").toString());

                    // Ejecutar selección de los primeros N tickets.
                    seleccionarPrimeros(CharUtils.toIntValue(e.character));

                    // Refrescar grilla.
                    searchGrid.refresh();
                }
            }

        });
    }

    /**
     * Selects the first cantidad rows and clears the rest, but never looks past the first 10 rows.
     * For example, with 12 rows and cantidad 3, rows 0 to 2 are selected, rows 3 to 9 are cleared,
     * and rows 10 and 11 keep their state. refreshTotales then recomputes the totals grid.
     */
    private void seleccionarPrimeros(int cantidad) {
        int i = 0;
        final int max = 10;

        for (ComprobanteTemporalSearchGridRow row : this.getRows()) {
            if (i < cantidad) row.setSelected(true);
            else row.setSelected(false);

            // The counter is pre-incremented, so the loop breaks right after handling the tenth
            // row (i becomes 10).
            if (++i >= max) break;
        }

        refreshTotales();
    }

    private void focoEnAbonaCon() {
        // Clears the search grid's selection first so that only one grid shows a selected cell.
        this.getSearchGrid().selectCell(null);
        this.gridSumaTickets.forceFocus();
        SumaComprobantesGridRow billeteRow = this.billeteRow();
        // If there is no cash row, the totals grid gets focus but no cell is selected.
        if (billeteRow != null) this.gridSumaTickets.selectCell(billeteRow, "abonaCon");
    }

    /**
     * Returns the first totals row whose value type is cash, or null if there is none.
     */
    private SumaComprobantesGridRow billeteRow() {
        for (SumaComprobantesGridRow row : this.gridSumaTickets.getRows()) {
            if (row.isBillete()) return row;
        }

        return null;
    }

    /**
     * Falls back to zero when the totals grid has no cash row.
     */
    private BigDecimal getAbonaCon() {
        SumaComprobantesGridRow billeteRow = this.billeteRow();
        if (billeteRow != null) return billeteRow.getAbonaCon();
        else return BigDecimal.ZERO;
    }

    @Override
    protected void seleccionNuevaRow() {
        super.seleccionNuevaRow();
    }

    /**
     * Entry point. It sets the filter, shows the dialog, and builds a summing operation only if
     * myShow returns at least one receipt. Exceptions from the managers propagate to the caller.
     */
    public void getOperacionSuma() throws Exception {

        // Both filter entries must be set before myShow, because that call runs the search.
        getDataAsyncProvider().getFilter().put("cantidad", "20");
        List<TipoOperacion> listaExcluirTipoOperaciones = obtenerListaTipoOperacionesAExcluir();
        getDataAsyncProvider().getFilter().put("tiposOperacionesExcluidos", listaExcluirTipoOperaciones);
        List<ROW> comprobantes = super.myShow();
        if (comprobantes.size() > 0) {
            // The new operation uses type ID_IMPRIMIR_SUMA_COMPROBANTES and takes its entity from
            // the first returned receipt's comprobante.
            TipoOperacion tOpSuma = coreManager.getOperacionManager().getTipoOperacionManager().findById(TipoOperacion.ID_IMPRIMIR_SUMA_COMPROBANTES);
            Operacion opSuma = coreManager.getOperacionManager().obtenerOperacion(tOpSuma, true);
            coreManager.getOperacionManager().setEntidadComprobante(opSuma, comprobantes.get(0).getOperacion().getComprobante().getEntidad());
            // Stores the cash row's abona-con value, or zero if there is no cash row.
            opSuma.getComprobante().setAbonaCon(getAbonaCon());
            for (ComprobanteTemporalSearchGridRow row : comprobantes) {
                Operacion operacion = row.getOperacion();
                // Each receipt's comprobante is added as a value, followed by its payment-form
                // values that pass the anulador check. Values that are not AbstractFormaDePago are
                // skipped.
                coreManager.getOperacionManager().addOperacionValor(opSuma, operacion.getComprobante());
                for (OperacionValor ov : operacion.getOperacionesValor()) {
                    if (ov.getValor() instanceof AbstractFormaDePago) {
                        boolean compAnulador = operacion.getComprobante().isAnulador();
                        boolean fdpAnuladora = ov.getValor().isAnulador();

                        // Si el comprobante es anulador, solo sus formas de pago anuladoras.
                        // En caso contrario, todas (las formas de pago del comprobante).
                        if (!compAnulador || (compAnulador && fdpAnuladora)) {
                            coreManager.getOperacionManager().addOperacionValor(opSuma, ov.getValor());
                        }
                    }
                }
            }

            // Concept values are recalculated only after every value has been added, and empty
            // concepts are removed before the save.
            coreManager.getConceptoManager().recalcularValoresConcepto(opSuma, opSuma.getComprobante());
            coreManager.getValorManager().eliminarConceptosVacios(opSuma.getComprobante());
            coreManager.getOperacionManager().save(opSuma, true, true, true);
        }
    }

    /**
     * Lazily resolves the fixed list of type ids through findById, casting the manager to
     * IBasicReadOnlyManager. Ids with no matching type are dropped by the nonNull filter, and the
     * result is cached in the static field.
     */
    private synchronized List<TipoOperacion> obtenerListaTipoOperacionesAExcluir() {
        if (listaExcluirOperaciones != null) return listaExcluirOperaciones;
        ITipoOperacionManager tipoOperacionManager = coreManager.getOperacionManager().getTipoOperacionManager();
        List<Long> listaIdTipoOperacion = Arrays.asList(
                TipoOperacion.ID_EMITIR_VALE,
                TipoOperacion.ID_EMITIR_VALE_TEMPORAL,
                TipoOperacion.ID_ENTREGAR_VALE,
                TipoOperacion.ID_RETIRAR_VALE,
                TipoOperacion.ID_EMITIR_EVENTO,
                TipoOperacion.ID_CFG_GENERAR_EVENTO_PREPARACION,
                TipoOperacion.ID_CFG_GENERAR_EVENTO_DEVOLUCION,
                TipoOperacion.ID_EMITIR_ENCARGO_A_CLIENTE,
                TipoOperacion.ID_EMITIR_ENCARGO_INTERNO,
                TipoOperacion.ID_EMITIR_ENCARGO_POR_DEMANDA_NO_SATISFECHA,
                TipoOperacion.ID_ANULAR_ENCARGO_CLIENTE,
                TipoOperacion.ID_ANULAR_ENCARGO_INTERNO,
                TipoOperacion.ID_PRESUPUESTO_INTERNO,
                TipoOperacion.ID_EMITIR_PRESUPUESTO,
                TipoOperacion.ID_IGNORAR_PRESUPUESTO,
                TipoOperacion.ID_EMITIR_PRESUPUESTO_TC,
                TipoOperacion.ID_EMITIR_PRESUPUESTO_LICITACION,
                TipoOperacion.ID_TOMAR_PRESUPUESTO,
                TipoOperacion.ID_TOMAR_PRESUPUESTO_INTERNO,
                TipoOperacion.ID_LIBERAR_PRESUPUESTO,
                TipoOperacion.ID_LIBERAR_PRESUPUESTO_INTERNO,
                TipoOperacion.ID_GENERAR_PRESUPUESTO_INTERNO
        );
        listaExcluirOperaciones = listaIdTipoOperacion.stream()
                .map(((IBasicReadOnlyManager<TipoOperacion>) tipoOperacionManager)::findById)
                .filter(Objects::nonNull).collect(Collectors.toList());
        return listaExcluirOperaciones;
    }

    protected void okPressed() {
        // Does not call the superclass. It queues the close on the UI thread and sets return code
        // 0, the JFace OK code, just before closing.
        Display.getDefault().asyncExec(new Runnable() {

            @Override
            public void run() {
                setReturnCode(0);
                close();
            }

        });
    }

}
