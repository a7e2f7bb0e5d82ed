/*
 * Modal OK/Cancel dialog that collects settings for updating a suggested restock: a processing
 * date and four check boxes whose initial states come from the Parametro manager. The date is
 * prefilled from the last stored processing date, or from today minus a fixed number of days, and
 * the date control is disabled. okPressed copies the widget values into plain fields before the
 * dialog closes, and the getters expose them to the caller afterwards. Buttons other than OK,
 * Cancel and No go to an empty handler.
 */
package com.brinovik.ftpos.plugin.compras.views;

import com.ia.wf.forms.MessagesManager;
import com.brinovik.common.utils.DateUtils;
import com.brinovik.ftpos.commons.controls.FTPosDate;
import com.brinovik.ftpos.commons.dialog.AbstractOkNoCancelFTPosDialog;
import com.brinovik.ftpos.commons.dialog.OptionDialog;
import com.brinovik.ftpos.parametro.Parametro;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class ConfiguracionReposicionSugeridaDialog extends
		AbstractOkNoCancelFTPosDialog {
	
	
	/**
	 * Day offsets added to today: -10 when no previous processing date is stored, -30 when the
	 * stored date is more than 30 days old.
	 */
	public Integer DEFAULT_DIAS_PREVIOS = -10; 
	public Integer DEFAULT_DIAS_MAXIMO = -30;
	
	/**
	 * These result fields stay null until OK succeeds, so the getters return null after a cancel.
	 */
	private Date fechaProcesamiento;
	private FTPosDate calendarProcesamiento;
	
	private Button btnUsarStockPend;
	private Button btnIgnorarEditados;
	private Button btnUnificarRenglones;
	private Button btnEliminarSinReposicion;
	
	private Boolean usarStockPendiente;
	private Boolean ignorarEditados;
	private Boolean unificarRenglones;
	private Boolean eliminarSinReposicion;
	
	public ConfiguracionReposicionSugeridaDialog(Shell parentShell) {
		super(parentShell);
	}
	
	
	@Override
	protected void createDialogAreaControls(Composite parent) {
		getShell().setText(MessagesManager.tra("@@com.brinovik.ftpos.plugin.compras.ps.actualizar.titulo"));
		
		// The outer single-column grid holds the question label above a two-column grid of label
		// and control pairs.
		GridLayout gridLayout = new GridLayout(1, false);
		parent.setLayout(gridLayout);
		
		Label lblPregunta = new Label(parent, SWT.NONE);
		lblPregunta.setText(MessagesManager.tra("@@com.brinovik.ftpos.plugin.compras.ps.actualizar.consulta"));
		
		// Width and height hints reused by every label cell and control cell in the two-column
		// grid.
		int widthLabel = 340; int heightLabel = 20;
		int widthCompenent = 100; int heightCompenent = heightLabel;
		
		Composite composite_FGen = new Composite(parent, SWT.NONE);
		GridLayout gl = new GridLayout(2, false);
		composite_FGen.setLayout(gl);
		
		Label lblFechaActualizacion = new Label (composite_FGen, SWT.NONE);
		lblFechaActualizacion.setText(MessagesManager
				.tra("@@com.brinovik.ftpos.plugin.compras.ps.actualizar.fecha_procesamiento"));
		GridData gdlblFechaActualizacion = new GridData(
				SWT.LEFT, SWT.CENTER, false, false);
		gdlblFechaActualizacion.widthHint = widthLabel;
		gdlblFechaActualizacion.heightHint = heightLabel;
		GridData gdlblFechaActualizacionComp = new GridData(
				SWT.LEFT, SWT.CENTER, false, false);
		gdlblFechaActualizacionComp.widthHint = widthCompenent;
		// The date control gets 15 pixels more height than the check boxes.
		gdlblFechaActualizacionComp.heightHint = heightCompenent + 15;
		lblFechaActualizacion.setLayoutData(gdlblFechaActualizacion);
		obtenerFechaProcesamiento(composite_FGen, gdlblFechaActualizacionComp);
		
		Label lblUsarStockPend = new Label(composite_FGen, SWT.NONE);
		lblUsarStockPend.setText(MessagesManager
				.tra("@@com.brinovik.ftpos.plugin.compras.ps.actualizar.usarStockPend"));
		GridData gdlblUsarStockPend = new GridData (
				SWT.LEFT, SWT.CENTER, false, false);
		gdlblUsarStockPend.widthHint = widthLabel;
		gdlblUsarStockPend.heightHint = heightLabel;
		lblUsarStockPend.setLayoutData(gdlblUsarStockPend);
		btnUsarStockPend = new Button(composite_FGen, SWT.CHECK);

		// Each check box starts from the stored parameter rather than from a value the caller
		// passes in.
		boolean usarStockPendienteDefault = Parametro.getManagerInstance()
				.tenerCuentaStockPendiente();
		btnUsarStockPend.setSelection(usarStockPendienteDefault);
		GridData gdbtnUsarStockPend = new GridData(
				SWT.CENTER, SWT.CENTER, false, false);
		gdbtnUsarStockPend.widthHint = widthCompenent;
		gdbtnUsarStockPend.heightHint = heightCompenent;
		btnUsarStockPend.setLayoutData(gdbtnUsarStockPend);
		
		Label lblIgnorarEditados = new Label(composite_FGen, SWT.NONE);
		lblIgnorarEditados.setText(MessagesManager
				.tra("@@com.brinovik.ftpos.plugin.compras.ps.actualizar.ignorarEditados"));
		GridData gdlblIgnorarEditados = new GridData ( 
				SWT.LEFT, SWT.CENTER, false, false);
		gdlblIgnorarEditados.widthHint = widthLabel;
		gdlblIgnorarEditados.heightHint = heightLabel;
		lblIgnorarEditados.setLayoutData(gdlblIgnorarEditados);
		btnIgnorarEditados = new Button(composite_FGen, SWT.CHECK);
		boolean ignorarEditadosDefault = Parametro.getManagerInstance()
				.ignorarEditados();
		btnIgnorarEditados.setSelection(ignorarEditadosDefault);
		GridData gdbtnIgnorarEditados = new GridData(
				SWT.CENTER, SWT.CENTER, false, false);
		gdbtnIgnorarEditados.widthHint = widthCompenent;
		gdbtnIgnorarEditados.heightHint = heightCompenent;
		btnIgnorarEditados.setLayoutData(gdbtnIgnorarEditados);
		
		Label lblUnificarRenglones = new Label(composite_FGen, SWT.NONE);
		lblUnificarRenglones.setText(MessagesManager
				.tra("@@com.brinovik.ftpos.plugin.compras.ps.actualizar.unificarProductos"));
		GridData gdUnificarRenglones = new GridData (
				SWT.LEFT, SWT.CENTER, false, false);
		gdUnificarRenglones.widthHint = widthLabel;
		gdUnificarRenglones.heightHint = heightLabel;
		lblUnificarRenglones.setLayoutData(gdUnificarRenglones);
		btnUnificarRenglones = new Button(composite_FGen, SWT.CHECK);
		boolean unificarProductosDefault = Parametro.getManagerInstance()
				.unificarRenglonesMismoProducto();
		btnUnificarRenglones.setSelection(unificarProductosDefault);
		GridData gdbtnUnificarRenglones = new GridData(
				SWT.CENTER, SWT.CENTER, true, true);
		gdbtnUnificarRenglones.widthHint = widthCompenent;
		gdbtnUnificarRenglones.heightHint = heightCompenent;
		btnUnificarRenglones.setLayoutData(gdbtnUnificarRenglones);

		Label lblEliminarSinReposicion = new Label(composite_FGen, SWT.NONE);
		lblEliminarSinReposicion.setText(MessagesManager
				.tra("@@com.brinovik.ftpos.plugin.compras.ps.actualizar.eliminarSinReposicion"));
		GridData gdlblEliminarSinReposicion = new GridData (
				SWT.LEFT, SWT.CENTER, false, false);
		gdlblEliminarSinReposicion.widthHint = widthLabel;
		gdlblEliminarSinReposicion.heightHint = heightLabel;
		lblEliminarSinReposicion.setLayoutData(gdlblEliminarSinReposicion);
		btnEliminarSinReposicion = new Button(composite_FGen, SWT.CHECK);
		boolean eliminarSinReposicionDefault = Parametro
				.getManagerInstance().eliminarRenglonesSinReposicion();
		btnEliminarSinReposicion.setSelection(
				eliminarSinReposicionDefault);
		GridData gdbtnEliminarSinReposicion = new GridData(
				SWT.CENTER, SWT.CENTER, true, true);
		gdbtnEliminarSinReposicion.widthHint = widthCompenent;
		gdbtnEliminarSinReposicion.heightHint = heightCompenent;
		btnEliminarSinReposicion.setLayoutData(gdbtnEliminarSinReposicion);
		// A hidden check box that still takes one cell of the two-column grid.
		Button btnInvisible = new Button(composite_FGen, SWT.CHECK);
		btnInvisible.setVisible(false);
	}

	/**
	 * Builds the disabled date control and preselects it. Example: a last processing 12 days ago
	 * is shown as that date; 45 days ago gives today minus 30 days; none stored gives today minus
	 * 10 days. The computed dates keep the current time of day, since they are cloned from now.
	 */
	private void obtenerFechaProcesamiento(Composite composite_FGen, GridData component) {
		calendarProcesamiento = new FTPosDate(composite_FGen);
		GregorianCalendar ahora = new GregorianCalendar();
		GregorianCalendar haceXdias = null;
		Calendar ultimoProcesamientoPar = Parametro.getManagerInstance()
			.getUltimaFechaProcesamientoPS();
		
		if(ultimoProcesamientoPar!= null){
			long dias = DateUtils.calcularDistanciaEnDias(
					ultimoProcesamientoPar, Calendar.getInstance());
			if(dias <= 30){
				// The stored Calendar is used directly and is cast to GregorianCalendar.
				haceXdias  = (GregorianCalendar) ultimoProcesamientoPar;
			} else {
				haceXdias  = (GregorianCalendar) ahora.clone();
				haceXdias.add(GregorianCalendar.DATE, DEFAULT_DIAS_MAXIMO);
			}
		} else {
			haceXdias  = (GregorianCalendar) ahora.clone();
			haceXdias.add(GregorianCalendar.DATE, DEFAULT_DIAS_PREVIOS);
		}
		
		calendarProcesamiento.setSelection(haceXdias.getTime());
		calendarProcesamiento.setLayoutData(component);
		// Disabled, so the user cannot change the preselected date.
		calendarProcesamiento.setEnabled(false);
	}
	
	/**
	 * Empty, so custom button ids routed here by buttonPressed have no effect.
	 */
	@Override
	protected void resolveCustomButtonPressed(int buttonId) {
		
	}
	
	@Override
	protected void createCustomButtonsForButtonBar(Composite parent) {
		
	}
	
    @Override
    protected void createButtonsForButtonBar(Composite buttonBar)
    {
        super.createButtonsForButtonBar(buttonBar);
    }
    
    @Override
    protected void cancelPressed() {
    	super.cancelPressed();
    }
    
	@Override
	protected void okPressed() {
		// With no date selected, a warning is shown and the dialog stays open.
		if (calendarProcesamiento.getSelection() == null)	{
			OptionDialog.openWarning(getShell(),
					MessagesManager.tra("@@com.brinovik.ftpos.plugin.compras.ps.actualizar.titulo"),
					MessagesManager.tra("@@com.brinovik.ftpos.plugin.compras.ps.actualizar.error_parametro"));
			return;
		}
		// Widget states are read before super.okPressed(), because JFace closes the dialog and
		// disposes its widgets there.
		fechaProcesamiento = calendarProcesamiento.getSelection();
		usarStockPendiente = btnUsarStockPend.getSelection();
		ignorarEditados = btnIgnorarEditados.getSelection();
		unificarRenglones = btnUnificarRenglones.getSelection();
		eliminarSinReposicion = btnEliminarSinReposicion.getSelection();
		super.okPressed();
	}
    
	@Override
	protected void buttonPressed(int buttonId) {
		// Only OK, Cancel and No reach the standard JFace handling; every other id goes to the
		// custom handler.
		if(IDialogConstants.CANCEL_ID == buttonId
				|| IDialogConstants.OK_ID == buttonId
				|| IDialogConstants.NO_ID == buttonId) {
			super.buttonPressed(buttonId);
		} else {
			resolveCustomButtonPressed(buttonId);
		}
	}
	
	
	public Date getFechaProcesamiento() {
		return fechaProcesamiento;
	}
	public Boolean getUsarStockPendiente() {
		return usarStockPendiente;
	}
	public Boolean getIgnorarEditados() {
		return ignorarEditados;
	}
	public Boolean getUnificarRenglones() {
		return unificarRenglones;
	}
	public Boolean getEliminarSinReposicion() {
		return eliminarSinReposicion;
	}	
}
