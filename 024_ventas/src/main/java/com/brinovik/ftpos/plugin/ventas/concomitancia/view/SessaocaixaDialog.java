/*
 * Presents the cash-session action menu as five buttons in a single row inside the dialog area,
 * with an empty button bar. Each press publishes one data-less event through Publisher: open till,
 * close till, conference, supply or withdrawal. Any handling of those actions happens in the
 * event's listeners. No case closes the dialog, so it stays open after an action is published and
 * the operator can trigger several in turn.
 */
package com.brinovik.ftpos.plugin.ventas.concomitancia.view;

import com.brinovik.ftpos.commons.controls.FTPosButtonBR;
import com.brinovik.ftpos.commons.dialog.AbstractFTPosDialog;
import com.brinovik.ftpos.commons.publisher.Publisher;
import com.brinovik.ftpos.plugin.ventas.concomitancia.event.AbrirCaixaEvent;
import com.brinovik.ftpos.plugin.ventas.concomitancia.event.AbrirSangriaEvent;
import com.brinovik.ftpos.plugin.ventas.concomitancia.event.AbrirSuprimentoEvent;
import com.brinovik.ftpos.plugin.ventas.concomitancia.event.FecharCaixaEvent;
import com.brinovik.ftpos.plugin.ventas.concomitancia.event.SessaoConfEvent;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class SessaocaixaDialog extends AbstractFTPosDialog {
	

	/**
	 * Ids 100 to 104 must stay distinct; each one both creates its button and selects its branch
	 * in buttonPressed.
	 */
	private static final int ABRIR_CAIXA = 100;
	private static final int FECHAR_CAIXA = 101;
	private static final int CONF_CAIXA = 102;
	private static final int SUPRIMENTO = 103;
	private static final int SANGRIA = 104;
	
	private FTPosButtonBR abrirCaixa;
	private FTPosButtonBR fecharCaixa;
	private FTPosButtonBR conferirCaixa;
	private FTPosButtonBR suprimento;
	private FTPosButtonBR sangria;
	
	
	
	public SessaocaixaDialog(Shell parentShell) {
		super(parentShell);
	}

	@Override
	protected void createDialogAreaControls(Composite composite) {
		
		getShell().setText("Sessão de caixa");

		// One colour theme is shared by all five buttons.
		FTPosButtonBR.Color thema = FTPosButtonBR.Color.AZUL;
		// The buttons are created in the dialog area rather than the button bar, each using the
		// Ctrl modifier, and a press is routed back to buttonPressed by its id.
		abrirCaixa = super.createFTPosButtonBR(composite, ABRIR_CAIXA, "Abrir caixa", "cA", SWT.CTRL, 97, thema);
		fecharCaixa = super.createFTPosButtonBR(composite, FECHAR_CAIXA, "Fechar caixa", "cB", SWT.CTRL, 98, thema);
		conferirCaixa = super.createFTPosButtonBR(composite, CONF_CAIXA, "Conferencia", "cC", SWT.CTRL, 99, thema);
		suprimento = super.createFTPosButtonBR(composite, SUPRIMENTO, "Suprimento", "cD", SWT.CTRL, 100, thema);
		sangria = super.createFTPosButtonBR(composite, SANGRIA, "Sangria", "cE", SWT.CTRL, 101, thema);
		
		// Five equal-width columns, one per button, keep all actions on one row; a sixth button
		// without a larger count would wrap to a new row.
		GridLayout layout = new GridLayout(5, true);
		composite.setLayout(layout);
	}

	@Override
	protected Control createContents(Composite parent) {
		return super.createContents(parent);
	}
	
	@Override
	protected void buttonPressed(int buttonId) {
		// Ids that match no case are ignored.
		switch(buttonId) {
			case ABRIR_CAIXA: {
				// The events carry no payload; the receiver only learns which action was chosen.
				AbrirCaixaEvent abrirCaixaEvent = new AbrirCaixaEvent();
				Publisher.pushEvent(abrirCaixaEvent);
				break;
			}
			
			case FECHAR_CAIXA: {
				Publisher.pushEvent(new FecharCaixaEvent());
				break;
			}
			
			case CONF_CAIXA: {
				Publisher.pushEvent(new SessaoConfEvent());
				break;
			}
		
			case SUPRIMENTO: {
				Publisher.pushEvent(new AbrirSuprimentoEvent());
				break;
			}
			case SANGRIA: {
				Publisher.pushEvent(new AbrirSangriaEvent());
				break;
			}
		}
	}

	@Override
	protected void createButtonsForButtonBar(Composite composite) {
		// All actions are placed in the dialog area; no button bar.
	}

}
