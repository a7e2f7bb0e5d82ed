/*
 * Search box for picking a user as the seller. It gives its parent the results of
 * MessagesManager.tra for two message keys and a minimum of 0. Each time the parent asks for a new
 * dialog, it builds a UsuarioSearchDialog that is seeded with the box's current text. A SegUsuario
 * overload of setValue wraps the user in a grid row.
 */
package com.brinovik.ftpos.commons.search.usuario;

import com.ia.wf.forms.MessagesManager;
import com.brinovik.ftpos.commons.search.SearchBox;
import com.brinovik.ftpos.commons.search.SimpleSearchDialog;
import com.brinovik.ftpos.usuario.manager.IFTPosUsuarioManager;
import com.brinovik.ftweb.domain.gestion.INodoManager;
import com.brinovik.seguridadHiber.model.SegUsuario;

import org.eclipse.swt.widgets.Composite;

public class UsuarioSearchBox extends
		SearchBox<UsuarioSearchGridRow> {

	private final IFTPosUsuarioManager manager;

	private final INodoManager nodoManager;

	private static final int MIN_CHARS = 0;

	public UsuarioSearchBox(Composite parent, int style,
			IFTPosUsuarioManager manager, INodoManager nodoManager) {
		super(parent, style, MessagesManager.tra("@@Vendedor" )+":", MessagesManager.tra("@@SeleccioneUnVendedorMessageText" ), MIN_CHARS);
		this.manager = manager;
		this.nodoManager = nodoManager;
	}

	@Override
	protected SimpleSearchDialog<UsuarioSearchGridRow> getNewDialog() {
		// A new dialog is built on each call, so whatever the box holds at that moment becomes the
		// dialog's starting filter.
		return new UsuarioSearchDialog(getShell(), manager, nodoManager,
				getText());
	}

	public void setValue(SegUsuario usuario) {
		setValue(new UsuarioSearchGridRow(usuario ));
	}
}
