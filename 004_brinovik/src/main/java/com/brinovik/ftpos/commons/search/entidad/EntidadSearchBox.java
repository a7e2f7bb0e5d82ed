/*
 * Search field for choosing an entity of an Entidad subclass that can be changed later. The
 * constructors differ in the label (translated default or given by the caller) and in the required
 * flag and width hint. All of them use the translated prompt text and a zero minimum-character
 * count. Each dialog is built from the current class, manager and typed text.
 */
package com.brinovik.ftpos.commons.search.entidad;

import com.ia.wf.forms.MessagesManager;
import com.brinovik.ftpos.commons.search.SearchBox;
import com.brinovik.ftpos.commons.search.SimpleSearchDialog;
import com.brinovik.ftpos.entidad.manager.IGenericEntidadManager;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;

import org.eclipse.swt.widgets.Composite;

public class EntidadSearchBox extends SearchBox<EntidadSearchGridRow> {

	private final IGenericEntidadManager manager;
    /**
     * Not final, because setClaseEntidad can replace it. getNewDialog reads it each time, so a
     * change applies to the next dialog opened.
     */
    private Class<? extends Entidad> claseEntidad; 

	public EntidadSearchBox(Class<? extends Entidad> claseEntidad, Composite parent, int style, IGenericEntidadManager manager) {
		super(parent, style, MessagesManager.tra("@@entidad") + ":", MessagesManager.tra("@@SeleccioneUnaEntidadMessageText"), 0);
		this.manager = manager;
		this.claseEntidad = claseEntidad;
	}

	public EntidadSearchBox(Class<? extends Entidad> claseEntidad, Composite parent, int style, IGenericEntidadManager manager, String label) {
		super(parent, style, label, MessagesManager.tra("@@SeleccioneUnaEntidadMessageText"), 0);
		this.manager = manager;
		this.claseEntidad = claseEntidad;
	}
    
	public EntidadSearchBox(Class<? extends Entidad> claseEntidad, Composite parent, int style, IGenericEntidadManager manager, String label, boolean required, Integer widthHint) {
		super(parent, style, label, MessagesManager.tra("@@SeleccioneUnaEntidadMessageText"), 0, required, widthHint);
		this.manager = manager;
		this.claseEntidad = claseEntidad;
	}

	public void setClaseEntidad(Class<? extends Entidad> claseEntidad) {
		this.claseEntidad = claseEntidad;
	}
	
	
	@Override
	protected SimpleSearchDialog<EntidadSearchGridRow> getNewDialog() {
		return new EntidadSearchDialog(claseEntidad, getShell(), manager, getText());
	}

	@Override
	protected void build(Composite parent, String titulo, String messageText) {
		super.build(parent, titulo, messageText);
		// Upper-casing is turned off after the base build, in line with EntidadAsyncProvider,
		// which reports its filter text as not upper-cased.
		textfield.setUpperCase(false);
	}

	
}
