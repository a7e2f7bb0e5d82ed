/*
 * View hosting an embedded browser that fills the view and handles its own browser events. create
 * builds the browser through the helper with this view as listener. A location change starts an
 * indeterminate status-line progress task and page completion ends it, with isRunning keeping the
 * two calls paired. Toolbar button names drive navigation, and setUrl both loads a page and makes
 * it the home target.
 */
package com.brinovik.ftpos.commons.views;

import com.brinovik.ftpos.commons.RCPUtils;
import com.brinovik.ftpos.commons.browser.FTPosBrowserHelper;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.browser.LocationEvent;
import org.eclipse.swt.browser.LocationListener;
import org.eclipse.swt.browser.ProgressEvent;
import org.eclipse.swt.browser.ProgressListener;
import org.eclipse.swt.browser.TitleEvent;
import org.eclipse.swt.browser.TitleListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;

public class WebView extends ControlledView<WebView> implements TitleListener,
		ProgressListener, LocationListener {

	public static final String ID = "com.brinovik.ftpos.plugin.commons.views.webView";

	/**
	 * Toolbar names are matched ignoring case in fireToolbarEvent.
	 */
	private final String BACK = "back";
	private final String FORWARD = "forward";
	private final String STOP = "stop";
	private final String REFRESH = "refresh";
	private final String HOME = "home";

	private final String BLANK_URL = "about:blank";
	/**
	 * Starts blank and is replaced on each setUrl call, so HOME returns to the last URL set.
	 */
	private String HOME_URL = "about:blank";

	private Composite browserComposite = null;
	/**
	 * True between the start of a navigation and its completion; it stops beginTask or done from
	 * running twice in a row.
	 */
	private boolean isRunning = false;

	public void create(Composite parent) {

		// A single-column GridLayout whose data grabs and fills both ways lets the browser take
		// the whole view.
		parent.setLayout(new GridLayout(1, false));

		browserComposite = FTPosBrowserHelper.buildBrowser(parent, new GridData(
				GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL
						| GridData.FILL_VERTICAL | GridData.FILL_HORIZONTAL),
				null, null, this, this, this, null);
	}

	/**
	 * Replaces the base retry logic and gives focus straight to the browser composite, which
	 * exists only after create.
	 */
	public void setFocus() {
		browserComposite.forceFocus();
	}

	public void fireToolbarEvent(String buttonName) {

		// A disposed browser cannot navigate, so the view is hidden instead.
		if (browserComposite.isDisposed()) {
			RCPUtils.hideView(this);
			return;
		}

		if (buttonName.equalsIgnoreCase(BACK)) {
			FTPosBrowserHelper.doBack(browserComposite);
		} else if (buttonName.equalsIgnoreCase(FORWARD)) {
			FTPosBrowserHelper.doForward(browserComposite);
		} else if (buttonName.equalsIgnoreCase(STOP)) {
			FTPosBrowserHelper.doStop(browserComposite);
		} else if (buttonName.equalsIgnoreCase(REFRESH)) {
			FTPosBrowserHelper.doRefresh(browserComposite);
		} else if (buttonName.equalsIgnoreCase(HOME)) {
			// Names that match none of the five buttons are ignored.
			FTPosBrowserHelper.setUrl(this.HOME_URL, browserComposite);

		}
	}

	/**
	 * browser progress listener
	 */

	public void completed(ProgressEvent event) {
		if (isRunning) {
			isRunning = false;
			hideProgress();
		}
	}

	public void changed(ProgressEvent event) {
	}

	public void changing(LocationEvent event) {
		// Vetoed navigations (doit false) start no progress, and a navigation already running does
		// not start a second task.
		if (event.doit && !isRunning) {
			isRunning = true;
			showProgress();
		}
	}

	private void showProgress() {
		// IProgressMonitor.UNKNOWN gives an indeterminate bar with an empty task name.
		getViewSite().getActionBars().getStatusLineManager()
				.getProgressMonitor().beginTask("", IProgressMonitor.UNKNOWN);
	}

	private void hideProgress() {
		getViewSite().getActionBars().getStatusLineManager()
				.getProgressMonitor().done();
	}

	public void init(IViewSite site, IMemento memento) throws PartInitException {
		super.init(site, memento);
	}

	/**
	 * Nothing is saved, so the home URL is not kept across sessions.
	 */
	public void saveState(IMemento memento) {

	}

	public void changed(LocationEvent event) {
		logger.debug(event.location);
	}

	public void changed(TitleEvent event) {
		// do nothing
	}

	@Override
	public String getId() {
		return null;
	}

	@Override
	public void setId(String id) {
	}

	/**
	 * The loaded URL also becomes the HOME target.
	 */
	public void setUrl(String url){
		FTPosBrowserHelper.setUrl(url, browserComposite);
		this.HOME_URL = url;
	}
}
