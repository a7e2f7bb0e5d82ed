/*
 * Shows purchase-order item rows in a maximized search grid where their quantities can be edited.
 * F10 copies each row's quantity into its wrapped item and closes the dialog. The two constructors
 * differ only in the row type they accept and the provider variant they build. myShow always
 * returns null, so results reach the caller only through the items it passed in.
 */
package com.brinovik.ftpos.plugin.compras.views;

import com.brinovik.ftpos.commons.search.SimpleSearchDialog;
import com.brinovik.ftpos.plugin.compras.model.ItemPedidoComprasGridRow;
import com.brinovik.ftpos.plugin.compras.model.ItemPedidoComprasSearchGridRow;
import com.brinovik.ftpos.plugin.compras.views.providers.ItemRecibirPedidoEditAsyncProvider;
import com.brinovik.ftweb.domain.gestion.INodoManager;
import com.brinovik.ftweb.gestion.producto.IProductoManager;

import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.widgets.Shell;

/** Dialogo de búsqueda de productos */
public class ItemRecibirPedidoEditDialog extends SimpleSearchDialog<ItemPedidoComprasSearchGridRow> {
	
	private final Logger logger = Logger.getLogger(this.getClass());
	
	/**
	 * Holds the same provider that is assigned to the superclass field, typed to this provider
	 * class.
	 */
	private ItemRecibirPedidoEditAsyncProvider dataAsyncProvider = null;
	
	public ItemRecibirPedidoEditDialog(Shell parentShell,  IProductoManager manager, INodoManager nodoManager, List<ItemPedidoComprasSearchGridRow> dataSource) {
		super(null, parentShell, ItemPedidoComprasSearchGridRow.class, null, "productos", 0, null);
		
		dataAsyncProvider = new ItemRecibirPedidoEditAsyncProvider(dataSource, manager, nodoManager);
		super.dataAsyncProvider = dataAsyncProvider;
	}
	
	/**
	 * nadaMas is not read; this form always builds the provider with true.
	 */
	public ItemRecibirPedidoEditDialog(Shell parentShell,  IProductoManager manager, INodoManager nodoManager, List<ItemPedidoComprasGridRow> dataSource, boolean nadaMas) {
		super(null, parentShell, ItemPedidoComprasSearchGridRow.class, null, "productos", 0, null);
		
		dataAsyncProvider = new ItemRecibirPedidoEditAsyncProvider(dataSource, manager, nodoManager, true);
		super.dataAsyncProvider = dataAsyncProvider;
	}	

	@Override
	public List<ItemPedidoComprasSearchGridRow> myShow() {
		this.create();
        
		this.addListeners();
		this.addKeyListener(getListenerOk());
		
		// Closing without pressing F10 leaves every item's quantity as it was.
		this.getShell().setMaximized(true);
		this.open();
		return null;
	}
	
	protected void addKeyListener(KeyListener listener) {
		// Only the dialog area and the grid get the listener, so F10 works only when one of them
		// has focus.
		dialogArea.addKeyListener(listener);
		searchGrid.addKeyListener(listener);
	}	
	
    private KeyListener getListenerOk(){
		return new KeyListener(){
			public void keyPressed(KeyEvent e) { }
			public void keyReleased(KeyEvent e) { 
				switch (e.keyCode) {
					case SWT.F10:
						logger.trace("Se presionó F10 para actualizar registros");
						actualizarRegistros();
						break; 						
				}
			}
			// Writes the edited quantity of every grid row, changed or not, back into its item,
			// then closes.
			private void actualizarRegistros() {
				List<ItemPedidoComprasSearchGridRow> items = searchGrid.getGridRows();
				for(ItemPedidoComprasSearchGridRow item:items) {
					item.getItem().setCantidad(item.getCantidad());
				}
				close();				
			}
		};    	
    }    

}
