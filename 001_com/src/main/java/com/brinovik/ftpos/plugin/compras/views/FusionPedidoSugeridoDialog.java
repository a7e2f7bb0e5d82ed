/*
 * Search dialog listing the caller's Pedido objects through a FusionPedidoSugeridoAsyncProvider
 * built from them and the active-order manager. The provider is also handed to the superclass
 * field the base dialog reads. myShow opens it maximized and always returns null.
 */
package com.brinovik.ftpos.plugin.compras.views;

import com.brinovik.ftpos.commons.search.SimpleSearchDialog;
import com.brinovik.ftpos.compras.manager.IPedidoActivoManager;
import com.brinovik.ftpos.plugin.compras.model.FusionPedidoSugeridoGridRow;
import com.brinovik.ftpos.plugin.compras.views.providers.FusionPedidoSugeridoAsyncProvider;
import com.brinovik.ftpos.valores.comprobante.modelo.Pedido;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.widgets.Shell;

public class FusionPedidoSugeridoDialog  extends SimpleSearchDialog<FusionPedidoSugeridoGridRow>{
	private FusionPedidoSugeridoAsyncProvider dataAsyncProvider = null;
	
	public FusionPedidoSugeridoDialog(Shell parentShell, List<Pedido> dataSource, IPedidoActivoManager manager) {
		super(Pedido.class, parentShell, FusionPedidoSugeridoGridRow.class, null, "Pedido", SWT.NONE, null);
		dataAsyncProvider = new FusionPedidoSugeridoAsyncProvider(dataSource, manager);
		super.dataAsyncProvider = dataAsyncProvider;
	}
	
	@Override
	public List<FusionPedidoSugeridoGridRow> myShow() {
		create();
		// Maximizing happens after create() because the shell exists only once create has run.
		this.getShell().setMaximized(true);
		open();
		return null;
	}
	
	/**
	 * Registers the same listener on both the dialog area and the grid, so key presses reach it
	 * from either control.
	 */
	protected void addKeyListener(KeyListener listener) {
		this.dialogArea.addKeyListener(listener);	
		this.searchGrid.addKeyListener(listener);
	}
}
