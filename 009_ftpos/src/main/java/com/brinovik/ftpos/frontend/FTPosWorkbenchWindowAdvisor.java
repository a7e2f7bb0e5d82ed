package com.brinovik.ftpos.frontend;

import com.brinovik.ftpos.commons.os.OsHelper;
import com.brinovik.ftpos.commons.perspective.PerspectiveSupport;

import org.apache.log4j.Logger;
import org.eclipse.swt.graphics.Point;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;
import org.eclipse.ui.handlers.IHandlerService;

/**
 * Management for a single workbench window. A workbench window is a top-level window that contains, among other things:
 * <li>workbench pages</li>
 * <li>status line</li>
 * <li>menu bars and tool bars </li>
 */
public class FTPosWorkbenchWindowAdvisor extends WorkbenchWindowAdvisor {

	private transient Logger logger = Logger.getLogger(FTPosWorkbenchWindowAdvisor.class);

	/**
	 * Hides the menu bar, perspective bar and fast-view bars. Registers PerspectiveSupport both as
	 * perspective listener and as holder of this configurer.
	 */
	public FTPosWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
		super(configurer);
		configurer.setShowPerspectiveBar(false);
		configurer.setShowCoolBar(true);
		configurer.setShowStatusLine(true);
		configurer.setShowFastViewBars(false);
		configurer.setShowProgressIndicator(true);
		
		configurer.setShowMenuBar(false);
		configurer.getWindow().addPerspectiveListener(PerspectiveSupport.getInstance());
		
		PerspectiveSupport.getInstance().setWorkbenchWindowConfigurer(configurer);
	}
	
	/**
	 * Actions connected with the window. A default action bar advisor.
	 */
	@Override
    public ActionBarAdvisor createActionBarAdvisor(IActionBarConfigurer configurer) {
        return new FTPosActionBarAdvisor(configurer);
    }
	
	@Override
	public boolean preWindowShellClose() {
		try{
			IWorkbenchWindow activeWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
			IHandlerService service = activeWindow.getService(IHandlerService.class);
			service.executeCommand("salidaCommand", null);
		}catch(Exception e){
			logger.error(e.getMessage(), e);
		}
		return false; // el cierre queda a cargo de "salidaCommand"
	}
	
	/**
	 * The window opens on its first perspective without telling the perspective listeners, so that
	 * perspective's key context is activated here, as a later change of perspective does.
	 */
	@Override
	public void postWindowOpen() {
		IWorkbenchPage page = getWindowConfigurer().getWindow().getActivePage();
		if (page != null && page.getPerspective() != null) {
			PerspectiveSupport.getInstance().perspectiveActivated(page, page.getPerspective());
		}
	}

	@Override
	public void preWindowOpen() {
		// Only outside Windows is the initial size set to the full display bounds. On Windows this
		// method does nothing, including the super call.
		if (!OsHelper.isWindows()) {
			int height = PlatformUI.getWorkbench().getDisplay().getBounds().height;
			int width = PlatformUI.getWorkbench().getDisplay().getBounds().width;
			super.preWindowOpen();

			IWorkbenchWindowConfigurer configurer = getWindowConfigurer();
			configurer.setInitialSize(new Point(width, height));
		}
	}
}
