/*
 * Asks for a supply amount in a single editable field prefilled with "00,00". On Confirm, the
 * field text is wrapped in a SangriaSupConfirmEvent tagged with tipo "2", published, and the
 * dialog closes. Cancel only closes. The amount is passed on as typed, with no parsing or range
 * check here.
 */
package com.brinovik.ftpos.plugin.ventas.concomitancia.view;

import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.commons.controls.FTPosButtonBR;
import com.brinovik.ftpos.commons.dialog.AbstractFTPosDialog;
import com.brinovik.ftpos.commons.publisher.Publisher;
import com.brinovik.ftpos.plugin.ventas.concomitancia.event.SangriaSupConfirmEvent;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class SuprimentoDialog extends AbstractFTPosDialog {
	
	private static final int CONFIRMAR = 100;
	private static final int CANCELAR = 101;
	
	private Label NumCaixaLB;
	private Text numCaixaTxt;

	/**
	 * Used only while building the controls.
	 */
	private final ILocalSession localSession;
	
	
	public SuprimentoDialog(Shell parentShell, ILocalSession localSession) {
		super(parentShell);
		this.localSession = localSession;
	}

	@Override
	protected void createDialogAreaControls(Composite composite) {
		
		getShell().setText("Informações");
		
		GridData numCaixaLabelGD = new GridData();
		numCaixaLabelGD.horizontalIndent = 10;
		NumCaixaLB = new Label(composite, SWT.NONE);
		NumCaixaLB.setLayoutData(numCaixaLabelGD);
		NumCaixaLB.setText("Valor Suprimento:");

		numCaixaTxt = new Text(composite, SWT.BORDER | SWT.SINGLE);
		numCaixaTxt.setTextLimit(10);
		numCaixaTxt.setText(String.valueOf(localSession.getPuestoVenta().getId()));
		numCaixaTxt.setTextLimit(10);
		// The field shows "00,00" when opened; numCaixaTxt is the amount field in this dialog.
		numCaixaTxt.setText("00,00");
		
		// Two columns place the label beside its field.
		GridLayout layout = new GridLayout(2, false);
		composite.setLayout(layout);
	
	}

	@Override
	protected Control createContents(Composite parent) {
		return super.createContents(parent);
	}
	
	@Override
	protected void buttonPressed(int buttonId) {
		switch(buttonId) {
			case CONFIRMAR: {
				// The text is read before close() disposes the field.
				SangriaSupConfirmEvent confirmEvent = new SangriaSupConfirmEvent(numCaixaTxt.getText());
				// The tipo must be set before pushEvent so listeners see it.
				confirmEvent.setTipo("2");
				Publisher.pushEvent(confirmEvent);
				close();
				break;
			}
			// Cancel publishes nothing, so no supply is recorded.
			case CANCELAR: {
				close();	
				break;
			}
		}
	}

	@Override
	protected void createButtonsForButtonBar(Composite composite) {
		// Confirm uses SWT.F10 with no modifier; ids link each button to buttonPressed.
		super.createFTPosButtonBR(composite, CANCELAR, "Cancelar", "cZ", SWT.CTRL, 122, FTPosButtonBR.Color.AZUL);
		super.createFTPosButtonBR(composite, CONFIRMAR, "Confirmar", "F10", SWT.NONE, SWT.F10, FTPosButtonBR.Color.AZUL);
	}

}
