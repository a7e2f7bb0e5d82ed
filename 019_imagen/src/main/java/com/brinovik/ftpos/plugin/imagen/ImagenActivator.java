/*
 * OSGi bundle activator; both lifecycle callbacks are empty, so starting or stopping the bundle
 * runs no plugin code.
 */
package com.brinovik.ftpos.plugin.imagen;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class ImagenActivator implements BundleActivator{

	@Override
	public void start(BundleContext context) throws Exception {
	}

	@Override
	public void stop(BundleContext context) throws Exception {
	}

}
