/*
 * Bundle activator for the ventas plug-in. On start it stores the shared instance, the bundle
 * context and a PackageAdmin service, then tries to start the trazabilidad and factura electrónica
 * bundles. It logs, rather than fails, when either bundle is absent or throws. getBundle finds
 * bundles by symbolic name through that PackageAdmin, so it and getServicePath return null until
 * start has run. getServicePath turns the frontend bundle's root entry into an absolute
 * file-system path and caches it in a static field.
 */
package com.brinovik.ftpos.plugin.ventas;

import java.io.File;
import java.net.URL;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.service.packageadmin.PackageAdmin;

public class Activator extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "com.brinovik.ftpos.plugin.ventas";
	
	private static transient Logger logger = Logger.getLogger(Activator.class);

	// The shared instance
	private static Activator plugin;

	public static BundleContext bundleContext;

	private ServiceReference packageAdminRef;

	private static PackageAdmin packageAdmin;

	private static String servicePath = null;

	/**
	 * The path is cached only on success. Any failure in setServicePath, including the
	 * NullPointerException from a null bundle, is logged and leaves servicePath null, so the next
	 * call tries again.
	 */
	public static String getServicePath() {
		if (servicePath == null) {
			Bundle bundle = getBundle("com.brinovik.ftpos.frontend");
			setServicePath(bundle);
		}
		return servicePath;
	}

	private static void setServicePath(Bundle bundle) {
		try {
			URL resourceUrl = bundle.getEntry("");
			// FileLocator.toFileURL returns a file: URL, extracting packed bundle contents to disk
			// if needed, so the path below names a real location.
			URL fileUrl = FileLocator.toFileURL(resourceUrl);
			File file = new File(fileUrl.getPath());
			servicePath = file.getAbsolutePath();
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.ui.plugin.AbstractUIPlugin#start(org.osgi.framework.BundleContext
	 * )
	 */
	public void start(BundleContext context) throws Exception {
		plugin = this;

		Activator.bundleContext = context;

		// PackageAdmin must be set before the bundle lookups below, because getBundle returns null
		// while packageAdmin is unset.
		packageAdminRef = bundleContext.getServiceReference(PackageAdmin.class.getName());
		packageAdmin = (PackageAdmin) bundleContext.getService(packageAdminRef);

		super.start(context);
		
		// Each optional module has its own try, so a missing or failing one does not stop the
		// other or abort this plug-in's start.
		try {
			Bundle bundle = getBundle("com.brinovik.ftpos.plugin.trazabilidad");
			if (null != bundle)
				bundle.start();
			else
				logger.error("Módulo de Trazabilidad no encontrado!");
		} catch (Throwable t) {
			logger.error("Error al iniciar el módulo de Trazabilidad", t);
		}
		
		try {
			Bundle bundle = getBundle("com.brinovik.ftpos.plugin.facturaelectronica");
			if (null != bundle)
				bundle.start();
			else
				logger.error("Módulo de Factura Electrónica no encontrado!");
		} catch (Throwable t) {
			logger.error("Error al iniciar el módulo de Factura Electrónica", t);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.ui.plugin.AbstractUIPlugin#stop(org.osgi.framework.BundleContext
	 * )
	 */
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance
	 * 
	 * @return the shared instance
	 */
	public static Activator getDefault() {
		return plugin;
	}

	/**
	 * Returns an image descriptor for the image file at the given plug-in
	 * relative path
	 * 
	 * @param path
	 *            the path
	 * @return the image descriptor
	 */
	public static ImageDescriptor getImageDescriptor(String path) {
		return imageDescriptorFromPlugin(PLUGIN_ID, path);
	}

	private static Bundle getBundle(String symbolicName) {
		if (packageAdmin == null) {
			return null;
		}

		// A null version range asks for every version of the bundle; the result is null when none
		// match.
		Bundle[] bundles = packageAdmin.getBundles(symbolicName, null);

		if (bundles == null) {
			return null;
		}

		// Return the first bundle that is not installed or uninstalled
		for (int i = 0; i < bundles.length; i++) {
			// Bundle states are single bits, so this AND is zero for RESOLVED, STARTING, ACTIVE or
			// STOPPING bundles.
			if ((bundles[i].getState() & (Bundle.INSTALLED | Bundle.UNINSTALLED)) == 0) {
				return bundles[i];
			}
		}

		return null;
	}
}
