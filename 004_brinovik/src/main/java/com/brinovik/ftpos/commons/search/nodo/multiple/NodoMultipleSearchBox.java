/*
 * A multiple-selection search box for Nodo, built in one of three ways: with a fixed tipo de grupo
 * id, with a combo of tipos de grupo the user picks from, or with an in-memory list. getNewDialog
 * opens a dialog over the list when it is non-empty and over the manager otherwise. The chosen
 * values are kept by the base class as NodoMultipleSearchGridRow. setValue turns a Nodo list into
 * those rows, and clearSelection empties them and can notify selection listeners.
 */
package com.brinovik.ftpos.commons.search.nodo.multiple;

import com.brinovik.ftpos.commons.config.ApplicationConfigurations;
import com.brinovik.ftpos.commons.search.MultipleSearchBox;
import com.brinovik.ftweb.app.manager.TipoBasic;
import com.brinovik.ftweb.domain.gestion.INodoManager;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.grupo.modelo.TipoGrupo;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;

public class NodoMultipleSearchBox extends
		MultipleSearchBox<NodoMultipleSearchGridRow> {
	/**
	 * Null when the box is built from an in-memory list.
	 */
	private final INodoManager manager;

	private Combo tipoGrupoCombo;
	private final String descripcionElementos;
	/**
	 * Set only by the fixed-type constructors and null in the combo constructors.
	 */
	private Long idTipoGrupoFijo;
	/**
	 * Set only by the list constructor, after build has already run, and getNewDialog searches it
	 * in memory when it is non-empty.
	 */
	private List<Nodo> nodos;

	/**
	 * Con tipo fijo
	 */
	public NodoMultipleSearchBox(Composite parent, int style,
			Long idTipoGrupo, INodoManager manager,
			String title, String defaultText, String descripcionElementos) {
		super(parent, style);
		this.manager = manager;
		this.descripcionElementos = descripcionElementos;
		this.idTipoGrupoFijo = idTipoGrupo;
		build(this,  title,  defaultText);
	}

	public NodoMultipleSearchBox(Composite parent, int style,
			Long idTipoGrupo, INodoManager manager,
			String title,  String defaultText, String descripcionElementos, int minChars) {
		this(parent, style, idTipoGrupo, manager, title,  defaultText, descripcionElementos);
		// minChars is assigned after the delegated constructor has run build, so the value set
		// here is the one getNewDialog reads.
		this.minChars = minChars;
	}

	/**
	 * Con tipo editable
	 */
	public NodoMultipleSearchBox(Composite parent, int style,
			List<TipoGrupo> tiposGrupo, INodoManager manager,
			String title, String defaultText) {
		super(parent, style);
		this.manager = manager;
		// The combo-based box always describes its elements as "grupos".
		this.descripcionElementos = "grupos";

		// combo tipo de grupo
		Label labelTipoGrupo = new Label(this, style);
		labelTipoGrupo.setFont(ApplicationConfigurations.FONT_MEDIUM);
		labelTipoGrupo.setText("Tipo:");

		tipoGrupoCombo = new Combo(this, style);
		tipoGrupoCombo.setFont(ApplicationConfigurations.FONT_MEDIUM);
		// Sets a width hint of 170, and -1 leaves the height at the SWT default.
		tipoGrupoCombo.setLayoutData(new GridData(170, -1));

		for (TipoBasic tipo : tiposGrupo) {
			tipoGrupoCombo.add(tipo.getNombre());
			// Each name stores its id as keyed data on the combo, so a selected name can be mapped
			// back to its id. If two types share a name, the later id overwrites the earlier one.
			tipoGrupoCombo.setData(tipo.getNombre(), tipo.getId());
		}

		// The label and the combo are created before build, so they come before the widgets that
		// build adds, and the cast expects build to leave a GridLayout on this composite.
		build(this, title, defaultText);
		GridLayout parentLayout = (GridLayout) this.getLayout();
		// Two extra columns give the label and the combo their own cells in the same row.
		parentLayout.numColumns += 2;
	}

	public NodoMultipleSearchBox(Composite parent, int style,
			List<TipoGrupo> tiposGrupo, INodoManager manager,
			String title, String defaultText, int minChars) {
		this(parent, style, tiposGrupo, manager, title, defaultText);
		this.minChars = minChars;
	}

	public NodoMultipleSearchBox(Composite parent, int style, List<Nodo> list,
			String title, String defaultText, String nodoDescription,
			int minChars) {
		// The casts select the fixed-type constructor with a null type id and a null manager, and
		// the list is stored only after that constructor returns.
		this(parent, style, (Long) null, (INodoManager) null, title, defaultText, nodoDescription);

		this.minChars = minChars;
		nodos = list;
	}

	@Override
	protected NodoMultipleSearchDialog getNewDialog() {
		Long selectedIdTipoGrupo = idTipoGrupoFijo;
		if (tipoGrupoCombo != null) {
			int selectedIndex = tipoGrupoCombo.getSelectionIndex();
			if (selectedIndex >= 0) {
				String selectedNombre = tipoGrupoCombo.getItem(selectedIndex);
				selectedIdTipoGrupo = (Long) tipoGrupoCombo
						.getData(selectedNombre);
			}
		}
		NodoMultipleSearchDialog gmsd;
		// A null or empty list falls back to the manager-backed dialog.
		if (nodos != null && nodos.size() > 0) {
			gmsd = new NodoMultipleSearchDialog(this.getShell(), nodos,
					descripcionElementos, minChars, getText());
		} else {

			 gmsd = new NodoMultipleSearchDialog(this.getShell(), manager,
				descripcionElementos, minChars, getText());

		}
		// Stops a single result from being confirmed automatically, which matches what the dialog
		// constructors already set.
		gmsd.setConfirmWhenUniqueResult(false);
		return gmsd;
	}

	@Override
	public void addKeyListener(KeyListener listener) {
		super.addKeyListener(listener);
		// The combo exists only with the combo constructors, so the other modes skip it.
		if (tipoGrupoCombo != null) {
			tipoGrupoCombo.addKeyListener(listener);
		}
	}

	//Para seleccionar un nodo, sin usar el selector.
	public void setValue(List<Nodo> lista){
		List<NodoMultipleSearchGridRow> list = new ArrayList<NodoMultipleSearchGridRow>();
		for(Nodo nodo: lista){
			list.add( new NodoMultipleSearchGridRow(nodo));
		}
		this.setValues(list);
	}

	
	@Override
	public void setValues(List<NodoMultipleSearchGridRow> list) {
		super.setValues(list);
	}

	@Override
	public List<NodoMultipleSearchGridRow> getValues() {
		return super.getValues();
	}

	@Override
	protected void clearSelection(SelectionEvent event, boolean fireEvent) {
		// With no current values nothing is cleared and no event is fired, so listeners hear only
		// about an actual change.
		if (getValues() == null || getValues().size() == 0) {
			return;
		}

		this.setValues(new ArrayList<NodoMultipleSearchGridRow>());
		if (fireEvent) {
			// When no event is supplied, a Selection event is built with this box as its widget,
			// so listeners still receive one.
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
