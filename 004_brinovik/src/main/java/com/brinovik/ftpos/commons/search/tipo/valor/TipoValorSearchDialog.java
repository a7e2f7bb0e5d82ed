/*
 * Search dialog over a list of value types that shows them in the plain base row type and answers
 * true to getConfirmOnQuickSearch.
 */
package com.brinovik.ftpos.commons.search.tipo.valor;

import com.brinovik.ftpos.commons.search.tipo.TipoBasicSearchDialog;
import com.brinovik.ftpos.commons.search.tipo.TipoBasicSearchGridRow;
import com.brinovik.ftpos.valores.tipoValor.modelo.TipoValor;

import java.util.List;

import org.eclipse.swt.widgets.Shell;

public class TipoValorSearchDialog extends TipoBasicSearchDialog<TipoValor> {
	
	/**
	 * The row class comes from an instance built with a null value and is handed up through a raw
	 * cast, because the base constructor expects a typed row class.
	 */
	@SuppressWarnings("unchecked")
	private static Class<? extends TipoBasicSearchGridRow> gridClass = new TipoBasicSearchGridRow(null).getClass();

	/**
	 * Note the argument order: filtro comes third here but goes to the base constructor last,
	 * after descripcionElementos.
	 */
	public TipoValorSearchDialog(Shell parentShell, List<TipoValor> tipos, String filtro, String descripcionElementos) {
		super((Class) gridClass, parentShell, tipos, descripcionElementos, filtro);
	}

	@Override
	protected boolean getConfirmOnQuickSearch() {
		return true;
	}	
}
