/*
 * Chooses the sync or async item-valor controller from whether the local session's sales point is
 * concomitant, and builds the view from the controller this instance created last. The mode is
 * resolved once into a static field, so every Factory shares it and it is never re-read.
 * setLocalSession must run before the first controller request, or the mode stays ASYNC and an
 * error is logged.
 */
package com.brinovik.ftpos.plugin.ventas.mode;

import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.plugin.ventas.itemvalor.ItemValorController;
import com.brinovik.ftpos.plugin.ventas.itemvalor.ItemValorView;
import com.brinovik.ftpos.plugin.ventas.itemvalor.mode.ItemValorControllerAsync;
import com.brinovik.ftpos.plugin.ventas.itemvalor.mode.ItemValorControllerSync;

import org.apache.log4j.Logger;

public class Factory implements IFactory {

    //Controller que representa el modo en el cual se encuentra el puesto de venta
    private ILocalSession localSession;
    private ItemValorController itemValorController;

    private static enum Mode {

        SYNC,
        ASYNC;
    }
    private final Logger logger = Logger.getLogger(Factory.class);
    private static Mode mode;

    public void setLocalSession(ILocalSession localSession) {
        this.localSession = localSession;
    }

    @Override
    public ItemValorController createItemValorController() {
        if (Mode.SYNC.equals(getMode())) {
            itemValorController = new ItemValorControllerSync();
        } else {
            itemValorController = new ItemValorControllerAsync();
        }
        return itemValorController;
    }

    @Override
    public ItemValorView createItemValorView() {
        // Uses the stored controller, so createItemValorController must have been called on this
        // instance first, or this throws NullPointerException.
        return itemValorController.createView();
    }

    private Mode getMode() {
        if (mode == null) {
            mode = Mode.ASYNC; // por defecto async
            if ((localSession != null) && (localSession.getPuestoVenta() != null)) {
                if (localSession.getPuestoVenta().isConcomitante()) {
                    mode = Mode.SYNC;
                }
            } else {
                // Esto no deberia ocurrir
                logger.error("Se instanció el plugin de ventas antes de haberse inicializado su contexto de Spring");
            }
        }

        return mode;
    }
}
