/*
 * Shows an OK/Cancel dialog asking for the number and issue date of a manual voucher, prefilled
 * with the values given to the constructor. When the number field loses focus, the text is
 * normalised through the value manager. On OK, the number is stored and the chosen date is cut to
 * midnight and written into the Calendar the caller passed in. getNumeroComprobante therefore
 * returns the edited text only after OK, and getFechaEmision returns that same Calendar.
 */
package com.brinovik.ftpos.plugin.ventas.dialog;

import com.brinovik.ftpos.commons.controls.FTPosDateWithLabel;
import com.brinovik.ftpos.commons.controls.FTPosFreeText;
import com.brinovik.ftpos.commons.dialog.AbstractOkCancelOnlyFTPosDialog;
import com.brinovik.ftpos.valor.manager.IValorManager;

import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.DateUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * Diálogo que solicita el número y fecha de emisión del Comprobante Manual.
 *
 */
public class ComprobanteManualDialog extends AbstractOkCancelOnlyFTPosDialog {

	private FTPosFreeText txtNumeroComprobante;
	private FTPosDateWithLabel datFechaEmision;

	private String numeroComprobante;
	/**
	 * The same Calendar object that the caller passed in. okPressed changes it in place, so the
	 * caller's reference also sees the new date.
	 */
	private final java.util.Calendar fechaEmision;

	private final IValorManager valorManager;

	public ComprobanteManualDialog(Shell parentShell, String numeroComprobante, java.util.Calendar fechaEmision, IValorManager valorManager) {
		super(parentShell);
		this.numeroComprobante = numeroComprobante;
		this.fechaEmision = fechaEmision;
		setWindowTitle("Datos del Comprobante");
		this.valorManager = valorManager;
	}

	protected void createDialogAreaControls(final Composite composite) {

		txtNumeroComprobante = new FTPosFreeText(composite, "Número", null);
		txtNumeroComprobante.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		txtNumeroComprobante.setText(numeroComprobante);
		txtNumeroComprobante.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				// An empty field is not normalised and stays empty.
				if (StringUtils.isNotEmpty(txtNumeroComprobante.getText())) {
					txtNumeroComprobante.setText(valorManager.normalizarNumeroComprobante(txtNumeroComprobante.getText(), false));
				}
			}
		});

		datFechaEmision = new FTPosDateWithLabel(composite, "Fecha emisión");
		datFechaEmision.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// fechaEmision must not be null, since getTime is called on it to fill the date control.
		datFechaEmision.setDate(fechaEmision.getTime());
	}

	@Override
	protected void okPressed() {
		// Read from the widget here because getNumeroComprobante returns this field, not the
		// control.
		numeroComprobante = txtNumeroComprobante.getText();
		// se descarta la hora, queda en 00:00:00.000
		Date fechaSinHora = datFechaEmision.getDate();
		// Truncating at Calendar.DATE keeps the day and clears the time. For example, 14:35:10.250
		// on a given day becomes 00:00:00.000 on the same day.
		fechaSinHora = DateUtils.truncate(fechaSinHora, java.util.Calendar.DATE);
		fechaEmision.setTime(fechaSinHora);
		super.okPressed();
	}

	public String getNumeroComprobante() {
		return numeroComprobante;
	}

	public Calendar getFechaEmision() {
		return fechaEmision;
	}
}
