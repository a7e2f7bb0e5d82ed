/*
 * Shows the given order rows in a maximized grid for editing quantities. F10 copies each row's
 * cantidad into its underlying item and closes. myShow always returns null, so edits reach the
 * caller only through the items it passed in.
 */
package com.brinovik.ftpos.plugin.compras.views;

import com.brinovik.ftpos.commons.search.SimpleSearchDialog;
import com.brinovik.ftpos.plugin.compras.model.ItemPedidoActivoEditGridRow;
import com.brinovik.ftpos.plugin.compras.model.ItemPedidoComprasGridRow;
import com.brinovik.ftpos.plugin.compras.views.providers.ItemPedidoActivoEditAsyncProvider;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.widgets.Shell;

public class ItemPedidoActivoEditDialog extends SimpleSearchDialog<ItemPedidoActivoEditGridRow> {
	public ItemPedidoActivoEditDialog(Shell parentShell, List<ItemPedidoComprasGridRow> dataSource) {
		super(null,
			  parentShell,
			  ItemPedidoActivoEditGridRow.class,
			  new ItemPedidoActivoEditAsyncProvider(dataSource),
			  "productos",
			  0, null);

	}
	
	/**
	 * create() must run before addListeners and addKeyListener, because the key listener is
	 * attached to dialogArea and searchGrid.
	 */
	@Override
	public List<ItemPedidoActivoEditGridRow> myShow() {
		create();
		addListeners();
		addKeyListener(getListenerOk());

		getShell().setMaximized(true);
		open();		
		
		// Callers must not use this return value; the results live in the edited items.
		return null; 		
	}	
	
	protected void addKeyListener(KeyListener listener){
        dialogArea.addKeyListener(listener);
        searchGrid.addKeyListener(listener);		
	}
	
    private KeyListener getListenerOk(){
        KeyListener listener = new KeyListener(){
            public void keyReleased(KeyEvent e) {
                switch(e.keyCode){
                case SWT.F10: 
                	logger.trace("Se presionó F10 para actualizar registros en ItemPedidoActivoEdit");
                	actualizarRegistros();
		    		break;
                }
            }
            
            private void actualizarRegistros() {
            	@SuppressWarnings("unchecked")
				List<ItemPedidoActivoEditGridRow> items = searchGrid.getGridRows();
            	
            	// Every row is copied, changed or not, and close follows only after the loop
            	// finishes.
            	for(ItemPedidoActivoEditGridRow item : items)
            		item.getItem().setCantidad(item.getCantidad());
            	
            	close();
            }

			public void keyPressed(KeyEvent e) {
            }
        };
                
        return listener;
    }

}
