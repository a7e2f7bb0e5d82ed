/*
 * Asks for a manual invoice number and returns it as an "NF:"-prefixed code. Checking happens in
 * buttonPressed on confirm: an empty field, non-numeric text, a value of zero or less, or a number
 * that valorManager already finds under "codificacion" shows a red warning and leaves the dialog
 * open. Only a number that passes every check closes it. Cancel stores 0, so getNumeroNotaManual
 * then returns null.
 */
package com.brinovik.ftpos.plugin.ventas.dialog;

import com.brinovik.ftpos.commons.GUIHelper;
import com.brinovik.ftpos.commons.controls.FTPosButtonBR;
import com.brinovik.ftpos.commons.dialog.AbstractFTPosDialog;
import com.brinovik.ftpos.commons.listener.TextFieldListener;
import com.brinovik.ftpos.valor.manager.IValorManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Cuadro de dialogo para solicitar numero de Nota Manual.
 * 
 */
public class NotaManualDialog extends AbstractFTPosDialog {

	private Label labelNotaManual;
	private Label labelNF;
	private Label avisoNotaManual;
	private Text numeroNotaManualText;
	private Long numeroNotaManual;

	private final IValorManager valorManager;

	/**
	 * Package-private final int constants, which is what lets them serve as switch case labels in
	 * buttonPressed.
	 */
	final int CANCELAR = 99;
	final int CONFIRMAR = 100;

	public NotaManualDialog(Shell parentShell, final IValorManager valorManager) {
		super(parentShell);
		this.valorManager = valorManager;
	}

	@Override
	protected void createDialogAreaControls(final Composite composite) {

		// Spans both columns of the two-column grid set at the end of this method.
		GridData labelNotaManualGD = new GridData(SWT.FILL, SWT.FILL, true,
				false, 2, 1);
		labelNotaManualGD.horizontalIndent = 5;
		labelNotaManualGD.verticalIndent = 5;
		labelNotaManual = new Label(composite, SWT.NONE);
		labelNotaManual.setLayoutData(labelNotaManualGD);
		labelNotaManual.setText("Insira o número da Nota Manual: ");
		labelNotaManual.setFont(GUIHelper.getFont(new FontData("Arial", 14,
				SWT.NORMAL)));

		GridData labelNFGD = new GridData(SWT.LEFT, SWT.CENTER, false, false);
		labelNFGD.horizontalIndent = 5;
		labelNFGD.grabExcessHorizontalSpace = false;
		labelNF = new Label(composite, SWT.WRAP);
		labelNF.setLayoutData(labelNFGD);
		labelNF.setText("NF:");
		labelNF.setFont(GUIHelper.getFont(new FontData("Arial", 20, SWT.BOLD)));

		final GridData numeroNotaManualGD = new GridData(SWT.FILL,
				SWT.FILL, true, false);
		final TextFieldListener somenteNumero = new TextFieldListener(
				"##########");
		numeroNotaManualText = new Text(composite, SWT.BORDER);
		numeroNotaManualText.setLayoutData(numeroNotaManualGD);
		numeroNotaManualText.setFont(GUIHelper.getFont(new FontData("Arial",
				20, SWT.BOLD)));
		numeroNotaManualText.addVerifyListener(somenteNumero);
		numeroNotaManualText.addFocusListener(somenteNumero);
		// Focus starts in the number field so typing goes straight into it.
		numeroNotaManualText.setFocus();

		GridData avisoNotaManualGD = new GridData(SWT.FILL, SWT.FILL, true,
				false, 2, 1);
		avisoNotaManualGD.horizontalIndent = 5;
		avisoNotaManualGD.verticalIndent = 5;
		avisoNotaManual = new Label(composite, SWT.NONE);
		avisoNotaManual.setLayoutData(avisoNotaManualGD);
		avisoNotaManual.setFont(GUIHelper.getFont(new FontData("Arial", 10,
				SWT.NORMAL)));
		avisoNotaManual.setForeground(GUIHelper.COLOR_LIGHT_RED);
		// Hidden until a confirm check fails, and then reused for every warning text.
		avisoNotaManual.setVisible(false);

		// Two columns let the "NF:" label and the text field share a row, while the other labels
		// span both columns.
		composite.setLayout(new GridLayout(2, false));
	}

	@Override
	protected void createButtonsForButtonBar(final Composite buttonBar) {

		super.createFTPosButtonBR(buttonBar, CANCELAR, "Cancelar", "Esc",
				SWT.NONE, SWT.ESC, FTPosButtonBR.Color.AZUL);
		super.createFTPosButtonBR(buttonBar, CONFIRMAR, "Confirmar", "F10",
				SWT.NONE, SWT.F10, FTPosButtonBR.Color.AZUL);
	}

	@Override
	protected void buttonPressed(final int buttonId) {

		switch (buttonId) {

		case CANCELAR: {
			// Zero makes getNumeroNotaManual return null, which is how cancellation shows to the
			// caller.
			numeroNotaManual = 0L;
			close();
			break;
		}
		case CONFIRMAR: {
			try {
				// A break inside the try leaves the switch before close(), so the dialog stays
				// open for correction.
				if (numeroNotaManualText.getText().isEmpty()) {
					avisoNotaManual.setText("Número não informado!");
					avisoNotaManual.setVisible(true);
					break;
				} else {
					// parseLong throws on non-digits or on values beyond the long range, such as
					// 20 digits; the catch below turns that into the digits-only warning.
					numeroNotaManual = Long.parseLong(numeroNotaManualText
							.getText());
					if (numeroNotaManual <= 0) {
						avisoNotaManual.setText("O número deve ser maior que zero(0)!");
						avisoNotaManual.setVisible(true);
						break;
					} else {
						Map<String, Object> params = new HashMap<String, Object>();
						// The lookup key is the formatted code, for example 123 → "NF:0000000123".
						// An exception from find is also caught and shows the same digits-only
						// warning.
						params.put("codificacion", getNumeroNotaManual());
						List comprovantes = valorManager.find(params);
						if (comprovantes != null && !comprovantes.isEmpty()) {
							avisoNotaManual.setText("O número informado já está cadastrado!");
							avisoNotaManual.setVisible(true);
							break;
						}
					}
				}
			} catch (Exception e) {
				avisoNotaManual.setText("Deve conter somente digitos!");
				avisoNotaManual.setVisible(true);
				break;
			}

			// Reached only when every check has passed.
			close();
			break;
		}
		}
	}

	/**
	 * %1$010d pads the number with zeros to ten digits, so 42 → "NF:0000000042". Values of zero or
	 * less give null.
	 */
	public String getNumeroNotaManual() {
		if (numeroNotaManual > 0) {
			return String.format("NF:%1$010d", numeroNotaManual);
		} else {
			return null;
		}
	}

}
