/*
 * Shows a dialog where the user enters a start and an end date as dd/MM/yyyy text and asks for the
 * ECF movement file to be generated. Its buttons use ids 100 and 101, which buttonPressed maps to
 * closing and to generating. Gerar first runs verificaCampos, which parses both fields with the
 * shared strict formatter and checks their order. buttonPressed then parses the fields again and
 * passes the two Calendars to ECFController.emitirMovimentoECF. The outcome is shown as a
 * notification, with the output file's absolute path on success.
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
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class MenuFiscalMovECF extends AbstractFTPosDialog{
	
	private FTPosButton cancelar;

	private FTPosButton gerar;
		
	//Controles para configuração da impressão
	private TipoImpresion impresion;
	private Dispositivo dispositivo;
	private IDispositivoManager dispositivoManager;
	private TipoDispositivo tipoDispositivo;
	
	private Group outputGroup;
		
	//Sessão para definição do filtro por período
	private Group filterGroup;
		
	private Text dataInicio;
	private Text dataFim;
	
	
	private Label dataInicialLabel;
	private Label dataFinalLabel;
	

	/**
	 * Shared by verificaCampos and buttonPressed, so both read the fields under the same strict
	 * rules.
	 */
	private final SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
	
	private List lista;
	
	/**
	 * Cria uma nova instancia da classe MenuFiscalMovECF
	 * @param parentShell - SHELL pai
	 */
	public MenuFiscalMovECF(Shell parentShell) {
		super(parentShell);
		// With lenient parsing off, a day that does not exist in its month, such as 31 in a 30-day
		// month, throws a ParseException instead of rolling over into the next month.
		this.sdf.setLenient(false);
	}

	
	public void init() {
		
	}
		

	//Cria todos os campos presentes na tela de Movimento por ECF
	protected void createDialogAreaControls(Composite composite) {
		getShell().setText("Movimento por ECF");
		//Cria a sessão para definição do período
		this.filterGroup = new Group(composite, SWT.SHADOW_IN);
		this.filterGroup.setText("Periodo");
		// Two columns give one row per date: its label on the left and its text field on the
		// right.
		this.filterGroup.setLayout(new GridLayout(2, false));
		
		GridData dataInicialLabelGD = new GridData();
		dataInicialLabelGD.horizontalIndent = 10;
		this.dataInicialLabel = new Label(this.filterGroup, SWT.NONE);
		this.dataInicialLabel.setLayoutData(dataInicialLabelGD);
		this.dataInicialLabel.setText("Data Inicial:");
		this.dataInicio = new Text(this.filterGroup, SWT.BORDER | SWT.SINGLE);
		// The limit of 10 is the exact length of a dd/mm/aaaa value.
		this.dataInicio.setTextLimit(10);
		// The hint text is the field's initial content. If the user leaves it as it is, parsing
		// fails and verificaCampos reports "Formato de data inválido!".
		this.dataInicio.setText("dd/mm/aaaa");
		
		GridData dataFinalLabelGD = new GridData();
		dataFinalLabelGD.horizontalIndent = 10;
		this.dataFinalLabel = new Label(this.filterGroup, SWT.NONE);
		this.dataFinalLabel.setLayoutData(dataFinalLabelGD);
		this.dataFinalLabel.setText("Data Final:");
		this.dataFim = new Text(this.filterGroup, SWT.BORDER | SWT.SINGLE);
		this.dataFim.setTextLimit(10);
		this.dataFim.setText("dd/mm/aaaa");
		
		GridData outputCRZGD = new GridData();
		outputCRZGD.horizontalSpan = 2;
		
		
		//Cria a sessão para seleção do ECF
		GridData outputGroupGD = new GridData();
		outputGroupGD.verticalAlignment = SWT.BEGINNING;
		this.outputGroup = new Group(composite, SWT.SHADOW_IN);
		this.outputGroup.setLayoutData(outputGroupGD);
		this.outputGroup.setText("ECF");
		this.outputGroup.setLayout(new GridLayout(1, false));
		GridData listaGD = new GridData();
		listaGD.horizontalSpan = 2;
		listaGD.widthHint = 80;
		listaGD.heightHint = 50;
		this.lista = new List(this.outputGroup, SWT.BORDER | SWT.V_SCROLL | SWT.MULTI);
		this.lista.setLayoutData(listaGD);
		Rectangle clientArea = this.lista.getClientArea();
		this.lista.setBounds(clientArea.x, clientArea.y, 300, 200);
		// The ECF choices are fixed entries, not loaded from any source.
		lista.add("TODOS");
		lista.add("ECF 001");
		
		//Listener que atualiza o estado dos campos de filtro
		Listener listener = new Listener() {
			
			@Override
			public void handleEvent(Event event) {
				enableFilterFields();
				
			}
		};
		// One mask instance is attached to both date fields below. Input is checked against the
		// ##/##/#### pattern as the user types.
		TextFieldListener mascaraData = new TextFieldListener("##/##/####", "dd/mm/aaaa");
		
		
		
		
		this.enableFilterFields();
		
		this.dataInicio.addVerifyListener(mascaraData);
		this.dataFim.addVerifyListener(mascaraData);
		
		GridLayout layout = new GridLayout(2, false);
		// With two columns, the period group and the ECF group sit side by side.
		composite.setLayout(layout);
	}


	@Override
	protected Control createContents(Composite parent) {
		Control control = super.createContents(parent);
		
		return control;
	}

	
	/**
	 * Only ids 100 and 101, which createButtonsForButtonBar assigns, are handled. Any other id
	 * does nothing.
	 */
	protected void buttonPressed(int buttonId) {
		switch (buttonId) {
		
		// Botão Cancelar
		case 100:
			close();
			break;		
			
		// Botão Gerar
		case 101:
			// verificaCampos has already shown its own error, so this returns silently.
			if (!this.verificaCampos()){
				return;
			}
			
			Calendar dataInicial = Calendar.getInstance();
			Calendar dataFinal = Calendar.getInstance();
			
			try {
				// This is a second parse of values verificaCampos already accepted. The catch is a
				// fallback that shows a generic failure message.
				dataInicial.setTime(this.sdf.parse(dataInicio.getText()));
				dataFinal.setTime(this.sdf.parse(dataFim.getText()));
				
			} catch (Exception e) {
				NotifierDialog.notify("Aviso", 
						"Falha ao gerar o arquivo.", 
						NotificationType.ERROR);
				return;
			}
						
			// Only the two dates are passed. The entries in the ECF list do not take part in the
			// call.
			if (ECFController.getInstance().emitirMovimentoECF(dataInicial, dataFinal)) {
				NotifierDialog.notify("Sucesso", 
						new StringBuilder("Local: ").append(PAFECF.ARQ_MOV_ECF.getAbsolutePath()).toString(),
						NotificationType.INFO);
			} else {
				NotifierDialog.notify("Aviso", 
						"Falha ao gerar o arquivo.", 
						NotificationType.ERROR);
			}
			
			this.getShell().layout();
			break;
		}
	}
	
	/**
	 * Verifica os campos informados para geração do arquivo
	 * @return boolean - indica se esta tudo bem com o preenchimento dos campos
	 */
	private boolean verificaCampos() {
		// A null value means the input is valid. Either the parse failure or the order check can
		// set it, and the order check runs only when both dates have parsed.
		String errorMsg = null;
		try {
			Calendar cInicio = Calendar.getInstance();
			// The parsed values fall at midnight, so after() compares whole days. A start on day
			// 10 and an end on day 9 of the same month fails the check.
			cInicio.setTime(this.sdf.parse(this.dataInicio.getText()));
			Calendar cFim = Calendar.getInstance();
			cFim.setTime(this.sdf.parse(this.dataFim.getText()));
				
			// The start must not be after the end. Equal dates are accepted, so a single-day
			// range reaches generation.
			if (cInicio.after(cFim)){			
				errorMsg = "A data inicial deve ser menor ou igual à data final!"; 
			}
		} catch (Exception e) {
			errorMsg = "Formato de data inválido!";
		}
		
		if (errorMsg != null) {
			// Exibe a notificação
			NotifierDialog.notify("Erro", errorMsg, NotificationType.ERROR);
			// The shell is laid out again after the notification, as is also done after
			// generation.
			this.getShell().layout();
			return false;
		}
		
		return true;
	}		
	
	private void enableFilterFields() {
		
	}


	
	//Cria os botões na parte inferior da dialog
	protected void createButtonsForButtonBar(Composite composite) {
		// The ids 100 and 101 set here are the cases buttonPressed handles.
		super.createFTPosButtonBR(composite, 100, "Cancelar", "cZ", SWT.CTRL, 122, FTPosButtonBR.Color.AZUL);
		super.createFTPosButtonBR(composite, 101, "Gerar", "cB", SWT.CTRL, 98, FTPosButtonBR.Color.AZUL);
	}
}
