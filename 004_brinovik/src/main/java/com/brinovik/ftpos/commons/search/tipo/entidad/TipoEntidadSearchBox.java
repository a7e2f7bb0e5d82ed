/*
 * Search box for picking one TipoEntidad from a fixed list. It hands the list and the
 * TipoEntidadSearchGridRow row class to the generic base box, and opens a TipoEntidadSearchDialog
 * when a search is needed.
 */
package com.brinovik.ftpos.commons.search.tipo.entidad;

import com.ia.wf.forms.MessagesManager;
import com.brinovik.ftpos.commons.search.tipo.TipoBasicSearchBox;
import com.brinovik.ftweb.gestion.modelo.TipoEntidad;

import java.util.List;

import org.eclipse.swt.widgets.Composite;

public class TipoEntidadSearchBox extends TipoBasicSearchBox<TipoEntidad> {

	public TipoEntidadSearchBox(Composite parent, int style, List<TipoEntidad> list) {
		super(TipoEntidadSearchGridRow.class, parent, style, //
				list, //
				MessagesManager.tra("@@tipo_entidad") + ":", MessagesManager.tra("@@SeleccioneUnTipoMessageText"),
				"tipos", 0);
	}

	@Override
	protected TipoEntidadSearchDialog getNewDialog() {
		// The text typed in the box becomes the dialog's initial filter.
		return new TipoEntidadSearchDialog(getShell(), list, "tipos", getText());
	}

	@Override
	public void setValue(TipoEntidad tipo) {
		// Values are kept as rows, so each entity is wrapped before it is stored.
		setValue(new TipoEntidadSearchGridRow(tipo));
	}
}
