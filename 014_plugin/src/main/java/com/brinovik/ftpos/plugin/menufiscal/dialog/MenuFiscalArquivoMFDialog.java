/*
 * Lets the user generate a fiscal-memory file through ECFController, limited either by a start and
 * end date or by a start and end counter. createDialogAreaControls builds a "Filtro" group with
 * two radio buttons, each above its pair of masked text fields, and adds Cancelar and Gerar
 * buttons to the same composite. enableFilterFields keeps only the pair for the selected radio
 * editable. buttonPressed reads which radio is on, checks the dates if needed, calls the matching
 * gerarArquivoMF overload and shows a success or error notice. The dialog stays open after either
 * outcome, so the user can press Gerar again.
 */
package com.brinovik.ftpos.plugin.menufiscal.dialog;

import com.brinovik.ftpos.commons.controls.FTPosButton;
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

public class MenuFiscalArquivoMFDialog extends AbstractFTPosDialog {

	private FTPosButton cancelar;
	private FTPosButton gerar;

	private TipoImpresion impresion;
	private Dispositivo dispositivo;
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
	 * SimpleDateFormat is lenient by default, so the constructor turns that off. An out-of-range
	 * day or month such as 32/01 then throws instead of rolling into the next month, as does text
	 * that does not match the pattern, like the untouched "dd/mm/aaaa" placeholder.
	 */
	private final SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");

	public MenuFiscalArquivoMFDialog(Shell parentShell) {
		super(parentShell);
		this.sdf.setLenient(false);
	}

	public void init() {
	}

	/**
	 * Builds the widgets into the given composite and gives that composite a two-column grid last.
	 * The filter group spans both columns, so it sits on its own row and the two buttons share the
	 * row below.
	 */
	@Override
	protected void createDialogAreaControls(final Composite composite) {

		// seta o titulo do dialogo
		this.getShell().setText("Download Arquivo MF");

		// container de filtro
		GridData filterGroupGD = new GridData();
		filterGroupGD.verticalAlignment = SWT.BEGINNING;
		filterGroupGD.horizontalSpan = 2;
		filterGroupGD.horizontalAlignment = SWT.CENTER;
		this.filterGroup = new Group(composite, SWT.SHADOW_IN);
		this.filterGroup.setText("Filtro");
		this.filterGroup.setLayoutData(filterGroupGD);
		// Inside the group, each radio spans both columns, and each label and text field below it
		// share one row: the label is indented 10 pixels in the left column and the field sits in
		// the right.
		this.filterGroup.setLayout(new GridLayout(2, false));

		// controles do filtro

		// output por data
		GridData outputDataGD = new GridData();
		outputDataGD.horizontalSpan = 2;
		this.outputData = new Button(this.filterGroup, SWT.RADIO);
		this.outputData.setLayoutData(outputDataGD);
		this.outputData.setText("Data");

		// output por mf inicial por data
		GridData dataInicialLabelGD = new GridData();
		dataInicialLabelGD.horizontalIndent = 10;
		this.dataInicialLabel = new Label(this.filterGroup, SWT.NONE);
		this.dataInicialLabel.setLayoutData(dataInicialLabelGD);
		this.dataInicialLabel.setText("Data Inicial:");
		this.dataInicio = new Text(this.filterGroup, SWT.SINGLE | SWT.BORDER);
		// The limit of 10 fits both the dd/MM/yyyy pattern and the placeholder. If the placeholder
		// is left untouched it fails to parse in buttonPressed.
		this.dataInicio.setTextLimit(10); // dd/MM/yyyy
		this.dataInicio.setText("dd/mm/aaaa");

		// output por mf final por data
		GridData dataFinalLabelGD = new GridData();
		dataFinalLabelGD.horizontalIndent = 10;
		this.dataFinalLabel = new Label(this.filterGroup, SWT.NONE);
		this.dataFinalLabel.setLayoutData(dataFinalLabelGD);
		this.dataFinalLabel.setText("Data Final:");
		this.dataFim = new Text(this.filterGroup, SWT.SINGLE | SWT.BORDER);
		this.dataFim.setTextLimit(10); // dd/MM/yyyy
		this.dataFim.setText("dd/mm/aaaa");

		// output por crz
		GridData outputCRZGD = new GridData();
		outputCRZGD.horizontalSpan = 2;
		this.outputCRZ = new Button(this.filterGroup, SWT.RADIO);
		this.outputCRZ.setLayoutData(outputCRZGD);
		this.outputCRZ.setText("Contador de Redução Z");

		// output por CRZ inicial
		GridData crzInicialLabelGD = new GridData();
		crzInicialLabelGD.horizontalIndent = 10;
		this.crzInicialLabel = new Label(this.filterGroup, SWT.NONE);
		this.crzInicialLabel.setLayoutData(crzInicialLabelGD);
		this.crzInicialLabel.setText("COO Inicial :");
		this.crzInicio = new Text(this.filterGroup, SWT.SINGLE | SWT.BORDER);
		// Four characters, matching both the "0000" placeholder and the "####" mask set up below.
		this.crzInicio.setTextLimit(4);
		this.crzInicio.setText("0000");

		// output por CRZ final
		GridData crzFinalLabelGD = new GridData();
		crzFinalLabelGD.horizontalIndent = 10;
		this.crzFinalLabel = new Label(this.filterGroup, SWT.NONE);
		this.crzFinalLabel.setLayoutData(crzFinalLabelGD);
		this.crzFinalLabel.setText("COO Final :");
		this.crzFim = new Text(this.filterGroup, SWT.SINGLE | SWT.BORDER);
		this.crzFim.setTextLimit(4);
		this.crzFim.setText("0000");

		// botoes
		this.cancelar = super.createFTPosButton(composite, 100, "Cancelar", "cA", SWT.CTRL, 97);
		this.gerar = super.createFTPosButton(composite, 101, "Gerar", "cB", SWT.CTRL, 98);

		// dialog listener para verificar qual a preferencia de saida
		Listener selectionListener = new Listener() {
			public void handleEvent(Event event) {
				enableFilterFields();
			}
		};

		// masks
		TextFieldListener mascaraData = new TextFieldListener("##/##/####", "dd/mm/aaaa");
		TextFieldListener mascaraCOO = new TextFieldListener("####", "0000");

		// listeners
		this.outputData.addListener(SWT.Selection, selectionListener);
		this.outputCRZ.addListener(SWT.Selection, selectionListener);

		// default values
		this.outputData.setSelection(true);
		enableFilterFields();

		this.dataInicio.addVerifyListener(mascaraData);
		this.dataInicio.addFocusListener(mascaraData);
		this.dataFim.addVerifyListener(mascaraData);
		this.dataFim.addFocusListener(mascaraData);

		this.crzInicio.addVerifyListener(mascaraCOO);
		this.crzInicio.addFocusListener(mascaraCOO);
		this.crzFim.addVerifyListener(mascaraCOO);
		this.crzFim.addFocusListener(mascaraCOO);

		// grid layout
		GridLayout layout = new GridLayout(2, false);
		composite.setLayout(layout);

	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// nao cria nenhum pq ja estao no composite
	}

	@Override
	protected Control createContents(Composite parent) {
		return super.createContents(parent);
	}

	/**
	 * Button 101 picks the date or counter path from the radio state, and only the date path
	 * validates input before calling the controller. Ids other than 100 and 101 do nothing.
	 */
	@Override
	protected void buttonPressed(int buttonId) {
		switch (buttonId) {
		case 100:
			this.close();
			break;
		case 101:
			boolean sucesso = false;

			if (this.outputCRZ.getSelection()) {
				// The counter texts are passed exactly as typed, for example "0001" and "0010",
				// with no parsing or range check here.
				sucesso = ECFController.getInstance().gerarArquivoMF(this.crzInicio.getText(), this.crzFim.getText());
			} else {
				Calendar dataInicial = Calendar.getInstance();
				Calendar dataFinal = Calendar.getInstance();

				try {
					// Both Calendars take their whole instant from the parsed dates. A failed
					// parse on either field goes to the catch below, and the controller is never
					// called.
					dataInicial.setTime(sdf.parse(this.dataInicio.getText()));
					dataFinal.setTime(sdf.parse(this.dataFim.getText()));

					// The after() check is strict, so equal start and end dates pass and select a
					// single day. A start later than the end is rejected and the dialog stays
					// open.
					if (dataInicial.after(dataFinal)) {
						NotifierDialog.notify("Erro", "Data final deve ser posterior à inicial!", NotificationType.ERROR);
						return;
					}
				} catch (Exception e) {
					NotifierDialog.notify("Erro", "Data inválida.", NotificationType.ERROR);
					return;
				}

				sucesso = ECFController.getInstance().gerarArquivoMF(dataInicial, dataFinal);
			}
			if (sucesso) {
				// The success notice shows the absolute path of PAFECF.ARQ_MFD, whatever the range
				// chosen.
				NotifierDialog.notify("Sucesso ao gerar Arquivo", "Local: " + PAFECF.ARQ_MFD.getAbsolutePath(), NotificationType.INFO);
			} else {
				NotifierDialog.notify("Erro", "Não foi possível gerar Arquivo.", NotificationType.ERROR);
			}
			this.getShell().layout();
			break;
		}
	}

	/**
	 * Only outputData is tested, so whenever it is not selected the counter pair is the one
	 * enabled.
	 */
	private void enableFilterFields() {
		if (this.outputData.getSelection()) {

			this.crzInicio.setEnabled(false);
			this.crzFim.setEnabled(false);

			this.dataInicio.setEnabled(true);
			this.dataFim.setEnabled(true);

		} else {
			this.dataInicio.setEnabled(false);
			this.dataFim.setEnabled(false);

			this.crzInicio.setEnabled(true);
			this.crzFim.setEnabled(true);
		}

	}
}
