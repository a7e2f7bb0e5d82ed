/*
 * A search box whose dialog searches a held in-memory list of Nodo rather than a manager.
 * getNewDialog passes the list, the element description, minChars and the box's current text to a
 * new NodoSearchDialog, and setList swaps the list used by later dialogs. build keeps the typed
 * text from being upper-cased.
 */
package com.brinovik.ftpos.commons.search.nodo;

import com.brinovik.ftpos.commons.search.SearchBox;
import com.brinovik.ftpos.commons.search.SimpleSearchDialog;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;

import java.util.List;

import org.eclipse.swt.widgets.Composite;

public class NodoSearchBox extends SearchBox<NodoSearchGridRow> {
	private List<Nodo> list;
	private final String descripcionElementos;
	
	public NodoSearchBox(Composite parent, int style, List<Nodo> list, String titulo, String messageText, String descripcionElementos, int minChars) {
		super(parent, style, titulo, messageText, minChars);
		this.list = list;
		this.descripcionElementos = descripcionElementos;
	}
	
	public NodoSearchBox(Composite parent, int style, List<Nodo> list, String titulo, String messageText, String descripcionElementos, int minChars, boolean required, Integer widthHint) {
		super(parent, style, titulo, messageText, minChars, required, widthHint);
		this.list = list;
		this.descripcionElementos = descripcionElementos;
	}
	
	@Override
	protected SimpleSearchDialog<NodoSearchGridRow> getNewDialog() {
		// A new dialog is built on every call from the current list, so a list set through setList
		// is used the next time the dialog opens, and the box's text becomes the initial filter.
		return new NodoSearchDialog(this.getShell(), list, descripcionElementos, minChars, getText());		
	}

	public List<Nodo> getList() {
		return list;
	}

	public void setList(List<Nodo> list) {
		this.list = list;
	}
	
	@Override
	protected void build(Composite parent, String titulo, String messageText) {
		super.build(parent, titulo, messageText);
		// Upper-casing is switched off after the base build so the typed text keeps its case.
		textfield.setUpperCase(false);
	}
	
}
