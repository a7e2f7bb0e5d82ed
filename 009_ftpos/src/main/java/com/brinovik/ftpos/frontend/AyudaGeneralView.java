package com.brinovik.ftpos.frontend;

import com.brinovik.ftpos.commons.RCPUtils;
import com.brinovik.ftpos.commons.actions.FTPosAbstractHandler;
import com.brinovik.ftpos.commons.browser.FTPosBrowserHelper;
import com.brinovik.ftpos.commons.views.IUrlWikiProvider;
import com.brinovik.ftpos.parametro.Parametro;

import org.apache.log4j.Logger;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.commands.IHandlerListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.ViewPart;

/**
 * View showing the user manual in a browser. It also acts as the help command's handler, which
 * opens this view and points it at the wiki page for whatever view is active.
 */
public class AyudaGeneralView extends ViewPart implements IHandler {

	private transient Logger logger = Logger
			.getLogger(AyudaGeneralView.class);

	public static final String ID = "com.brinovik.ftpos.frontend.ayudageneralview";
	private Composite browserComposite;
	private Composite parent;
	private String lastUrl = "";

	@Override
	public void createPartControl(Composite parent) {

	    // Guardo la referencia al Composite padre
	    this.parent = parent;
	    
		try {

			String url = "resources/Manual_del_Usuario.htm";
			browserComposite = FTPosBrowserHelper.buildBrowser(parent, null, url, null);
			logger.debug("creación ==> " + url);

		} catch (IllegalArgumentException iae) {
			logger.error(iae.getMessage(),iae);
		} catch (NullPointerException npe) {
			logger.error(npe.getMessage(),npe);
		} catch (Exception e) {
			logger.error(e.getMessage(),e);
		}

	}

	@Override
	public void init(IViewSite site) throws PartInitException {
		super.init(site);
	}

	public void addHandlerListener(IHandlerListener handlerListener) {
	}

	public Object execute(ExecutionEvent event) throws ExecutionException {
		FTPosAbstractHandler.trace(event, getClass());
		
		try {
			// setUrl runs on the view instance returned here, because the browser composite
			// belongs to that instance. The cast assumes ID maps to this class. The page is the one
			// of the part active at F1, taken before the view shows and becomes the active part.
			IWorkbenchPart activa = RCPUtils.getActiveView();
			AyudaGeneralView app = (AyudaGeneralView) RCPUtils
					.showViewToggleZoom(AyudaGeneralView.ID);
			app.setUrl(activa);
		} catch (PartInitException pie) {
		    logger.error(pie.getMessage(), pie);
		}

		// Returns true even when the view could not be opened.
		return true;
	}

	public boolean isEnabled() {
		return true;
	}

	public boolean isHandled() {
		return true;
	}

	public void removeHandlerListener(IHandlerListener handlerListener) {
	}

	private String getUrl(IUrlWikiProvider provider) {

		String wikiPerspectiveUrl = provider.getWikiPerspectiveUrl();
		String wikiViewUrl = provider.getWikiViewUrl();
		String wikiGridUrl = provider.getWikiGridUrl();
		String wikiGridColumnUrl = provider.getWikiGridColumnUrl();
		// Null parts are skipped along with their separator. For example, perspective "Ventas",
		// view "Grid", grid null and column "Precio" give "Ventas#Grid_Precio".
		String url = wikiPerspectiveUrl
				+ (wikiViewUrl != null ? "#" + wikiViewUrl : "")
				+ (wikiGridUrl != null ? "_" + wikiGridUrl : "")
				+ (wikiGridColumnUrl != null ? "_" + wikiGridColumnUrl : "");

		return url;

	}

	private void setUrl(IWorkbenchPart iv) {

		// This is the wiki base. If the lookup below throws a NullPointerException, only the base
		// is loaded.
		String finalUrl = Parametro.getManagerInstance().getUrlWiki();
		try {

      String perspectiva = "";

			if (iv instanceof IUrlWikiProvider) {
				IUrlWikiProvider provider = (IUrlWikiProvider) iv;
				perspectiva = getUrl(provider);
			} else {
				perspectiva = RCPUtils.getActivePerspectiveLabel();
			}

			// When the help view itself is active, as on its own focus, it keeps the page last
			// shown instead of navigating away; opened the first time, it shows the perspective's.
			if (iv instanceof AyudaGeneralView && !getLastUrl().isEmpty()) {
				finalUrl = getLastUrl();
			} else {
				finalUrl += perspectiva;
			}

		} catch (NullPointerException npe) {
			logger.error(npe.getMessage(), npe);
		}

		try {
			// The URL is stored before loading, so it is kept even if loading fails.
			setLastUrl(finalUrl);
			FTPosBrowserHelper.setUrl(finalUrl, browserComposite);
		} catch (IllegalArgumentException iae) {
			logger.error(iae.getMessage(),iae);
		} catch (NullPointerException npe) {
			logger.error(npe.getMessage(),npe);
		} catch (Exception e) {
			logger.error(e.getMessage(),e);
		}

	}

	public void setFocus() {

		// Every time the view gains focus, it recomputes and reloads the URL.
		setUrl(RCPUtils.getActiveView());
		
		if (!parent.setFocus()) {
			logger.debug("No se pudo setear el Foco");
		}
	}

	public String getLastUrl() {
		return lastUrl;
	}

	public void setLastUrl(String lastUrl) {
		this.lastUrl = lastUrl;
	}

}
