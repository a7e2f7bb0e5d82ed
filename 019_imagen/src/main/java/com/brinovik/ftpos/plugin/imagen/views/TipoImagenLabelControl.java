/*
 * Toolbar contribution that shows the active image type in a single label. createControl builds
 * the label and then calls the creation listener, so setCreationListener must be called before the
 * control is created.
 */
package com.brinovik.ftpos.plugin.imagen.views;

import com.brinovik.ftpos.commons.controls.IControlContributionCreationListener;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.menus.WorkbenchWindowControlContribution;

public class TipoImagenLabelControl extends
		WorkbenchWindowControlContribution {

	public static final String ID = "com.brinovik.ftpos.plugin.imagen.views.TipoImagenLabelControl";

	private Composite composite;
	private Label label;

	private IControlContributionCreationListener<TipoImagenLabelControl> creationListener;

	protected Control createControl(Composite parent) {

		composite = new Composite(parent, SWT.NONE);

		GridLayout tipoImagenCompositeLayout = new GridLayout(1, false);
		composite.setLayout(tipoImagenCompositeLayout);

		label = new Label(composite, SWT.NONE);
		// Placeholder text shown until setText is called.
		label.setText("POS - OPERACION MUY INDETERMINADA");

		label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));

		// Lets the owner apply text that was set before this control existed.
		creationListener.created(this);

		return composite;
	}

	public void setText(String text) {
		// Calls made before creation or after disposal are ignored; the padding adds trailing
		// spacing, and the layout call resizes the composite to fit the new text.
		if (label != null && !label.isDisposed()) {
			label.setText(text + "      ");
			composite.layout();
		}
	}

	public void setCreationListener(
			IControlContributionCreationListener<TipoImagenLabelControl> listener) {
		this.creationListener = listener;
	}
}
