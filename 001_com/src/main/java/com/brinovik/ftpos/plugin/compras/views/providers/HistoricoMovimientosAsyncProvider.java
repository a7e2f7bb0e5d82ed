/*
 * Search provider for the supplier movement history grid. It pages through the supplier manager
 * and uses the filter text as typed, without upper-casing.
 */
package com.brinovik.ftpos.plugin.compras.views.providers;

import com.brinovik.ftpos.commons.search.AsyncProvider;
import com.brinovik.ftpos.plugin.compras.model.HistoricoMovimientosGridRow;
import com.brinovik.ftweb.domain.gestion.IProveedorManager;
import com.brinovik.ftweb.domain.manager.IPaginableManager;

import java.util.ArrayList;
import java.util.List;

public class HistoricoMovimientosAsyncProvider extends AsyncProvider<HistoricoMovimientosGridRow> {

    private final IProveedorManager manager;

    /**
     * These are the same filter keys as the purchase product search, all sharing the filter.grupo
     * prefix.
     */
    public static final String GRUPO_FILTER_KEY = "filter.grupo";
    public static final String DROGA_FILTER_KEY = "filter.grupo.droga";
    public static final String DROGA_PRES_FILTER_KEY = "filter.grupo.drogapres";
    public static final String FABRICANTE_FILTER_KEY = "filter.grupo.fabricante";
    public static final String FAMILIA_FILTER_KEY = "filter.grupo.familia";

    public HistoricoMovimientosAsyncProvider(IProveedorManager proveedorManager) {
        this.manager = proveedorManager;
    }

    public List<HistoricoMovimientosGridRow> search() {
        return new ArrayList<>();
    }

    protected IPaginableManager getManager() {
        return manager;
    }

    protected boolean isFilterTextUpperCased() {
        return false;
    }
}
