/*
 * Shows a single-column grid of shortage-treatment rows, built from the annotations of
 * TratamientoFaltasGridRow, and sends the confirm action to the shared ItemValorComprasController.
 * create must run first: it sets the parent layout, builds the grid and registers the confirm
 * listener. Until then setRows does nothing and getRows returns null. setRows replaces the grid
 * content and moves the selection to the first row.
 */
package com.brinovik.ftpos.plugin.compras.views;

import com.brinovik.ftpos.commons.actions.ActionListener;
import com.brinovik.ftpos.commons.controls.IControlContributionCreationListener;
import com.brinovik.ftpos.commons.views.ControlledView;
import com.brinovik.ftpos.grid.GridAnnotatedBuilder;
import com.brinovik.ftpos.grid.exception.InvalidGridException;
import com.brinovik.ftpos.plugin.compras.controllers.ItemValorComprasController;
import com.brinovik.ftpos.plugin.compras.model.TratamientoFaltasGridRow;

import java.util.List;

import lombok.Getter;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Layout;

public class TratamientoFaltasView extends ControlledView<TratamientoFaltasView> {

    public static final String ID = "com.brinovik.ftpos.plugin.compras.views.TratamientoFaltasView";

    /**
     * Grid builder created by create; it stays null until then, and the row accessors check for
     * that.
     */
    private GridAnnotatedBuilder<TratamientoFaltasGridRow> tratamientoFaltasGridRow;

    private ISelectionProvider selectionProvider;

    @Getter
    private OperacionLabelControl labelOperacion;

    public void setLabelOperacion(OperacionLabelControl labelOperacion) {
        this.labelOperacion = labelOperacion;
        this.labelOperacion.setCreationListener(new IControlContributionCreationListener<OperacionLabelControl>() {

            @Override
            public void created(OperacionLabelControl control) {

            }
        });
    }

    /**
     * Builds the grid into the given parent. An InvalidGridException from the annotated row class
     * is rethrown unchecked, so a bad row definition stops view creation before the confirm
     * listener is registered.
     */
    public void create(Composite parent) {
        Layout layout = new GridLayout(1, false);
        parent.setLayout(layout);

        try {
            tratamientoFaltasGridRow = new GridAnnotatedBuilder(parent, TratamientoFaltasGridRow.class);
            tratamientoFaltasGridRow.build();
        } catch (InvalidGridException e) {
            throw new RuntimeException(e);
        }
        addActionListener();
    }

    public void addActionListener() {
        // Confirming (logged as F10) is handed to the controller singleton; the view keeps no
        // operation state of its own.
        addActionRequiredListener(new ActionListener() {

            @Override
            public void onConfirm() {
                logger.trace("Confirmó operación en vista de tratamiento de faltas (F10)");
                ItemValorComprasController.getInstance().confirmarOperacion();
            }
        });
    }

    @Override
    public void setFocus() {
        super.setFocus();
        // The base activation hook runs after the base focus handling, so every focus change
        // triggers activation again.
        super.onActivation();
    }

    public String getId() {
        return null;
    }

    public void setId(String id) {

    }

    public ISelectionProvider getSelectionProvider() {
        // Created on first request unless one was set through setSelectionProvider; the default
        // ignores listeners and reports a null selection.
        if (selectionProvider == null) {
            selectionProvider = new ISelectionProvider() {

                public void setSelection(ISelection selection) {

                }

                @Override
                public void removeSelectionChangedListener(ISelectionChangedListener listener) {

                }

                public ISelection getSelection() {
                    return null;
                }

                @Override
                public void addSelectionChangedListener(ISelectionChangedListener listener) {

                }
            };
        }
        return selectionProvider;
    }

    public void setSelectionProvider(ISelectionProvider selectionProvider) {
        this.selectionProvider = selectionProvider;
    }

    /**
     * Does nothing until create has built the grid. With rows [a, b] the grid shows both and
     * selects a; an empty list clears the grid and selects nothing.
     */
    public void setRows(List<TratamientoFaltasGridRow> tratamientoFaltas) {
        if (tratamientoFaltasGridRow != null) {
            this.tratamientoFaltasGridRow.setGridRows(tratamientoFaltas);

            if (!tratamientoFaltas.isEmpty()) {
                tratamientoFaltasGridRow.selectCell(tratamientoFaltas.get(0));
            }
        }
    }

    public List<TratamientoFaltasGridRow> getRows() {
        return tratamientoFaltasGridRow != null ? tratamientoFaltasGridRow.getGridRows() : null;
    }


    public GridAnnotatedBuilder<TratamientoFaltasGridRow> getTratamientoFaltasGridBuilder(){
        return tratamientoFaltasGridRow;
    }
}
