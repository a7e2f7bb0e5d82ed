/*
 * OSGi bundle activator whose start and stop callbacks are empty, so loading or unloading this
 * bundle runs no setup or teardown of its own.
 */
package com.brinovik.ftpos.plugin.autoconsulta;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class AutoconsultaActivator implements BundleActivator {


	public AutoconsultaActivator() {
		super();
	}

	@Override
	public void start(final BundleContext context) throws Exception {
	}

	@Override
	public void stop(final BundleContext context) throws Exception {
	}

}
