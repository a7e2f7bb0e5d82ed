/*
 * Shows traceability events in an annotation-driven grid built from TrazabilidadGridRow. create
 * builds the grid and registers two listeners. The cell-selection listener stores the latest
 * selection in ultimaSeleccionada. The confirm-key listener reads that stored selection, and
 * publishes a SelectEstadoEvent only if the selected column is estado and the confirmed row passes
 * AutorizacionEditableChecker. setRows wraps each event in a new row and hands the rows to the
 * grid. create must run before setRows, setFocus or getGrid are used, because grid stays null
 * until then.
 */
package com.brinovik.ftpos.plugin.trazabilidad.views;

import com.brinovik.ftpos.commons.publisher.Publisher;
import com.brinovik.ftpos.commons.views.ControlledView;
import com.brinovik.ftpos.grid.GridAnnotatedBuilder;
import com.brinovik.ftpos.grid.event.ConfirmRowSelectionKeyEvent;
import com.brinovik.ftpos.grid.event.ConfirmRowSelectionKeyEventListener;
import com.brinovik.ftpos.grid.event.GridCellSelectionEvent;
import com.brinovik.ftpos.grid.event.GridCellSelectionEventListener;
import com.brinovik.ftpos.plugin.trazabilidad.actions.IActionTrazabilidadListener;
import com.brinovik.ftpos.plugin.trazabilidad.event.SelectEstadoEvent;
import com.brinovik.ftweb.trazabilidad.modelo.EventoTrazabilidad;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Composite;

public class TrazabilidadView extends ControlledView<TrazabilidadView>
        implements IActionTrazabilidadListener {

    public static final String ID = "com.brinovik.ftpos.plugin.trazabilidad.views.trazabilidadview";

    private GridAnnotatedBuilder<TrazabilidadGridRow> grid;

    /**
     * Null until the first cell selection, then holds the latest one. The confirm-key handler uses
     * it to learn which column is selected.
     */
    private GridCellSelectionEvent<TrazabilidadGridRow> ultimaSeleccionada;

    protected void create(Composite parent) {

        grid = new GridAnnotatedBuilder<TrazabilidadGridRow>(parent,
                TrazabilidadGridRow.class);
        grid.build();
        grid.addGridCellSelectionEventListener(new GridCellSelectionEventListener<TrazabilidadGridRow>() {

            @Override
            public void selection(
                    GridCellSelectionEvent<TrazabilidadGridRow> event) {
                ultimaSeleccionada = event;
            }
        });
        grid.addConfirmRowSelectionKeyEventListener(new ConfirmRowSelectionKeyEventListener<TrazabilidadGridRow>() {

            @Override
            public void rowSelected(
                    ConfirmRowSelectionKeyEvent<TrazabilidadGridRow> event) {
                // The column comes from the stored selection, but the row checked and published is
                // the one carried by the confirm event.
                if (ultimaSeleccionada != null && "estado".equals(ultimaSeleccionada.getPropertyName())) {
                    // Applies the same rule that makes the authorization cell editable, so only
                    // unconfirmed, enabled events open the estado selection.
                    TrazabilidadGridRow.AutorizacionEditableChecker chequer = new TrazabilidadGridRow.AutorizacionEditableChecker();
                    if (chequer.check(event.getRow())) {
                        logger.trace("Se confirmó la selección de estado del evento de trazabilidad");
                        Publisher.pushEvent(new SelectEstadoEvent(event
                                .getRow()));
                    }
                }

            }
        });
        // Runs last, after the grid exists, because setFocus dereferences grid.
        setFocus();
    }

    private void refresh() {
        grid.refresh();
    }

    @Override
    public void setFocus() {
        grid.forceFocus();
    }

    public String getId() {
        return ID;
    }

    /**
     * The argument is ignored; getId always returns ID.
     */
    public void setId(String id) {
    }

    /**
     * The trazabilidad action callbacks have empty bodies, so this view does nothing when they are
     * called.
     */
    @Override
    public void onReintentarFallidos() {
    }

    @Override
    public void onTrazarVentasManualmente() {
    }

    @Override
    public void onCambiarUnidadTrazable() {
    }

    @Override
    public void onNuevaUnidadTrazable() {
    }

    @Override
    public void onOpenFilters() {
    }

    public void setRows(List<EventoTrazabilidad> list) {
        // A null list throws NullPointerException. An empty list hands the grid an empty row list.
        List<TrazabilidadGridRow> rows = new ArrayList<TrazabilidadGridRow>(
                list.size());

        for (EventoTrazabilidad pt : list) {
            TrazabilidadGridRow row = new TrazabilidadGridRow(pt);
            rows.add(row);
        }

        grid.setGridRows(rows);

    }

    public GridCellSelectionEvent<TrazabilidadGridRow> getUltimaSeleccionada() {
        return ultimaSeleccionada;
    }

    public GridAnnotatedBuilder<TrazabilidadGridRow> getGrid() {
        return grid;
    }

}
