/*
 * Shows a purchase claim for the user to mark as informed. It is built as an OK/Cancel dialog with
 * two groups: read-only fields for supplier, claim type, issue date and total, then an editable
 * "informado" checkbox and a multi-line observations box. createDialogAreaControls reads the claim
 * passed to the public constructor and builds each row through the two private helpers. okPressed
 * accepts only when the checkbox is ticked, and copies the widget values into plain fields.
 * Callers read those fields through the getters after the dialog has closed.
 */
package com.brinovik.ftpos.plugin.compras.views;

import com.ia.wf.forms.MessagesManager;
import com.brinovik.ftpos.commons.dialog.AbstractOkCancelOnlyFTPosDialog;
import com.brinovik.ftpos.commons.dialog.OptionDialog;
import com.brinovik.ftpos.valores.modelo.Valor;

import java.text.SimpleDateFormat;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Ventana para mostrar y editar campos del reclamo a informar.
 * 
 */
public class InformarReclamoDialog extends AbstractOkCancelOnlyFTPosDialog{
	
	/**
	 * Source of every value shown. createDialogAreaControls dereferences it together with its
	 * entity, sub-type, issue date and principal amount, so all of these must be non-null before
	 * the dialog is created.
	 */
	private Valor reclamo = null;	
	private Button checkInf;
	private Text observacion;
	/**
	 * The three result fields keep these defaults unless OK is accepted. After a cancel,
	 * getConfirmado and getInformado return false and getObservacion returns an empty string.
	 */
	private Boolean confirmado = false;
	private Boolean informado = false;
	private String observaciones = "";
	
	/**
	 * Constructor
	 * 
	 * @param parentShell
	 * @param reclamo: Valor reclamo con todos los detalles a mostrar en la ventana.
	 */
	public InformarReclamoDialog(Shell parentShell, Valor reclamo) {
		super(parentShell);
		this.reclamo = reclamo;
	}
	
	protected InformarReclamoDialog(Shell parentShell){
		super(parentShell);
	}

	protected void createDialogAreaControls(Composite parent) {
		getShell().setText(MessagesManager.tra("@@com.brinovik.ftpos.plugin.compras.reclamos.titulo.informar_reclamo"));
		GridLayout gridLayout = new GridLayout(1, true);
		gridLayout.marginWidth = 5;
        gridLayout.marginHeight = 5;
		parent.setLayout(gridLayout);
		
		//Detalle del reclamo:
		Group grupoDetalle = new Group(parent, SWT.SHADOW_ETCHED_IN);
		grupoDetalle.setText(MessagesManager.tra("@@Detalle").toUpperCase());
		grupoDetalle.setLayout(new GridLayout(2, false));
		grupoDetalle.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1));
		
		createTextComponent(grupoDetalle, MessagesManager.tra("@@com.brinovik.ftpos.commons.gridrows.Proveedor"), reclamo.getEntidad().getNombre(), false, false);
		createTextComponent(grupoDetalle, MessagesManager.tra("@@com.brinovik.ftpos.plugin.compras.reclamos.tipo_reclamo"), reclamo.getSubTipoValor().getDescripcion(), false, false);
		// Shows the issue date as a two-digit day and month followed by a four-digit year,
		// separated by slashes.
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
		createTextComponent(grupoDetalle, MessagesManager.tra("@@com.brinovik.ftpos.commons.gridrows.FechaEmision"), sdf.format(reclamo.getFechaEmision().getTime()), false, false);
		createTextComponent(grupoDetalle, MessagesManager.tra("@@com.brinovik.ftpos.plugin.compras.reclamos.importe_total"), reclamo.getMontoPrincipal().toString(), false, false);
		
		//Informar reclamo:
		Group grupoInformar = new Group(parent, SWT.SHADOW_ETCHED_IN);
		grupoInformar.setText(MessagesManager.tra("@@com.brinovik.ftpos.plugin.compras.reclamos.informar_reclamo").toUpperCase());
		grupoInformar.setLayout(new GridLayout(2, false));
		grupoInformar.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1));
		
		// The checkbox starts from getDiferido(), and a null value is treated as unchecked.
		checkInf = createCheckboxComponent(grupoInformar, MessagesManager.tra("@@com.brinovik.ftpos.plugin.compras.reclamos.informado"), 
				reclamo.getDiferido() != null && reclamo.getDiferido(), true);
		// A claim with null observations shows an empty box, so getText later returns "" rather
		// than null.
		observacion = createTextComponent(grupoInformar, MessagesManager.tra("@@com.brinovik.ftpos.Observaciones"), 
				reclamo.getObservaciones() != null ? reclamo.getObservaciones() : "", true, true);
		
	}
	
	/**
	 * Adds a label of width 120 and a Text of width 260 as one row of a two-column group. Enabled
	 * texts get a border and stay editable. Disabled ones have no border and are disabled, so the
	 * detail values can't be changed. With multi, the text wraps, gets a vertical scrollbar and is
	 * three lines tall. The Text is returned so the caller can read it later.
	 */
	private Text createTextComponent(Group grupo, String labelTxt, String txtContent, Boolean enabled, Boolean multi){
		GridData labelsGD = new GridData(SWT.LEFT, SWT.TOP, false, false);
		labelsGD.widthHint = 120;
		GridData componentGD = new GridData(SWT.FILL,SWT.CENTER,true,false);
		componentGD.widthHint = 260;

		Label label = new Label(grupo, SWT.NONE);
		label.setText(labelTxt);
		label.setLayoutData(labelsGD);

		Text text = null;
		if (enabled) {
			if (multi){
				text = new Text(grupo, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
				// The height is set after the Text is created because getLineHeight needs the
				// widget's font.
				componentGD.heightHint = text.getLineHeight() * 3;
			}
			else
				text = new Text(grupo, SWT.BORDER);
		} else {
			if (multi){
				text = new Text(grupo, SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
				componentGD.heightHint = text.getLineHeight() * 3;
			}
			else
				text = new Text(grupo, SWT.NONE);
		 	text.setEnabled(false);
		}

		text.setText(txtContent);
		text.setLayoutData(componentGD);
		
		return text;
	}
	
	/**
	 * Adds a label of width 120 and a checkbox in the next column. checkValue is unboxed by
	 * setSelection, so it must not be null.
	 */
	private Button createCheckboxComponent(Group grupo, String labelTxt, Boolean checkValue, Boolean enabled){
		GridData labels = new GridData(SWT.LEFT, SWT.TOP, false, false, 1, 1);
		labels.widthHint = 120;

		Label label = new Label(grupo, SWT.NONE);
		label.setText(labelTxt);
		label.setLayoutData(labels);
		Button check = new Button(grupo, SWT.CHECK);
		if (!enabled)
			check.setEnabled(false);
		check.setSelection(checkValue);
		check.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true,false, 1, 1));
		
		return check;
	}	
	
	public Boolean getInformado(){
		return informado;
	}
	
	public String getObservacion(){
		return observaciones;
	}
	
	public Boolean getConfirmado(){
		return confirmado;
	}
	
	@Override
	protected void okPressed(){
		// When the box is unchecked, a warning is shown and super.okPressed is skipped, so the
		// dialog stays open. As a result, confirmado is true only when informado is true.
		if (!checkInf.getSelection()){
			OptionDialog.openWarning(getShell(), MessagesManager.tra("@@com.brinovik.ftpos.plugin.compras.reclamos.informar_reclamo"), 
					MessagesManager.tra("Marque el reclamo como Informado para continuar con la operación."));
		}
		else {
			confirmado = true;
			informado = checkInf.getSelection();
			// The text is copied before super.okPressed closes the dialog and disposes its
			// widgets; reading it afterwards would fail.
			observaciones = observacion.getText();
			super.okPressed();
		}
	}
	
	@Override
	protected void cancelPressed(){
		// Closes without touching the result fields, so callers see confirmado as false.
		close();
	} 
	
	@Override
	public boolean close(){ 
		return super.close();
	}	

}
