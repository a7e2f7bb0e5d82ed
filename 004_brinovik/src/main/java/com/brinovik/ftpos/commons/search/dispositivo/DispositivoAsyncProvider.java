/*
 * Searches devices for the device popup. search() asks the manager for devices whose name matches
 * the popup's text filter, limited to active ones created at the session node, and wraps each in a
 * DispositivoSearchGridRow. The same manager is the paginable manager for the AsyncProvider base
 * and also supplies the node manager that gives the session node.
 */
package com.brinovik.ftpos.commons.search.dispositivo;

import com.brinovik.ftpos.commons.search.AsyncProvider;
import com.brinovik.ftpos.spool.manager.IDispositivoManager;
import com.brinovik.ftweb.domain.manager.IPaginableManager;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.Dispositivo;
import com.brinovik.ftweb.gestion.modelo.Estado;

import java.util.ArrayList;
import java.util.List;

/**
 * Binder para el popup de busqueda de dispositivos
 */
public class DispositivoAsyncProvider extends AsyncProvider<DispositivoSearchGridRow> {

    private final IDispositivoManager manager;

    public DispositivoAsyncProvider(IDispositivoManager manager) {
        this.manager = manager;
    }

    @Override
    protected IPaginableManager getManager() {
        return manager;
    }

    @Override
    public List<DispositivoSearchGridRow> search() {
        // The array alternates property paths and values: estado.id must equal Estado.ACTIVO, and
        // nodoCreacion must be the current session node.
        final List<Dispositivo> elementos = manager.findByNameLike(getFilter().getTextFilter(), manager.map(new Object[]{"estado.id", Estado.ACTIVO, "nodoCreacion", manager.getNodoManager().getNodoSesion()}));
        final ArrayList<DispositivoSearchGridRow> result = new ArrayList<>();
        for (Dispositivo elem : elementos) {
            result.add(new DispositivoSearchGridRow(elem));
        }
        return result;
    }
}
