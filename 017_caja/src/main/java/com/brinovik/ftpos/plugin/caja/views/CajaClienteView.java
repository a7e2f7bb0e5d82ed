/*
 * Cash-desk client view that adds address and phone combos to the search area. mostrarCliente
 * fills both combos from the client's lists and stores each object as widget data keyed by its
 * toString text. Selecting an entry copies that object's fields into the view's address, locality,
 * province or phone fields. Confirm publishes an OperacionConfirmEvent, and insert is handed to
 * the perspective's default action executor.
 */
package com.brinovik.ftpos.plugin.caja.views;

import com.brinovik.ftpos.commons.config.ApplicationConfigurations;
import com.brinovik.ftpos.commons.publisher.Publisher;
import com.brinovik.ftpos.commons.views.ClienteView;
import com.brinovik.ftpos.plugin.caja.PerspectiveCaja;
import com.brinovik.ftpos.plugin.caja.events.OperacionConfirmEvent;
import com.brinovik.ftweb.gestion.entidad.cliente.modelo.Cliente;
import com.brinovik.ftweb.gestion.modelo.Direccion;
import com.brinovik.ftweb.gestion.modelo.Telefono;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class CajaClienteView extends ClienteView {

	/**
	 * getId returns this static value and setId ignores its argument, so the id does not change
	 * through this class.
	 */
	public static String ID = "com.brinovik.ftpos.plugin.caja.views.cajaclienteview";

	/**
	 * Both are created in createSearchArea, and mostrarCliente calls them without a null check, so
	 * the search area must be built before a client is shown.
	 */
	protected Combo direccionesCombo, telefonosCombo;

	public String getId() {
		return ID;
	}

	public void setId(String id) {

	}

	/**
	 * Se agregan los combos de direcciones y telefonos.
	 */
	public void createSearchArea(Composite parent, int labelDefaultWidth) {

		// Both labels use a GridData with width LABEL_DEFAULT_WIDTH, so they line up.
		GridData gd = new GridData(LABEL_DEFAULT_WIDTH, -1);
		gd.horizontalAlignment = SWT.TOP;
		gd.verticalAlignment = SWT.TOP;

		// Se agrega un Composite para que respete el grupo del layout padre.
		Composite direccionComposite = new Composite(parent, SWT.NONE);
		// Two columns put the label and its combo side by side, and zero margins add no padding
		// around the pair inside the parent grid.
		GridLayout direccionLayout = new GridLayout(2, false);
		direccionLayout.marginWidth = 0;
		direccionLayout.marginHeight = 0;
		direccionComposite.setLayout(direccionLayout);

		Label labelDireccion = new Label(direccionComposite, SWT.RIGHT | SWT.TOP);
		labelDireccion.setLayoutData(gd);
		labelDireccion.setFont(ApplicationConfigurations.FONT_LARGE);
		labelDireccion.setText("Direcciones:");
		direccionesCombo = new Combo(direccionComposite, SWT.NONE);
		direccionesCombo.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
		direccionesCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				logger.trace("Se seleccion\u00f3 una direcci\u00f3n del combo de direcciones");
				if (direccionesCombo != null) {
					int selectedIndex = direccionesCombo.getSelectionIndex();
					// An index of -1 means nothing is selected, and then the fields are left
					// unchanged.
					if (selectedIndex >= 0) {
						String selectedDireccion = direccionesCombo.getItem(selectedIndex);
						// The Direccion is looked up by its display text, so two addresses with
						// the same text share one data key and the one stored last is returned.
						Direccion direccion = (Direccion) direccionesCombo.getData(selectedDireccion);
						direccionField.setFieldText(direccion.toString());
						entreCallesField.setFieldText(direccion.getEntreCalle());
						localidadField.setFieldText(direccion.getLocalidad());
						// When the province is null, the province field keeps its previous text.
						if (direccion.getProvincia() != null) {
							provinciaField.setFieldText(direccion.getProvincia().getNombre());
						}
					}
				}
			}
		});

		Composite telefonoComposite = new Composite(parent, SWT.NONE);
		GridLayout telefonoLayout = new GridLayout(2, false);
		telefonoLayout.marginWidth = 0;
		telefonoLayout.marginHeight = 0;
		telefonoComposite.setLayout(telefonoLayout);

		Label telefonoLabel = new Label(telefonoComposite, SWT.RIGHT | SWT.TOP);
		GridData telefonoGd = new GridData(LABEL_DEFAULT_WIDTH, -1);
		telefonoGd.horizontalAlignment = SWT.TOP;
		telefonoGd.verticalAlignment = SWT.TOP;
		telefonoLabel.setLayoutData(telefonoGd);
		telefonoLabel.setFont(ApplicationConfigurations.FONT_LARGE);
		telefonoLabel.setText("Tel\u00e9fonos:");
		telefonosCombo = new Combo(telefonoComposite, SWT.NONE);
		telefonosCombo.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
		telefonosCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				logger.trace("Se seleccion\u00f3 un tel\u00e9fono del combo de tel\u00e9fonos");
				if (telefonosCombo != null) {
					int selectedIndex = telefonosCombo.getSelectionIndex();
					if (selectedIndex >= 0) {
						String selectedTelefono = telefonosCombo.getItem(selectedIndex);
						// Same text-keyed lookup as for addresses; only the phone field is filled.
						Telefono telefono = (Telefono) telefonosCombo.getData(selectedTelefono);
						telefonoField.setFieldText(telefono.toString());
					}
				}
			}
		});
	}

	@Override
	public boolean mostrarCliente(Cliente cliente) {
		// The combos are cleared for every client, so a null client leaves them empty.
		direccionesCombo.removeAll();
		telefonosCombo.removeAll();
		if (cliente != null) {
			for (Direccion direccion : cliente.getDirecciones()) {
				direccionesCombo.add(direccion.toString());
				direccionesCombo.setData(direccion.toString(), direccion);
				// select(0) repeats for every item but always picks the first entry; a
				// programmatic select does not fire the selection listener, so the fields are not
				// filled here.
				direccionesCombo.select(0);
			}
			for (Telefono telefono : cliente.getTelefonos()) {
				telefonosCombo.add(telefono.toString());
				telefonosCombo.setData(telefono.toString(), telefono);
				telefonosCombo.select(0);
			}
		}
		// The superclass shows the rest of the client; this method returns false whatever the
		// superclass returns.
		super.mostrarCliente(cliente);
		return false;
	}

	public void onConfirm() {
		// Confirmation is published as an event instead of being handled in the view.
		Publisher.pushEvent(new OperacionConfirmEvent());
	};

	public void onInsert() {
		PerspectiveCaja.getDefaultActionExecutor().onInsert();
	};

}
