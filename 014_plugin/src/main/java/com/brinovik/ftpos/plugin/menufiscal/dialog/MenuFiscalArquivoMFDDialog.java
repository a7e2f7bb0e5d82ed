/*
 * Generates the MFD file from the fiscal printer, filtered either by a date range or by a pair of
 * four-digit counters chosen with two radio buttons. enableFilterFields enables only the text pair
 * that belongs to the selected radio. Masking listeners constrain what can be typed. On Gerar, the
 * counter branch passes the raw texts to one gerarArquivoMFD overload. The date branch parses both
 * dates strictly, rejects a start after the end, and calls the Calendar overload. Success shows
 * the file path; failure shows an error.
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

public class MenuFiscalArquivoMFDDialog extends AbstractFTPosDialog {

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
	private final SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");

	public MenuFiscalArquivoMFDDialog(Shell parentShell) {
		super(parentShell);
		// For example, day 32 of month 01 would otherwise parse as day 01 of month 02 rather than
		// fail.
		sdf.setLenient(false);
	}

	public void init() {

	}

	@Override
	protected void createDialogAreaControls(Composite composite) {
		this.getShell().setText("Download Arquivo MFD");

		/****** Montar Grupo do Filtro **************/
		GridData filterGroupGD = new GridData();
		// Top-aligned and centred, spanning both columns of the composite's two-column layout.
		filterGroupGD.verticalAlignment = SWT.BEGINNING;
		filterGroupGD.horizontalSpan = 2;
		filterGroupGD.horizontalAlignment = SWT.CENTER;

		filterGroup = new Group(composite, SWT.SHADOW_IN);
		filterGroup.setText("Filtro");
		filterGroup.setLayoutData(filterGroupGD);
		filterGroup.setLayout(new GridLayout(2, false));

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
		// A limit of 10 fits the dd/mm/aaaa form exactly; the placeholder matches the one given to
		// mascaraData.
		dataInicio.setTextLimit(10);
		dataInicio.setText("dd/mm/aaaa");

		GridData dataFinalLabelGD = new GridData();
		dataFinalLabelGD.horizontalIndent = 10;

		dataFinalLabel = new Label(filterGroup, SWT.NONE);
		dataFinalLabel.setLayoutData(dataFinalLabelGD);
		dataFinalLabel.setText("Data Final:");

		dataFim = new Text(filterGroup, SWT.BORDER | SWT.SINGLE);
		dataFim.setTextLimit(10);
		dataFim.setText("dd/mm/aaaa");

		GridData outputCRZGD = new GridData();
		outputCRZGD.horizontalSpan = 2;

		outputCRZ = new Button(filterGroup, SWT.RADIO);
		outputCRZ.setLayoutData(outputCRZGD);
		outputCRZ.setText("Contador de Redução Z");

		GridData crzInicialLabelGD = new GridData();
		crzInicialLabelGD.horizontalIndent = 10;

		crzInicialLabel = new Label(filterGroup, SWT.NONE);
		crzInicialLabel.setLayoutData(crzInicialLabelGD);
		crzInicialLabel.setText("COO Inicial :");

		crzInicio = new Text(filterGroup, SWT.BORDER | SWT.SINGLE);
		// A limit of 4 matches the #### mask; "0000" is the same placeholder given to mascaraCOO.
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

		cancelar = super.createFTPosButton(composite, 100, "Cancelar", "cA", SWT.CTRL, 97);
		gerar = super.createFTPosButton(composite, 101, "Gerar", "cB", SWT.CTRL, 98);

		// **************** LISTENERS

		Listener selectionListener = new Listener() {
			@Override
			public void handleEvent(Event event) {
				enableFilterFields();
			}
		};

		// Each mask is attached as both verify and focus listener, and one instance is shared by
		// the start and end fields of its kind.
		TextFieldListener mascaraData = new TextFieldListener("##/##/####", "dd/mm/aaaa");
		TextFieldListener mascaraCOO = new TextFieldListener("####", "0000");

		outputData.addListener(SWT.Selection, selectionListener);
		outputCRZ.addListener(SWT.Selection, selectionListener);

		// setSelection sends no Selection event, so enableFilterFields is called here to enable
		// only the date fields.
		outputData.setSelection(true);
		enableFilterFields();

		// The masks are added after the initial setText calls, so the placeholder texts are never
		// passed through the verify listener.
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
		return super.createContents(parent);
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {

	}

	@Override
	protected void buttonPressed(int buttonId) {
		switch (buttonId) {
		case 100:
			close();
			break;
		case 101:

			boolean sucesso = false;
			// The counter texts go through unchecked, including an untouched "0000".
			if (outputCRZ.getSelection()) {
				sucesso = ECFController.getInstance().gerarArquivoMFD(crzInicio.getText(), crzFim.getText());
			} else {
				final Calendar dataInicial = Calendar.getInstance();
				final Calendar dataFinal = Calendar.getInstance();
				try {
					// Parsing is strict (set in the constructor): an out-of-range day or month
					// throws instead of rolling over, as does the untouched placeholder
					// "dd/mm/aaaa".
					dataInicial.setTime(sdf.parse(dataInicio.getText()));
					dataFinal.setTime(sdf.parse(dataFim.getText()));
					// Equal dates pass; only a start strictly after the end is rejected, e.g.
					// 10/05 to 09/05 of the same year.
					if (dataInicial.after(dataFinal)) {
						NotifierDialog.notify("Erro", "Data final deve ser posterior à inicial!",
								NotificationType.ERROR);
						return;
					}
				} catch (Exception e) {
					NotifierDialog.notify("Erro", "Data inválida.", NotificationType.ERROR);
					return;
				}
				// Both Calendars hold midnight of the parsed day, since setTime uses the Date
				// returned by parse.
				sucesso = ECFController.getInstance().gerarArquivoMFD(dataInicial, dataFinal);
			}

			if (sucesso) {
				NotifierDialog.notify("Sucesso ao gerar Arquivo", "Local: " + PAFECF.ARQ_MFD.getAbsolutePath(),
						NotificationType.INFO);
			} else {
				NotifierDialog.notify("Erro", "Não foi possível gerar Arquivo.", NotificationType.ERROR);
			}

			// The dialog stays open whatever the outcome.
			getShell().layout();
			break;
		default:
			break;
		}
	}

	/**
	 * Metodo para ativar / desativar campos de texto que permitem escolher
	 * data/CRZ
	 */
	private void enableFilterFields() {

		// One pair is always enabled: whenever Data is not selected, the counter fields are the
		// ones enabled.
		if (outputData.getSelection()) {
			crzInicio.setEnabled(false);
			crzFim.setEnabled(false);

			dataInicio.setEnabled(true);
			dataFim.setEnabled(true);
		} else {
			dataInicio.setEnabled(false);
			dataFim.setEnabled(false);

			crzInicio.setEnabled(true);
			crzFim.setEnabled(true);
		}
	}

}
