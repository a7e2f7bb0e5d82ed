/*
 * Search dialog over sub value types that can be made impossible to cancel, plus a static helper
 * that sorts the given list, shows the dialog on the active workbench shell and returns the picked
 * sub type or null.
 */
package com.brinovik.ftpos.commons.search.tipo.valor;

import com.brinovik.ftpos.commons.search.SimpleSearchDialog;
import com.brinovik.ftpos.valores.tipoValor.modelo.SubTipoValor;

import java.util.Collections;
import java.util.List;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class SubTipoValorSearchDialog extends SimpleSearchDialog<SubTipoSearchGridRow> {

	/**
	 * When false, cancelPressed does nothing, so pressing cancel leaves the dialog open.
	 */
	private boolean permitirCierre;
	
	public SubTipoValorSearchDialog(Shell parentShell,
			List<SubTipoValor> subTipos, String filtro) {
		super(SubTipoValor.class, parentShell,
				SubTipoSearchGridRow.class, new SubTipoAsyncProvider(
                subTipos), "tipos de valor", 0, filtro);
		// The three-argument constructor always allows cancelling.
		permitirCierre = true;
	}
	
	public SubTipoValorSearchDialog(Shell parentShell,
			List<SubTipoValor> subTipos, String filtro, boolean permiteCerrar) {
		super(SubTipoValor.class, parentShell,
				SubTipoSearchGridRow.class, new SubTipoAsyncProvider(
                subTipos), "tipos de valor", 0, filtro);
		permitirCierre = permiteCerrar;
	}

	/**
	 * Returning true turns on the base dialog's confirm-on-quick-search behaviour.
	 */
	@Override
	protected boolean getConfirmOnQuickSearch() {
		return true;
	}
	
	@Override
	protected void cancelPressed() {
		if (permitirCierre) {
			super.cancelPressed();
		}
	}
	
	/**
	 * The sort works in place on the caller's list, so the caller sees the new order afterwards
	 * and the list must be modifiable; the helper then waits on show and returns null when no row
	 * comes back.
	 */
	public static SubTipoValor open(
	List<SubTipoValor> subTipoValorAMostrar, boolean permiteCerrar) {
		// Ordenamos los subtipos
		Collections.sort(subTipoValorAMostrar, SubTipoValor
				.getCodigoRapidoComparator());
		// Opens with an empty filter, and permiteCerrar decides whether cancel can close the
		// dialog.
		SubTipoValorSearchDialog dialog = new SubTipoValorSearchDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), subTipoValorAMostrar, "", permiteCerrar);
		SubTipoSearchGridRow subTipoRow = dialog.show();
		SubTipoValor subTipoValor = null;
		if (subTipoRow != null) {
			subTipoValor = subTipoRow.getTipo();
		}
		return subTipoValor;
	}	

}
