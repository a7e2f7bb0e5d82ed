/*
 * Shows a maximized search dialog already filled with the detail rows of one order, which
 * DetallePedidoAsyncProvider reads in a single search call. myShow builds the controls with
 * create() before adding rows, wires listeners, focuses the grid and opens the dialog. It always
 * returns null, so callers get no selection back.
 */
package com.brinovik.ftpos.plugin.compras.views;

import com.brinovik.ftpos.commons.search.SimpleSearchDialog;
import com.brinovik.ftpos.plugin.compras.model.DetallePedidoSearchGridRow;
import com.brinovik.ftpos.plugin.compras.views.providers.DetallePedidoAsyncProvider;
import com.brinovik.ftpos.valor.manager.IValorManager;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;

import java.util.List;

import org.eclipse.swt.widgets.Shell;

public class DetallePedidoDialog extends SimpleSearchDialog<DetallePedidoSearchGridRow>{

	public DetallePedidoDialog(Shell parentShell, IValorManager valorManager, Valor pedido, Nodo nodoSession) {
		super(null, parentShell, DetallePedidoSearchGridRow.class, new DetallePedidoAsyncProvider(valorManager, pedido, nodoSession), "proveedores", 0);
	}
	
	@Override
	public List<DetallePedidoSearchGridRow> myShow(){
		create();
		List<DetallePedidoSearchGridRow> adds =((DetallePedidoAsyncProvider) dataAsyncProvider).search();
		for(DetallePedidoSearchGridRow add : adds){
			this.searchGrid.addRow(add);
		}
		this.addListeners();
		getShell().setMaximized(true);
		searchGrid.forceFocus();
		open();
		return null;
	}
}
