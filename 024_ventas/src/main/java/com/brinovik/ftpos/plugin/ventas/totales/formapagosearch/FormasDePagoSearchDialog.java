/*
 * Opens the generic SimpleSearchDialog over a list of FormaDePagoGridRow supplied by the caller.
 * The list is wrapped in FormasDePagoAsyncProvider, so each search yields a copy of the whole
 * list. The filter and the label "formas de pago" pass straight to the superclass with SWT.NONE.
 */
package com.brinovik.ftpos.plugin.ventas.totales.formapagosearch;

import com.brinovik.ftpos.commons.search.SimpleSearchDialog;
import com.brinovik.ftpos.valores.tipoValor.modelo.SubTipoValor;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;

public class FormasDePagoSearchDialog extends SimpleSearchDialog<FormaDePagoGridRow>{

	public FormasDePagoSearchDialog(Shell parentShell,List<FormaDePagoGridRow> formasDePago, String filtro) {
		super(SubTipoValor.class,parentShell, FormaDePagoGridRow.class,new FormasDePagoAsyncProvider(formasDePago),"formas de pago",SWT.NONE, filtro);
	}
	

}
