/*
 * Provides a search box for choosing a product group (Grupo) from an in-memory map that holds a
 * list of groups for each group-type id. It has two modes: built with a fixed type id, or built
 * with a type combo whose selected item decides which list is searched. When the dialog is
 * requested, getNewDialog takes the type id from the combo selection if there is one, otherwise
 * from the fixed id, and hands that type's list and the current text to a GrupoFeedSearchDialog.
 * Selecting a value or calling setGrupo moves the combo to the chosen group's type, matched by
 * name.
 */
package com.brinovik.ftpos.plugin.compras.model;

import com.brinovik.ftpos.commons.config.ApplicationConfigurations;
import com.brinovik.ftpos.commons.search.AbstractBasicSearchGridRow;
import com.brinovik.ftpos.commons.search.SearchBox;
import com.brinovik.ftpos.commons.search.grupo.GrupoDeProductosSearchGridRow;
import com.brinovik.ftpos.gestion.grupo.modelo.Grupo;
import com.brinovik.ftpos.plugin.compras.views.GrupoFeedSearchDialog;
import com.brinovik.ftweb.app.manager.TipoBasic;
import com.brinovik.ftweb.gestion.grupo.modelo.TipoGrupo;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class GrupoFeedSearchBox extends SearchBox<GrupoDeProductosSearchGridRow> {
	/**
	 * Diccionario clave/valor con <idTipoGrupo,listaGrupos>
	 */
	private final HashMap<Long, List<Grupo>> dataSource;
	/**
	 * Stays null when the fixed-type constructor is used, so every use below checks for null
	 * first.
	 */
	private Combo tipoGrupoCombo;
	private final String descripcionElementos;
	/**
	 * Set only by the first constructor and null in the combo mode, where an unselected combo
	 * leads to dataSource.get(null) and then to the empty list.
	 */
	private Long idTipoGrupoFijo;

	public GrupoFeedSearchBox(Composite parent, int style, Long idTipoGrupo, HashMap<Long, List<Grupo>> dataSource, String label, String defaultValue, String descripcionElementos) {
		super(parent, style);
		this.dataSource = dataSource;
		this.descripcionElementos = descripcionElementos;
		this.idTipoGrupoFijo = idTipoGrupo;

		build(this, label, defaultValue);
	}

	public GrupoFeedSearchBox(Composite parent, int style, List<TipoGrupo> tiposGrupo, HashMap<Long, List<Grupo>> dataSource, String label, String defaultValue) {
		super(parent, style);
		this.dataSource = dataSource;
		this.descripcionElementos = "grupos";

		// The label and the combo are created before build, so they are this composite's first
		// children and take the first cells of the grid.
		Label labelTipoGrupo = new Label(this, style);
		labelTipoGrupo.setFont(ApplicationConfigurations.FONT_MEDIUM);
		labelTipoGrupo.setText("Tipo:");

		tipoGrupoCombo = new Combo(this, style);
		tipoGrupoCombo.setFont(ApplicationConfigurations.FONT_MEDIUM);
		tipoGrupoCombo.setLayoutData(new GridData(170, SWT.DEFAULT));

		// Asocio el Id a cada item del combo para luego recuperarlo
		for (TipoBasic tipo : (List<TipoBasic>) (List) tiposGrupo) {
			tipoGrupoCombo.add(tipo.getNombre());
			tipoGrupoCombo.setData(tipo.getNombre(), tipo.getId());
		}
		build(this, label, defaultValue);

		// Incremento en 2 el numero de columnas
		GridLayout parentLayout = (GridLayout) this.getLayout();
		parentLayout.numColumns += 2;
	}

	@Override
	protected GrupoFeedSearchDialog getNewDialog() {
		// Example: fixed id null, combo item 2 "Rubro" stored with id 7 → dialog gets
		// dataSource.get(7).
		Long selectedIdTipoGrupo = idTipoGrupoFijo;
		if (tipoGrupoCombo != null) {
			int selectedIndex = tipoGrupoCombo.getSelectionIndex();
			if (selectedIndex >= 0) {
				String selectedNombre = tipoGrupoCombo.getItem(selectedIndex);
				selectedIdTipoGrupo = (Long) tipoGrupoCombo.getData(selectedNombre);
			}
		}
		// A type with no entry in the map opens the dialog with an empty list instead of null.
		List<Grupo> grupos = Collections.emptyList();
		if (dataSource.get(selectedIdTipoGrupo) != null)
			grupos = dataSource.get(selectedIdTipoGrupo);
		return new GrupoFeedSearchDialog(this.getShell(), grupos, this.getText(), this.descripcionElementos);
	}

	@Override
	protected void fireSelectionEvent(SelectionEvent event) {
		// Fills in an unset combo from the picked group's type; if the name is not in the combo,
		// indexOf gives -1 and SWT ignores select(-1).
		if (tipoGrupoCombo != null && tipoGrupoCombo.getSelectionIndex() == -1) {
			tipoGrupoCombo.select(tipoGrupoCombo.indexOf(this.getValue().getGrupo().getTipoGrupo().getNombre()));
		}
		super.fireSelectionEvent(event);
	}

	/**
	 * Unlike setValue(Grupo), this also moves the combo to the group's type.
	 */
	public void setGrupo(Grupo grupo) {
		if (tipoGrupoCombo != null) {
			tipoGrupoCombo.select(tipoGrupoCombo.indexOf(grupo.getTipoGrupo().getNombre()));
		}
		this.setValue(new GrupoDeProductosSearchGridRow(grupo));
	}

	@Override
	public void addKeyListener(KeyListener listener) {
		super.addKeyListener(listener);
		if (tipoGrupoCombo != null) {
			tipoGrupoCombo.addKeyListener(listener);
		}
	}

	public void setValue(Grupo grupo) {
		this.setValue(new GrupoDeProductosSearchGridRow(grupo));
	}
}
