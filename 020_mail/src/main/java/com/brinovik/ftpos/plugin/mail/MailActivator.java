/*
 * Plugin activator that keeps its own OSGi bundle in a static field when started, so other classes
 * can reach it through getCurrentBundle, which returns null until start has run.
 */
package com.brinovik.ftpos.plugin.mail;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

public class MailActivator extends AbstractUIPlugin
{
    private static Bundle currentBundle;
    
    public static Bundle getCurrentBundle()
    {
        return currentBundle;
    }
    
    public void start(BundleContext context) throws Exception
    {
    	super.start(context);
    	currentBundle = getBundle();
    }

    public void stop(BundleContext context) throws Exception
    {
        super.stop(context);
    }
}
