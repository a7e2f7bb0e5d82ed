/*
 * Runs a background check for application updates through Eclipse p2 and acts on the result.
 * checkForUpdates schedules a Job whose body, doCheckForUpdates, gets the provisioning agent from
 * the OSGi registry of the frontend bundle. It then hands the agent to P2Util2.checkForUpdates,
 * which configures the repository and installs updates. Depending on the returned status, it
 * either clears the database update URL and tells the user to restart, or logs the status tree.
 * The service reference is released in a finally block once the agent has been acquired.
 */
package com.brinovik.ftpos.p2;

import com.brinovik.ftpos.commons.EclipseUtil;
import com.brinovik.ftpos.commons.notifier.NotificationType;
import com.brinovik.ftpos.commons.notifier.NotifierDialog;
import com.brinovik.ftpos.domain.SpringServiceProvider;
import com.brinovik.ftpos.frontend.Activator;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.Address;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.equinox.p2.core.IProvisioningAgent;
import org.eclipse.equinox.p2.operations.ProvisioningJob;
import org.eclipse.equinox.p2.operations.ProvisioningSession;
import org.eclipse.equinox.p2.operations.UpdateOperation;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

public class P2Util {
	private static Logger logger=Logger.getLogger(P2Util.class);

	/**
	 * Does nothing in debug mode; otherwise it returns at once, and all update work runs on the
	 * scheduled job's thread.
	 */
	public static void checkForUpdates() {
		if (!EclipseUtil.isDebug()) {
			Job job = new Job("Update") {
				// The job reports OK whenever doCheckForUpdates returns normally, so update
				// outcomes appear only in the log and the notifier, never in the job status.
				public IStatus run(IProgressMonitor monitor) {
					doCheckForUpdates(monitor);
					return Status.OK_STATUS;
				}
			};
			job.schedule();
		}
	}

	private static void doCheckForUpdates(IProgressMonitor monitor) {
		logger.error("Starting doCheckForUpdates");
		

		final BundleContext bundleContext = Activator.getDefault().getBundle().getBundleContext();
		final ServiceReference<?> reference = bundleContext.	getServiceReference(IProvisioningAgent.SERVICE_NAME);

		/*
		 * The initial request for the ProvisioningAgent may return null. This
		 * is a scenario we need to take into consideration before we perform
		 * updates.
		 */
		if (reference == null) {
			logger.error("No se encuentra proveedor de actualizaci\u00f3n");
			return;
		}

		IProvisioningAgent agent = (IProvisioningAgent) bundleContext.getService(reference);
		// This mirrors P2Util2.getURL: with no site.p2 system property, the update URL came from
		// the current address in the database, and only then is that stored URL cleared.
		boolean urlObtenidaDesdeBD=System.getProperty("site.p2")==null;
		try {
			IStatus updateStatus = P2Util2.checkForUpdates(agent, monitor);
			// A status with code 10000 or severity 8 is dropped without logging or notification;
			// severity 4 goes to the logging branch, and any other severity means an update was
			// applied.
			if (updateStatus.getCode() != 10000 && updateStatus.getSeverity() != 8) {
				if (updateStatus.getSeverity() != 4) {
					
					try {
						if (urlObtenidaDesdeBD) {
							// Clearing and saving the address URL makes the next getURL return
							// null, so addUpdateSite reports no configuration and the update is
							// not attempted again.
							Address address=SpringServiceProvider.getInstance().getLocalSession().getPuestoVenta().getCurrentAddress();
							address.setUrlActualizacion(null);
							SpringServiceProvider.getInstance().getPuestoVentaManager().getAddressManager().save(address);
						}
						
						NotifierDialog.notify("@@Updates", "@@RestartTheApplicationToRunANewVersion", NotificationType.LIBRARY);
					} catch (Throwable x) {
						// A failure while saving the address or showing the notification is only
						// logged and never reaches the outer catch.
						logger.error("Imposible reiniciar",x);
					}
					// log errors
				} else {
					// The status is logged to two levels below the top status; any deeper child
					// statuses are not written.
					logger.error(updateStatus.toString());
					if (updateStatus.getChildren() != null) {
						for (IStatus status : updateStatus.getChildren()) {
							logger.error(status.toString());
							if (status.getChildren() != null) {
								for (IStatus status2 : status.getChildren()) {
									logger.error(status2.toString());
								}
							}
						}
					}
				}

			}
			
		} catch (Throwable t) {
			// This catches anything thrown by P2Util2, including InvocationTargetException from
			// addUpdateSite and OperationCanceledException, and logs it without rethrowing.
			logger.error(t);
		} finally {
			bundleContext.ungetService(reference);
		}
		logger.error("Finished doCheckForUpdates");
	}
	
	
	/**
	 * Checks for updates in the available repositories.
	 * @param agent {@link IProvisioningAgent} that is running.
	 * @param monitor {@link IProgressMonitor} for the progress auto-update. 
	 * @return {@link IStatus} once completed.
	 * @throws OperationCanceledException
	 */
	@Deprecated
	static IStatus checkForUpdates(IProvisioningAgent agent, IProgressMonitor monitor) 
			throws OperationCanceledException {

        // Unlike P2Util2, this runs against whatever repositories the agent already knows and adds
        // no update site.
        ProvisioningSession session = new ProvisioningSession(agent); 
        UpdateOperation operation = new UpdateOperation(session); 
        // The 200 ticks are split into 100 for resolving the operation and 100 for running the
        // provisioning job.
        SubMonitor sub = SubMonitor.convert(monitor, "Checking for application updates...", 200); 
        IStatus status = operation.resolveModal(sub.newChild(100)); 
        // Nothing to update is checked first and returned as is, before any cancel or error
        // handling.
        if (status.getCode() == UpdateOperation.STATUS_NOTHING_TO_UPDATE) { 
            return status;
        } 
        if (status.getSeverity() == IStatus.CANCEL) { 
            throw new OperationCanceledException(); 
        } 
        if (status.getSeverity() != IStatus.ERROR) { 
            ProvisioningJob provisioningJob = operation.getProvisioningJob(monitor); 
            // Without a provisioning job nothing can be installed, so an ERROR status is returned
            // in place of the resolution status.
            if (provisioningJob == null) 
                return new Status(IStatus.ERROR,"com.brinovik.ftpos.frontend","ProvisioningJob could not be created - does this "
                		+ "application support p2 software installation?"); 
            status = provisioningJob.runModal(sub.newChild(100)); 
            if (status.getSeverity() == IStatus.CANCEL) { 
                throw new OperationCanceledException(); 
            } 
        } 
        return status; 
	}

}
