/*
 * Builds an SWT form for editing one fiscal printer (ECF) record, with a description, a model
 * search box, a block of company data fields and a row of Save, Generate auxiliary file, New and
 * Delete buttons. Every button, like any toolbar string, goes through fireToolbarEvent, which asks
 * for confirmation where needed and then hands an InstalacionActionEvent to each registered
 * listener. The record being edited is held in eCFRow: setECFRow loads it into the form, getECFRow
 * writes the description and model back into it, and newDispositivo clears it. The model manager
 * must be set before create runs, and create must run before setECFRow has any effect.
 */
package com.brinovik.ftpos.plugin.menufiscal.views;

import com.brinovik.ftpos.commons.config.ApplicationConfigurations;
import com.brinovik.ftpos.commons.controls.FTPosButton;
import com.brinovik.ftpos.commons.dialog.OptionDialog;
import com.brinovik.ftpos.commons.listener.TextFieldListener;
import com.brinovik.ftpos.commons.search.ecf.ECFModeloSearchBox;
import com.brinovik.ftpos.commons.views.ControlledView;
import com.brinovik.ftpos.gestion.manager.IPuestoVentaManager;
import com.brinovik.ftpos.plugin.menufiscal.listener.InstalacionActionEvent;
import com.brinovik.ftpos.plugin.menufiscal.listener.InstalacionActionListener;
import com.brinovik.ftpos.plugin.spool.controls.IToolbarListener;
import com.brinovik.ftpos.spool.manager.IECFModeloManager;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.ImpressoraECF;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Acts as an IToolbarListener, so action names coming from a toolbar arrive in fireToolbarEvent,
 * the same method the buttons call.
 */
public class InstalacionView extends ControlledView<InstalacionView>  implements IToolbarListener {

	public static final String ID = "com.brinovik.ftpos.plugin.menufiscal.views.instalacionview";

	/**
	 * The constant names are the strings passed to fireToolbarEvent and parsed back there with
	 * valueOf, so renaming a constant changes the string that callers must send.
	 */
	public enum Action {
		SALVAR, DELETAR, NOVO, GERAR_ARQUIVO_AUX
	}


	private FTPosButton btnDelete;
	private FTPosButton btnSave;
	private FTPosButton btnAux;
	private FTPosButton btnew;

	/**
	 * Its title shows the mode: "Edição (id)" after setECFRow and "Novo" after newDispositivo.
	 */
	private Group edicionGroup; 	//Group dados	
	private Text txtNombre;
	private ECFModeloSearchBox txtTipo;	
	private Text txtRazaoSocial;
	private Text txtCNPJ;
	private Text txtInscricaoEstadual;
	private Text txtInscricaoMunicipal;
	private Text txtEndereco;
	private Text txtNumero;
	private Text txtComplemento;
	private Text txtBairro;
	private Text txtCidade;
	private Text txtCEP;
	private Text txtTelefone;
	private Text txtFax;
	private Text txtResponsavel;

	/**
	 * A copy-on-write list lets a listener add or remove listeners while fireToolbarEvent is
	 * looping over them without a ConcurrentModificationException; that loop sees the list as it
	 * stood when the loop began.
	 */
	private final List<InstalacionActionListener> actionListeners = new CopyOnWriteArrayList<InstalacionActionListener>();

	private IPuestoVentaManager puestoVentaManager;
	private IECFModeloManager ecfModeloManager;
	/**
	 * The record being edited; null means a new record. setECFRow sets it, newDispositivo clears
	 * it, and getECFRow creates it when it is null.
	 */
	private ECFRow eCFRow;

	
	@Override
	public void create(Composite parent) {
		// Any exception while building is logged and swallowed, so the view can be left only
		// partly built; setECFRow checks txtNombre for this reason.
		try {
			
			// A single column, so body and botonera stack vertically in the order they are
			// created.
			parent.setLayout(new GridLayout(1, false));

			Composite body = new Composite(parent, SWT.NONE);
			body.setLayout(new GridLayout(1, true));
			body.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
			
			//creo grupo para contener os caixas
			edicionGroup = new Group(body, SWT.NONE);
			edicionGroup.setText("");
			// Two columns, so each label and its field share one row.
			edicionGroup.setLayout(new GridLayout(2, false));
			edicionGroup.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true, 1, 1));

			//Descricao
			Label lblNombre = new Label(edicionGroup, SWT.FLAT);
			lblNombre.setText("Descricao:");
			lblNombre.setFont(ApplicationConfigurations.FONT_MEDIUM);
			txtNombre = new Text(edicionGroup, SWT.BORDER);
			GridData gridDataNombre = new GridData();
			gridDataNombre.widthHint = 300;
			txtNombre.setLayoutData(gridDataNombre);
			txtNombre.setFont(ApplicationConfigurations.FONT_MEDIUM);

			//Tipo
			txtTipo = new ECFModeloSearchBox(edicionGroup, SWT.NONE, this.ecfModeloManager);
			GridData gridDataTipo = new GridData();
			gridDataTipo.widthHint = 300;
			// The search box has no label beside it, so it spans both columns and takes a whole
			// row.
			gridDataTipo.horizontalSpan = 2;
			txtTipo.setLayoutData(gridDataTipo);

			//creo grupo para colocar os botoes				
			Composite botonera = new Composite(parent, SWT.NONE);
			botonera.setLayout(new RowLayout(SWT.HORIZONTAL));
			botonera.setLayoutData(new GridData(GridData.FILL, SWT.NONE, true, false));
			
			//DADOS DA EMPRESA
			Group dadosEmpresaGroup = new Group(edicionGroup, SWT.NONE);
			dadosEmpresaGroup.setText("Dados da Empresa");
			dadosEmpresaGroup.setLayout(new GridLayout(2, false));			
			// Spans both columns of edicionGroup so the company block fills the full width below
			// the model row.
			dadosEmpresaGroup.setLayoutData(new GridData(GridData.FILL, SWT.NONE, true, true,2,1));

			//Razao Social
			Label lblRazaoSocial = new Label(dadosEmpresaGroup, SWT.FLAT);
			lblRazaoSocial.setText("Razão Social:");
			lblRazaoSocial.setFont(ApplicationConfigurations.FONT_MEDIUM);
			txtRazaoSocial = new Text(dadosEmpresaGroup, SWT.BORDER);
			GridData gridDataRazaoSocial = new GridData();
			gridDataRazaoSocial.widthHint = 300;
			txtRazaoSocial.setLayoutData(gridDataRazaoSocial);
			txtRazaoSocial.setFont(ApplicationConfigurations.FONT_MEDIUM);
			// setTextLimit caps how many characters can be typed: 50 here, and 34, 22, 15, 30 and
			// 18 on the address, complement, district, city and responsible-person fields.
			txtRazaoSocial.setTextLimit(50);

			//CNPJ
			Label lblCNPJ = new Label(dadosEmpresaGroup, SWT.FLAT);
			lblCNPJ.setText("CNPJ:");
			lblCNPJ.setFont(ApplicationConfigurations.FONT_MEDIUM);
			txtCNPJ = new Text(dadosEmpresaGroup, SWT.BORDER);
			GridData gridDataCNPJ = new GridData();
			gridDataCNPJ.widthHint = 300;
			txtCNPJ.setLayoutData(gridDataCNPJ);
			txtCNPJ.setFont(ApplicationConfigurations.FONT_MEDIUM);
			//Mascara
			TextFieldListener mascaraCNPJ = new TextFieldListener("##############","00000000000000");			
			txtCNPJ.addVerifyListener(mascaraCNPJ);	
			txtCNPJ.addFocusListener(mascaraCNPJ);


			//Inscricao Municipal
			Label lblInscricaoMunicipal = new Label(dadosEmpresaGroup, SWT.FLAT);			
			lblInscricaoMunicipal.setText("Inscrição Municipal:");
			lblInscricaoMunicipal.setFont(ApplicationConfigurations.FONT_MEDIUM);
			txtInscricaoMunicipal = new Text(dadosEmpresaGroup, SWT.BORDER);
			GridData gridDataInscricaoMunicipal = new GridData();
			gridDataInscricaoMunicipal.widthHint = 300;
			txtInscricaoMunicipal.setLayoutData(gridDataInscricaoMunicipal);
			txtInscricaoMunicipal.setFont(ApplicationConfigurations.FONT_MEDIUM);
			//Mascara
			TextFieldListener mascaraInscricaoMunicipal = new TextFieldListener("#########","000000000");			
			txtInscricaoMunicipal.addVerifyListener(mascaraInscricaoMunicipal);	
			txtInscricaoMunicipal.addFocusListener(mascaraInscricaoMunicipal);


			//Inscricao Estadual
			Label lblInscricaoEstadual = new Label(dadosEmpresaGroup, SWT.FLAT);
			lblInscricaoEstadual.setText("Inscrição Estadual:");
			lblInscricaoEstadual.setFont(ApplicationConfigurations.FONT_MEDIUM);
			txtInscricaoEstadual = new Text(dadosEmpresaGroup, SWT.BORDER);
			GridData gridDataInscricaoEstadual = new GridData();
			gridDataInscricaoEstadual.widthHint = 300;
			txtInscricaoEstadual.setLayoutData(gridDataInscricaoEstadual);
			txtInscricaoEstadual.setFont(ApplicationConfigurations.FONT_MEDIUM);
			//Mascara
			TextFieldListener mascaraInscricaoEstadual = new TextFieldListener("#########","000000000");			
			txtInscricaoEstadual.addVerifyListener(mascaraInscricaoEstadual);	
			txtInscricaoEstadual.addFocusListener(mascaraInscricaoEstadual);


			//Endereco
			Label lblEndereco = new Label(dadosEmpresaGroup, SWT.FLAT);
			lblEndereco.setText("Endereço:");
			lblEndereco.setFont(ApplicationConfigurations.FONT_MEDIUM);
			GridData gridDataEndereco = new GridData();
			gridDataEndereco.widthHint = 300;
			txtEndereco = new Text(dadosEmpresaGroup, SWT.BORDER);
			txtEndereco.setLayoutData(gridDataEndereco);
			txtEndereco.setFont(ApplicationConfigurations.FONT_MEDIUM);
			txtEndereco.setTextLimit(34);

			//Mascara
			TextFieldListener mascaraNumero = new TextFieldListener("#####","",true);

			//Numero
			Label lblNumero = new Label(dadosEmpresaGroup, SWT.FLAT);
			lblNumero.setText("Número:");
			lblNumero.setFont(ApplicationConfigurations.FONT_MEDIUM);
			GridData gridDataNumero = new GridData();
			gridDataNumero.widthHint = 300;
			txtNumero = new Text(dadosEmpresaGroup, SWT.BORDER);
			txtNumero.setLayoutData(gridDataNumero);
			txtNumero.setFont(ApplicationConfigurations.FONT_MEDIUM);
			txtNumero.setTextLimit(5);

			//Mascara
			txtNumero.addVerifyListener(mascaraNumero);	
			txtNumero.addFocusListener(mascaraNumero);


			//Complemento
			Label lblComplemento = new Label(dadosEmpresaGroup, SWT.FLAT);
			lblComplemento.setText("Complemento:");
			lblComplemento.setFont(ApplicationConfigurations.FONT_MEDIUM);
			GridData gridDataComplemento = new GridData();
			gridDataComplemento.widthHint = 300;
			txtComplemento = new Text(dadosEmpresaGroup, SWT.BORDER);
			txtComplemento.setLayoutData(gridDataComplemento);
			txtComplemento.setFont(ApplicationConfigurations.FONT_MEDIUM);
			txtComplemento.setTextLimit(22);

			//Bairro
			Label lblBairro = new Label(dadosEmpresaGroup, SWT.FLAT);
			lblBairro.setText("Bairro:");
			lblBairro.setFont(ApplicationConfigurations.FONT_MEDIUM);
			GridData gridDataBairro = new GridData();
			gridDataBairro.widthHint = 300;
			txtBairro = new Text(dadosEmpresaGroup, SWT.BORDER);
			txtBairro.setLayoutData(gridDataBairro);
			txtBairro.setFont(ApplicationConfigurations.FONT_MEDIUM);
			txtBairro.setTextLimit(15);

			//Cidade
			Label lblCidade = new Label(dadosEmpresaGroup, SWT.FLAT);
			lblCidade.setText("Cidade:");
			lblCidade.setFont(ApplicationConfigurations.FONT_MEDIUM);
			GridData gridDataCidade = new GridData();
			gridDataCidade.widthHint = 300;
			txtCidade = new Text(dadosEmpresaGroup, SWT.BORDER);
			txtCidade.setLayoutData(gridDataCidade);
			txtCidade.setFont(ApplicationConfigurations.FONT_MEDIUM);
			txtCidade.setTextLimit(30);

			//Mascara
			TextFieldListener mascaraCEP = new TextFieldListener("########","",true);

			//CEP
			Label lblCEP = new Label(dadosEmpresaGroup, SWT.FLAT);
			lblCEP.setText("CEP:");
			lblCEP.setFont(ApplicationConfigurations.FONT_MEDIUM);
			GridData gridDataCEP = new GridData();
			gridDataCEP.widthHint = 300;
			txtCEP = new Text(dadosEmpresaGroup, SWT.BORDER);
			txtCEP.setLayoutData(gridDataCEP);
			txtCEP.setFont(ApplicationConfigurations.FONT_MEDIUM);

			//Mascara
			txtCEP.addVerifyListener(mascaraCEP);	
			txtCEP.addFocusListener(mascaraCEP);


			//Mascara
			TextFieldListener mascaraTelefone = new TextFieldListener("############","",true);

			//Telefone
			Label lblTelefone = new Label(dadosEmpresaGroup, SWT.FLAT);
			lblTelefone.setText("Telefone:");
			lblTelefone.setFont(ApplicationConfigurations.FONT_MEDIUM);
			GridData gridDataTelefone = new GridData();
			gridDataTelefone.widthHint = 300;
			txtTelefone = new Text(dadosEmpresaGroup, SWT.BORDER);
			txtTelefone.setLayoutData(gridDataTelefone);
			txtTelefone.setFont(ApplicationConfigurations.FONT_MEDIUM);

			//Mascara
			txtTelefone.addVerifyListener(mascaraTelefone);	
			txtTelefone.addFocusListener(mascaraTelefone);


			//Mascara
			TextFieldListener mascaraFax = new TextFieldListener("##########","",true);

			//Fax
			Label lblFax = new Label(dadosEmpresaGroup, SWT.FLAT);
			lblFax.setText("Fax:");
			lblFax.setFont(ApplicationConfigurations.FONT_MEDIUM);
			GridData gridDataFax = new GridData();
			gridDataFax.widthHint = 300;
			txtFax = new Text(dadosEmpresaGroup, SWT.BORDER);
			txtFax.setLayoutData(gridDataFax);
			txtFax.setFont(ApplicationConfigurations.FONT_MEDIUM);

			//Mascara
			txtFax.addVerifyListener(mascaraFax);	
			txtFax.addFocusListener(mascaraFax);


			//Responsavel
			Label lblResponsavel = new Label(dadosEmpresaGroup, SWT.FLAT);	
			lblResponsavel.setText("Responsável:");
			lblResponsavel.setFont(ApplicationConfigurations.FONT_MEDIUM);
			GridData gridDataResponsavel = new GridData();
			gridDataResponsavel.widthHint = 300;
			txtResponsavel = new Text(dadosEmpresaGroup, SWT.BORDER);
			txtResponsavel.setLayoutData(gridDataResponsavel);
			txtResponsavel.setFont(ApplicationConfigurations.FONT_MEDIUM);			
			txtResponsavel.setTextLimit(18);		

			//Save
			btnSave = new FTPosButton(botonera);
			btnSave.setLayoutData(new RowData());
			btnSave.setText("@@Save","F10" );
			// Each button sends its Action name through fireToolbarEvent, so clicks get the same
			// confirmation and listener notification as toolbar commands.
			btnSave.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e)
				{
					InstalacionView.this.fireToolbarEvent(Action.SALVAR.name());
				}
			});
			//Generar Arquivo Auxiliar
			btnAux = new FTPosButton(botonera);
			btnAux.setLayoutData(new RowData());
			btnAux.setText("@@GenerateAuxiliaryArcing." , "c6");
			btnAux.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e)
				{	
					InstalacionView.this.fireToolbarEvent(Action.GERAR_ARQUIVO_AUX.name());				
				}
			});
			
			//Novo
			btnew = new FTPosButton(botonera);
			btnew.setLayoutData(new RowData());
			btnew.setText("@@New", "c5");
			btnew.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e)
				{
					InstalacionView.this.fireToolbarEvent(Action.NOVO.name());
				}
			});


			//Delete
			btnDelete = new FTPosButton(botonera);
			btnDelete.setLayoutData(new RowData());
			btnDelete.setText("@@Delete", "sSupr");
			btnDelete.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e)
				{
					InstalacionView.this.fireToolbarEvent(Action.DELETAR.name());
				}
			});


		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e.getMessage(), e);
			
		}

	}

	/**
	 * Does nothing if the widgets were never built, and in that case the row is not stored either.
	 * Expects the row's source and its model to be non-null. For example, a record with id 7 and a
	 * null description gives the title "Edição (7)" and an empty description field.
	 */
	public void setECFRow(ECFRow ecfRow) {
		if(this.txtNombre==null){		 
			return;
		}
		this.eCFRow = ecfRow;
		ImpressoraECF ecf = ecfRow.getSource();		

		this.edicionGroup.setText("Edição ("+ ecf.getId()+")" );
		this.txtNombre.setText(ecf.getDescricao()==null ? "" :  ecf.getDescricao());
		// Both the selected value and the visible text are set, so the box shows the model name
		// and getECFRow can read the model back.
		this.txtTipo.setValue(ecf.getEcfModelo());
		this.txtTipo.setText(ecf.getEcfModelo().getNome());
	}

	/**
	 * If no row is held, a new row and a new ImpressoraECF are created and stored in eCFRow, so
	 * later calls reuse them. If a row is held but has no source, a new ImpressoraECF is attached
	 * to it. Only the description and the model are copied from the form; the company fields are
	 * not copied.
	 */
	public ECFRow getECFRow(){		 
		ImpressoraECF ecf = null;

		if(eCFRow==null){
			eCFRow = new ECFRow(null);
			ecf = new ImpressoraECF();
		} else {
			ecf = eCFRow.getSource()==null ? new ImpressoraECF() : eCFRow.getSource();
		} 	

		ecf.setDescricao( this.txtNombre.getText() );
		// Requires a model to be selected, because getValue() is dereferenced here.
		ecf.setEcfModelo( this.txtTipo.getValue().getModelo());
		eCFRow.setSource(ecf);
		return eCFRow;

	}
	
	@Override
	public void fireToolbarEvent(String actionString) {
		
		String mensagem = null;

		// valueOf throws IllegalArgumentException for any string that matches no constant, so an
		// unknown action fails here before any listener is called.
		Action action = Action.valueOf(actionString);

		switch (action) {
			case SALVAR:
				mensagem = "Salvar os dados da impressora";
				break;
			case DELETAR:
				mensagem = "Desativar o ECF";
				break;
			// NOVO clears the form at once and leaves mensagem null, so it skips the dialog but
			// still goes on to notify the listeners.
			case NOVO:
				newDispositivo();			
				break;
			case GERAR_ARQUIVO_AUX:
				mensagem = "Gerar arquivo auxiliar";
				break;								   
			}

			// actions with a message need the user's confirmation first
			if(mensagem !=null && !OptionDialog.openQuestion("Confirmação", "Deseja  "+mensagem.toLowerCase() +"?")){
				return;
			}

			// This point is reached only if the user confirmed, or if no confirmation was needed.
			// For example, SALVAR asks "Deseja  salvar os dados da impressora?". Listeners are
			// called in the order they were registered, on the calling thread.
			InstalacionActionEvent event = new InstalacionActionEvent(action);			
			for ( InstalacionActionListener l : actionListeners) {
				l.actionExecute(event);
			} 
	}

	/**
	 * Clears eCFRow so the next getECFRow builds a new record. Only the description, model,
	 * company name, CNPJ and both registration fields are blanked; the address, contact and
	 * responsible-person fields keep their text.
	 */
	private void newDispositivo(){

		this.eCFRow = null;	
		this.edicionGroup.setText("Novo");
		this.txtNombre.setText("");
		this.txtTipo.clearSelection();
		this.txtRazaoSocial.setText("");
		this.txtCNPJ.setText("");
		this.txtInscricaoMunicipal.setText("");
		this.txtInscricaoEstadual.setText("");
	}

	/**
	 * Follows the same path as the Save button, including the confirmation dialog.
	 */
	public void onConfirm(){
		this.fireToolbarEvent(InstalacionView.Action.SALVAR.name()); 
	}
	/**
	 * Duplicates are allowed, so a listener added twice is called twice per event, and each remove
	 * call takes out only the first occurrence.
	 */
	public void addActionEventListener( InstalacionActionListener listener ){
		this.actionListeners.add(listener);

	} 
	public void removeActionEventListener(InstalacionActionListener listener){		
		this.actionListeners.remove(listener);	
	}
	public IPuestoVentaManager getPuestoVentaManager() {
		return puestoVentaManager;
	}

	public void setPuestoVentaManager(IPuestoVentaManager puestoVentaManager) {
		this.puestoVentaManager = puestoVentaManager;
	}

	public IECFModeloManager getEcfModeloManager() {
		return ecfModeloManager;
	}

	/**
	 * Only affects the model search box if called before create.
	 */
	public void setEcfModeloManager(IECFModeloManager ecfModeloManager) {
		this.ecfModeloManager = ecfModeloManager;
	}

	@Override
	public String getId() {				
		return InstalacionView.ID;
	}

	@Override
	public void setId(String id) {
		// the id is fixed, so the given value is ignored
	}

	public Text getTxtCNPJ() {
		return txtCNPJ;
	}

	/**
	 * These setters only replace the field reference and leave the widget tree as it is; after
	 * that, newDispositivo and the getters work on the new Text.
	 */
	public void setTxtCNPJ(Text txtCNPJ) {
		this.txtCNPJ = txtCNPJ;
	}

	public Text getTxtInscricaoEstadual() {
		return txtInscricaoEstadual;
	}

	public void setTxtInscricaoEstadual(Text txtInscricaoEstadual) {
		this.txtInscricaoEstadual = txtInscricaoEstadual;
	}

	public Text getTxtInscricaoMunicipal() {
		return txtInscricaoMunicipal;
	}

	public void setTxtInscricaoMunicipal(Text txtInscricaoMunicipal) {
		this.txtInscricaoMunicipal = txtInscricaoMunicipal;
	}

	public Text getTxtRazaoSocial() {
		return txtRazaoSocial;
	}

	public void setTxtRazaoSocial(Text txtRazaoSocial) {
		this.txtRazaoSocial = txtRazaoSocial;
	}

	public ECFModeloSearchBox getTxtTipo() {
		return txtTipo;
	}

	public void setTxtTipo(ECFModeloSearchBox txtTipo) {
		this.txtTipo = txtTipo;
	}

	public Text getTxtEndereco() {
		return txtEndereco;
	}

	public void setTxtEndereco(Text txtEndereco) {
		this.txtEndereco = txtEndereco;
	}

	public Text getTxtNumero() {
		return txtNumero;
	}

	public void setTxtNumero(Text txtNumero) {
		this.txtNumero = txtNumero;
	}

	public Text getTxtComplemento() {
		return txtComplemento;
	}

	public void setTxtComplemento(Text txtComplemento) {
		this.txtComplemento = txtComplemento;
	}

	public Text getTxtBairro() {
		return txtBairro;
	}

	public void setTxtBairro(Text txtBairro) {
		this.txtBairro = txtBairro;
	}

	public Text getTxtCidade() {
		return txtCidade;
	}

	public void setTxtCidade(Text txtCidade) {
		this.txtCidade = txtCidade;
	}

	public Text getTxtCEP() {
		return txtCEP;
	}

	public void setTxtCEP(Text txtCEP) {
		this.txtCEP = txtCEP;
	}

	public Text getTxtTelefone() {
		return txtTelefone;
	}

	public void setTxtTelefone(Text txtTelefone) {
		this.txtTelefone = txtTelefone;
	}

	public Text getTxtFax() {
		return txtFax;
	}

	public void setTxtFax(Text txtFax) {
		this.txtFax = txtFax;
	}

	public Text getTxtResponsavel() {
		return txtResponsavel;
	}

	public void setTxtResponsavel(Text txtResponsavel) {
		this.txtResponsavel = txtResponsavel;
	}
	
	


}
