/*
 * Search dialog for transmission types that fills its grid from a TipoTransmisionAsyncProvider
 * built over the given list and answers true to getConfirmOnQuickSearch.
 */
package com.brinovik.ftpos.commons.search.tipo.transmision;

import com.brinovik.ftpos.commons.search.tipo.TipoBasicSearchDialog;
import com.brinovik.ftpos.commons.search.tipo.TipoBasicSearchGridRow;
import com.brinovik.ftweb.valores.comprobante.modelo.TipoTransmision;

import java.util.List;

import org.eclipse.swt.widgets.Shell;

public class TipoTransmisionSearchDialog extends TipoBasicSearchDialog<TipoTransmision> {

	/**
	 * Starts with empty text; the four-argument constructor is the same but takes the initial text
	 * from the caller.
	 */
	public TipoTransmisionSearchDialog(Shell parentShell,
			List<TipoTransmision> list, String descripcionElementos) {
		super(TipoTransmisionSearchGridRow.class, new TipoTransmisionAsyncProvider(
                list), parentShell, descripcionElementos, "");
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends TipoBasicSearchGridRow> gridClass = new TipoTransmisionSearchGridRow(
            null).getClass();

	public TipoTransmisionSearchDialog(Shell parentShell,
			List<TipoTransmision> list, String descripcionElementos,
			String text) {
		super(TipoTransmisionSearchGridRow.class, new TipoTransmisionAsyncProvider(list), parentShell, descripcionElementos, text);
	}

	/**
	 * Returning true turns on the base dialog's confirm-on-quick-search behaviour for this dialog.
	 */
	@Override
	protected boolean getConfirmOnQuickSearch() {
		return true;
	}

}
