/*
 * Sets up the print spool for this application and starts one print job. The setters must be
 * called before init, because init passes the stored session, listener and managers to each
 * JobPrint. init always purges old print data and creates the thread pool. It goes on only when
 * the application runs as the spool service: it starts one JobPrint for the configured device,
 * exits with status 3 if none is set, and then registers a shutdown hook that destroys the started
 * jobs.
 */
package com.brinovik.ftpos.spool.task;

import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.commons.report.IReportManager;
import com.brinovik.ftpos.commons.util.concurrent.FTPosThreadFactory;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.prototipo.manager.IPrototipoCoreManager;
import com.brinovik.ftpos.spool.PreferencesManager;
import com.brinovik.ftweb.app.Aplicacion;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.apache.log4j.Logger;

public class JobController {

	private transient Logger logger = Logger.getLogger(JobController.class);

	/**
	 * Filled only by startTasks and read by the shutdown hook; it holds at most one job here.
	 */
	private final Set<JobPrint> tasks = new HashSet<>();
	private ScheduledExecutorService threadPool;
	/**
	 * Given unchanged to each JobPrint as its initial delay and period.
	 */
	private final Long DELAY = 2500L;
	private final Long PERIOD = 1250L;

	private JobPrintListener jobPrintListener;

	private ILocalSession session;

	private IReportManager reportManager;

	private IPrototipoCoreManager prototipoCoreManager;

	private ICoreManager coreManager;

	public void setSession(ILocalSession session) {
		this.session = session;
	}

	public ILocalSession getSession() {
		return session;
	}

	public void setReportManager(IReportManager reportManager) {
		this.reportManager = reportManager;
	}

	public IReportManager getReportManager() {
		return reportManager;
	}

	public void setPrinterEvents(JobPrintListener jobPrintListener) {
		this.jobPrintListener = jobPrintListener;
	}

	public JobPrintListener getPrinterEvents() {
		return jobPrintListener;
	}

	public void init() {
		purgeOldData();
		// The pool is created before the spool-service check, so it exists even when no job is
		// started.
		threadPool = Executors.newScheduledThreadPool(16, new FTPosThreadFactory("JobController"));

		if (!Aplicacion.isSpoolService()) {
			return;
		}

		// A false result means no device was configured, and the process stops with exit status 3.
		if (startTasks() == false) {
			System.exit(3);
		}
		hookShutdown();
	}

	private void purgeOldData() {
		reportManager.getImpresionManager().purgeOldData();
	}

	private boolean startTasks() {
		boolean started = false;
		long idDispositivo = new Long(PreferencesManager.PreferenceKey.DISPOSITIVO.getSystemProperty());
		// Long.MIN_VALUE counts as no device, so startTasks returns false.
		if (idDispositivo != Long.MIN_VALUE) {
			logger.info(String.format("Start Dispositivo %d", idDispositivo));
			tasks.add(new JobPrint(threadPool, session, jobPrintListener, reportManager, prototipoCoreManager,
			        coreManager, idDispositivo, DELAY, PERIOD));
			started = true;
		} else {
			logger.fatal("Ningun dispositivo informado");
		}
		return started;
	}

	private void hookShutdown() {
		Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {

			@Override
			public void run() {
				// Destroys each job that startTasks added.
				for (JobPrint task : tasks) {
					task.destroy();
				}
			}
		}));

	}

	public IPrototipoCoreManager getPrototipoCoreManager() {
		return prototipoCoreManager;
	}

	public void setPrototipoCoreManager(IPrototipoCoreManager prototipoCoreManager) {
		this.prototipoCoreManager = prototipoCoreManager;
	}

	public void setCoreManager(ICoreManager coreManager) {
		this.coreManager = coreManager;
	}

}
