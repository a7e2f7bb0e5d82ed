/*
 * Opens a maximized, blocking dialog with a browser loaded at the given URL and a single confirm
 * button. While showUrl is on, a label above the browser shows the starting URL. A location
 * listener rewrites that label each time the browser reports a new location.
 */
package com.brinovik.ftpos.commons.dialog;

import com.brinovik.ftpos.commons.browser.FTPosBrowserHelper;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.LocationAdapter;
import org.eclipse.swt.browser.LocationEvent;
import org.eclipse.swt.browser.LocationListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Muestra una ventana modal de tamaño maximizado donde se carga el contenido de la URL dada.
 *
 */
public class BrowserDialog extends AbstractOkOnlyFTPosDialog {

	protected Composite browserComposite;

	private final String url;

	private Label urlText;

	/**
	 * Read when the dialog area is built and again on each location change, so set it before open.
	 */
	private boolean showUrl = true;

	public BrowserDialog(final Shell parentShell, final String url) {
		super(parentShell);
		this.url = url;
		setForceMaximizedWindow(true);
		setBlockOnOpen(true);
	}

	/**
	 * Same as the two-argument constructor, but also sets the window title.
	 */
	public BrowserDialog(final Shell parentShell, final String url, final String windowTitle) {
		super(parentShell);
		this.url = url;
		setWindowTitle(windowTitle);
		setForceMaximizedWindow(true);
		setBlockOnOpen(true);
	}

	@Override
	protected void createDialogAreaControls(Composite parent) {
		parent.setLayout(new GridLayout(1, false));

		if (showUrl) {
			urlText = new Label(parent, SWT.LEFT);
			urlText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			
			changeUrlLabel(url);
		}

		// Each location the browser reports replaces the label text, so it follows links and
		// redirects.
		LocationListener locationListener = new LocationAdapter() {
			@Override
			public void changed(final LocationEvent event) {
				changeUrlLabel(event.location);
			}
		};

		browserComposite = FTPosBrowserHelper.buildBrowser(
				parent,
				new GridData(GridData.FILL_BOTH),
				url,
				null,
				null,
				null,
				locationListener,
				null);
	}

	private void changeUrlLabel(String url) {
		// The null check skips location events that carry no location.
		if (showUrl && url != null) {
			// Reemplazamos '&' por '&&', porque al renderizar el urlText, si queda
			// '&' en el url, no se muestra!
			urlText.setText("url: " + url.replace("&", "&&"));
		}
	}

	public boolean isShowUrl() {
		return showUrl;
	}

	public void setShowUrl(boolean showUrl) {
		this.showUrl = showUrl;
	}

}
