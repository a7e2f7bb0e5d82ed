/*
 * Dialog listing print types. Its rows come from a new TipoImpresionAsyncProvider over the given
 * manager, its title is "Tipo de Impresión" and its initial filter is the text passed in by the
 * caller.
 */
package com.brinovik.ftpos.commons.search.tipoimpresion;

import com.brinovik.ftpos.commons.search.SimpleSearchDialog;
import com.brinovik.ftweb.domain.gestion.ITipoBasicManager;
import com.brinovik.ftweb.spool.TipoImpresion;

import org.eclipse.swt.widgets.Shell;

public class TipoImpresionSearchDialog extends SimpleSearchDialog<TipoImpresionSearchGridRow>
{
	public TipoImpresionSearchDialog(Shell parentShell,
			ITipoBasicManager<TipoImpresion> manager, String filter) {

		super(TipoImpresion.class, parentShell, TipoImpresionSearchGridRow.class, new TipoImpresionAsyncProvider(manager),
				"Tipo de Impresión", 0, filter);

	}


}
