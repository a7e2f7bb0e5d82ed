/*
 * Search box for choosing a device type. It seeds the TipoBasicSearchBox base with the types the
 * manager lists by "codigo". getNewDialog builds a TipoDispositivoSearchDialog seeded with the
 * box's current text. setValue wraps an entity in a grid row, so a value set in code is shown the
 * same way as a picked result.
 */
package com.brinovik.ftpos.commons.search.tipodispositivo;

import com.ia.wf.forms.MessagesManager;
import com.brinovik.ftpos.commons.search.SimpleSearchDialog;
import com.brinovik.ftpos.commons.search.tipo.TipoBasicSearchBox;
import com.brinovik.ftweb.domain.gestion.ITipoBasicManager;
import com.brinovik.ftweb.spool.TipoDispositivo;

import org.eclipse.swt.widgets.Composite;

public class TipoDispositivoSearchBox extends TipoBasicSearchBox<TipoDispositivo> {

	private final ITipoBasicManager<TipoDispositivo> manager;

	public TipoDispositivoSearchBox(Composite parent, int style, String label,
			ITipoBasicManager<TipoDispositivo> manager) {
		// manager.list("codigo") runs once, here in the constructor. The prompt text is looked up
		// through MessagesManager.tra from its message key.
		super(TipoDispositivoSearchGridRow.class, parent, style, manager.list("codigo"), label , MessagesManager.tra("@@SeleccioneUnTipoMessageText"), null, 0);
		this.manager = manager;
	}

	public TipoDispositivoSearchBox(Composite parent, int style,
			ITipoBasicManager<TipoDispositivo> manager) {
		// The default label is the text for the entity-name key, followed by a colon.
		this(parent, style, MessagesManager.tra("@@com.brinovik.ftweb.spool.tipoDispositivo")+":", manager);
	}

	@Override
	protected SimpleSearchDialog<TipoDispositivoSearchGridRow> getNewDialog() {
		return new TipoDispositivoSearchDialog(getShell(), this.manager, getText());
	}

	@Override
	public void setValue(TipoDispositivo tipoDispositivo) {
		this.setValue(new TipoDispositivoSearchGridRow(tipoDispositivo));
	}

}
