/*
 * Shows a simplified customer registration form, checks what was typed and saves a new Cliente
 * with its phone, address and node link. createDialogAreaControls builds the widgets and wires two
 * cascades. The person-type radios swap the document mask and show or hide the RG and birth date
 * fields. Picking a country loads its states, and picking a state loads its cities. The three
 * name-to-id maps are filled along with those combos and later turn a combo's text back into an
 * id. Confirm runs validateClient and then saveClient, which builds the entity graph and saves it;
 * Cancel closes without saving.
 */
package com.brinovik.ftpos.plugin.ventas.cliente;

import com.brinovik.ftpos.commons.controls.FTPosButtonBR;
import com.brinovik.ftpos.commons.dialog.AbstractFTPosDialog;
import com.brinovik.ftpos.commons.listener.TextFieldListener;
import com.brinovik.ftpos.commons.notifier.NotificationType;
import com.brinovik.ftpos.commons.notifier.NotifierDialog;
import com.brinovik.ftpos.commons.validators.ValidatorCPFCNPJ;
import com.brinovik.ftpos.entidad.manager.IGenericEntidadManager;
import com.brinovik.ftpos.gestion.entidad.modelo.EntidadRelacion;
import com.brinovik.ftpos.parametro.Parametro;
import com.brinovik.ftweb.domain.gestion.IEntidadManager;
import com.brinovik.ftweb.domain.gestion.INodoManager;
import com.brinovik.ftweb.domain.gestion.ITipoBasicManager;
import com.brinovik.ftweb.domain.manager.IBasicManager;
import com.brinovik.ftweb.gestion.entidad.cliente.modelo.Cliente;
import com.brinovik.ftweb.gestion.entidad.cliente.modelo.EntidadAgrupadora;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoPorEntidad;
import com.brinovik.ftweb.gestion.modelo.Ciudad;
import com.brinovik.ftweb.gestion.modelo.Direccion;
import com.brinovik.ftweb.gestion.modelo.Estado;
import com.brinovik.ftweb.gestion.modelo.Pais;
import com.brinovik.ftweb.gestion.modelo.Provincia;
import com.brinovik.ftweb.gestion.modelo.Telefono;
import com.brinovik.ftweb.gestion.modelo.TipoEntidad;
import com.brinovik.ftweb.gestion.modelo.TipoTelefono;
import com.brinovik.ftweb.valores.modelo.SituacionIVA;
import com.brinovik.seguridadHiber.model.SegUsuario;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Classe ClienteCadastroDialog.
 * ClienteCadastroDialog que contem os componentes Swt do cadastro de cliente simplificado, 
 * envolvendo a filtragem de campos, validações e cadastramento do Cliente.
 *
 */
public class ClienteCadastroDialog extends AbstractFTPosDialog {


	private IGenericEntidadManager genericEntidadManager;
	private INodoManager nodoManager;
	private IEntidadManager<Cliente, EntidadRelacion> entidadManager;
	/**
	 * Assigned only in saveClient, after validation passes, to the client being built and saved.
	 */
	private Cliente cliente;
	private final ITipoBasicManager<Provincia> provinciaManager;
	private final IBasicManager<Pais> paisManager;
	private final IBasicManager<Ciudad> ciudadManager;

	private Label clienteLabel;

	private Label cpfCnpjLabel;

	private Label telefoneLabel;

	private Label cepLabel;

	private Label enderecoLabel;

	private Label complementoLabel;

	private Label bairroLabel;

	private Label cidadeLabel;

	private Label estadoLabel;

	private Label paisLabel;

	private Label dataNascimentoLabel;

	private Label rgLabel;

	private Text clienteText;

	private Text cpfCnpjText;

	private Text telefoneText;

	private Text cepText;

	private Text enderecoText;

	private Text complementoText;

	private Text bairroText;

	private Text cidadeText;

	private Text dataNascimentoText;

	private Text rgText;

	private Combo estadoCombo;

	private Combo paisCombo;
	
	private Combo cidadeCombo;

	private Button buttonRadioPJ;

	private Button buttonRadioPF;

	/**
	 * Maps each displayed country name to its id and is filled once while the form is built. If
	 * two countries share a name, the later one's id wins, because put overwrites the earlier
	 * entry.
	 */
	private final Map<String, Long> mapPais;
	/**
	 * Rebuilt by carregarEstados each time a country is picked; it is keyed by state name, like
	 * mapPais.
	 */
	private final Map<String, Long> mapEstado;
	/**
	 * Rebuilt by carregarCidades each time a state is picked; saveClient reads the chosen city's
	 * id from it.
	 */
	private final Map<String, Long> mapCiudad;
	/**
	 * The CPF/CNPJ masks are kept as fields, unlike the other masks, because enableMascara must
	 * remove the same listener instances it added before.
	 */
	private final TextFieldListener mascaraPJ = new TextFieldListener("##.###.###/####-##","",true);
	private final TextFieldListener mascaraPF = new TextFieldListener("###.###.###-##","",true);
	/**
	 * The same formatter checks the birth date in validateClient and parses it in saveClient, so
	 * both use one format.
	 */
	private final SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");

	protected ClienteCadastroDialog(Shell parentShell, INodoManager nodoManager, IGenericEntidadManager genericEntidadManager,
			IEntidadManager<Cliente, EntidadRelacion> entidadManager, ITipoBasicManager<Provincia> provinciaManager, 
			IBasicManager<Pais> paisManager, IBasicManager<Ciudad> ciudadManager) {
		super(parentShell);
		this.genericEntidadManager = genericEntidadManager;
		this.nodoManager = nodoManager;
		this.entidadManager = entidadManager;
		this.provinciaManager = provinciaManager;
		mapEstado = new HashMap<String, Long>();
		mapPais = new HashMap<String, Long>();
		mapCiudad = new HashMap<String, Long>();
		this.paisManager = paisManager;
		this.ciudadManager = ciudadManager;
		// With non-lenient parsing, an impossible date such as 31/02/2000 throws instead of
		// rolling over into March, and validateClient reports it as invalid.
		sdf.setLenient(false);
	}

	protected void createDialogAreaControls(Composite composite) {
		getShell().setText("Cadastro Cliente Simplificado");

		/**
		 * RadioButton para Cliente do tipo Pessoa Física.
		 */
		GridData tipoPessoaGDPF = new GridData();
		// Each radio spans three columns, so together they fill one row of the six-column grid set
		// at the end of this method.
		tipoPessoaGDPF.horizontalSpan = 3;
		tipoPessoaGDPF.horizontalAlignment = SWT.RIGHT;

		buttonRadioPF = new Button(composite, SWT.RADIO);
		buttonRadioPF.setLayoutData(tipoPessoaGDPF);

		buttonRadioPF.setText("Pessoa Fisica");

		/**
		 * RadioButton para Cliente do tipo Pessoa Juridica.
		 */
		GridData tipoPessoaGDPJ = new GridData();
		tipoPessoaGDPJ.horizontalSpan = 3;
		tipoPessoaGDPJ.horizontalAlignment = SWT.LEFT;

		buttonRadioPJ = new Button(composite, SWT.RADIO);
		buttonRadioPJ.setLayoutData(tipoPessoaGDPJ);

		buttonRadioPJ.setText("Pessoa Juridica");

		/**
		 * SelectionListener para a logica de aplicar as mascaras nos campos de um tipo especifico de Pessoa.
		 */
		Listener selectionListener = new Listener() {
			public void handleEvent(Event event) {
				// SWT sends Selection both to the radio that is being deselected and to the one
				// being selected, so this can run twice per switch. Each run reads the current
				// selection, so the result is the same.
				enableMascara();
			}
		};

		buttonRadioPF.addListener(SWT.Selection, selectionListener);
		buttonRadioPJ.addListener(SWT.Selection, selectionListener);

		/**
		 *  Label e TextField referente a Nome do Cliente.
		 */
		GridData clienteLabelGD = new GridData();
		clienteLabelGD.horizontalAlignment = SWT.RIGHT;

		clienteLabel = new Label(composite, SWT.NONE);
		clienteLabel.setLayoutData(clienteLabelGD);
		clienteLabel.setText("*Cliente:");

		GridData clienteTextGD = new GridData();
		clienteTextGD.horizontalSpan = 3;
		clienteTextGD.widthHint = 400;

		clienteText = new Text(composite, SWT.SINGLE | SWT.BORDER);
		clienteText.setLayoutData(clienteTextGD);

		/**
		 *  Label e TextField referente ao Telefone do Cliente.
		 */
		GridData telefoneLabelGD = new GridData();
		telefoneLabelGD.horizontalAlignment = SWT.RIGHT;

		telefoneLabel = new Label(composite, SWT.NONE);
		telefoneLabel.setLayoutData(telefoneLabelGD);
		telefoneLabel.setText("*Telefone:");

		// This placeholder is also written into the field below and compared in validateClient, so
		// the three texts must stay identical.
		TextFieldListener mascaraTelefone = new TextFieldListener("(##)####-####","(__)____-____",true);

		GridData telefoneTextGD = new GridData();
		telefoneTextGD.widthHint = 150;

		telefoneText = new Text(composite, SWT.SINGLE | SWT.BORDER);
		telefoneText.setText("(__)____-____");
		telefoneText.setLayoutData(telefoneTextGD);
		telefoneText.addVerifyListener(mascaraTelefone);
		telefoneText.addFocusListener(mascaraTelefone);


		/**
		 *  Label e TextField referente ao CPF/CNPJ do Cliente.
		 */
		GridData cpfCnpjLabelGD = new GridData();
		cpfCnpjLabelGD.horizontalAlignment = SWT.RIGHT; 

		cpfCnpjLabel = new Label(composite, SWT.NONE);
		cpfCnpjLabel.setLayoutData(cpfCnpjLabelGD);
		cpfCnpjLabel.setText("*CPF/CNPJ:");

		GridData cpfCnpjTextGD = new GridData();
		cpfCnpjTextGD.widthHint = 150;

		cpfCnpjText = new Text(composite, SWT.SINGLE | SWT.BORDER);
		cpfCnpjText.setLayoutData(cpfCnpjTextGD);

		/**
		 *  Label e TextField referente ao RG do Cliente, visivel apenas em caso de Pessoa Física.
		 */
		GridData rgLabelGD = new GridData();
		rgLabelGD.horizontalAlignment = SWT.RIGHT;

		rgLabel = new Label(composite, SWT.NONE);
		rgLabel.setLayoutData(rgLabelGD);
		rgLabel.setText("RG:");

		TextFieldListener mascaraRG = new TextFieldListener("############","",true);

		GridData rgTextGD = new GridData();
		rgTextGD.widthHint = 150;

		rgText = new Text(composite, SWT.SINGLE | SWT.BORDER);
		rgText.setLayoutData(rgTextGD);
		rgText.addVerifyListener(mascaraRG);
		rgText.addFocusListener(mascaraRG);

		/**
		 *  Label e TextField referente a Data de Nascimento do Cliente, visivel apenas em caso de Pessoa Física.
		 */
		GridData dataNascimentoLabelGD = new GridData();
		dataNascimentoLabelGD.horizontalAlignment = SWT.RIGHT;

		dataNascimentoLabel = new Label(composite, SWT.NONE);
		dataNascimentoLabel.setLayoutData(dataNascimentoLabelGD);
		dataNascimentoLabel.setText("*Data Nascimento:");

		// validateClient treats the placeholder dd/mm/aaaa, written into the field below, the same
		// as an empty field.
		TextFieldListener mascaraDataNascimento= new TextFieldListener("##/##/####","dd/mm/aaaa");

		GridData dataNascimentoTextGD = new GridData();
		dataNascimentoTextGD.widthHint = 150;

		dataNascimentoText = new Text(composite, SWT.SINGLE | SWT.BORDER);
		dataNascimentoText.setLayoutData(dataNascimentoTextGD);
		dataNascimentoText.addVerifyListener(mascaraDataNascimento);
		dataNascimentoText.addFocusListener(mascaraDataNascimento);
		dataNascimentoText.setText("dd/mm/aaaa");
		/**
		 *  Label e TextField referente ao CEP do Cliente.
		 */
		GridData cepLabelGD = new GridData();
		cepLabelGD.horizontalAlignment = SWT.RIGHT;

		cepLabel = new Label(composite, SWT.NONE);
		cepLabel.setLayoutData(cepLabelGD);
		cepLabel.setText("*CEP:");

		// The CEP mask has an empty placeholder, so the plain empty check in validateClient is
		// enough for this field.
		TextFieldListener mascaraCEP = new TextFieldListener("##.###-###","",true);

		GridData cepTextGD = new GridData();
		cepTextGD.widthHint = 150;

		cepText = new Text(composite, SWT.SINGLE | SWT.BORDER);
		cepText.setLayoutData(cepTextGD);
		cepText.addVerifyListener(mascaraCEP);
		cepText.addFocusListener(mascaraCEP);
		
		/**
		 *  Label e TextField referente ao Endereço do Cliente.
		 */
		GridData enderecoLabelGD = new GridData();
		enderecoLabelGD.horizontalAlignment = SWT.RIGHT;

		enderecoLabel = new Label(composite, SWT.NONE);
		enderecoLabel.setLayoutData(enderecoLabelGD);
		enderecoLabel.setText("*Endereço:");

		GridData enderecoTextGD = new GridData();
		enderecoTextGD.horizontalSpan = 3;
		enderecoTextGD.widthHint = 450;

		enderecoText = new Text(composite, SWT.SINGLE | SWT.BORDER);
		enderecoText.setLayoutData(enderecoTextGD);
		
		/**
		 *  Label e TextField referente a Complemento do Endereço do Cliente.
		 */
		GridData complementoLabelGD = new GridData();
		complementoLabelGD.horizontalAlignment = SWT.RIGHT;
		
		complementoLabel = new Label(composite, SWT.NONE);
		complementoLabel.setLayoutData(complementoLabelGD);
		complementoLabel.setText("Complemento:");
		
		GridData complementoTextGD = new GridData();
		complementoTextGD.horizontalSpan = 3;
		complementoTextGD.widthHint = 400;
		
		complementoText = new Text(composite, SWT.SINGLE | SWT.BORDER);
		complementoText.setLayoutData(complementoTextGD);
		// Typing stops at 150 characters here and at 100 in the district field.
		complementoText.setTextLimit(150);
		
		/**
		 *  Label e TextField referente ao Bairro do Endereço do Cliente.
		 */
		GridData bairroLabelGD = new GridData();
		bairroLabelGD.horizontalAlignment = SWT.RIGHT;
		
		bairroLabel = new Label(composite, SWT.NONE);
		bairroLabel.setLayoutData(bairroLabelGD);
		bairroLabel.setText("*Bairro:");
		
		GridData bairroTextGD = new GridData();
		bairroTextGD.widthHint = 150;
		
		bairroText = new Text(composite, SWT.SINGLE | SWT.BORDER);
		bairroText.setLayoutData(bairroTextGD);
		bairroText.setTextLimit(100);
		
		/**
		 *  Label e Combo referente ao Pais do Endereço do Cliente.
		 */
		GridData paisLabelGD = new GridData();
		paisLabelGD.horizontalAlignment = SWT.RIGHT;

		paisLabel = new Label(composite, SWT.NONE);
		paisLabel.setLayoutData(paisLabelGD);
		paisLabel.setText("*Pais:");

		GridData paisComboGD = new GridData();
		paisComboGD.widthHint = 165;

		paisCombo = new Combo(composite, SWT.DROP_DOWN|SWT.READ_ONLY);
		paisCombo.setLayoutData(paisComboGD);
		
		// Countries are loaded once, when the dialog is built. States and cities are loaded later
		// through the modify listeners below.
		List<Pais> paises = paisManager.list("nombre", true);
		for(Pais pais: paises){
			paisCombo.add(pais.getNombre());
			mapPais.put(pais.getNombre(), pais.getId());
		}
		paisCombo.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				// Text that has no entry in mapPais gives null, and carregarEstados ignores null.
				carregarEstados(mapPais.get(paisCombo.getText()));
			}
		});
		/**
		 *  Label e Combo referente ao Estado do Endereço do Cliente.
		 */
		GridData estadoLabelGD = new GridData();
		estadoLabelGD.horizontalAlignment = SWT.RIGHT;

		estadoLabel = new Label(composite, SWT.NONE);
		estadoLabel.setLayoutData(estadoLabelGD);
		estadoLabel.setText("*Estado:");

		GridData estadoComboGD = new GridData();
		estadoComboGD.widthHint = 167;

		estadoCombo = new Combo(composite, SWT.DROP_DOWN|SWT.READ_ONLY);
		estadoCombo.setLayoutData(estadoComboGD);
		
		estadoCombo.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				// Same lookup for states. A null id leaves the city list untouched.
				carregarCidades(mapEstado.get(estadoCombo.getText()));
			}
		});
		
		
		/**
		 *  Label e Combo referente a Cidade do Endereço do Cliente.
		 */
		GridData cidadeLabelGD = new GridData();
		cidadeLabelGD.horizontalAlignment = SWT.RIGHT;
		
		cidadeLabel = new Label(composite, SWT.NONE);
		cidadeLabel.setLayoutData(cidadeLabelGD);
		cidadeLabel.setText("*Cidade:");

		GridData cidadeComboGD = new GridData();
		cidadeComboGD.widthHint = 167;

		cidadeCombo = new Combo(composite, SWT.DROP_DOWN|SWT.READ_ONLY);
		cidadeCombo.setLayoutData(cidadeComboGD);
				
		// In SWT, setSelection does not fire a Selection event, so enableMascara is called
		// directly here to attach the CPF mask and show the RG and birth date fields.
		buttonRadioPF.setSelection(true);
		enableMascara();

		// Every row of the form adds up to six cells. The name row is label 1, field 3, phone
		// label 1 and phone field 1. CPF, RG and birth date are 2+2+2. CEP and address are 2+1+3.
		// Complement and district are 1+3+2. Country, state and city are 2+2+2.
		GridLayout layout = new GridLayout(6, false);
		composite.setLayout(layout);

	}

	/* (non-Javadoc)
	 * @see com.brinovik.ftpos.commons.dialog.AbstractFTPosDialog#createButtonsForButtonBar(org.eclipse.swt.widgets.Composite)
	 */
	protected void createButtonsForButtonBar(final Composite parent) {
		// Cancelar is bound to ESC and Confirmar to F10.
		createFTPosButtonBR(parent, IDialogConstants.CANCEL_ID, "Cancelar", "ESC", 0, SWT.ESC, FTPosButtonBR.Color.AZUL);
		createFTPosButtonBR(parent, IDialogConstants.OK_ID, "Confirmar", "F10", 0, SWT.F10, FTPosButtonBR.Color.AZUL);
	}

	@Override
	protected void buttonPressed(int buttonId) {
		// OK goes to saveClient, not to the base OK handling, so the dialog closes only when
		// saveClient calls close after a successful save.
		switch (buttonId) {
		case IDialogConstants.CANCEL_ID: 
			super.cancelPressed();
			break;
		case IDialogConstants.OK_ID:
			saveClient();
			break;
		default:
			System.out.println("default");
			break;
		}
	}

	/**
	 *  Metodo responsavel por validar e salvar o cliente junto ao banco de dados.
	 */
	private void saveClient(){
		// When validation fails, the user has already been warned and nothing is built, so the
		// dialog stays open for correction.
		if(validateClient()) {		
			cliente = new Cliente();
			SituacionIVA situacion = new SituacionIVA();
			// The IVA situation id depends on the person type: 3 for juridica and 2 for fisica.
			// Only fisica also stores the RG as the document and the birth date.
			if(buttonRadioPJ.getSelection()){
				situacion.setId(3l);

			} else{
				situacion.setId(2l);
				cliente.setDocumento(rgText.getText());
				cliente.setTipoDocumento("RG");
				// validateClient already parsed this text with the same formatter, so this catch
				// only logs. If it were reached, the birth date would stay unset.
				try {
					Calendar dataNascimento = Calendar.getInstance();				
					dataNascimento.setTime(sdf.parse(dataNascimentoText.getText()));
					cliente.setFechaNacimiento(dataNascimento);
				} catch (Exception e) {
					System.err.println(e.getMessage());
				}
			}
				// The CPF/CNPJ is stored exactly as typed, mask characters included. This is the
				// same string the duplicate check in validateClient searched for.
				cliente.setCuit(cpfCnpjText.getText());
				EntidadAgrupadora entidadAgrupadoraDefault = new EntidadAgrupadora();
				// The grouping entity is only an id taken from the global parameters, set on a new
				// object rather than loaded.
				entidadAgrupadoraDefault.setId(Parametro.getManagerInstance().getEntidadAgrupadoraDefault());
				cliente.setEntidadAgrupadora(entidadAgrupadoraDefault);
				cliente.setObjSituacionIVA(situacion);
				Telefono telefono = new Telefono();
				telefono.setNumero(telefoneText.getText());
				telefono.setEntidadComercial(cliente);
				TipoTelefono tipoTelefono = new TipoTelefono();
				// The phone type, entity type, state and creating user below all get fixed ids on
				// fresh objects; none of them is read from the database.
				tipoTelefono.setId(1L);
				telefono.setTipoTelefono(tipoTelefono);
				cliente.addTelefono(telefono);
				Direccion direccion = new Direccion();
				direccion.setCodigoPostal(cepText.getText());
				direccion.setCalle(enderecoText.getText());
				direccion.setDepartamento(complementoText.getText());
				direccion.setBairro(bairroText.getText());
				// City and state are fetched by the ids kept in the maps, and the country by display
				// name. The first match is used, and with no match that part of the address stays
				// unset.
				List<Ciudad> ciudads = ciudadManager.find(provinciaManager.map("id", mapCiudad.get(cidadeCombo.getText())), "nombre", true);
		        if (ciudads.size() > 0) {
			        direccion.setCiudad(ciudads.get(0));		        	
		        }
		        List<Provincia> provincia = provinciaManager.find(provinciaManager.map("id", mapEstado.get(estadoCombo.getText())), "nombre", true);
		        if (provincia.size() > 0) {
			        direccion.setProvincia(provincia.get(0));		        	
		        }
		        List<Pais> pais = paisManager.findByName(paisCombo.getText());
		        if (pais.size() > 0) {
			        direccion.setPais(pais.get(0));		        	
		        }
		        cliente.addDireccion(direccion);
				// The name is stored in upper case, so "Ana Souza" is saved as "ANA SOUZA".
				cliente.setNombre(clienteText.getText().toUpperCase());
				// The session node is used as both the creation node and the default node. It is
				// linked again below through NodoPorEntidad.
				Nodo nodo = nodoManager.getNodoSesion();
				cliente.setNodoCreacion(nodo);
				TipoEntidad tipo = new TipoEntidad(11L);
				cliente.setTipoEntidad(tipo);
				Estado estado = new Estado();
				estado.setId(1L);
				cliente.setEstado(estado);
				cliente.setNodoDefault(nodo);
				SegUsuario segUsuario = new SegUsuario();
				segUsuario.setId(1l);
				cliente.setObjUsuarioCreacion(segUsuario);
				// The client is saved before the node link, so the link refers to a stored entity.
				// Any exception from either save shows a warning and returns without closing.
				try{
					entidadManager.save(cliente);
					NodoPorEntidad nodoEntidad = new NodoPorEntidad();
					nodoEntidad.setNodo(nodo);
					nodoEntidad.setEntidad(cliente);
					nodoEntidad.setHabilitado(true);
					entidadManager.getNodoPorEntidadManager().save(nodoEntidad);
				} catch (Exception e) {
					System.out.println("erro ao salvar entidad.");
					e.printStackTrace();
					NotifierDialog.notify("Erro ao salvar.", "Não foi possível salvar o cliente!", NotificationType.WARN);
					return;
				}
				// The dialog closes only when the saves succeeded. A failure is shown and it stays open.
				close();
		}
	}

	/**
	 * Metodo responsável pela validação dos dados informados pelo usuário.
	 * @return true - válidos.
	 *         false - inválidos.
	 */
	private boolean validateClient(){

		// Checks run in a fixed order and stop at the first failure. Each failure shows a warning,
		// and most of them move focus to the failing field.
		if(clienteText.getText().equals("")){
			NotifierDialog.notify("Campo Cliente vazio.", "O campo Cliente é de preechimento obrigatório!", NotificationType.WARN);
			clienteText.setFocus();
			return false;
		}
		
		// A phone field that still shows its placeholder counts as empty.
		if(telefoneText.getText().equals("") || telefoneText.getText().equals("(__)____-____")){
			NotifierDialog.notify("Campo Telefone vazio.", "O campo Telefone é de preechimento obrigatório!", NotificationType.WARN);
			telefoneText.setFocus();
			return false;
		}
		if(cpfCnpjText.getText().equals("")){
			NotifierDialog.notify("Campo CPF/CNPJ vazio.", "O campo CPF/CNPJ é de preechimento obrigatório!", NotificationType.WARN);
			return false;
		}
		
		// The duplicate lookup runs before the format check. It uses the raw field text, mask
		// characters included, which is the same string saveClient stores as cuit.
		if (entidadManager.find(entidadManager.map("cuit",cpfCnpjText.getText())).size()>0){
			NotifierDialog.notify("Campo CPF/CNPJ inválido.", "O CPF/CNPJ informado já está cadastrado!", NotificationType.WARN);
			return false;
		}
		
		if(buttonRadioPJ.getSelection()){
			// Dots, slashes and hyphens are removed before checking, so "12.345.678/0001-95" is
			// passed as "12345678000195". The CPF branch strips "123.456.789-09" the same way.
			if(!(ValidatorCPFCNPJ.isCNPJ(cpfCnpjText.getText().replace(".", "").replace("/", "").replace("-", "")))){
				NotifierDialog.notify("CNPJ Inválido", "Digite um CNPJ válido!", NotificationType.WARN);
				cpfCnpjText.setFocus();
				return false;
			}
		} else{
			if(!(ValidatorCPFCNPJ.isCPF(cpfCnpjText.getText().replace(".", "").replace("/", "").replace("-", "")))){
				NotifierDialog.notify("CPF Inválido", "Digite um CPF válido!", NotificationType.WARN);
				cpfCnpjText.setFocus();
				return false;
			} else if(dataNascimentoText.getText().equals("") || dataNascimentoText.getText().equals("dd/mm/aaaa") ){
				NotifierDialog.notify("Campo Data Nascimento vazio.", "O campo Data Nascimento é de preechimento obrigatório!", NotificationType.WARN);										
				dataNascimentoText.setFocus();													
				return false;
			} else{
				// A future date is turned into a RuntimeException so that it reaches the first
				// catch. A malformed or impossible date raises ParseException, a checked
				// exception, which falls through to the second catch. For example, 31/02/2000
				// fails parsing, while a well-formed date one day after today fails the after
				// check.
				try{
					Date data = sdf.parse(dataNascimentoText.getText());

					if(data.after(new Date())){
						throw new RuntimeException();
					}

				} catch(RuntimeException e){
					NotifierDialog.notify("Data inválida.", "A data de nascimento informada é maior que a data atual!", NotificationType.WARN);
					dataNascimentoText.setFocus();													
					return false;
				} catch (Exception e) {
					NotifierDialog.notify("Data inválida.", "A data de nascimento informada é inválida!", NotificationType.WARN);
					dataNascimentoText.setFocus();													
					return false;
				}				
			}
		}

		// The address fields are checked only after the type-specific rules, so a bad CPF is
		// reported before an empty CEP.
		if(cepText.getText().equals("")){
			NotifierDialog.notify("Campo CEP vazio.", "O campo CEP é de preechimento obrigatório!", NotificationType.WARN);
			cepText.setFocus();
			return false;
		}

		if(enderecoText.getText().equals("")){
			NotifierDialog.notify("Campo Endereço vazio.", "O campo Endereço é de preechimento obrigatório!", NotificationType.WARN);
			enderecoText.setFocus();
			return false;
		}
		
		if(bairroText.getText().equals("")){
			NotifierDialog.notify("Campo Bairro vazio.", "O campo Bairro é de preechimento obrigatório!", NotificationType.WARN);
			bairroText.setFocus();
			return false;
		}
		
		// A read-only combo has empty text until an item is picked, so these checks catch an
		// unselected country, state or city.
		if(paisCombo.getText().equals("")){
			NotifierDialog.notify("Campo País vazio.", "O campo País é de preechimento obrigatório!", NotificationType.WARN);
			paisCombo.setFocus();
			return false;
		}
		
		if(estadoCombo.getText().equals("")){
			NotifierDialog.notify("Campo Estado vazio.", "O campo Estado é de preechimento obrigatório!", NotificationType.WARN);
			estadoCombo.setFocus();
			return false;
		}
		if(cidadeCombo.getText().equals("")){
			NotifierDialog.notify("Campo Cidade vazio.", "O campo Cidade é de preechimento obrigatório!", NotificationType.WARN);
			cidadeCombo.setFocus();
			return false;
		}	
		return true;
	}

	/**
	 * Função responsável por ativar a mascara do campo CPF/CNPJ conforme o tipo de Pessoa selecionado.
	 */
	private void enableMascara( ){
		// Switching the person type discards any document already typed, so a CPF is never left in
		// the field under the CNPJ mask.
		cpfCnpjText.setText("");
		// Both masks are removed before one is added, so exactly one mask is active on the
		// field.
		cpfCnpjText.removeVerifyListener(mascaraPJ);
		cpfCnpjText.removeVerifyListener(mascaraPF);
		cpfCnpjText.removeFocusListener(mascaraPJ);
		cpfCnpjText.removeFocusListener(mascaraPF);

		if(buttonRadioPJ.getSelection()){
			cpfCnpjText.addVerifyListener(mascaraPJ);
			cpfCnpjText.addFocusListener(mascaraPJ);
			// Juridica hides the RG and birth date. validateClient also skips the birth date check
			// for this type.
			mostrarCamposPF(false);			
		} else {
			cpfCnpjText.addVerifyListener(mascaraPF);
			cpfCnpjText.addFocusListener(mascaraPF);
			mostrarCamposPF(true);
		}
	}
	
	/**
	 * Função reponsavel por mostrar/ocultar os campos referentes a Pessoa Fisica.
	 * @param visible : true - mostra.
	 * 			  false - oculta.
	 */
	private void mostrarCamposPF(boolean visible){
		// Hidden widgets keep their grid cells because no GridData exclude is set, so the form
		// does not shift when the type changes.
		rgText.setVisible(visible);
		dataNascimentoText.setVisible(visible);
		rgLabel.setVisible(visible);
		dataNascimentoLabel.setVisible(visible);		
	}
	
	/**
	 * Função reponsavel por carregar em memoria os valores pertencentes ao campos do tipo Estado, obtendo os dados do Banco de Dados.
	 * @param idPais
	 */
	private void carregarEstados(Long idPais){
		// A null id comes from text that is not in mapPais. In that case the current state and
		// city lists stay as they are.
		if(idPais == null) return;
		mapEstado.clear();
		estadoCombo.removeAll();
		// The city combo is emptied as well, because its entries belonged to a state of the
		// previously chosen country.
		cidadeCombo.removeAll();
		// States are queried by their country id and sorted by nombre; each name is added to the
		// combo and to mapEstado together, so the two stay in step.
		List<Provincia> provincias = provinciaManager.find(provinciaManager.map("pais.id",idPais), "nombre", true);
		for(Provincia provincia: provincias){
			estadoCombo.add(provincia.getNombre());
			mapEstado.put(provincia.getNombre(), provincia.getId());
		}
	}
	
	/**
	 * Função reponsavel por carregar em memoria os valores pertencentes ao campos do tipo Ciudad, obtendo os dados do Banco de Dados.
	 * @param idEstado
	 */
	private void carregarCidades(Long idEstado){
		// A null id comes from state text that is not in mapEstado. In that case the current city
		// list stays as it is.
		if(idEstado == null) return;
		
		mapCiudad.clear();
		cidadeCombo.removeAll();
		
		// Cities are queried by their state id and sorted by nombre, and mapCiudad is refilled in
		// the same loop as the combo.
		List<Ciudad> ciudads = ciudadManager.find(provinciaManager.map("provincia.id",idEstado), "nombre", true);
		for(Ciudad ciudad: ciudads){
			cidadeCombo.add(ciudad.getNombre());
			mapCiudad.put(ciudad.getNombre(), ciudad.getId());
		}
	}

	
	
	/**
	 * saveClient reads these manager fields each time it runs, so a manager replaced through a
	 * setter is used by the next save.
	 */
	public INodoManager getNodoManager() {
		return nodoManager;
	}

	public void setNodoManager(INodoManager nodoManager) {
		this.nodoManager = nodoManager;
	}

	public IEntidadManager<Cliente, EntidadRelacion> getEntidadManager() {
		return entidadManager;
	}

	public void setEntidadManager(IEntidadManager<Cliente, EntidadRelacion> entidadManager) {
		this.entidadManager = entidadManager;
	}

	public IGenericEntidadManager getGenericEntidadManager() {
		return genericEntidadManager;
	}

	public void setGenericEntidadManager(IGenericEntidadManager genericEntidadManager) {
		this.genericEntidadManager = genericEntidadManager;
	}

	/**
	 * ciudadManager is final and set only in the constructor, so it has a getter but no setter.
	 */
	public IBasicManager<Ciudad> getCiudadManager() {
		return ciudadManager;
	}
	
}
