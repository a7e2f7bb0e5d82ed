/*
 * Provides scanner capture without a grid: a hidden composite takes keyboard focus and a
 * DatamatrixKeyListener turns its keystrokes into a plain code or a DatosTrazabilidad.
 * activateCaptureMode shows and focuses the composite and attaches a fresh listener, and the
 * listener's callbacks put the result into pendingCode or pendingTZData and call readPendingCode.
 * readPendingCode schedules one UIJob that hands the value to the subclass through storeReadCode
 * and fireChangeEvent. finishCapture then clears both pending fields and deactivates capture, so
 * every read ends capture mode until the next activation.
 */
package com.brinovik.ftpos.commons.controls;

import com.brinovik.ftpos.commons.GUIHelper;
import com.brinovik.ftpos.commons.config.ApplicationConfigurations;
import com.brinovik.ftpos.commons.trazabilidad.DatamatrixKeyListener;
import com.brinovik.ftpos.commons.trazabilidad.DatosTrazabilidad;
import com.brinovik.ftpos.commons.trazabilidad.IDatamatrixReaderCallback;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.progress.UIJob;

public abstract class FTPosCodeBarReaderNoGridHelper
{
	protected final Logger logger = Logger.getLogger( getClass() );
	/**
	 * Starts hidden, and its visibility is the only capture flag that isCapturing reads.
	 */
	protected final Control captureControl; // used to capture key typing
	protected final String threadPrefix; //used in DatamatrixKeyListener
	/**
	 * Created lazily by getCodeKeyListener, and disposed and replaced on each activation so every
	 * capture starts with an empty buffer.
	 */
	protected DatamatrixKeyListener codeKeyListener;
	/**
	 * Set by the listener callbacks and cleared by finishCapture once the subclass has received
	 * the value.
	 */
	protected String pendingCode;
	protected DatosTrazabilidad pendingTZData;
	protected static final int MAX_CODE_KEY_DELAY = 500;
	protected Object codeInsertionSync = null;
	/**
	 * Non-null from scheduling until the end of runInUIThread, which lets readPendingCode drop
	 * calls made while a job is pending.
	 */
	private UIJob uiJob;

	public FTPosCodeBarReaderNoGridHelper(Composite parent,String threadPrefix)
	{
		// The 15x15 GridData keeps the control small, and being invisible means no capture happens
		// until activateCaptureMode.
		captureControl = new Composite(parent, SWT.NONE);
		captureControl.setFont(ApplicationConfigurations.FONT_SMALL);
		captureControl.setBackground(GUIHelper.COLOR_LIGHT_GREEN);
		captureControl.setData("Capturador de teclas");
		GridData gd = new GridData();
		gd.heightHint = 15;
		gd.widthHint = 15;
		captureControl.setLayoutData(gd);
		captureControl.setVisible(false);
		this.threadPrefix = threadPrefix;
	}
	
	/*******************************************************************************/
	/********************************* PUBLIC ********************************/
	/* *****************************************************************************/

	public void appendData(String data){
		// codeKeyListener has to exist already, and it is first created inside setInsertCodeMode.
		codeKeyListener.getBufferedInputData().append(data);
		logger.debug("Data appended: " + data);
	}
	
	public void dispose(){
		if ((captureControl != null) && (!captureControl.isDisposed())){
			captureControl.dispose();
		}
	}

	public boolean isCapturing(){
		logger.debug("FTPosCodeBarReaderNoGridHelper.captureControl.visible="+captureControl.isVisible());
		return captureControl.isVisible();
	}
	
	/**
	 * Activa la captura de código de barras en el control de captura
	 */
	public boolean activateCaptureMode()
	{
		return setInsertCodeMode( true );
	}

	/**
	 * Desactiva la captura de código de barras en el control de captura
	 */
	public boolean deactivateCaptureMode()
	{		
		return setInsertCodeMode( false );
	}

	/**
	 * Configura el modo de insercion en el control de captura
	 * 
	 * @param active
	 *            indica si se prende o se apaga el modo de insercion
	 */
	private boolean setInsertCodeMode( final boolean active )
	{
		// A second activation while visible only moves focus back and returns false, so the
		// current listener and its buffered input are kept.
		if (active && isCapturing()){
			logger.debug("FTPosCodeBarReaderNoGridHelper.setInsertCodeMode("+active+") ignored!");
			logger.debug("FTPosCodeBarReaderNoGridHelper.captureControl focused.setFocus()!");
			captureControl.setFocus();
			return false;
		}
		logger.debug("FTPosCodeBarReaderNoGridHelper.setInsertCodeMode("+active+")");
		// syncExec runs the widget changes on the UI thread and waits, so the mode has switched
		// when this returns true.
		Display.getDefault().syncExec(new Runnable() {
			
			@Override
			public void run() {
				if ( active )
				{
					// Disposing the old listener before attaching a new one stops stale partial
					// input from leaking into the next read.
					if ( codeKeyListener != null ){
						captureControl.removeKeyListener(codeKeyListener);
						codeKeyListener.dispose();
						codeKeyListener = null;
					}
					captureControl.setVisible( true );
					logger.debug("FTPosCodeBarReaderNoGridHelper.captureControl.setVisible(true) focused!");
					captureControl.setFocus();
					captureControl.addKeyListener( getCodeKeyListener( threadPrefix ) );
				}
				else
				{
					captureControl.setVisible( false );
					logger.debug("FTPosCodeBarReaderNoGridHelper.captureControl.setVisible(false)");
					// The listener stays in the field after removal, so a later appendData or
					// activation still finds it.
					captureControl.removeKeyListener( getCodeKeyListener( threadPrefix ) );

				}								
			}
		});
						
		return true;
	}

	/**
	 * Obtiene el key listener para capturar el código de barras
	 * 
	 * @return el key listener
	 */
	private DatamatrixKeyListener getCodeKeyListener( String threadPrefix )
	{
		if ( codeKeyListener == null )
		{
			codeKeyListener = 
					new DatamatrixKeyListener(
							new IDatamatrixReaderCallback() {
								
								@Override
								public void failed(String data) {
									logger.debug("FTPosCodeBarReaderNoGridHelper.KeyListener.failed(data="+data+")");
									// On failure capture is turned off first, and the raw data is
									// still sent through readPendingCode as a plain code.
									setInsertCodeMode( false );
									pendingCode = data;
									readPendingCode();
								}
								
								@Override
								public void done(String data) {
									logger.trace("Se leyó código de barras: " + data );
									logger.debug("FTPosCodeBarReaderNoGridHelper.KeyListener.done(data="+data+")");
									pendingCode = data;
									readPendingCode();
								}
								
								@Override
								public void done(DatosTrazabilidad data) {
									logger.trace("Se leyó código de barras (datamatrix): " + data );
									logger.debug("FTPosCodeBarReaderNoGridHelper.KeyListener.done(data="+data+")");
									pendingTZData = data;
									readPendingCode();		
								}
							}
							,threadPrefix);
		}
		return codeKeyListener;
	}

	public void readPendingCode()
	{	
		// Dropped calls lose nothing, because the job reads the pending fields when it runs and
		// not when it is scheduled.
		if (uiJob != null){
			logger.debug("FTPosCodeBarReaderNoGridHelper.readPendingCode ignored! Job already active");
			return;
		}
		logger.debug("FTPosCodeBarReaderNoGridHelper.readPendingCode");
		uiJob = new UIJob("Wait") {
			
			@Override
			public IStatus runInUIThread(IProgressMonitor monitor) {
				monitor.beginTask("wait", IProgressMonitor.UNKNOWN);
					logger.debug("FTPosCodeBarReaderNoGridHelper.UIJob.runInUIThread");
					boolean hasPendingData = hasPendingData();
					logger.debug("hasPendingData="+hasPendingData);
					if (hasPendingData){
						// finishCapture clears both fields, so if a code and traceability data are
						// both pending, tzData read below is null and only the code is delivered.
						String newValue = pendingCode;
						if (StringUtils.isNotBlank(newValue)){
							logger.debug("FTPosCodeBarReaderNoGridHelper.storeReadCodeInRow(row,val="+newValue+")");
							finishCapture(newValue);
							fireChangeEvent(newValue);
						}
						DatosTrazabilidad tzData =  pendingTZData;
						if (tzData != null){
							// storeReadCode gets the first value even for invalid data, but the
							// change event fires only when isValid is true.
							String tzFirstValue = tzData.getFirstValue();
							logger.debug("FTPosCodeBarReaderNoGridHelper.storeReadCodeInRow(row,tz="+tzFirstValue+")");
							finishCapture(tzFirstValue);
							if (tzData.isValid()){
								fireChangeEvent(tzData);
							}
						}
					} else {
						logger.debug("FTPosCodeBarReaderNoGridHelper.storeReadCodeInRow(null)");
						// With nothing pending, storeReadCode(null) still runs and capture is
						// switched off.
						finishCapture(null);
					}
				monitor.done();
				// Reset at the end so that the next readPendingCode can schedule a new job.
				uiJob = null;
				logger.debug("FTPosCodeBarReaderNoGridHelper.UIJob finished!");
				return Status.OK_STATUS;
			}

		};
		uiJob.schedule();		
		logger.debug("FTPosCodeBarReaderNoGridHelper.UIJob(Wait) scheduled");
	}
	
	protected abstract void storeReadCode(String code);
	
	protected abstract void fireChangeEvent(String code);
	
	protected abstract void fireChangeEvent(DatosTrazabilidad code);
	
	public boolean hasPendingData(){
		// A code made only of whitespace counts as no data.
		if (StringUtils.isNotBlank(pendingCode) || (pendingTZData != null)){
			return true;
		}
		return false;
	}           
	
	private void finishCapture(String newValue){
		// The value is stored before the pending fields are cleared, and deactivation comes last
		// so the key listener is removed only after the read is handled.
		storeReadCode(newValue);
		pendingCode = null;
		pendingTZData = null;
		logger.debug("FTPosCodeBarReaderNoGridHelper pending data deleted");
		deactivateCaptureMode();
	}
}
