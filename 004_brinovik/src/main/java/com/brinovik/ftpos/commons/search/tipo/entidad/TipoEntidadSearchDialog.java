/*
 * Picks one TipoEntidad from a list, either through the dialog or directly. The static open method
 * skips the dialog when the list has exactly one element, and otherwise shows a modal search and
 * unwraps the chosen row.
 */
package com.brinovik.ftpos.commons.search.tipo.entidad;

import com.brinovik.ftpos.commons.search.tipo.TipoBasicSearchDialog;
import com.brinovik.ftpos.commons.search.tipo.TipoBasicSearchGridRow;
import com.brinovik.ftweb.gestion.modelo.TipoEntidad;

import java.util.List;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class TipoEntidadSearchDialog extends TipoBasicSearchDialog<TipoEntidad> {

	/**
	 * The row class is read once, when this class loads, from a throwaway row built with a null
	 * entity. It is then passed raw to the base constructor.
	 */
	private static Class<? extends TipoBasicSearchGridRow> gridClass = new TipoEntidadSearchGridRow(null)
			.getClass();

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public TipoEntidadSearchDialog(Shell parentShell, List<TipoEntidad> tipos, String descripcionElementos,
			String filtro) {
		super((Class) gridClass, parentShell, tipos, descripcionElementos, filtro);
	}

	public static TipoEntidad open(List<TipoEntidad> tiposEntidad) {
		// One element is returned without showing anything. An empty list still opens the dialog,
		// and a null list throws on size().
		if (tiposEntidad.size() == 1) {
			return tiposEntidad.iterator().next();
		}
		// The dialog is parented to the active workbench window and opens with no filter. It
		// yields null if it is cancelled or the row holds no entity.
		TipoEntidadSearchDialog dialog = new TipoEntidadSearchDialog(PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow().getShell(), tiposEntidad, "tipos de entidad", null);
		TipoBasicSearchGridRow<TipoEntidad> tipoRow = dialog.show();
		TipoEntidad tipoEntidad = null;

		if (tipoRow != null) {
			tipoEntidad = tipoRow.getTipo();
		}
		if (tipoEntidad != null) {
			return tipoEntidad;
		}
		return null;
	}

}
