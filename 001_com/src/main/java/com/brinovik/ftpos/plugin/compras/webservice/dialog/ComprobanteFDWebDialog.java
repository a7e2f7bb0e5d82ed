/*
 * Modal dialog that asks for a sales point, a receipt letter and a receipt number. Numeric fields
 * are cleared as soon as their text stops being a valid int. On OK the three texts are copied into
 * fields that callers read through the getters. The dialog closes only when every required field
 * is filled. The letter is required unless a subclass turns that off through
 * setValidaFacturaLetra.
 */
package com.brinovik.ftpos.plugin.compras.webservice.dialog;

import com.brinovik.ftpos.commons.controls.FTPosFreeText;
import com.brinovik.ftpos.commons.dialog.AbstractOkCancelFTPosDialog;
import com.brinovik.ftpos.commons.dialog.OptionDialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class ComprobanteFDWebDialog extends AbstractOkCancelFTPosDialog {

	private FTPosFreeText inPuestoVenta;
	private FTPosFreeText inNroComprobante;
	private FTPosFreeText inFacturaLetra;

	private String puestoVenta;
	private String nroComprobante;
	private String facturaLetra;

	// bandera para validar el campo letra de comprobante.
	private Boolean validaFacturaLetra;

	public ComprobanteFDWebDialog(Shell parentShell) {
		super(parentShell);
	}

	@Override
	protected void resolveCustomButtonPressed(int buttonId) {}

	@Override
	protected void createCustomButtonsForButtonBar(Composite parent) {}

	@Override
	protected void createDialogAreaControls(Composite composite) {
		Composite filtersArea = new Composite(composite, SWT.NONE);
		filtersArea.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));

		RowLayout filtersLayout = new RowLayout(SWT.VERTICAL);
		filtersLayout.marginLeft = 10;

		filtersArea.setLayout(filtersLayout);

		// One RowData instance is shared by all three inputs, so all of them are 300 wide.
		RowData rowData = new RowData();
		rowData.width = 300;

		inPuestoVenta = new FTPosFreeText(filtersArea, "Puesto de Venta", null);
		inPuestoVenta.setLayoutData(rowData);
		inPuestoVenta.addModifyListener(new ValidarNumeroListener());

		inFacturaLetra = new FTPosFreeText(filtersArea, "Letra Comprobante", null);
		inFacturaLetra.setLayoutData(rowData);
		// Limited to a single upper-case character; this field has no numeric listener.
		inFacturaLetra.setTextLimit(1);
		inFacturaLetra.setUpperCase(true);

		inNroComprobante = new FTPosFreeText(filtersArea, "@@NumeroComprobante", null);
		inNroComprobante.setLayoutData(rowData);
		inNroComprobante.addModifyListener(new ValidarNumeroListener());
	}

	/**
	 * Clears the whole field whenever its new text does not parse as an int.
	 */
	public class ValidarNumeroListener implements ModifyListener {
		public void modifyText(ModifyEvent e) {
			if (!validarNumero((((Text) e.widget).getText()))) {
				((Text) e.widget).setText("");
			}
		}
	}

	/**
	 * Integer.parseInt decides validity: "12" and "-5" pass, while "", "12a" and "2147483648"
	 * (beyond int range) fail.
	 */
	public boolean validarNumero(String txt) {
		try {
			Integer.parseInt(txt);
			return true;
		} catch (Exception ex) {
			return false;
		}
	}

	public String getFacturaLetra() {
		return facturaLetra;
	}

	public String getPuestoVenta() {
		return puestoVenta;
	}

	public String getNroComprobante() {
		return nroComprobante;
	}

	@Override
	protected void okPressed() {
		// The values are stored before validation, so the getters reflect the latest attempt even
		// when the dialog stays open.
		puestoVenta = inPuestoVenta.getText();
		nroComprobante = inNroComprobante.getText();
		facturaLetra = inFacturaLetra.getText();

		boolean sinLetraFactura = false;
		// Without this flag, an empty letter never blocks OK.
		if (getValidaFacturaLetra())
			sinLetraFactura = facturaLetra.isEmpty();

		if (puestoVenta.isEmpty() || nroComprobante.isEmpty() || sinLetraFactura) {
			OptionDialog.openError(getShell(), "Validación", "Debe completar todos los campos.");
		} else {
			super.okPressed();
		}

	}

	/**
	 * Defaults to true, so the letter is required unless set otherwise.
	 */
	public Boolean getValidaFacturaLetra() {
		if (validaFacturaLetra == null)
			return true;
		return validaFacturaLetra;
	}

	public void setValidaFacturaLetra(Boolean validaFacturaLetra) {
		this.validaFacturaLetra = validaFacturaLetra;
	}

}
