/*
 * Dialog that lists users, with rows fed by a new UsuarioAsyncProvider built from the given
 * managers; the text passed in becomes its starting filter.
 */
package com.brinovik.ftpos.commons.search.usuario;

import com.brinovik.ftpos.commons.search.SimpleSearchDialog;
import com.brinovik.ftpos.usuario.manager.IFTPosUsuarioManager;
import com.brinovik.ftweb.domain.gestion.INodoManager;
import com.brinovik.seguridadHiber.model.SegUsuario;

import org.eclipse.swt.widgets.Shell;

public class UsuarioSearchDialog extends SimpleSearchDialog<UsuarioSearchGridRow> {

	public UsuarioSearchDialog(final Shell parentShell,
			IFTPosUsuarioManager manager, INodoManager nodoManager,
			String filter) {
		super(SegUsuario.class, parentShell, UsuarioSearchGridRow.class,
				new UsuarioAsyncProvider(manager, nodoManager), "vendedores",
				0, filter);
	}

}
