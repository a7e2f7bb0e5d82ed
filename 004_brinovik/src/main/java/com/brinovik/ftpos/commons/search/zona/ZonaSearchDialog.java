/*
 * Dialog that searches Cliente records through a new ZonaAsyncProvider built from the given
 * manager. It starts from the filter text passed in, which ZonaSearchBox takes from its own text.
 */
package com.brinovik.ftpos.commons.search.zona;

import com.brinovik.ftpos.commons.search.SimpleSearchDialog;
import com.brinovik.ftweb.domain.gestion.IEntidadManager;
import com.brinovik.ftweb.gestion.entidad.cliente.modelo.Cliente;

import org.eclipse.swt.widgets.Shell;

public class ZonaSearchDialog extends SimpleSearchDialog<ZonaRow> {

	public ZonaSearchDialog( Shell parentShell, IEntidadManager manager, String filter ) {
		super(
				Cliente.class, parentShell, ZonaRow.class,
				new ZonaAsyncProvider( manager ),
				"clientes",
				0,
				filter
		);
	}

}
