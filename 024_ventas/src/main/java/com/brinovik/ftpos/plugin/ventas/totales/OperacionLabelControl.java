/*
 * Toolbar contribution whose only content is a single text label. createControl builds a composite
 * holding the label with placeholder text and then notifies creationListener. The listener must
 * therefore be set before the contribution is created, or the call fails with a
 * NullPointerException. setText has no effect before the label exists or after it is disposed.
 * Otherwise it pads the text with trailing spaces and lays the composite out again so the label
 * resizes.
 */
package com.brinovik.ftpos.plugin.ventas.totales;

import com.brinovik.ftpos.commons.controls.IControlContributionCreationListener;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.menus.WorkbenchWindowControlContribution;

/**
 * Estoy usando este {@link WorkbenchWindowControlContribution} solo como forma
 * de utilizar un Label dentro de la barra de ventas.
 * 
 */
public class OperacionLabelControl extends WorkbenchWindowControlContribution {

	public static final String ID = "com.brinovik.ftpos.plugin.ventas.views.OperacionLabelControl";

	private Composite composite;
	private Label label;
	private IControlContributionCreationListener<OperacionLabelControl> creationListener;

	@Override
	protected Control createControl(Composite parent) {
		composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(1, false));
		label = new Label(composite, SWT.NONE);
		label.setText("INICIALIZANDO OPERACIONES...");
		label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		creationListener.created(this);

		return composite;
	}

	public void setText(String text) {
		if (label != null && !label.isDisposed()) {
			label.setText(text + "      ");
			// The layout call is what lets the label grow to fit a longer text.
			composite.layout();
		}
	}

	public void setCreationListener(IControlContributionCreationListener<OperacionLabelControl> listener) {
		this.creationListener = listener;
	}

}
