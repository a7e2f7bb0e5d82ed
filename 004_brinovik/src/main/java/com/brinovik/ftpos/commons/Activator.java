package com.brinovik.ftpos.commons;

import java.io.File;
import java.net.URL;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class Activator extends AbstractUIPlugin {

	// The plug-in ID
	public static final String PLUGIN_ID = "com.brinovik.ftpos.commons";

	private static Logger logger = Logger.getLogger(Activator.class);

	// The shared instance
	private static Activator plugin;

	private static String version = null;

	private static String servicePath = null;

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance
	 */
	public static Activator getDefault() {
		return plugin;
	}

	/**
	 * Bundle-Version of this plug-in, read once after the bundle started.
	 */
	public static String getVersion() {
		if (version == null) {
			version = plugin.getBundle().getHeaders().get("Bundle-Version");
		}
		return version;
	}

	/**
	 * Root directory of the frontend bundle. If it is missing or can't be resolved, the error is
	 * logged and null returned, so the next call tries again.
	 */
	public static String getServicePath() {
		if (servicePath == null) {
			try {
				Bundle bundle = Platform.getBundle("com.brinovik.ftpos.frontend");
				URL fileUrl = FileLocator.toFileURL(bundle.getEntry(""));
				servicePath = new File(fileUrl.getPath()).getAbsolutePath();
			} catch (Exception ex) {
				logger.error(ex.getMessage(), ex);
			}
		}
		return servicePath;
	}
}
