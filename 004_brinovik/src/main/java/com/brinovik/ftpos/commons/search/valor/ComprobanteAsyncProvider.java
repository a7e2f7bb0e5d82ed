/*
 * Concrete voucher provider that builds a ComprobanteSearchGridRow for each operation-value kept
 * by the inherited search. Filtering, limits and querying are all inherited unchanged from the
 * abstract provider.
 */
package com.brinovik.ftpos.commons.search.valor;

import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.operacion.manager.TipoOperacionProvider;
import com.brinovik.ftpos.operaciones.modelo.OperacionValor;

public class ComprobanteAsyncProvider extends AbstractComprobanteAsyncProvider<ComprobanteSearchGridRow> {

    public ComprobanteAsyncProvider(ICoreManager coreManager, TipoOperacionProvider tipoOperacionProvider) {
        super(coreManager, tipoOperacionProvider);
    }

    @Override
    protected ComprobanteSearchGridRow createRow(OperacionValor operacionValor) {
        return new ComprobanteSearchGridRow(operacionValor);
    }
}
