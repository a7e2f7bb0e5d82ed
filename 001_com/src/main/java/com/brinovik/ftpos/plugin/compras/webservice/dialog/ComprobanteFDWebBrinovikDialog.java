/*
 * Receipt-entry dialog for this supplier, which does not require the receipt letter.
 */
package com.brinovik.ftpos.plugin.compras.webservice.dialog;

import org.eclipse.swt.widgets.Shell;

public class ComprobanteFDWebBrinovikDialog extends ComprobanteFDWebDialog {

	public ComprobanteFDWebBrinovikDialog(Shell parentShell) {
		super(parentShell);
	}

	@Override
	protected void okPressed() {

		// Set before the parent's checks run, so an empty letter field passes validation.
		super.setValidaFacturaLetra(false);
		super.okPressed();
	}

}
