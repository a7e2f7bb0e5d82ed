package com.brinovik.ftpos.commons.search;

import com.brinovik.ftpos.grid.AbstractGridRow;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

/**
 * Listener de foco que redibuja la barra de botones del diálogo de búsqueda.
 *
 */
public abstract class AbstractSearchDialogFocusListener<ROW extends AbstractGridRow> extends FocusAdapter {

	protected final SimpleSearchDialog<ROW> searchDialog;
	
	protected AbstractSearchDialogFocusListener(SimpleSearchDialog<ROW> searchDialog) {
		super();
		this.searchDialog = searchDialog;
	}

	@Override
	public final void focusGained(FocusEvent e) {
		doExtraChanges();
		searchDialog.redrawButtonBar();
	}
	
	/**
	 * Hook para ejecutar cambios extra al ganar el foco.
	 */
	protected abstract void doExtraChanges();
}
