/*
 * Shows the opening-balance form for a cash session. The till id and the session user's alias are
 * read from the local session and shown read-only. The starting balance is the only editable field
 * and is prefilled with "00,00". On Confirm, the raw balance text is published in a
 * SessaoConfirmEvent and the dialog closes; Cancel only closes it. Nothing here parses or checks
 * the balance, so whatever the operator typed is what listeners receive.
 */
package com.brinovik.ftpos.plugin.ventas.concomitancia.view;

import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.commons.controls.FTPosButtonBR;
import com.brinovik.ftpos.commons.dialog.AbstractFTPosDialog;
import com.brinovik.ftpos.commons.publisher.Publisher;
import com.brinovik.ftpos.plugin.ventas.concomitancia.event.SessaoConfirmEvent;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class SessaoLoginDialog extends AbstractFTPosDialog {
	
	/**
	 * Button ids given to createFTPosButtonBR and matched in buttonPressed; they must stay
	 * distinct within this dialog.
	 */
	private static final int CONFIRMAR = 100;
	private static final int CANCELAR = 101;
	
	private Label NumCaixaLB;
	private Text numCaixaTxt;
	
	private Label operadorLB;
	private Text operadorTxt;
	
	private Label saldoIniLB;
	private Text  saldoIniTxt;

	/**
	 * Read only while the controls are built, so later changes to the session are not reflected in
	 * an open dialog.
	 */
	private final ILocalSession localSession;
	
	
	public SessaoLoginDialog(Shell parentShell,ILocalSession localSession) {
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
		NumCaixaLB.setText("Num do caixa:");

		numCaixaTxt = new Text(composite, SWT.BORDER | SWT.SINGLE);
		numCaixaTxt.setTextLimit(10);
		// getPuestoVenta() and, below, getUsuarioSesion() are dereferenced without checks, so the
		// session must have both set before the dialog opens.
		numCaixaTxt.setText(String.valueOf(localSession.getPuestoVenta().getId()));
		numCaixaTxt.setText(String.valueOf(localSession.getPuestoVenta().getId()));
		// The id and operator fields are display-only; the balance is the only value taken from
		// the operator.
		numCaixaTxt.setEditable(false);
		
		GridData operadorLabelGD = new GridData();
		operadorLabelGD.horizontalIndent = 10;
		operadorLB = new Label(composite, SWT.NONE);
		operadorLB.setLayoutData(operadorLabelGD);
		operadorLB.setText("Operador:");

		operadorTxt = new Text(composite,  SWT.BORDER | SWT.SINGLE);
		operadorTxt.setTextLimit(10);
		operadorTxt.setText(localSession.getUsuarioSesion().getAlias());
		operadorTxt.setEditable(false);
		
		
		GridData saldoIniLabelGD = new GridData();
		saldoIniLabelGD.horizontalIndent = 10;
		saldoIniLB = new Label(composite, SWT.NONE);
		saldoIniLB.setLayoutData(saldoIniLabelGD);
		saldoIniLB.setText("Saldo inicial:");
	
		saldoIniTxt = new Text(composite,  SWT.BORDER | SWT.SINGLE);
		// Ten characters bound the balance text, e.g. "1234567,89" fits exactly.
		saldoIniTxt.setTextLimit(10);
		// Comma decimal format; the text is sent unparsed, so this format reaches
		// SessaoConfirmEvent as is.
		saldoIniTxt.setText("00,00");
		
		// Two columns pair each label with the field created right after it.
		GridLayout layout = new GridLayout(2, false);
		composite.setLayout(layout);
	}

	@Override
	protected Control createContents(Composite parent) {
		return super.createContents(parent);
	}
	
	@Override
	protected void buttonPressed(int buttonId) {
		// Any other id is ignored and the dialog stays open.
		switch(buttonId) {
			case CONFIRMAR: {
				// The text is read before close(), which disposes the widgets.
				Publisher.pushEvent(new SessaoConfirmEvent(saldoIniTxt.getText()));
				close();
				break;
			}
			case CANCELAR: {
				close();	
				break;
			}
		}
	}

	@Override
	protected void createButtonsForButtonBar(Composite composite) {
		// Each button is tied to its id here, and buttonPressed dispatches on that id; Confirm
		// uses SWT.F10 with no modifier.
		super.createFTPosButtonBR(composite, CANCELAR, "Cancelar", "cZ", SWT.CTRL, 122, FTPosButtonBR.Color.AZUL);
		super.createFTPosButtonBR(composite, CONFIRMAR, "Confirmar", "F10", SWT.NONE, SWT.F10, FTPosButtonBR.Color.AZUL);
	}

}
