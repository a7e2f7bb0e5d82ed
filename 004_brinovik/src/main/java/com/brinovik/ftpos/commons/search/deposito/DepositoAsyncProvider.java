/*
 * Lists a set of depots held in memory in the search popup. The set goes to the
 * ExistingListAsyncProvider base and is also kept here. search() wraps each depot in a DepositoRow
 * in the set's iteration order and does not read the text filter.
 */
package com.brinovik.ftpos.commons.search.deposito;

import com.brinovik.ftpos.commons.search.ExistingListAsyncProvider;
import com.brinovik.ftweb.gestion.entidad.modelo.Deposito;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class DepositoAsyncProvider extends ExistingListAsyncProvider<Deposito, DepositoRow> {
    /**
     * The same set reference passed to super, read again on every search(), so later changes to
     * the set appear in the next result.
     */
    private final Set<Deposito> depositos;

    public DepositoAsyncProvider(Set<Deposito> depositos) {
        super(depositos);
        this.depositos = depositos;
    }

    @Override
    public List<DepositoRow> search() {
        // Recorre los depósitos pasados al popup de búsqueda y genera una línea por cada uno.
        List<DepositoRow> result = new ArrayList<>();
        for (Deposito elem : depositos) {
            DepositoRow row = new DepositoRow(elem);
            result.add(row);
        }
        return result;
    }
}
