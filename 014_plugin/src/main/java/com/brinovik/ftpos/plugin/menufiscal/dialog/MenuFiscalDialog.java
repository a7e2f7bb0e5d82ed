/*
 * Shows the fiscal menu, a grid of twelve buttons, and handles each press by its button id. Some
 * buttons call the shared ECF controller directly (Leitura X, the configuration-parameters report,
 * PAF-ECF identification) and report the outcome with NotifierDialog. Others open a sub-dialog on
 * the active workbench window's shell, such as the fiscal-memory file dialog built from
 * MenuFiscalArquivoMFDialog. One button only shows a fixed warning. The controller is fetched once
 * per construction from ECFController.getInstance() and kept in a static field that every instance
 * shares.
 */
package com.brinovik.ftpos.plugin.menufiscal.dialog;

import com.brinovik.ftpos.commons.controls.FTPosButtonBR;
import com.brinovik.ftpos.commons.dialog.AbstractFTPosDialog;
import com.brinovik.ftpos.commons.notifier.NotificationType;
import com.brinovik.ftpos.commons.notifier.NotifierDialog;
import com.brinovik.ftpos.spool.exception.ECFException;
import com.brinovik.ftpos.spool.impl.pafecf.ConfigECFModel;
import com.brinovik.ftpos.spool.impl.pafecf.ECFController;
import com.brinovik.ftpos.spool.impl.pafecf.IECFController;
import com.brinovik.ftpos.spool.manager.IDispositivoManager;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.Dispositivo;
import com.brinovik.ftweb.spool.TipoDispositivo;
import com.brinovik.ftweb.spool.TipoImpresion;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class MenuFiscalDialog extends AbstractFTPosDialog {

	/**
	 * Button ids run from 100 to 114. The same constant is passed when a button is created and
	 * matched in buttonPressed, so each id must be unique and kept in both places.
	 */
	private static final int TAB_IDX_TEC_PROD = 100;
	private static final int LEITURA_X = 101;
	private static final int ARQUIVO_MFD = 102;
	private static final int LMFS = 103;
	private static final int TAB_PROD = 104;
	private static final int ESTOQUE = 105;
	private static final int PARAM_CONFIG = 106;
	private static final int ESPELHO_MFD = 107;
	private static final int MOVIMENTO_ECF = 108;
	private static final int LMF = 109;
	private static final int MEIOS_PAG = 110;
	private static final int VENDAS_PERIODO = 111;
	private static final int IDENT_PAFECF = 112;
	private static final int REGISTROS_PAF_ECF = 113;
	private static final int ARQUIVO_MF = 114;

	/**
	 * Static, so it is shared by all instances and reassigned by each constructor call.
	 * buttonPressed depends on a constructor having run first.
	 */
	private static IECFController ecfController;

	private FTPosButtonBR leituraX;
	private FTPosButtonBR arquivoMF;
	private FTPosButtonBR arquivoMFD;
	private FTPosButtonBR tabelaIndiceTecnicoProducao;

	private FTPosButtonBR meiosPagamento;
	private FTPosButtonBR espelhoMFD;
	private FTPosButtonBR tabelaProdutos;
	private FTPosButtonBR identificacaoPAFECF;
	private FTPosButtonBR vendaPeriodo;

	private FTPosButtonBR estoque;
	private FTPosButtonBR parametrosConfiguracao;
	private FTPosButtonBR movimentoECF;
	private FTPosButtonBR leituraMemoriaFiscal;
	private FTPosButtonBR leituraMemoriaFiscalCompleta;
	private FTPosButtonBR leituraMemoriaFiscalSimples;
	private FTPosButtonBR registrosPAFECF;

	private TipoImpresion impresion;
	private Dispositivo dispositivo;
	private IDispositivoManager dispositivoManager;
	private TipoDispositivo tipoDispositivo;
	private ConfigECFModel config;

	private MenuFiscalLeituraMFDialog menuLMF;
	private MenuFiscalEspelhoMFDDialog menuEsp;
	private MenuFiscalArquivoMFDialog menuArqMF;
	private MenuFiscalArquivoMFDDialog menuArqMFD;
	private MenuFiscalArquivoEstoqueDialog menuEstoque;
	private MenuFiscalMovECF menuFiscalMovECF;
	private MenuFiscalVendasPeriodoDialog fiscalVendasPeriodoDialog;
	private MenuFiscalRegistrosPAFECFDialog registrosPAFECFDialog;

	public MenuFiscalDialog(Shell parentShell) {
		super(parentShell);
		ecfController = ECFController.getInstance();
	}

	@Override
	protected void createDialogAreaControls(final Composite composite) {
		this.getShell().setText("Menu Fiscal");
		FTPosButtonBR.Color thema = FTPosButtonBR.Color.AZUL;

		// Creation order fixes each button's cell. The first row is LX, LMF, Identificação and
		// Vendas; the second is Arq. MF, Arq. MFD, Tab. Índice and Parâmetros; the third is Re.
		// PAF-ECF, Estoque, Movimento and Espelho MFD.
		leituraX = super.createFTPosButtonSimpleBR(composite, LEITURA_X, "LX", SWT.CENTER, "cB", SWT.CTRL, 98, true);

		leituraMemoriaFiscal = super.createFTPosButtonSimpleBR(composite, LMF, "LMF", SWT.CENTER, "cJ", SWT.CTRL, 106, true);
		
		identificacaoPAFECF = super.createFTPosButtonSimpleBR(composite, IDENT_PAFECF, "Identificação do PAF-ECF", SWT.CENTER, "cM", SWT.CTRL, 109, true);
		
		vendaPeriodo = super.createFTPosButtonSimpleBR(composite, VENDAS_PERIODO, "Vendas do Período", SWT.CENTER, "cL", SWT.CTRL, 108, true);
		
		arquivoMF = super.createFTPosButtonSimpleBR(composite, ARQUIVO_MF, "Arq. MF", SWT.CENTER, "cF", SWT.CTRL, 102, true);
		arquivoMFD = super.createFTPosButtonSimpleBR(composite, ARQUIVO_MFD, "Arq. MFD", SWT.CENTER, "cC", SWT.CTRL, 99, true);
		
		tabelaIndiceTecnicoProducao = super.createFTPosButtonSimpleBR(composite, TAB_IDX_TEC_PROD, "Tab. Índice Técnico Produção", SWT.CENTER, "cA", SWT.CTRL, 97, true);
		
		parametrosConfiguracao = super.createFTPosButtonSimpleBR(composite, PARAM_CONFIG, "Parâmetros de Configuração", SWT.CENTER, "cG", SWT.CTRL, 103, true);
		
		registrosPAFECF = super.createFTPosButtonSimpleBR(composite, REGISTROS_PAF_ECF, "Re. PAF-ECF", SWT.CENTER, "cR", SWT.CTRL, 114, true);

		estoque = super.createFTPosButtonSimpleBR(composite, ESTOQUE, "Estoque", SWT.CENTER, "cE", SWT.CTRL, 101, true);

		movimentoECF = super.createFTPosButtonSimpleBR(composite, MOVIMENTO_ECF, "Movimento por ECF", SWT.CENTER, "cV", SWT.CTRL, 118, true);

		espelhoMFD = super.createFTPosButtonSimpleBR(composite, ESPELHO_MFD, "Espelho MFD", SWT.CENTER, "cD", SWT.CTRL, 100, true);

		// Four equal-width columns: the twelve buttons above fill three full rows, in creation
		// order.
		GridLayout layout = new GridLayout(4, true);
		composite.setLayout(layout);
	}

	@Override
	protected Control createContents(Composite parent) {
		return super.createContents(parent);
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// nao cria nenhum pq ja estao no composite

	}

	/**
	 * Dispatches on the id: direct controller calls notify their result, sub-dialog cases build a
	 * new dialog and open it, and any id without a case does nothing.
	 */
	@Override
	protected void buttonPressed(int buttonId) {
		boolean result = false;
		switch (buttonId) {
		case TAB_IDX_TEC_PROD:
			// The warning is parented to the workbench window shell, not this dialog, and nothing
			// is sent to the ECF.
			MessageDialog.openWarning(
					PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), 
					"Aviso - Tabela de Índice Técnico de Produção",
					"Este PAF-ECF não executa funções de baixa de estoque com base em índices técnicos de produção, não podendo ser utilizado por estabelecimento que necessite deste recurso.");			
			this.getShell().layout();
			break;
		case LEITURA_X:
			try {
				// A true result brings a success notice, while false or an exception brings an
				// error. When the exception has a message, it is appended after a colon and line
				// break; when the message is null, the text just ends with a period.
				if (ecfController.imprimirLeituraX()) {
					NotifierDialog.notify("Sucesso ao emitir relatório", "Leitura X impressa com sucesso", NotificationType.SUCCESS);
				} else {
					NotifierDialog.notify("Erro", "Não é possível emitir Leitura X. Erro no ECF.", NotificationType.ERROR);
					this.getShell().layout();
				}
			} catch (Exception e) {
				NotifierDialog.notify("Erro", "Não é possível emitir Leitura X. Erro no ECF" + (e.getMessage() == null ? "." : (":\n" + e.getMessage())), NotificationType.ERROR);
				this.getShell().layout();
			}
			this.getShell().layout();
			break;
		case ARQUIVO_MFD:
			// Each press builds a fresh sub-dialog on the workbench window shell, and the field
			// only keeps the latest one. The same pattern is used for the Estoque, Espelho,
			// Movimento, LMF, Vendas and Registros cases.
			menuArqMFD = new MenuFiscalArquivoMFDDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
			menuArqMFD.open();
			break;
		case TAB_PROD: // codigo nao usado
			try {
				NotifierDialog.notify("Erro", "Erro ao gerar Arquivo.", NotificationType.ERROR);
				this.getShell().layout();
			} catch (ECFException e) {
				NotifierDialog.notify("Erro", "Erro ao gerar Arquivo. Retorno Impressora:\n" + e.getMessage(), NotificationType.ERROR);
				this.getShell().layout();
			}
			break;
		case ESTOQUE:
			menuEstoque = new MenuFiscalArquivoEstoqueDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
			menuEstoque.open();
			break;
		case PARAM_CONFIG:
			try {
				// The report text is passed to gerarParametrosPAFECF as one string. Its rows end
				// in newlines and are padded with spaces or dots toward the width of the dash
				// rulers, and words that cross a row end are split with an underscore. Keep that
				// layout when editing the text.
				if(ecfController.gerarParametrosPAFECF(
						"------------------------------------------------\n" + 
						"PARAMETROS DE CONFIGURACAO                      \n" + 
						"------------------------------------------------\n" + 
						"IDENTIFICACAO E CARACTERISTICAS                 \n" + 
						"DO PROGRAMA APLICATIVO FISCAL                   \n" + 
						"                                                \n" + 
						"TODAS AS PARAMETRIZACOES RELACIONADAS NESTE RELA\n" + 
						"TORIO SAO DE CONFIGURACAO INACESSIVEL AO USUARIO\n" + 
						"DO PAF-ECF                                      \n" + 
						"NÃO É DOCUMENTO FISCAL                          \n" + 
						"                                                \n" + 
						"A ATIVACAO OU NAO DESTES PARAMETROS E DETERMINA_\n" + 
						"DA PELA UNIDADE FEDERADA E SOMENTE PODE SER FEI_\n" + 
						"TA PELA INTERVENCAO DA EMPRESA DESENVOLVEDORA DO\n" + 
						"PAF ECF                                         \n" +
						"                                                \n" +
						"------------------------------------------------\n" + 
						"Nome Comercial..................: TOUCH AND SALE\n" +
						"Versao.............................: 1.0        \n" +
						"Linguagem de Programação...........: JAVA       \n" +
						"Gerenciador de Banco de Dados.......: Postgresql\n" +
						"------------------------------------------------\n" + 
						"FUNCIONALIDADES                                 \n" +
						"------------------------------------------------\n" +
						"Tipo de Funcionamento..............: Em Rede    \n" +
						"Tipo de Desenvolvimento........: Comercializavel\n" +
						"Integracao do PAF-ECF..............: Retaguarda \n" +
						"------------------------------------------------\n" +
						"PARAMETROS PARA NAO CONCOMITANCIA               \n" + 
						"------------------------------------------------\n" + 
						"Pre-Venda...................................:SIM\n" + 
						"DAV Por ECF.................................:NAO\n" + 
						"DAV Imp.Nao Fiscal..........................:NAO\n" + 
						"DAV-OS......................................:NAO\n" +
						"                                                \n" + 
						"------------------------------------------------\n" + 
						"A CRITERIO DA UNIDADE FEDERADA                  \n" + 
						"------------------------------------------------\n" + 
						"                                                \n" + 
						"REQUISITO IV Item 2                             \n" + 
						"REALIZAR REGISTRO DE PRE VENDA..............:SIM\n" + 
						"                                                \n" + 
						"REQUISITO IV Item 3                             \n" + 
						"EMITIR DAV IMPRESSO EM EQUIPAMENTO NAO FISCAL...\n" + 
						"............................................:NAO\n" + 
						"                                                \n" +
						"REQUISITO IV Item 4                             \n" + 
						"EMITIR DAV IMPRESSO NO ECF COMO RELATORIO GEREN_\n" + 
						"CIAL........................................:NAO\n" +
						"                                                \n" +
						"REQUISITO VIII-A Item 2                         \n" +
						"MINAS LEGAL.................................:SIM\n" +
						"                                                \n" +
						"REQUISITO VIII-A Item 2A                        \n" +
						"CUPOM MANIA.................................:SIM\n" +
						"                                                \n" +
						"REQUISITO VIII-A Item 2B                        \n" +
						"NOTA LEGAL..................................:SIM\n" +
						"                                                \n" +
						"REQUISITO XVIII Item 1 Alinea a                 \n" +
						"CONSULTA DE PRECOS - TOTALIZACAO DOS VALORES DA \n" +
						"LISTA DE ITENS..............................:SIM\n" +
						"                                                \n" +
						"REQUISITO XVIII Item 1 Alinea b                 \n" +
						"CONSULTA DE PRECOS - TRANSFORMACAO DAS INFORMA_ \n" +
						"COES DIGITADAS EM REGISTROS DE PRE VENDA....:NAO\n" +
						"                                                \n" +
						"REQUISITO XVIII Item 1 Alinea c                 \n" +
						"CONSULTA DE PRECOS - TRANSFORMACAO DAS INFORMA_ \n" +
						"COES DIGITADAS EM REGISTROS DE DAV..........:NAO\n" +
						"                                                \n" +
						"REQUISITO XXII Item 7 Alinea b                  \n" +
						"NAO COINCIDENCIA DO GT - RECOMPOSICAO DO GT NO  \n" +
						"ARQUIVO AUXILIAR CRIPTOGRAFADO NO CASO DE INCRE_\n" +
						"MENTO NO CRO................................:NAO\n" +
						"                                                \n" +
						"REQUISITO XXXVI - A Item 1                      \n" + 
						"POSTO DE COMBUSTIVEL - IMPEDE REGISTRO DE VENDA \n" + 
						"OU EMISSAO DE CUPOM FISCAL QUANDO DETECTAR ESTO_\n" + 
						"QUE ZERO OU NEGATIVO........................:NAO\n" + 
						"                                                \n" + 
						"REQUISITO XXXIX - Item 1                        \n" + 
						"BAR, RESTAURANTE E SIMILAR - IMPRESSORA NAO FIS_\n" +
						"CAL                                             \n" +
						"INSTALADA NOS AMBIENTES DE PRODUCAO.........:NAO\n"
					)) {
					// The success notice has an empty message. A false return gives a generic
					// error, while an ECFException adds the printer's message below the error.
					NotifierDialog.notify("Sucesso ao gerar Arquivo", "", NotificationType.INFO);
				} else {
					NotifierDialog.notify("Erro", "Erro ao gerar Arquivo.", NotificationType.ERROR);
				}

			} catch (ECFException e) {
				NotifierDialog.notify("Erro", "Erro ao gerar Arquivo. Retorno Impressora:\n" + e.getMessage(), NotificationType.ERROR);
			}
			this.getShell().layout();
			break;
		case ESPELHO_MFD:
			menuEsp = new MenuFiscalEspelhoMFDDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
			menuEsp.open();
			break;
		case MOVIMENTO_ECF:
			menuFiscalMovECF = new MenuFiscalMovECF(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
			menuFiscalMovECF.open();
			break;
		case LMF:
			menuLMF = new MenuFiscalLeituraMFDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), true);
			menuLMF.open();
			break;
		case VENDAS_PERIODO:
			fiscalVendasPeriodoDialog = new MenuFiscalVendasPeriodoDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
			fiscalVendasPeriodoDialog.open();
			break;
		case IDENT_PAFECF:
			try {
				// A false return and an exception both produce an error notice for the user.
				if (ecfController.emitirIdentificacaoPAFECF()) {
					NotifierDialog.notify("Sucesso ao realizar a impressão do Relatório Gerencial", "", NotificationType.INFO);
					this.getShell().layout();
				} else {
					NotifierDialog.notify("Erro", "Não é possível realizar a impressão do Relatório Gerencial \"Identificação PAF-ECF\". Erro no ECF.", NotificationType.ERROR);
				}
			} catch (Exception e) {
				NotifierDialog.notify("Erro", "Não é possível realizar a impressão do Relatório Gerencial \"Identificação PAF-ECF\". Erro no ECF.", NotificationType.ERROR);
				// Besides the notice, the stack trace is printed, and only for the exception path.
				e.printStackTrace();
			}
			this.getShell().layout();
			break;
		case REGISTROS_PAF_ECF:
			registrosPAFECFDialog = new MenuFiscalRegistrosPAFECFDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
			registrosPAFECFDialog.open();
			// Unlike the other sub-dialog cases, this one also closes the menu once the open call
			// returns.
			this.close();			
			break;
		case ARQUIVO_MF:
			// Opens the fiscal-memory file dialog, which lets the user choose between a date range
			// and a counter range.
			menuArqMF = new MenuFiscalArquivoMFDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
			menuArqMF.open();
			break;
		}
	}
}
