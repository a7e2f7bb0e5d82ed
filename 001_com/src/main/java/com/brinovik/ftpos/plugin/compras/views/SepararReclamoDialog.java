/*
 * Shows a modal dialog that splits a claim: it lists the claim's voucher code, supplier, type,
 * total quantity and per-unit amount, and asks how many units to separate. A verify listener lets
 * only digits into the input, and a modify listener recomputes the remaining quantity on each
 * change. OK parses and checks the value and stores it before the dialog closes, so callers read
 * getCantidadSeparada after it returns; the value stays null if the dialog was cancelled.
 */
package com.brinovik.ftpos.plugin.compras.views;

import com.brinovik.ftpos.commons.config.ApplicationConfigurations;
import com.brinovik.ftpos.commons.dialog.AbstractOkCancelOnlyFTPosDialog;
import com.brinovik.ftpos.commons.dialog.OptionDialog;
import com.brinovik.ftpos.valores.modelo.Valor;

import java.math.BigDecimal;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog modal para indicar la cantidad a separar de un reclamo.
 * Valida que sea entero y mayor a 0 y menor a la cantidad original del reclamo.
 */
public class SepararReclamoDialog extends AbstractOkCancelOnlyFTPosDialog {

	/**
	 * Quantity being split; it must be non-null, since it is printed and compared without checks.
	 */
	private final BigDecimal cantidadTotal;
	/**
	 * May be null, in which case it is shown as an empty string.
	 */
	private final BigDecimal importePorUnidad;
	private final String codificacion;
	private final String nombreProveedor;
	private final String tipoReclamo;
	private Text txtCantidadSeparar;
	private Label lblCantidadRestante;
	/**
	 * Null until okPressed accepts a value.
	 */
	private BigDecimal cantidadSeparada;

	/**
	 * Reads the display fields from the claim once, so the claim must be non-null; a missing
	 * supplier or subtype shows as an empty string.
	 */
	public SepararReclamoDialog(Shell parentShell, Valor reclamo,
			BigDecimal cantidadTotal, BigDecimal importePorUnidad) {
		super(parentShell);
		this.cantidadTotal = cantidadTotal;
		this.importePorUnidad = importePorUnidad;
		this.codificacion = reclamo.getCodificacion();
		this.nombreProveedor = reclamo.getEntidad() != null
				? reclamo.getEntidad().getNombreCorto() : "";
		this.tipoReclamo = reclamo.getSubTipoValor() != null
				? reclamo.getSubTipoValor().getNombre() : "";
	}

	@Override
	protected void createDialogAreaControls(Composite parent) {
		getShell().setText("Dividir reclamo");
		// Two columns: each row below adds a caption label followed by its value or control.
		parent.setLayout(new GridLayout(2, false));

		// Info del reclamo
		addInfoRow(parent, "Comprobante:", codificacion);
		addInfoRow(parent, "Proveedor:", nombreProveedor);
		addInfoRow(parent, "Tipo:", tipoReclamo);
		addInfoRow(parent, "Cantidad total:", cantidadTotal.toPlainString());
		addInfoRow(parent, "Imp. por unidad:",
				importePorUnidad != null ? importePorUnidad.toPlainString() : "");

		// Separador
		Label sep = new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL);
		// Spans both columns so the separator sits on its own row.
		sep.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));

		// Cantidad a dividir con entry
		Label lSep = new Label(parent, SWT.NONE);
		lSep.setText("Cantidad a separar:");
		lSep.setFont(ApplicationConfigurations.FONT_MEDIUM);
		txtCantidadSeparar = new Text(parent, SWT.BORDER);
		txtCantidadSeparar.setFont(ApplicationConfigurations.FONT_MEDIUM);
		GridData gdInput = new GridData(SWT.FILL, SWT.CENTER, true, false);
		gdInput.widthHint = 150;
		txtCantidadSeparar.setLayoutData(gdInput);

		// Validación: solo se admiten dígitos
		txtCantidadSeparar.addVerifyListener(new VerifyListener() {
			public void verifyText(VerifyEvent e) {
				String nuevoTexto = e.text;
				// An empty insertion is a deletion or a clear, which must stay allowed.
				if (nuevoTexto.isEmpty()) return;
				// Rejects the whole edit if any inserted character is not a digit, so a pasted
				// "1a" or "-2" is dropped and signs or decimal points can never be typed.
				e.doit = nuevoTexto.matches("\\d+");
			}
		});

		txtCantidadSeparar.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				actualizarRestante();
			}
		});

		// Cantidad restante (no editable, calculada)
		Label lRest = new Label(parent, SWT.NONE);
		lRest.setText("Cantidad restante:");
		lRest.setFont(ApplicationConfigurations.FONT_MEDIUM);
		lblCantidadRestante = new Label(parent, SWT.NONE);
		lblCantidadRestante.setFont(ApplicationConfigurations.FONT_MEDIUM);
		lblCantidadRestante.setText("");
	}

	private void addInfoRow(Composite parent, String labelText, String value) {
		Label lbl = new Label(parent, SWT.NONE);
		lbl.setText(labelText);
		lbl.setFont(ApplicationConfigurations.FONT_MEDIUM);
		Label val = new Label(parent, SWT.NONE);
		val.setText(value);
		val.setFont(ApplicationConfigurations.FONT_MEDIUM);
	}

	private void actualizarRestante() {
		try {
			// Text left empty after a deletion throws NumberFormatException, which clears the
			// label instead of showing a figure. For example, a total of 10 and an input of 3
			// shows 7.
			BigDecimal val = new BigDecimal(txtCantidadSeparar.getText().trim());
			lblCantidadRestante.setText(cantidadTotal.subtract(val).toPlainString());
		} catch (NumberFormatException ex) {
			lblCantidadRestante.setText("");
		}
		// Re-lays out the parent because the width of the label's text changes.
		lblCantidadRestante.getParent().layout();
	}

	@Override
	public void okPressed() {
		BigDecimal val;
		try {
			val = new BigDecimal(txtCantidadSeparar.getText().trim());
		} catch (NumberFormatException ex) {
			OptionDialog.openWarning(getShell(), "Dividir reclamo",
					"Ingrese una cantidad v\u00e1lida.");
			return;
		}
		// Both parts of the split must be non-empty: with a total of 5, entering 0 or 5 shows this
		// warning, while 1 to 4 are accepted.
		if (val.compareTo(BigDecimal.ZERO) <= 0
				|| val.compareTo(cantidadTotal) >= 0) {
			OptionDialog.openWarning(getShell(), "Dividir reclamo",
					"La cantidad a dividir debe ser mayor a 0 y menor a " + cantidadTotal.toPlainString() + ".");
			return;
		}
		// Set before super.okPressed closes the dialog, so the value is ready once the dialog
		// returns.
		cantidadSeparada = val;
		super.okPressed();
	}

	public BigDecimal getCantidadSeparada() {
		return cantidadSeparada;
	}
}
