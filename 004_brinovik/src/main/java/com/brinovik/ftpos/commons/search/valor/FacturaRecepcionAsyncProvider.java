/*
 * Supplies rows for the invoice-reception search. The inherited comprobante provider is built from
 * the core manager and operation-type provider, and createRow wraps each OperacionValor it is
 * given in a FacturaRecepcionGridRow.
 */
package com.brinovik.ftpos.commons.search.valor;

import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.operacion.manager.TipoOperacionProvider;
import com.brinovik.ftpos.operaciones.modelo.OperacionValor;

public class FacturaRecepcionAsyncProvider
		extends AbstractComprobanteAsyncProvider<FacturaRecepcionGridRow> {

	public FacturaRecepcionAsyncProvider(ICoreManager coreManager, TipoOperacionProvider tipoOperacionProvider) {
		super(coreManager, tipoOperacionProvider);
	}

	@Override
	protected FacturaRecepcionGridRow createRow(OperacionValor operacionValor) {
		return new FacturaRecepcionGridRow(operacionValor);
	}
	
}
