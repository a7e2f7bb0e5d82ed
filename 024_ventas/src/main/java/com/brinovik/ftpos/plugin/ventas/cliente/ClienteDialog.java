/*
 * Creates or edits a customer in a maximized SWT dialog. The first tab stacks the main fields
 * above a grid of per-node settings, and the second tab holds grids for related entities, phones,
 * addresses and group memberships. When a Cliente is passed in, modificacion copies it into the
 * controls; otherwise the controls show defaults. On OK, validateClient checks the form and
 * crearClienteParaWS builds a fresh Cliente and its ClienteJS from the controls and grids. The web
 * service then creates or modifies the customer, guardarClienteLocal mirrors the reply locally on
 * POS databases, and the stored customer is reloaded into clienteResultado.
 */
package com.brinovik.ftpos.plugin.ventas.cliente;

import com.ia.wf.forms.MessagesManager;
import com.ia.wf.forms.ValidationException;
import com.brinovik.common.utils.DateUtils;
import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.commons.GUIHelper;
import com.brinovik.ftpos.commons.arca.IArcaPadronPersonasWsManager;
import com.brinovik.ftpos.commons.config.ApplicationConfigurations;
import com.brinovik.ftpos.commons.controls.FTPosCombo;
import com.brinovik.ftpos.commons.controls.FTPosDateWithLabel;
import com.brinovik.ftpos.commons.controls.FTPosFreeText;
import com.brinovik.ftpos.commons.controls.FTPosFreeTextFormatted;
import com.brinovik.ftpos.commons.dialog.OptionDialog;
import com.brinovik.ftpos.commons.notifier.NotificationType;
import com.brinovik.ftpos.commons.notifier.NotifierDialog;
import com.brinovik.ftpos.commons.search.entidad.EntidadSearchBox;
import com.brinovik.ftpos.commons.search.entidad.EntidadSearchDialog;
import com.brinovik.ftpos.commons.search.entidad.EntidadSearchGridRow;
import com.brinovik.ftpos.commons.search.grupo.GrupoDeDireccionesSearchDialog;
import com.brinovik.ftpos.commons.search.grupo.GrupoDeDireccionesSearchGridRow;
import com.brinovik.ftpos.commons.search.grupo.GrupoDeEntidadesSearchDialog;
import com.brinovik.ftpos.commons.search.grupo.GrupoDeEntidadesSearchGridRow;
import com.brinovik.ftpos.commons.search.nodo.NodoSearchBox;
import com.brinovik.ftpos.commons.search.nodo.NodoSearchDialog;
import com.brinovik.ftpos.commons.search.nodo.NodoSearchGridRow;
import com.brinovik.ftpos.commons.search.obrasocial.ObraSocialSearchDialog;
import com.brinovik.ftpos.commons.search.obrasocial.ObraSocialSearchGridRow;
import com.brinovik.ftpos.commons.search.obrasocial.plan.PlanObraSocialSearchDialog;
import com.brinovik.ftpos.commons.search.obrasocial.plan.PlanObraSocialSearchGridRow;
import com.brinovik.ftpos.commons.search.tipo.TipoBasicSearchDialog;
import com.brinovik.ftpos.commons.search.tipo.TipoBasicSearchGridRow;
import com.brinovik.ftpos.commons.search.tipo.entidad.TipoEntidadSearchDialog;
import com.brinovik.ftpos.commons.ws.cliente.IClienteWsManager;
import com.brinovik.ftpos.commons.ws.cliente.ResultadoABMCliente;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.entidad.manager.IGenericEntidadManager;
import com.brinovik.ftpos.gestion.entidad.modelo.EntidadRelacion;
import com.brinovik.ftpos.grid.GridAnnotatedBuilder;
import com.brinovik.ftpos.grid.event.ConfirmRowSelectionKeyEvent;
import com.brinovik.ftpos.grid.event.ConfirmRowSelectionKeyEventListener;
import com.brinovik.ftpos.grid.event.GridCellSelectionEvent;
import com.brinovik.ftpos.grid.event.GridCellSelectionEventListener;
import com.brinovik.ftpos.grid.exception.InvalidGridException;
import com.brinovik.ftpos.json.ClienteJS;
import com.brinovik.ftpos.json.DireccionJS;
import com.brinovik.ftpos.json.EntidadRelacionJS;
import com.brinovik.ftpos.json.NodoPorEntidadJS;
import com.brinovik.ftpos.json.TelefonoJS;
import com.brinovik.ftpos.parametro.Parametro;
import com.brinovik.ftpos.plugin.ventas.dialog.ConsultaArcaDniQRDialog;
import com.brinovik.ftweb.app.CommonDataProvider;
import com.brinovik.ftweb.app.FtWebUtils;
import com.brinovik.ftweb.app.manager.TipoBasic;
import com.brinovik.ftweb.domain.gestion.IEntidadManager;
import com.brinovik.ftweb.domain.gestion.IGrupoDireccionesManager;
import com.brinovik.ftweb.domain.gestion.INodoManager;
import com.brinovik.ftweb.domain.gestion.INodoPorEntidadManager;
import com.brinovik.ftweb.domain.gestion.ITipoBasicManager;
import com.brinovik.ftweb.domain.manager.IBasicManager;
import com.brinovik.ftweb.domain.manager.IBasicReadOnlyManager;
import com.brinovik.ftweb.gestion.entidad.cliente.modelo.Cliente;
import com.brinovik.ftweb.gestion.entidad.cliente.modelo.EntidadAgrupadora;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadComercial;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadRelacionBase;
import com.brinovik.ftweb.gestion.entidad.modelo.GrupoEntidad;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoEntidadComercial;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoPorEntidad;
import com.brinovik.ftweb.gestion.entidad.modelo.TipoRelacion;
import com.brinovik.ftweb.gestion.entidad.obraSocial.modelo.ObraSocial;
import com.brinovik.ftweb.gestion.entidad.obraSocial.modelo.PlanObraSocial;
import com.brinovik.ftweb.gestion.grupo.modelo.GrupoDeDirecciones;
import com.brinovik.ftweb.gestion.grupo.modelo.GrupoDeEntidades;
import com.brinovik.ftweb.gestion.grupo.modelo.TipoGrupoDeEntidades;
import com.brinovik.ftweb.gestion.modelo.Direccion;
import com.brinovik.ftweb.gestion.modelo.Estado;
import com.brinovik.ftweb.gestion.modelo.Provincia;
import com.brinovik.ftweb.gestion.modelo.Telefono;
import com.brinovik.ftweb.gestion.modelo.TipoEntidad;
import com.brinovik.ftweb.gestion.modelo.TipoEntidadTrazabilidad;
import com.brinovik.ftweb.gestion.modelo.TipoTelefono;
import com.brinovik.ftweb.valores.modelo.SituacionIVA;
import com.brinovik.ftweb.ws.model.afip.padron.DireccionWS;
import com.brinovik.ftweb.ws.model.afip.padron.PadronA13PersonaWS;
import com.brinovik.ftweb.ws.model.afip.padron.SimpleWS;
import com.brinovik.seguridadHiber.model.SegUsuario;
import com.brinovik.symmetric.manager.ISymmetricManager;
import com.brinovik.util.Util;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.SwingUtilities;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.eclipse.nebula.widgets.formattedtext.DateFormatter;
import org.eclipse.nebula.widgets.formattedtext.IntegerFormatter;
import org.eclipse.nebula.widgets.formattedtext.MaskFormatter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * Implements the parent's ARCAPressed and DniQRPressed hooks so that customer fields can be filled
 * from the ARCA taxpayer registry or from a scanned DNI QR, and overrides okPressed so the dialog
 * closes only after a successful save.
 */
public class ClienteDialog extends ConsultaArcaDniQRDialog {

	/**
	 * Supplies the session node used for defaults and node validation, the secondary user stamped
	 * as creator and modifier, and the user manager that lists the nodes the user may pick as
	 * creation node.
	 */
	private final ILocalSession localSession;
	
	/**
	 * Resolves entity types to classes, runs the generic entity searches, loads related-entity
	 * collections before they are shown, and reloads the saved customer by id and type.
	 */
	private IGenericEntidadManager genericEntidadManager;
	
	/**
	 * Provides the session node and node lists for the node search boxes, the grid of nodes per
	 * entity and the group-type search; it can be replaced through setNodoManager.
	 */
	private INodoManager nodoManager;
	
	/**
	 * Used to initialize the group collection of an existing customer before it is shown, and to
	 * write clienteNuevo to the local database in guardarClienteLocal.
	 */
	private IEntidadManager<Cliente, EntidadRelacion> entidadManager;
	
	private final IEntidadManager<ObraSocial, EntidadRelacion> obraSocialManager;
	
	private final IEntidadManager<PlanObraSocial, EntidadRelacion> planObraSocialManager;
	/**
	 * Taken from the operation manager in the constructor; guardarClienteLocal writes a local copy
	 * only when it is non-null and isPos() is true.
	 */
	private final ISymmetricManager symmetricManager;
	
	/**
	 * Web service client whose crearCliente and modificarCliente calls are wrapped by nuevoCliente
	 * and modificacionCliente.
	 */
	private final IClienteWsManager clienteWsManager;
	
	/**
	 * Customer being edited, or null for a new one. When set, modificacion fills the form from it,
	 * and the eliminar* methods add removed phones, addresses and relations to its deletion lists,
	 * which crearClienteParaWS then copies into clienteNuevo.
	 */
	private final Cliente cliente;
	
	/**
	 * Rebuilt from the controls on every save attempt by crearClienteParaWS, then completed with
	 * the server's ids by actualizarDatos and stored locally by guardarClienteLocal.
	 */
	private Cliente clienteNuevo;
	
	/**
	 * Customer reloaded from the local store after a successful save; callers read it through
	 * getClienteResultado once the dialog closes.
	 */
	private Cliente clienteResultado;
	
	private final ITipoBasicManager<Provincia> provinciaManager;
	
	private final IGrupoDireccionesManager grupoDireccionesManager;
	
	// Datos Principales
	private FTPosFreeText inCodigo;
	private FTPosFreeText inCodigoExterno;
	private FTPosFreeText inApellido;
	private FTPosFreeText inNombres;
	private FTPosFreeText inNombreCorto;
	private FTPosFreeText inMail;
	private FTPosFreeText inIIBB;
	private FTPosFreeText inRazonSocial;
	/**
	 * Document number field; its IntegerFormatter takes up to eight digits, and validateClient may
	 * write the placeholder "1" into it.
	 */
	private FTPosFreeTextFormatted docText;
	private FTPosFreeTextFormatted inCUIT;
	private FTPosCombo tipoDoc;
	private FTPosCombo sitIVA;
	private FTPosCombo sitIIBB;
	
	/**
	 * Each option text in these combos is mapped by setData to the code that crearClienteParaWS
	 * sends; when editing, getSeleccionTextoEnvios and getSeleccionTextoTransferencias turn the
	 * stored codes back into text.
	 */
	private FTPosCombo envioDomicilio;
	private FTPosCombo trxSuc;
	
	/**
	 * Shown disabled; modificacion fills it from the customer's current-account setting, but
	 * crearClienteParaWS never reads it.
	 */
	private FTPosFreeText inCompraCtaCte;
	
	/**
	 * Strict dd/MM/yyyy parser; the constructor turns leniency off, so a text such as 32/01/2020
	 * is rejected instead of rolling over into February.
	 */
	private final SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
	
	
	/**
	 * Search dialogs are stored here but built anew on each search, so every search opens with the
	 * current cell text as its filter.
	 */
	private TipoBasicSearchDialog<Provincia> provinciasSearchDialog;
	private TipoBasicSearchDialog<TipoTelefono> tiposTelefonoSearchDialog;
	private TipoBasicSearchDialog<TipoEntidadTrazabilidad> tiposEntidadTrazabilidadSearchDialog;
	private TipoBasicSearchDialog<TipoRelacion> tipoRelacionSearchDialog;
	private TipoBasicSearchDialog<TipoGrupoDeEntidades> tipoGrupoDeEntidadesSearchDialog;
	private GrupoDeEntidadesSearchDialog grupoDeEntidadesSearchDialog;
	private TipoEntidadSearchDialog tipoEntidadSearchDialog;
	private EntidadSearchDialog entidadesRelacionadasSearchDialog;
	private GrupoDeDireccionesSearchDialog grupoSearchDialog;
	
	/**
	 * Mandatory in validateClient; crearClienteParaWS sends only the id of the chosen entity, and
	 * actualizarDatos copies the full entity into the local record.
	 */
	private EntidadSearchBox entidadAgrupadoraSearchBox;
	
	/**
	 * Creation node search box. Its value feeds the main node-per-entity record, the node of every
	 * related-entity record and, for a new customer, the creation and modification node sent to
	 * the service.
	 */
	private NodoSearchBox nodoCreacionSB;
	/**
	 * Default branch, preset to the session node; it must be filled before validateClient checks
	 * home delivery and branch transfer.
	 */
	private NodoSearchBox sucDefectoSearchBox;
	
	/**
	 * Each grid is built from the annotated row class; crearClienteParaWS reads its rows back when
	 * the customer is assembled.
	 */
	protected GridAnnotatedBuilder<ItemEntidadRelacionGridRow> gridEntidadRelacion ;
	protected GridAnnotatedBuilder<ItemTelefonoGridRow> gridTelefonos ;
	protected GridAnnotatedBuilder<ItemDireccionGridRow> gridDirecciones; 
	protected GridAnnotatedBuilder<ItemGrupoEntidadGridRow> gridGruposEntidad; 
	protected GridAnnotatedBuilder<ItemNodoPorEntidadGridRow> gridNodosPorEntidad; 
	
	/**
	 * Remember the column last selected in each grid, so the confirm-row listeners open the search
	 * for that column only.
	 */
	private String selectedPropertyTel = "";
	private String selectedPropertyDir = "";
	private String selectedPropertyER = "";
	private String selectedPropertyGrEnt = "";
	private String selectedPropertyNxEnt = "";
	private final ITipoBasicManager<TipoTelefono> tipoTelefonoManager;
	private final ITipoBasicManager<TipoEntidadTrazabilidad> tipoEntidadTrazabilidadManager;
	private final ITipoBasicManager<TipoRelacion> tipoRelacionManager;
	private final IBasicManager<TipoGrupoDeEntidades> tipoGrupoDeEntidadesManager;
	private final IBasicReadOnlyManager<GrupoDeEntidades> grupoDeEntidadesManager;
	private final INodoPorEntidadManager nodoPorEntidadManager;
	private FTPosFreeText inObservacion;
	private FTPosFreeText inObservacionTicket;
	private FTPosCombo sexo;
	private FTPosDateWithLabel fechaNacimiento;
	private FTPosDateWithLabel fechaNoPercIIBB;
	/**
	 * Display-only registration date; crearClienteParaWS takes the date from the edited customer
	 * or the current time, never from this field.
	 */
	private FTPosFreeTextFormatted fechaAlta;
	private FTPosCombo estado;
	
	/**
	 * Horizontal scroll area around the stacked main fields; resizeCompSuperior sizes its content
	 * to the widest child control.
	 */
	private ScrolledComposite compSuperiorScrollArea;
	private Composite compSuperior;
	private final IArcaPadronPersonasWsManager clienteArcaCuitClienteWsManager;
	/**
	 * The CUIT field text is compared with this string, and an equal text counts as no CUIT in
	 * validateClient and crearClienteParaWS.
	 */
	private static final String maskCUIT = "  -        - ";


	/**
	 * Keeps the managers that were passed in, and takes the generic-entity, node and symmetric
	 * managers from coreManager; the contrasena parameter is not stored.
	 */
	protected ClienteDialog(Shell parentShell, ILocalSession localSession, ICoreManager coreManager,
			IEntidadManager<Cliente, EntidadRelacion> entidadManager, ITipoBasicManager<Provincia> provinciaManager,
			IClienteWsManager clienteWsManager, ITipoBasicManager<TipoTelefono> tipoTelefonoManager,
			ITipoBasicManager<TipoEntidadTrazabilidad> tipoEntidadTrazabilidadManager,
			ITipoBasicManager<TipoRelacion> tipoRelacionManager, String contrasena, Cliente cliente,
			IGrupoDireccionesManager grupoDireccionesManager,
			IBasicManager<TipoGrupoDeEntidades> tipoGrupoDeEntidadesManager,
			IBasicReadOnlyManager<GrupoDeEntidades> grupoDeEntidadesManager,
			INodoPorEntidadManager nodoPorEntidadManager,
			IEntidadManager<ObraSocial, EntidadRelacion> obraSocialManager,
			IEntidadManager<PlanObraSocial, EntidadRelacion> planObraSocialManager,
			IArcaPadronPersonasWsManager clienteArcaCuitClienteWsManager) {
		// The parent receives the customer too, and the window is forced to open maximized.
		super(parentShell, cliente);
		this.localSession = localSession;
		setForceMaximizedWindow(true);
		this.genericEntidadManager = coreManager.getGenericEntidadManager();
		this.nodoManager = coreManager.getNodoManager();
		this.grupoDireccionesManager = grupoDireccionesManager;
		this.entidadManager = entidadManager;
		this.symmetricManager = coreManager.getOperacionManager().getSymmetricManager();
		this.provinciaManager = provinciaManager;
		this.clienteWsManager = clienteWsManager;
		// Leniency has to be off before the parser is used, otherwise out-of-range days and months
		// would be accepted.
		this.sdf.setLenient(false);
		this.cliente = cliente;
		this.tipoTelefonoManager = tipoTelefonoManager;
		this.tipoEntidadTrazabilidadManager = tipoEntidadTrazabilidadManager;
		this.tipoRelacionManager = tipoRelacionManager;
		this.tipoGrupoDeEntidadesManager = tipoGrupoDeEntidadesManager;
		this.grupoDeEntidadesManager = grupoDeEntidadesManager;
		this.nodoPorEntidadManager = nodoPorEntidadManager;
		this.obraSocialManager= obraSocialManager;
		this.planObraSocialManager = planObraSocialManager;
		this.clienteArcaCuitClienteWsManager = clienteArcaCuitClienteWsManager;
	}

	/**
	 * Builds both tabs, wires every listener and, when a customer was passed in, loads it last, so
	 * that each control and grid exists before modificacion writes into it.
	 */
	protected void createDialogAreaControls(Composite parent) {
		// The same required flag, negated with !, marks optional fields; 130 is the width hint
		// given to most controls.
		boolean requerido = true;
		int anchoSugerido = 130;
		int altoSugerido = 30;
		getShell().setText("Alta/Modificación Cliente");
		// Two tabs: "Datos principales" holds the fields and the nodes-per-entity grid, and "Datos
		// adicionales" holds the other four grids.
		final CTabFolder tabFolder = new CTabFolder(parent, SWT.BORDER | SWT.FLAT);
		tabFolder.setSimple(false);
		
		tabFolder.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true, 5, 5));
		
		CTabItem tabItemPrincipal = new CTabItem(tabFolder, SWT.NONE);
		CTabItem tabItemAdicional = new CTabItem(tabFolder, SWT.NONE);
		
		Composite compSuperiorPadre = new Composite(tabFolder, SWT.NONE);
		compSuperiorPadre.setLayout(new FillLayout(SWT.VERTICAL));
		
		// The vertical sash splits the first tab into the field area, with the observations
		// beneath it, and the nodes-per-entity grid underneath.
		SashForm sashFormTab1 = new SashForm(compSuperiorPadre, SWT.VERTICAL);
		sashFormTab1.setBackground(GUIHelper.COLOR_WIDGET_NORMAL_SHADOW);
		Composite compSuperiorControlesYObservaciones = new Composite(sashFormTab1, SWT.NONE);
		GridLayout gl = new GridLayout();
		compSuperiorControlesYObservaciones.setLayout(gl);
		// Only horizontal scrolling is requested; the fields are stacked vertically and can be
		// wider than the window.
		compSuperiorScrollArea = new ScrolledComposite(compSuperiorControlesYObservaciones, SWT.H_SCROLL);
		compSuperiorScrollArea.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		compSuperior = new Composite(compSuperiorScrollArea, SWT.NONE);
		GridData ld = new GridData(GridData.FILL, GridData.FILL, true, true);
		ld.verticalSpan = 1;
		compSuperior.setLayoutData(ld);
		// The scrolled composite does not size its content by itself, which is why compSuperior
		// gets explicit sizes further down and in resizeCompSuperior.
		compSuperiorScrollArea.setContent(compSuperior);
		
		
		Composite compInferior = new Composite(sashFormTab1, SWT.NONE);
		compInferior.setBackground(GUIHelper.COLOR_LIGHT_GRAY);
		
		// This sash holds just the nodes-per-entity group, but it lets that grid fill the lower
		// part of the first tab.
		SashForm sashFormNodos = new SashForm(compInferior, SWT.VERTICAL);
		sashFormNodos.setBackground(GUIHelper.COLOR_WIDGET_NORMAL_SHADOW);
		sashFormNodos.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
	        
        //Grilla Nodo por Entidad
        Group grpNxEnt = new Group(sashFormNodos, SWT.NONE);
        grpNxEnt.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        grpNxEnt.setText("Nodos por Entidad");
        grpNxEnt.setFont(ApplicationConfigurations.FONT_MEDIUM);
        grpNxEnt.setLayout(new RowLayout(SWT.VERTICAL));
        
        Composite cmpBtnNxEnt = new Composite(grpNxEnt, SWT.NONE);
        cmpBtnNxEnt.setLayout(new RowLayout(SWT.HORIZONTAL));
        
        Label lblInsertNxEnt = new Label(cmpBtnNxEnt, SWT.NONE);
        lblInsertNxEnt.setImage(GUIHelper.getImage("/icons/es_AR/ventas_insertar.png"));

        Label lblDeleteNxEnt = new Label(cmpBtnNxEnt, SWT.NONE);
        lblDeleteNxEnt.setImage(GUIHelper.getImage("/icons/es_AR/ventas_suprimir.png"));
        
        try {
        	// An InvalidGridException from building a grid from its row class is rethrown
        	// unchecked, so the dialog cannot open with a broken grid.
        	gridNodosPorEntidad = new GridAnnotatedBuilder<ItemNodoPorEntidadGridRow>(grpNxEnt, ItemNodoPorEntidadGridRow.class);        
        	gridNodosPorEntidad.build();
    		gridNodosPorEntidad.refresh();
        } catch (InvalidGridException e) {
        	throw new RuntimeException(e);
        }
        
		
		GridLayout glNodos = new GridLayout();
		compInferior.setLayout(glNodos);
		GridData ldNodos = new GridData(GridData.FILL, GridData.FILL, true, true);
		ldNodos.verticalSpan = 1;
		compInferior.setLayoutData(ldNodos);
		
		Composite compDatosAdic = new Composite(tabFolder, SWT.NONE );
		compDatosAdic.setLayout(new GridLayout(1, false));
		
		tabItemPrincipal.setControl(compSuperiorPadre);
		tabItemAdicional.setControl(compDatosAdic);
		
		tabItemPrincipal.setText("Datos principales");
		tabItemAdicional.setText("Datos adicionales");
		
		
		// A vertical RowLayout with fill set stacks the fields in the order they are created and
		// stretches each one to the widest; reordering the constructors below reorders the form.
		RowLayout rowLayout = new RowLayout();
		rowLayout.type = SWT.VERTICAL;
		rowLayout.fill = true;
		compSuperior.setLayout(rowLayout);
		compSuperior.setFont(ApplicationConfigurations.FONT_MEDIUM);
		
		// Datos Principales:
//------------------------------------------NODO CREADOR
		try {
			// Only nodes of the session branch that the secondary user has permission for can be
			// chosen; if this lookup throws, the catch below logs it and the rest of the form is
			// still built.
			List<Nodo> nodos = localSession.getUsuarioManager().getNodosRamaPermiso(
					localSession.getNodoSesion(),
					localSession.getUsuarioSecundario());

			// Labels are right-aligned by strFormat with leading spaces so that the stacked fields
			// line up without a grid layout.
			this.nodoCreacionSB = new NodoSearchBox(compSuperior, SWT.NONE, nodos,
					strFormat("Nodo Creación", 28), "Seleccione un nodo", "nodos",
					SWT.NONE, true, 130);
			//Por defecto el nodo sesión es el nodo creación
			
			Nodo nodoCreacion = localSession.getNodoSesion().getNodoCreacion();
			System.out.println(nodoCreacion.getNombre());
			try {
				// The parameter decides the preset: SIEMPRE selects the session's creation node
				// and locks the box, EDITABLE selects it and leaves it editable, and a blank or
				// other value leaves the box empty. Any exception while reading it is ignored.
				String nodoGrupoDefault = Parametro.getManagerInstance().getNodoGrupoDefaultABMClientes();
				if (!StringUtils.isBlank(nodoGrupoDefault)){
					if (nodoGrupoDefault.equalsIgnoreCase("SIEMPRE")){
						this.nodoCreacionSB.setValue(new NodoSearchGridRow(nodoCreacion));
						this.nodoCreacionSB.setEnabled(false);
					} else if (nodoGrupoDefault.equalsIgnoreCase("EDITABLE")){
						this.nodoCreacionSB.setValue(new NodoSearchGridRow(nodoCreacion));
						this.nodoCreacionSB.setEnabled(true);
					}
				}
			} catch(Exception ex){
				
			}
		} catch (Exception e) {
			// When editing, modificacion later overwrites this choice with the customer's own
			// creation node and disables the box.
			logger.error(new StringBuilder("No pudo obtener NodosRamaPermiso ")
			.append(e).toString()
			);
			e.printStackTrace();
		} 


//------------------------------------------CODIGO INTERNO
		this.inCodigo = new FTPosFreeText(compSuperior, strFormat("Código", 34), null, requerido, anchoSugerido);
//------------------------------------------CODIGO EXTERNO
		this.inCodigoExterno = new FTPosFreeText(compSuperior, strFormat("Código Externo", 29), null, !requerido, anchoSugerido);
//------------------------------------------APELLIDO
		this.inApellido = new FTPosFreeText(compSuperior, strFormat("Apellido", 35), null, requerido, anchoSugerido);
//------------------------------------------NOMBRES
		this.inNombres = new FTPosFreeText(compSuperior, strFormat("Nombre", 32), null, requerido, anchoSugerido);
//------------------------------------------NOMBRE CORTO
		this.inNombreCorto=new FTPosFreeText(compSuperior, strFormat("Nombre Corto", 28), null, requerido, anchoSugerido);
//------------------------------------------MAIL
		this.inMail=new FTPosFreeText(compSuperior, strFormat("Mail", 37), null, !requerido, anchoSugerido);
//------------------------------------------ENTIDAD AGRUPADORA
		this.entidadAgrupadoraSearchBox = new EntidadSearchBox(EntidadAgrupadora.class, compSuperior,
				SWT.NONE, genericEntidadManager, strFormat("Entidad Agrupadora", 25), 
				true, 130);
//------------------------------------------SITUACION IVA
		sitIVA = new FTPosCombo(compSuperior, strFormat("Situación IVA", 31), requerido, anchoSugerido);
		// A new customer starts as CONSUMIDOR FINAL; modificacion replaces this only when the
		// customer has a situation with a description.
		completarSituacionIVA(sitIVA);
		sitIVA.setText("CONSUMIDOR FINAL");	
//------------------------------------------DOCUMENTO
		tipoDoc = new FTPosCombo(compSuperior, strFormat("Tipo Documento", 27), !requerido, anchoSugerido);
		// DNI is preselected; the doc type combo also has an empty item, and an empty doc type
		// turns off the default-number logic in validateClient.
		completarTipoDocumento(tipoDoc);
		tipoDoc.setText("DNI");
		// The CUIT field created next uses the mask ##-########-#, eleven digits grouped two,
		// eight and one; validarDatosCuit checks it.
		docText= new FTPosFreeTextFormatted(compSuperior, strFormat("Número", 33), null, !requerido, new IntegerFormatter("########"), anchoSugerido);

//------------------------------------------RAZON SOCIAL
		inRazonSocial=new FTPosFreeText(compSuperior, strFormat("Razón Social", 31), null, !requerido, anchoSugerido);
//------------------------------------------CUIT
		inCUIT = new FTPosFreeTextFormatted(compSuperior, strFormat("CUIT", 36), null, !requerido, 
				new MaskFormatter("##-########-#"), anchoSugerido);
//------------------------------------------SITUACION INGRESOS BRUTOS
		//combo que NO contenga opción VACIA
		sitIIBB = new FTPosCombo(compSuperior, 12, "Situación Ingresos Brutos", requerido, anchoSugerido);
		// The combo has no empty item and starts on LOCAL, so validateClient's check for a
		// selection only fails if the selection is cleared.
		completarSituacionIIBB(sitIIBB);
		sitIIBB.setText(EntidadComercial.SituacionIngresosBrutos.LOCAL.getTexto().toUpperCase());
//------------------------------------------ING.BRUTOS
		inIIBB=new FTPosFreeText(compSuperior, strFormat("Ingresos Brutos", 29), null, !requerido, anchoSugerido);
//------------------------------------------FECHA NO PERCIBIR IIBB
		fechaNoPercIIBB = new FTPosDateWithLabel(compSuperior, strFormat("Fecha NO Perc. II.BB.", 25), false, anchoSugerido);
//------------------------------------------NODO POR DEFECTO - SUCURSAL
		this.sucDefectoSearchBox = new NodoSearchBox(compSuperior, SWT.NONE,
				nodoManager.getNodosUltimoNivel(Arrays.asList(new Nodo[]{nodoManager.getNodoSesion()})), 
				strFormat("Sucursal por Defecto", 26), "Seleccione Suc.por defecto", "Suc.por defecto",
				SWT.NONE, true, anchoSugerido);
		// The branch list holds the last-level nodes under the session node, and the session node
		// itself is preselected.
		this.sucDefectoSearchBox.setValue(new NodoSearchGridRow(nodoManager.getNodoSesion()));
//------------------------------------------COMPRA CC DEFECTO - deshabilitado (compra en cuenta corriente)
		inCompraCtaCte = new FTPosFreeText(compSuperior, strFormat("Compra con Cta Cte", 25), null, !requerido, anchoSugerido);
		// Display only; see the field comment.
		inCompraCtaCte.setEnabled(false);
//------------------------------------------ENVIO DOMICILIO
		this.envioDomicilio = new FTPosCombo(compSuperior, strFormat("Envío a domicilio", 30), requerido, anchoSugerido);
		completarEnvioDomicilio(envioDomicilio);
		// New customers default to NUNCA for home delivery and NO APLICA for branch transfer; both
		// must stay selected for validateClient.
		envioDomicilio.setText("NUNCA");
//------------------------------------------TRANSFERENCIA A SUCURSAL
		this.trxSuc = new FTPosCombo(compSuperior, "Transferencia a Sucursal", requerido, anchoSugerido);
		completarTransferenciaSucursal(trxSuc);
		trxSuc.setText("NO APLICA");
//------------------------------------------FECHA DE NACIMIENTO
		this.fechaNacimiento = new FTPosDateWithLabel(compSuperior, strFormat(MessagesManager.tra("@@com.brinovik.ftweb.model.constant.Clientes.fechaNacimiento"), 26), false, anchoSugerido);
//------------------------------------------SEXO
		this.sexo = new FTPosCombo(compSuperior, strFormat("Sexo", 34), !requerido, anchoSugerido);
		completarSexo(sexo); 
//------------------------------------------ESTADO
		this.estado = new FTPosCombo(compSuperior, strFormat("Estado", 34), !requerido, anchoSugerido);
		// No status is preselected; with the combo empty, getIdEstado returns null and
		// crearClienteParaWS falls back to 1.
		completarEstado(estado);
//------------------------------------------FECHA ALTA
		this.fechaAlta = new FTPosFreeTextFormatted(compSuperior, strFormat(MessagesManager.tra("@@com.brinovik.ftpos.FechaDeAlta"), 30), null, !requerido, 
				new DateFormatter("dd/MM/yyyy"), anchoSugerido);
		// Disabled, so the user cannot change the registration date.
		fechaAlta.setEnabled(false);
//------------------------------------------

		compSuperior.setFont(ApplicationConfigurations.FONT_MEDIUM);
//------------------------------------------ OBSERVACIONES - LADO DERECHO
		this.inObservacion = new FTPosFreeText(compSuperiorControlesYObservaciones, MessagesManager.tra("@@ObservacionCliente"), null, !requerido, null, 30);
		// The ticket observation is shown disabled, yet crearClienteParaWS and actualizarDatos
		// still copy its text into the customer.
		this.inObservacionTicket = new FTPosFreeText(compSuperiorControlesYObservaciones, MessagesManager.tra("@@com.brinovik.ftpos.ObservacionesEnElTicket"), null, !requerido,  null, 30);
		this.inObservacionTicket.setEnabled(false);

// Datos Adicionales:

		
		
		SashForm sashFormDatosAdic = new SashForm(compDatosAdic, SWT.VERTICAL);
		// The second tab stacks the related-entities, phone, address and group grids in this sash,
		// each with insert and delete icon labels above it.
		sashFormDatosAdic.setBackground(GUIHelper.COLOR_WIDGET_NORMAL_SHADOW);
		sashFormDatosAdic.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		
        // Grilla Entidad Relacion
        Group grpEntRel = new Group(sashFormDatosAdic, SWT.NONE);
        grpEntRel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
        grpEntRel.setText("Entidades Relacionadas");
        grpEntRel.setFont(ApplicationConfigurations.FONT_MEDIUM);
        RowLayout layout = new RowLayout(SWT.VERTICAL);
        layout.marginWidth = 5;
        layout.marginHeight = 5;
        layout.marginLeft = 5;
        layout.marginRight = 5;
        grpEntRel.setLayout(layout);
        
        Composite cmpBtnER = new Composite(grpEntRel, SWT.NONE);
        cmpBtnER.setLayout(new RowLayout(SWT.HORIZONTAL));
        
        Label lblInsertER = new Label(cmpBtnER, SWT.NONE);
        lblInsertER.setImage(GUIHelper.getImage("/icons/es_AR/ventas_insertar.png"));

        Label lblDeleteER = new Label(cmpBtnER, SWT.NONE);
        lblDeleteER.setImage(GUIHelper.getImage("/icons/es_AR/ventas_suprimir.png"));
        
        try {
        	gridEntidadRelacion = new GridAnnotatedBuilder<ItemEntidadRelacionGridRow>(grpEntRel, ItemEntidadRelacionGridRow.class);        
        	gridEntidadRelacion.build();
    		gridEntidadRelacion.refresh();
        } catch (InvalidGridException e) {
        	throw new RuntimeException(e);
        }
        
        //Grilla Telefono
        Group grpTel = new Group(sashFormDatosAdic, SWT.NONE);
        grpTel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        grpTel.setText("Teléfono");
        grpTel.setFont(ApplicationConfigurations.FONT_MEDIUM);
        
        grpTel.setLayout(new RowLayout(SWT.VERTICAL));
        
        Composite cmpBtnTel = new Composite(grpTel, SWT.NONE);
        cmpBtnTel.setLayout(new RowLayout(SWT.HORIZONTAL));
        
        Label lblInsertTel = new Label(cmpBtnTel, SWT.NONE);
        lblInsertTel.setImage(GUIHelper.getImage("/icons/es_AR/ventas_insertar.png"));

        Label lblDeleteTel = new Label(cmpBtnTel, SWT.NONE);
        lblDeleteTel.setImage(GUIHelper.getImage("/icons/es_AR/ventas_suprimir.png"));
        
        try {
        	gridTelefonos = new GridAnnotatedBuilder<ItemTelefonoGridRow>(grpTel, ItemTelefonoGridRow.class);        
        	gridTelefonos.build();
    		gridTelefonos.refresh();
        } catch (InvalidGridException e) {
        	throw new RuntimeException(e);
        }
        
        //Grilla Direccion
        Group grpDir = new Group(sashFormDatosAdic, SWT.NONE);
        grpDir.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        grpDir.setText("Dirección");
        grpDir.setFont(ApplicationConfigurations.FONT_MEDIUM);
        grpDir.setLayout(new RowLayout(SWT.VERTICAL));
        
        Composite cmpBtnDir = new Composite(grpDir, SWT.NONE);
        cmpBtnDir.setLayout(new RowLayout(SWT.HORIZONTAL));
        
        Label lblInsertDir = new Label(cmpBtnDir, SWT.NONE);
        lblInsertDir.setImage(GUIHelper.getImage("/icons/es_AR/ventas_insertar.png"));

        Label lblDeleteDir = new Label(cmpBtnDir, SWT.NONE);
        lblDeleteDir.setImage(GUIHelper.getImage("/icons/es_AR/ventas_suprimir.png"));
        
        try {
        	gridDirecciones = new GridAnnotatedBuilder<ItemDireccionGridRow>(grpDir, ItemDireccionGridRow.class);        
        	gridDirecciones.build();
    		gridDirecciones.refresh();
        } catch (InvalidGridException e) {
        	throw new RuntimeException(e);
        }
        
      //Grilla Grupos de Pertenencia
        Group grpEnt = new Group(sashFormDatosAdic, SWT.NONE);
        grpEnt.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        grpEnt.setText("Grupos de Pertenencia");
        grpEnt.setFont(ApplicationConfigurations.FONT_MEDIUM);
        grpEnt.setLayout(new RowLayout(SWT.VERTICAL));
        
        Composite cmpBtnEnt = new Composite(grpEnt, SWT.NONE);
        cmpBtnEnt.setLayout(new RowLayout(SWT.HORIZONTAL));
        
        Label lblInsertEnt = new Label(cmpBtnEnt, SWT.NONE);
        lblInsertEnt.setImage(GUIHelper.getImage("/icons/es_AR/ventas_insertar.png"));

        Label lblDeleteEnt = new Label(cmpBtnEnt, SWT.NONE);
        lblDeleteEnt.setImage(GUIHelper.getImage("/icons/es_AR/ventas_suprimir.png"));
        
        try {
        	gridGruposEntidad = new GridAnnotatedBuilder<ItemGrupoEntidadGridRow>(grpEnt, ItemGrupoEntidadGridRow.class);        
        	gridGruposEntidad.build();
    		gridGruposEntidad.refresh();
        } catch (InvalidGridException e) {
        	throw new RuntimeException(e);
        }
		
		// The main tab is selected before the sizes are computed, so that its controls are the
		// ones laid out.
		tabFolder.setSelection(0);
		
		// Gives the content the viewport size minus a 20-pixel margin, which lays out the
		// children, then widens it to the right edge of the widest child plus 5. With children
		// ending at 400 and 620 pixels, the width becomes 625 and the scrollbar covers the widest
		// field.
		compSuperior.setSize(compSuperiorScrollArea.getSize().x - 20, compSuperiorScrollArea.getSize().y - 20);
		int maxX = 0;
		for (Control c : compSuperior.getChildren()) {
			int curX = c.getBounds().x + c.getBounds().width;
			if (curX > maxX)
				maxX = curX;
		}
		compSuperior.setSize(maxX + 5, compSuperiorScrollArea.getSize().y - 20);
				
		
		// Clicking an icon label adds or removes a row in its grid; the same actions are bound to
		// INSERT and DEL on each grid further down.
		lblInsertTel.addMouseListener(new MouseAdapter() {
        	public void mouseUp(MouseEvent e) {
        		logger.trace("Se hizo clic en agregar teléfono en el diálogo de cliente.");
        		agregarRowTelefono();
        	}
        }
        );
        
        lblDeleteTel.addMouseListener(new MouseAdapter() {
        	public void mouseUp(MouseEvent e) {
        		logger.trace("Se hizo clic en eliminar teléfono en el diálogo de cliente.");
        		eliminarRowTelefono();
        	}
        }
        );
        
        lblInsertDir.addMouseListener(new MouseAdapter() {
        	public void mouseUp(MouseEvent e) {
        		logger.trace("Se hizo clic en agregar dirección en el diálogo de cliente.");
        		agregarRowDireccion();
        	}
        }
        );
        
        lblDeleteDir.addMouseListener(new MouseAdapter() {
        	public void mouseUp(MouseEvent e) {
        		logger.trace("Se hizo clic en eliminar dirección en el diálogo de cliente.");
        		eliminarRowDireccion();
        	}
        }
        );
        
        lblInsertER.addMouseListener(new MouseAdapter() {
        	public void mouseUp(MouseEvent e) {
        		logger.trace("Se hizo clic en agregar entidad relacionada en el diálogo de cliente.");
        		agregarRowEntidadRelacion();
        	}
        }
        );
        
        lblDeleteER.addMouseListener(new MouseAdapter() {
        	public void mouseUp(MouseEvent e) {
        		logger.trace("Se hizo clic en eliminar entidad relacionada en el diálogo de cliente.");
        		eliminarRowEntidadRelacion();
        	}
        }
        );
        
        lblInsertEnt.addMouseListener(new MouseAdapter() {
        	public void mouseUp(MouseEvent e) {
        		logger.trace("Se hizo clic en agregar grupo de entidades en el diálogo de cliente.");
        		agregarRowEntidad();
        	}
        }
        );
        
        
        lblDeleteEnt.addMouseListener(new MouseAdapter() {
        	public void mouseUp(MouseEvent e) {
        		logger.trace("Se hizo clic en eliminar grupo de entidades en el diálogo de cliente.");
        		eliminarRowEntidad();
        	}
        }
        );
        
        // keyReleased handles INSERT and DEL separately, so one key event triggers at most one of
        // the two actions.
        gridEntidadRelacion.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				if (e.keyCode == SWT.INSERT) {
					logger.trace("Se presionó INSERT en la grilla de entidades relacionadas.");
					agregarRowEntidadRelacion();
				}
				if (e.keyCode == SWT.DEL) {
					logger.trace("Se presionó DEL en la grilla de entidades relacionadas.");
					eliminarRowEntidadRelacion();
				}
			}
		});
        
        // Reacts to edited cells in the related-entities grid: typing in a cell opens the search
        // for that column. The type cell opens its search only when the row has no type object
        // yet; otherwise the typed text is replaced by the type's description.
        gridEntidadRelacion.getPropertyChangeSupport().addPropertyChangeListener(new PropertyChangeListener() {
			
			@Override
			public void propertyChange(PropertyChangeEvent event) {
				ItemEntidadRelacionGridRow row = (ItemEntidadRelacionGridRow) event.getSource();
				if (event.getPropertyName().equals("tipoEntidadDesc")) {
					if (row.getTipoEntidad() == null) {
						buscarTipoEntidadRelacionada(row);
					} else {
						row.setTipoEntidadDesc(row.getTipoEntidad().getDescripcion());
					}
				} else if (event.getPropertyName().equals("tipoRelacionDesc")) {
					buscarTipoRelacion(row);
				} else if (event.getPropertyName().equals("entidadRelacionadaDesc")) {
					buscarEntidadRelacionada(row);	
				}
			}
		});
        
        lblInsertNxEnt.addMouseListener(new MouseAdapter() {
        	public void mouseUp(MouseEvent e) {
        		logger.trace("Se hizo clic en agregar nodo por entidad en el diálogo de cliente.");
        		agregarRowNodoPorEntidad();
        	}
        }
        );
        
        lblDeleteNxEnt.addMouseListener(new MouseAdapter() {
        	public void mouseUp(MouseEvent e) {
        		logger.trace("Se hizo clic en eliminar nodo por entidad en el diálogo de cliente.");
        		eliminarRowNodoPorEntidad();
        	}
        }
        );
        
        
        gridDirecciones.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				if (e.keyCode == SWT.INSERT) {
					logger.trace("Se presionó INSERT en la grilla de direcciones.");
					agregarRowDireccion();
				}
				if (e.keyCode == SWT.DEL) {
					logger.trace("Se presionó DEL en la grilla de direcciones.");
					eliminarRowDireccion();
				}
			}
		});
        
        gridGruposEntidad.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				if (e.keyCode == SWT.INSERT) {
					logger.trace("Se presionó INSERT en la grilla de grupos de entidades.");
					agregarRowEntidad();
				}
				if (e.keyCode == SWT.DEL) {
					logger.trace("Se presionó DEL en la grilla de grupos de entidades.");
					eliminarRowEntidad();
				}
			}
		});
        
        gridTelefonos.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				if (e.keyCode == SWT.INSERT) {
					logger.trace("Se presionó INSERT en la grilla de teléfonos.");
					agregarRowTelefono();
				}
				if (e.keyCode == SWT.DEL) {
					logger.trace("Se presionó DEL en la grilla de teléfonos.");
					eliminarRowTelefono();
				}
			}
		});
        
        // These listeners only record the selected column name; the confirm listeners read it when
        // the user confirms a row.
        gridTelefonos.addGridCellSelectionEventListener(new GridCellSelectionEventListener<ItemTelefonoGridRow>() {
			
			@Override
			public void selection(GridCellSelectionEvent<ItemTelefonoGridRow> event) {
				selectedPropertyTel = event.getPropertyName();
				
			}
		});
        
        // The phone-type search opens only when the confirmed cell is the tipoTelefonoDesc column.
        gridTelefonos.addConfirmRowSelectionKeyEventListener(new ConfirmRowSelectionKeyEventListener<ItemTelefonoGridRow>() {
			
			@Override
			public void rowSelected(ConfirmRowSelectionKeyEvent<ItemTelefonoGridRow> event) {
				ItemTelefonoGridRow row = event.getRow();
				if ("tipoTelefonoDesc".equals(selectedPropertyTel)) { 
					logger.trace("Se confirmó la selección del tipo de teléfono en el diálogo de cliente.");
					buscarTipoTelefono(row);
				}
			}
		});
        
        gridDirecciones.addGridCellSelectionEventListener(new GridCellSelectionEventListener<ItemDireccionGridRow>() {
			
			@Override
			public void selection(GridCellSelectionEvent<ItemDireccionGridRow> event) {
				selectedPropertyDir = event.getPropertyName();
				
			}
		});
        
        gridGruposEntidad.addGridCellSelectionEventListener(new GridCellSelectionEventListener<ItemGrupoEntidadGridRow>() {
			
			@Override
			public void selection(GridCellSelectionEvent<ItemGrupoEntidadGridRow> event) {
				selectedPropertyGrEnt = event.getPropertyName();
				
			}
		});
        
        gridNodosPorEntidad.addGridCellSelectionEventListener(new GridCellSelectionEventListener<ItemNodoPorEntidadGridRow>() {
			
			@Override
			public void selection(GridCellSelectionEvent<ItemNodoPorEntidadGridRow> event) {
				selectedPropertyNxEnt = event.getPropertyName();
				
			}
		});
        
        gridNodosPorEntidad.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				if (e.keyCode == SWT.INSERT) {
					logger.trace("Se presionó INSERT en la grilla de nodos por entidad.");
					agregarRowNodoPorEntidad();
				}
				if (e.keyCode == SWT.DEL) {
					logger.trace("Se presionó DEL en la grilla de nodos por entidad.");
					eliminarRowNodoPorEntidad();
				}
			}
		});
        
        // Editing either the node code or the node description cell runs the same node search,
        // since the two cells identify the same node.
        gridNodosPorEntidad.getPropertyChangeSupport().addPropertyChangeListener(new PropertyChangeListener() {
			
			@Override
			public void propertyChange(PropertyChangeEvent event) {
				ItemNodoPorEntidadGridRow row = (ItemNodoPorEntidadGridRow) event.getSource();
				if (event.getPropertyName().equals("nodoEntidadNodoCodigo")) {		
						buscarNodoPorEntidadCodigo(row);
				} else if (event.getPropertyName().equals("nodoEntidadNodoDesc")) {		
						buscarNodoPorEntidadCodigo(row);
				}  else if (event.getPropertyName().equals("nodoEntidadHabilitadoDesc")) {
					buscarNodoPorEntidadHabilitado(row);	
				} else if (event.getPropertyName().equals("nodoEntidadCuentaCorrienteDesc")) {
					buscarNodoPorEntidadCompraCtaCte(row);	
				} else if (event.getPropertyName().equals("nodoEntidadProtegidoDesc")) {
					buscarNodoPorEntidadProtegido(row);	
				}
			}
		});
        
        // The confirm key dispatches on the last selected column of the nodes grid, with the same
        // actions as editing the matching cell.
        gridNodosPorEntidad.addConfirmRowSelectionKeyEventListener(new ConfirmRowSelectionKeyEventListener<ItemNodoPorEntidadGridRow>() {
			
			@Override
			public void rowSelected(ConfirmRowSelectionKeyEvent<ItemNodoPorEntidadGridRow> event) {
				ItemNodoPorEntidadGridRow row = event.getRow();
				if ("nodoEntidadNodoCodigo".equals(selectedPropertyNxEnt)) {
					logger.trace("Se confirmó el código de nodo en la grilla de nodos por entidad.");
					buscarNodoPorEntidadCodigo(row);
				}
				if ("nodoEntidadNodoDesc".equals(selectedPropertyNxEnt)) {
					logger.trace("Se confirmó la descripción de nodo en la grilla de nodos por entidad.");
					buscarNodoPorEntidadCodigo(row);
				}
				if ("nodoEntidadHabilitadoDesc".equals(selectedPropertyNxEnt)) {
					logger.trace("Se confirmó el estado habilitado del nodo por entidad.");
					buscarNodoPorEntidadHabilitado(row);
				}
				if ("nodoEntidadCuentaCorrienteDesc".equals(selectedPropertyNxEnt)) {
					logger.trace("Se confirmó la cuenta corriente del nodo por entidad.");
					buscarNodoPorEntidadCompraCtaCte(row);
				}
				if ("nodoEntidadProtegidoDesc".equals(selectedPropertyNxEnt)) {
					logger.trace("Se confirmó el campo protegido del nodo por entidad.");
					buscarNodoPorEntidadProtegido(row);
				}
			}
		});
        
        // Province, traceability type and zone cells each open their own search; other address
        // columns are edited in place.
        gridDirecciones.addConfirmRowSelectionKeyEventListener(new ConfirmRowSelectionKeyEventListener<ItemDireccionGridRow>() {

            @Override
            public void rowSelected(ConfirmRowSelectionKeyEvent<ItemDireccionGridRow> event) {
                ItemDireccionGridRow row = event.getRow();
                if ("provinciaDesc".equals(selectedPropertyDir)) {
					logger.trace("Se confirmó la selección de provincia en la dirección del cliente.");
                    buscarProvincia(row);
                }
                if ("tipoEntidadTzDesc".equals(selectedPropertyDir)) {
					logger.trace("Se confirmó el tipo de entidad de trazabilidad en la dirección del cliente.");
                    buscarTipoEntidadTz(row);
                }
                if ("zonaDesc".equals(selectedPropertyDir)) {
					logger.trace("Se confirmó la zona en la dirección del cliente.");
                    buscarZona(row);
                }
                
            }
        });
        
        // The group-type and group cells open their searches; either change stamps audit data
        // through actualizarGdE.
        gridGruposEntidad.addConfirmRowSelectionKeyEventListener(new ConfirmRowSelectionKeyEventListener<ItemGrupoEntidadGridRow>() {

            @Override
            public void rowSelected(ConfirmRowSelectionKeyEvent<ItemGrupoEntidadGridRow> event) {
                ItemGrupoEntidadGridRow row = event.getRow();
                if ("tipoGrupoNom".equals(selectedPropertyGrEnt)) {
					logger.trace("Se confirmó el tipo de grupo de entidades en el diálogo de cliente.");
                    buscarTipoGrupoDeEntidad(row);
                }
                
                if ("grupoNom".equals(selectedPropertyGrEnt)) {
					logger.trace("Se confirmó el grupo de entidades en el diálogo de cliente.");
                    buscarGrupoDeEntidad(row);
                }
            }
        });
        
        gridEntidadRelacion.addGridCellSelectionEventListener(new GridCellSelectionEventListener<ItemEntidadRelacionGridRow>() {
			
			@Override
			public void selection(GridCellSelectionEvent<ItemEntidadRelacionGridRow> event) {
				selectedPropertyER = event.getPropertyName();
			}
		});
        
        // The related-entity searches can chain: a chosen type leads to the relation search, and
        // most relations lead to the entity search.
        gridEntidadRelacion.addConfirmRowSelectionKeyEventListener(new ConfirmRowSelectionKeyEventListener<ItemEntidadRelacionGridRow>() {

            @Override
            public void rowSelected(ConfirmRowSelectionKeyEvent<ItemEntidadRelacionGridRow> event) {
                ItemEntidadRelacionGridRow row = event.getRow();
                if ("tipoRelacionDesc".equals(selectedPropertyER)) {
					logger.trace("Se confirmó el tipo de relación de entidad en el diálogo de cliente.");
                    buscarTipoRelacion(row);
                }
                
                if ("tipoEntidadDesc".equals(selectedPropertyER)) {
					logger.trace("Se confirmó el tipo de entidad relacionada en el diálogo de cliente.");
                    buscarTipoEntidadRelacionada(row);
                }
                
                if ("entidadRelacionadaDesc".equals(selectedPropertyER)) {
					logger.trace("Se confirmó la entidad relacionada/convenio en el diálogo de cliente.");
                    buscarEntidadRelacionada(row);
                }
            }
        });
		
		// Loading runs after every listener is attached and after the defaults, so the stored
		// values replace the defaults.
		if (cliente != null) {
			modificacion();
		}
	}
	
	/**
	 * After the parent's initializeBounds has sized the shell, the scroll area has its real size,
	 * so the content width is computed again.
	 */
	@Override
	protected void initializeBounds() {
		super.initializeBounds();
		resizeCompSuperior();
	}

	/**
	 * Same two-pass sizing as in createDialogAreaControls: set the viewport size minus 20, then
	 * widen to the widest child's right edge plus 5.
	 */
	private void resizeCompSuperior() {
		compSuperior.setSize(compSuperiorScrollArea.getSize().x - 20, compSuperiorScrollArea.getSize().y - 20);
		int maxX = 0;
		for (Control c : compSuperior.getChildren()) {
			int curX = c.getBounds().x + c.getBounds().width;
			if (curX > maxX)
				maxX = curX;
		}
		compSuperior.setSize(maxX + 5, compSuperiorScrollArea.getSize().y - 20);
	}

	
	/**
	 * Completan los campos de un cliente existente 
	 */
	private void modificacion() {
		// One try covers the whole load, so the first exception stops it, leaves the remaining
		// controls with their defaults, and is only logged.
		try {
			// An existing customer keeps its creation node, so the box is locked whatever the
			// parameter said.
			this.nodoCreacionSB.setValue(new NodoSearchGridRow(cliente.getNodoCreacion()));
			this.nodoCreacionSB.setEnabled(false);
			this.inCodigo.setText(cliente.getCodigo());
			this.inCodigoExterno.setText(cliente.getCodigoExterno());
			this.inApellido.setText(cliente.getApellido());
			this.inNombres.setText(cliente.getNombresPropios());	
			this.inNombreCorto.setText(cliente.getNombreCorto());
			this.entidadAgrupadoraSearchBox.setValue(new EntidadSearchGridRow(cliente.getEntidadAgrupadora()));
			this.inRazonSocial.setText(cliente.getRazonSocial());
			this.inCUIT.setText(cliente.getCuit());
			this.inMail.setText(cliente.getMail());
			// The combo receives the text returned by getSeleccionTipoDocumento, which has to
			// match one of the items added by completarTipoDocumento.
			this.tipoDoc.setText(cliente.getSeleccionTipoDocumento());
			this.docText.setText(cliente.getDocumento());
			// IVA situation is overwritten only when both the object and its description exist;
			// otherwise CONSUMIDOR FINAL stays.
			if (cliente.getObjSituacionIVA() != null && cliente.getObjSituacionIVA().getDescripcion() != null){
				this.sitIVA.setText(cliente.getObjSituacionIVA().getDescripcion());
			}
			this.inIIBB.setText(cliente.getIngresosBrutos());
			// Gross-income situation is set from its stored name; the other date and text fields
			// are filled only when present.
			this.sitIIBB.setText(cliente.getSituacionIngresosBrutosNombre()); 
			if (cliente.getNoPercIIBB()!=null){
				Calendar fecNoPer = cliente.getNoPercIIBB();
				Date fec = fecNoPer.getTime();
				if(fec!=null){
					fechaNoPercIIBB.setDate(fec);
				}
			}
			// getSeleccionTextoCtasCtes converts the stored current-account code to display text
			// for the read-only field.
			inCompraCtaCte.setText(cliente.getSeleccionTextoCtasCtes(cliente.getCompraCtaCorriente()));
			// The stored codes are trimmed and mapped to text: home delivery "0" gives NUNCA, "1"
			// SIEMPRE, "2" PERMITE; transfer "3" gives NO APLICA; null or other codes give SIN
			// DEFINIR, which is not one of the combo items.
			this.envioDomicilio.setText(getSeleccionTextoEnvios(cliente.getEnvioDomicilio()));
			this.trxSuc.setText(getSeleccionTextoTransferencias(cliente.getTransferenciaSucursal()));
			// A stored sex starting with F or M shows as FEMENINO or MASCULINO; anything else
			// shows blank.
			sexo.setText(getSexoFemeninoMasculino(cliente.getSexo()));
			this.inObservacion.setText(cliente.getObservacion() == null ? "" : cliente.getObservacion());  
			this.inObservacionTicket.setText(cliente.getObservacionTicket() == null ? "" : cliente.getObservacionTicket());
			if (cliente.getFechaNacimiento() != null){
				Calendar fecNac = cliente.getFechaNacimiento();
				Date fec = fecNac.getTime();
				if(fec!=null){
					fechaNacimiento.setDate(fec);
				}
			}
			if (cliente.getFechaAlta() != null) {
				Calendar fecAlta = cliente.getFechaAlta();
				Date fec = fecAlta.getTime();
				// A failure to show the registration date is printed and skipped, so the rest of
				// the load goes on.
				try{
					fechaAlta.setValue(fec);
				}catch(Exception e){
						System.out.println(e.getMessage());
				}
			} 
			// Expects a non-null Estado; its description's first letter chooses ACTIVO, BAJA or
			// INACTIVO.
			this.estado.setText(this.getEstadoActivoBajaInactivo(cliente.getEstado()));
			// The default branch replaces the session-node preset only when the customer has one.
			if (cliente.getNodoDefault() != null) {
				this.sucDefectoSearchBox.setValue(new NodoSearchGridRow(cliente.getNodoDefault()));
			}
			//--------------------------ENTIDADES RELACIONADAS
			this.genericEntidadManager.initialize(cliente, cliente.getEntidadRelaciones());
			// The related-entity collection is passed to initialize before it is iterated into
			// grid rows; the same is done for groups and nodes per entity below.
			List<ItemEntidadRelacionGridRow> listaER = new ArrayList<ItemEntidadRelacionGridRow>();
			for (EntidadRelacionBase er : cliente.getEntidadRelaciones()) {
				listaER.add(new ItemEntidadRelacionGridRow(er));
			} 
			
			this.gridEntidadRelacion.setGridRows(listaER);
			
			//--------------------------DIRECCIONES
			List<ItemDireccionGridRow> listaDir = new ArrayList<ItemDireccionGridRow>();
			for (Direccion d : cliente.getDirecciones()) {
				listaDir.add(new ItemDireccionGridRow(d));
			}
			
			this.gridDirecciones.setGridRows(listaDir);
			
			//-------------------------- GRUPOS DE PERTENENCIA
			this.entidadManager.initialize(cliente, cliente.getGruposEntidad());
			// One group row is made per GrupoEntidad, after entidadManager has initialized the
			// collection.
			List<ItemGrupoEntidadGridRow> listaEnt = new ArrayList<ItemGrupoEntidadGridRow>();
			for (GrupoEntidad ge : cliente.getGruposEntidad()) {
				listaEnt.add(new ItemGrupoEntidadGridRow(ge));
			}
			
			this.gridGruposEntidad.setGridRows(listaEnt);

			//-------------------------- NODO POR ENTIDAD
			this.nodoPorEntidadManager.initialize(cliente, cliente.getNodoPorEntidad());
			// Rows come from getNodosPorEntidad after the single getNodoPorEntidad value is
			// initialized; the mutable collection is initialized after the grid is filled.
			List<ItemNodoPorEntidadGridRow> listaNodoxEnt= new ArrayList<ItemNodoPorEntidadGridRow>();
			for (NodoPorEntidad nxe : cliente.getNodosPorEntidad()) {
				listaNodoxEnt.add(new ItemNodoPorEntidadGridRow(nxe));
			}
			
			this.gridNodosPorEntidad.setGridRows(listaNodoxEnt);
			// The mutable collection is the one crearClienteParaWS adds node records to on the new
			// customer.
			this.nodoPorEntidadManager.initialize(cliente, cliente.getNodosPorEntidadMutable());
			//-------------------------- TELEFONOS
			List<ItemTelefonoGridRow> listaTel = new ArrayList<ItemTelefonoGridRow>();
			for (Telefono tel : cliente.getTelefonos()) {
				listaTel.add(new ItemTelefonoGridRow(tel));
			}
			
			this.gridTelefonos.setGridRows(listaTel);
			
		} catch (Exception e) {
			logger.error(new StringBuilder("No pudo cargar cliente para modificar ")
			.append(e).toString()
			);
		}
	}
	
	/**
	 * Turns a stored home-delivery code into combo text. Example: " 2 " trims to "2" and gives
	 * PERMITE.
	 */
	private String getSeleccionTextoEnvios(String id) {
		if (id == null) return "SIN DEFINIR";
		if ("0".equals(id.trim())) return "NUNCA";
		if ("1".equals(id.trim())) return "SIEMPRE";
		if ("2".equals(id.trim())) return "PERMITE";
		return "SIN DEFINIR";
	}
	
	/**
	 * Same mapping for branch transfers, with "2" giving PREGUNTA and "3" giving NO APLICA.
	 */
	private String getSeleccionTextoTransferencias(String id) {
		if (id == null) return "SIN DEFINIR";
		if ("0".equals(id.trim())) return "NUNCA";
		if ("1".equals(id.trim())) return "SIEMPRE";
		if ("2".equals(id.trim())) return "PREGUNTA";
		if ("3".equals(id.trim())) return "NO APLICA";
		return "SIN DEFINIR";
	}
	
	
	/**
     * GRILLA
     */
    
    protected void buscarTipoEntidadRelacionada(ItemEntidadRelacionGridRow row) {
        // Only four entity types can be related to a customer: clients, health-plan plans, credit
        // and debit cards, and customer cards.
        List<Long> tipoEntidadesIds = new ArrayList<Long>();
        tipoEntidadesIds.add(TipoEntidad.ID_CLIENTES);
        tipoEntidadesIds.add(TipoEntidad.ID_PLANES_OBRAS_SOCIALES);
        tipoEntidadesIds.add(TipoEntidad.ID_TARJETAS_CREDITOS_DEBITOS);
        tipoEntidadesIds.add(TipoEntidad.ID_TARJETA_CLIENTE);
        
        // The list is ordered by name and shown in a dialog filtered by the cell's current text.
        List<TipoEntidad> tiposEntidad = genericEntidadManager.getTipoEntidadManager().findByIds(tipoEntidadesIds, "nombre");
        this.tipoEntidadSearchDialog = new TipoEntidadSearchDialog(getShell(), 
                tiposEntidad, 
                "Tipos Entidad Relacionada", 
                row.getTipoEntidadDesc());

        // Cancelling the dialog clears the row's type; a chosen type is stored, and then the
        // relation search follows, restricted to that type.
        TipoBasicSearchGridRow<TipoEntidad> tipoEntidadRow = tipoEntidadSearchDialog.show();
        if (tipoEntidadRow != null) {
            row.setTipoEntidad(tipoEntidadRow.getBaseEntity());
        }
        else {
        	row.setTipoEntidad(null);
        }
        // The refresh comes before the chained search, so the new type is visible while the
        // relation dialog is open.
        gridEntidadRelacion.refresh();
        if (tipoEntidadRow != null) {
        	// Passing the type id narrows the relation list to a single id: clients give 36, cards
        	// give 37, plans give 38; the customer-card type matches none of these and leaves the
        	// id list empty.
        	buscarTipoRelacion(row, tipoEntidadRow.getBaseEntity().getId());
        }
    }
    
    /**
     * Needs a creation node and an entity type. For health-plan rows it first offers the two-step
     * health plan then plan search; a row that still has no entity then gets a search over the
     * class mapped to its type.
     */
    protected void buscarEntidadRelacionada(ItemEntidadRelacionGridRow row) {
    	// Without a creation node, only a warning is shown and the row is left as it is.
    	if (nodoCreacionSB.getValue() != null && nodoCreacionSB.getValue().getNodo() != null){
    		if (row.getTipoEntidad() == null) {
    			NotifierDialog.notify("@@TypeOfEntity", "@@YouMustSelectAnEntityType", NotificationType.WARN);
    		} else {
    			Class<? extends Entidad> claseEntidad = this.genericEntidadManager.getTipoEntidadManager().getClaseEntidad(row.getTipoEntidad());
    			// For a plan row, choosing a plan sets it as the related entity, and the generic
    			// search is then skipped because the entity is no longer null.
    			if (row.getTipoEntidad() != null && row.getTipoEntidad().getId().equals(TipoEntidad.ID_PLANES_OBRAS_SOCIALES)) {
    				PlanObraSocialSearchGridRow planRowEncontrado = getPlanObraSocialRow(row.getEntidadRelacionadaDesc()); 
    				if (planRowEncontrado != null) {
    					row.setEntidadRelacionada(planRowEncontrado.getBaseEntity());
    				}
    			}
    			// The generic search runs only while the row has no entity, so a row that already
    			// holds one keeps it; cancelling this search leaves the entity null.
    			if (row.getEntidadRelacionada() == null) {
    				this.entidadesRelacionadasSearchDialog = new EntidadSearchDialog(claseEntidad, getShell(), genericEntidadManager, 
    						row.getEntidadRelacionadaDesc(), claseEntidad.getSimpleName());
    				EntidadSearchGridRow entidadRow = entidadesRelacionadasSearchDialog.show();
    				if (entidadRow != null) {
    					row.setEntidadRelacionada(entidadRow.getBaseEntity());
    				} else {
    					row.setEntidadRelacionada(null);
    				}
    			}   
    			gridEntidadRelacion.refresh();
    		}
    	}else{
    		// Node check failed: the entity search needs a creation node before it can run.
    		NotifierDialog.notify("@@CreationNode", "@@YouMustSelectACreationNode", NotificationType.WARN);
    	}
    	
    }
    
    
    /**
     * Two dialogs in sequence: the health plan filtered by the typed text, then that plan's
     * sub-plans. Cancelling either one returns null.
     */
    private PlanObraSocialSearchGridRow getPlanObraSocialRow(String filter) {
    	//Obtener Obra social 
    	ObraSocialSearchDialog dialog = new ObraSocialSearchDialog(PlatformUI.getWorkbench()
    			.getActiveWorkbenchWindow()
    			.getShell(), obraSocialManager, filter); 
    	ObraSocialSearchGridRow obraSocialRow = dialog.show();
    	PlanObraSocialSearchGridRow planRow = null;
    	// Plans are fetched only after a health plan is chosen, since getPlanes filters by its id.
    	if (obraSocialRow != null) {
    		List<PlanObraSocial> planes = getPlanes(obraSocialRow.getObraSocial());
    		PlanObraSocialSearchDialog dialogX = new PlanObraSocialSearchDialog(PlatformUI.getWorkbench()
    				.getActiveWorkbenchWindow()
    				.getShell(), planes);
    		planRow = dialogX.show();

    		return planRow;
    	}
    	
    	return null;
    }
    
    
    /**
     * Lists every plan of a health plan by mapping obraSocial.id, and fills each plan's
     * node-per-entity data for the session node.
     */
    private List<PlanObraSocial> getPlanes(ObraSocial obraSocial) {
    	Map<String, Object> map = this.planObraSocialManager.map("obraSocial.id", obraSocial.getId());
    	// The manager keeps paging state, so the first row is reset to 0 and the maximum to
    	// Integer.MAX_VALUE before the query, which then returns all plans rather than one page.
    	this.planObraSocialManager.setFirstRow(0);
    	this.planObraSocialManager.setMaxRows(Integer.MAX_VALUE);
    	List<PlanObraSocial> planes = this.planObraSocialManager.findForSearchs(map);
    	this.planObraSocialManager.getNodoPorEntidadManager().fillNodoPorEntidad(planes, this.getNodoManager().getNodoSesion());
    	return planes;
    }
    
    /**
     * Lets a node-per-entity row choose among the nodes linked to the same creation node as the
     * session node.
     */
    protected void buscarNodoPorEntidadCodigo(ItemNodoPorEntidadGridRow row) {
        // The commercial-entity links whose creation node equals the session's creation node are
        // found first, and their ids then load the Nodo objects offered in the dialog.
        List<NodoEntidadComercial> list = nodoManager.getNodoEntidadComercialManager().find(nodoManager.map("nodoCreacion", nodoManager.getNodoSesion().getNodoCreacion()));
        List<Nodo> listNodos = nodoManager.findByIds(nodoManager.getIds(list));
        try {
			NodoSearchDialog nodoPorEntidadSearchDialog = new NodoSearchDialog(getShell(),listNodos, 
					"Búsqueda de Nodos",
					SWT.NONE, 
					row.getNodoEntidadNodoDesc());
			
			NodoSearchGridRow nodoRow = nodoPorEntidadSearchDialog.show();
			if (nodoRow != null) {
				Nodo nodoRS = nodoRow.getNodo();
				if(nodoRS != null){
					row.setNodo(nodoRS);
				}
			} else {
				// Cancelling restores the node the row's record held; a selection without a node
				// changes nothing. Any exception is logged and the grid is still refreshed.
				row.setNodo(row.getNodoPorEntidad().getNodo());
			}
		} catch (Exception e) {
			logger.error(new StringBuilder("No pudo obtener Nodo ")
			.append(e).toString()
			);
			e.printStackTrace();
		} 
        gridNodosPorEntidad.refresh();
    }
    
    /**
     * Reads the typed text as yes or no. Checks such as containsIgnoreCase("habilitado",
     * seleccion) ask whether the option word contains the typed text, so "hab" means yes; the
     * others ask whether the text contains "si", "no", "true" or "false".
     */
    protected void buscarNodoPorEntidadHabilitado(ItemNodoPorEntidadGridRow row) {
        String seleccion = row.getNodoEntidadHabilitadoDesc();
        boolean buscar = false;
        // Blank or unmatched text opens a two-option dialog. The yes tests run first, so
        // "deshabilitado" reaches the no branch only because it contains none of the yes words.
        if (StringUtils.isBlank(seleccion))
        	buscar = true;
        else if (StringUtils.containsIgnoreCase("habilitado",  seleccion)
        		|| StringUtils.containsIgnoreCase("verdad",  seleccion)
        		|| StringUtils.containsIgnoreCase(seleccion,  "si")
        		|| StringUtils.containsIgnoreCase(seleccion,  "true")) {
        	row.setNodoEntidadHabilitadoDesc(NodoPorEntidad.EntHabilitada.SI.getDetalle());
        	row.setHabilitado(true);
        } else if (StringUtils.containsIgnoreCase("deshabilitado",  seleccion)
        		|| StringUtils.containsIgnoreCase("falso",  seleccion)
        		|| StringUtils.containsIgnoreCase(seleccion,  "no")
        		|| StringUtils.containsIgnoreCase(seleccion,  "false")) {
        	row.setNodoEntidadHabilitadoDesc(NodoPorEntidad.EntHabilitada.NO.getDetalle());
        	row.setHabilitado(false);
        } else buscar = true;
		// In the dialog, a chosen description sets habilitado when it equals the SI detail;
		// cancelling sets NO.
		if (buscar) {
	    	List<TipoBasic> lista = new ArrayList<TipoBasic>(2);
	    	lista.add(TipoBasic.crear(NodoPorEntidad.EntHabilitada.SI.getOpcion(), NodoPorEntidad.EntHabilitada.SI.getDetalle()));
	    	lista.add(TipoBasic.crear(NodoPorEntidad.EntHabilitada.NO.getOpcion(), NodoPorEntidad.EntHabilitada.NO.getDetalle()));
	    	// A throwaway row gives the grid-row class the raw dialog constructor needs.
	    	Class<? extends TipoBasicSearchGridRow> gridClass = new TipoBasicSearchGridRow(null).getClass();
	    	TipoBasicSearchDialog dialog = new TipoBasicSearchDialog(gridClass, 
	    			PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), 
	    			lista, "Estado",  (String) null);
	        TipoBasicSearchGridRow<TipoBasic> res = (TipoBasicSearchGridRow<TipoBasic>) dialog.show();
	        if (res != null) {
	        	row.setNodoEntidadHabilitadoDesc(res.getDescripcion());
	        	// The flag is derived from the chosen text, so the description and the boolean
	        	// stay in step.
	        	row.setHabilitado(res.getDescripcion().equalsIgnoreCase(NodoPorEntidad.EntHabilitada.SI.getDetalle()));
	        } else {
	        	// Cancel means disabled, not unchanged.
	        	row.setNodoEntidadHabilitadoDesc(NodoPorEntidad.EntHabilitada.NO.getDetalle());
	        	row.setHabilitado(false);
	        }
		}
        gridNodosPorEntidad.refresh();
    }
    
    /**
     * Maps typed text to NUNCA, SIEMPRE or PREGUNTA. Example: "n" is contained in "nunca" and
     * gives NUNCA; "e" is not in "nunca" but is in "siempre" and gives SIEMPRE; "?" gives
     * PREGUNTA.
     */
    protected void buscarNodoPorEntidadCompraCtaCte(ItemNodoPorEntidadGridRow row) {
        String seleccion = row.getNodoEntidadCuentaCorrienteDesc();
        boolean buscar = false;
        if (StringUtils.isBlank(seleccion))
        	buscar = true;
        else if (StringUtils.containsIgnoreCase("nunca",  seleccion)
        		|| StringUtils.containsIgnoreCase(seleccion,  "no")) {
        	// Text containing "no" also counts as NUNCA, because the check runs on the typed text
        	// itself.
        	row.setCuentaCorriente(NodoPorEntidad.CompraCuentaCorriente.NUNCA);
        } else if (StringUtils.containsIgnoreCase("siempre",  seleccion)
    		|| StringUtils.containsIgnoreCase(seleccion,  "si")) {
        	row.setCuentaCorriente(NodoPorEntidad.CompraCuentaCorriente.SIEMPRE);
        } else if (StringUtils.containsIgnoreCase("pregunta",  seleccion)
    		|| StringUtils.containsIgnoreCase("consulta",  seleccion)
    		|| StringUtils.containsIgnoreCase(seleccion,  "?")) {
        	// "pregunta", "consulta" or any part of them, or text holding a question mark, selects
        	// PREGUNTA.
        	row.setCuentaCorriente(NodoPorEntidad.CompraCuentaCorriente.PREGUNTA);
        } else buscar = true;
		// The dialog lists each option by its toString and name; cancelling sets NUNCA.
		if (buscar) {
	    	List<TipoBasic> lista = new ArrayList<TipoBasic>(3);
	    	lista.add(TipoBasic.crear(NodoPorEntidad.CompraCuentaCorriente.NUNCA.toString(), 
					NodoPorEntidad.CompraCuentaCorriente.NUNCA.name()));
	    	lista.add(TipoBasic.crear(NodoPorEntidad.CompraCuentaCorriente.SIEMPRE.toString(), 
					NodoPorEntidad.CompraCuentaCorriente.SIEMPRE.name()));
	    	lista.add(TipoBasic.crear(NodoPorEntidad.CompraCuentaCorriente.PREGUNTA.toString(), 
					NodoPorEntidad.CompraCuentaCorriente.PREGUNTA.name()));
	    	Class<? extends TipoBasicSearchGridRow> gridClass = new TipoBasicSearchGridRow(null).getClass();
	    	TipoBasicSearchDialog dialog = new TipoBasicSearchDialog(gridClass, 
	    			PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), 
	    			lista, "Compra en Cuenta Corriente",  (String) null);
	        TipoBasicSearchGridRow<TipoBasic> res = (TipoBasicSearchGridRow<TipoBasic>) dialog.show();
	        if (res != null) {
	        	// The chosen option is mapped back through CompraCuentaCorriente.get, using the
	        	// TipoBasic name built from toString.
	        	row.setCuentaCorriente(NodoPorEntidad.CompraCuentaCorriente.get(res.getTipo().getNombre()));
	        } else {
	        	row.setCuentaCorriente(NodoPorEntidad.CompraCuentaCorriente.NUNCA);
	        }
		}
        gridNodosPorEntidad.refresh();
    }
    
    /**
     * Reads typed text as protected or not. Parts of "pregunta", "consulta", "pedir" or
     * "autorizaciÓn", or text with "si" or "?", mean SI; text with "no", or part of "ninguna",
     * means NO.
     */
    protected void buscarNodoPorEntidadProtegido(ItemNodoPorEntidadGridRow row) {
        String seleccion = row.getNodoEntidadProtegidoDesc();
        boolean buscar = false;
        if (StringUtils.isBlank(seleccion))
        	buscar = true;
        else if (StringUtils.containsIgnoreCase("pregunta",  seleccion)
    		|| StringUtils.containsIgnoreCase("consulta",  seleccion)
    		|| StringUtils.containsIgnoreCase("pedir",  seleccion)
    		|| StringUtils.containsIgnoreCase("autorizaciÓn",  seleccion)
			|| StringUtils.containsIgnoreCase("pedir autorizaciÓn",  seleccion)
    		|| StringUtils.containsIgnoreCase(seleccion,  "si")
    		|| StringUtils.containsIgnoreCase(seleccion,  "?")) {
        	// The yes tests run first, so text that matches both, for example "si no", becomes SI.
        	row.setNodoEntidadProtegidoDesc(NodoPorEntidad.EntProtegida.SI.getDetalle());
        } else if (StringUtils.containsIgnoreCase(seleccion,  "no")
    		|| StringUtils.containsIgnoreCase("ninguna",  seleccion)) {
        	row.setNodoEntidadProtegidoDesc(NodoPorEntidad.EntProtegida.NO.getDetalle());
        } else buscar = true;
		if (buscar) {
	    	List<TipoBasic> lista = new ArrayList<TipoBasic>(2);
	    	// The dialog lists NO before SI; a cancel sets NO.
	    	lista.add(TipoBasic.crear(NodoPorEntidad.EntProtegida.NO.toString(), 
					NodoPorEntidad.EntProtegida.NO.getDetalle()));
	    	lista.add(TipoBasic.crear(NodoPorEntidad.EntProtegida.SI.toString(), 
					NodoPorEntidad.EntProtegida.SI.getDetalle()));
	    	Class<? extends TipoBasicSearchGridRow> gridClass = new TipoBasicSearchGridRow(null).getClass();
	    	TipoBasicSearchDialog dialog = new TipoBasicSearchDialog(gridClass, 
	    			PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), 
	    			lista, "Protección",  (String) null);
	        TipoBasicSearchGridRow<TipoBasic> res = (TipoBasicSearchGridRow<TipoBasic>) dialog.show();
	        if (res != null) {
	        	row.setNodoEntidadProtegidoDesc(res.getDescripcion());
	        } else {
	        	row.setNodoEntidadProtegidoDesc(NodoPorEntidad.EntProtegida.NO.getDetalle());
	        }
		}
        gridNodosPorEntidad.refresh();
    }
    
    /**
     * Searches over all three relation ids, with no entity-type restriction.
     */
    protected void buscarTipoRelacion(ItemEntidadRelacionGridRow row) {
        buscarTipoRelacion(row, null);
    }
    
    /**
     * Builds the id list of allowed relation types, orders them by name, and shows them filtered
     * by the cell text. Choosing one stores it; cancelling clears it.
     */
    protected void buscarTipoRelacion(ItemEntidadRelacionGridRow row, Long tipoRelacion) {
        List<Long> tipoRelacionesIds = new ArrayList<Long>();
        // A known entity type allows one relation id; an unknown type leaves the list empty.
        if (tipoRelacion != null) {
	        if (tipoRelacion.equals(TipoEntidad.ID_CLIENTES)) {
	        	tipoRelacionesIds.add(36L);
	        } else if (tipoRelacion.equals(TipoEntidad.ID_TARJETAS_CREDITOS_DEBITOS)) {
	        	tipoRelacionesIds.add(37L);
	        	
	        } else if (tipoRelacion.equals(TipoEntidad.ID_PLANES_OBRAS_SOCIALES)) {
	        	tipoRelacionesIds.add(38L);
	        }
        } else {
	        // With no type given, all three ids are offered.
	        tipoRelacionesIds.add(36L);
	        tipoRelacionesIds.add(37L);
	        tipoRelacionesIds.add(38L);
        }
        
        // The third argument goes to findByIds along with the sort field "nombre".
        List<TipoRelacion> tiposRelacion = tipoRelacionManager.findByIds(tipoRelacionesIds, "nombre", true);
        tipoRelacionSearchDialog = new TipoBasicSearchDialog(TipoBasicSearchGridRow.class, getShell(), tiposRelacion, "Tipos Relación", row.getTipoRelacionDesc());

        TipoBasicSearchGridRow<TipoRelacion> tipoRelacionRow = tipoRelacionSearchDialog.show();
        if (tipoRelacionRow != null) {
            row.setTipoRelacion(tipoRelacionRow.getBaseEntity());
        }
        else {
        	row.setTipoRelacion(null);
        }
        gridEntidadRelacion.refresh();
        // Every relation except id 36 goes on to the entity search; with 36 the row needs no
        // related entity chosen here.
        if (tipoRelacionRow != null && !tipoRelacionRow.getBaseEntity().getId().equals(36L)) {
        	buscarEntidadRelacionada(row);
        }
    }
    
    /**
     * Lists phone types sorted by description and searches them with the cell text as filter.
     */
    protected void buscarTipoTelefono(ItemTelefonoGridRow row) {
        List<TipoTelefono> tiposTel = this.getTipoTelefonoManager().list("descripcion", true);
        tiposTelefonoSearchDialog = new TipoBasicSearchDialog(TipoBasicSearchGridRow.class, getShell(), tiposTel, "Tipos de Teléfono", row.getTipoTelefonoDesc());
        
        TipoBasicSearchGridRow<TipoTelefono> tipoTelefonoRow = tiposTelefonoSearchDialog.show(); 
        if (tipoTelefonoRow != null) {
            row.setTipoTelefono(tipoTelefonoRow.getBaseEntity());
        } else {
        	// On cancel, only the description text is set to null; no type object is written to
        	// the row.
        	row.setTipoTelefonoDesc(null);
        }
        gridTelefonos.refresh();
    }
    
    /**
     * find(null) fetches every traceability type, with no filter.
     */
    protected void buscarTipoEntidadTz(ItemDireccionGridRow row) {
        List<TipoEntidadTrazabilidad> tiposEntidadTz = this.getTipoEntidadTrazabilidadManager().find(null);
        tiposEntidadTrazabilidadSearchDialog = new TipoBasicSearchDialog(TipoBasicSearchGridRow.class, getShell(), tiposEntidadTz, "Tipos Entidad Trazabilidad", row.getTipoEntidadTzDesc());
        
        TipoBasicSearchGridRow<TipoEntidadTrazabilidad> tipoEntidadTzRow = tiposEntidadTrazabilidadSearchDialog.show(); 
        if (tipoEntidadTzRow != null) {
            row.setTipoEntidadTz(tipoEntidadTzRow.getBaseEntity());
        } else {
        	row.setTipoEntidadTzDesc(null);
        }
        gridDirecciones.refresh();
    }
    
    /**
     * Provinces sorted by name; on cancel the description is cleared, as with the phone type.
     */
    protected void buscarProvincia (ItemDireccionGridRow row) {
        List<Provincia> provincias = provinciaManager.find(null, "nombre", true);
        provinciasSearchDialog = new TipoBasicSearchDialog(TipoBasicSearchGridRow.class, getShell(), provincias, "Provincias", row.getProvinciaDesc());
        
        TipoBasicSearchGridRow<Provincia> provinciaRow = provinciasSearchDialog.show(); 
        if (provinciaRow != null) {
            row.setProvincia(provinciaRow.getBaseEntity());
        } else {
        	row.setProvinciaDesc(null);
        }
        gridDirecciones.refresh();
    }
    
    /**
     * Offers only group types whose creation node is one of the parent nodes of the current node,
     * sorted by description.
     */
    protected void buscarTipoGrupoDeEntidad(ItemGrupoEntidadGridRow row) {
        TipoGrupoDeEntidades tgdeOri = row.getTipoGrupoDeEntidades();
        // getParentNodes supplies the list of nodes that the nodoCreacion property is matched
        // against.
        List<TipoGrupoDeEntidades> list = this.tipoGrupoDeEntidadesManager.find("nodoCreacion", nodoManager.getParentNodes(),
                        "descripcion", true);
        tipoGrupoDeEntidadesSearchDialog = new TipoBasicSearchDialog(TipoBasicSearchGridRow.class, getShell(), 
                        list, "Tipos de Grupo", row.getTipoGrupoNom());
        
        TipoBasicSearchGridRow<TipoGrupoDeEntidades> res = tipoGrupoDeEntidadesSearchDialog.show(); 
        // Cancelling leaves the row untouched and does not refresh; a changed or first-time choice
        // stamps audit data before the new type is set.
        if (res != null) {
        	if (tgdeOri == null || !tgdeOri.equals(res.getBaseEntity())) {
        		// Si cambió el tipo de grupo de entidades debo actualizar al usuario y la fecha.
        		actualizarGdE(row);
        	}
        	row.setTipoGrupoDeEntidades(res.getBaseEntity());
        	gridGruposEntidad.refresh();
        }
    }
    
    /**
     * The group search is filtered by the row's group-type name and the node manager; the audit
     * rule is the same as for the type.
     */
    protected void buscarGrupoDeEntidad(ItemGrupoEntidadGridRow row) {
        GrupoDeEntidades gdeOri = row.getGrupoDeEntidades();
        grupoDeEntidadesSearchDialog = new GrupoDeEntidadesSearchDialog(getShell(), 
        		this.grupoDeEntidadesManager, this.nodoManager, row.getTipoGrupoNom(), SWT.NONE);
        GrupoDeEntidadesSearchGridRow res = grupoDeEntidadesSearchDialog.show();
        // Choosing the same group again sets it but does not touch the audit fields.
        if (res != null) {
        	if (gdeOri == null || !gdeOri.equals(res.getBaseEntity())) {
        		// Si cambió el grupo de entidades debo actualizar al usuario y la fecha.
        		actualizarGdE(row);
        	}
        	row.setGrupoDeEntidades(res.getBaseEntity());
        	gridGruposEntidad.refresh();
        }
    }

	/**
	 * Actualizo la fecha y la información del usuario.
	 * @param grupoDeEntidad
	 */
	private void actualizarGdE(
			ItemGrupoEntidadGridRow grupoDeEntidad) {
		// One Calendar serves both creation and modification stamps. Example: a new row gets the
		// same instant and user for creation and modification, and a later change updates only the
		// modification pair.
		Calendar fechaActual = Calendar.getInstance();
        SegUsuario usuarioActual = localSession.getUsuarioSecundario();
		// Creation stamps are written only when missing, so existing memberships keep their
		// original creator.
		if (grupoDeEntidad.getFecha() == null) {
        	grupoDeEntidad.setFecha(fechaActual);
        }
        if (grupoDeEntidad.getUsuarioCreacion() == null) {
        	grupoDeEntidad.setUsuarioCreacion(usuarioActual);
        	grupoDeEntidad.setUsuarioCreacionNom(usuarioActual);
        }
        // Modification date and user are written on every change.
        grupoDeEntidad.setFechaModificacion(fechaActual);
        grupoDeEntidad.setUsuarioModificacion(usuarioActual);
        grupoDeEntidad.setUsuarioModificacionNom(usuarioActual);
	}
    
    /**
     * Zone search over address groups; only a result whose group is a GrupoDeDirecciones is
     * stored. Cancelling keeps the current zone, and the grid is refreshed either way.
     */
    protected void buscarZona(ItemDireccionGridRow row) {
        grupoSearchDialog = new GrupoDeDireccionesSearchDialog(getShell(), 
        		this.grupoDireccionesManager, "Zonas", row.getZonaDesc(), SWT.NONE);
        
        GrupoDeDireccionesSearchGridRow rowGrupo =
        	grupoSearchDialog.show(); 
        if (rowGrupo != null && (rowGrupo.getGrupo() instanceof GrupoDeDirecciones)) {
        	row.setZona(rowGrupo.getGrupo());
        }
        gridDirecciones.refresh();
    }
    
    /**
     * Deleting needs a selected row; otherwise a warning is shown and nothing changes.
     */
    protected void eliminarRowTelefono(){
        ItemTelefonoGridRow row = gridTelefonos.getSelectedRow();
        if(row == null) {
        	OptionDialog.openWarning(getShell(), "Teléfono", "Debe seleccionar un teléfono", -1);
        } else {
        	eliminarTelefono(row);
        }
    }
    
	/**
	 * The row leaves the grid first. If it came from the stored customer (non-null id), each
	 * stored phone with that id is also put in the deletion list that crearClienteParaWS forwards;
	 * new rows just disappear.
	 */
	private void eliminarTelefono(ItemTelefonoGridRow row) {
		gridTelefonos.removeRow(row);
        // Both conditions are needed: new rows have no id, and without an edited customer there is
        // no list to add to.
        if (row.getId() != null && cliente != null) {
        	for (Telefono t : cliente.getTelefonos()) {
        		if (t.getId().equals(row.getId())) {
        			cliente.getTelefonosEliminados().add(t);
        		}
        	}
        }
	}

	/**
	 * Adds an empty phone row; crearClienteParaWS skips rows whose number is blank.
	 */
	protected void agregarRowTelefono(){
        ItemTelefonoGridRow rowTelefono = new ItemTelefonoGridRow();
        gridTelefonos.addRow(rowTelefono);
    }
	
	/**
	 * Same selected-row check as for phones; removal is tracked by eliminarDireccion.
	 */
	protected void eliminarRowDireccion(){
        ItemDireccionGridRow row = gridDirecciones.getSelectedRow();
        if(row == null) {
        	OptionDialog.openWarning(getShell(), "Dirección", "Debe seleccionar una dirección", -1);
        } else {
        	eliminarDireccion(row);
        }
    }
	
	/**
	 * Removes a group membership; no deletion list is kept, because crearClienteParaWS rebuilds
	 * the group set from the remaining rows.
	 */
	protected void eliminarRowEntidad(){
        ItemGrupoEntidadGridRow row = gridGruposEntidad.getSelectedRow();
        if(row == null) {
        	OptionDialog.openWarning(getShell(), "Grupo", "Debe seleccionar un Grupo", -1);
        } else {
        	eliminarGrupoEntidad(row);
        }
    }
	
	/**
	 * Same id matching as for phones, feeding the address deletion list.
	 */
	private void eliminarDireccion(ItemDireccionGridRow row) {
		gridDirecciones.removeRow(row);
        if (row.getId() != null && cliente != null) {
        	for (Direccion d : cliente.getDirecciones()) {
        		if (d.getId().equals(row.getId())) {
        			cliente.getDireccionesEliminados().add(d);
        		}
        	}
        }
		
	}
	
	/**
	 * Group rows are removed from the grid with the extra flag set; nothing is recorded on the
	 * customer.
	 */
	private void eliminarGrupoEntidad(ItemGrupoEntidadGridRow row) {
		this.gridGruposEntidad.removeRow(row, true);
	}

	
	protected void agregarRowDireccion(){
        ItemDireccionGridRow rowDireccion = new ItemDireccionGridRow();
        gridDirecciones.addRow(rowDireccion);

    }
	
	/**
	 * Adds an empty group row; crearClienteParaWS ignores it until both type and group names are
	 * filled.
	 */
	protected void agregarRowEntidad(){
		ItemGrupoEntidadGridRow rowEntidad = new ItemGrupoEntidadGridRow();
        gridGruposEntidad.addRow(rowEntidad);
	}

	/**
	 * Removal of a related entity, with the same selection check.
	 */
	protected void eliminarRowEntidadRelacion(){
        ItemEntidadRelacionGridRow row = gridEntidadRelacion.getSelectedRow();
        if(row == null) {
        	OptionDialog.openWarning(getShell(), "Entidad Relación", "Debe seleccionar una Entidad Relación", -1);
        } else {
        	eliminarEntidadRelacion(row);
        }
    }
	
	/**
	 * Adds an empty row; crearClienteParaWS turns every row except the creation-node one into an
	 * additional node record.
	 */
	protected void agregarRowNodoPorEntidad(){
        ItemNodoPorEntidadGridRow rowNodoPorEntidad = new ItemNodoPorEntidadGridRow();
        gridNodosPorEntidad.addRow(rowNodoPorEntidad);
    }
	
	
	/**
	 * Node-per-entity rows are removed from the grid only; the set sent to the service is rebuilt
	 * from the rows still left.
	 */
	protected void eliminarRowNodoPorEntidad(){
        ItemNodoPorEntidadGridRow rowNodoPorEntidad = gridNodosPorEntidad.getSelectedRow();
        if(rowNodoPorEntidad == null) {
        	OptionDialog.openWarning(getShell(), "Nodos", "Debe seleccionar un Nodo", -1);
        } else {
        	gridNodosPorEntidad.removeRow(rowNodoPorEntidad);

        }
    }
	
	/**
	 * Stored relations with the row's id go to the relation deletion list that crearClienteParaWS
	 * copies into clienteNuevo.
	 */
	private void eliminarEntidadRelacion(ItemEntidadRelacionGridRow row) {
		gridEntidadRelacion.removeRow(row);
        if (row.getId() != null && cliente != null) {
        	for (EntidadRelacionBase er : cliente.getEntidadRelaciones()) {
        		if (er.getId().equals(row.getId())) {
        			cliente.getEntidadRelacionesEliminadas().add(er);
        		}
        	}
        }
	}

	/**
	 * Adds an empty relation row; crearClienteParaWS ignores rows without an entity, type and
	 * relation.
	 */
	protected void agregarRowEntidadRelacion(){
        ItemEntidadRelacionGridRow row = new ItemEntidadRelacionGridRow();
        gridEntidadRelacion.addRow(row);
    }
	
	/**
	 * Maps each display text to the code sent as tipoDocumento. Example: "CÉDULA" maps to "CI" and
	 * "PASAPORTE" to "PA".
	 */
	private void completarTipoDocumento(FTPosCombo tipoDoc){
		// An empty item maps to an empty code; choosing it makes validateClient skip the
		// default-number logic.
		tipoDoc.add("");
		tipoDoc.setData("", "");
		tipoDoc.add("DNI");
		tipoDoc.setData("DNI", "DNI");
		// The accented text is upper-cased first, so the same string is both the item and its data
		// key.
		tipoDoc.add("Cédula".toUpperCase());
		tipoDoc.setData("Cédula".toUpperCase(), "CI");
		tipoDoc.add("LIBRETA ENROLAMIENTO");
		tipoDoc.setData("LIBRETA ENROLAMIENTO", "LE");
		tipoDoc.add("Libreta Cívica".toUpperCase());
		tipoDoc.setData("Libreta Cívica".toUpperCase(), "LC");
		tipoDoc.add("PASAPORTE");
		tipoDoc.setData("PASAPORTE", "PA");
		tipoDoc.add("DOCUMENTO UNICO");
		tipoDoc.setData("DOCUMENTO UNICO", "DU");
		tipoDoc.add("DOCUMENTO NACIONAL");
		tipoDoc.setData("DOCUMENTO NACIONAL", "DN");
	}
	
	/**
	 * The first option is a single space; crearClienteParaWS sends the combo text, so this option
	 * sends " ".
	 */
	private void completarSexo(FTPosCombo sexo){
		sexo.add(" ");
		sexo.setData(" ", " ");
		sexo.add("FEMENINO");
		sexo.setData("FEMENINO", "FEMENINO");
		sexo.add("MASCULINO");
		sexo.setData("MASCULINO", "MASCULINO");
	}
	
	private void completarEstado(FTPosCombo estado){
		estado.add("ACTIVO");
		estado.setData("ACTIVO", "A");
		estado.add("BAJA");
		estado.setData("BAJA", "B");
		estado.add("INACTIVO");
		estado.setData("INACTIVO", "I");
	}
	
	/**
	 * Looks only at the first letter, ignoring case: "f" or "Femenino" give FEMENINO, "M" gives
	 * MASCULINO, and blank or other text gives "".
	 */
	private String getSexoFemeninoMasculino(String sexo) {
		if (StringUtils.isBlank(sexo)) {
			return "";
		} else if (StringUtils.startsWithIgnoreCase(sexo, "F")) {
			return "FEMENINO";
		} else if (StringUtils.startsWithIgnoreCase(sexo, "M")) {
			return "MASCULINO";
		} else {
			return "";
		}
    }

	

	private String getEstadoActivoBajaInactivo(Estado estadoCliente) {
		String descripcion = estadoCliente.getDescripcion();
		if (StringUtils.isBlank(descripcion)) {
			return "";
		} else if (StringUtils.startsWithIgnoreCase(descripcion, "A")) {
			return "ACTIVO";
		} else if (StringUtils.startsWithIgnoreCase(descripcion, "B")) {
			return "BAJA";
		} else if (StringUtils.startsWithIgnoreCase(descripcion, "I")) {
			return "INACTIVO";
		} else {
			return "";
		}
		
    }
	/**
	 * Turns the status text into an id: ACTIVO 1, BAJA 2, INACTIVO 3, and null for blank or other
	 * text, which crearClienteParaWS replaces with 1.
	 */
	private Long getIdEstado() { 
		String descripcion = estado.getText();
		if (StringUtils.isBlank(descripcion)) {
			return null;
		} else if (StringUtils.startsWithIgnoreCase(descripcion, "A")) {
			return 1L;
		} else if (StringUtils.startsWithIgnoreCase(descripcion, "B")) {
			return 2L;
		} else if (StringUtils.startsWithIgnoreCase(descripcion, "I")) {
			return 3L;
		} else {
			return null;
		}
    }
	
	/**
	 * The data stored with each IVA option is later parsed with Long.parseLong as the SituacionIVA
	 * id.
	 */
	private void completarSituacionIVA(FTPosCombo sitIVA){
		sitIVA.add("CONSUMIDOR FINAL");
		sitIVA.setData("CONSUMIDOR FINAL", SituacionIVA.ID_CONSUMIDOR_FINAL);
		sitIVA.add("EXENTO");
		sitIVA.setData("EXENTO", SituacionIVA.ID_EXENTO);
		sitIVA.add("MONOTRIBUTISTA");
		sitIVA.setData("MONOTRIBUTISTA", SituacionIVA.ID_MONOTRIBUTISTA);
		sitIVA.add("RESPONSABLE INSCRIPTO");
		sitIVA.setData("RESPONSABLE INSCRIPTO", SituacionIVA.ID_RESPONSABLE_INSCRIPTO);
		sitIVA.add("RESPONSABLE NO INSCRIPTO");
		sitIVA.setData("RESPONSABLE NO INSCRIPTO", SituacionIVA.ID_RESPONSABLE_NO_INSCRIPTO);
	}
	
	/**
	 * Each option's data is its value text upper-cased, and crearClienteParaWS parses it with
	 * Short.parseShort; a non-numeric value makes that method return null.
	 */
	private void completarSituacionIIBB(FTPosCombo sitIIBB){ 
		sitIIBB.add(EntidadComercial.SituacionIngresosBrutos.LOCAL.getTexto().toUpperCase());
		sitIIBB.setData(EntidadComercial.SituacionIngresosBrutos.LOCAL.getTexto().toUpperCase(), EntidadComercial.SituacionIngresosBrutos.LOCAL.getValorToString().toUpperCase());
		sitIIBB.add(EntidadComercial.SituacionIngresosBrutos.CONVENIO_MULTILATERAL.getTexto().toUpperCase());
		sitIIBB.setData(EntidadComercial.SituacionIngresosBrutos.CONVENIO_MULTILATERAL.getTexto().toUpperCase(), EntidadComercial.SituacionIngresosBrutos.CONVENIO_MULTILATERAL.getValorToString().toUpperCase());
		sitIIBB.add(EntidadComercial.SituacionIngresosBrutos.NO_INSCRIPTO.getTexto().toUpperCase());
		sitIIBB.setData(EntidadComercial.SituacionIngresosBrutos.NO_INSCRIPTO.getTexto().toUpperCase(), EntidadComercial.SituacionIngresosBrutos.NO_INSCRIPTO.getValorToString().toUpperCase());
		sitIIBB.add(EntidadComercial.SituacionIngresosBrutos.REGIMEN_SIMPLIFICADO.getTexto().toUpperCase());
		sitIIBB.setData(EntidadComercial.SituacionIngresosBrutos.REGIMEN_SIMPLIFICADO.getTexto().toUpperCase(), EntidadComercial.SituacionIngresosBrutos.REGIMEN_SIMPLIFICADO.getValorToString().toUpperCase());
	}
	
	/**
	 * Home-delivery options keep the Cliente.EnvioDomicilio value as data; crearClienteParaWS
	 * sends its toString.
	 */
	private void completarEnvioDomicilio(FTPosCombo envioDomicilio){
		envioDomicilio.add("NUNCA");
		envioDomicilio.setData("NUNCA", Cliente.EnvioDomicilio.NUNCA);
		envioDomicilio.add("SIEMPRE");
		envioDomicilio.setData("SIEMPRE", Cliente.EnvioDomicilio.SIEMPRE);
		envioDomicilio.add("PERMITE");
		envioDomicilio.setData("PERMITE", Cliente.EnvioDomicilio.PERMITE);
	}
	
	/**
	 * Branch-transfer options keep the TransferenciaSucursal value; NO APLICA comes first and is
	 * the default.
	 */
	private void completarTransferenciaSucursal(FTPosCombo trxSuc){
		trxSuc.add("NO APLICA");
		trxSuc.setData("NO APLICA", EntidadComercial.TransferenciaSucursal.NOAPLICA);
		trxSuc.add("NUNCA");
		trxSuc.setData("NUNCA", EntidadComercial.TransferenciaSucursal.NUNCA);
		trxSuc.add("SIEMPRE");
		trxSuc.setData("SIEMPRE", EntidadComercial.TransferenciaSucursal.SIEMPRE);
		trxSuc.add("PREGUNTA");
		trxSuc.setData("PREGUNTA", EntidadComercial.TransferenciaSucursal.PREGUNTA);
	}
	
	
	
	/**
	 * Queries the ARCA taxpayer registry for the CUIT and, if the reply has usable data,
	 * overwrites the name, company name, CUIT, birth date, document and possibly the addresses.
	 * Returns false on a null reply, an empty reply or an exception.
	 */
	private Boolean getPersonaPadronArca(String cuitCliente) {
		PadronA13PersonaWS padronA13PersonaWS = null;
		try {
			// The local session is passed with the CUIT to the web-service manager.
			padronA13PersonaWS = clienteArcaCuitClienteWsManager.obtenerPersonaPadronArca(cuitCliente, localSession);
			// A null reply is logged, and the warning is queued through SwingUtilities.invokeLater
			// instead of being shown at once.
			if(padronA13PersonaWS == null) {
				logger.error(new StringBuilder("Error al obtener datos del padrón de personas para el cuit: ")
						.append(cuitCliente).toString());
				SwingUtilities.invokeLater(()-> NotifierDialog.notify("@@TaxpayerRegistration",
						new StringBuilder("Error al obtener datos del padrón de personas para el cuit: ").append(cuitCliente).toString(), 
						NotificationType.WARN));
				// The reply is treated as empty when surname, company name and document
				// description are all missing.
				return false;
		    } else if(StringUtils.isEmpty(padronA13PersonaWS.getApellido()) && StringUtils.isEmpty(padronA13PersonaWS.getRazonSocial())
		    		&& (padronA13PersonaWS.getTipoDocumento() == null || StringUtils.isEmpty(padronA13PersonaWS.getTipoDocumento().getDescripcion()))) {  
				logger.error(new StringBuilder("Se recibió una respuesta sin datos útiles del padrón de ARCA para el cuit: ")
						.append(cuitCliente).toString());
				SwingUtilities.invokeLater(()-> NotifierDialog.notify("@@TaxpayerRegistration", 
						new StringBuilder("Se recibió una respuesta sin datos útiles del padrón de ARCA para el cuit: ")
						.append(cuitCliente).toString(), 
						NotificationType.WARN));
				return false;
		    } else {
		    	String apellido          = padronA13PersonaWS.getApellido();
		    	List<DireccionWS> domicilios = padronA13PersonaWS.getDomicilios();
		    	Calendar fechaDeNacimiento = padronA13PersonaWS.getFechaNacimiento();
		    	String nombre            = padronA13PersonaWS.getNombre();
		    	String razonSocial       = padronA13PersonaWS.getRazonSocial();
		    	SimpleWS tipoDocumento   = padronA13PersonaWS.getTipoDocumento();
		    	
		    	// Registry addresses replace the address grid rather than being appended, and only
		    	// when at least one address was built.
		    	if(CollectionUtils.isNotEmpty(domicilios) ) {  
		    		List<ItemDireccionGridRow> listaDir = new ArrayList<ItemDireccionGridRow>();
					for (DireccionWS domicilio : domicilios) {
						Direccion direccion  = new Direccion();
						String calle         = domicilio.getCalle();
						String codigoPostal  = domicilio.getCodigoPostal();
						String departamento  = domicilio.getDepartamento();
						String numero        = domicilio.getNumero();
						String observacion   = domicilio.getObservacion();
						String piso          = domicilio.getPiso();
						
						direccion.setCalle(calle);
						direccion.setCodigoPostal(codigoPostal);
						direccion.setDepartamento(departamento);
						direccion.setNumero(numero);
						direccion.setObservacion(observacion);
						direccion.setPiso(piso);
						
						listaDir.add(new ItemDireccionGridRow(direccion));
					}
					// An empty list never clears the grid; the check keeps the existing rows.
					if(!listaDir.isEmpty()) {
						gridDirecciones.setGridRows(listaDir);
					}
		    	} 
		    	inApellido.setText(apellido); 
		    	inNombres.setText(nombre != null ? nombre : "");
		    	// The short name is taken from what the fields now show, so surname "A" and names
		    	// "B" give "A, B".
		    	inNombreCorto.setText(inApellido.getText() + ", " + inNombres.getText());
		    	inRazonSocial.setText(razonSocial != null ? razonSocial : "");
		    	inCUIT.setText(cuitCliente);
		    	
		    	if(fechaDeNacimiento != null) {
		    		Date fecha = fechaDeNacimiento.getTime();
					if(fecha!=null){
						fechaNacimiento.setDate(fecha);
					}
		    	}
		    	
		    	// The document number comes from the SimpleWS id and the document type text from
		    	// its description; the description has to match a doc-type item to select it.
		    	if(tipoDocumento != null) {
		    		String nroDoc = tipoDocumento.getId();
			    	String tipDoc = tipoDocumento.getDescripcion();
			    	
			    	docText.setText(nroDoc);
			    	tipoDoc.setText(tipDoc);    	
		    	}
		    	
		    	// The success notice is shown directly, while the failures above are queued with
		    	// invokeLater.
		    	NotifierDialog.notify("@@TaxpayerRegistration", "@@TaxpayerFound", NotificationType.SUCCESS);
		    }
		} catch(Exception e) {
			// Exceptions are logged with the CUIT and the stack trace; no notice is shown to the
			// user.
			logger.error(new StringBuilder("Error al obtener datos del padrón de personas para el cuit: ")
					.append(cuitCliente).append("\n").append(e.getMessage()).toString(), e);
			return false;
		}
		return true;
	}
	
	/**
	 * Returns true when the customer was saved remotely and, on POS databases, locally; okPressed
	 * closes the dialog only then.
	 */
	private Boolean saveClient() {
		ClienteJS clienteJSRes = null;
		
		// Validation comes first; any failed check has already notified the user and moved the
		// focus.
		if (this.validateClient()) {
			ClienteJS clienteJS = crearClienteParaWS();
			// A null ClienteJS means building the customer threw, for example while parsing a
			// combo code.
			if (clienteJS == null) {
				NotifierDialog.notify("@@CustomerRegistration", "@@AnErrorOccurredWhenCreatingTheClient", NotificationType.ERROR);
				return false;
			}
			// A customer with an id is modified; otherwise a new customer is created.
			if (cliente != null && cliente.getId() != null) {
				// When the service returns nothing, the method falls through to the final false
				// without any notice here.
				clienteJSRes = modificacionCliente(clienteJS);
				if (clienteJSRes != null) {
					TipoEntidad tipoEntidadCliente = getGenericEntidadManager().getTipoEntidadManager()
							.findById(Cliente.TIPO_ENTIDAD);
					Boolean modificoOk = false;
					// The local save must succeed before the customer is reloaded by the id that
					// was sent.
					if (guardarClienteLocal(clienteJSRes, tipoEntidadCliente)) {
						clienteResultado = (Cliente) getGenericEntidadManager().findHeavyById(
								Long.parseLong(clienteJS.getId()), 
								tipoEntidadCliente, Boolean.FALSE);
						// The success notice depends on the reload, but true is returned either
						// way once the local save worked.
						modificoOk = clienteResultado != null;
						if (modificoOk)
							NotifierDialog.notify("@@CustomerModification","@@TheClientWasModifiedCorrectly", NotificationType.SUCCESS);
						return true;
					} else {
						NotifierDialog.notify("@@CustomerRegistration", 
								"@@AnErrorOccurredWhenModifyingTheClientLocally", NotificationType.ERROR);
						return false;
					}
				}
				
			} else {
				// A new customer also needs an id in the reply; without one, no local save happens
				// and false is returned.
				clienteJSRes = nuevoCliente(clienteJS);
				if (clienteJSRes != null && clienteJSRes.getId() != null) {
					TipoEntidad tipoEntidadCliente = getGenericEntidadManager().getTipoEntidadManager()
							.findById(Cliente.TIPO_ENTIDAD);
					if (guardarClienteLocal(clienteJSRes, tipoEntidadCliente)) {
						// The reload uses the id the service assigned, since the form had none.
						clienteResultado = (Cliente) getGenericEntidadManager().findHeavyById(
								Long.parseLong(clienteJSRes.getId()), 
								tipoEntidadCliente, Boolean.FALSE);
						if (clienteResultado != null) {
							NotifierDialog.notify("@@CustomerRegistration", "@@CustomerEnteredCorrectly", NotificationType.SUCCESS);
						}
						// Returns true even if the reload found nothing; only the notice is
						// skipped.
						return true;
					} else {
						NotifierDialog.notify("@@CustomerRegistration", "@@AnErrorOccurredWhenCreatingTheClientLocally", NotificationType.ERROR);
						return false;
					}
				}
			}
		}
		// Reached after a failed validation or a service call that returned nothing.
		return false;
	}
	
	/**
	 * On POS databases, copies the reply into clienteNuevo and saves it with entidadManager;
	 * elsewhere nothing is written locally and true is returned.
	 */
	private Boolean guardarClienteLocal(ClienteJS clienteJSRes, TipoEntidad tipoEntidadCliente) {
		//Actualizo el cliente Localmente
		if (symmetricManager != null && symmetricManager.isPos()) {
			// Any Throwable from copying the data is logged and reported as false before any save
			// is tried.
			logger.debug("Base Pos, actualiza local");
			try {
				// The inner try keeps copy failures apart from save failures; both end in false.
				try {
					actualizarDatos(clienteJSRes);
				} catch (Throwable e) {
					logger.error("ERROR al Actualizar Datos del Cliente", e);
					return false;
				}
				// clienteNuevo must already be built by crearClienteParaWS and completed by
				// actualizarDatos before this call.
				entidadManager.save(clienteNuevo, true, true, true);
				logger.debug(new StringBuilder("Se guardo el cliente localmente correctamente: ")
						.append(clienteNuevo.getId())
						.append("-").append(clienteNuevo.toString())
						.toString());
				return true;
			} catch (ValidationException e) {
				logger.error("ERROR al guardar el Cliente", e);
				return false;
			} catch (Exception e) {
				logger.error("ERROR al guardar el Cliente", e);
				return false;
			}
		} else {
			// On databases that are not POS, the server's copy is the only one, and success is
			// assumed.
			logger.debug("Base No es Pos, no actualiza local");
			return true;
		}
	}

	/**
	 * Completes clienteNuevo with what the service returned: scalar fields, the server id for a
	 * new customer, and ids for new child records, each marked for forced insert. It has to run
	 * after crearClienteParaWS, which creates clienteNuevo.
	 */
	private void actualizarDatos(ClienteJS clienteJSRes) throws Throwable{
		// Llenando campos a la entidad local
		if (clienteNuevo.getId() == null) {
			// A new customer takes the server's id, the chosen creation node and the current user,
			// and is forced to insert because its id is now set.
			clienteNuevo.setId(clienteJSRes.getIdLong());
			clienteNuevo.setNodoCreacion(nodoCreacionSB.getValue().getNodo());
			clienteNuevo.setObjUsuarioCreacion(localSession.getUsuarioSecundario());
			clienteNuevo.setForceInsert(true);
		}
		// An edited customer keeps the version it was loaded with.
		if(cliente != null) {
			clienteNuevo.setVersion(cliente.getVersion());
		}
		// Scalar fields come from the reply rather than the form, so the local copy matches the
		// server's values.
		clienteNuevo.setCodigo(clienteJSRes.getCodigo());
		clienteNuevo.setCodigoExterno(clienteJSRes.getCodigoExterno());
		clienteNuevo.setApellido(clienteJSRes.getApellido());
		clienteNuevo.setNombre(clienteJSRes.getNombre());
		clienteNuevo.setNombreCorto(clienteJSRes.getNombreCorto());
		clienteNuevo.setNombresPropios(clienteJSRes.getNombresPropios());
		clienteNuevo.setRazonSocial(clienteJSRes.getRazonSocial());
		clienteNuevo.setCuit(clienteJSRes.getCuit());
		clienteNuevo.setMail(clienteJSRes.getMail());
		// The modification node is the chosen creation node, and the modifying user is the
		// session's secondary user.
		clienteNuevo.setNodoModificacion(nodoCreacionSB.getValue().getNodo());
		clienteNuevo.setObjUsuarioModificacion(localSession.getUsuarioSecundario());
		if (sucDefectoSearchBox != null && sucDefectoSearchBox.getValue() != null) {
			clienteNuevo.setNodoDefault(sucDefectoSearchBox.getValue().getNodo());
		}
		clienteNuevo.setSexo(clienteJSRes.getSexo());
		clienteNuevo.setObservacion(clienteJSRes.getObservacion());
		// The ticket observation is taken from the form, not from the reply.
		clienteNuevo.setObservacionTicket(this.inObservacionTicket.getText());
		// Dates are parsed with the offset text quoted as a literal, so a value such as
		// 1990-05-17T00:00:00-0300 parses, and the suffix must appear exactly.
		clienteNuevo.setFechaNacimiento(DateUtils.getCalendarFromStringWithFormat(clienteJSRes.getFechaNacimiento(), "yyyy-MM-dd'T'HH:mm:ss'-0300'"));
		clienteNuevo.setNoPercIIBB(DateUtils.getCalendarFromStringWithFormat(clienteJSRes.getNoPercIIBB(), "yyyy-MM-dd'T'HH:mm:ss'-0300'"));
		// The status is rebuilt as a stub Estado holding only the server's id.
		Long idEstadoCli = clienteJSRes.getEstado();
		Estado estadoCli = new Estado();
		estadoCli.setId(idEstadoCli);
		clienteNuevo.setEstado(estadoCli);
		// The grouping entity is the one from the search box, which validateClient requires.
		clienteNuevo.setEntidadAgrupadora(entidadAgrupadoraSearchBox.getValue().getEntidad());
		// Los elementos nuevos toman el id asignado por el WS (primera coincidencia)
		for (NodoPorEntidad nxe : clienteNuevo.getNodosPorEntidad()) {
			// Only new child records are touched; records that already have ids are left as they
			// are.
			if (nxe.getId() == null) {
				nxe.setForceInsert(true);
				for (NodoPorEntidadJS nxeJS : clienteJSRes.getNodosPorEntidad()) {
					// A node record matches a reply element when both the node id and the entity
					// id agree; the reply ids are strings converted with Util.stringToLong.
					if (nxe.getNodo().getId().equals(Util.stringToLong(nxeJS.getIdNodo())) && nxe.getIdEntidad().equals(Util.stringToLong(nxeJS.getIdEntidad()))) {
						nxe.setId(nxeJS.getIdLong());
						break;
					}
				}
			}
		}
		
		// The single main node record gets the same treatment; this loop has no break, so the last
		// matching element sets its id.
		if (clienteNuevo.getNodoPorEntidad() != null && clienteNuevo.getNodoPorEntidad().getId() == null) { 
			clienteNuevo.getNodoPorEntidad().setForceInsert(true);
			// The reply's node records are scanned again for the main record.
			for (NodoPorEntidadJS nxeJS : clienteJSRes.getNodosPorEntidad()) {
				if (clienteNuevo.getNodoPorEntidad().getNodo().getId().equals(Util.stringToLong(nxeJS.getIdNodo())) && clienteNuevo.getNodoPorEntidad().getIdEntidad().equals(Util.stringToLong(nxeJS.getIdEntidad()))) {
					clienteNuevo.getNodoPorEntidad().setId(nxeJS.getIdLong());
				}
			}
		}
		// Relations are matched on the customer's entity id and the related entity id.
		for (EntidadRelacionBase er : clienteNuevo.getEntidadRelaciones()) {
			if (er.getId() == null) {
				er.setForceInsert(true);
				for (EntidadRelacionJS erJS : clienteJSRes.getEntidadRelaciones()) {
					if (er.getEntidad().getId().equals(Util.stringToLong(erJS.getIdEntidad())) && er.getEntidadRelacion().getId().equals(Util.stringToLong(erJS.getIdEntidadRelacion()))) {
						er.setId(Long.parseLong(erJS.getId()));
						break;
					}
				}
			}
		}
		// Addresses and phones are matched with the reply object's equals against the domain
		// object.
		for (Direccion dir : clienteNuevo.getDirecciones()) {
			if (dir.getId() == null) {
				dir.setForceInsert(true);
				for (DireccionJS dirJS : clienteJSRes.getDirecciones()) {
					// The comparison is called on the reply element, so DireccionJS decides what
					// counts as equal.
					if (dirJS.equals(dir)) {
						dir.setId(dirJS.getIdLong());
						break;
					}
				}
			}
		}
		// Same forced-insert marking and first-match id copy for phones.
		for (Telefono tel : clienteNuevo.getTelefonos()) {
			if (tel.getId() == null) {
				tel.setForceInsert(true);
				for (TelefonoJS telJS : clienteJSRes.getTelefonos()) {
					if (telJS.equals(tel)) {
						tel.setId(telJS.getIdLong());
						break;
					}
				}
			}
		}
		// New group memberships are only marked for forced insert; no id is copied from the reply.
		for (GrupoEntidad ge : clienteNuevo.getGruposEntidad()) {
			if (ge.getId() == null) {
				ge.setForceInsert(true);
			}
		}
		               
	}
	
	/**
	 * Builds a new Cliente from the controls and grids and wraps it in a ClienteJS for the
	 * service. Returns null if anything throws, and assigns clienteNuevo as a side effect, which
	 * the local save depends on.
	 */
	private ClienteJS crearClienteParaWS() {
		try {
			// A fresh object on every call, so a failed attempt leaves nothing behind for the next
			// one.
			clienteNuevo = new Cliente();
			
			// An edited customer keeps its id, audit users and dates, and its creation and
			// modification nodes.
			if (cliente != null) {
				clienteNuevo.setId(cliente.getId());
				clienteNuevo.setObjUsuarioCreacion(cliente.getObjUsuarioCreacion());
				clienteNuevo.setObjUsuarioModificacion(cliente.getObjUsuarioModificacion());
				clienteNuevo.setFechaCreacion(cliente.getFechaCreacion());
				clienteNuevo.setFechaModificacion(cliente.getFechaModificacion());
				clienteNuevo.setNodoCreacion(cliente.getNodoCreacion());
				clienteNuevo.setNodoModificacion(cliente.getNodoModificacion());
			}
			// A new customer gets stub nodes holding only the chosen creation node's id, used as
			// creation, modification and owning node.
			if (cliente == null) {
				Nodo nodoCreacion = new Nodo();
				nodoCreacion.setId(nodoCreacionSB.getValue().getNodo().getId());
				clienteNuevo.setNodoCreacion(nodoCreacion);
				clienteNuevo.setNodoModificacion(nodoCreacion);
				clienteNuevo.setNodo(nodoCreacion);
			}
			// The entity type is always the clients type.
			TipoEntidad tipoEntidadCliente = genericEntidadManager.getTipoEntidadManager().findById(TipoEntidad.ID_CLIENTES);
			clienteNuevo.setTipoEntidad(tipoEntidadCliente);
			// With no status selected, the customer is saved as status 1.
			Long idEstadoCli = this.getIdEstado();
			if (idEstadoCli == null) {
				idEstadoCli = 1L;
			}
			Estado estadoCli = new Estado();
			estadoCli.setId(idEstadoCli);
			clienteNuevo.setEstado(estadoCli);
			clienteNuevo.setApellido(this.inApellido.getText());
			clienteNuevo.setNombresPropios(this.inNombres.getText());
			clienteNuevo.setMail(this.inMail.getText());
			// The document type sent is the code stored with the selected item; with no selection
			// the type is null.
			int selectedIndexTipoDoc = this.tipoDoc.getSelectionIndex();
			if(selectedIndexTipoDoc>=0){
				String selectedTipoDoc = this.tipoDoc.getItem(selectedIndexTipoDoc);
				String idTipoDoc = this.tipoDoc.getData(selectedTipoDoc);
				clienteNuevo.setTipoDocumento(idTipoDoc);
			} else {
				clienteNuevo.setTipoDocumento(null);
			}
			// The document number may be the "1" that validateClient wrote in.
			clienteNuevo.setDocumento(this.docText.getText());
			// Dates are copied only when a date is set, and each is wrapped in a new Calendar.
			if(fechaNacimiento!=null){
				Date fec = fechaNacimiento.getDate();
				if(fec!=null){
					Calendar calendar = Calendar.getInstance();
				    calendar.setTime(fec);
					clienteNuevo.setFechaNacimiento(calendar);
				}
			}
			if(fechaNoPercIIBB!=null){
				Date fec = fechaNoPercIIBB.getDate();
				if(fec!=null){
					Calendar calendar = Calendar.getInstance();
				    calendar.setTime(fec);
					clienteNuevo.setNoPercIIBB(calendar);
				}
			}
			// The raw combo text is sent, so the blank option sends a single space.
			clienteNuevo.setSexo(sexo.getText());
			try {
				clienteNuevo.setObservacion(this.inObservacion.getText());
			} catch (Exception e) {
				logger.error("No pudo obtener la Observación ", e);
			}
			try {
				clienteNuevo.setObservacionTicket(this.inObservacionTicket.getText());
			} catch (Exception e) {
				logger.error("No pudo obtener la Observación del Tícket", e);
			}
			
			// Default branch and grouping entity are sent as stubs carrying only their ids.
			if (sucDefectoSearchBox != null && sucDefectoSearchBox.getValue() != null) {
				Nodo nodoDefault = new Nodo();
				nodoDefault.setId(sucDefectoSearchBox.getValue().getNodo().getId());
				clienteNuevo.setNodoDefault(nodoDefault);
			}
			if (entidadAgrupadoraSearchBox != null && entidadAgrupadoraSearchBox.getValue() != null) {
				EntidadAgrupadora entidadAgrupadora = new EntidadAgrupadora();
				entidadAgrupadora.setId(entidadAgrupadoraSearchBox.getValue().getEntidad().getId());
				clienteNuevo.setEntidadAgrupadora(entidadAgrupadora);
			}
			// The free-text fields are copied as typed, and nombre is always sent empty.
			clienteNuevo.setCodigo(this.inCodigo.getText());
			clienteNuevo.setCodigoExterno(this.inCodigoExterno.getText());
			clienteNuevo.setNombreCorto(this.inNombreCorto.getText());
			// The later null check on nombre only sets the same empty value again.
			clienteNuevo.setNombre("");	
			clienteNuevo.setRazonSocial(this.inRazonSocial.getText());
			// A CUIT field still showing the mask sends an empty CUIT; otherwise the trimmed text
			// is sent.
			if(maskCUIT.equals(this.inCUIT.getText())){
				clienteNuevo.setCuit("");
			} else {
				clienteNuevo.setCuit(this.inCUIT.getText().trim());
			}
			// The IVA situation is built from the selected item's data parsed as a Long, with the
			// combo text as both name and description.
			SituacionIVA situacion = new SituacionIVA();
			int selectedIndex = this.sitIVA.getSelectionIndex();
			if(selectedIndex>=0){
				String selectedSitIVA = this.sitIVA.getItem(selectedIndex);
				String iva = this.sitIVA.getData(selectedSitIVA);
				if(iva!=null){ 
					// A non-numeric data value throws NumberFormatException, which the catch at
					// the end turns into a null return.
					Long idSitIVA = Long.parseLong(iva);
					situacion.setId(idSitIVA);
					situacion.setNombre(sitIVA.getText());
					situacion.setDescripcion(sitIVA.getText());
					clienteNuevo.setObjSituacionIVA(situacion);
				}
			}
			clienteNuevo.setIngresosBrutos(this.inIIBB.getText());
			// The gross-income situation code is parsed as a Short from the selected item's data.
			int selectedIndexIIBB = this.sitIIBB.getSelectionIndex(); 
			if(selectedIndexIIBB>=0){
				String selectedSitIIBB = this.sitIIBB.getItem(selectedIndexIIBB); 
				String iibb = this.sitIIBB.getData(selectedSitIIBB); 
				if(iibb!=null){ 
					// Only a selected item with data sets the situation; otherwise the fallback
					// block below may copy it from the edited customer.
					Short idSitIIBB = Short.parseShort(iibb);
					clienteNuevo.setSituacionIngresosBrutos(idSitIIBB);
				}
			}		
			// The main node record ties the customer to the creation node, enabled by default.
			NodoPorEntidad nodoEntidad = new NodoPorEntidad();
    		nodoEntidad.setNodo(nodoCreacionSB.getValue().getNodo());
    		nodoEntidad.setEntidad(clienteNuevo);
    		nodoEntidad.setHabilitado(true);
    		// For an edited customer, the stored record for the same entity and creation node
    		// lends its id, so the main record updates that record instead of creating another.
    		if (cliente != null && cliente.getId()!= null) {
    			if (cliente.getNodosPorEntidad() != null) {
    				for (NodoPorEntidad nxe : cliente.getNodosPorEntidad()) {
    					if (nxe.getIdEntidad().equals(cliente.getId()) && nxe.getNodo().getId().equals(nodoCreacionSB.getValue().getNodo().getId())) {
    						nodoEntidad.setId(nxe.getId());
    						nodoEntidad.setIdEntidad(nxe.getIdEntidad());
    					}
    				}
    			}
    		}
    		
    		// Grid rows that are not the main record become extra records. Example: records 50 on
    		// node 3 and 51 on node 7 with creation node 3 give main id 50; row 50 merges into it,
    		// and row 51 becomes an extra record.
    		Set<NodoPorEntidad> nodosPorEntidadAdicionales=new HashSet<NodoPorEntidad>();
    		try {
    			for (ItemNodoPorEntidadGridRow item : gridNodosPorEntidad.getRows()) {
    				// When the main record has no id, as for every new customer, every row becomes
    				// an extra record.
    				if  (nodoEntidad.getId() == null || item.getIdNodoPorEntidad() == null ||  !nodoEntidad.getId().equals(item.getIdNodoPorEntidad())) {
    					NodoPorEntidad nodoEntidadAdicional = new NodoPorEntidad();
    		    		nodoEntidadAdicional.setNodo(item.getNodo());
    		    		if (StringUtils.isNotBlank(item.getNodoEntidadCodigoRapidoDesc())) {
    		    			nodoEntidadAdicional.setCodigoRapido(item.getNodoEntidadCodigoRapidoDesc());
    		    		}
    		    		if(item.getCuentaCorriente() != null && StringUtils.isNotBlank(item.getCuentaCorriente().toString())) {
    		    			nodoEntidadAdicional.setCompraCtaCorriente(item.getCuentaCorriente().toString());
    		    		}
    		    		nodoEntidadAdicional.setHabilitado(item.getHabilitado());
    		    		if(StringUtils.isNotBlank(item.getNodoEntidadObservacionDesc())) {
    		    			nodoEntidadAdicional.setObservacion(item.getNodoEntidadObservacionDesc());
    		    		}
    		    		nodoEntidadAdicional.setProtegido(
    		    				obtProtegido(item.getNodoEntidadProtegidoDesc()));
    		    		// Extra records keep the row's id and entity id, so stored ones are
    		    		// updated rather than duplicated.
    		    		nodoEntidadAdicional.setId(item.getId());
    		    		nodoEntidadAdicional.setIdEntidad(item.getIdEntidad());
    		    		nodosPorEntidadAdicionales.add(nodoEntidadAdicional);
    				}  else {
    					// The row that matches the main record overrides its quick code, account,
    					// enabled flag, note and protection.
    					if (StringUtils.isNotBlank(item.getNodoEntidadCodigoRapidoDesc())) {
    						nodoEntidad.setCodigoRapido(item.getNodoEntidadCodigoRapidoDesc());
    					}
    				
    		    		if(item.getCuentaCorriente() != null && StringUtils.isNotBlank(item.getCuentaCorriente().toString())) {
    		    			nodoEntidad.setCompraCtaCorriente(item.getCuentaCorriente().toString());
    		    		}
    		    		nodoEntidad.setHabilitado(item.getHabilitado());
    		    		if (StringUtils.isNotBlank(item.getNodoEntidadObservacionDesc())) {
    		    			nodoEntidad.setObservacion(item.getNodoEntidadObservacionDesc());
    		    		}
    		    		nodoEntidad.setProtegido(obtProtegido(item.getNodoEntidadProtegidoDesc()));
    				}
    			}
    		} catch (Exception e) {
    			// An exception stops reading the rows; it is only printed, and the records
    			// collected so far are still used.
    			System.out.println(e.getMessage());
    		} 
			// The main record is set as the single record and also added to the mutable
			// collection, followed by the extras.
			clienteNuevo.setNodoPorEntidad(nodoEntidad);
			
    		clienteNuevo.getNodosPorEntidadMutable().add(nodoEntidad);
    		for (NodoPorEntidad nxeAdi : nodosPorEntidadAdicionales) {
    			clienteNuevo.getNodosPorEntidadMutable().add(nxeAdi);
    		}
			// Home-delivery and transfer codes are the toString of the selected item's data, or
			// null with no selection.
			int selectedIndexDom = this.envioDomicilio.getSelectionIndex();
			if(selectedIndexDom>=0){
				String selectedDom = this.envioDomicilio.getItem(selectedIndexDom);
				String idDom = this.envioDomicilio.getData(selectedDom).toString();
				clienteNuevo.setEnvioDomicilio(idDom);
			}  else {
				clienteNuevo.setEnvioDomicilio(null);
			}
			int selectedIndexTrx = this.trxSuc.getSelectionIndex();
			if(selectedIndexTrx>=0){
				String selectedTrx = this.trxSuc.getItem(selectedIndexTrx);
				String idTrx = this.trxSuc.getData(selectedTrx).toString();
				clienteNuevo.setTransferenciaSucursal(idTrx);
			}  else {
				clienteNuevo.setTransferenciaSucursal(null);
			}
			// Relations are rebuilt from the rows that have an entity, a type and a relation;
			// incomplete rows are dropped silently.
			Set<EntidadRelacionBase> entidadRelaciones = new HashSet<EntidadRelacionBase>();
			for (ItemEntidadRelacionGridRow item : gridEntidadRelacion.getRows()) {
				// All three objects are needed, since the related entity id and the relation type
				// are sent.
				if (item.getEntidadRelacionada() != null && item.getTipoEntidad() != null && item.getTipoRelacion() != null) {
					EntidadRelacion er = new EntidadRelacion();
					er.setEntidad(clienteNuevo);
					if (item.getId() != null) {
						er.setId(item.getId());
					}
					// The related entity is sent as a stub Entidad with only its id, whatever its
					// concrete class.
					Entidad e = new Entidad();
					e.setId(item.getEntidadRelacionada().getId());
					er.setEntidadRelacion(e);
					er.setTipoRelacion(item.getTipoRelacion());
					er.setNombre(item.getNombre());
					er.setCodigo(item.getCodigo());
					// Every relation gets the chosen creation node.
					er.setNodo(nodoCreacionSB.getValue().getNodo());
					entidadRelaciones.add(er);
				}
			}
			// The set is stored and also copied into the mutable collection, and deletions
			// recorded on the edited customer are forwarded.
			clienteNuevo.setEntidadRelaciones(entidadRelaciones);
			clienteNuevo.getEntidadRelacionesMutable().addAll(clienteNuevo.getEntidadRelaciones());
			if (cliente != null && cliente.getEntidadRelacionesEliminadas() != null && cliente.getEntidadRelacionesEliminadas().size() > 0) {
				clienteNuevo.getEntidadRelacionesEliminadas().addAll(cliente.getEntidadRelacionesEliminadas());
			}

			// Only rows with a street are sent, with their text fields upper-cased; those getters
			// must return non-null text, or the catch below turns the call into a null return.
			for (ItemDireccionGridRow item : this.gridDirecciones.getRows()) {
				if (StringUtils.isNotBlank(item.getCalle()))	{
					Direccion direccion = new Direccion();
					if (item.getId() != null) {
						direccion.setId(item.getId());
					}
					direccion.setCalle(item.getCalle().toUpperCase());
					direccion.setEntreCalle(item.getEntreCalle().toUpperCase());
					direccion.setNumero(item.getNumero().toUpperCase());
					direccion.setPiso(item.getPiso().toUpperCase());
					direccion.setDepartamento(item.getDpto().toUpperCase());
					direccion.setCodigoPostal(item.getCp().toUpperCase());
					direccion.setLocalidad(item.getLocalidad().toUpperCase());
					direccion.setProvincia(item.getProvincia());
					// A blank traceability description clears the type even if an object is set;
					// otherwise the row's object, possibly null, is used.
					if (item.getTipoEntidadTzDesc() == null || item.getTipoEntidadTzDesc().trim().isEmpty()) {
						direccion.setTipoTz(null);
					} else if (item.getTipoEntidadTz() == null){
						direccion.setTipoTz(null);
					} else if (item.getTipoEntidadTz() != null){
						direccion.setTipoTz(item.getTipoEntidadTz());
					}
					direccion.setGln(item.getGln());
					// The zone follows the same rule: a cleared description drops the zone.
					if (item.getZonaDesc() == null || item.getZonaDesc().trim().isEmpty()) {
						direccion.setZona(null);
					} else if (item.getZona() == null){
						direccion.setZona(null);
					} else if (item.getZona() != null){
						direccion.setZona(item.getZona());
					}
					clienteNuevo.addDireccion(direccion);
				}
			}
			// The addresses added with addDireccion are also copied into the mutable collection,
			// followed by the forwarded deletions.
			clienteNuevo.getDireccionesMutable().addAll(clienteNuevo.getDirecciones());
			if (cliente != null && cliente.getDireccionesEliminados() != null && cliente.getDireccionesEliminados().size() > 0) {
				clienteNuevo.getDireccionesEliminados().addAll(cliente.getDireccionesEliminados());
			}
	        
	        // Phones with a number are sent, the observation upper-cased, each linked back to
	        // clienteNuevo.
	        for (ItemTelefonoGridRow item : this.gridTelefonos.getRows()) {
	            if (StringUtils.isNotBlank(item.getNumero())) {
	                Telefono telefono = new Telefono();
	                if (item.getId() != null) {
	                	telefono.setId(item.getId());
	                }
	                telefono.setDiscado(item.getDiscado());
	                telefono.setPrefijo(item.getPrefijo());
	                telefono.setNumero(item.getNumero());
	                telefono.setInterno(item.getInterno());
	                telefono.setTipoTelefono(item.getTipoTelefono());
	                // getObservaciones must not be null here, for the same reason as the address
	                // fields.
	                telefono.setObservacion(item.getObservaciones().toUpperCase());
	                telefono.setEntidadComercial(clienteNuevo);
	                clienteNuevo.addTelefono(telefono);
	            }
	        }
	        // Mutable copy and deletion forwarding, as for addresses.
	        clienteNuevo.getTelefonosMutable().addAll(clienteNuevo.getTelefonos());
			if (cliente != null && cliente.getTelefonosEliminados() != null && cliente.getTelefonosEliminados().size() > 0) {
				clienteNuevo.getTelefonosEliminados().addAll(cliente.getTelefonosEliminados());
			}
			// The registration date is the edited customer's, or now for a new customer.
			Calendar fecAlta = Calendar.getInstance();
			if (this.cliente != null && this.cliente.getFechaAlta() != null) {
				fecAlta = this.cliente.getFechaAlta();
			}
			clienteNuevo.setFechaAlta(fecAlta);
			
			// Group memberships are built only for an edited customer, tied to that customer and
			// its creation node; for a new customer the set stays empty.
			Set<GrupoEntidad> gruposEntidad = new HashSet<GrupoEntidad>();
			if (cliente != null) {
				for (ItemGrupoEntidadGridRow item : this.gridGruposEntidad.getRows()) {
					if (StringUtils.isNotBlank(item.getTipoGrupoNom()) && StringUtils.isNotBlank(item.getGrupoNom())) {
		                // Both the type name and the group name must be filled; the row's id is
		                // kept so stored memberships update.
		                GrupoEntidad ge = new GrupoEntidad(item.getGrupoDeEntidades(), cliente, cliente.getNodoCreacion());
		                ge.setId(item.getId());
		                // CommonDataProvider fills the audit data with the current time and the
		                // given flags.
		                CommonDataProvider.getInstance().setCommonData(ge, Calendar.getInstance(), true, false, false);	                
		                gruposEntidad.add(ge);
		            }
				}
			}
			clienteNuevo.setGruposEntidad(gruposEntidad);
	        // The modification timestamp comes from CommonDataProvider, not from the local clock.
	        clienteNuevo.setFechaModificacion(CommonDataProvider.getInstance().getCurrentTimeStamp());
	        
	        // Missing values are filled from the edited customer. For a new customer the first
	        // access to cliente throws, and the empty catch skips the remaining defaults.
	        try {
		        // Credit limits, balance, status, IVA situation and version are not on the form,
		        // so an edit keeps the stored values.
		        if (clienteNuevo.getLimiteCredito() == null) {
		        	clienteNuevo.setLimiteCredito(cliente.getLimiteCredito());
		        }
	        	if (clienteNuevo.getLimiteCreditoCuotas() == null) {
	        		clienteNuevo.setLimiteCreditoCuotas(cliente.getLimiteCreditoCuotas());
	        	}
	        	if (clienteNuevo.getNombre() == null) {
	        		clienteNuevo.setNombre("");
	        	}
	        	if (clienteNuevo.getEstado() == null) {
	        		clienteNuevo.setEstado(cliente.getEstado());
	        	}
	        	if (clienteNuevo.getObjSaldoActual() == null) {
	        		clienteNuevo.setObjSaldoActual(cliente.getObjSaldoActual());
	        	}
	        	if (clienteNuevo.getObjSituacionIVA() == null) {
	        		clienteNuevo.setObjSituacionIVA(cliente.getObjSituacionIVA());
	        	}
	        	if (clienteNuevo.getVersion() == null) {
	        		clienteNuevo.setVersion(cliente.getVersion());
	        	}
	        } catch (Exception e) {
	        	
	        }
	        
	        // The ClienteJS is built from the completed customer and is the payload for both
	        // create and modify calls.
	        ClienteJS clienteJs = new ClienteJS(clienteNuevo);
	        if (clienteJs == null) {
	        	logger.error("No se puedo generar el objeto ClienteJS para enviar por WS");
	        }
	        return clienteJs;
		} catch (NumberFormatException e) {
			// A parse failure is logged as a warning and null is returned, which saveClient
			// reports as a creation error.
			logger.warn(new StringBuilder("No pudo castear ")
			.append(e).toString()
			);
		} catch (Exception e) {
			logger.warn(new StringBuilder("Se produjo un error al crear/modificar cliente ")
			.append(e).toString()
			);
		}
		// Reached only after one of the catches.
		return null;
	}
	
	/**
	 * Only "NINGUNA", in any case, gives 0; any other text gives 1. A null argument throws, which
	 * ends the row loop in crearClienteParaWS.
	 */
	private Short obtProtegido(String nodoEntidadProtegidoDesc) {
		if (nodoEntidadProtegidoDesc.equalsIgnoreCase("NINGUNA")) {
			return 0x0;
		} else {
			return 0x1;
		}
	}

	/**
	 * Creates the customer. If the service returns no customer but reports conflicts, the user is
	 * asked, and a yes resends the request with conflicts ignored, whose result is returned.
	 */
	private ClienteJS nuevoCliente(ClienteJS clienteJS) {
		boolean ignoreConflicts = false;
		// The first attempt never ignores conflicts.
		ResultadoABMCliente resultado = clienteWsManager.crearCliente(clienteJS, localSession, ignoreConflicts);
        // The question is asked only when there is no customer and the conflict text is not blank;
        // answering no returns the first result's null customer.
        if (resultado.getClienteJS() == null && !StringUtils.isBlank(resultado.getMensajesConflictos())
        		&& OptionDialog.openQuestion("@@CustomerRegistration", 
        				MessagesManager.tra("@@CustomerConflict", new String[]{resultado.getMensajesConflictos()}))) {
        	// The retry's outcome is returned as it comes, with no second question.
        	ignoreConflicts = true;
    		ResultadoABMCliente resultadoIgnoreConflicts = clienteWsManager.crearCliente(clienteJS, localSession, ignoreConflicts);
    		return resultadoIgnoreConflicts.getClienteJS();
        }
		// No conflict, or the user declined: the first result's customer is returned, possibly
		// null.
		return resultado.getClienteJS();
	}
	
	/**
	 * Same conflict handshake as nuevoCliente, using the modify call.
	 */
	private ClienteJS modificacionCliente(ClienteJS clienteJS) {
		boolean ignoreConflicts = false;
		// A null customer in the result makes saveClient return false.
		ResultadoABMCliente resultado = clienteWsManager.modificarCliente(clienteJS, localSession, ignoreConflicts);
        if (resultado.getClienteJS() == null && !StringUtils.isBlank(resultado.getMensajesConflictos())
        		&& OptionDialog.openQuestion("@@CustomerModification", 
        				MessagesManager.tra("@@CustomerConflict", new String[]{resultado.getMensajesConflictos()}))) {
        	ignoreConflicts = true;
            ResultadoABMCliente resultadoIgnoreConflicts = clienteWsManager.modificarCliente(clienteJS, localSession, ignoreConflicts);
            return resultadoIgnoreConflicts.getClienteJS();
        }
		return resultado.getClienteJS();
	}
	
	/**
	 * VALIDACIONES:
	 * nodoCreacion - completo y válido
     * codigo - completo
     * apellido - completo
     * nombres - completo
     * nombre corto - completo
     * entidadAgrupadora - completo
     * situacion IVA - completa
     * CUIT si es responsable inscripto
     * Validar datos telefono si se completó
     * sitIIBB
     * SucDefecto, envío a domicilio y transferencia a sucursal
 	 */
	
	private boolean validateClient(){
		// Checks run in a fixed order; the first failure notifies the user, focuses the field and
		// returns false. The document check can also change the form by writing "1".
		if(nodoCreacionSB.getValue() == null) {
        	NotifierDialog.notify("@@CreationNode", "@@TheCreationNodeFieldIsMandatory", NotificationType.WARN);						
        	nodoCreacionSB.setFocus();
            return false;
        }
		
		// The chosen node must pass validateNode, not merely be present.
		if (!validateNode(nodoCreacionSB.getValue().getNodo())) {
			NotifierDialog.notify("@@CreationNode", "@@TheCreationNodeFieldIsInvalid", NotificationType.WARN);
			nodoCreacionSB.setFocus();
			return false;
		}
		// Text fields count as missing only when exactly empty; spaces pass.
		if(inCodigo.getText().equals("")){
        	NotifierDialog.notify("@@FieldCode", "@@TheCustomerCodeFieldIsMandatory", NotificationType.WARN);						
        	inCodigo.setFocus();
            return false;
        }    
		if(inApellido.getText().equals("")){
        	NotifierDialog.notify("@@FieldSurname", "@@TheSurnameFieldIsObligatory", NotificationType.WARN);						
        	inApellido.setFocus();
            return false;
        }    
		if(inNombres.getText().equals("")){
			NotifierDialog.notify("@@FieldNames", "@@TheNamesFieldIsMandatory", NotificationType.WARN);	
			inNombres.setFocus();
			return false;
		}
		if(inNombreCorto.getText().equals("")){
			NotifierDialog.notify("@@FieldShortName", "@@TheShortNameFieldIsRequired", NotificationType.WARN);	
        	inNombreCorto.setFocus();
            return false;
        }
		// The grouping entity is mandatory; actualizarDatos reads it without a null check.
		if(this.entidadAgrupadoraSearchBox.getValue() == null) {
			NotifierDialog.notify("@@GroupingEntity", "@@TheFieldGroupingEntityIsObligatory", NotificationType.WARN);	
        	entidadAgrupadoraSearchBox.setFocus();
            return false;
        }
		if(sitIVA.getText().equals("")){
			NotifierDialog.notify("@@TAXSituationField", "@@TheTAXSituationFieldIsMandatory", NotificationType.WARN);	
			sitIVA.setFocus();
			return false;
		}
		
		// A RESPONSABLE INSCRIPTO customer needs a CUIT; a field that is blank or still shows the
		// mask fails.
		if(StringUtils.containsIgnoreCase(sitIVA.getText(), "RESPONSABLE INSCRIPTO")
				&& (StringUtils.isBlank(inCUIT.getText()) || maskCUIT.equals(inCUIT.getText()))) {
				OptionDialog.openInformation(getShell(), "Alta-Modificación Cliente", 
						"Cliente RESPONSABLE INSCRIPTO sin CUIT " +
			   " \n \n" +
			   "Por favor ingrese un CUIT valido." );
				inCUIT.setFocus();
	        	return false;
		}
		
		// Applies only when a doc type is chosen but no number is typed.
		if (!tipoDoc.getText().equals("") && docText.getText().equals("")) {
			// Without a CUIT, the user is asked whether to save with the default number.
			if (StringUtils.isBlank(inCUIT.getText()) || maskCUIT.equals(inCUIT.getText())) {
				// Answer 0 accepts and writes "1"; any other answer focuses the number field and
				// fails.
				int res = OptionDialog.openQuestionOption(getShell(), "Alta-Modificación Cliente", 
					"Cliente sin DNI " +
						   " \n \n" +
						   "¿Desea guardar con DNI por defecto?" );
				// Only answer 0 continues; closing the question also fails.
				if (res != 0){
					docText.setFocus();
		        	return false;
				} else {
					docText.setText("1");
				}
			} else {
				// With a CUIT present, the number is set to "1" without asking.
				docText.setText("1");
			}
		}
		
		// A phone row must have both a number and a type, or neither; a fully empty row passes and
		// is skipped later.
		for (ItemTelefonoGridRow tel : this.gridTelefonos.getRows()) {
			if (StringUtils.isNotBlank(tel.getNumero()) && tel.getTipoTelefono() == null) {
				NotifierDialog.notify("@@Phone", "@@ThePhoneTypeFieldIsMandatory", NotificationType.WARN);	
				// Focus is moved to the IVA combo here.
				sitIVA.setFocus();
				return false;
			} else if (StringUtils.isBlank(tel.getNumero()) && tel.getTipoTelefono() != null) {
				NotifierDialog.notify("@@Phone", "@@ThePhoneNumberFieldIsObligatory", NotificationType.WARN);	
				sitIVA.setFocus();
				return false;
			}
		}
		
		// An IIBB situation must stay selected.
		int selectedIndex = this.sitIIBB.getSelectionIndex();
		if(selectedIndex<0){
        	NotifierDialog.notify("@@TAXSalesSituationField", "@@TheTAXSalesSituationFieldIsMandatory", NotificationType.WARN);	
        	sitIIBB.setFocus();
        	return false;
		}
		
		// The default branch is required; with it set, both home delivery and branch transfer need
		// a selection.
		if(sucDefectoSearchBox!=null && sucDefectoSearchBox.getValue()!=null) {
			selectedIndex = this.envioDomicilio.getSelectionIndex();
			if(selectedIndex<0){
	        	NotifierDialog.notify("Envío a domicilio", "El campo Envío a domicilio es obligatorio", NotificationType.WARN);	
	        	envioDomicilio.setFocus();
	        	return false;
			}
			selectedIndex = this.trxSuc.getSelectionIndex();
			if(selectedIndex<0){
	        	NotifierDialog.notify("Tranferencia a Sucursal", "El campo Tranferencia a Sucursal es obligatorio", NotificationType.WARN);
	        	trxSuc.setFocus();
	        	return false;
			}
		} else {
			// No default branch: warns and focuses the empty box.
			NotifierDialog.notify("Sucursal por Defecto", "El campo Sucursal por Defecto es obligatorio", NotificationType.WARN);	
        	sucDefectoSearchBox.setFocus();
        	return false;
		}
		return true;
	}
	
	private boolean validateNode(Nodo nodoCreador) {
		// The creation node is valid if it equals the edited customer's default branch, the
		// session's creation node, or the session node itself. Example: session node S with
		// creation node C accepts C or S, and rejects any other node unless it is the customer's
		// default branch.
		boolean nodoValido = false;
		// The customer's default branch is checked first, and only for an edited customer.
		if (cliente != null && cliente.getNodoDefault() != null && cliente.getNodoDefault().equals(nodoCreador)) {
			nodoValido = true;
		} else {
			// Next the session node's own creation node.
			Nodo nodoCreacion = localSession.getNodoSesion().getNodoCreacion();
			if (nodoCreacion != null && nodoCreacion.equals(nodoCreador)) {
				nodoValido = true;
			} else {
				// Finally the session node itself.
				nodoCreacion = localSession.getNodoSesion();
				if (nodoCreacion != null && nodoCreacion.equals(nodoCreador)) {
					nodoValido = true;
				}
			}
		}
		return nodoValido;
	}
	
	/**
	 * getPlanes reads the node manager through this getter; the setter swaps the manager used by
	 * later searches.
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

	public void setGenericEntidadManager(
			IGenericEntidadManager genericEntidadManager) {
		this.genericEntidadManager = genericEntidadManager;
	}

	public ITipoBasicManager<TipoTelefono> getTipoTelefonoManager() {
		return tipoTelefonoManager;
	}

	public ITipoBasicManager<TipoEntidadTrazabilidad> getTipoEntidadTrazabilidadManager() {
		return tipoEntidadTrazabilidadManager;
	}

	@Override
	protected void resolveCustomButtonPressed(int buttonId) {
		
	}

	@Override
	protected void createCustomButtonsForButtonBar(Composite parent) {
  
	}
	/**
	 * Null until a save succeeds and the customer is reloaded; setting it does not affect the
	 * save.
	 */
	public Cliente getClienteResultado() {
		return clienteResultado;
	}

	public void setClienteResultado(Cliente clienteResultado) {
		this.clienteResultado = clienteResultado;
	}

	/**
	 * OK saves; on any failure the dialog stays open with the data so the user can correct it.
	 */
	@Override
	protected void okPressed() {
		if (saveClient()) {
			close();
		} 
	}// okPressed

	/**
	 * Compared with the return value of the ARCA and DNI QR dialogs' open(); 1 is the value JFace
	 * uses for a cancelled dialog.
	 */
	public static final int CANCEL = 1;
		
	/**
	 * Asks for a CUIT, puts it into the CUIT field, validates it, and then fills the form from the
	 * registry.
	 */
	@Override
	protected void ARCAPressed() {
		ClienteCuitDialog dialogCUIT = new ClienteCuitDialog(PlatformUI.getWorkbench()
    			.getActiveWorkbenchWindow()
    			.getShell());
		if (CANCEL == dialogCUIT.open()) {
			return;
		}
		
		//obtener cadena cuit a traves del dialogo
		String cuitCliente = dialogCUIT.getCuitCliente();
		// The CUIT is written before validation so that validarDatosCuit reads it back through the
		// masked field.
		inCUIT.setText(cuitCliente);
		// An invalid CUIT stays in the field, and only a warning is shown.
		if(!validarDatosCuit()) {
			NotifierDialog.notify("@@FieldCUIT", "@@EnterFieldCUIT", NotificationType.WARN);
			return;
		}
		if(!getPersonaPadronArca(cuitCliente))
			return;
	}
	
	/**
	 * Rejects empty text, text that is only dashes and spaces once dashes become spaces (as the
	 * unfilled mask is), and text that FtWebUtils.validarCUIT rejects.
	 */
	private boolean validarDatosCuit() {
		if(StringUtils.isEmpty(inCUIT.getText())) return false;
		if(StringUtils.isEmpty(inCUIT.getText().replace("-", " ").trim())) return false;
     	if(!FtWebUtils.validarCUIT(inCUIT.getText())) return false;
		return true;
	}
	
	

	/**
	 * Reads a DNI QR and fills surname, names, short name, DNI type and number, sex, status ACTIVO
	 * and birth date; the customer code is filled only when it is empty.
	 */
	@Override
	protected void DniQRPressed() {
		ClienteDniQRDialog dialogDniQR = new ClienteDniQRDialog(PlatformUI.getWorkbench()
    			.getActiveWorkbenchWindow()
    			.getShell());
		if (CANCEL == dialogDniQR.open()) {
			return;
		}
		
		try {
			// The parsed DNI is shown to the user in a notice.
			NotifierDialog.notify("@@FieldCUIT", "DNI = " + dialogDniQR.getDniParsed(), NotificationType.WARN);
			inApellido.setText(dialogDniQR.getApellidoParsed());
			inNombres.setText(dialogDniQR.getNombresParsed());
			inNombreCorto.setText(dialogDniQR.getApellidoParsed() + ", " + dialogDniQR.getNombresParsed());
			// The DNI becomes the customer code only when the code is blank, so an existing code
			// is never overwritten.
			if (StringUtils.isBlank(inCodigo.getText()) && StringUtils.isNotBlank(dialogDniQR.getDniParsed())) {
				inCodigo.setText(dialogDniQR.getDniParsed());
			}
			this.tipoDoc.setText("DNI");
			docText.setText(dialogDniQR.getDniParsed());
			// The parsed gender goes through getSexoFemeninoMasculino, so only values starting
			// with F or M select an option.
			sexo.setText(getSexoFemeninoMasculino(dialogDniQR.getGeneroParsed()));
			
			// A scanned customer is set to ACTIVO.
			this.estado.setText("ACTIVO"); 
			
			if (StringUtils.isNotBlank(dialogDniQR.getFechaNacimientoParsed())) {
				// The QR birth date is read as dd-MM-yyyy, for example 17-05-1990; text that does
				// not parse leaves the date field as it was.
				SimpleDateFormat dateFormatter = new SimpleDateFormat("dd-MM-yyyy");
				String dateInString = dialogDniQR.getFechaNacimientoParsed(); 
				 Date fecha;
				try {
					fecha = dateFormatter.parse(dateInString);
					fechaNacimiento.setDate(fecha);
				} catch (ParseException e) {
					
				}
			}
			
		} catch (Exception e) {
			logger.error("No pudo leer el DNI ", e);
		} 
		
		
	}

	/**
	 * Right-aligns a label to a fixed width with leading spaces so that the stacked fields line
	 * up.
	 */
	private String strFormat(String texto, Integer ancho) {
		// Null or blank text, or a missing or non-positive width, returns the text unchanged.
		if (texto != null && StringUtils.isNotBlank(texto) && ancho != null && ancho.intValue() > 0 ) { 
			// Builds a format such as "%36s"; "CUIT" at width 36 becomes 32 spaces followed by
			// CUIT, and text longer than the width is not cut.
			return String.format("%" +  ancho.toString() + "s", texto);
		} else {
			return texto;
		}
	}
}
