/*
 * Async data provider for the recibo comprobante grid; the parent does the loading, and this class
 * only chooses the row type.
 */
package com.brinovik.ftpos.plugin.ventas.search.valor;

import com.brinovik.ftpos.commons.search.valor.AbstractComprobanteAsyncProvider;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.operacion.manager.TipoOperacionProvider;
import com.brinovik.ftpos.operaciones.modelo.OperacionValor;

public class ReciboComprobanteAsyncProvider<ROW extends ReciboComprobanteSearchGridRow> extends AbstractComprobanteAsyncProvider<ROW> {
	
	public ReciboComprobanteAsyncProvider(ICoreManager coreManager, TipoOperacionProvider tipoOperacionProvider) {
		super(coreManager, tipoOperacionProvider);
	}

	@Override
	protected ROW createRow(OperacionValor operacionValor) {
		// Always builds a ReciboComprobanteSearchGridRow and casts it, unchecked, to ROW.
		return (ROW) new ReciboComprobanteSearchGridRow(operacionValor);
	}
}
