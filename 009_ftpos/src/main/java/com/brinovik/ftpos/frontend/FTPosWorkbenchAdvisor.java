package com.brinovik.ftpos.frontend;

import com.brinovik.ftpos.commons.dialog.DialogosModales;
import com.brinovik.ftpos.p2.P2Util;

import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

/**
 * Workbench advisor of the POS: opens the sales perspective first, hands each window to
 * FTPosWorkbenchWindowAdvisor, has the keys follow the modal dialogs from its start and starts the update
 * check once the workbench is up.
 */
public class FTPosWorkbenchAdvisor extends WorkbenchAdvisor {

	private static final String PERSPECTIVE_ID = "com.brinovik.ftpos.plugin.ventas.PerspectiveVentas";

	@Override
	public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
		return new FTPosWorkbenchWindowAdvisor(configurer);
	}

	@Override
	public String getInitialWindowPerspectiveId() {
		return PERSPECTIVE_ID;
	}

	@Override
	public void preStartup() {
		super.preStartup();
		DialogosModales.instalar();
	}

	@Override
	public void postStartup() {
		super.postStartup();
		P2Util.checkForUpdates();
	}
}
