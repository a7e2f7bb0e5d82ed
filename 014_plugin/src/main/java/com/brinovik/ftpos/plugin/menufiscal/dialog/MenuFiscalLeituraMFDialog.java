/*
 * Builds and handles an SWT dialog for the Leitura da Memória Fiscal. It lets the user choose the
 * output (printing on the ECF or an electronic file), the reading type (completa or simples) and a
 * filter by date range or Redução Z counter range. One listener handles both the filter radios and
 * the reading-type radios: it sets which field pair is editable and copies the reading type into
 * leituraCompleta. On id 101, buttonPressed runs verificaCampos, parses the dates and chooses one
 * of four ECFController calls from leituraCompleta and the filter radio, passing the file-output
 * choice. The outcome is reported through NotifierDialog; for a file, the PAFECF path is shown
 * too.
 */
package com.brinovik.ftpos.plugin.menufiscal.dialog;

import com.brinovik.ftpos.commons.controls.FTPosButton;
import com.brinovik.ftpos.commons.controls.FTPosButtonBR;
import com.brinovik.ftpos.commons.dialog.AbstractFTPosDialog;
import com.brinovik.ftpos.commons.listener.TextFieldListener;
import com.brinovik.ftpos.commons.notifier.NotificationType;
import com.brinovik.ftpos.commons.notifier.NotifierDialog;
import com.brinovik.ftpos.spool.impl.pafecf.ECFController;
import com.brinovik.ftpos.spool.impl.pafecf.PAFECF;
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
 * Dialog de menu para Leitura da Memoria Fiscal
 * 
 * Baseado na classe AbstractFTPosDialog.
 * 
 * 
 */
public class MenuFiscalLeituraMFDialog extends AbstractFTPosDialog {

	private FTPosButton cancelar;
	
	private FTPosButton gerar;
	
	private TipoImpresion impresion;

	private Dispositivo dispositivo;

	// Dispositivo Manager
	private IDispositivoManager dispositivoManager;

	private TipoDispositivo tipoDispositivo;
	
	private Group outputGroup;
	private Group outputGroup2;
	
	private Button outputECF;
	/**
	 * This selection is passed as the last argument of every emitir call, and it also decides
	 * which success message is shown.
	 */
	private Button outputArquivo;
	private Button lmfc;
	private Button lmfs;
	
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
	 * Lenient parsing is turned off in the constructor, so day 30 in month 02 fails rather than
	 * rolling forward. Both verificaCampos and buttonPressed parse with this instance.
	 */
	private final SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
	
	/**
	 * Mirrors lmfc's selection. The shared listener rewrites it whenever any of the four radios
	 * fires, and the initial true matches lmfc being selected when the controls are built.
	 */
	private boolean leituraCompleta = true;
		
	public MenuFiscalLeituraMFDialog(Shell parentShell, boolean leituraCompleta) {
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
		getShell().setText("LMF");
		
		//Group do output
		GridData outputGroupGD = new GridData();
		outputGroupGD.verticalAlignment = GridData.BEGINNING;
		outputGroup = new Group(composite, SWT.SHADOW_IN); 
		outputGroup.setLayoutData(outputGroupGD);
		outputGroup.setText("Formato de Sa"+'\u00ed'+"da");
		// This group and outputGroup2 use one column, so their radio buttons stack vertically.
		outputGroup.setLayout(new GridLayout(1, false));

		outputECF = new Button(outputGroup ,SWT.RADIO);
		outputECF.setText("Emiss" + '\u00E3' + "o no ECF");

		outputArquivo = new Button(outputGroup ,SWT.RADIO);
		outputArquivo.setText("Gera" + '\u00E7' + "" + '\u00E3' + "o de arquivo eletr" + '\u00F4' + "nico");
		
		//Group do Filtro
		filterGroup = new Group(composite, SWT.SHADOW_IN); 
		filterGroup.setText("Filtro");
		filterGroup.setLayout(new GridLayout(2, false));
		GridData gdFilterGroup = new GridData();
		// In the composite's two-column grid, outputGroup takes row 1 column 1 and this group
		// takes column 2 across rows 1 and 2. outputGroup2, created later, then falls into row 2
		// column 1 beneath outputGroup.
		gdFilterGroup.verticalSpan = 2;
		filterGroup.setLayoutData(gdFilterGroup);
		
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
		
		//Group do tipo da leitura da memoria fiscal
		GridData outputGroupGD2 = new GridData();
		outputGroupGD2.verticalAlignment = GridData.BEGINNING;
		outputGroup2 = new Group(composite, SWT.SHADOW_IN); 
		outputGroup2.setLayoutData(outputGroupGD2);
		outputGroup2.setText("Tipo de Leitura da Mem" + '\u00F3' + "ria Fiscal");
		outputGroup2.setLayout(new GridLayout(1, false));
		
		lmfc = new Button(outputGroup2, SWT.RADIO);
		lmfc.setText("Completa");
		
		lmfs = new Button(outputGroup2, SWT.RADIO);
		lmfs.setText("Simples");
		
		// Listener para os radio buttons do filtro e do tipo de leitura
		Listener selectionListener = new Listener() {
		
			@Override
			public void handleEvent(Event event) {
				enableFilterFields();
				
				// The value is read from lmfc rather than from the event source, so
				// leituraCompleta stays correct when a filter radio triggers the listener. It also
				// stays correct because SWT sends Selection to both the radio being deselected and
				// the one being selected.
				if(lmfc.getSelection()){
					leituraCompleta = true;
				}
				else{
					leituraCompleta = false;
				}
			}
			
		};
		TextFieldListener mascaraData = new TextFieldListener("##/##/####", "dd/mm/aaaa");
		TextFieldListener mascaraCOO = new TextFieldListener("####", "0000");
		
		outputData.addListener(SWT.Selection, selectionListener);
		outputCRZ.addListener(SWT.Selection, selectionListener);
		lmfc.addListener(SWT.Selection, selectionListener);
		lmfs.addListener(SWT.Selection, selectionListener);
		
		// Setting a selection from code fires no listener, so leituraCompleta keeps its field
		// initialiser and enableFilterFields is called directly below.
		outputData.setSelection(true);
		outputECF.setSelection(true);
		lmfc.setSelection(true);
		lmfs.setSelection(false);
		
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
			{
				// In date mode verificaCampos has already rejected unparsable or reversed dates,
				// so the parse below can only fail when the CRZ filter is active.
				if(!verificaCampos()) return;
				Calendar dataInicial = Calendar.getInstance();
				Calendar dataFinal = Calendar.getInstance();
				// When parsing fails, each Calendar keeps its getInstance() time. In CRZ mode that
				// value is never used, because the CRZ branches pass the text fields instead.
				try {
					dataInicial.setTime(sdf.parse(dataInicio.getText()));
					dataFinal.setTime(sdf.parse(dataFim.getText()));
				} catch (Exception e) {
					// Com filtro por CRZ as datas nao sao usadas
				}
				boolean sucesso = false;
				// For example, with Simples and the CRZ radio selected, the else branch calls
				// emitirLMFS with the two CRZ texts and the file flag.
				if(leituraCompleta){
					if (outputCRZ.getSelection()){
						sucesso = ECFController.getInstance().emitirLMFC(crzInicio.getText(), crzFim.getText(), outputArquivo.getSelection());				
					}
					else {
						sucesso = ECFController.getInstance().emitirLMFC(dataInicial, dataFinal, outputArquivo.getSelection());
					}
				}
				else{
					if (outputCRZ.getSelection()){
						sucesso = ECFController.getInstance().emitirLMFS(crzInicio.getText(), crzFim.getText(), outputArquivo.getSelection());				
					}
					else {
						sucesso = ECFController.getInstance().emitirLMFS(dataInicial, dataFinal, outputArquivo.getSelection());
					}
				}
				if(sucesso){
					if(outputArquivo.getSelection()){
									
						// The path shown is the PAFECF file constant that matches the reading type
						// just emitted.
						NotifierDialog.notify("Sucesso", "Arquivo gerado com sucesso.\nLocal: "+((leituraCompleta)?PAFECF.ARQ_LMFC:PAFECF.ARQ_LMFS).getAbsolutePath(), NotificationType.INFO);							
					}
					else{
						NotifierDialog.notify("Sucesso", "Emiss"+'\u00E3'+"o do "+((leituraCompleta)?"LMFC":"LMFS")+" realizado com sucesso.", NotificationType.INFO);
					}
				}
				else{
					NotifierDialog.notify("Aviso", "Não é possível emitir Leitura da Memória Fiscal. Erro no ECF.", NotificationType.ERROR);
				}				
				// The shell is laid out again after the notification, just as verificaCampos does
				// after an error.
				getShell().layout();				
			}
			break;
		}		
	}
	
	/**
	 * Returns true without any check if neither filter radio is selected. In date mode the start
	 * must not be after the end, so a single day is accepted. In CRZ mode the start must be
	 * strictly smaller, so the default "0000" to "0000" is rejected.
	 */
	private boolean verificaCampos(){
		// A null value means the fields passed. Each branch sets at most one message, and the
		// first failing check decides the text.
		String errorMsg = null;
		if (outputData.getSelection()){
			try{
				Calendar cInicio = Calendar.getInstance();
				cInicio.setTime(sdf.parse(dataInicio.getText()));
				Calendar cFim = Calendar.getInstance();
				cFim.setTime(sdf.parse(dataFim.getText()));
				if(cInicio.after(cFim))
					errorMsg = "A Data Inicial deve ser menor ou igual " + '\u00e0'+" Data Final.";
			}
			catch(Exception e){
				errorMsg = "Formato de data inv"+'\u00e1'+"lido!";
			}
		}
		else if(outputCRZ.getSelection()){
			try{
				// For example, "0010" and "0005" parse to 10 and 5, and 10 >= 5 is rejected. An
				// empty field throws NumberFormatException and produces "CRZ inválido".
				int cIni = Integer.parseInt(crzInicio.getText());
				int cFim = Integer.parseInt(crzFim.getText());
				if(cIni >= cFim)
					errorMsg = "O CRZ inicial deve ser menor que o CRZ final!";
			}
			catch(Exception e){
				errorMsg = "CRZ inv"+'\u00e1'+"lido!";
			}
		}
		if(errorMsg != null){
			NotifierDialog.notify("Erro", errorMsg, NotificationType.ERROR);
			getShell().layout();
			return false;
		}
		return true;
	}
	
	private void enableFilterFields(){
		// Only the pair for the selected filter stays editable. Any state other than the date
		// radio being selected enables the CRZ pair.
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

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Ids 100 and 101 are the values buttonPressed switches on. Changing either id here
		// requires the matching case label to change too.
		super.createFTPosButtonBR(parent, 100, "Cancelar", "cZ",
				SWT.CTRL, 122, FTPosButtonBR.Color.AZUL);

		super.createFTPosButtonBR(parent, 101, "Gerar", "cB",
				SWT.CTRL, 98, FTPosButtonBR.Color.AZUL);
	}
}
