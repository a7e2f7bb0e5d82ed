/*
 * Text-input dialog that sets its title, message and label on construction and returns the typed
 * card code.
 */
package com.brinovik.ftpos.commons.dialog.tarjeta;

import com.brinovik.ftpos.commons.dialog.TextInputAndTitleDialog;

public class PedirCodigoDeTarjetaDialog extends TextInputAndTitleDialog {

	public PedirCodigoDeTarjetaDialog() {
		setWindowTitle("Validación On Line");
		setMessage("@@clientNoCardCodeMessage");
		setInputTextLabel("@@clientNoCardCodeInsertCode");
	}

	public String getCodigoDeTarjeta() {
		return getText();
	}
	
}
