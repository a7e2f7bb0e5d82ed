package com.brinovik.ftpos.plugin.tef.util;

import com.ia.wf.forms.MessagesManager;
import com.brinovik.ftpos.plugin.tef.controlador.TEFController;

import java.util.Arrays;

import org.apache.log4j.Logger;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class UIMensagemTEF {
	static transient Logger logger = Logger.getLogger(TEFController.class);

	/**
	 * Exibe uma mensagem na UI.
	 * 
	 * @param mensagem
	 *            Mensagem que será exibida na UI.
	 */
	public static void exibirMensagemUI(final String mensagem) {
		// A timeout of 0 never starts the closing thread, so the dialog stays open until the user
		// closes it.
		exibirMensagemUI(mensagem, 0);
	}
	/** 
	 * Exibe uma mensagem na UI de modo asincrono. 
	 * Nao chama o metodo Shell.setEnabled(false),
	 *  ao contrario de exibirMensagemUI(mensagem); 
	 * @param mensagem
	 */
	 
	public static void exibirMensagemAsincronaUI(final String mensagem) {
		// Queued on the workbench display and returns at once, so it may be called from any thread
		// and the caller does not wait for the dialog.
		PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
			public void run() {
				Shell shell = PlatformUI.getWorkbench()
						.getActiveWorkbenchWindow().getShell();
				MessageDialog dialog = new MessageDialog(shell,
						MessagesManager.tra("@@mensaje"), null, mensagem,
						MessageDialog.WARNING, new String[] { "OK" }, 0);
				dialog.open();
			}
		});
	}

	/**
	 * Exibe uma mensagem na UI que será fechada automaticamente após o timeout.
	 * 
	 * @param mensagem
	 *            Mensagem que será exibida na UI.
	 * @param timeout
	 *            Tempo em segundos para fechar automaticamente o dialog.
	 */
	public static void exibirMensagemUI(final String mensagem,
			final long timeout) {
		// Display.getCurrent() is null outside the UI thread, so this overload must be called on
		// it.
		final Shell shell = Display.getCurrent().getActiveShell();
		// The parent shell stays disabled while the dialog is open and is enabled again only after
		// open() returns. Disabling it takes the keyboard from its control, which the shell, still
		// disabled when the dialog closes, does not give back: the control gets it again then, or
		// its parent when the control went with it (a grid's cell editor).
		final Control foco = shell.getDisplay().getFocusControl();
		final Control padre = foco == null ? null : foco.getParent();
		shell.setEnabled(false);

		final MessageDialog dialog = new MessageDialog(shell,
				MessagesManager.tra("@@mensaje"), null, mensagem,
				MessageDialog.WARNING, new String[] { "OK" }, 0);

		Thread fecharAutomatico = new Thread(new Runnable() {
			public void run() {
				try {
					// Timeout is in seconds: 5 gives 5000 ms.
					Thread.sleep(timeout * 1000);
					// SWT widgets may only be touched on the UI thread, so the close is posted
					// there instead of called directly.
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							dialog.close();
						}
					});
				} catch (Exception e) {
					logger.error(e.getMessage());
				}
			}
		});
		if (timeout > 0 && fecharAutomatico != null){
			fecharAutomatico.start();
		}
		// Blocks until the dialog closes, either by the user or by the timer.
		dialog.open();
		shell.setEnabled(true);
		for (Control control : Arrays.asList(foco, padre)) {
			if (control != null && !control.isDisposed() && control.setFocus()) {
				break;
			}
		}
	}

	/**
	 * Exibe um dialog de escolha de resposta. Clicando na opção SIM retorna
	 * true, clicando em qualquer outra opção retornará false.
	 * 
	 * @param pergunta
	 *            Pergunta que será exibida.
	 * @return Retorna o modo pela qual o dialog foi fechado.
	 */
	public static boolean abrirDialogPergunta(String pergunta) {
		Shell shell = Display.getCurrent().getActiveShell();

		MessageDialog dialog = new MessageDialog(shell,
				MessagesManager.tra("@@mensaje"), null, pergunta,
				MessageDialog.QUESTION, new String[] { "SIM", "NÃO" }, 0);

		// open() returns the index of the pressed button. SIM is index 0, the same value as
		// Dialog.OK; NÃO or closing the window gives false.
		if (dialog.open() == Dialog.OK) {
			return true;
		} else {
			return false;
		}
	}
}
