/*
 * Contributes a workbench window control that holds one label, whose text is set later through
 * setText. createControl builds the composite and label and then notifies the creation listener,
 * so setCreationListener must be called before the control is created.
 */
package com.brinovik.ftpos.plugin.stock.views;

import com.brinovik.ftpos.commons.controls.IControlContributionCreationListener;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.menus.WorkbenchWindowControlContribution;

public class OperacionLabelControl extends WorkbenchWindowControlContribution {

	public static final String ID = "com.brinovik.ftpos.stock.views.OperacionLabelControl";
	private Composite composite;
	private Label label;
	private IControlContributionCreationListener<OperacionLabelControl> creationListener;
	
	protected Control createControl(Composite parent) {

		this.composite = new Composite(parent, SWT.NONE);
		this.composite.setLayout(new GridLayout(1,false));
		this.label = new Label(this.composite, SWT.NONE);
		// The run of blanks gives the label an initial width before any real text arrives.
		this.label.setText("                                                                     ");
		this.label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 100, 0));
		this.creationListener.created(this);
		
		return this.composite;
	}
	
	public void setText(String text){
		// Calls made before createControl or after disposal are ignored. Trailing spaces pad the
		// text, and layout recomputes the composite for its new length.
		if(label != null && !this.label.isDisposed()){
			this.label.setText(text + "      ");
			this.composite.layout();
		}
	}

	public void setCreationListener(IControlContributionCreationListener<OperacionLabelControl> listener) {
		this.creationListener = listener;
	}
}
