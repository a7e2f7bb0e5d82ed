/*
 * Collects an output format (two radio buttons) and a start and end date, asks the fiscal
 * controller to generate a sales-by-period report, then moves the generated file or files to fixed
 * destinations and reports the outcome. The button bar registers IDs 100 and 101, and
 * buttonPressed dispatches on those IDs. For 101, verificaCampos validates both dates with the
 * shared strict formatter before anything is generated. moverArquivo then relocates each output
 * file. Every success or error is shown through NotifierDialog, followed by a shell re-layout.
 */
package com.brinovik.ftpos.plugin.menufiscal.dialog;

import com.brinovik.ftpos.commons.controls.FTPosButton;
import com.brinovik.ftpos.commons.controls.FTPosButtonBR;
import com.brinovik.ftpos.commons.dialog.AbstractFTPosDialog;
import com.brinovik.ftpos.commons.listener.TextFieldListener;
import com.brinovik.ftpos.commons.notifier.NotificationType;
import com.brinovik.ftpos.commons.notifier.NotifierDialog;
import com.brinovik.ftpos.spool.impl.daruma.ControladorFiscalDaruma;
import com.brinovik.ftpos.spool.impl.daruma.EnumTipoRelatorio;
import com.brinovik.ftpos.spool.impl.pafecf.ECFController;
import com.brinovik.ftpos.spool.impl.pafecf.PAFECF;
import com.brinovik.ftpos.spool.manager.IDispositivoManager;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.Dispositivo;
import com.brinovik.ftweb.spool.TipoDispositivo;
import com.brinovik.ftweb.spool.TipoImpresion;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class MenuFiscalVendasPeriodoDialog extends AbstractFTPosDialog {

	private FTPosButton cancelar;
	private FTPosButton gerar;
	private TipoImpresion impresion;
	private Dispositivo dispositivo;
	@SuppressWarnings("unused")
	private IDispositivoManager dispositivoManager;
	private TipoDispositivo tipoDispositivo;
	private Group outputGroup;
	private Button outputManual;
	private Button outputAtoCotepe;
	private Group filterGroup;
	private Text dataInicio;
	private Text dataFim;
	private Label dataInicialLabel;
	private Label dataFinalLabel;

	/**
	 * Set to strict parsing in the constructor, so an impossible date fails instead of rolling
	 * over. Only used from the dialog's UI callbacks.
	 */
	private final SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");

	public MenuFiscalVendasPeriodoDialog(Shell parentShell) {
		super(parentShell);
		sdf.setLenient(false);
	}

	public void init() {
	}

	/**
	 * Neither radio button is selected after this runs, so the user must choose a format before
	 * Gerar will produce anything.
	 */
	protected void createDialogAreaControls(Composite composite) {

		this.getShell().setText("Vendas Por Período");

		GridData outputGroupGD = new GridData();
		outputGroupGD.verticalAlignment = SWT.BEGINNING;
		outputGroup = new Group(composite, SWT.SHADOW_IN);
		outputGroup.setLayoutData(outputGroupGD);
		outputGroup.setText("Formato de Saída");
		outputGroup.setLayout(new GridLayout(1, false));

		outputManual = new Button(outputGroup, SWT.RADIO);
		outputManual.setText("Manual de orientação do convenio 57/95");

		outputAtoCotepe = new Button(outputGroup, SWT.RADIO);
		outputAtoCotepe.setText("Ato COTEPE 09/08");

		filterGroup = new Group(composite, SWT.SHADOW_IN);
		filterGroup.setText("Filtro");
		filterGroup.setLayout(new GridLayout(2, false));

		GridData outputDataGD = new GridData();
		outputDataGD.horizontalSpan = 2;

		GridData dataInicialLabelGD = new GridData();
		dataInicialLabelGD.horizontalIndent = 10;
		dataInicialLabel = new Label(filterGroup, SWT.NONE);
		dataInicialLabel.setLayoutData(dataInicialLabelGD);
		dataInicialLabel.setText("Data Inicial:");

		dataInicio = new Text(filterGroup, SWT.BORDER | SWT.SINGLE);
		// A limit of 10 characters fits exactly one date in the dd/MM/yyyy form that sdf parses.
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

		// A single listener instance, which applies the ##/##/#### mask with its placeholder, is
		// attached to both date fields.
		TextFieldListener mascaraData = new TextFieldListener("##/##/####", "dd/mm/aaaa");

		enableFilterFields();

		dataInicio.addVerifyListener(mascaraData);
		dataInicio.addFocusListener(mascaraData);
		dataFim.addVerifyListener(mascaraData);
		dataFim.addFocusListener(mascaraData);

		// Two columns place the format group and the filter group side by side.
		GridLayout layout = new GridLayout(2, false);
		composite.setLayout(layout);
	}

	@Override
	protected Control createContents(Composite parent) {
		return super.createContents(parent);
	}

	@Override
	protected void buttonPressed(int buttonId) {
		switch (buttonId) {
		case 100:
			this.close();
			break;
		case 101:

			// If validation fails, a notice has already been shown and nothing is generated.
			if (!verificaCampos())
				return;

			Calendar inicio = Calendar.getInstance();
			Calendar fim = Calendar.getInstance();

			// These texts were just accepted by verificaCampos with the same formatter, so this
			// parse repeats that validation.
			try {
				inicio.setTime(sdf.parse(dataInicio.getText()));
				fim.setTime(sdf.parse(dataFim.getText()));
			} catch (Exception e) {
				logger.error(e.getMessage());
			}
			
			
			outputAtoCotepe.getSelection(); 
			EnumTipoRelatorio tipoRelatorio = null;
			// With neither radio selected, the user is asked to pick a format and nothing is
			// generated.
			if(outputAtoCotepe.getSelection()){
				tipoRelatorio = EnumTipoRelatorio.SPED;
			} else if(outputManual.getSelection()){
				tipoRelatorio = EnumTipoRelatorio.SINTEGRA;
			}
			if (tipoRelatorio == null) {
				NotifierDialog.notify("Aviso", "Selecione o Formato de Saída.", NotificationType.ERROR);
				this.getShell().layout();
				return;
			}
				
			// When generation returns false, this dialog moves nothing and shows no notice.
			if (ECFController.getInstance().gerarRelatorioVendasPeriodo(inicio, fim, tipoRelatorio)) {

			File relatorioDir = new File("");	
				// With the Daruma controller, the source directory comes from the START section,
				// key LocalArquivosRelatorios, of its configuration. Otherwise the File built just
				// above is kept.
				if(ECFController.getControladorFiscal() instanceof ControladorFiscalDaruma){
					ControladorFiscalDaruma controladorDaruma = (ControladorFiscalDaruma)ECFController.getControladorFiscal();
					 relatorioDir = new File(controladorDaruma.lerConfiguracaoDaruma("START", "LocalArquivosRelatorios"));
				}
			
				File temp = null;

				// The success notice lists both target paths only when both files were moved.
				if (tipoRelatorio == EnumTipoRelatorio.SPED) {
					//move o arquivo gerado para PAFECF.SPED_DRM
					temp = new File(relatorioDir, PAFECF.SPED_DRM.getName());
					boolean movidos = moverArquivo(temp, PAFECF.SPED_DRM);
					//move o arquivo gerado para PAFECF.SPED_DRMB
					temp = new File(relatorioDir, PAFECF.SPED_DRMB.getName());
					// The move is evaluated before && so the second file is still moved even when
					// the first move failed. The flag is true only if both moves succeed.
					movidos = moverArquivo(temp, PAFECF.SPED_DRMB) && movidos;

					if (movidos) {
						NotifierDialog.notify("Sucesso", "Arquivos MFD gerados com sucesso: \n" +
								PAFECF.SPED_DRM.getAbsolutePath() + "\n" +
								PAFECF.SPED_DRMB.getAbsolutePath(), NotificationType.INFO);
					} else {
						NotifierDialog.notify("Aviso", "Impossível mover os arquivos MFD gerados.", NotificationType.ERROR);
					}
				} else if (tipoRelatorio == EnumTipoRelatorio.SINTEGRA) {
					// SINTEGRA produces one file, so a single move decides which notice is shown.
					temp = new File(relatorioDir, PAFECF.ARQ_SINTEGRA.getName());
					if(moverArquivo(temp, PAFECF.ARQ_SINTEGRA)){
						NotifierDialog.notify("Sucesso", "Arquivo MFD gerados com sucesso: " + 
								PAFECF.ARQ_SINTEGRA.getAbsolutePath(), NotificationType.INFO);
					} else {
						NotifierDialog.notify("Aviso", "Impossível mover o arquivo MFD gerado.", NotificationType.ERROR);
					}
				}

				// The shell is re-laid out after either notice, just as it is on the other error
				// paths.
				this.getShell().layout();
			}

			break;
		default:
			break;
		}
	}

	/**
	 * Returns false after showing a notice when either field fails to parse or the start is after
	 * the end. Equal dates are accepted.
	 */
	private boolean verificaCampos() {

		String errorMsg = null;

		try {
			// Both calendars exist only to compare the parsed dates. Any parse failure, including
			// an impossible date rejected by the strict formatter, is caught below as a format
			// error.
			Calendar cInicio = Calendar.getInstance();
			cInicio.setTime(sdf.parse(dataInicio.getText()));

			Calendar cFim = Calendar.getInstance();
			cFim.setTime(sdf.parse(dataFim.getText()));
			if (cInicio.after(cFim)) {
				errorMsg = "A Data Inicial deve ser menor ou igual à Data Final.";
			}

		} catch (Exception e) {
			errorMsg = "Formato de data inválido!";
		}

		if (errorMsg != null) {
			NotifierDialog.notify("Erro", errorMsg, NotificationType.ERROR);
			this.getShell().layout();
			return false;
		}
		return true;
	}

	private void enableFilterFields() {
		dataInicio.setEnabled(true);
		dataFim.setEnabled(true);
	}

	/**
	 * Returns false when the source is missing or an existing destination cannot be deleted.
	 * Otherwise it returns the result of File.renameTo. The existing target is deleted first
	 * because renameTo's behaviour when the target exists depends on the platform.
	 */
	private boolean moverArquivo(File origem, File destino) {
		if (!origem.exists())
			return false;
		if (destino.exists() && !destino.delete())
			return false;
		return origem.renameTo(destino);
	}

	@Override
	protected void createButtonsForButtonBar(Composite composite) {
		// The IDs 100 and 101 must match the cases in buttonPressed: Cancelar closes the dialog
		// and Gerar runs generation. Each button also gets a Ctrl key shortcut.
		super.createFTPosButtonBR(composite, 100, "Cancelar", "cZ", SWT.CTRL, 122, FTPosButtonBR.Color.AZUL);
		super.createFTPosButtonBR(composite, 101, "Gerar", "cB", SWT.CTRL, 98, FTPosButtonBR.Color.AZUL);
	}
}
