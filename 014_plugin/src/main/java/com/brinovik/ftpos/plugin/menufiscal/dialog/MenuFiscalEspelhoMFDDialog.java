/*
 * Builds and handles an SWT dialog that asks ECFController for an Espelho MFD over either a date
 * range or a Redução Z counter range. createDialogAreaControls lays out a filter group with two
 * radio buttons, each followed by a start and an end text field, and puts both action buttons in
 * the dialog area, leaving the button bar empty. Any radio selection calls enableFilterFields, so
 * only the chosen pair of fields can be edited. buttonPressed closes the dialog on id 100; on id
 * 101 it checks the dates, calls gerarEspelhoMFD and reports the result through NotifierDialog.
 */
package com.brinovik.ftpos.plugin.menufiscal.dialog;

import com.brinovik.ftpos.commons.controls.FTPosButton;
import com.brinovik.ftpos.commons.dialog.AbstractFTPosDialog;
import com.brinovik.ftpos.commons.listener.TextFieldListener;
import com.brinovik.ftpos.commons.notifier.NotificationType;
import com.brinovik.ftpos.commons.notifier.NotifierDialog;
import com.brinovik.ftpos.spool.impl.pafecf.ECFController;
import com.brinovik.ftpos.spool.manager.IDispositivoManager;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.Dispositivo;
import com.brinovik.ftweb.spool.TipoDispositivo;
import com.brinovik.ftweb.spool.TipoImpresion;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog do menu para geracao do Espelho MFD.
 * 
 * Baseado na classe AbstractFTPosDialog.
 * 
 * Gera o espelho num determinado periodo, 
 * iniciando num dia/mes/ano especificado ate outro dia/mes/ano ou iniciando num CRZ especificado ate outro CRZ especificado.
 * 
 */
public class MenuFiscalEspelhoMFDDialog extends AbstractFTPosDialog{

	private FTPosButton cancelar;
	
	private FTPosButton gerar;
	
	private TipoImpresion impresion;

	private Dispositivo dispositivo;

	// Dispositivo Manager
	private IDispositivoManager dispositivoManager;

	private TipoDispositivo tipoDispositivo;
	
	private Button outputArquivo;
	private Group filterGroup;
	private Button outputData;
	private Text dataInicio;
	private Text dataFim;
	private Button outputCRZ;
	private Text crzFim;
	private Text crzInicio;
	private Label dataInicialLabel;
	private Label dataFinalLabel;
	private Label crzInicialLabel;
	private Label crzFinalLabel;
	
	/**
	 * SimpleDateFormat is set to strict parsing in the constructor, so an out-of-range day such
	 * as 32 in January fails instead of rolling into the next month. It is only used from the UI
	 * thread.
	 */
	private final SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
	
	public MenuFiscalEspelhoMFDDialog(Shell parentShell) {
		super(parentShell);
		sdf.setLenient(false);
	}

	public void init() {	
	}

	/**
	 * Cria os controles da area do dialog.
	 */
	@Override
	protected void createDialogAreaControls(Composite composite) {		
		getShell().setText("Espelho MFD");
		
		//Group do filtro
		GridData filterGroupGD = new GridData();
		filterGroupGD.verticalAlignment = GridData.BEGINNING;
		// Spanning two columns makes the group fill a whole row of the composite's two-column
		// GridLayout, which is set at the end of this method.
		filterGroupGD.horizontalSpan = 2;
		filterGroupGD.horizontalAlignment = SWT.CENTER;
		filterGroup = new Group(composite, SWT.SHADOW_IN); 
		filterGroup.setText("Filtro");
		filterGroup.setLayoutData(filterGroupGD);
		// Each row inside the group is a label followed by its text field; the radio buttons use a
		// span of 2 so they take a row of their own.
		filterGroup.setLayout(new GridLayout(2, false));
		
		//Inicializacao dos controles do Group do filtro
		GridData outputDataGD = new GridData();
		outputDataGD.horizontalSpan = 2;
		outputData = new Button(filterGroup, SWT.RADIO);
		outputData.setLayoutData(outputDataGD);
		outputData.setText("Data");
		
		
		GridData dataInicialLabelGD = new GridData();
		dataInicialLabelGD.horizontalIndent = 10;
		dataInicialLabel = new Label(filterGroup, SWT.NONE);
		dataInicialLabel.setLayoutData(dataInicialLabelGD);
		dataInicialLabel.setText("Data Inicial:");
		
		
		dataInicio = new Text(filterGroup, SWT.BORDER | SWT.SINGLE);
		dataInicio.setTextLimit(10);
		// If the user leaves this placeholder unchanged, the strict sdf cannot parse it, and Gerar
		// shows the invalid-date message.
		dataInicio.setText ("dd/mm/aaaa"); 
		
		
		GridData dataFinalLabelGD = new GridData();
		dataFinalLabelGD.horizontalIndent = 10;
		dataFinalLabel = new Label(filterGroup, SWT.NONE);
		dataFinalLabel.setLayoutData(dataFinalLabelGD);
		dataFinalLabel.setText("Data Final:");
		
		
		
		dataFim = new Text(filterGroup, SWT.BORDER | SWT.SINGLE);
		dataFim.setTextLimit(10);
		dataFim.setText ("dd/mm/aaaa"); 
		
		
		
		
		GridData outputCRZGD = new GridData();
		outputCRZGD.horizontalSpan = 2;
		outputCRZ = new Button(filterGroup, SWT.RADIO);
		outputCRZ.setLayoutData(outputCRZGD);
		outputCRZ.setText("Contador de Redu"+'\u00e7'+'\u00e3'+"o Z");
		
		
		GridData crzInicialLabelGD = new GridData();
		crzInicialLabelGD.horizontalIndent = 10;
		crzInicialLabel = new Label(filterGroup, SWT.NONE);
		crzInicialLabel.setLayoutData(crzInicialLabelGD);
		crzInicialLabel.setText("COO Inicial :");
		
		
		crzInicio = new Text(filterGroup, SWT.BORDER | SWT.SINGLE);
		// A limit of 4 matches the four-character "####" mask and the "0000" default.
		crzInicio.setTextLimit(4);
		crzInicio.setText("0000");
		
		
		GridData crzFinalLabelGD = new GridData();
		crzFinalLabelGD.horizontalIndent = 10;
		crzFinalLabel = new Label(filterGroup, SWT.NONE);
		crzFinalLabel.setLayoutData(crzFinalLabelGD);
		crzFinalLabel.setText("COO Final :");
		
		
		crzFim = new Text(filterGroup, SWT.BORDER | SWT.SINGLE);
		crzFim.setTextLimit(4);
		crzFim.setText("0000");
		
		//Botoes
		cancelar = super.createFTPosButton(composite, 100, "Cancelar", "cA", SWT.CTRL, 97);
		
		// buttonPressed switches on ids 100 and 101, so any change to these ids must also be made
		// in its case labels.
		gerar = super.createFTPosButton(composite, 101, "Gerar", "cB",	SWT.CTRL, 98);
		
		// Listener para os radio buttons do filtro
		Listener selectionListener = new Listener() {
		
			@Override
			public void handleEvent(Event event) {
				enableFilterFields();
				
			}
			
		};
		// Each listener is built from a mask and the same placeholder text its fields start with,
		// and one instance is shared by both fields of a pair.
		TextFieldListener mascaraData = new TextFieldListener("##/##/####", "dd/mm/aaaa");
		TextFieldListener mascaraCOO = new TextFieldListener("####", "0000");
		
		outputData.addListener(SWT.Selection, selectionListener);
		outputCRZ.addListener(SWT.Selection, selectionListener);
		
		// In SWT, setting a selection from code fires no Selection event. enableFilterFields is
		// therefore called directly, or both field pairs would stay enabled until the first click.
		outputData.setSelection(true);
		enableFilterFields();
		
		dataInicio.addVerifyListener(mascaraData);
		dataInicio.addFocusListener(mascaraData);
		dataFim.addVerifyListener(mascaraData);
		dataFim.addFocusListener(mascaraData);
		
		crzInicio.addVerifyListener(mascaraCOO);
		crzInicio.addFocusListener(mascaraCOO);
		crzFim.addVerifyListener(mascaraCOO);
		crzFim.addFocusListener(mascaraCOO);

		GridLayout layout = new GridLayout(2, false);
		// The layout is assigned after every child exists, and GridLayout places the children in
		// the order they were created.
		composite.setLayout(layout);

	}

	@Override
	protected Control createContents(Composite parent) {
		Control control = super.createContents(parent);
		
		return control;
	}

	@Override
	protected void buttonPressed(int buttonId) {	
		
		switch (buttonId) {
		case 100:
			close();
			break;
		case 101:
			boolean sucesso = false;
			// In CRZ mode both texts go to the controller exactly as typed. This dialog does no
			// parsing or ordering check, so the default "0000" to "0000" is passed as is.
			if (outputCRZ.getSelection()){
				sucesso = ECFController.getInstance().gerarEspelhoMFD(crzInicio.getText(), crzFim.getText());				
			}
			else {
				Calendar dataInicial = Calendar.getInstance();
				Calendar dataFinal = Calendar.getInstance();
				// Both parses share one try. A failure on either field, including an untouched
				// "dd/mm/aaaa", shows the error and returns with the dialog still open.
				try {
					dataInicial.setTime(sdf.parse(dataInicio.getText()));
					dataFinal.setTime(sdf.parse(dataFim.getText()));
					// after() is strict, so a start equal to the end is accepted and a single-day
					// range is allowed.
					if(dataInicial.after(dataFinal)){
						NotifierDialog.notify("Erro", "Data final deve ser posterior " + '\u00e0' + " inicial!", NotificationType.ERROR);
						return;
					}
				} catch (Exception e) {
					NotifierDialog.notify("Erro", "Data inv"+'\u00e1'+"lida.", NotificationType.ERROR);
					return;
				}
				sucesso = ECFController.getInstance().gerarEspelhoMFD(dataInicial, dataFinal);
			}
			// The dialog stays open whether the call succeeds or fails; only id 100 closes it.
			if (sucesso)
				NotifierDialog.notify("Sucesso", "Relat"+'\u00f3'+"rio emitido com sucesso!", NotificationType.INFO);
			else
				if(outputArquivo == null || outputArquivo.getSelection())
					NotifierDialog.notify("Erro", "Falha ao emitir relat"+'\u00f3'+"rio.", NotificationType.ERROR);
			break;
		}

	}

	// Os botoes sao criados junto com os controles da area do dialog
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
	}
	
	private void enableFilterFields(){
		if(outputData.getSelection()){
			crzInicio.setEnabled(false);
			crzFim.setEnabled(false);
			dataInicio.setEnabled(true);
			dataFim.setEnabled(true);
		}
		else{
			dataInicio.setEnabled(false);
			dataFim.setEnabled(false);
			crzInicio.setEnabled(true);
			crzFim.setEnabled(true);
		}
	}

}
