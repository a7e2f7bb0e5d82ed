/*
 * Provides a multiple-selection search box for transports. getNewDialog opens a
 * TransporteSearchDialog seeded with the box's current text. setValue and getTransportes convert
 * between Entidad lists and the box's TransporteRow values. build leaves the text field without
 * upper-casing.
 */
package com.brinovik.ftpos.commons.search.transporte;

import com.brinovik.ftpos.commons.search.MultipleSearchBox;
import com.brinovik.ftpos.commons.search.SimpleSearchDialog;
import com.brinovik.ftpos.entidad.manager.IGenericEntidadManager;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.Transporte;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Composite;

public class TransporteSearchBox extends MultipleSearchBox<TransporteRow> {

	private final IGenericEntidadManager genericEntidadManager;
	
	public TransporteSearchBox(Composite parent, int style, IGenericEntidadManager genericEntidadManager) {
		super(parent, style, "@@TransporteCtrlT", "@@SeleccioneTransporte", 0);
		this.genericEntidadManager = genericEntidadManager;
	}

	@Override
	protected SimpleSearchDialog<TransporteRow> getNewDialog() {
		// Each call creates a new dialog, and with it a new TransporteAsyncProvider, using
		// whatever text the box holds at that moment.
		return new TransporteSearchDialog(getShell(), genericEntidadManager, getText());
	}

	public void setValue(List<Entidad> lista) {
		List<TransporteRow> list = new ArrayList<TransporteRow>();
		for(Entidad transporte : lista) {
			// Every element must be a Transporte, or the cast throws ClassCastException.
			list.add(new TransporteRow((Transporte)transporte));
		}
		this.setValues(list);
	}
	
	public List<Entidad> getTransportes() {
		List<Entidad> list = new ArrayList<Entidad>();
		// Returns the entities wrapped by the rows, so setValue followed by getTransportes gives
		// back the same entity objects.
		for(TransporteRow row : this.getValues()) {
			list.add(row.getTransporte());
		}
		return list;
	}
	
	@Override
	protected void build(Composite parent, String titulo, String messageText, boolean required, Integer widthHint) {
		super.build(parent, titulo, messageText, required, widthHint);
		// Runs after the base build, so this is the setting left on the text field.
		textfield.setUpperCase(false);
	}
}
