/*
 * Exposes a Java function named afterInitialize to the page; when the page calls it, each queued
 * script in the list runs in the browser, in list order.
 */
package com.brinovik.ftpos.commons.views.map;

import java.util.List;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;

class AfterInitializeFunction extends BrowserFunction {

	private List<String> scriptsToExecute;

	AfterInitializeFunction(Browser browser, List<String> scriptsToExecute) {
		super(browser, "afterInitialize");
		this.scriptsToExecute = scriptsToExecute;
	}

	@Override
	public Object function(Object[] arguments) {

		for (String script : scriptsToExecute) {
			executeInBrowser(script);
		}

		return null;
	}

	private boolean executeInBrowser(String script) {
		// A disposed or missing browser skips the script; the loop ignores the false result.
		if (getBrowser() != null && !getBrowser().isDisposed()) {
			return getBrowser().execute(script);
		}

		return false;
	}
}
