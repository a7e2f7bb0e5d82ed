/*
 * Eclipse view hosting an embedded browser whose navigation is limited to configured URLs. All
 * instances share a static map from URL to view secondary id. The first view created loads the
 * first configured URL and is recorded with an empty id, while toolbar URLs and browser pop-ups
 * open further instances numbered from a static counter. The ISaveablePart2 methods cancel closing
 * of the last view on the page unless the workbench is shutting down.
 */
package com.brinovik.ftpos.plugin.browser.views;

import com.ia.wf.forms.MessagesManager;
import com.brinovik.ftpos.commons.RCPUtils;
import com.brinovik.ftpos.commons.browser.FTPosBrowserHelper;
import com.brinovik.ftpos.commons.notifier.NotificationType;
import com.brinovik.ftpos.commons.notifier.NotifierDialog;
import com.brinovik.ftpos.plugin.browser.PerspectiveWww;
import com.brinovik.ftpos.plugin.browser.PerspectiveZweb;
import com.brinovik.ftpos.plugin.browser.model.BrowserModel;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.browser.LocationEvent;
import org.eclipse.swt.browser.LocationListener;
import org.eclipse.swt.browser.OpenWindowListener;
import org.eclipse.swt.browser.ProgressEvent;
import org.eclipse.swt.browser.ProgressListener;
import org.eclipse.swt.browser.TitleEvent;
import org.eclipse.swt.browser.TitleListener;
import org.eclipse.swt.browser.WindowEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.ISaveablePart2;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;

public class WebView extends ViewPart implements TitleListener, ProgressListener, LocationListener,
    OpenWindowListener, ISaveablePart2 {

  private transient Logger logger = Logger.getLogger(WebView.class);

  private static final String BACK = "back";
  private static final String FORWARD = "forward";
  private static final String REFRESH = "refresh";
  private static final String HOME = "home";

  private static final String BLANK_URL = "about:blank";
  /**
   * Base URL this instance treats as home and always allows; null until set in createPartControl
   * for the first view or by open(String) for later ones.
   */
  private String HOME_URL;
  private static final String JAVASCRIPT = "javascript:";

  private Composite browserComposite = null;
  /**
   * True from the location change that began the progress task until the next completed event, so
   * the task is begun and ended once per load.
   */
  private boolean isRunning = false;

  private BrowserModel browserModel = null;

  // Map to save Urls (KEY) with Views' secondary id (VALUE)
  private static Map<String, String> views = new HashMap<String, String>();
  /**
   * Last number used in a secondary id; static, so ids stay distinct across all instances, and the
   * first pop-up gets 0.
   */
  private static int lstIndex = -1;

  public WebView() {
    super();
  }

  @Override
  public void createPartControl(Composite parent) {
    parent.setLayout(new GridLayout(1, false));

    // Build browser
    browserComposite = FTPosBrowserHelper.buildBrowser(parent, new GridData(GridData.FILL_BOTH),
        null, null, this, this, this, this);
    // Put initial url
    if (views.size() == 0) { // First WebView (root)
      // Runs only while the shared map is empty, so only the first WebView in the process, of
      // either perspective, gets an initial URL; for the www view that is the first key in HashMap
      // iteration order.
      HOME_URL = getConfiguredUrls()[0];
      FTPosBrowserHelper.setUrl(HOME_URL, getBrowserComposite());
      // The empty secondary id marks the primary view, which open(String) later shows without a
      // secondary id.
      views.put(HOME_URL, ""); // Root
    }
  }

  public String getUrl() {
    return FTPosBrowserHelper.getUrl(browserComposite);
  }

  @Override
  public void setFocus() {
    browserComposite.forceFocus();
  }

  public void fireToolbarEvent(String buttonName) {
    // A disposed browser means the part was already closed, so the view is hidden and nothing else
    // happens.
    if (browserComposite.isDisposed()) {
      // La vista ya fue cerrada: se oculta.
      RCPUtils.hideView(this);
      return;
    }

    logger.trace("Navegador web: acción \"" + buttonName + "\".");

    // A value starting with http is taken as a URL; the four commands match case-insensitively,
    // and any other name is ignored.
    if (buttonName.startsWith("http")) {
      open(buttonName);
    } else if (buttonName.equalsIgnoreCase(BACK)) {
      FTPosBrowserHelper.doBack(browserComposite);
    } else if (buttonName.equalsIgnoreCase(FORWARD)) {
      FTPosBrowserHelper.doForward(browserComposite);
    } else if (buttonName.equalsIgnoreCase(REFRESH)) {
      FTPosBrowserHelper.doRefresh(browserComposite);
    } else if (buttonName.equalsIgnoreCase(HOME)) {
      FTPosBrowserHelper.setUrl(HOME_URL, browserComposite);
    }
  }

  @Override
  public void changed(ProgressEvent event) {
  }

  @Override
  public void completed(ProgressEvent event) {
    if (isRunning) {
      isRunning = false;
      hideProgress();
    }
  }

  /**
   * A location is allowed when it lies under this view's home URL, is about:blank or a javascript:
   * URL, or lies under any configured URL. The loop can only turn a veto into an allow.
   */
  @Override
  public void changing(LocationEvent event) {
    // Security context (for internal purposes)
    event.doit = isUnderUrl(event.location, HOME_URL) || event.location.startsWith(BLANK_URL)
        || event.location.startsWith(JAVASCRIPT);
    // Secure outside context
    for (String url : getConfiguredUrls()) {
      if (isUnderUrl(event.location, url)) {
        event.doit = true;
        break;
      }
    }

    // A vetoed location triggers a warning naming it; an allowed one starts the progress task
    // unless a load is already running.
    if (!event.doit) {
      NotifierDialog.notify("@@Security",
          MessagesManager.tra("@@NotAuthorizedToNavigateIn", new String[] { event.location }),
          NotificationType.WARN);
    } else if (!isRunning) { // Only if we are changing URL
      isRunning = true;
      showProgress();
    }
  }

  @Override
  public void changed(LocationEvent event) {
    // Propia del navegador
    logger.debug(event.location);
  }

  private static boolean isUnderUrl(String location, String base) {
    if (base == null || !location.startsWith(base)) {
      return false;
    }
    int scheme = base.indexOf("://");
    if (scheme < 0 || base.indexOf('/', scheme + 3) >= 0 || location.length() == base.length()) {
      return true;
    }
    char next = location.charAt(base.length());
    return next == '/' || next == '?' || next == '#';
  }

  private void showProgress() {
    // A total of -1 is IProgressMonitor.UNKNOWN, giving an indeterminate bar.
    getViewSite().getActionBars().getStatusLineManager().getProgressMonitor().beginTask("", -1); //$NON-NLS-1$
  }

  private void hideProgress() {
    getViewSite().getActionBars().getStatusLineManager().getProgressMonitor().done();
  }

  @Override
  public void init(IViewSite site, IMemento memento) throws PartInitException {
    super.init(site, memento);
  }

  @Override
  public void saveState(IMemento memento) {
  }

  @Override
  public void changed(TitleEvent event) {
  }

  public void setBrowserModel(BrowserModel browserModel) {
    this.browserModel = browserModel;
  }

  public BrowserModel getBrowserModel() {
    return browserModel;
  }

  /**
   * Opens and activates another instance of this view id with the next secondary id, such as the
   * site id plus ".0". It hands that instance's browser back through the event so the pop-up loads
   * there, and only logs an initialisation failure.
   */
  @Override
  public void open(WindowEvent event) {
    try {
      String secondaryId = getSite().getId() + "." + Integer.toString(++lstIndex); //$NON-NLS-1$
      WebView webView = (WebView) RCPUtils.showView(getSite().getId(), secondaryId,
          IWorkbenchPage.VIEW_ACTIVATE);

      event.data = webView;
      event.browser = FTPosBrowserHelper.asBrowserOrNull(webView.browserComposite);
    } catch (PartInitException e) {
      logger.error(e.getMessage(), e);
    }
  }

  /**
   * Picks URLs by this view's site id: the www view uses the allowed-map keys, the zweb view the
   * ZWEB array, and any other id the NULL array.
   */
  public String[] getConfiguredUrls() {
    if (getSite().getId().equalsIgnoreCase(PerspectiveWww.ID_VIEW)) {
      return browserModel.getMapUrlDescripcion().keySet().toArray(new String[] {});
    } else if (getSite().getId().equalsIgnoreCase(PerspectiveZweb.ID_VIEW)) {
      return browserModel.getZWEB();
    } else {
      return browserModel.getNULL();
    }
  }

  //
  // Busca una vista WebView con la url indicada. Si no existe, abre una nueva vista.
  //
  private void open(String url) {
    WebView webView = null;
    String secondaryId = views.get(url);

    // An unknown URL gets a new view instance whose home is that URL. Its secondary id is then
    // recorded, so a later request for the same URL reuses the view.
    if (secondaryId == null) {
      WindowEvent event = new WindowEvent(browserComposite);
      event.required = false;
      open(event);
      webView = (WebView) event.data;

      // Set WebView data
      webView.HOME_URL = url;
      FTPosBrowserHelper.setUrl(url, webView.getBrowserComposite());
      views.put(url, webView.getViewSite().getSecondaryId());
    } else {
      try {
        if (secondaryId.isEmpty()) {
          webView = (WebView) RCPUtils.showView(getSite().getId());
        } else {
          webView = (WebView) RCPUtils.showView(getSite().getId(), secondaryId,
              IWorkbenchPage.VIEW_ACTIVATE);
        }

        // A reused view is sent to the URL only when it has nothing loaded; otherwise it keeps its
        // current page and home.
        if (getUrl(webView).isEmpty() || BLANK_URL.equals(getUrl(webView))) {
          webView.HOME_URL = url;
          FTPosBrowserHelper.setUrl(webView.HOME_URL, webView.browserComposite);
        }

      } catch (PartInitException e) {
        logger.error(e.getMessage(), e);
      }
    }
  }

  // Get URL for a WebView instance
  private String getUrl(WebView webView) {
    return FTPosBrowserHelper.getUrl(webView.browserComposite);
  }

  /**
   * True only while the active page holds more than one view reference of any kind.
   */
  private boolean isClosable() {
    if (PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
        .getViewReferences().length > 1) {
      return true;
    }
    return false;
  }

  @Override
  public void doSave(IProgressMonitor monitor) {
    // do nothing
  }

  @Override
  public void doSaveAs() {
    // do nothing
  }

  @Override
  public boolean isDirty() {
    return !isClosable();
  }

  @Override
  public boolean isSaveAsAllowed() {
    return false;
  }

  @Override
  public boolean isSaveOnCloseNeeded() {
    // Together with isDirty, this sends closing of the last view through promptToSaveOnClose.
    return !isClosable();
  }

  @Override
  public int promptToSaveOnClose() {
    // NO closes without saving, and CANCEL stops the close, so the last view stays open unless the
    // workbench itself is closing.
    if (isClosable() || PlatformUI.getWorkbench().isClosing()) {
      return ISaveablePart2.NO;
    } else {
      return ISaveablePart2.CANCEL;
    }
  }

  public Composite getBrowserComposite() {
    return browserComposite;
  }

}
