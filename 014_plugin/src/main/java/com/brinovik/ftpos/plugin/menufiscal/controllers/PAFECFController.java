/*
 * Runs the startup integrity step for the fiscal module. When log4j debug is off and the Brazil
 * parameter is set, it asks the ECF controller to write the MD5 list of executable files. The
 * success notice, or the error notice if anything throws, is posted to the UI thread
 * asynchronously, so init never blocks on the display.
 */
package com.brinovik.ftpos.plugin.menufiscal.controllers;

import com.brinovik.ftpos.commons.notifier.NotificationType;
import com.brinovik.ftpos.commons.notifier.NotifierDialog;
import com.brinovik.ftpos.parametro.Parametro;
import com.brinovik.ftpos.spool.impl.pafecf.IECFController;
import com.brinovik.ftpos.spool.impl.pafecf.PAFECF;

import org.apache.log4j.Logger;
import org.eclipse.ui.PlatformUI;

public class PAFECFController {

    private transient Logger logger = Logger.getLogger(PAFECFController.class);

	private IECFController ecfController;
	/**
	 * Read once when the controller is constructed. Changing the parameter later has no effect on
	 * this instance.
	 */
	private final boolean brasil = Parametro.getManagerInstance()
            .getUsaTouchAndSaleBrasil();

	public void init() {
		try {
			// Debug logging suppresses generation, so the list is never produced while debugging.
			if (!logger.isDebugEnabled() && brasil) {
				// A false result passes silently, with no notice.
				if (ecfController.gerarListaArquivosMD5()) {
					PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {

						@Override
						public void run() {
							NotifierDialog.notify("Info",
									new StringBuilder("Lista com MD5 gerada!")
											.append(
													"Arquivo: ").append(
													PAFECF.ARQMD5
															.getAbsolutePath())
											.toString(),NotificationType.INFO);
						}
					});
				}
			}
		} catch (Exception e) {
			// Any exception from generation, including a null ecfController, ends up here and
			// produces only the generic warning.
			PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {

						@Override
						public void run() {
							NotifierDialog
							.notify("Aviso",
									"Erro ao gerar MD5 de arquivos executáveis.",
									NotificationType.ERROR);
						}
					});
		}
	}

	public IECFController getEcfController() {
		return ecfController;
	}

	public void setEcfController(final IECFController ecfController) {
		this.ecfController = ecfController;
	}
}
