/*
 * OSGi bundle activator whose start and stop are empty, so starting or stopping the bundle runs no
 * code here.
 */
package com.brinovik.ftpos.plugin.productos;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class ConsultaProductosActivator implements BundleActivator {

    @Override
    public void start( BundleContext context ) throws Exception { }

    @Override
    public void stop( BundleContext context ) throws Exception { }
    
}
