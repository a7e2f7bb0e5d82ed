/*
 * A search box for product groups that works in one of two modes: a fixed group-type id, or a
 * combo of group types placed before the search field. When a dialog is opened, the chosen type id
 * (the combo selection, or else the fixed id) is stored on the manager that the dialog also
 * receives. That type's node settings can then change minChars. Selecting a result or calling
 * setGrupo moves the combo to the group's type, and the text field keeps its typed case.
 */
package com.brinovik.ftpos.commons.search.grupo;

import com.brinovik.ftpos.commons.config.ApplicationConfigurations;
import com.brinovik.ftpos.commons.search.SearchBox;
import com.brinovik.ftpos.commons.search.SimpleSearchDialog;
import com.brinovik.ftpos.gestion.grupo.modelo.Grupo;
import com.brinovik.ftweb.app.manager.TipoBasic;
import com.brinovik.ftweb.gestion.grupo.modelo.NodoPorTipoGrupo;
import com.brinovik.ftweb.gestion.grupo.modelo.TipoGrupo;
import com.brinovik.ftweb.gestion.producto.IGrupoDeProductosManager;

import java.util.List;

import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class GrupoDeProductosSearchBox extends SearchBox<GrupoDeProductosSearchGridRow> {
	private final IGrupoDeProductosManager manager;
	/**
	 * Stays null in fixed-type mode, and every use below checks for that.
	 */
	private Combo tipoGrupoCombo;
	private final String descripcionElementos;
	/**
	 * Set only by the first constructor; in combo mode it stays null, so a combo with nothing
	 * selected yields a null type id.
	 */
	private Long idTipoGrupoFijo;

	public GrupoDeProductosSearchBox(Composite parent, int style//
			, Long idTipoGrupo, IGrupoDeProductosManager manager //
			, String label //
			, String defaultValue //
			, String descripcionElementos) {
		super(parent, style);
		this.manager = manager;
		this.descripcionElementos = descripcionElementos;
		this.idTipoGrupoFijo = idTipoGrupo;
		build(this, label, defaultValue);
	}

	public GrupoDeProductosSearchBox(Composite parent, int style//
			, List<TipoGrupo> tiposGrupo//
			, IGrupoDeProductosManager manager //
			, String label //
			, String defaultValue//
	) {
		super(parent, style);
		this.manager = manager;
		this.descripcionElementos = "grupos";

		// The label and combo are created before build, so they come first in this composite's
		// child order.
		Label labelTipoGrupo = new Label(this, style);
		labelTipoGrupo.setFont(ApplicationConfigurations.FONT_MEDIUM);
		labelTipoGrupo.setText("Tipo:");

		tipoGrupoCombo = new Combo(this, style);
		tipoGrupoCombo.setFont(ApplicationConfigurations.FONT_MEDIUM);
		tipoGrupoCombo.setLayoutData(new GridData(170, -1));

		// A raw cast lets the type list be read as TipoBasic for its name and id.
		for (TipoBasic tipo : (List<TipoBasic>) (List) tiposGrupo) {
			tipoGrupoCombo.add(tipo.getNombre());
			// Each item's name is the key for its type id, so a repeated name keeps only the last
			// id stored under it.
			tipoGrupoCombo.setData(tipo.getNombre(), tipo.getId());
		}

		build(this, label, defaultValue);

		GridLayout parentLayout = (GridLayout) getLayout();

		// Two extra columns make room for the label and combo; getLayout must return a GridLayout
		// here or the cast throws.
		parentLayout.numColumns += 2;
	}
	

	@Override
	protected SimpleSearchDialog<GrupoDeProductosSearchGridRow> getNewDialog() {
		Long selectedIdTipoGrupo = this.idTipoGrupoFijo;
		if (tipoGrupoCombo != null) {
			int selectedIndex = tipoGrupoCombo.getSelectionIndex();
			if (selectedIndex >= 0) {
				String selectedNombre = tipoGrupoCombo.getItem(selectedIndex);
				selectedIdTipoGrupo = (Long) tipoGrupoCombo.getData(selectedNombre);
			}
		}
		// A null id is stored as well, replacing any id left on the manager by an earlier open.
		manager.setIdTipoGrupo(selectedIdTipoGrupo);

		if (selectedIdTipoGrupo != null) {
			NodoPorTipoGrupo nxtg = manager.getNodoPorTipoGrupo(selectedIdTipoGrupo);
			if (nxtg != null) {
				// minChars changes only when node settings exist for the type; otherwise it keeps
				// its previous value, which may come from an earlier open.
				minChars = nxtg.getCaracteresBusqueda().shortValue();
			}
		}
		// The current field text becomes the dialog's starting filter.
		return new GrupoDeProductosSearchDialog(getShell(), manager, descripcionElementos, getText());
	}

	@Override
	protected void fireSelectionEvent(SelectionEvent event) {
		if (tipoGrupoCombo != null) {
			// Only a combo with no selection is filled from the chosen group's type. If that name
			// is not listed, indexOf returns -1, which Combo.select ignores.
			if (tipoGrupoCombo.getSelectionIndex() == -1) {
				tipoGrupoCombo.select(tipoGrupoCombo.indexOf(getValue().getGrupo().getTipoGrupo().getNombre()));
			}
		}
		super.fireSelectionEvent(event);
	}

	public void setGrupo(Grupo grupo) {
		if (tipoGrupoCombo != null) {
			tipoGrupoCombo.select(tipoGrupoCombo.indexOf(grupo.getTipoGrupo().getNombre()));
		}
		setValue(new GrupoDeProductosSearchGridRow(grupo));
	}

	@Override
	public void addKeyListener(KeyListener listener) {
		// The combo gets the same listener, so keys pressed there reach it too.
		super.addKeyListener(listener);
		if (tipoGrupoCombo != null) {
			tipoGrupoCombo.addKeyListener(listener);
		}
	}

	/**
	 * Unlike setGrupo, this leaves the combo selection unchanged.
	 */
	public void setValue(Grupo grupo) {
		setValue(new GrupoDeProductosSearchGridRow(grupo));
	}

	@Override
	protected void build(Composite parent, String titulo, String messageText) {
		super.build(parent, titulo, messageText);
		// This has to run after super.build, which creates textfield; it then turns off
		// upper-casing of the typed text.
		textfield.setUpperCase(false);
	}
}
