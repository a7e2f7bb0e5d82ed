/*
 * Shows a multiselect search over the caller's pedido rows with the filter area hidden, and on OK
 * keeps the underlying items of the selected rows. The provider built from dataSource is stored in
 * both this class's field and the superclass's field, so the base dialog loads its rows from it.
 * myShow always returns null; callers read the selection through getElementosAFusionar once the
 * dialog has closed.
 */
package com.brinovik.ftpos.plugin.compras.views;

import com.ia.wf.forms.MessagesManager;
import com.brinovik.ftpos.commons.search.AbstractMultiselectSearchDialog;
import com.brinovik.ftpos.plugin.compras.model.PedidosBaseGridRow;
import com.brinovik.ftpos.plugin.compras.model.PedidosBaseSearchGridRow;
import com.brinovik.ftpos.plugin.compras.views.providers.FusionPedidoActivoFilterAsyncProvider;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;

public class FusionPedidoActivoFilterDialog extends AbstractMultiselectSearchDialog<PedidosBaseSearchGridRow>{

	private FusionPedidoActivoFilterAsyncProvider dataAsyncProvider = null;
	private List<PedidosBaseGridRow> elementosAFusionar;
	
	public FusionPedidoActivoFilterDialog(Shell parentShell, List<PedidosBaseGridRow> dataSource) {
		super(null, parentShell, PedidosBaseSearchGridRow.class, null, null, MessagesManager.tra("@@com.brinovik.ftpos.plugin.compras.pedidos").toLowerCase(), SWT.NONE, "");
		dataAsyncProvider = new FusionPedidoActivoFilterAsyncProvider(dataSource);
		super.dataAsyncProvider = dataAsyncProvider;
		setShowFilterArea(false);
	}

	/**
	 * Runs create, addListeners and open in that order; the result comes only from
	 * getElementosAFusionar.
	 */
	public List<PedidosBaseSearchGridRow> myShow() {
		create();
		addListeners();
		open();
		return null;
	}
   
    private void seleccionarItems() {
        //obtengo los elementos que fueron seleccionados
        elementosAFusionar = new ArrayList<PedidosBaseGridRow>();
        // Walks every grid row and keeps the wrapped item of each row whose isSelected is true.
        for(PedidosBaseSearchGridRow item: this.searchGrid.getGridRows()) {
        	if(item.isSelected()) elementosAFusionar.add(item.getItem());
        }
        //cierro la ventana
        close();
    }
    
    /**
     * Null until OK is pressed; an empty list if OK is pressed with nothing selected.
     */
    public List<PedidosBaseGridRow> getElementosAFusionar(){
    	return this.elementosAFusionar;
    }
    
	/**
	 * Does not call super.okPressed; seleccionarItems closes the dialog itself after recording the
	 * selection.
	 */
	public void okPressed() {
	   	seleccionarItems();		
	}
}
