/*
 * Points p2 at the configured update site and runs an update against it. checkForUpdates first
 * calls addUpdateSite, which builds the site URL through getURL from the site.p2 system property
 * or, failing that, the current address in the database, with "repository/" appended. It then
 * reloads that URL into both the metadata and artifact repository managers. Without a URL,
 * checkForUpdates returns a CANCEL status. Otherwise it logs the known repositories and group
 * units, resolves an UpdateOperation and runs its provisioning job, turning failures into ERROR
 * statuses.
 */
package com.brinovik.ftpos.p2;

import com.brinovik.ftpos.domain.SpringServiceProvider;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.Address;

import java.lang.reflect.InvocationTargetException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Iterator;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.equinox.p2.core.IProvisioningAgent;
import org.eclipse.equinox.p2.core.ProvisionException;
import org.eclipse.equinox.p2.metadata.IInstallableUnit;
import org.eclipse.equinox.p2.operations.ProvisioningJob;
import org.eclipse.equinox.p2.operations.ProvisioningSession;
import org.eclipse.equinox.p2.operations.Update;
import org.eclipse.equinox.p2.operations.UpdateOperation;
import org.eclipse.equinox.p2.query.IQueryResult;
import org.eclipse.equinox.p2.query.QueryUtil;
import org.eclipse.equinox.p2.repository.IRepositoryManager;
import org.eclipse.equinox.p2.repository.artifact.IArtifactRepositoryManager;
import org.eclipse.equinox.p2.repository.metadata.IMetadataRepositoryManager;

public class P2Util2 {
	private static final Logger logger= Logger.getLogger(P2Util2.class);

	/**
	 * Checks for updates in the available repositories.
	 * @param agent {@link IProvisioningAgent} that is running.
	 * @param monitor {@link IProgressMonitor} for the progress auto-update. 
	 * @return {@link IStatus} once completed.
	 * @throws OperationCanceledException
	 */
	static IStatus checkForUpdates(IProvisioningAgent agent, IProgressMonitor monitor)
			throws OperationCanceledException, InvocationTargetException {

		// An InvocationTargetException from addUpdateSite is not caught here and reaches the
		// caller.
		boolean existeConfiguracion = addUpdateSite(agent);
		if (!existeConfiguracion) {
			return new Status(IStatus.CANCEL, "com.brinovik.ftpos.frontend", "URL de actualizaci\u00f3n de T&S no configurada");
		}

		// addUpdateSite has already thrown if this manager were missing, so it is not null-checked
		// again.
		IMetadataRepositoryManager metadataManager = (IMetadataRepositoryManager) agent.getService(IMetadataRepositoryManager.SERVICE_NAME);

		// Both calls are diagnostic logging only; the query result is discarded.
		logRepositories(metadataManager);
        queryIusFromMetadataManager(metadataManager);

		ProvisioningSession session = new ProvisioningSession(agent);
		UpdateOperation operation = new UpdateOperation(session);
		// The 200 ticks are split evenly: 100 for resolution and 100 for running the job.
		SubMonitor sub = SubMonitor.convert(monitor, "Buscando actualizaciones...", 200);
		IStatus status = operation.resolveModal(sub.newChild(100));
		if (status.getCode() == UpdateOperation.STATUS_NOTHING_TO_UPDATE) {
			return status;
		}
		if (status.getSeverity() == IStatus.CANCEL) {
			throw new OperationCanceledException();
		}
		// An ERROR from resolution skips installation and is returned unchanged at the end.
		if (status.getSeverity() != IStatus.ERROR) {
			try {
				logger.info(new StringBuilder("Status is ").append(status).toString());
				Update[] updates = operation.getPossibleUpdates();
				for (Update u : updates) {
					logger.info(new StringBuilder("Update is ").append(u).toString());
				}
				// The job gets no progress monitor here; progress is reported only through the job
				// run below.
				ProvisioningJob job = operation.getProvisioningJob(null);
				if (job == null) {
					status=new Status(IStatus.ERROR, "com.brinovik.ftpos.frontend", "No se encuentra proveedor de actualizaci\u00f3n");
					return status;
				}
				// Job.run is called directly, so installation runs synchronously on the caller's
				// thread.
				status = job.run(sub.newChild(100));
				// This OperationCanceledException is caught by the catch below; the instanceof
				// check keeps the CANCEL status, which is then returned rather than thrown.
				if (status.getSeverity() == IStatus.CANCEL) {
					throw new OperationCanceledException();
				}
				return status;
			} catch (Exception e) {
				logger.error("Exception while trying to get updates", e);
				// Any other exception replaces the status with an ERROR status that wraps the
				// exception.
				if (!(e instanceof OperationCanceledException)) {
					status = new Status(IStatus.ERROR, "com.brinovik.ftpos.frontend", "Error al buscar actualizaciones", e);
				}
			}
		}
		return status;
	}

	private static void logRepositories(IMetadataRepositoryManager metadataManager) {
		URI[] repos = metadataManager.getKnownRepositories(IRepositoryManager.REPOSITORIES_ALL);
		logger.info(new StringBuilder("Found ").append(repos.length).append(" repositories in metadata").toString());
		logRepositories(repos);
	}

	private static void logRepositories(URI[] repos) {
		for (URI uri : repos) {
			logger.info(new StringBuilder("Got repository ").append(uri).toString());
		}
	}

	private static IQueryResult<IInstallableUnit> queryIusFromMetadataManager(IMetadataRepositoryManager metadataManager) {
		// The group query runs across all repositories the manager knows, not only the site added
		// by addUpdateSite.
		IQueryResult<IInstallableUnit> ius = metadataManager.query(QueryUtil.createIUGroupQuery(), new NullProgressMonitor());
		Iterator<IInstallableUnit> iterator = ius.iterator();
		while(iterator.hasNext()){
			IInstallableUnit iu = iterator.next();
			logger.info(new StringBuilder("Got IU from metadata manager ").append(iu).toString());
		}
		return ius;
	}

	/**
	 * Adds the configured update site (system property or database)
	 * to the metadata/artifacts repository managers.
	 * @param provisioningAgent {@link IProvisioningAgent}
	 * @throws InvocationTargetException If the repository managers are missing
	 * or the update site could not be loaded.
	 * @return boolean <code>true</code> si existe configuración en 
	 * properties o bd
	 */
	public static boolean addUpdateSite(IProvisioningAgent provisioningAgent) 
			throws InvocationTargetException {

		// Retrieve the p2 services for the provisioningAgent that
		// we can use to add the update site later.
		IMetadataRepositoryManager metadataManager = (IMetadataRepositoryManager) provisioningAgent.getService(IMetadataRepositoryManager.SERVICE_NAME);
		// A missing manager is reported as an InvocationTargetException wrapping a plain
		// Throwable, the same way the load failures below are reported.
		if (metadataManager == null) {
			logger.error("Metadata manager was null");
			final Throwable throwable = new Throwable("Could not load Metadata Repository Manager");
			throwable.fillInStackTrace();
			throw new InvocationTargetException(throwable);
		}

		IArtifactRepositoryManager artifactManager = (IArtifactRepositoryManager) provisioningAgent.getService(IArtifactRepositoryManager.SERVICE_NAME);
		if (artifactManager == null) {
			logger.error("Artifact manager was null");
			final Throwable throwable = new Throwable("Could not load Artifact Repository Manager");
			throwable.fillInStackTrace();
			throw new InvocationTargetException(throwable);
		}
		try {
			String uri=getURL();
			// With no URL configured, false is returned before either repository manager is
			// touched.
			if (uri==null) {
				return false;
			}
			URI repoLocation = new URI(uri);
			logger.error(new StringBuilder("Adding repository ").append(uri).toString());
			// Removing before loading drops any cached copy, so loadRepository reads the site
			// again; removeRepository is true only when the location was already known.
			if (metadataManager.removeRepository(repoLocation))
				logger.error(new StringBuilder("Metadata Repository Manager: Cached repository at ").append(uri).append(" was removed.").toString());

			logger.info("Metadata Repository Manager: Loading repository.");
			// loadRepository throws ProvisionException when the site cannot be read, which is
			// rethrown below as InvocationTargetException.
			metadataManager.loadRepository(repoLocation, null);

			if (artifactManager.removeRepository(repoLocation))
				logger.error(new StringBuilder("Artifact Repository Manager: Cached repository at ").append(uri).append(" was removes.").toString());

			logger.info("Artifact Repository Manager: Loading repository.");
			artifactManager.loadRepository(repoLocation, null);
			
			return true;
		} catch (ProvisionException pe) {
			// The update site could not be found or it may be invalid.
			logger.error(new StringBuilder("Caught provisioning exception ").append(pe.getMessage()).toString(), pe);
			throw new InvocationTargetException(pe);
		} catch (URISyntaxException e) {
			logger.error(new StringBuilder("Caught URI syntax exception ").append(e.getMessage()).toString(), e);
			throw new InvocationTargetException(e);
		} catch (Exception e) {
			logger.error(new StringBuilder("Caught Other exception ").append(e.getMessage()).toString(), e);
			throw new InvocationTargetException(e);
		}
	}
	

	/**
	 * The system property takes priority over the database address, and an empty string counts as
	 * no URL; for example, "site" and "site/" both become "site/repository/".
	 */
	private static String getURL() {
		String sufix="repository/";
		String uri=System.getProperty("site.p2");
		// fromBD only chooses the source named in the log message below.
		boolean fromBD= uri==null;
		if (fromBD) {
			Address address=SpringServiceProvider.getInstance().getLocalSession().getPuestoVenta().getCurrentAddress();
			uri=address.getUrlActualizacion();
		}
		if (uri==null || uri.length()==0) {
			return null;
		}
		logger.info(new StringBuilder("URL de actualizaci\u00f3n de T&S obtenida desde ").append(fromBD?"BD":"touchandsale.ini").toString());
		return new StringBuilder(uri).append(uri.endsWith("/")?"":"/").append(sufix).toString();
	}
}
