/*
 * Multiple-selection box for lines. It keeps the full candidate list, converts between entity
 * lists and ticked rows, and opens a LineaSearchDialog that shows the full list with the current
 * values ticked. Its text field keeps the case the user types.
 */
package com.brinovik.ftpos.commons.search.caja.linea;

import com.brinovik.ftpos.commons.search.MultipleSearchBox;
import com.brinovik.ftpos.commons.search.SimpleSearchDialog;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Composite;

public class LineaSearchBox extends MultipleSearchBox<LineaRow> {

	/**
	 * The full candidate list is passed to every dialog, while the current selection is kept
	 * separately as the box's values.
	 */
	private final List<Entidad> cajas;
	
	public LineaSearchBox(Composite parent, int style, List<Entidad> cajas) {
		super(parent, style, "@@LineasCajasCtrlL", "@@SeleccioneUnaLineaCaja", 0);
		this.cajas = cajas;
	}

	public LineaSearchBox(Composite parent, int style, String label, List<Entidad> cajas) {
		super(parent, style, label, "@@SeleccioneUnaLineaCaja", 0);
		this.cajas = cajas;
	}

	/**
	 * Replaces the current values with new row wrappers in list order, each one chosen. A null list
	 * throws.
	 */
	public void setValue(List<Entidad> lista) {
		List<LineaRow> list = new ArrayList<LineaRow>();
		for (Entidad caja : lista) {
			LineaRow row = new LineaRow(caja);
			row.setSelected(true);
			list.add(row);
		}
		this.setValues(list);
	}
	
	/**
	 * Turns the current rows back into entities in row order, and this result is the selection
	 * handed to the dialog.
	 */
	public List<Entidad> getCajas() {
		List<Entidad> list = new ArrayList<Entidad>();
		for (LineaRow row : this.getValues()) {
			list.add(row.getCaja());
		}
		return list;
	}

	@Override
	protected SimpleSearchDialog<LineaRow> getNewDialog() {
		// Passes the full list, the current selection and the typed text, so reopening the dialog
		// shows earlier choices ticked.
		return new LineaSearchDialog(this.getShell(), cajas, this.getCajas(), this.getText());
	}
	
	@Override
	protected void build(Composite parent, String titulo, String messageText, boolean required, Integer widthHint) {
		super.build(parent, titulo, messageText, required, widthHint);
		// Must run after super.build, which creates textfield, and turns off its upper-casing.
		this.textfield.setUpperCase(false);
	}

}
