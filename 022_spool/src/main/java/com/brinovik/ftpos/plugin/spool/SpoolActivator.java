/*
 * Plugin activator that runs the inherited UI plugin start, then calls ReportManager.checkState,
 * and then prepares ServiceUtil with ReportManager.PATH_SERVICE.
 */
package com.brinovik.ftpos.plugin.spool;

import com.brinovik.ftpos.commons.report.ReportManager;
import com.brinovik.ftpos.plugin.spool.controllers.ServiceUtil;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class SpoolActivator extends AbstractUIPlugin {
	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		ReportManager.checkState();
		ServiceUtil.prepare(ReportManager.PATH_SERVICE);
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		super.stop(context);
	}
}
