/*
 * Device search field labelled "Dispositivo:" with a minimum of 0 characters. Each time a dialog
 * is requested, it opens a new DispositivoSearchDialog on its own shell, seeded with the current
 * text. setValue lets callers show a Dispositivo directly.
 */
package com.brinovik.ftpos.commons.search.dispositivo;

import com.brinovik.ftpos.commons.search.SearchBox;
import com.brinovik.ftpos.commons.search.SimpleSearchDialog;
import com.brinovik.ftpos.spool.manager.IDispositivoManager;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.Dispositivo;

import org.eclipse.swt.widgets.Composite;

/**
 * Control de Busqueda de dispositivos
 */
public class DispositivoSearchBox extends SearchBox<DispositivoSearchGridRow> {

    private final IDispositivoManager manager;

    private static final int MIN_CHARS = 0;

    public DispositivoSearchBox(Composite parent, int style, IDispositivoManager manager) {
        super(parent, style, "Dispositivo:", "<Seleccione un Dispositivo>", MIN_CHARS);
        this.manager = manager;
    }

    @Override
    protected SimpleSearchDialog<DispositivoSearchGridRow> getNewDialog() {
        // The box's current text becomes the dialog's initial filter.
        return new DispositivoSearchDialog(getShell(), manager, getText());
    }

    public void setValue(Dispositivo dispositivo) {
        // Wraps the entity in a grid row so that the base setValue can display it.
        setValue(new DispositivoSearchGridRow(dispositivo));
    }
}
