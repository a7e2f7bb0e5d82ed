/*
 * Captures scanner input for a grid row through a hidden two-pixel composite that takes keyboard
 * focus while capture is on. A DatamatrixKeyListener on that composite reports either a plain code
 * or traceability data; each is kept in a pending field, and then readPendingCode schedules a UI
 * job. The job waits until the grid is ready, then either writes the value into the row through
 * the subclass hooks or selects the cell for manual editing. The call order is
 * activateCaptureMode(row), then key input, then the job, which clears the row, the pending fields
 * and capture mode.
 */
package com.brinovik.ftpos.commons.controls;

import com.brinovik.ftpos.commons.GUIHelper;
import com.brinovik.ftpos.commons.RCPUtils;
import com.brinovik.ftpos.commons.config.ApplicationConfigurations;
import com.brinovik.ftpos.commons.trazabilidad.DatamatrixKeyListener;
import com.brinovik.ftpos.commons.trazabilidad.DatosTrazabilidad;
import com.brinovik.ftpos.commons.trazabilidad.IDatamatrixReaderCallback;
import com.brinovik.ftpos.grid.AbstractGridBuilder;
import com.brinovik.ftpos.grid.GridAnnotatedBuilder;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.progress.UIJob;

public abstract class FTPosCodeBarReaderHelper<ROW> {
	
	protected final Logger logger = Logger.getLogger(getClass());

	/**
	 * The visibility of this control is the capture flag that isCapturing reads.
	 */
	protected final Control captureControl;

	protected DatamatrixKeyListener codeKeyListener;
	
	protected String pendingCode;

    protected DatosTrazabilidad pendingTZData;

    /**
     * Delay in milliseconds before the UI job checks again whether the grid is ready.
     */
    protected static final int MAX_CODE_KEY_DELAY = 500;

	protected Object codeInsertionSync = null;

	protected String parentViewID;

	protected GridAnnotatedBuilder<ROW> grid;

	private final String selectColumName;
	
	private ROW currentRow;

	/**
	 * Non-null from scheduling until the job finishes, so overlapping readPendingCode calls are
	 * dropped.
	 */
	private UIJob uiJob;


	public FTPosCodeBarReaderHelper(String parentViewID, Composite parent, GridAnnotatedBuilder<ROW> grid, String selectColumName) {
		// A 2x2 invisible child of parent; it becomes visible and focused only while capturing.
		this.captureControl = new Composite(parent, SWT.NONE);
		this.captureControl.setFont(ApplicationConfigurations.FONT_SMALL);
		this.captureControl.setBackground(GUIHelper.COLOR_LIGHT_GREEN);
		this.captureControl.setData("Capturador de teclas");
		GridData gd = new GridData();
		gd.heightHint = 2;
		gd.widthHint = 2;
		this.captureControl.setLayoutData(gd);
		this.captureControl.setVisible(false);
		this.parentViewID = parentViewID;
		this.grid = grid;
		this.selectColumName = selectColumName;
	}

	public void appendData(String data) {
		// Needs a live listener, which exists only after capture mode has been activated and
		// before it is deactivated.
		this.codeKeyListener.getBufferedInputData().append(data);
		logger.debug("Data appended: "+data);
	}
	public void dispose() {
		if (captureControl != null && !captureControl.isDisposed()) {
			captureControl.dispose();
		}
	}
	public boolean isCapturing() {
		logger.debug("FTPosCodeBarReaderHelper.captureControl.visible="+captureControl.isVisible());
		return captureControl.isVisible();
	}

	
	/**
	 * Activates a listener mode to allow read barcode and set the value into the grid. 
	 * @param currentRow 
	 * @return true if mode is activated, false if was active 
	 */
	public boolean activateCaptureMode(ROW currentRow) {
		// The row is consumed once by the next UI job, which sets it back to null.
		this.currentRow = currentRow;
		return setInsertCodeMode(true);
	}
	
	
	/**
	 * Deactivates the Listener.
	 * @return always true
	 */
	public boolean deactivateCaptureMode() {
		return setInsertCodeMode(false);
	}

	/**
	 * Re-activating while already capturing only restores focus and returns false; every other
	 * call returns true. syncExec runs the body on the UI thread and waits for it to finish.
	 */
	private boolean setInsertCodeMode(final boolean active) {
		if (active && isCapturing()) {
			logger.debug("FTPosCodeBarReaderHelper.setInsertCodeMode("+active+") ignored!");
			logger.debug("FTPosCodeBarReaderHelper.captureControl focused.setFocus()!");
			captureControl.setFocus();
			return false;
		} else {
			logger.debug("FTPosCodeBarReaderHelper.setInsertCodeMode("+active+")");
			Display.getDefault().syncExec(new Runnable() {
				@Override
				public void run() {
					if (active) {
						// Any old listener is removed and disposed first, so a new capture starts
						// with a fresh listener and buffer.
						if (codeKeyListener != null) {
							captureControl.removeKeyListener(codeKeyListener);
							codeKeyListener.dispose();
							codeKeyListener = null;
						}
						captureControl.setVisible(true);
						logger.debug("FTPosCodeBarReaderHelper.captureControl.setVisible(true) focused!");
						captureControl.setFocus();
						captureControl.addKeyListener(getCodeKeyListener(grid.getGridClass().getSimpleName()));
						
					} else if (isCapturing()) {
						
						// If focus is inside a dialog, the control stays visible and capture
						// continues.
						Control focusControl = getFocusedDialogControl();
						if (focusControl == null) {
							captureControl.setVisible(false);
							logger.debug("FTPosCodeBarReaderHelper.captureControl.setVisible(false)");
							if (codeKeyListener != null) {
								captureControl.removeKeyListener(codeKeyListener);
								codeKeyListener.dispose();
								codeKeyListener = null;
							}
						} else {
							logger.debug("FTPosCodeBarReaderHelper.captureControl.setVisible(false) avoided!");
						}

					} else {
						logger.debug("FTPosCodeBarReaderHelper.captureControl.setVisible(false) ignored!");
					}
				}

			});
		}
		return true;
	}

	/**
	 * Walks up from the focused control and returns it if any ancestor carries a JFace Dialog as
	 * its data. It returns null when called off the UI thread, where Display.getCurrent is null,
	 * or when no such ancestor exists.
	 */
	private Control getFocusedDialogControl() {
		Display curDisplay = Display.getCurrent();
		if (curDisplay == null) {
			return null;
		}
		Control focusCtrl = curDisplay.getFocusControl();
		Control ctrl = focusCtrl;
		while (ctrl != null) {
			if (ctrl.getData() instanceof Dialog) {
					logger.debug("Focus on Dialog: "+ctrl.getClass().getSimpleName()+" - "+ctrl.getData());
					return focusCtrl;
			}
			ctrl = ctrl.getParent();
		}

		return null;
	}
		
	
	private DatamatrixKeyListener getCodeKeyListener(String threadPrefix) {
		// Created lazily; a failed read leaves capture mode first, then treats the raw input as a
		// plain code.
		if (this.codeKeyListener == null) {
			this.codeKeyListener = new DatamatrixKeyListener(new IDatamatrixReaderCallback() {
				
				@Override
				public void done(DatosTrazabilidad data) {
					logger.trace("Se leyó código de barras (datamatrix): " + data);
					logger.debug("FTPosCodeBarReaderHelper.KeyListener.done(data=" +data+")");
					pendingTZData = data;
					readPendingCode();	
				}
				
				@Override
				public void done(String data) {
					logger.trace("Se leyó código de barras: " + data);
					logger.debug("FTPosCodeBarReaderHelper.KeyListener.done(data=" +data+")");
					pendingCode = data;
					readPendingCode();
				}

				@Override
				public void failed(String data) {
					logger.debug("FTPosCodeBarReaderHelper.KeyListener.failed(data=" +data+")");
					setInsertCodeMode(false);
					pendingCode = data;
					readPendingCode();
				}
			}, threadPrefix);
		}
		return this.codeKeyListener;
	}

	
	public void readPendingCode() {
		// Data stored while a job is waiting is still read by that job, because the job reads the
		// pending fields only when it runs.
		if (this.uiJob != null) {
			logger.debug("FTPosCodeBarReaderHelper.readPendingCode ignored! Job already active");
			return;
		}
		logger.debug("FTPosCodeBarReaderHelper.readPendingCode");
		uiJob = new UIJob("Wait") {
			public IStatus runInUIThread(IProgressMonitor monitor) {
				monitor.beginTask("wait", IProgressMonitor.UNKNOWN);
				
				logger.debug("FTPosCodeBarReaderHelper.UIJob.runInUIThread");

				if (!grid.isReady()) {
					
					// Returns without clearing uiJob, so calls during the wait are ignored and
					// this same job runs again after the delay.
					this.schedule(MAX_CODE_KEY_DELAY);
					logger.debug("FTPosCodeBarReaderHelper.UIJob(Wait) rescheduled with delay: "+MAX_CODE_KEY_DELAY);
					return Status.OK_STATUS;
				}
				
				ROW row = currentRow;
				currentRow = null;
				boolean shouldReadCodeReplaceRow = shouldReadCodeReplaceRow(row);
				boolean hasPendingData = hasPendingData();
				logger.debug("shouldReadCodeReplaceRow="+shouldReadCodeReplaceRow);
				logger.debug("hasPendingData="+hasPendingData);
				if (hasPendingData) {
					if (shouldReadCodeReplaceRow) {
						// Both pending values are copied to locals because the first finishCapture
						// clears the fields; this way a code and traceability data read together
						// are both handled.
						String newValue = pendingCode;
						DatosTrazabilidad tzData = pendingTZData;
						if (StringUtils.isNotBlank(newValue)) {
							logger.debug("FTPosCodeBarReaderHelper.storeReadCodeInRow(row,val="+newValue+")");
							finishCapture(row, newValue);
							fireChangeEvent(row, newValue);
						}
						
						if (tzData != null) {
							String tzFirstValue = tzData.getFirstValue();
							logger.debug("FTPosCodeBarReaderHelper.storeReadCodeInRow(row,tz="+tzFirstValue+")");
							// A blank first value makes finishCapture open the cell for editing
							// instead of storing it; the change event fires only for valid data.
							finishCapture(row, tzFirstValue);
							if (tzData.isValid()) {
								fireChangeEvent(row, tzData);
							}
						}
						
					} else {
						pendingCode = null;
	                    pendingTZData = null;
	                    logger.debug("FTPosCodeBarReaderHelper pending data deleted");
						deactivateCaptureMode();
					}
				} else {
					logger.debug("FTPosCodeBarReaderHelper.storeReadCodeInRow(row,null)");
					// With no data, the user is taken to the cell to type the value.
					finishCapture(row, null);
				}
				monitor.done();
				uiJob = null;
				logger.debug("FTPosCodeBarReaderHelper.UIJob finished!");
				return Status.OK_STATUS;
			}

		};
		uiJob.schedule();
		logger.debug("FTPosCodeBarReaderHelper.UIJob(Wait) scheduled");
	}

    /**
     * Receives the row given to activateCaptureMode, which is null if readPendingCode ran without
     * one.
     */
    protected abstract boolean shouldReadCodeReplaceRow(ROW row);

    /**
     * Called only with a non-blank value.
     */
    protected abstract void storeReadCodeInRow(ROW row, String newValue);

	protected abstract void fireChangeEvent(ROW row, String newValue);

	protected abstract void fireChangeEvent(ROW row, DatosTrazabilidad newValue);

	
	public boolean hasPendingData() {
		// Blank codes count as absent; for example, a code of "  " with no traceability data gives
		// false.
		if (StringUtils.isNotBlank(pendingCode) || pendingTZData != null) {
			return true;
		}
		return false;
	}

	private void finishCapture(ROW row, String newValue) {
		if (StringUtils.isBlank(newValue)) {
			selectAndEdit(row);
		} else {
		    storeReadCodeInRow(row, newValue);
		}
		pendingCode = null;
        pendingTZData = null;
        logger.debug("FTPosCodeBarReaderHelper pending data deleted");
        deactivateCaptureMode();
	}

	/**
	 * Runs after the grid confirms the cell selection. If data arrived in the meantime, it is
	 * processed; otherwise, once capture is off, the view is shown and the cell is edited. If the
	 * view cannot be shown, that is logged and editing still goes ahead.
	 */
	public void selectAndEdit(final ROW row) {
		logger.debug("selectAndEdit("+row+")");
		this.grid.selectCell(row, selectColumName, new AbstractGridBuilder.Acknowledge() {
			
			@Override
			public void done() {
				if (hasPendingData()) {
					readPendingCode();
				} else if (!isCapturing()) {
					try {
						RCPUtils.showView(parentViewID);						
					} catch (PartInitException e) {
						logger.error("Could not show view " + parentViewID, e);
					}
					grid.edit(row, selectColumName, null);
					deactivateCaptureMode();
				}
			}
		});
	}
}
