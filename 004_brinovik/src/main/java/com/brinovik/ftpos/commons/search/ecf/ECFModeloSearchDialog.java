/*
 * Dialog listing ECF models with the description "Modelos". Both constructors build a new
 * ECFModeloAsyncProvider over the given manager and pass 0 to SimpleSearchDialog. They differ only
 * in whether an initial filter string is passed.
 */
package com.brinovik.ftpos.commons.search.ecf;

import com.brinovik.ftpos.commons.search.SimpleSearchDialog;
import com.brinovik.ftpos.spool.manager.IECFModeloManager;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.ECFModelo;

import org.eclipse.swt.widgets.Shell;

public class ECFModeloSearchDialog extends SimpleSearchDialog<ECFModeloSearchGridRow> {
		
	public ECFModeloSearchDialog(Shell parentShell, IECFModeloManager manager, String filter) {
		super(ECFModelo.class, parentShell, ECFModeloSearchGridRow.class, new ECFModeloAsyncProvider(manager), "Modelos", 0, filter);
    }

    public ECFModeloSearchDialog(Shell parentShell, IECFModeloManager manager){
    	super(ECFModelo.class, parentShell, ECFModeloSearchGridRow.class, new ECFModeloAsyncProvider(manager), "Modelos", 0);
    }

}
