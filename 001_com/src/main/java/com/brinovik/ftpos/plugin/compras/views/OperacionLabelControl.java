/*
 * Workbench toolbar contribution that shows one label, used as the current-operation caption. When
 * the workbench creates the control, the creation listener receives this instance, so its owner
 * can keep it and later call setText. Text is padded and the composite laid out again so the label
 * size follows the new text.
 */
package com.brinovik.ftpos.plugin.compras.views;

import com.brinovik.ftpos.commons.controls.IControlContributionCreationListener;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.menus.WorkbenchWindowControlContribution;

public class OperacionLabelControl extends WorkbenchWindowControlContribution {
    public static final String ID = "com.brinovik.ftpos.compras.views.operacionLabelControl";
    private Composite composite;
    private Label label;
    private IControlContributionCreationListener<OperacionLabelControl> creationListener;

    @Override
    protected Control createControl(Composite parent) {
    	this.composite = new Composite(parent, SWT.NULL);
    	this.composite.setLayout(new GridLayout(1, false));
		this.label = new Label(this.composite, SWT.NONE);
		// Blank text gives the label an initial width before any caption is set.
		this.label.setText("                                                                     ");
		this.label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 100, 0));
		
    	// The listener must be set before the workbench calls createControl, since it is used
    	// without a null check.
    	this.creationListener.created(this);
		
		return this.composite;
    }
    
    public void setText(String text) {
    	// Calls before creation or after disposal are ignored.
    	if (this.label != null && !this.label.isDisposed()) {
	    	// Trailing spaces pad the caption, and layout recomputes the label size for the new
	    	// text.
	    	this.label.setText(text + "      ");
	    	this.composite.layout();
    	}
    }

	/**
	 * @param listener
	 */
	public void setCreationListener(IControlContributionCreationListener<OperacionLabelControl> listener) {
		this.creationListener = listener;
	}
}
