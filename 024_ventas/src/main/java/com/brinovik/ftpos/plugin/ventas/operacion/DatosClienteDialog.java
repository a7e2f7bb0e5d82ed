/*
 * Dialog that collects a customer's address and, unless soloDireccion is set, a phone,
 * observations and amounts, building on ObservacionTicketsDialog. The constructor only stores the
 * candidate phones and addresses. createDialogAreaControls builds one search box per set, and
 * callers read the selections afterwards through getDireccion and getTelefono.
 */
package com.brinovik.ftpos.plugin.ventas.operacion;

import com.brinovik.ftpos.commons.search.cliente.direccion.DireccionRow;
import com.brinovik.ftpos.commons.search.cliente.direccion.DireccionSearchBox;
import com.brinovik.ftpos.commons.search.cliente.telefono.TelefonoRow;
import com.brinovik.ftpos.commons.search.cliente.telefono.TelefonoSearchBox;
import com.brinovik.ftpos.conceptos.manager.IConceptoManager;
import com.brinovik.ftpos.plugin.ventas.dialog.ObservacionTicketsDialog;
import com.brinovik.ftpos.valores.formaPago.modelo.Billete;
import com.brinovik.ftweb.gestion.modelo.Direccion;
import com.brinovik.ftweb.gestion.modelo.Telefono;

import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public class DatosClienteDialog extends ObservacionTicketsDialog {

	private TelefonoSearchBox telefonoSearchBox;
	private DireccionSearchBox direccionSearchBox;
	private final Set<Telefono> telefonos;
	private final Set<Direccion> direcciones;
	private final boolean soloDireccion;

	public DatosClienteDialog(Shell parentShell, IConceptoManager conceptoManager, Set<Telefono> telefonos, Set<Direccion> direcciones, String observacionesIniciales, Billete billetePredefinido, boolean soloDireccion) {
		super(parentShell, conceptoManager, observacionesIniciales, billetePredefinido);
		this.telefonos = telefonos;
		this.direcciones = direcciones;
		this.soloDireccion = soloDireccion;
		setWindowTitle("Datos domicilio");
	}

	@Override
	protected void createDialogAreaControls(Composite body) {
		try{

			Composite filtersArea = new Composite(body, SWT.NONE);
			filtersArea.setLayout(new GridLayout());
			filtersArea.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,true));

			// In address-only mode the phone box is never created, and getTelefono then returns
			// null.
			if(!soloDireccion){
				telefonoSearchBox = new TelefonoSearchBox(filtersArea, SWT.NONE, telefonos);
				telefonoSearchBox.setParentShell(parentShell);
				telefonoSearchBox.setLayoutData(new GridData(SWT.FILL,SWT.NONE,true,false));
				// With exactly one candidate the box is prefilled; with zero or several candidates
				// the user must choose.
				if(telefonos.size() == 1){
					Telefono tel = telefonos.iterator().next();
					telefonoSearchBox.setValue(new TelefonoRow(tel));
				}
			}

			direccionSearchBox = new DireccionSearchBox(filtersArea, SWT.NONE, direcciones);
			direccionSearchBox.setParentShell(parentShell);
			direccionSearchBox.setLayoutData(new GridData(SWT.FILL,SWT.NONE,true,false));
			if(direcciones.size() == 1){
				Direccion dir = direcciones.iterator().next();
				direccionSearchBox.setValue(new DireccionRow(dir));
			}

			// Observations and the amounts grid come from the parent dialog and are left out in
			// address-only mode.
			if(!soloDireccion){
				createObservaciones(filtersArea);
				createGridMontos(filtersArea);
			}

		}catch (Exception e) {
			logger.error(e.getMessage(),e);
		}
	}

	/**
	 * Needs the dialog area to have been created, since the address box is only built there.
	 * Returns null when no row is selected.
	 */
	public Direccion getDireccion() {
		DireccionRow dirRow = direccionSearchBox.getValue();
		if (dirRow != null) {
			return dirRow.getDireccion();
		}

		return null;
	}

	public Telefono getTelefono() {
		// Checks for null because the phone box does not exist in address-only mode.
		TelefonoRow telRow = telefonoSearchBox != null ? telefonoSearchBox.getValue() : null;
		if (telRow != null) {
			return telRow.getTelefono();
		}

		return null;
	}

	@Override
	protected void cancelPressed() {
		super.cancelPressed();
	}

}
