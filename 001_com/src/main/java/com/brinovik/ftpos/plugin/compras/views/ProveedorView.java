/*
 * A view that lays out a "Cliente" label, a Proveedor SearchBox and a name label in a two-column
 * grid. Picking a value in the box, or calling setCliente, keeps the box value and the name label
 * in step, then lays the parent out again and calls RCPUtils.zoomOut. Confirm is handed to the
 * shared controller, as in PedidoView. ID is a static, non-final field that this code never
 * assigns, so getId returns whatever other code has set.
 */
package com.brinovik.ftpos.plugin.compras.views;

import com.brinovik.ftpos.commons.RCPUtils;
import com.brinovik.ftpos.commons.actions.ActionListener;
import com.brinovik.ftpos.commons.config.ApplicationConfigurations;
import com.brinovik.ftpos.commons.search.ui.SearchBox;
import com.brinovik.ftpos.commons.views.ControlledView;
import com.brinovik.ftpos.plugin.compras.controllers.ItemValorComprasController;
import com.brinovik.ftweb.gestion.entidad.modelo.Proveedor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class ProveedorView extends ControlledView<ProveedorView> implements SelectionListener  {

	public static String ID;
	
	private SearchBox<Proveedor> searchBoxCliente;
	private CLabel apellidoNombre;
	
	public String getId() {
		return ID;
	}

	public void setId(String id) {
		//do nothing
	}

	public void create(Composite parent) {

		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 5;
		layout.marginHeight = 5;
		layout.horizontalSpacing = 30;
		
		parent.setLayout(layout);
		GridData gd = new GridData(GridData.FILL, GridData.CENTER, true, false);
			
		final Label lCliente = new Label(parent, SWT.NONE);
		lCliente.setText("Cliente (F7):");
		lCliente.setFont(ApplicationConfigurations.FONT_LARGE);
		
		// The box gets the GridData that grabs extra horizontal space, so it fills the second
		// column.
		searchBoxCliente = new SearchBox<Proveedor>(parent, SWT.BORDER | SWT.LEFT);
		searchBoxCliente.setMessage("<Seleccione un Proveedor>");
		searchBoxCliente.setLayoutData(gd);
		searchBoxCliente.addSelectionListener(this);
		
		// With two columns, this third control wraps to the first cell of a new row.
		apellidoNombre = new CLabel(parent, SWT.NONE);
		apellidoNombre.setText("");
		apellidoNombre.setFont(ApplicationConfigurations.FONT_LARGE);
		apellidoNombre.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false));
		
		addActionListener();
	}

	public void addActionListener() {
		addActionRequiredListener(new ActionListener() {
			@Override
			public void onConfirm() {
				ItemValorComprasController.getInstance().confirmarOperacion();
			}
		});
	}
	
	/**
	 * @return the searchBox
	 */
	public SearchBox<Proveedor> getSearchBoxCliente() {
		return searchBoxCliente;
	}

	public void widgetDefaultSelected(SelectionEvent e) {
		logger.trace("Proveedor seleccionado por defecto en SearchBox");
		// Both Enter and a normal selection go through setCliente with the box's own value; the
		// equality check there then leaves the box alone.
		setCliente(searchBoxCliente.getValue());
	}

	public void widgetSelected(SelectionEvent e) {
		logger.trace("Proveedor seleccionado en SearchBox");
		setCliente(searchBoxCliente.getValue());
	}
	
	public void setCliente(Proveedor cliente) {
		Proveedor sbValue = searchBoxCliente.getValue();
		// The box is set only when the values differ by equals in either direction, and two nulls
		// count as equal. For example, if the box holds a proveedor and cliente is null, the first
		// clause is true and the box is cleared.
		if ((sbValue != null && !sbValue.equals(cliente)) || (cliente != null && !cliente.equals(sbValue))) {
			searchBoxCliente.setValue(cliente);
		}
		// With a null proveedor the label is cleared.
		if (cliente == null) {
			apellidoNombre.setText("");
		} else {
			// With description "Perez", the label becomes "Nombre: Perez, "; with a null
			// description it stays "Nombre: ".
			apellidoNombre.setText("Nombre: ");
			if (cliente.getDescription() != null) {
				apellidoNombre.setText(apellidoNombre.getText() + cliente.getDescription() + ", ");
			}	
		}
		// Laying out again lets the CLabel resize to its new text.
		parent.layout();
		
		RCPUtils.zoomOut(this);
	}
	
}
