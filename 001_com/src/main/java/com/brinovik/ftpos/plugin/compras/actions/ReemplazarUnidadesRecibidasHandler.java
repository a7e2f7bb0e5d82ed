/*
 * Replaces received units only after the user is authorized for that action. Execute asks the
 * identify controller, and only on a true answer traces the event and calls the reception helper.
 * A null answer ends quietly, while false also shows an error notification before returning.
 */
package com.brinovik.ftpos.plugin.compras.actions;

import com.brinovik.ftpos.commons.actions.FTPosAbstractHandler;
import com.brinovik.ftpos.commons.identify.IdentifyController;
import com.brinovik.ftpos.commons.notifier.NotificationType;
import com.brinovik.ftpos.commons.notifier.NotifierDialog;
import com.brinovik.ftpos.permisos.modelo.Acciones;
import com.brinovik.ftpos.plugin.compras.controllers.ItemValorComprasController;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.swt.widgets.Display;

/**
 * Handler del comando para reemplazar unidades recibidas.
 * 
 */
public class ReemplazarUnidadesRecibidasHandler extends FTPosAbstractHandler {

    public Object execute(ExecutionEvent event) throws ExecutionException {

        // Tracing happens only after authorization succeeds, so denied or cancelled attempts leave
        // no trace entry.
        if (isAuthorized(Acciones.REEMPLAZARUNIDADESRECIBIDAS.toString())) {
            trace(event);
            ItemValorComprasController.getInstance().getRecepcionPedidoHelper().reemplazarUnidadesRecibidas();
        }

        return null;
    }

    private boolean isAuthorized(String action) {
        Boolean authorized = IdentifyController.isAuthorized(Display.getCurrent().getActiveShell(), 
                "Reemplazar Unidades Recibidas", action, IdentifyController.SHOW_MODE.WHEN_NEEDED);
        // A null result denies without notifying, and only an explicit false shows the error.
        if (authorized == null) {
            return false;
        } else if (!authorized) {
            // Mostrar ventana informando inconveniente.
            NotifierDialog.notify("@@Login", "@@InvalidOrUnauthorizedUser", NotificationType.ERROR);
            return false;
        } else {
            return true;
        }
    }
}
