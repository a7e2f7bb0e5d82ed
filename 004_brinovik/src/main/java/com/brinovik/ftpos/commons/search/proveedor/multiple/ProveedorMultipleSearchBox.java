/*
 * A text box for choosing several suppliers. The constructor builds it with a fixed title and
 * prompt. Each time a dialog is needed, a new ProveedorMultipleSearchDialog is made and seeded
 * with the box's current text. setValue turns supplier entities into grid rows before handing them
 * to the base class.
 */
package com.brinovik.ftpos.commons.search.proveedor.multiple;

import com.brinovik.ftpos.commons.search.MultipleSearchBox;
import com.brinovik.ftpos.commons.search.SimpleSearchDialog;
import com.brinovik.ftweb.domain.gestion.IProveedorManager;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadThin;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Composite;

public class ProveedorMultipleSearchBox extends MultipleSearchBox<ProveedorMultipleSearchGridRow> {

	private final IProveedorManager manager;

	public ProveedorMultipleSearchBox(Composite parent, int style, IProveedorManager manager) {
		super(parent, style);
		this.manager = manager;
		build(this, "Proveedor", "<Seleccione Proveedores>");
	}

	@Override
	protected SimpleSearchDialog<ProveedorMultipleSearchGridRow> getNewDialog() {
		// Passes the text typed in the box as the dialog's starting filter, so what the user wrote
		// becomes the first search.
		return new ProveedorMultipleSearchDialog(getShell(), manager, getText());
	}
	
	public void setValue(List<EntidadThin> lista) {
		List<ProveedorMultipleSearchGridRow> list = new ArrayList<ProveedorMultipleSearchGridRow>();
		// Each entity becomes its own row; an empty list sets an empty selection.
		for (EntidadThin proveedor : lista)
			list.add(new ProveedorMultipleSearchGridRow(proveedor));
		this.setValues(list);
	}

	@Override
	public void setValues(List<ProveedorMultipleSearchGridRow> list) {
		super.setValues(list);
	}
	
	@Override
	public List<ProveedorMultipleSearchGridRow> getValues() {
		return super.getValues();
	}

	@Override
	protected void build(Composite parent, String titulo, String messageText) {
		super.build(parent, titulo, messageText);
		// Runs after the base build so the text field already exists, then keeps typed text in the
		// user's own casing.
		textfield.setUpperCase(false);
	}
}
