/*
 * Provides a search box for order types that opens a dialog backed by the given core and order
 * type managers. The box's current text becomes the dialog's starting filter. Values set from code
 * are wrapped in grid rows, and by default they fire the change event.
 */
package com.brinovik.ftpos.commons.search.tipo.pedido;

import com.brinovik.ftpos.commons.search.SearchBox;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftweb.domain.manager.IBasicReadOnlyManager;
import com.brinovik.ftweb.valores.comprobante.modelo.TipoPedido;

import org.eclipse.swt.widgets.Composite;

public class TipoPedidoSearchBox extends SearchBox<TipoPedidoSearchGridRow> {
	
	private final ICoreManager coreManager;
	private final IBasicReadOnlyManager<TipoPedido> tipoPedidoManager;

	public TipoPedidoSearchBox(Composite parent, int style, ICoreManager coreManager, IBasicReadOnlyManager<TipoPedido> tipoPedidoManager, String label) {
		super(parent, style, label,"<Seleccione un Tipo Pedido>", 0);
		this.coreManager = coreManager;
		this.tipoPedidoManager = tipoPedidoManager;
	}

	@Override
	protected TipoPedidoSearchDialog getNewDialog() {
		// The text shown in the box is passed as the filter, so the dialog starts already
		// searching with what the user typed.
		return new TipoPedidoSearchDialog(this.getShell(), this.coreManager, this.tipoPedidoManager, getText());
	}
	
	public void setValue(TipoPedido tipo) {
		// This overload always fires the change event. Use the two-argument form to set a value
		// quietly.
		setValue(tipo, true);
	}

	public void setValue(TipoPedido tipo, boolean fireEvent) {
		setValue(new TipoPedidoSearchGridRow(tipo), fireEvent);
	}
}
