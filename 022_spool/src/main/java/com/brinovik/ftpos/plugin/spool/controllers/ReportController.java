/*
 * Runs the invoice report for the code entered in the report view when the view's execute button
 * is pressed, and passes the returned bytes back to the view. The view and the report manager are
 * set through setters. init must be called after the view is set, since it registers the
 * controller on the view.
 */
package com.brinovik.ftpos.plugin.spool.controllers;

import com.brinovik.ftpos.commons.report.IReportManager;
import com.brinovik.ftpos.commons.report.ReportDialog;
import com.brinovik.ftpos.plugin.spool.views.ReportView;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.ui.progress.UIJob;

public class ReportController implements SelectionListener {
	private transient Logger	logger	= Logger.getLogger(ReportController.class);

	private ReportView			reportView;

	private IReportManager		reportManager;

	public IReportManager getReportManager()
	{ return reportManager; }

	public void setReportManager(IReportManager reportManager)
	{ this.reportManager = reportManager; }

	public ReportView getReportView()
	{ return reportView; }

	public void setReportView(ReportView reportView)
	{ this.reportView = reportView; }

	public void init()
	{
		reportView.addSelectionListener(this);
	}

	public void widgetDefaultSelected(SelectionEvent e)
	{
	}

	public void widgetSelected(SelectionEvent e) {
		// Buttons are told apart by comparing the event's data with the ReportDialog constants by
		// identity; any other selection is ignored.
		if (e.data == ReportDialog.BUTTON.BUTTON_EXECUTE) {
			logger.trace("Presionó EJECUTAR en reporte");
			execute();
		} else if (e.data == ReportDialog.BUTTON.BUTTON_PRINT) {
			logger.trace("Presionó IMPRIMIR en reporte");
			print();
		}
	}

	private void print()
	{
	}//print


	private void execute() {
		final Map<String, Long> params = new HashMap<String, Long>();

		// The report gets a single parameter, id, taken from the view's code at the moment the
		// button is pressed.
		params.put("id", new Long(reportView.getCodigo()));
		// A UIJob runs on the UI thread, so the report is produced there and the view can be
		// updated directly. A failure is logged, the monitor is still closed, and the job reports
		// OK either way.
		UIJob job = new UIJob("Reporting")
		{
			public IStatus runInUIThread(IProgressMonitor monitor) {
				showProgress(monitor);
				try {
					byte[] raw = reportManager.execute("RPT_FACTURA", params);
					if (raw != null) {
						reportView.showRaw(raw);
					}
				}
				catch (Exception e)
				{
					logger.error("Imposible ejecutar reporte", e);
				}
				hideProgress(monitor);
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}

	/**
	 * A total of -1 is IProgressMonitor.UNKNOWN, which marks an indeterminate task; a null monitor
	 * is skipped.
	 */
	private void showProgress(IProgressMonitor progressMonitor)
	{
		if (progressMonitor != null)
		{
			progressMonitor.beginTask("Reporting", -1);
		}
	}

	private void hideProgress(IProgressMonitor progressMonitor)
	{
		if (progressMonitor != null)
		{
			progressMonitor.done();
		}
	}
}
