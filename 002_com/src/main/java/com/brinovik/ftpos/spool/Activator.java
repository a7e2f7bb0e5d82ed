/*
 * Manages the spool plug-in's OSGi lifecycle and keeps static handles to its instance, bundle
 * context and PackageAdmin service. start records these, then on Windows loads and initializes the
 * Win32 serial-port driver and, when the application runs as the spool service, prints installed
 * printer names. Any failure in those two steps is logged instead of aborting the bundle start.
 * getVersion and getBundle rely on start having run first.
 */
package com.brinovik.ftpos.spool;

import com.brinovik.ftweb.app.Aplicacion;

import javax.comm.CommDriver;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.service.packageadmin.PackageAdmin;

/**
 * The activator class controls the plug-in life cycle
 */
public class Activator extends Plugin {

	// The plug-in ID
	public static final String PLUGIN_ID = "com.brinovik.ftpos.service.spool";

	private transient Logger logger = Logger.getLogger(Activator.class);

	/**
	 * Set in start and cleared in stop, so getDefault returns null outside that window.
	 */
	private static Activator plugin;

	public static BundleContext bundleContext;

	private ServiceReference<?> packageAdminRef;
	

	private static PackageAdmin packageAdmin;

	
	private BundleContext context;
	
	private static String version = null;
	
	/**
	 * Returns the shared instance
	 *
	 * @return the shared instance
	 */
	public static Activator getDefault() {
		return plugin;
	}

	public BundleContext getContext() {
		return context;
	}
	
    private static void listInstalledPrinters() {
    	// Passing null flavor and attributes asks for every print service; each name is printed on
    	// its own line to standard output.
    	PrintService[] services = PrintServiceLookup.lookupPrintServices(null, null);
    	for (PrintService s : services) {
            System.out.println(s.getName());
    	}
    }

	@Override
	public void start(BundleContext context) throws Exception {
		plugin = this;
		bundleContext = context;
		this.context = context;
		
		// PackageAdmin is fetched before super.start so that getBundle can look bundles up by
		// symbolic name.
		packageAdminRef = bundleContext.getServiceReference(PackageAdmin.class.getName());
		packageAdmin = (PackageAdmin) bundleContext.getService(packageAdminRef);
		super.start(context);
		try {
			if (Platform.getOS().equalsIgnoreCase(Platform.OS_WIN32)) {
				CommDriver ser;
				ser = (CommDriver) Class.forName("com.sun.comm.Win32Driver").newInstance();
				ser.initialize();
			}
			if (Aplicacion.isSpoolService()) {
				listInstalledPrinters();
			}
		} catch (Throwable e) {
			logger.error(e.getMessage(), e);
		}
	}

	public void stop(BundleContext context) throws Exception {
		if (logger != null)
			logger.info("-----------activator.stop------------");
		this.context = null;
		plugin = null;
		super.stop(context);
	}

	private static Bundle getBundle(String symbolicName) {
		if (packageAdmin == null) {
			return null;
		}
		Bundle[] bundles = packageAdmin.getBundles(symbolicName, null);
		if (bundles == null) {
			return null;
		}
		for (int i = 0; i < bundles.length; i++) {
	    	// Skips bundles that are only installed or uninstalled and returns the first one in
	    	// any later state, such as resolved or active. The result is null when none qualifies
	    	// or PackageAdmin is missing.
	    	if ((bundles[i].getState() & (Bundle.UNINSTALLED|Bundle.INSTALLED)) == 0) {
	    		return bundles[i];
	    	}
		}
		return null;
	}

	/**
	 * Obtiene la versión del plugin
	 */
	public static String getVersion() {
		// Reads the Bundle-Version manifest header once and caches it in the static field for
		// later calls.
		if (version == null) {
			version = bundleContext.getBundle().getHeaders().get("Bundle-Version");
		}
		return version;
	}
}
