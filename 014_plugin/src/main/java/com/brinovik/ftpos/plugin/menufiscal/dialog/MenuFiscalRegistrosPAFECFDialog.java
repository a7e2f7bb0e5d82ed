/*
 * Shows a dialog for generating the PAF-ECF registers file for a date range and a chosen set of
 * products. The Total radio, selected by default, leaves the product list empty. Parcial enables
 * Selecionar, and each click opens a product search and appends the product both to the visible
 * list and to listaProd. Selecting Total again clears both. On Gerar the dates are parsed
 * strictly, cut to whole days and checked for order. ECFController.gerarRegistrosPAFECF then
 * receives them with listaProd. Cancelar and Gerar are created inside the dialog area with ids 100
 * and 101, which buttonPressed handles.
 */
package com.brinovik.ftpos.plugin.menufiscal.dialog;

import com.brinovik.ftpos.commons.controls.FTPosButton;
import com.brinovik.ftpos.commons.dialog.AbstractFTPosDialog;
import com.brinovik.ftpos.commons.listener.TextFieldListener;
import com.brinovik.ftpos.commons.notifier.NotificationType;
import com.brinovik.ftpos.commons.notifier.NotifierDialog;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.plugin.menufiscal.controllers.FiscalSearchController;
import com.brinovik.ftpos.plugin.menufiscal.handlers.RegistroPafEcfHandller;
import com.brinovik.ftpos.spool.impl.pafecf.ECFController;
import com.brinovik.ftpos.spool.manager.IDispositivoManager;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.Dispositivo;
import com.brinovik.ftweb.spool.TipoDispositivo;
import com.brinovik.ftweb.spool.TipoImpresion;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.apache.commons.lang.time.DateUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Classe que implementa a tela do Menu Fiscal -> Registro PAFECF 
 */
public class MenuFiscalRegistrosPAFECFDialog extends AbstractFTPosDialog {
	
	private FTPosButton cancelar;

	private FTPosButton gerar;
	
	private FTPosButton Selecionar;
		
	//Controles para configuração da impressão
	private TipoImpresion impresion;
	private Dispositivo dispositivo;
	private IDispositivoManager dispositivoManager;
	private TipoDispositivo tipoDispositivo;
	
	//Sessão para definição dos produtos
	private Group selecionarProdutoGroup;
	private Button totalRadioButton;
	private Button outputArquivo;
		
	//Sessão para definição do período e dos produtos do registro
	private Group estoqueGroup;
	private Button parcialRadioButton;
	private Button pesquisar;
	
	private Text crzFim;
	private Text crzInicio;
	
	
	private Label crzInicialLabel;
	private Label crzFinalLabel;
	

	/**
	 * Lenient parsing is turned off in the constructor. Values such as day 31 in a 30-day month
	 * then throw instead of rolling over into the next month.
	 */
	private final SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
	
	private List lista;
	/**
	 * This list is kept in step with the visible list: entry i in each refers to the same product.
	 * The field is final, so it is cleared, never replaced.
	 */
	private final java.util.List<Producto> listaProd = new ArrayList<>();
	
	private FiscalSearchController fiscalSearchController;
	
	private Text dataInicio;
	private Text dataFim;
	
	
	private Label dataInicialLabel;
	private Label dataFinalLabel;

	/**
	 * Cria uma nova instancia da classe MenuFiscalRegistrosPAFECFDialog
	 * @param parentShell - SHELL pai
	 */
	public MenuFiscalRegistrosPAFECFDialog(Shell parentShell) {
		super(parentShell);
		sdf.setLenient(false);
	}

	public void init() {}
		
	//Cria todos os campos presentes na tela de Registros PAF-ECF
	protected void createDialogAreaControls(Composite composite) {
		getShell().setText("Registros PAFECF");
		
		//Cria a sessão para definição do período
		GridData estoqueGroupGD = new GridData();
		estoqueGroupGD.horizontalSpan = 2;
		this.estoqueGroup = new Group(composite, SWT.SHADOW_IN);
		this.estoqueGroup.setText("Registro PAF-ECF");
		this.estoqueGroup.setLayout(new GridLayout(2, false));
		// The group spans both columns of the dialog's two-column layout.
		this.estoqueGroup.setLayoutData(estoqueGroupGD);
		
		GridData dataInicialLabelGD = new GridData();
		this.dataInicialLabel = new Label(this.estoqueGroup, SWT.NONE);
		this.dataInicialLabel.setLayoutData(dataInicialLabelGD);
		this.dataInicialLabel.setText("Data Inicial:");
		this.dataInicio = new Text(this.estoqueGroup, SWT.BORDER | SWT.SINGLE);
		this.dataInicio.setTextLimit(10);
		this.dataInicio.setText("dd/mm/aaaa");
		
		GridData dataFinalLabelGD = new GridData();
		this.dataFinalLabel = new Label(this.estoqueGroup, SWT.NONE);
		this.dataFinalLabel.setLayoutData(dataFinalLabelGD);
		this.dataFinalLabel.setText("Data Final:");
		this.dataFim = new Text(this.estoqueGroup, SWT.BORDER | SWT.SINGLE);
		this.dataFim.setTextLimit(10);
		this.dataFim.setText("dd/mm/aaaa");
		
		//Opção dos produtos
		GridData totalRadioButtonGD = new GridData();
		totalRadioButtonGD.horizontalSpan = 2;
		totalRadioButtonGD.verticalAlignment = SWT.TOP;
		// The two radios have different parents, estoqueGroup and selecionarProdutoGroup. SWT
		// makes radios exclusive only within one parent, so the listeners below deselect the other
		// radio by hand.
		this.totalRadioButton = new Button(this.estoqueGroup, SWT.RADIO);
		this.totalRadioButton.setText("Total");
		this.totalRadioButton.setLayoutData(totalRadioButtonGD);
		this.totalRadioButton.setSelection(true);
		
		//Cria a sessão para seleção parcial dos produtos
		GridData selecionarGrupoGD = new GridData();
		selecionarGrupoGD.horizontalSpan = 2;
		this.selecionarProdutoGroup = new Group(this.estoqueGroup, SWT.SHADOW_IN);
		this.selecionarProdutoGroup.setLayoutData(selecionarGrupoGD);
		this.selecionarProdutoGroup.setText("");
		this.selecionarProdutoGroup.setLayout(new GridLayout(2, false));
		this.parcialRadioButton = new Button(this.selecionarProdutoGroup, SWT.RADIO);
		this.parcialRadioButton.setText("Parcial");
		this.parcialRadioButton.setSelection(false);
		
		GridData listaGD = new GridData();
		listaGD.horizontalSpan = 2;
		listaGD.widthHint = 300;
		listaGD.heightHint = 200;
		this.lista = new List(this.selecionarProdutoGroup, SWT.BORDER | SWT.V_SCROLL | SWT.MULTI);
		this.lista.setLayoutData(listaGD);
		Rectangle clientArea = this.lista.getClientArea();
		this.lista.setBounds(clientArea.x, clientArea.y, 300, 200);
		
		this.pesquisar = new Button(this.selecionarProdutoGroup, SWT.PUSH);
		this.pesquisar.setText("Selecionar");
		
		//Status inicial
		if (!this.parcialRadioButton.getSelection()) {
			this.pesquisar.setEnabled(false);
		}
		
		this.pesquisar.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				// A new controller is created on each click, and each pick is appended, so
				// choosing a product twice adds it twice.
				fiscalSearchController = new FiscalSearchController();
				Producto p = fiscalSearchController.openProductSearchDialog();
			
				// The displayed text is barcode, then "  -  ", then short name, added in the same
				// order as listaProd to keep the indexes aligned.
				lista.add(p.getCodigoBarra()+"  -  "+p.getNombreCorto());
				listaProd.add(p);
			}
		});
		
		//Botões da aplicação
		this.cancelar = super.createFTPosButton(composite, 100, "Cancelar", "cA", SWT.CTRL, 97);
		this.gerar = super.createFTPosButton(composite, 101, "Gerar", "cB", SWT.CTRL, 98);
		
		this.totalRadioButton.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				MenuFiscalRegistrosPAFECFDialog.this.parcialRadioButton.setSelection(false);
				MenuFiscalRegistrosPAFECFDialog.this.pesquisar.setEnabled(false);
				// Clearing both lists keeps them aligned and means a Total run sends an empty
				// product list.
				MenuFiscalRegistrosPAFECFDialog.this.lista.removeAll();
				MenuFiscalRegistrosPAFECFDialog.this.listaProd.clear();
				}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {}
		});
		
		this.parcialRadioButton.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				MenuFiscalRegistrosPAFECFDialog.this.totalRadioButton.setSelection(false);
				MenuFiscalRegistrosPAFECFDialog.this.pesquisar.setEnabled(true);
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {}
		});
		TextFieldListener mascaraData = new TextFieldListener("##/##/####", "dd/mm/aaaa");
		
		this.dataInicio.addVerifyListener(mascaraData);
		// The mask also listens for focus changes, not only for typed input as in the verify
		// listener.
		this.dataInicio.addFocusListener(mascaraData) ;
		this.dataFim.addVerifyListener(mascaraData);
		this.dataFim.addFocusListener(mascaraData);
		this.dataInicio.setEnabled(true);
		this.dataFim.setEnabled(true);
		
		GridLayout layout = new GridLayout(2, false);
		composite.setLayout(layout);
	}

	@Override
	protected Control createContents(Composite parent) {
		return super.createContents(parent);
	}
	
	/**
	 * Id 100 closes the dialog and id 101 generates the file. Other ids are ignored.
	 */
	protected void buttonPressed(int buttonId) {
		switch (buttonId) {
		
		// Botão Cancelar
		case 100:
			close();
			break;		
			
		// Botão Gerar
		case 101:
			RegistroPafEcfHandller registroPafEcfHandller = new RegistroPafEcfHandller();
			registroPafEcfHandller.setDataInicial(null);
			registroPafEcfHandller.setDataFinal(null);
			
			Calendar inicio = Calendar.getInstance();
			Calendar fim = Calendar.getInstance();
			try {
				inicio.setTime(sdf.parse(this.dataInicio.getText()));
				// DateUtils.truncate returns a new Calendar cut to midnight, so the order check
				// and the generator work with whole days.
				inicio = DateUtils.truncate(inicio, Calendar.DATE);
				fim.setTime(sdf.parse(this.dataFim.getText()));
				fim = DateUtils.truncate(fim, Calendar.DATE);
			} catch (Exception e1) {
				NotifierDialog.notify("Erro", "Erro ao obter a data de inicio e/ou final", NotificationType.ERROR);
				e1.printStackTrace();
				return;
			}
			if (inicio != null && fim != null) {
				// Equal dates pass this check, so a one-day range is accepted. Focus returns to
				// the start field so it can be corrected.
				if (inicio.after(fim)) {
					this.dataInicio.setFocus();
					NotifierDialog.notify("Erro", "Data final deve ser maior ou igual a inicial.", NotificationType.ERROR);
					return;
				}
			}
			registroPafEcfHandller.setListaProd(this.listaProd);
			try {
				// The success notice is shown only if this call returns without throwing. Any
				// exception leads to the error notice and is logged instead.
				ECFController.getInstance().gerarRegistrosPAFECF(inicio, fim, this.listaProd);				
				NotifierDialog.notify("Sucesso", "Arquivo 'Registros Paf-Ecf' gerado com sucesso." , NotificationType.SUCCESS);
			}catch (Exception e) {
				NotifierDialog.notify("Erro", "Erro ao gerar arquivo 'Registros Paf-Ecf'!", NotificationType.ERROR);
				e.printStackTrace();
				logger.error(e.getMessage());
			}	
			break; 
		}
	}
		
	//Cria os botões na parte inferior da dialog
	@Override
	protected void createButtonsForButtonBar(Composite composite) 
	{
		//Botões adicionado via código
	}
}
