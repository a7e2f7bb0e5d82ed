/*
 * Single-choice search box over a list of PrototipoListaValoresDetalle values. Searching opens a
 * ProtListaValoresSearchDialog filtered by the current text, and a chosen value is stored in the
 * base box as a ProtListaValoresSearchGridRow.
 */
package com.brinovik.ftpos.commons.search.tipo.listavalores;

import com.brinovik.ftpos.commons.search.SimpleSearchDialog;
import com.brinovik.ftpos.commons.search.tipo.TipoBasicSearchBox;
import com.brinovik.ftpos.commons.search.tipo.TipoBasicSearchGridRow;
import com.brinovik.ftweb.prototipos.modelo.PrototipoListaValoresDetalle;

import java.util.List;

import org.eclipse.swt.widgets.Composite;

//Search Box
public class ProtListaValoresSearchBox extends TipoBasicSearchBox<PrototipoListaValoresDetalle> {

	/**
	 * Passes null as the label. Use the titulo constructor when a caption is wanted.
	 */
	public ProtListaValoresSearchBox(Composite parent, int style, List<PrototipoListaValoresDetalle> list) {
		super(ProtListaValoresSearchGridRow.class, parent, style, list, null, "<Seleccione un Valor>",
				"lista de valores", 0);
	}

	public ProtListaValoresSearchBox(Composite parent, int style, String titulo,
			List<PrototipoListaValoresDetalle> list) {
		super(ProtListaValoresSearchGridRow.class, parent, style, list, titulo, "<Seleccione un Valor>",
				"lista de valores", 0);
	}

	@Override
	protected SimpleSearchDialog<? extends TipoBasicSearchGridRow<PrototipoListaValoresDetalle>> getNewDialog() {
		// The dialog is parented to the inherited parentShell field, and it builds its own async
		// provider from the list.
		return new ProtListaValoresSearchDialog(parentShell, list, getText());
	}

	@Override
	public void setValue(PrototipoListaValoresDetalle tipo) {
		// The value is wrapped in a row before reaching the base setter. A null value is wrapped
		// as well, not rejected.
		super.setValue(new ProtListaValoresSearchGridRow(tipo));
	}
}
