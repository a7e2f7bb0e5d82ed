/*
 * Dialog with OK and Cancel that asks for a customer CUIT through one text field masked as two
 * digits, eight digits and one digit. On OK the typed value, with spaces removed, is stored in
 * cuitCliente and checked with FtWebUtils.validarCUIT. An invalid value shows an error and keeps
 * the dialog open, while a valid one lets the base class close it. Callers read the result through
 * getCuitCliente once the dialog has returned.
 */
package com.brinovik.ftpos.plugin.ventas.cliente;

import com.brinovik.ftpos.commons.controls.FTPosFreeTextFormatted;
import com.brinovik.ftpos.commons.dialog.AbstractOkCancelFTPosDialog;
import com.brinovik.ftpos.commons.dialog.OptionDialog;
import com.brinovik.ftweb.app.FtWebUtils;

import org.apache.commons.lang.StringUtils;
import org.eclipse.nebula.widgets.formattedtext.MaskFormatter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public class ClienteCuitDialog extends AbstractOkCancelFTPosDialog {

	private FTPosFreeTextFormatted inCUIT;

	private String cuitCliente;
	
	
	public ClienteCuitDialog(Shell parentShell) {
		super(parentShell);
	}

	@Override
	protected void resolveCustomButtonPressed(int buttonId) {

	}

	@Override
	protected void createCustomButtonsForButtonBar(Composite parent) {

	}

	@Override
	protected void createDialogAreaControls(Composite composite) {

		Composite filtersArea = new Composite(composite, SWT.NONE);

		filtersArea.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
		boolean requerido = true;
		int anchoSugerido = 180;

		getShell().setText("CUIT de Cliente");

		RowLayout filtersLayout = new RowLayout(SWT.VERTICAL);
		filtersLayout.marginLeft = 10;
		filtersLayout.marginWidth = 45;
		filtersLayout.marginHeight = 15;
		filtersArea.setLayout(filtersLayout);

		inCUIT = new FTPosFreeTextFormatted(filtersArea, 
				strFormat("Ingrese CUIT",40),
				null, 
				requerido, 
				new MaskFormatter("##-########-#"),
				anchoSugerido, 
				100);
	}
	
	@Override
	protected void okPressed() {
		// The value is stored before validation, so getCuitCliente also returns an entry that was
		// rejected.
		String cuit=inCUIT.getText().replaceAll(" ", "");
		this.setCuitCliente(cuit);
		// On failure super.okPressed is never reached, so the dialog stays open for another
		// attempt.
		if(!FtWebUtils.validarCUIT(cuit)){
			OptionDialog.openError(getShell(), "Validación", "Debe completar correctamente el CUIT.");
		}else{
			super.okPressed();
		}
	}
	 
	/**
	 * Right-aligns texto in a field of ancho characters by padding it with spaces on the left. For
	 * example, "Ingrese CUIT" (12 characters) with a width of 40 becomes 28 spaces followed by the
	 * text. A null or blank text, or a null or non-positive width, returns texto unchanged.
	 */
	private String strFormat(String texto, Integer ancho){
		return (texto == null || StringUtils.isBlank(texto)
				|| ancho == null || ancho <= 0)?
			texto:String.format("%" + ancho.toString() + "s",texto);
	}

	public String getCuitCliente() {
		return cuitCliente;
	}

	public void setCuitCliente(String cuitCliente) {
		this.cuitCliente = cuitCliente;
	}

}
