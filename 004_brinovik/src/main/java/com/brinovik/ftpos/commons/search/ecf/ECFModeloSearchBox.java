/*
 * Search field for picking an ECF model. It gives SearchBox a zero minimum-character count and
 * opens an ECFModeloSearchDialog seeded with the current text. It also accepts a model directly by
 * wrapping it in a grid row.
 */
package com.brinovik.ftpos.commons.search.ecf;

import com.brinovik.ftpos.commons.search.SearchBox;
import com.brinovik.ftpos.commons.search.SimpleSearchDialog;
import com.brinovik.ftpos.spool.manager.IECFModeloManager;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.ECFModelo;

import org.eclipse.swt.widgets.Composite;

public class ECFModeloSearchBox extends SearchBox<ECFModeloSearchGridRow>{
	
    private final IECFModeloManager manager;
    private static final int MIN_CHARS = 0;
    
	public ECFModeloSearchBox(Composite parent, int style, IECFModeloManager manager) {
		super(parent, style, "Modelo:", "<Selecione um dispositivo>", MIN_CHARS);
		
		this.manager = manager;
	}


	/**
	 * Creates a new dialog on each call and uses the typed text as its initial filter.
	 */
	@Override
	protected SimpleSearchDialog<ECFModeloSearchGridRow> getNewDialog() {
		return new ECFModeloSearchDialog(getShell(), manager, getText());
	}

	public void setValue(ECFModelo modelo) {
		this.setValue(new ECFModeloSearchGridRow(modelo));
	}

}
