package com.brinovik.ftpos.commons.browser;

import com.brinovik.ftpos.commons.PreferencesManager;
import com.brinovik.ftpos.commons.config.ApplicationConfigurations;
import com.brinovik.ftpos.commons.controls.FTPosLabel;
import com.brinovik.ftpos.commons.os.OsHelper;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.LocationListener;
import org.eclipse.swt.browser.OpenWindowListener;
import org.eclipse.swt.browser.ProgressListener;
import org.eclipse.swt.browser.TitleListener;
import org.eclipse.swt.widgets.Composite;
import org.springframework.util.StringUtils;

/**
 * Browser helper.
 * 
 */
public abstract class FTPosBrowserHelper {

	/** Logger. */
	private static final Logger logger = Logger.getLogger(FTPosBrowserHelper.class);

	/**
	 * Constructor.
	 */
	public FTPosBrowserHelper() {
		// Do nothing.
	}

	/**
	 * Construye el browser.
	 * 
	 * @param parent
	 *            parent
	 * @param layoutData
	 *            layout data
	 * @param url
	 *            url
	 * @param html
	 *            html
	 * @param titleListener
	 *            title listener
	 * @param progressListener
	 *            progress listener
	 * @param locationListener
	 *            location listener
	 * @param openWindowListener
	 *            open window listener
	 * @return browser o label.
	 */
	public static Composite buildBrowser(final Composite parent, final Object layoutData, final String url,
			final String html, final TitleListener titleListener, final ProgressListener progressListener,
			final LocationListener locationListener, final OpenWindowListener openWindowListener) {

		// Gives either a Browser or a "Browser deshabilitado" label. Everything after parent,
		// layoutData included, is applied only to a Browser.
		final Composite returnValue = buildBrowser(parent);
		if (returnValue instanceof Browser) {
			final Browser browser = (Browser) returnValue;
			if (layoutData != null) {
				browser.setLayoutData(layoutData);
			}
			if (!StringUtils.isEmpty(url)) {
				// url is loaded before html is set, so if both are given the html is the last
				// content requested.
				browser.setUrl(url);
			}
			if (!StringUtils.isEmpty(html)) {
				browser.setText(html);
			}
			if (titleListener != null) {
				browser.addTitleListener(titleListener);
			}
			if (progressListener != null) {
				browser.addProgressListener(progressListener);
			}
			if (locationListener != null) {
				browser.addLocationListener(locationListener);
			}
			if (openWindowListener != null) {
				browser.addOpenWindowListener(openWindowListener);
			}
		}
		return returnValue;
	}

	/**
	 * Construye el browser.
	 * 
	 * @param parent
	 *            parent
	 * @param layoutData
	 *            layout data
	 * @return browser o label.
	 */
	public static Composite buildBrowser(final Composite parent, final Object layoutData) {
		return buildBrowser(parent, layoutData, null, null, null, null, null, null);
	}

	/**
	 * Construye el browser.
	 * 
	 * @param parent
	 *            parent
	 * @param layoutData
	 *            layout data
	 * @param url
	 *            url
	 * @param html
	 *            html
	 * @return browser o label.
	 */
	public static Composite buildBrowser(final Composite parent, final Object layoutData, final String url,
			final String html) {
		return buildBrowser(parent, layoutData, url, html, null, null, null, null);
	}

	/**
	 * Construye el browser.
	 * 
	 * @param parent
	 *            parent
	 * @return browser o label.
	 */
	public static Composite buildBrowser(final Composite parent) {

		Composite o = null;
		final String browserProperty = PreferencesManager.PreferenceKey.BROWSER.getSystemProperty();
		// Browser is on unless the property is set: Boolean.valueOf is true only for "true" in any
		// case. "false", "no" or "1" all give the label.
		if (browserProperty == null || Boolean.valueOf(browserProperty)) {
			o = newInstance(parent);
		} else {
			o = new FTPosLabel(parent, "Browser deshabilitado");
			((FTPosLabel) o).setFont(ApplicationConfigurations.FONT_XLARGE_B);
		}
		return o;
	}

	/**
	 * Obtiene Browser o null.
	 * 
	 * @param browserComposite
	 *            browser composite
	 * @return el browser o null
	 */
	public static Browser asBrowserOrNull(final Composite browserComposite) {
		// A null, disposed or non-Browser composite gives null, so the navigation helpers do
		// nothing on the label or after disposal.
		if (browserComposite != null && !browserComposite.isDisposed() && browserComposite instanceof Browser) {
			return (Browser) browserComposite;
		}
		return null;
	}

	/**
	 * Obtiene la URL del Browser.
	 * 
	 * @param browserComposite
	 *            browser
	 * @return la URL
	 */
	public static String getUrl(final Composite browserComposite) {
		// Returns "" rather than null when there is no usable browser.
		String url = "";
		final Browser browser = asBrowserOrNull(browserComposite);
		if (browser != null) {
			url = browser.getUrl();
		}
		return url;
	}

	/**
	 * Setea la URL en el Browser.
	 * 
	 * @param url
	 *            url
	 * @param browserComposite
	 *            browser
	 */
	public static void setUrl(final String url, final Composite browserComposite) {
		final Browser browser = asBrowserOrNull(browserComposite);
		if (browser != null) {
			browser.setUrl(url);
		}
	}

	/**
	 * Hace back en el browser.
	 * 
	 * @param browserComposite
	 *            browser
	 */
	public static void doBack(final Composite browserComposite) {
		final Browser browser = asBrowserOrNull(browserComposite);
		// Back and forward are only called when the browser reports history in that direction.
		if (browser != null && browser.isBackEnabled()) {
			browser.back();
		}
	}

	/**
	 * Hace forward en el browser.
	 * 
	 * @param browserComposite
	 *            browser
	 */
	public static void doForward(final Composite browserComposite) {
		final Browser browser = asBrowserOrNull(browserComposite);
		if (browser != null && browser.isForwardEnabled()) {
			browser.forward();
		}
	}

	/**
	 * Hace stop en el browser.
	 * 
	 * @param browserComposite
	 *            browser
	 */
	public static void doStop(final Composite browserComposite) {
		final Browser browser = asBrowserOrNull(browserComposite);
		if (browser != null) {
			browser.stop();
		}
	}

	/**
	 * Hace refresh del browser.
	 * 
	 * @param browserComposite
	 *            browser
	 */
	public static void doRefresh(final Composite browserComposite) {
		final Browser browser = asBrowserOrNull(browserComposite);
		if (browser != null) {
			browser.refresh();
		}
	}

	/**
	 * Instancia un browser.
	 * 
	 * @param parent
	 *            parent.
	 * @return el browser instanciado
	 */
	private static Browser newInstance(final Composite parent) {
		Browser browser;
		try {
			// SWT.BORDER is always added to the chosen engine style.
			browser = new Browser(parent, SWT.BORDER | getBrowserType());
		} catch (final Throwable e) {
			logger.error("No se pudo instanciar el browser configurado.", e);
			browser = new Browser(parent, SWT.NONE);
		}
		browser.forceFocus();
		return browser;
	}

	/**
	 * Obtiene el tipo de browser.
	 * 
	 * @return el tipo de browser
	 */
	private static int getBrowserType() {
		// Precedence: the SWT DefaultType system property first, then BROWSER_TYPE overrides it,
		// then the Windows check overrides both. Matching ignores case, and unknown values keep
		// the previous choice.
		int returnValue = SWT.NONE;
		final String defaultBrowserType = System.getProperty("org.eclipse.swt.browser.DefaultType");
		if (!StringUtils.isEmpty(defaultBrowserType)) {
			if ("MOZILLA".equalsIgnoreCase(defaultBrowserType)) {
				logger.debug("Usando MOZILLA por default");
				returnValue = SWT.MOZILLA;
			} else if ("WEBKIT".equalsIgnoreCase(defaultBrowserType)) {
				logger.debug("Usando WEBKIT por default");
				returnValue = SWT.WEBKIT;
			}
		}
		final String browserType = PreferencesManager.PreferenceKey.BROWSER_TYPE.getSystemProperty();
		if (!StringUtils.isEmpty(browserType)) {
			if ("NONE".equalsIgnoreCase(browserType)) {
				logger.debug("Usando NONE");
				returnValue = SWT.NONE;
			} else if ("MOZILLA".equalsIgnoreCase(browserType)) {
				logger.debug("Usando MOZILLA");
				returnValue = SWT.MOZILLA;
			} else if ("WEBKIT".equalsIgnoreCase(browserType)) {
				logger.debug("Usando WEBKIT");
				returnValue = SWT.WEBKIT;
			}
		}

		// When the Windows and JVM bitness match, NONE is always returned. For example,
		// DefaultType=webkit with BROWSER_TYPE=mozilla gives MOZILLA on Linux but NONE on 64-bit
		// Windows with a 64-bit JVM.
		if (OsHelper.isWin64() && OsHelper.isJava64Bits() || OsHelper.isWin32() && OsHelper.isJava32Bits()) {
			logger.debug("Usando NONE para Windows");
			return SWT.NONE;
		}

		return returnValue;
	}
}
