/*
 * Abstract OK/cancel dialog that adds two extra buttons, bound to F4 and F6, which close it with
 * return codes ARCA (3) or DNIQR (4) so the caller can tell which lookup was chosen. The
 * constructor that takes a Cliente decides whether the F4 button exists: only when that client is
 * null. createButtonsForButtonBar builds the buttons, and buttonPressed routes their ids to the
 * close handlers or to OK/cancel. Subclasses supply their own extra buttons and the handling for
 * them.
 */
package com.brinovik.ftpos.plugin.ventas.dialog;

import com.brinovik.ftpos.commons.controls.FTPosButton;
import com.brinovik.ftpos.commons.dialog.AbstractOkCancelFTPosDialog;
import com.brinovik.ftweb.gestion.entidad.cliente.modelo.Cliente;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public abstract class ConsultaArcaDniQRDialog extends AbstractOkCancelFTPosDialog {

	/**
	 * Used both as button ids and as dialog return codes, so the id checked in buttonPressed is
	 * the code the caller reads back.
	 */
	public static final int ARCA = 3;
	public static final int DNIQR = 4;

	/**
	 * Static, so shared by every instance. Nothing in this class assigns them; they are only read
	 * when the button colours are applied.
	 */
	protected static Color ARCA_BUTTON_COLOR;
	protected static Color DNIQR_BUTTON_COLOR;

	public FTPosButton ARCAButton;
	public FTPosButton DNIQRButton;
	/**
	 * Stays false with the protected constructor, so that path never creates the F4 button.
	 */
	private boolean esAlta = false;

	protected ConsultaArcaDniQRDialog(final Shell parentShell) {
		super(parentShell);
		System.out.println("");
	}

	public ConsultaArcaDniQRDialog(final Shell parentShell,
			final Cliente cliente) {
		super(parentShell);
		esAlta = (cliente == null);
	}

	/**
	 * The extra ids are tested before OK and cancel. Any other id falls through with no action
	 * here.
	 */
	@Override
	protected void buttonPressed(final int buttonId) {
		if (ARCA == buttonId) {
			ARCAPressed();
		} else if (DNIQR == buttonId) {
			DniQRPressed();
		} else if (buttonId == IDialogConstants.OK_ID) {
			okPressed();
		} else if (IDialogConstants.CANCEL_ID == buttonId) {
			cancelPressed();
		}
	}

	/**
	 * The return code is set before close(), so JFace's open() returns ARCA to the caller.
	 */
	protected void ARCAPressed() {
		setReturnCode(ARCA);
		close();
	}

	protected void DniQRPressed() {
		setReturnCode(DNIQR);
		close();
	}

	@Override
	protected abstract void resolveCustomButtonPressed(final int buttonId);

	/**
	 * Creation order is the bar order: F4 (only if esAlta), F6, confirm, the subclass buttons,
	 * then cancel if enabled.
	 */
	@Override
	protected void createButtonsForButtonBar(final Composite buttonBar) {
		if (esAlta) {
			createARCAButton(buttonBar);
		}
		createDNIQRButton(buttonBar);

		createConfirmButton(buttonBar);
		createCustomButtonsForButtonBar(buttonBar);
		if (isWithCancelButton()) {
			createCancelButton(buttonBar);
		}
	}

	@Override
	protected void createCancelButton(final Composite parent) {
		cancelButton = createFTPosButton(parent, CANCEL,
				"@@Cancelar", "ESC", SWT.NONE,
				SWT.ESC, false);
	}

	@Override
	protected void addListeners() {
		logger.debug( "addListeners: Doing ARCAthing by default. Please override!" );
	}

	protected void createConfirmButton(final Composite parent) {
		final String defaultLabel = "@@Confirmar";
		final int defaultOkId = OK;
		createConfirmButton(parent, defaultOkId, defaultLabel);
	}

	protected void createARCAButton(final Composite parent) {
		String defaultLabel = "@@" + "ARCA";
		defaultLabel = "";
		final int defaultOkId = ARCA;
		createARCAButton(parent, defaultOkId, defaultLabel);
	}

	protected void createDNIQRButton(final Composite parent) {
		String defaultLabel = "@@" + "DNIQR";
		defaultLabel = "";
		final int defaultOkId = DNIQR;
		createDNIQRButton(parent, defaultOkId, defaultLabel);
	}

	protected void createConfirmButton(final Composite parent,
			final int newOkId, final String newLabel) {
		confirmButton = createFTPosButton(parent, newOkId, newLabel,
				"F10", SWT.NONE, SWT.F10, false);
	}

	/**
	 * Overloads let a subclass change the id or label while keeping F4 as the shortcut.
	 */
	protected void createARCAButton(final Composite parent, final int newOkId,
			final String newLabel) {
		ARCAButton = createFTPosButton(parent, newOkId, newLabel,
				"Cons. ARCA F4", SWT.NONE, SWT.F4, false);
	}

	protected void createDNIQRButton(final Composite parent, final int newOkId,
			final String newLabel) {
		DNIQRButton = createFTPosButton(parent, newOkId, newLabel,
				"DNI con QR F6", SWT.NONE, SWT.F6, false);
	}

	/**
	 * Both buttons are null-checked because F4 exists only when esAlta, and neither exists before
	 * the button bar is built.
	 */
	protected void changeConfirmAndCancelButtonsColor() {
		if (ARCAButton != null) {
			ARCAButton.getRawButton().setBackground(ARCA_BUTTON_COLOR);
		}
		if (DNIQRButton != null) {
			DNIQRButton.getRawButton().setBackground(DNIQR_BUTTON_COLOR);
		}
	}

	@Override
	protected abstract void createCustomButtonsForButtonBar(
			Composite buttonBar);
}
