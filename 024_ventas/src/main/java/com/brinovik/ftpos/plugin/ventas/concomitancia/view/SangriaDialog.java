/*
 * Asks for a sangria amount in a single text field and, on Confirm, publishes that text as a
 * SangriaSupConfirmEvent of type "1" before closing. Cancel just closes the dialog.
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

/**
 * Dialog para informar o valor da sangria.
 */
public class SangriaDialog extends AbstractFTPosDialog {

	/**
	 * Button ids passed to createFTPosButtonBR and matched in buttonPressed.
	 */
	private static final int CONFIRMAR = 100;
	private static final int CANCELAR = 101;
	
	private Label NumCaixaLB;
	private Text numCaixaTxt;

	private final ILocalSession localSession;


	public SangriaDialog(Shell parentShell, ILocalSession localSession) {

		super(parentShell);
		this.localSession = localSession;
	}

	@Override
	protected void createDialogAreaControls(Composite composite) {

		getShell().setText("Informações");

		GridData numCaixaLabelGD = new GridData();
		numCaixaLabelGD.horizontalIndent = 10;
		NumCaixaLB = new Label(composite, SWT.NONE);
		NumCaixaLB.setLayoutData(numCaixaLabelGD ); 
		NumCaixaLB.setText("Valor sangria:"); 

		numCaixaTxt = new Text(composite, SWT.BORDER | SWT.SINGLE);
		numCaixaTxt.setTextLimit(10);
		numCaixaTxt.setText(String.valueOf(localSession.getPuestoVenta().getId()));
		numCaixaTxt.setTextLimit(10);
		// The field ends up holding "00,00": the session's point-of-sale id written just before it
		// is replaced, and the text limit stays at 10 characters.
		numCaixaTxt.setText("00,00");

		GridLayout layout = new GridLayout(2, false);
		composite.setLayout(layout);
	}

	@Override
	protected Control createContents(Composite parent) {
		return super.createContents(parent);
	}
 
	protected void buttonPressed(int buttonId) {
 
		switch (buttonId) {
		case CONFIRMAR:
			// The raw text goes out unparsed. Type "1" is the code SessaoConfDialog adds to its
			// sangria total, and the dialog closes whatever the handlers do.
			SangriaSupConfirmEvent confirmEvent=new SangriaSupConfirmEvent(numCaixaTxt.getText());
			confirmEvent.setTipo("1");
			Publisher.pushEvent(confirmEvent);
			close();
			break;
		case CANCELAR:
			close();
			break;
		default:
			break;
		}
	}

	
	
	@Override
	protected void createButtonsForButtonBar(Composite composite) {
		
		super.createFTPosButtonBR(composite,
				CANCELAR,
				"Cancelar", "cZ",
				SWT.CONTROL, 'z', FTPosButtonBR.Color.AZUL);

		super.createFTPosButtonBR(composite,
				CONFIRMAR,
				"Confirmar", "F10",
				SWT.NONE, SWT.F10, FTPosButtonBR.Color.AZUL);

	}
}
