package com.brinovik.ftpos.plugin.imagen.views;

import com.brinovik.ftpos.commons.controls.IControlContributionCreationListener;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.menus.WorkbenchWindowControlContribution;

/**
 * 
 * Muestra el nodo seleccionado para la búsqueda de imagenes.
 *
 */
public class NodoImagenLabelControl extends WorkbenchWindowControlContribution {

	public static final String ID = "com.brinovik.ftpos.plugin.imagen.views.NodoImagenLabelControl";
	
	private static final String DEFAULT = "NODO IMAGEN: INDETERMINADO";

	private Composite composite;

	private Label label;

	/**
	 * Must be set before createControl runs, which calls it without a null check.
	 */
	private IControlContributionCreationListener<NodoImagenLabelControl> creationListener;
	
	@Override
	protected Control createControl(Composite parent) {

		// Crea control padre
		composite = new Composite(parent, SWT.NONE);
		
		// Layout del control padre
		GridLayout gridLayout = new GridLayout(1, false);
		composite.setLayout(gridLayout);

		// Label de estado
		label = new Label(composite, SWT.NONE);
		// Shown until setText receives a non-null value or setDefaultText is called.
		label.setText(DEFAULT);
		GridData gridData3 = new GridData(SWT.LEFT, SWT.CENTER, false, false);
		label.setLayoutData(gridData3);

		// Invocar notificacion de creacion
		creationListener.created(this);
		
		// Retornar el control
		return composite;
		
	}

	
	/**
	 * Muestra el texto del nodo.
	 * 
	 * @param text
	 */
	public void setText(String text) {
		
		// Si el label fue disposed
		if (label.isDisposed()) {
			// Guards against calls after disposal. createControl must have run first, or label is
			// null.
			return;
		}

		// Si el texto es null
		if (text==null) {
			// A null text leaves the current text as it is and does not restore DEFAULT; use
			// setDefaultText for that.
			return;
		}

		// Setea el texto del nodo
		text = text+"      ";
		// Six trailing spaces are appended, so "Central" is shown as "Central" followed by six
		// spaces.
		label.setText(text);
		// Re-layout so the label grows or shrinks to fit the new text.
		composite.layout();
		
	}
	
	/**
	 * Muestra el texto por defecto.
	 */
	public void setDefaultText() {

		// Si el label fue disposed
		if (label.isDisposed()) {
			return;
		}

		// Setea el texto por defecto.
		label.setText(DEFAULT);
		composite.layout();
		
	}
	
	/**
	 * Asigna el listener para la creación del control.
	 * 
	 * @param listener
	 * 
	 */
	public void setCreationListener(IControlContributionCreationListener<NodoImagenLabelControl> listener) {

		creationListener = listener;
		
	}

}
