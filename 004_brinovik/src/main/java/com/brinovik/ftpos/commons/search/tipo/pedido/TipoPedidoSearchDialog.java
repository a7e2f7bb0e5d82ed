/*
 * Provides a dialog that searches order types through TipoPedidoAsyncProvider.
 */
package com.brinovik.ftpos.commons.search.tipo.pedido;

import com.brinovik.ftpos.commons.search.SimpleSearchDialog;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftweb.domain.manager.IBasicReadOnlyManager;
import com.brinovik.ftweb.valores.comprobante.modelo.TipoPedido;

import org.eclipse.swt.widgets.Shell;

public class TipoPedidoSearchDialog extends SimpleSearchDialog<TipoPedidoSearchGridRow>{

	/**
	 * Each dialog builds its own provider from the two managers and starts searching with the
	 * given filter text.
	 */
	public TipoPedidoSearchDialog(Shell parentShell, ICoreManager coreManager, IBasicReadOnlyManager<TipoPedido> tipoPedidoManager, String filtro) {
		super(TipoPedido.class, parentShell, TipoPedidoSearchGridRow.class, new TipoPedidoAsyncProvider(coreManager,tipoPedidoManager), "tipos pedido", 0, filtro);
	}
}
