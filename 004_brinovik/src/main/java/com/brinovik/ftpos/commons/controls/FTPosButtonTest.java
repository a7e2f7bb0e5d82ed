/*
 * Opens a maximized dialog by hand to try out the FTPos button code. The dialog has an empty
 * dialog area and one custom button with id 123 and label "CLOSE", created with SWT.CTRL and
 * SWT.F10.
 */
package com.brinovik.ftpos.commons.controls;

import com.brinovik.ftpos.commons.dialog.AbstractOkCancelOnlyFTPosDialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class FTPosButtonTest {
	

	public static void main(String[] args) {

		final Display display = new Display();
		Shell shell = new Shell(display);

		AbstractOkCancelOnlyFTPosDialog dialog = new AbstractOkCancelOnlyFTPosDialog(shell) {

			@Override
			public String getWindowTitle() {
				return "Test FTPosButton";
			}

			@Override
			protected void createDialogAreaControls(Composite parentComposite) {
			}

			@Override
			protected void createButtonsForButtonBar(Composite parent) {
				createFTPosButton(parent, 123, "CLOSE", "cF10", SWT.CTRL, SWT.F10);
			}

			@Override
			protected void resolveCustomButtonPressed(int buttonId) {
				// Any custom button press prints its id, for example "Button 123 pressed!", and
				// then closes the dialog.
				System.out.println("Button " + buttonId + " pressed!");
				this.close();

			}

		};

		dialog.setForceMaximizedWindow(true);

		dialog.open();

	}

}
