/*
 * Number-input dialog for a counter price whose validation accepts only a positive value.
 */
package com.brinovik.ftpos.commons.dialog.ventamostrador;

import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.ftpos.commons.dialog.BigDecimalInputAndTitleDialog;
import com.brinovik.ftpos.commons.notifier.NotificationType;
import com.brinovik.ftpos.commons.notifier.NotifierDialog;

import org.eclipse.swt.widgets.Shell;

public class PedirPrecioMostradorDialog extends BigDecimalInputAndTitleDialog {

	public PedirPrecioMostradorDialog(final Shell parentShell) {
		super(parentShell);
		setWindowTitle("@@precioMostradorTitle");
		setMessage("@@precioMostradorMessage");
		setInputTextLabel("@@precioMostradorInput");
	}

	@Override
	protected boolean validar() {
		// When BigDecimalUtils.positive rejects the value, an error notification is shown and
		// false is returned, so the value does not pass validation.
		if(!BigDecimalUtils.positive(getValue())) {
			NotifierDialog.notify("@@ValidationAmount", "@@EnterAValidAmount", NotificationType.ERROR);
			return false;
		}
		return true;
	}

}
