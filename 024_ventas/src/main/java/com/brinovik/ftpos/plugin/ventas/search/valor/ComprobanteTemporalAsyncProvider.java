/*
 * Async provider that turns each OperacionValor from the search into a
 * ComprobanteTemporalSearchGridRow, while the loading and filtering come from the parent provider.
 */
package com.brinovik.ftpos.plugin.ventas.search.valor;

import com.brinovik.ftpos.commons.search.valor.AbstractComprobanteAsyncProvider;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.operacion.manager.TipoOperacionProvider;
import com.brinovik.ftpos.operaciones.modelo.OperacionValor;

public class ComprobanteTemporalAsyncProvider<ROW extends ComprobanteTemporalSearchGridRow> extends AbstractComprobanteAsyncProvider<ROW> {

	public ComprobanteTemporalAsyncProvider(ICoreManager coreManager, TipoOperacionProvider tipoOperacionProvider) {
		super(coreManager, tipoOperacionProvider);
	}

	@Override
	protected ROW createRow(OperacionValor operacionValor) {
		// A new ComprobanteTemporalSearchGridRow is built for each OperacionValor; the cast to ROW
		// is unchecked.
		return (ROW)new ComprobanteTemporalSearchGridRow(operacionValor);
	}
}
