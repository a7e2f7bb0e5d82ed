/*
 * Adds a label with a fixed width to a workbench toolbar area so that other code can show the item
 * total. The owner must register a creation listener first, because createControl calls it once
 * the widgets exist. After that, setText can update the label safely, while calls made earlier or
 * after disposal are ignored.
 */
package com.brinovik.ftpos.plugin.ventas.views;

import com.brinovik.ftpos.commons.controls.IControlContributionCreationListener;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.menus.WorkbenchWindowControlContribution;

public class TotalItemsLabelControl extends WorkbenchWindowControlContribution {

	public static final String ID = "com.brinovik.ftpos.plugin.ventas.views.totalItemsLabelControl";

	private Composite composite;
	private Label label;
	
	/**
	 * This must be set before the workbench calls createControl, because it is called there
	 * without a null check.
	 */
	private IControlContributionCreationListener<TotalItemsLabelControl> creationListener;

	protected Control createControl(Composite parent) {
		composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(1, false));
		GridData gridData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
				
		label = new Label(composite, SWT.NONE);
		// The 70-pixel width hint fixes the label's preferred width, so changing totals do not
		// resize the toolbar slot.
		gridData.widthHint = 70;
		label.setLayoutData(gridData);
		// The listener is told only after label exists, so a setText call it makes does take
		// effect.
		creationListener.created(this);
		return composite;
	}

	public void setText(String text) {
		// Text sent before creation or after disposal is dropped silently.
		if (this.label != null && !this.label.isDisposed()) {
			// The trailing spaces pad the text on the right, and layout() then recomputes the
			// composite so the new text is drawn.
			this.label.setText(text + "      ");
			this.composite.layout();
		}
	}

	public void setCreationListener(IControlContributionCreationListener<TotalItemsLabelControl> cl) {
		creationListener = cl;
	}

	/**
	 * Unlike setText, there is no guard here, so this may be called only after createControl has
	 * created the label.
	 */
	public void setToolTipText(String text) {
		label.setToolTipText(text);
	}

}
