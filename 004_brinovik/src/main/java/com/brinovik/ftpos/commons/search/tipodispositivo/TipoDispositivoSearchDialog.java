/*
 * Dialog listing device types. It builds a new TipoDispositivoAsyncProvider around the given
 * manager for its rows, uses the title "Tipo de Dispositivo" and starts with the filter text
 * passed in, which the provider matches against descriptions.
 */
package com.brinovik.ftpos.commons.search.tipodispositivo;

import com.brinovik.ftpos.commons.search.SimpleSearchDialog;
import com.brinovik.ftweb.domain.gestion.ITipoBasicManager;
import com.brinovik.ftweb.spool.TipoDispositivo;

import org.eclipse.swt.widgets.Shell;

public class TipoDispositivoSearchDialog extends SimpleSearchDialog<TipoDispositivoSearchGridRow>{

	public TipoDispositivoSearchDialog(Shell parentShell,
			ITipoBasicManager<TipoDispositivo> manager, String filter) {

		super(TipoDispositivo.class, parentShell, TipoDispositivoSearchGridRow.class, new TipoDispositivoAsyncProvider(manager),
				"Tipo de Dispositivo", 0, filter);
	}

}
