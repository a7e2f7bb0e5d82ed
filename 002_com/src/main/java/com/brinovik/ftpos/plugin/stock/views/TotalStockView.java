/*
 * Shows one of six kinds of stock totals as a table filling a single SWT view, with one grid field
 * per kind. Each setTotales method disposes the other five grids and builds its own grid on the
 * inherited parent composite if needed. It then swaps the grid's rows for rows wrapped around the
 * given items and refreshes. The grid fields are the only state the methods share: getActiveGrid
 * finds the live one, and clearActiveGrid empties the rows of each one ever built. A setter does
 * nothing until the parent composite exists and is not disposed.
 */
package com.brinovik.ftpos.plugin.stock.views;

import com.brinovik.ftpos.commons.views.ControlledView;
import com.brinovik.ftpos.grid.GridAnnotatedBuilder;
import com.brinovik.ftpos.grid.exception.InvalidGridException;
import com.brinovik.ftpos.plugin.stock.TotalesAjusteInventario;
import com.brinovik.ftpos.plugin.stock.TotalesConsultaMovimientos;
import com.brinovik.ftpos.plugin.stock.TotalesDiferenciaInventario;
import com.brinovik.ftpos.plugin.stock.TotalesInventario;
import com.brinovik.ftpos.plugin.stock.TotalesPresupuestoInterno;
import com.brinovik.ftpos.plugin.stock.TotalesRecibirMovimientosDepositos;
import com.brinovik.ftpos.plugin.stock.model.TotalAjusteInventarioGridRow;
import com.brinovik.ftpos.plugin.stock.model.TotalConsultaMovimientosGridRow;
import com.brinovik.ftpos.plugin.stock.model.TotalDiferenciaInventarioGridRow;
import com.brinovik.ftpos.plugin.stock.model.TotalInventarioGridRow;
import com.brinovik.ftpos.plugin.stock.model.TotalPresupuestoInternoGridRow;
import com.brinovik.ftpos.plugin.stock.model.TotalRecibirMovimientosDepositosGridRow;

import java.util.List;

import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

public class TotalStockView extends ControlledView<TotalStockView> {

    /**
     * This is the value getId returns. It is a public static field that is not final, so any
     * assignment to it changes the ID reported by every instance.
     */
    public static String ID = "com.brinovik.ftpos.plugin.stock.views.totalstockview"; //$NON-NLS-1$
    public final String VIEW_LOAD = "eventload";
    /**
     * Each grid field stays null until its setter first runs. A field keeps referring to its
     * builder after another setter disposes it, which is why the checks below test isDisposed as
     * well as null.
     */
    private GridAnnotatedBuilder<TotalAjusteInventarioGridRow> gridAjusteInventario;
    private GridAnnotatedBuilder<TotalInventarioGridRow> gridInventario;
    private GridAnnotatedBuilder<TotalDiferenciaInventarioGridRow> gridDiferenciaInventario;
    private GridAnnotatedBuilder<TotalPresupuestoInternoGridRow> gridPresupuestoInterno;
    private GridAnnotatedBuilder<TotalRecibirMovimientosDepositosGridRow> gridRecibirMovimientosDepositos;
    private GridAnnotatedBuilder<TotalConsultaMovimientosGridRow> gridConsultaMovimientos;

    public TotalStockView() {
        super();
    }

    /**
     * Returns the grid as stored, which may be null before its setter has run or may already be
     * disposed. Callers should check it before use.
     */
    public GridAnnotatedBuilder<TotalAjusteInventarioGridRow> getGridTotalAjusteInventario() {
        return this.gridAjusteInventario;
    }

    public GridAnnotatedBuilder<TotalInventarioGridRow> getGridTotalInventario() {
        return this.gridInventario;
    }

    public GridAnnotatedBuilder<TotalDiferenciaInventarioGridRow> getGridTotalDiferenciaInventario() {
        return this.gridDiferenciaInventario;
    }

    public GridAnnotatedBuilder<TotalPresupuestoInternoGridRow> getGridTotalPresupuestoInterno() {
        return this.gridPresupuestoInterno;
    }

    public GridAnnotatedBuilder<TotalRecibirMovimientosDepositosGridRow> getGridTotalRecibirMovimientosDepositos() {
        return this.gridRecibirMovimientosDepositos;
    }

    public GridAnnotatedBuilder<TotalConsultaMovimientosGridRow> getGridTotalConsultaMovimientos() {
        return this.gridConsultaMovimientos;
    }
    /**
     * The one live grid (the others are disposed) fills the view.
     */
    @Override
    public void create(Composite parent) {
        // A FillLayout gives the single live grid child the whole client area of the parent.
        parent.setLayout(new FillLayout());
    }


    /**
     * Shows adjustment totals, replacing whichever other grid was showing. If the parent is null
     * or disposed the call returns early, so the list is silently ignored.
     */
    public void setTotalesAjusteInventario(List<TotalesAjusteInventario> ts) {
        if (parent == null || parent.isDisposed())
            return;
        // The other grids are disposed first, so the parent is left with only this grid as a child
        // for FillLayout to size.
        if (gridInventario != null)
            gridInventario.dispose();
        if (gridDiferenciaInventario != null)
            gridDiferenciaInventario.dispose();
        if (gridPresupuestoInterno != null)
            gridPresupuestoInterno.dispose();
        if (gridRecibirMovimientosDepositos != null)
            gridRecibirMovimientosDepositos.dispose();
        if (gridConsultaMovimientos != null)
            gridConsultaMovimientos.dispose();
        // The grid is built once and then reused across calls while it stays alive. It is rebuilt
        // only after another setter has disposed it. A build failure is rethrown unchecked, so it
        // reaches the caller instead of leaving an empty view.
        if (gridAjusteInventario == null || gridAjusteInventario.isDisposed()) {
            try {
                gridAjusteInventario = new GridAnnotatedBuilder<TotalAjusteInventarioGridRow>(parent,
                        TotalAjusteInventarioGridRow.class);
                gridAjusteInventario.build();
            } catch (InvalidGridException e) {
                throw new RuntimeException(e);
            }
        }
        // The parent is laid out again after its children change, so the new or reused grid takes
        // the space freed by the disposed ones.
        parent.layout();
        // Every existing row is removed before the new ones are added. A reused grid therefore
        // shows exactly the passed list. For example, three old rows and two new items leave two
        // rows.
        List<TotalAjusteInventarioGridRow> rows = this.gridAjusteInventario.getGridRows();
        for (TotalAjusteInventarioGridRow row : rows) {
            this.gridAjusteInventario.removeRow(row);
        }
        // Each item becomes one grid row in list order. An empty list leaves the grid with no
        // rows, and a null list would throw a NullPointerException here.
        for (Object t : ts) {
            this.gridAjusteInventario.addRow(new TotalAjusteInventarioGridRow((TotalesAjusteInventario) t));
        }
        // The grid is refreshed after all rows are added, so the table shows the whole new set at
        // once.
        this.gridAjusteInventario.refresh();
    }

    /**
     * Same steps as setTotalesAjusteInventario, but it keeps the internal budget grid alive and
     * disposes all the others, including the adjustment grid.
     */
    public void setTotalesPresupuestoInterno(List<TotalesPresupuestoInterno> calcularTotalesPresupuestoInterno) {
        if (parent == null || parent.isDisposed())
            return;
        if (gridAjusteInventario != null)
            gridAjusteInventario.dispose();
        if (gridInventario != null)
            gridInventario.dispose();
        if (gridDiferenciaInventario != null)
            gridDiferenciaInventario.dispose();
        if (gridRecibirMovimientosDepositos != null)
            gridRecibirMovimientosDepositos.dispose();
        if (gridConsultaMovimientos != null)
            gridConsultaMovimientos.dispose();
        // The internal budget grid is built only when it is missing or was disposed by another
        // setter.
        if (gridPresupuestoInterno == null || gridPresupuestoInterno.isDisposed()) {
            try {
                gridPresupuestoInterno = new GridAnnotatedBuilder<TotalPresupuestoInternoGridRow>(parent,
                        TotalPresupuestoInternoGridRow.class);
                gridPresupuestoInterno.build();
            } catch (InvalidGridException e) {
                throw new RuntimeException(e);
            }
        }
        parent.layout();
        List<TotalPresupuestoInternoGridRow> rows = this.gridPresupuestoInterno.getGridRows();
        for (TotalPresupuestoInternoGridRow row : rows) {
            this.gridPresupuestoInterno.removeRow(row);
        }
        for (Object t : calcularTotalesPresupuestoInterno) {
            this.gridPresupuestoInterno.addRow(new TotalPresupuestoInternoGridRow((TotalesPresupuestoInterno) t));
        }
        this.gridPresupuestoInterno.refresh();
    }

    /**
     * Same steps as the other setters, for the inventory totals grid. The five other grids are
     * disposed before this one is reused or rebuilt.
     */
    public void setTotalesInventario(List<TotalesInventario> ts) {
        if (parent == null || parent.isDisposed())
            return;
        if (gridAjusteInventario != null)
            gridAjusteInventario.dispose();
        if (gridDiferenciaInventario != null)
            gridDiferenciaInventario.dispose();
        if (gridPresupuestoInterno != null)
            gridPresupuestoInterno.dispose();
        if (gridRecibirMovimientosDepositos != null)
            gridRecibirMovimientosDepositos.dispose();
        if (gridConsultaMovimientos != null)
            gridConsultaMovimientos.dispose();
        if (gridInventario == null || gridInventario.isDisposed()) {
            try {
                gridInventario = new GridAnnotatedBuilder<TotalInventarioGridRow>(parent,
                        TotalInventarioGridRow.class);
                gridInventario.build();
            } catch (InvalidGridException e) {
                throw new RuntimeException(e);
            }
        }
        parent.layout();
        List<TotalInventarioGridRow> rows = this.gridInventario.getGridRows();
        for (TotalInventarioGridRow row : rows) {
            this.gridInventario.removeRow(row);
        }
        for (Object t : ts) {
            this.gridInventario.addRow(new TotalInventarioGridRow((TotalesInventario) t));
        }
        this.gridInventario.refresh();
    }

    /**
     * Same steps as the other setters, for the inventory difference grid. Its rows are wrapped
     * from TotalesDiferenciaInventario items.
     */
    public void setTotalesDiferenciaInventario(List<TotalesDiferenciaInventario> ts) {
        if (parent == null || parent.isDisposed())
            return;
        if (gridAjusteInventario != null)
            gridAjusteInventario.dispose();
        if (gridInventario != null)
            gridInventario.dispose();
        if (gridPresupuestoInterno != null)
            gridPresupuestoInterno.dispose();
        if (gridRecibirMovimientosDepositos != null)
            gridRecibirMovimientosDepositos.dispose();
        if (gridConsultaMovimientos != null)
            gridConsultaMovimientos.dispose();
        if (gridDiferenciaInventario == null || gridDiferenciaInventario.isDisposed()) {
            try {
                gridDiferenciaInventario = new GridAnnotatedBuilder<TotalDiferenciaInventarioGridRow>(parent,
                        TotalDiferenciaInventarioGridRow.class);
                gridDiferenciaInventario.build();
            } catch (InvalidGridException e) {
                throw new RuntimeException(e);
            }
        }
        parent.layout();
        List<TotalDiferenciaInventarioGridRow> rows = this.gridDiferenciaInventario.getGridRows();
        for (TotalDiferenciaInventarioGridRow row : rows) {
            this.gridDiferenciaInventario.removeRow(row);
        }
        for (Object t : ts) {
            this.gridDiferenciaInventario.addRow(new TotalDiferenciaInventarioGridRow((TotalesDiferenciaInventario) t));
        }
        this.gridDiferenciaInventario.refresh();
    }

    /**
     * Same steps as the other setters, for the grid of movements received from depots. This grid
     * is the one kept alive while the rest are disposed.
     */
    public void setTotalesRecibirMovimientosDepositos(List<TotalesRecibirMovimientosDepositos> ts) {
        if (parent == null || parent.isDisposed())
            return;
        if (gridAjusteInventario != null)
            gridAjusteInventario.dispose();
        if (gridInventario != null)
            gridInventario.dispose();
        if (gridDiferenciaInventario != null)
            gridDiferenciaInventario.dispose();
        if (gridPresupuestoInterno != null)
            gridPresupuestoInterno.dispose();
        if (gridConsultaMovimientos != null)
            gridConsultaMovimientos.dispose();
        if (gridRecibirMovimientosDepositos == null || gridRecibirMovimientosDepositos.isDisposed()) {
            try {
                gridRecibirMovimientosDepositos = new GridAnnotatedBuilder<TotalRecibirMovimientosDepositosGridRow>(
                        parent, TotalRecibirMovimientosDepositosGridRow.class);
                gridRecibirMovimientosDepositos.build();
            } catch (InvalidGridException e) {
                throw new RuntimeException(e);
            }
        }
        parent.layout();
        List<TotalRecibirMovimientosDepositosGridRow> rows = this.gridRecibirMovimientosDepositos.getGridRows();
        for (TotalRecibirMovimientosDepositosGridRow row : rows) {
            this.gridRecibirMovimientosDepositos.removeRow(row);
        }
        for (Object t : ts) {
            this.gridRecibirMovimientosDepositos
                    .addRow(new TotalRecibirMovimientosDepositosGridRow((TotalesRecibirMovimientosDepositos) t));
        }
        this.gridRecibirMovimientosDepositos.refresh();
    }

    /**
     * Same steps as the other setters, for the movement query grid. Its rows are wrapped from
     * TotalesConsultaMovimientos items.
     */
    public void setTotalesConsultaMovimientos(List<TotalesConsultaMovimientos> ts) {
        if (parent == null || parent.isDisposed())
            return;
        if (gridAjusteInventario != null)
            gridAjusteInventario.dispose();
        if (gridInventario != null)
            gridInventario.dispose();
        if (gridDiferenciaInventario != null)
            gridDiferenciaInventario.dispose();
        if (gridPresupuestoInterno != null)
            gridPresupuestoInterno.dispose();
        if (gridRecibirMovimientosDepositos != null)
            gridRecibirMovimientosDepositos.dispose();
        if (gridConsultaMovimientos == null || gridConsultaMovimientos.isDisposed()) {
            try {
                gridConsultaMovimientos = new GridAnnotatedBuilder<TotalConsultaMovimientosGridRow>(parent,
                        TotalConsultaMovimientosGridRow.class);
                gridConsultaMovimientos.build();
            } catch (InvalidGridException e) {
                throw new RuntimeException(e);
            }
        }
        parent.layout();
        List<TotalConsultaMovimientosGridRow> rows = this.gridConsultaMovimientos.getGridRows();
        for (TotalConsultaMovimientosGridRow row : rows) {
            this.gridConsultaMovimientos.removeRow(row);
        }
        for (Object t : ts) {
            this.gridConsultaMovimientos.addRow(new TotalConsultaMovimientosGridRow((TotalesConsultaMovimientos) t));
        }
        this.gridConsultaMovimientos.refresh();
    }

    @Override
    public String getId() {
        return ID;
    }

    /**
     * The argument is ignored, so the view's id stays whatever the static ID field holds.
     */
    @Override
    public void setId(String id) {
    }

    /**
     * Checks the grids in a fixed order and returns the first one that is non-null and not
     * disposed. Since each setter disposes the rest, this is the grid set most recently. It
     * returns null when no setter has built a grid yet.
     */
    public GridAnnotatedBuilder<?> getActiveGrid() {
        GridAnnotatedBuilder<?> activeGrid = null;
        if (this.gridAjusteInventario != null &&  !this.gridAjusteInventario.isDisposed())
            activeGrid = this.gridAjusteInventario;
        else
        if (this.gridInventario != null &&  !this.gridInventario.isDisposed())
            activeGrid = this.gridInventario;
        else
        if (this.gridDiferenciaInventario != null &&  !this.gridDiferenciaInventario.isDisposed())
            activeGrid = this.gridDiferenciaInventario;
        else
        if (this.gridPresupuestoInterno != null && !this.gridPresupuestoInterno.isDisposed())
            activeGrid = this.gridPresupuestoInterno;
        else
        if (this.gridRecibirMovimientosDepositos != null &&  !this.gridRecibirMovimientosDepositos.isDisposed())
            activeGrid = this.gridRecibirMovimientosDepositos;
        else
        if (this.gridConsultaMovimientos != null && !this.gridConsultaMovimientos.isDisposed())
            activeGrid = this.gridConsultaMovimientos;
        return activeGrid;
    }

    /**
     * Clears the rows of every grid that is non-null, not just the live one, and refreshes each.
     * Grids are left in place, so the next setter reuses a live grid instead of rebuilding it.
     */
    public void clearActiveGrid() {
        if (this.gridAjusteInventario != null) {
            this.gridAjusteInventario.removeAllRows();
            this.gridAjusteInventario.refresh();
        }
        if (this.gridInventario != null){
            this.gridInventario.removeAllRows();
            this.gridInventario.refresh();
        }
        if (this.gridDiferenciaInventario != null){
            this.gridDiferenciaInventario.removeAllRows();
            this.gridDiferenciaInventario.refresh();
        }
        if (this.gridPresupuestoInterno != null){
            this.gridPresupuestoInterno.removeAllRows();
            this.gridPresupuestoInterno.refresh();
        }
        if (this.gridRecibirMovimientosDepositos != null){
            this.gridRecibirMovimientosDepositos.removeAllRows();
            this.gridRecibirMovimientosDepositos.refresh();
        }
        if (this.gridConsultaMovimientos != null) {
            this.gridConsultaMovimientos.removeAllRows();
            this.gridConsultaMovimientos.refresh();
        }
    }
}
