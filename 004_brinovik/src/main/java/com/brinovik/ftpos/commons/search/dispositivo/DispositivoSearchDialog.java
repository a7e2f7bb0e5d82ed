/*
 * Device popup over a given shell, backed by a DispositivoAsyncProvider with a minimum of 0
 * characters. The two constructors differ only in whether an initial filter text is passed.
 */
package com.brinovik.ftpos.commons.search.dispositivo;

import com.brinovik.ftpos.commons.search.SimpleSearchDialog;
import com.brinovik.ftpos.spool.manager.IDispositivoManager;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.Dispositivo;

import org.eclipse.swt.widgets.Shell;

/**
 * Popup de busqueda de dispositivos
 */
public class DispositivoSearchDialog extends SimpleSearchDialog<DispositivoSearchGridRow> {

    public DispositivoSearchDialog(Shell parentShell, IDispositivoManager manager, String filter) {
        // filter seeds the popup's search text, as DispositivoSearchBox does with its current
        // text.
        super(Dispositivo.class, parentShell, DispositivoSearchGridRow.class, new DispositivoAsyncProvider(manager), "Dispositivos", 0, filter);
    }

    public DispositivoSearchDialog(Shell parentShell, IDispositivoManager manager) {
        super(Dispositivo.class, parentShell, DispositivoSearchGridRow.class, new DispositivoAsyncProvider(manager), "Dispositivos", 0);
    }
}
