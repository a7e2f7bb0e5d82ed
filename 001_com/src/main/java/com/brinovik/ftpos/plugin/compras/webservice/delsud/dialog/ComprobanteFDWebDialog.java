/*
 * Shows an OK/Cancel dialog that asks for a point-of-sale number, a single voucher letter and a
 * voucher number, and hands them to the caller through getters. The two numeric inputs each get a
 * listener that empties the field whenever its text does not parse as an int. On OK the three
 * texts are copied into fields. The dialog closes only when none of them is empty; otherwise an
 * error box appears and the dialog stays open.
 */
package com.brinovik.ftpos.plugin.compras.webservice.delsud.dialog;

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

	public ComprobanteFDWebDialog(Shell parentShell) {
		super(parentShell);
	}

	@Override
	protected void resolveCustomButtonPressed(int buttonId) {
	}

	@Override
	protected void createCustomButtonsForButtonBar(Composite cmpBotones) {
	}

	@Override
	protected void createDialogAreaControls(Composite cmpDialogo) {
		Composite areaFiltros = new Composite(cmpDialogo, SWT.NONE);
		areaFiltros.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));

		RowLayout layout = new RowLayout(SWT.VERTICAL);
		layout.marginLeft = 10;
		areaFiltros.setLayout(layout);

		RowData rowData = new RowData();
		// One RowData instance is shared by all three inputs, so changing it resizes every field.
		rowData.width = 300;

		inPuestoVenta = new FTPosFreeText(areaFiltros, "Puesto de Venta", null );
		inPuestoVenta.setLayoutData(rowData);
		inPuestoVenta.addModifyListener(new ValidarNumeroListener());

		inFacturaLetra = new FTPosFreeText(areaFiltros, "Letra Comprobante", null );
		inFacturaLetra.setLayoutData(rowData);
		// Only this field is limited to one character and upper-cased, and it has no numeric
		// listener.
		inFacturaLetra.setTextLimit(1);
		inFacturaLetra.setUpperCase(true);

		inNroComprobante = new FTPosFreeText(areaFiltros, "@@NumeroComprobante", null);
		inNroComprobante.setLayoutData(rowData);
		inNroComprobante.addModifyListener(new ValidarNumeroListener());
	}

	// Clears the field when its content is not a valid integer
	public class ValidarNumeroListener implements ModifyListener {
		@Override
		public void modifyText(ModifyEvent e) {
			// Any text that parseInt rejects clears the field: a lone '-' typed first, letters, or
			// a value past the int range such as 2147483648.
			if(!validarNumero(((Text)e.widget).getText())) {
				((Text)e.widget).setText("");
			} 
		}
	}

	public boolean validarNumero(String txt){
		try{ 
			Integer.parseInt(txt); 
			return true;
		}
		catch(Exception ex) {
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
		// The texts are copied before validation, so the getters return null until OK has been
		// pressed at least once.
		puestoVenta = inPuestoVenta.getText();
		nroComprobante = inNroComprobante.getText();
		facturaLetra = inFacturaLetra.getText();
		
		if(!puestoVenta.isEmpty() && !nroComprobante.isEmpty() && !facturaLetra.isEmpty()) {
			super.okPressed();
		} else {
			OptionDialog.openError(getShell(), "Validación", "Debe completar todos los campos.");
		}
	}

}
