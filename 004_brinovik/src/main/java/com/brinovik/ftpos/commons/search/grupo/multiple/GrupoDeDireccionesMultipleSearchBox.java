/*
 * Search box that holds a list of selected address groups and opens a multiple-selection dialog to
 * choose them. The constructors store the manager, element description and fixed tipo-grupo id
 * before calling build, and getNewDialog reads these later. getNewDialog passes the box's current
 * text to the dialog as its starting filter. setValue wraps plain entities into rows before
 * storing them, and clearSelection empties the list and notifies selection listeners.
 */
package com.brinovik.ftpos.commons.search.grupo.multiple;

import com.brinovik.ftpos.commons.search.MultipleSearchBox;
import com.brinovik.ftweb.domain.gestion.IGrupoDireccionesManager;
import com.brinovik.ftweb.gestion.grupo.modelo.GrupoDeDirecciones;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;

public class GrupoDeDireccionesMultipleSearchBox extends MultipleSearchBox<GrupoDeDireccionesMultipleSearchGridRow> {

	private final IGrupoDireccionesManager manager;
	private Combo tipoGrupoCombo;
	private final String descripcionElementos;
	private final Long idTipoGrupoFijo;

	
	public GrupoDeDireccionesMultipleSearchBox(Composite parent, int style, Long idTipoGrupo, IGrupoDireccionesManager manager, 
												String label, String defaultValue, String descripcionElementos) {
		super(parent, style);
		this.manager = manager;
		this.descripcionElementos = descripcionElementos;
		this.idTipoGrupoFijo = idTipoGrupo;
		build(this, label, defaultValue);
	}
	
	/**
	 * Delegates to the main constructor, so build has already run when minChars is assigned; the
	 * value is read whenever getNewDialog creates a dialog.
	 */
	public GrupoDeDireccionesMultipleSearchBox(Composite parent, int style, Long idTipoGrupo, IGrupoDireccionesManager manager, 
												String label, String defaultValue, String descripcionElementos, int minChars) {
		this(parent, style, idTipoGrupo, manager, label, defaultValue, descripcionElementos);
		this.minChars = minChars;
	}

	@Override
	protected GrupoDeDireccionesMultipleSearchDialog getNewDialog() {
		// The fixed id is the default. When a combo exists and has a selection, the id stored as
		// data under the selected item's text replaces it.
		Long selectedIdTipoGrupo = this.idTipoGrupoFijo;
		if (tipoGrupoCombo != null) {
			int selectedIndex = tipoGrupoCombo.getSelectionIndex();
			if (selectedIndex >= 0) {
				String selectedNombre = tipoGrupoCombo.getItem(selectedIndex);
				selectedIdTipoGrupo = (Long)tipoGrupoCombo.getData(selectedNombre);
			}

		}
		GrupoDeDireccionesMultipleSearchDialog gmsd = new GrupoDeDireccionesMultipleSearchDialog(getShell(), manager, descripcionElementos, minChars, getText());
		// The dialog constructors already set this to false; it is set again here on the instance
		// that is returned.
		gmsd.setConfirmWhenUniqueResult(false);
		return gmsd;
	}

	public void setValue(List<GrupoDeDirecciones> lista) {
		List<GrupoDeDireccionesMultipleSearchGridRow> list = new ArrayList<>();
		for (GrupoDeDirecciones grupo : lista) {
			list.add(new GrupoDeDireccionesMultipleSearchGridRow(grupo));
		}
		setValues(list);
	}
	
	@Override
	public void setValues(List<GrupoDeDireccionesMultipleSearchGridRow> list) {
		super.setValues(list);
	}

	@Override
	public List<GrupoDeDireccionesMultipleSearchGridRow> getValues() {
		return super.getValues();
	}
	
	@Override
	protected void clearSelection(SelectionEvent event, boolean fireEvent) {
		// Only a non-empty selection is cleared and announced, so clearing an empty box fires
		// nothing.
		if (getValues() != null && getValues().size() != 0) {
			setValues(new ArrayList<GrupoDeDireccionesMultipleSearchGridRow>());
			if (fireEvent) {
				// we have to create an event in case none is provided
				if (event == null) {
					Event e = new Event();
					e.widget = this;
					e.type = SWT.Selection;
					event = new SelectionEvent(e);
				}
				fireSelectionEvent(event);
			}
		}	
	}
	
	@Override
	protected void build(Composite parent, String titulo, String messageText, boolean obligatorio, Integer widthHint) {
		// After the base build, upper-casing is switched off so typed names keep their case,
		// consistent with the provider not upper-casing the filter text.
		super.build(parent, titulo, messageText, obligatorio, widthHint);
		textfield.setUpperCase(false);
	}

}
