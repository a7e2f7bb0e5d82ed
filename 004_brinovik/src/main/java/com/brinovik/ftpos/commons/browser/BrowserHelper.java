package com.brinovik.ftpos.commons.browser;

import com.brinovik.ftpos.commons.PreferencesManager;
import com.brinovik.ftpos.commons.os.OsHelper;

import org.eclipse.swt.SWT;

/**
 * Browser helper.
 * 
 */
public class BrowserHelper {

	/**
	 * Constructor.
	 */
	public BrowserHelper() {
		// Do nothing.
	}

	/**
	 * Obtiene el tipo de browser.
	 * 
	 * @return el tipo de browser
	 */
	public static int getBrowserType() {
		// Values must match exactly and are case-sensitive: "mozilla" in lower case falls through
		// and gives NONE. WEBKIT is not recognised here.
		final String browserType = PreferencesManager.PreferenceKey.BROWSER_TYPE.getSystemProperty();
		if ("NONE".equals(browserType)) {
			return SWT.NONE;

		} else if ("MOZILLA".equals(browserType)) {
			return SWT.MOZILLA;

		} else if (OsHelper.isWin64() && OsHelper.isJava64Bits() || OsHelper.isWin32() && OsHelper.isJava32Bits()) {
			return SWT.NONE;
		}
		return SWT.NONE;
	}
}
