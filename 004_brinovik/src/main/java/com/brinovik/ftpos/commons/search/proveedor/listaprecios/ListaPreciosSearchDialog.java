/*
 * Search dialog listing a product's supplier price conditions, built on the generic search dialog
 * with a ListaPreciosAsyncProvider as its data source. Confirming stores the selected row's
 * supplier, which callers read back through getProveedor.
 */
package com.brinovik.ftpos.commons.search.proveedor.listaprecios;

import com.brinovik.ftpos.commons.search.SimpleSearchDialog;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftweb.domain.gestion.IProveedorManager;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.producto.INodoGrupoListaProveedorManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;

public class ListaPreciosSearchDialog extends SimpleSearchDialog<ListaPreciosSearchGridRow> {

    private final ListaPreciosAsyncProvider dataAsyncProvider;

    private Entidad proveedor;

    public ListaPreciosSearchDialog(Shell parentShell, IProveedorManager ProvManager, Producto prod, 
    		INodoGrupoListaProveedorManager nodoGrupoListaProveedorManager, Nodo nodoSession, Long idListaPrecioPreferida) {
        super(null, parentShell, ListaPreciosSearchGridRow.class, null, "proveedores" , SWT.NONE);
        
        dataAsyncProvider = new ListaPreciosAsyncProvider( ProvManager, nodoGrupoListaProveedorManager
                 , prod, nodoSession, idListaPrecioPreferida);
        
        // The inherited field is the one the base dialog searches with, while the local copy keeps
        // the concrete type.
        super.dataAsyncProvider = dataAsyncProvider;
        
        // Both options are turned off so a single match is not confirmed on its own; closing is
        // done by seleccionarProveedor.
        setCloseOnConfirm(false);
        setConfirmWhenUniqueResult(false);
    }

    /**
     * With no row or no supplier selected, the previous proveedor is kept; the dialog closes
     * either way.
     */
    private void seleccionarProveedor() {
        if (searchGrid.getSelectedRow() != null && searchGrid.getSelectedRow().getProveedor() != null)
            this.proveedor = searchGrid.getSelectedRow().getProveedor();
        
        this.close();
    }

	public Entidad getProveedor() {
		return proveedor;
	}

	public void setProveedor(Entidad proveedor) {
		this.proveedor = proveedor;
	}
    
	protected void okPressed () {
        
		// Reads the selection and closes the dialog before the base confirm handling runs.
		this.seleccionarProveedor();
		super.okPressed();
		
    }
}
