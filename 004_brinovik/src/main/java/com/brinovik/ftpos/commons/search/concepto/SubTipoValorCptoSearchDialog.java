package com.brinovik.ftpos.commons.search.concepto;

import com.brinovik.ftpos.commons.search.SimpleSearchDialog;
import com.brinovik.ftweb.valores.conceptos.modelo.SubTipoValorCpto;

import java.util.List;

import org.eclipse.swt.widgets.Shell;

/**
 * Dialogo de seleccion de un concepto de la lista dada, con filtro inicial.
 */
public class SubTipoValorCptoSearchDialog extends SimpleSearchDialog<SubTipoValorCptoSearchGridRow>{

	public SubTipoValorCptoSearchDialog(Shell parentShell,List<SubTipoValorCpto> list,String filtro) {
		// filtro is handed to the base dialog as the initial filter text, as the class comment
		// says.
		super(SubTipoValorCpto.class, parentShell, SubTipoValorCptoSearchGridRow.class, new SubTipoValorCptoAsyncProvider(list), "conceptos",0,filtro);
	}

}
