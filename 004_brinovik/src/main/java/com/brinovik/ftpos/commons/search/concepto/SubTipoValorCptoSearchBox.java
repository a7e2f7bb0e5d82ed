/*
 * Search field for choosing a concept from a given list, seeding each dialog with the field's
 * current text.
 */
package com.brinovik.ftpos.commons.search.concepto;

import com.brinovik.ftpos.commons.search.SearchBox;
import com.brinovik.ftweb.valores.conceptos.modelo.SubTipoValorCpto;

import java.util.List;

import org.eclipse.swt.widgets.Composite;

public class SubTipoValorCptoSearchBox extends SearchBox<SubTipoValorCptoSearchGridRow>{
	
	private List<SubTipoValorCpto> list;
	
	public SubTipoValorCptoSearchBox(Composite parent, int style, List<SubTipoValorCpto> list) {
		super(parent, style, "Concepto:", "<Seleccione un Concepto>", 0);
		this.list=list;
	}

	@Override
	protected SubTipoValorCptoSearchDialog getNewDialog() {
		// getText() becomes the dialog's filtro argument, its initial filter.
		return new SubTipoValorCptoSearchDialog(getShell(), list, getText());
	}

	/**
	 * Lets callers set the selection from an entity by wrapping it in a row first.
	 */
	public void setValue(SubTipoValorCpto concepto) {
		setValue(new SubTipoValorCptoSearchGridRow(concepto));
	}
	

}
