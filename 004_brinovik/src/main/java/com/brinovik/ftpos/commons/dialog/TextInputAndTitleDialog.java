/*
 * Asks the user for one line of text under a message, with confirm and cancel buttons, on top of
 * the shared OK/Cancel dialog base. Callers set the message and the input label before the dialog
 * area is built, open the dialog, then read getText() and isOk() once it has closed. Typed text is
 * copied into a field on every change, so it stays readable after the widgets are disposed.
 */
package com.brinovik.ftpos.commons.dialog;

import com.ia.wf.forms.MessagesManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class TextInputAndTitleDialog extends AbstractOkCancelFTPosDialog {
	
	private Text textInput;
	private String inputTextLabel = "";
	private String messageLabel = "";
	private String text;
	/**
	 * Set only by the no-argument constructor; holds the shell this dialog made for itself so that
	 * close() can dispose it.
	 */
	private Shell ownedParentShell;
	
	public TextInputAndTitleDialog() {
		// The no-argument form creates a new top-level Shell to act as parent; it is disposed on close.
		this(new Shell());
		this.ownedParentShell = getParentShell();
	}

	@Override
	public boolean close() {
		boolean closed = super.close();
		// The owned shell is disposed only when the dialog really closed; if super.close() returns
		// false the shell is kept.
		if (closed && this.ownedParentShell != null && !this.ownedParentShell.isDisposed()) {
			this.ownedParentShell.dispose();
			// Cleared so that a later close() leaves the already disposed shell alone.
			this.ownedParentShell = null;
		}
		return closed;
	}

	public TextInputAndTitleDialog(Shell parentShell) {
		super(parentShell);
	}

	@Override
	protected void resolveCustomButtonPressed(int buttonId) {

	}

	@Override
	protected void createCustomButtonsForButtonBar(Composite parent) {

	}

	@Override
	protected void createDialogAreaControls(Composite parent) {

		// Message label
		Composite messageContainer = new Composite(parent, SWT.NONE);
		messageContainer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		messageContainer.setLayout(new GridLayout(1, false));

		Label message = new Label(messageContainer, SWT.NONE);
		message.setText(this.messageLabel);

		// Text input
		Composite textInputAndLabelContainer = new Composite(parent, SWT.NONE);
		textInputAndLabelContainer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		// Two columns put the input label and the text field side by side on one line.
		GridLayout layout = new GridLayout(2, false);
		textInputAndLabelContainer.setLayout(layout);

		createTextInput(textInputAndLabelContainer);
	}

	@Override
	protected void createButtonsForButtonBar(Composite buttonBar) {
		createConfirmButton(buttonBar);
		createCancelButton(buttonBar);
	}
	
	private void createTextInput(Composite container) {

		Label labelTextInput = new Label(container, SWT.NONE);
		labelTextInput.setText(this.inputTextLabel);

		GridData dataTextInput = new GridData();
		dataTextInput.grabExcessHorizontalSpace = true;
		dataTextInput.horizontalAlignment = GridData.FILL;
		this.textInput = new Text(container, SWT.BORDER);
		this.textInput.setLayoutData(dataTextInput);

		this.textInput.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				// Mirrored on every change so getText() still answers after close, when the Text
				// widget is gone; if nothing was ever typed, getText() returns null.
				TextInputAndTitleDialog.this.text = TextInputAndTitleDialog.this.textInput.getText();
			}
		});
	}

	public void setInputTextLabel(String label) {
		// Translated and stored only; the text reaches the label when the dialog area is created,
		// so setting it afterwards does not change a dialog already shown.
		this.inputTextLabel = MessagesManager.tra(label);
	}
	
	public void setMessage(String message) {
		this.messageLabel = MessagesManager.tra(message);
	}
	
	public String getText() {
		return this.text;
	}

	public boolean isOk() {
		// 0 is the JFace Window.OK return code; any other code, cancel included, gives false.
		if (getReturnCode() == 0)
			return true;
		return false;
	}
}
