/*
 * Filters an in-memory list of product groups by name with a JoSQL query and wraps each match in a
 * search row.
 */
package com.brinovik.ftpos.plugin.compras.views.providers;

import com.brinovik.ftpos.commons.search.ExistingListAsyncProvider;
import com.brinovik.ftpos.commons.search.grupo.GrupoDeProductosSearchGridRow;
import com.brinovik.ftpos.gestion.grupo.modelo.Grupo;
import com.brinovik.ftweb.josql.JoSQL;

import java.util.ArrayList;
import java.util.List;

public class GrupoFeedAsyncProvider extends ExistingListAsyncProvider<Grupo, GrupoDeProductosSearchGridRow> {

    private final List<Grupo> dataSource;


    public GrupoFeedAsyncProvider(List<Grupo> dataSource) {
        super(dataSource);
        this.dataSource = dataSource;
    }

    protected boolean isFilterTextUpperCased() {
        return false;
    }

    public List<GrupoDeProductosSearchGridRow> search() {

        StringBuilder sql = new StringBuilder();
        Object[] params = new Object[0];
        // The text filter must be non-null. With text "ana" the query is "nombre $LIKE ? and 1=1"
        // with the parameter "%ana%"; with empty text it is " 1=1", which matches every group.
        if (!getFilter().getTextFilter().isEmpty()) {
            sql.append("nombre $LIKE ? and");
            params = new Object[]{"%" + getFilter().getTextFilter() + "%"};
        }
        sql.append(" 1=1");

        List<Grupo> filtrado = JoSQL.filter(dataSource, sql.toString(), params);
        ArrayList<GrupoDeProductosSearchGridRow> result = new ArrayList<>();
        // A null result from the filter yields an empty list.
        if (filtrado == null) {
            return result;
        }
        for (Grupo grupo : filtrado) {
            GrupoDeProductosSearchGridRow row = new GrupoDeProductosSearchGridRow(grupo);
            result.add(row);
        }
        return result;
    }
}
