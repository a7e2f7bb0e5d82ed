/*
 * Search box for a print type, built directly on SearchBox with a fixed label and prompt. Nothing
 * is preloaded from the manager at construction. getNewDialog opens a TipoImpresionSearchDialog
 * over the stored manager, seeded with the box's current text.
 */
package com.brinovik.ftpos.commons.search.tipoimpresion;

import com.brinovik.ftpos.commons.search.SearchBox;
import com.brinovik.ftpos.commons.search.SimpleSearchDialog;
import com.brinovik.ftweb.domain.gestion.ITipoBasicManager;
import com.brinovik.ftweb.spool.TipoImpresion;

import org.eclipse.swt.widgets.Composite;

public class TipoImpresionSearchBox extends SearchBox<TipoImpresionSearchGridRow> {

	private ITipoBasicManager<TipoImpresion> manager;

	public TipoImpresionSearchBox(Composite parent, int style,
			ITipoBasicManager<TipoImpresion> manager) {
		super(parent, style, "Tipo de Impresión:", "<Seleccione un Tipo de Impresión>", 0);
		this.manager = manager;
	}

	@Override
	protected SimpleSearchDialog<TipoImpresionSearchGridRow> getNewDialog()
	{
		return new TipoImpresionSearchDialog(getShell(), this.manager, getText());
	}

	/**
	 * Overload that takes the entity, wraps it in a grid row and passes it to the row-based
	 * setValue.
	 */
	public void setValue(TipoImpresion tipoImpresion) {
		this.setValue(new TipoImpresionSearchGridRow(tipoImpresion));
	}

}
