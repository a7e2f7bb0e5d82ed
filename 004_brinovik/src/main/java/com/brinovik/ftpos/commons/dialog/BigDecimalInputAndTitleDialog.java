/*
 * Asks for one decimal amount under a message and a field label, both passed through
 * MessagesManager.tra when set. The value from setValue seeds the field when the dialog area is
 * built, and later calls push it into the field. getValue reads the field while it exists and the
 * stored value otherwise. okPressed copies the field into value and closes only if validar, a
 * subclass hook that accepts by default, returns true. isOk then reports whether the dialog ended
 * with Window.OK.
 */
package com.brinovik.ftpos.commons.dialog;

import com.ia.wf.forms.MessagesManager;
import com.brinovik.ftpos.commons.controls.FTPosBigDecimalText;

import java.math.BigDecimal;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class BigDecimalInputAndTitleDialog extends AbstractOkCancelFTPosDialog {

	protected FTPosBigDecimalText textInput;

	protected String inputTextLabel = "";
	protected String messageLabel = "";

	protected String pattern;

	private BigDecimal value;

	/**
	 * Set only by the no-argument constructor, which builds its own Shell; close disposes it once
	 * the dialog has really closed and clears it so it is disposed only once.
	 */
	private Shell ownedShell;

	public BigDecimalInputAndTitleDialog() {
		this(new Shell());
		ownedShell = getParentShell();
	}

	@Override
	public boolean close() {
		boolean closed = super.close();
		if (closed && ownedShell != null && !ownedShell.isDisposed()) {
			ownedShell.dispose();
			ownedShell = null;
		}
		return closed;
	}

	public BigDecimalInputAndTitleDialog(Shell parentShell) {
		this(parentShell, null);
	}

	public BigDecimalInputAndTitleDialog(Shell parentShell, String pattern) {
		super(parentShell);
		this.pattern = pattern;
		// Blocking makes open return only after the dialog closes, so getValue and isOk can be
		// read right after it.
		setBlockOnOpen(true);
	}

	@Override
	protected Control getFirstControlToFocus() {
		return textInput;
	}

	@Override
	protected void resolveCustomButtonPressed(int buttonId) {
	}

	@Override
	protected void createCustomButtonsForButtonBar(Composite parent) {

	}

	@Override
	protected void createDialogAreaControls(Composite parent) {
		Composite messageContainer = new Composite(parent, SWT.NONE);
		messageContainer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		messageContainer.setLayout(new GridLayout(1, false));
		Label message = new Label(messageContainer, SWT.NONE);
		message.setText(messageLabel);

		Composite textInputAndLabelContainer = new Composite(parent, SWT.NONE);
		textInputAndLabelContainer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		GridLayout layout = new GridLayout(2, false);
		textInputAndLabelContainer.setLayout(layout);

		createTextInput(textInputAndLabelContainer);
	}

	/**
	 * Always adds cancel, so setWithCancelButton is ignored in this dialog.
	 */
	@Override
	protected void createButtonsForButtonBar(Composite buttonBar) {
		createConfirmButton(buttonBar);

		createCancelButton(buttonBar);
	}

	private void createTextInput(Composite container) {
		Label labelTextInput = new Label(container, SWT.NONE);
		labelTextInput.setText(inputTextLabel);

		GridData dataTextInput = new GridData();
		dataTextInput.grabExcessHorizontalSpace = true;
		dataTextInput.horizontalAlignment = GridData.FILL;

		// With no value set, the field starts at zero rather than empty.
		BigDecimal initialValue = BigDecimal.ZERO;
		if (value != null) {
			initialValue = value;
		}

		// pattern is handed to the field unchanged and may be null, as it is when the one-argument
		// constructor is used.
		textInput = new FTPosBigDecimalText(container, null, false, pattern, initialValue);
		textInput.setLayoutData(dataTextInput);
	}

	/**
	 * The label is read only when the dialog area is built, so call this before open; setMessage
	 * has the same rule.
	 */
	public void setInputTextLabel(String label) {
		this.inputTextLabel = MessagesManager.tra(label);
	}

	public void setMessage(String message) {
		this.messageLabel = MessagesManager.tra(message);
	}

	public void setValue(BigDecimal value) {
		this.value = value;

		if (textInput != null) {
			textInput.setValue(value);
		}
	}

	public BigDecimal getValue() {
		if (textInput != null) {
			return textInput.getValue();
		}

		return value;
	}

	@Override
	protected void okPressed() {
		if (validar()) {
			// Stored before closing, so getValue still has the amount once the field's widgets are
			// gone.
			value = textInput.getValue();
			super.okPressed();
		}
	}

	protected boolean validar() { return true; }

	public boolean isOk() {
		if(this.getReturnCode() == Window.OK) {
			return true;
		}
		return false;
	}
}
