/*
 * Filters an in-memory list of Nodo and wraps each match in a NodoSearchGridRow for a
 * single-selection search grid. search() calls findByDescription(), which takes the text from the
 * inherited filter and runs a JoSQL query over the inherited list.
 */
package com.brinovik.ftpos.commons.search.nodo;

import com.brinovik.ftpos.commons.search.ExistingListAsyncProvider;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.josql.JoSQL;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementación del AsyncProvider como ExistingListAsyncProvider de Nodo.
 * Filtra por nombre o descripción en la lista existente (memoria).
 */
public class NodoAsyncProvider extends ExistingListAsyncProvider<Nodo, NodoSearchGridRow> {

    public NodoAsyncProvider(List<Nodo> super_lista) {
        super(super_lista);
    }

    @Override
    public List<NodoSearchGridRow> search() {
        List<Nodo> elementos = findByDescription();
        ArrayList<NodoSearchGridRow> result = new ArrayList<NodoSearchGridRow>();
        for (Nodo elem : elementos) {
            NodoSearchGridRow row = new NodoSearchGridRow(elem);
            result.add(row);
        }
        return result;
    }

    @Override
    protected List<Nodo> findByDescription() {
        // Appending "%" turns the like pattern into a prefix match: a filter "ab" becomes "ab%",
        // which matches "abc" but not "cab", and the same pattern is bound to both the nombre and
        // descripcion placeholders.
        String textFilter = getFilter().getTextFilter() + "%";
        return JoSQL.filter(list, "nombre like ? or descripcion like ?",
                new Object[] { textFilter, textFilter });
    }
}
