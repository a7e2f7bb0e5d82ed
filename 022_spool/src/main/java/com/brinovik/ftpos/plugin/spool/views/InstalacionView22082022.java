/*
 * Builds an SWT form for editing one device record (Dispositivo): code, names, port, baud rate,
 * type, sales post, ticket amounts and print layout. Its buttons create, save, delete and undo the
 * record, and install, uninstall, start and stop its service. Footer buttons, toolbar names,
 * confirm and undo all end in a constant of the nested Actions enum. That constant's execute(view)
 * checks the view's buttons and service flags, then executeAction may run a change check and a
 * confirmation question, and finally calls the matching method on every registered
 * InstalacionActionListener. setDispositivoRow fills the form from a record, getDispositivoRow
 * copies it back, and refreshButton stores the isInstalled and isRunning flags that gate the
 * service actions.
 */
package com.brinovik.ftpos.plugin.spool.views;

import com.ia.wf.forms.MessagesManager;
import com.brinovik.ftpos.commons.GUIHelper;
import com.brinovik.ftpos.commons.PrinterUtil;
import com.brinovik.ftpos.commons.RCPUtils;
import com.brinovik.ftpos.commons.config.ApplicationConfigurations;
import com.brinovik.ftpos.commons.controls.FTPosButton;
import com.brinovik.ftpos.commons.controls.FTPosCombo;
import com.brinovik.ftpos.commons.controls.FTPosDateWithLabel;
import com.brinovik.ftpos.commons.controls.FTPosFreeText;
import com.brinovik.ftpos.commons.controls.FTPosFreeTextFormatted;
import com.brinovik.ftpos.commons.controls.FTPosLabel;
import com.brinovik.ftpos.commons.dialog.OptionDialog;
import com.brinovik.ftpos.commons.notifier.NotificationType;
import com.brinovik.ftpos.commons.notifier.NotifierDialog;
import com.brinovik.ftpos.commons.search.puestoventa.PuestoVentaSearchBox;
import com.brinovik.ftpos.commons.search.tipodispositivo.TipoDispositivoSearchBox;
import com.brinovik.ftpos.commons.views.ControlledView;
import com.brinovik.ftpos.gestion.entidad.sucursal.modelo.PuestoVentaThin;
import com.brinovik.ftpos.gestion.manager.IPuestoVentaManager;
import com.brinovik.ftpos.plugin.spool.controls.ControlChange;
import com.brinovik.ftpos.plugin.spool.controls.IToolbarListener;
import com.brinovik.ftpos.plugin.spool.listener.InstalacionActionListener;
import com.brinovik.ftweb.domain.gestion.ITipoBasicManager;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadComercial;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.Dispositivo;
import com.brinovik.ftweb.gestion.modelo.Estado;
import com.brinovik.ftweb.spool.TipoDispositivo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.nebula.widgets.formattedtext.IntegerFormatter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.actions.PartEventAction;

/**
 * Also implements IToolbarListener, so fireToolbarEvent can route toolbar button names to the same
 * helpers as the footer buttons.
 */
public class InstalacionView22082022 extends ControlledView<InstalacionView22082022> implements IToolbarListener  {

	/**
	 * getId returns this constant whatever setId is given.
	 */
	public final static String ID = "com.brinovik.ftpos.plugin.spool.views.instalacionview";
	
	/**
	 * Each constant works in two steps. execute(view) applies that action's guard to the view
	 * state and shows a warning when the guard fails. execute(listener) is the callback that
	 * executeAction fires on each listener once the guard, and any change check and confirmation,
	 * have passed.
	 */
	public static enum Actions {
		
		
		NEW("crear un nuevo motor") {
			@Override
			public void execute(InstalacionView22082022 view) {
				// Creating a record stays inside the form: once btnNew is enabled, newDispositivo
				// resets the fields directly. No confirmation is asked and executeAction is not
				// reached, and the listener callback for NEW is empty.
				if( view.btnNew.getEnabled() ) {
					view.newDispositivo();
				}
			}

			@Override
			public void execute(InstalacionActionListener listener) {
			}
		},
		
		INSTALL("instalar el servicio del motor") {
			@Override
			public void execute(InstalacionView22082022 view) {
				// Runs only when the service is not installed and btnInstall is enabled. Otherwise
				// the warning key depends on the flag: with isInstalled true it reports the
				// service as already installed; with isInstalled false the failure came from a
				// disabled button, reported as installed at another location.
				if( !view.isInstalled && view.btnInstall.getEnabled() ) {
					this.executeAction(view);
				} else {
					NotifierDialog.notify("@@Notice", view.isInstalled? "@@TheServiceIsAlreadyInstalled" : "@@TheServiceIsInstalledAtAnotherLocation", NotificationType.WARN);
				}
			}

			@Override
			public void execute(InstalacionActionListener listener) {
				listener.install();
			}
		},
		
		UNINSTALL("desinstalar el servicio del motor") {
			@Override
			public void execute(InstalacionView22082022 view) {
				// Needs isInstalled true and btnInstall enabled. Any other case, including a
				// disabled button while installed, gets the not-installed warning.
				if( view.isInstalled && view.btnInstall.getEnabled() ) {
					this.executeAction(view);
				} else {
					NotifierDialog.notify("@@Notice", "@@TheServiceIsNotInstalled", NotificationType.WARN);
				}
			}

			@Override
			public void execute(InstalacionActionListener listener) {
				listener.uninstall();
			}
		},

		START("arrancar el servicio del motor") {
			@Override
			public void execute(InstalacionView22082022 view) {
				// Mirrors INSTALL with isRunning and btnStart. refreshButton enables btnStart only
				// when the service is installed, so a press while not installed and not running
				// lands in the else branch with the execution-in-another-post key.
				if( !view.isRunning && view.btnStart.getEnabled() ) {
					this.executeAction(view);
				} else {
					NotifierDialog.notify("@@Notice", (view.isRunning ? "@@TheServiceIsAlreadyInExecution" : "@@TheServiceIsInExecutionInAnotherPost"), NotificationType.WARN);
				}
			}

			@Override
			public void execute(InstalacionActionListener listener) {
				listener.start();
			}
		},
		
		STOP("detener el servicio del motor") {
			@Override
			public void execute(InstalacionView22082022 view) {
				// Needs isRunning true and btnStart enabled; otherwise the not-running warning is
				// shown.
				if( view.isRunning && view.btnStart.getEnabled() ) {
					this.executeAction(view);
				} else {
					NotifierDialog.notify("@@Notice", "@@TheServiceIsNotRunning", NotificationType.WARN);
				}
			}

			@Override
			public void execute(InstalacionActionListener listener) {
				listener.stop();
			}
		},
		
		SAVE("guardar los cambios") {
			@Override
			public void execute(InstalacionView22082022 view) {
				// With btnOk disabled, for example after disableAllButton, a save does nothing and
				// shows no warning.
				if( view.btnOk.getEnabled() ) {
					// A save needs every text field and combo in this list to be filled. The two
					// amounts must be decimal numbers that use a period as separator. Ajuste,
					// margen and filas de ajuste must be short integers and may be negative; ancho
					// must be a short integer of zero or more.
					if( view.txtCodigo.getText().trim().length() == 0 ||
							view.txtCodigoExterno.getText().trim().length() == 0 ||
							view.txtNombreCorto.getText().trim().length() == 0 ||
							view.txtNombre.getText().trim().length() == 0 ||
							view.cmbPuerto.getText().trim().length() == 0 ||
							view.cmbBaudios.getText().trim().length() == 0 ||
							view.txtTipo.getText().trim().length() == 0 ||
							view.txtPuesto.getText().trim().length() == 0 ||
							view.cmbLongitudPagina.getText().trim().length() == 0 ||
							!view.esNumerico(view.txtMaxTicket.getText().trim()) ||
							!view.esNumerico(view.txtMaxTicketFactura.getText().trim()) ||
							!view.esNumericoEntero( view.txtAjusteImpresiones.getText().trim(), true) ||
							!view.esNumericoEntero( view.txtAnchoMaximo.getText().trim(), false) ||
							!view.esNumericoEntero( view.txtMargenIzquierdo.getText().trim(), true) ||
							!view.esNumericoEntero( view.txtFilasAjuste.getText().trim(), true) ) {
						NotifierDialog.notify("@@Notice", "@@CompleteAllFieldsBeforeSaving", NotificationType.WARN);
					} else
						this.executeAction(view);
				}
			}

			@Override
			public void execute(InstalacionActionListener listener) {
				listener.save();
			}
		},

		DELETE("eliminar el motor") {
			@Override
			public void execute(InstalacionView22082022 view) {
				// Deletion is refused while either service flag is true, so the user has to stop
				// and uninstall first. Both flags come from the last refreshButton call.
				if( view.btnDelete.getEnabled() ) {
					if( view.isRunning || view.isInstalled ) {
						NotifierDialog.notify("@@Notice", "@@StopAndUninstallSheServiceBeforeDeletingIt", NotificationType.WARN);
					} else
						this.executeAction(view);
				}
			}

			@Override
			public void execute(InstalacionActionListener listener) {
				listener.delete();
			}
		},

		/**
		 * A null phrase makes executeAction skip both the change check and the confirmation, so
		 * the refresh goes straight to every listener. Undo, the end of create and part activation
		 * all use this path.
		 */
		REFRESH(null) {
			@Override
			public void execute(InstalacionView22082022 view) {
				this.executeAction(view);
			}

			@Override
			public void execute(InstalacionActionListener listener) {
				listener.refresh();
			}
		};
		
		/**
		 * Phrase inserted into the confirmation question. It is also the text matched against the
		 * SAVE and DELETE phrases to decide whether a change check runs first.
		 */
		private final String accion;

		private Actions(String accion) {
			this.accion = accion;
		}
		
		public String getAccion() {
			return this.accion;
		}

		/**
		 * Guard step, called from the view's button, toolbar, confirm and undo handlers.
		 */
		public abstract void execute(InstalacionView22082022 view);
		
		/**
		 * Listener step; each constant maps to one listener method.
		 */
		public abstract void execute(InstalacionActionListener listener);
		
		/**
		 * Example with SAVE: restricciones is "guardar los cambios|eliminar el motor". It contains
		 * SAVE's phrase, so ControlChange is consulted, and a false result ends in a refresh with
		 * no question. Otherwise the dialog asks "¿Está seguro de que desea guardar los cambios?".
		 * INSTALL's phrase is not in restricciones, so it goes straight to the question.
		 */
		protected void executeAction(InstalacionView22082022 view) {
			if( accion != null ) {
				
                String restricciones = Actions.SAVE.getAccion() + "|" + Actions.DELETE.getAccion();
				
                if ( restricciones.contains( accion ) ) {

                    // Raised before the change check and lowered on the no-change return and again
                    // after the dialog closes. While it is true, the part listener set up in
                    // create skips its refresh.
                    savinig = true;
                    boolean isControlChange = new ControlChange().isControlChange( accion );

                    if (  isControlChange == false ) {
                        // Si no hay cambios entonces hago un refresh y no pido confirmación
                        savinig = false;
                        REFRESH.execute( view );
                        return;
                    }
                }

                // openQuestion returns false when the user declines, and then no listener is
                // called.
                boolean res = OptionDialog.openQuestion("Confirmación", "¿Está seguro de que desea " + accion + "?");

                savinig = false;

				if( !res )
					return;
			}
			
			// actionListeners is copy-on-write, so this loop walks a snapshot and a listener may
			// add or remove listeners without disturbing it. With no listeners registered, the
			// action ends after the dialog.
			for( InstalacionActionListener listener : view.actionListeners )
				this.execute(listener);
		}
		
	};
	
	protected static final Logger logger = Logger.getLogger( InstalacionView22082022.class);
	
	/**
	 * Footer buttons created in createButtonsForButtonBar and null until then. btnInstall and
	 * btnStart each serve two actions, and refreshButton toggles their labels.
	 */
	private FTPosButton btnInstall;
	private FTPosButton btnStart;
	private FTPosButton btnNew;
	private FTPosButton btnCancel;
	private FTPosButton btnOk;
	private FTPosButton btnDelete;
	

	/**
	 * Custom ids handled in buttonPressed; the confirm and undo buttons use the JFace OK and
	 * cancel ids instead.
	 */
	private static final int BUTTON_ID_NEW = 100;
	private static final int BUTTON_ID_DELETE = 101;
	private static final int BUTTON_ID_INSTALL = 102;
	private static final int BUTTON_ID_START = 103;
	/**
	 * Service state from the last refreshButton call. Both start false, so until that call the
	 * buttons act as if nothing is installed or running.
	 */
	private boolean isInstalled;
	private boolean isRunning;
	
	/**
	 * Static, so one flag is shared by every instance of this view.
	 */
	private static boolean savinig    = false;
	
	/**
	 * Its title shows the mode: "Nuevo" after newDispositivo, "Edición (id)" after
	 * setDispositivoRow, blank after clearDispositivo.
	 */
	private Group edicionGroup;
	
	private FTPosFreeText txtNombre;
	private FTPosFreeText txtNombreCorto;
	private FTPosFreeText txtCodigo;
	private FTPosFreeText txtCodigoExterno;
	private Combo cmbPuerto;
	private Combo cmbModoImpresion;
	private Combo cmbBaudios;
	private TipoDispositivoSearchBox txtTipo;
	private PuestoVentaSearchBox txtPuesto;
	private FTPosFreeText txtMaxTicket;
	private FTPosFreeText txtMaxTicketFactura;
	private FTPosFreeText txtAjusteImpresiones;
	private FTPosFreeText txtAnchoMaximo;
	private FTPosFreeText txtCarpetaImpresiones;
	private FTPosFreeText txtMargenIzquierdo;
	private FTPosFreeText txtFilasAjuste;
	private Combo cmbLongitudPagina;

	
	/**
	 * Listeners that receive every action that passes its guard. Order of addition is the order of
	 * calls.
	 */
	private final List<InstalacionActionListener> actionListeners = new CopyOnWriteArrayList<InstalacionActionListener>();
	private IPuestoVentaManager puestoVentaManager;
	private ITipoBasicManager<com.brinovik.ftweb.spool.TipoDispositivo> tipoDispositivoManager;
	/**
	 * Record being edited. Null means a new one, which getDispositivoRow creates when first asked.
	 */
	private DispositivoRow dispositivoRow;

	private ScrolledComposite compSuperiorScrollArea;
	private Composite compSuperior;
	/**
	 * The client-style fields from inCodigo down are assigned only by createDialogAreaClientes;
	 * inNombreCorto, inMail and sitIVA are also set by createDialogAreaModificado. The default
	 * layout in create leaves them null.
	 */
	private FTPosFreeText inCodigo;
	private FTPosFreeText inCodigoExterno;
	private FTPosFreeText inApellido;
	private FTPosFreeText inNombres;
	private FTPosFreeText inNombreCorto;
	private FTPosFreeText inMail;
	private FTPosFreeText inIIBB;
	private FTPosFreeText inRazonSocial;
	private FTPosCombo tipoDoc;
	private FTPosCombo sitIVA;
	private FTPosCombo sitIIBB;
	private FTPosCombo envioDomicilio;
	private FTPosCombo trxSuc;
	private FTPosFreeText inCompraCtaCte;
	private FTPosFreeTextFormatted docText;
	private FTPosFreeText inCUIT;
	private FTPosDateWithLabel fechaNoPercIIBB;
	private FTPosFreeTextFormatted fechaAlta;
	private FTPosCombo estado;
	private FTPosFreeText inObservacion;
	private FTPosFreeText inObservacionTicket;
	private FTPosCombo sexo;
	private FTPosDateWithLabel fechaNacimiento;

	/**
	 * The test string selects the layout. MODIFICADO and CLIENTES go to the alternative builders;
	 * any other value, ORIGINAL as set here, builds the default form below. Exceptions while
	 * building are logged and not rethrown, so a failure leaves a partly built form and, if it
	 * happens before the end, no part listener.
	 */
	public void create(Composite parent) {

		try {
			// Selecciona la variante de pantalla a construir
			String test = "ORIGINAL";

			if(test.equals("MODIFICADO"))
			{
				createDialogAreaModificado( parent );
				return;
			}

			if(test.equals("CLIENTES"))
			{
				createDialogAreaClientes( parent );
				return;
			}

			try {
		        parent.setLayout(new GridLayout(1, false));
			
		        ScrolledComposite sc = new ScrolledComposite( parent, SWT.H_SCROLL | SWT.V_SCROLL);
		        Composite body = new Composite( sc, SWT.NONE );
		        body.setLayoutData( new GridData( SWT.FILL, SWT.FILL, true, true ) );
				
				body.setLayout( new RowLayout( SWT.VERTICAL ) );
			
				// GRUPO
                edicionGroup = new Group( body, SWT.NONE);
                edicionGroup.setText("Motor");
                
				// Fixes the group at 400 pixels wide; -1 leaves the height to the group's
				// preferred size.
				RowData gridData = new RowData( 400, -1);
                edicionGroup.setLayoutData( gridData );

                // Three columns: each row is a label plus a field spanning two, except the folder
                // row, which is label, field and "..." button. The one fillBothGridData object is
                // shared by every two-column field.
                GridLayout gridLayout = new GridLayout(3, false);
		        edicionGroup.setLayout(gridLayout);
			
				// 1 - Código
		        GridData fillBothGridData = new GridData(GridData.FILL, GridData.FILL, true, false );
				fillBothGridData.horizontalSpan = 2;
				
		        new FTPosLabel(edicionGroup, "Código:");
				txtCodigo = new FTPosFreeText( edicionGroup );
				txtCodigo.setLayoutData( fillBothGridData );
			
				// 2 - Código Externo
				new FTPosLabel(edicionGroup, "Código Externo:");
				txtCodigoExterno = new FTPosFreeText( edicionGroup );
				txtCodigoExterno.setLayoutData( fillBothGridData );
			
				// 3 - Nombre Corto
				new FTPosLabel(edicionGroup, "Nombre Corto:");
                txtNombreCorto = new FTPosFreeText( edicionGroup );
                txtNombreCorto.setLayoutData( fillBothGridData );
			
				// 4 - Nombre
				new FTPosLabel(edicionGroup, "Nombre:");
                txtNombre = new FTPosFreeText( edicionGroup );
                txtNombre.setLayoutData( fillBothGridData );

                // 5 - Tipo de dispositivo
                new FTPosLabel(edicionGroup, "Tipo Dispositivo");

                // Both search boxes receive the manager fields as they are at this moment.
                // setTipoDispositivoManager and setPuestoVentaManager therefore have to be called
                // before create for the boxes to get them.
                txtTipo = new TipoDispositivoSearchBox( edicionGroup, SWT.NONE, null, tipoDispositivoManager );
                txtTipo.setLayoutData( fillBothGridData );
                
				// 6 - Puerto
				new FTPosLabel(edicionGroup, "Puerto:");
				cmbPuerto = new Combo(edicionGroup, SWT.BORDER);
				cmbPuerto.setLayoutData( fillBothGridData );
				List<String> puertos = new ArrayList<String>();
				// The list starts with the printer names from PrinterUtil, followed by fixed
				// serial port names. The combo is not read-only, so a port outside the list can
				// also be typed.
				puertos.addAll(Arrays.asList(PrinterUtil.getPrintNames()));
				puertos.addAll(Arrays.asList("COM1", "COM2", "COM3", "COM4", 
											 "/dev/ttyS0", "/dev/ttyS1", "/dev/ttyS2", "/dev/ttyS3", "/dev/ttyS4", "/dev/ttyS5", 
											 "/dev/ttyUSB0", "/dev/ttyUSB1", "/dev/ttyUSB2", "/dev/ttyUSB3" ));
				cmbPuerto.setItems(puertos.toArray(new String[0]));
				cmbPuerto.setFont(ApplicationConfigurations.FONT_MEDIUM);
			
				// 7 - Velocidad (baudios)
				new FTPosLabel(edicionGroup, "Velocidad: (baudios)");
				cmbBaudios = new Combo(edicionGroup, SWT.BORDER);
				cmbBaudios.setLayoutData( fillBothGridData );
				List<String> baudios = new ArrayList<String>();
				baudios.addAll(Arrays.asList("9600", "14400", "19200", "28800", "38400", "56000", "57600", "115200"));
				cmbBaudios.setItems(baudios.toArray(new String[0]));
				cmbBaudios.setFont(ApplicationConfigurations.FONT_MEDIUM);
			
				// 8 - Puesto de Venta
				new FTPosLabel(edicionGroup, "Puesto de Venta:");
			    
				txtPuesto = new PuestoVentaSearchBox( edicionGroup, SWT.NONE, null, puestoVentaManager );
				txtPuesto.setLayoutData( fillBothGridData );
			
				// 9 - Importe Máximo para Ticket
				new FTPosLabel(edicionGroup, "Importe Máximo para Ticket:");
				txtMaxTicket = new FTPosFreeText( edicionGroup );
				txtMaxTicket.setLayoutData( fillBothGridData );
			
				// 10 - Importe Máximo para Ticket-Factura
				new FTPosLabel(edicionGroup, "Importe Máximo para Ticket-Factura:");
				txtMaxTicketFactura = new FTPosFreeText( edicionGroup );
				txtMaxTicketFactura.setLayoutData( fillBothGridData );
			
				// 11 - Ajuste Cantidad de Impresiones
				new FTPosLabel(edicionGroup, "Ajuste Cantidad de Impresiones:");
				txtAjusteImpresiones = new FTPosFreeText( edicionGroup );
				// Prefilled with Dispositivo's default; newDispositivo sets the same default
				// again.
				txtAjusteImpresiones.setText( Dispositivo.DEFAULT_AJUSTE_DE_IMPRESIONES.toString() );
				txtAjusteImpresiones.setLayoutData( fillBothGridData );
			
				// 12 - Ancho Máximo
				new FTPosLabel(edicionGroup, "Ancho Máximo: (columnas)");
				txtAnchoMaximo = new FTPosFreeText( edicionGroup );
				txtAnchoMaximo.setText( Dispositivo.DEFAULT_ANCHO_MAXIMO.toString() );
				txtAnchoMaximo.setLayoutData( fillBothGridData );
				
				// 13 - Modo Impresion
				new FTPosLabel(edicionGroup, "Modo Impresión:");
				cmbModoImpresion = new Combo(edicionGroup, SWT.BORDER);
				cmbModoImpresion.setLayoutData( fillBothGridData );
				List<String> modos = new ArrayList<String>(Dispositivo.ModoImpresionEnum.values().length);
				// Stores each mode's code under its description as key, so getDispositivoRow can
				// turn the shown text back into the code. The combo itself lists descriptions
				// only.
				for(Dispositivo.ModoImpresionEnum modo : Dispositivo.ModoImpresionEnum.values()) {
					cmbModoImpresion.setData(modo.getDescripcion(), modo.getCodigo());
					modos.add(modo.getDescripcion());
				}
				cmbModoImpresion.setItems(modos.toArray(new String[0]));
				cmbModoImpresion.setFont(ApplicationConfigurations.FONT_MEDIUM);
			
				// 14 - Carpeta de Impresiones
				new FTPosLabel(edicionGroup, "Carpeta Impresiones:");
				txtCarpetaImpresiones = new FTPosFreeText( edicionGroup );
				// This field takes a one-column GridData of its own so the "..." button fits in
				// the third column.
				txtCarpetaImpresiones.setLayoutData( new GridData(GridData.FILL, GridData.FILL, true, false ) );
				txtCarpetaImpresiones.setUpperCase(false);
				Button btnFolder = new Button( edicionGroup, SWT.NONE );
				btnFolder.setLayoutData( new GridData( SWT.NONE, SWT.NONE, false, false ) );
				btnFolder.setText( "..." );
				btnFolder.setFont( ApplicationConfigurations.FONT_MEDIUM );

				btnFolder.addSelectionListener( new SelectionAdapter() {

					public void widgetSelected( SelectionEvent e ) {
						logger.trace( "Presionó '...' para seleccionar carpeta de impresiones" );
						DirectoryDialog directoryDialog = new DirectoryDialog( RCPUtils.getActiveShell() );
						directoryDialog.setFilterPath( txtCarpetaImpresiones.getText() );
						directoryDialog.setMessage( "Seleccione la carpeta donde se guardarán los archivos de impresiones:" );
						directoryDialog.setText( "Carpeta" );
						String selectedDirectory = directoryDialog.open();

						// DirectoryDialog.open returns null when cancelled; that and a blank
						// result are ignored, so the previous path stays.
						if( StringUtils.isNotBlank( selectedDirectory ) ) {
							txtCarpetaImpresiones.setText(selectedDirectory);
						}
					}
				});
			
				// 15 - Largo de Página
				new FTPosLabel(edicionGroup, "Largo de Página:");
			    
				cmbLongitudPagina = new Combo(edicionGroup, SWT.BORDER);
				cmbLongitudPagina.setLayoutData( fillBothGridData );
				List<String> longitudPagina = new ArrayList<String>();
				longitudPagina.addAll(Arrays.asList("210", "297", "3276", "Variable (calculado)" ));
				cmbLongitudPagina.setItems(longitudPagina.toArray(new String[0]));
				cmbLongitudPagina.setFont(ApplicationConfigurations.FONT_MEDIUM);
	            
				// 16 - Margen Izquierdo
				new FTPosLabel(edicionGroup, "Margen Izquierdo: (pixeles)");
				txtMargenIzquierdo = new FTPosFreeText( edicionGroup );
				txtMargenIzquierdo.setLayoutData( fillBothGridData );
			
				// 17 - Filas de Ajuste
				new FTPosLabel(edicionGroup, "Líneas de Ajuste: (filas)");
				txtFilasAjuste = new FTPosFreeText( edicionGroup );
				txtFilasAjuste.setLayoutData( fillBothGridData );

				// The first refresh runs before the part listener is added. The form is loaded
				// once here and then on each activation that happens outside a save or delete
				// decision.
				refresh();
				// Refresca al activarse la vista, salvo durante un guardado
		        this.addPartListener(  new PartEventAction( "" ) {
		        	
					public void partActivated( IWorkbenchPart part ) {
		        		if( savinig == false ) {
		        			refresh();
		        		}
		        	}
		        	
				});

				return;

			}
			catch( Exception e ) {
				logger.error( e.getMessage(), e );
			}

		}
		catch( Exception e ) {
			logger.error( e.getMessage(), e );
		}
	}

	/**
	 * Alternative layout: a vertical sash with a horizontally scrolled area of vertically stacked
	 * controls. It holds a few client fields and the Motor group, then the same device fields as
	 * create, followed by the same refresh and part listener.
	 */
	private void createDialogAreaModificado(Composite parent) {

		parent.setLayout( new GridLayout(1, false ) );

		SashForm sashFormTab1 = new SashForm(parent, SWT.VERTICAL);
		sashFormTab1.setBackground( GUIHelper.COLOR_WIDGET_NORMAL_SHADOW );

		// Cuadro Superior
		Composite compSuperiorControlesYObservaciones = new Composite(sashFormTab1, SWT.NONE);

		compSuperiorScrollArea = new ScrolledComposite( compSuperiorControlesYObservaciones, SWT.H_SCROLL);
		compSuperiorScrollArea.setLayoutData( new GridData( SWT.FILL, SWT.FILL, true, true ) );

		Composite compSuperior = new Composite( compSuperiorControlesYObservaciones, SWT.NONE);
		GridData ld = new GridData(SWT.FILL, SWT.FILL, true, true);
		ld.verticalSpan = 1;
		compSuperior.setLayoutData(ld);

		compSuperiorScrollArea.setContent( compSuperior );

		RowLayout rowLayout = new RowLayout();
		rowLayout.type = SWT.VERTICAL;
		// fill makes the vertical row layout give every child the same width.
		rowLayout.fill = true;

		compSuperior.setLayout( rowLayout );
		compSuperior.setFont( ApplicationConfigurations.FONT_MEDIUM );

		boolean requerido = true;

		int anchoSugerido  = 130;
		int altoSugerido  = 30;

		inNombreCorto 		= new FTPosFreeText(    compSuperior, strFormat("Nombre Corto",28), null, requerido, Integer.valueOf(anchoSugerido));
		inMail = new FTPosFreeText(    compSuperior, strFormat( "Mail", 37 ), null, false, Integer.valueOf(130));


		sitIVA = new FTPosCombo( compSuperior, strFormat( "Situación IVA", 31 ), requerido, 130 );

		// MOTOR
		edicionGroup = new Group( compSuperior, SWT.NONE);

		// 0 - Código QQQQ:
		new FTPosLabel(edicionGroup, "Código QQQQ:");
		txtCodigo = new FTPosFreeText( compSuperior );
		txtCodigo.setLayoutData( compSuperior );


		// GRUPO
		edicionGroup.setText("Motor");

		RowData gridData = new RowData( 400, -1);
		edicionGroup.setLayoutData( gridData );

		GridLayout gridLayout = new GridLayout(3, false);
		edicionGroup.setLayout(gridLayout);

		// 1 - Código
		GridData fillBothGridData = new GridData(GridData.FILL, GridData.FILL, true, false );
		fillBothGridData.horizontalSpan = 2;
		
        new FTPosLabel(edicionGroup, "Código:");
		txtCodigo = new FTPosFreeText( compSuperior );
		txtCodigo.setLayoutData( fillBothGridData );
	
		// 2 - Código Externo
		new FTPosLabel(edicionGroup, "Código Externo:");
		txtCodigoExterno = new FTPosFreeText( compSuperior );
		txtCodigoExterno.setLayoutData( fillBothGridData );
	
		// 3 - Nombre Corto
		new FTPosLabel(edicionGroup, "Nombre Corto:");
        txtNombreCorto = new FTPosFreeText( edicionGroup );
        txtNombreCorto.setLayoutData( fillBothGridData );
	
		// 4 - Nombre
		new FTPosLabel(edicionGroup, "Nombre:");
        txtNombre = new FTPosFreeText( edicionGroup );
        txtNombre.setLayoutData( fillBothGridData );

        // 5 - Tipo de dispositivo
        new FTPosLabel(edicionGroup, "Tipo Dispositivo");

        txtTipo = new TipoDispositivoSearchBox( edicionGroup, SWT.NONE, null, tipoDispositivoManager );
        txtTipo.setLayoutData( fillBothGridData );
        
		// 6 - Puerto
		new FTPosLabel(edicionGroup, "Puerto:");
		cmbPuerto = new Combo(edicionGroup, SWT.BORDER);
		cmbPuerto.setLayoutData( fillBothGridData );
		List<String> puertos = new ArrayList<String>();
		puertos.addAll(Arrays.asList(PrinterUtil.getPrintNames()));
		puertos.addAll(Arrays.asList("COM1", "COM2", "COM3", "COM4", 
									 "/dev/ttyS0", "/dev/ttyS1", "/dev/ttyS2", "/dev/ttyS3", "/dev/ttyS4", "/dev/ttyS5", 
									 "/dev/ttyUSB0", "/dev/ttyUSB1", "/dev/ttyUSB2", "/dev/ttyUSB3" ));
		cmbPuerto.setItems(puertos.toArray(new String[0]));
		cmbPuerto.setFont(ApplicationConfigurations.FONT_MEDIUM);
	
		// 7 - Velocidad (baudios)
		new FTPosLabel(edicionGroup, "Velocidad: (baudios)");
		cmbBaudios = new Combo(edicionGroup, SWT.BORDER);
		cmbBaudios.setLayoutData( fillBothGridData );
		List<String> baudios = new ArrayList<String>();
		baudios.addAll(Arrays.asList("9600", "14400", "19200", "28800", "38400", "56000", "57600", "115200"));
		cmbBaudios.setItems(baudios.toArray(new String[0]));
		cmbBaudios.setFont(ApplicationConfigurations.FONT_MEDIUM);
	
		// 8 - Puesto de Venta
		new FTPosLabel(edicionGroup, "Puesto de Venta:");
	    
		txtPuesto = new PuestoVentaSearchBox( edicionGroup, SWT.NONE, null, puestoVentaManager );
		txtPuesto.setLayoutData( fillBothGridData );
	
		// 9 - Importe Máximo para Ticket
		new FTPosLabel(edicionGroup, "Importe Máximo para Ticket:");
		txtMaxTicket = new FTPosFreeText( edicionGroup );
		txtMaxTicket.setLayoutData( fillBothGridData );
	
		// 10 - Importe Máximo para Ticket-Factura
		new FTPosLabel(edicionGroup, "Importe Máximo para Ticket-Factura:");
		txtMaxTicketFactura = new FTPosFreeText( edicionGroup );
		txtMaxTicketFactura.setLayoutData( fillBothGridData );
	
		// 11 - Ajuste Cantidad de Impresiones
		new FTPosLabel(edicionGroup, "Ajuste Cantidad de Impresiones:");
		txtAjusteImpresiones = new FTPosFreeText( edicionGroup );
		txtAjusteImpresiones.setText( Dispositivo.DEFAULT_AJUSTE_DE_IMPRESIONES.toString() );
		txtAjusteImpresiones.setLayoutData( fillBothGridData );
	
		// 12 - Ancho Máximo
		new FTPosLabel(edicionGroup, "Ancho Máximo: (columnas)");
		txtAnchoMaximo = new FTPosFreeText( edicionGroup );
		txtAnchoMaximo.setText( Dispositivo.DEFAULT_ANCHO_MAXIMO.toString() );
		txtAnchoMaximo.setLayoutData( fillBothGridData );
		
		// 13 - Modo Impresion
		new FTPosLabel(edicionGroup, "Modo Impresión:");
		cmbModoImpresion = new Combo(edicionGroup, SWT.BORDER);
		cmbModoImpresion.setLayoutData( fillBothGridData );
		List<String> modos = new ArrayList<String>(Dispositivo.ModoImpresionEnum.values().length);
		for(Dispositivo.ModoImpresionEnum modo : Dispositivo.ModoImpresionEnum.values()) {
			cmbModoImpresion.setData(modo.getDescripcion(), modo.getCodigo());
			modos.add(modo.getDescripcion());
		}
		cmbModoImpresion.setItems(modos.toArray(new String[0]));
		cmbModoImpresion.setFont(ApplicationConfigurations.FONT_MEDIUM);
	
		// 14 - Carpeta de Impresiones
		new FTPosLabel(edicionGroup, "Carpeta Impresiones:");
		txtCarpetaImpresiones = new FTPosFreeText( edicionGroup );
		txtCarpetaImpresiones.setLayoutData( new GridData(GridData.FILL, GridData.FILL, true, false ) );
		txtCarpetaImpresiones.setUpperCase(false);
		Button btnFolder = new Button( edicionGroup, SWT.NONE );
		btnFolder.setLayoutData( new GridData( SWT.NONE, SWT.NONE, false, false ) );
		btnFolder.setText( "..." );
		btnFolder.setFont( ApplicationConfigurations.FONT_MEDIUM );

		btnFolder.addSelectionListener( new SelectionAdapter() {

			public void widgetSelected( SelectionEvent e ) {
				logger.trace( "Presionó '...' para seleccionar carpeta de impresiones" );
				DirectoryDialog directoryDialog = new DirectoryDialog( RCPUtils.getActiveShell() );
				directoryDialog.setFilterPath( txtCarpetaImpresiones.getText() );
				directoryDialog.setMessage( "Seleccione la carpeta donde se guardarán los archivos de impresiones:" );
				directoryDialog.setText( "Carpeta" );
				String selectedDirectory = directoryDialog.open();

				if( StringUtils.isNotBlank( selectedDirectory ) ) {
					txtCarpetaImpresiones.setText(selectedDirectory);
				}
			}
		});
	
		// 15 - Largo de Página
		new FTPosLabel(edicionGroup, "Largo de Página:");
	    
		cmbLongitudPagina = new Combo(edicionGroup, SWT.BORDER);
		cmbLongitudPagina.setLayoutData( fillBothGridData );
		List<String> longitudPagina = new ArrayList<String>();
		longitudPagina.addAll(Arrays.asList("210", "297", "3276", "Variable (calculado)" ));
		cmbLongitudPagina.setItems(longitudPagina.toArray(new String[0]));
		cmbLongitudPagina.setFont(ApplicationConfigurations.FONT_MEDIUM);
        
		// 16 - Margen Izquierdo
		new FTPosLabel(edicionGroup, "Margen Izquierdo: (pixeles)");
		txtMargenIzquierdo = new FTPosFreeText( edicionGroup );
		txtMargenIzquierdo.setLayoutData( fillBothGridData );
	
		// 17 - Filas de Ajuste
		new FTPosLabel(edicionGroup, "Líneas de Ajuste: (filas)");
		txtFilasAjuste = new FTPosFreeText( edicionGroup );
		txtFilasAjuste.setLayoutData( fillBothGridData );

		refresh();
		// Refresca al activarse la vista, salvo durante un guardado
        this.addPartListener(  new PartEventAction( "" ) {
        	
			public void partActivated( IWorkbenchPart part ) {
        		if( savinig == false ) {
        			refresh();
        		}
        	}
        	
		});
	}

	/**
	 * Alternative client form: a group containing a vertical sash whose upper part holds a
	 * scrolled area of labelled client fields with preset values, then two observation fields.
	 * Unlike the other two layouts it adds no part listener and does not call refresh.
	 */
	private void createDialogAreaClientes(Composite parent) {

		boolean requerido = true;

		int anchoSugerido  = 130;
		int altoSugerido  = 30;

		edicionGroup = new Group(parent, SWT.NONE);
		
		Composite compSuperiorPadre = new Composite(edicionGroup, SWT.NONE);
		compSuperiorPadre.setLayout(new FillLayout(SWT.VERTICAL));

		SashForm sashFormTab1 = new SashForm(compSuperiorPadre, SWT.VERTICAL);
		sashFormTab1.setBackground( GUIHelper.COLOR_LIGHT_GRAY );
		sashFormTab1.setToolTipText( "Esta es la voz del sashFormTab1" );
		
		// Cuadro Superior
		Composite compSuperiorControlesYObservaciones = new Composite(sashFormTab1, SWT.NONE);
		GridLayout gl = new GridLayout();
		compSuperiorControlesYObservaciones.setToolTipText( "Esta es la voz del compSuperiorControlesYObservaciones" );
		compSuperiorControlesYObservaciones.setLayout(gl);

		compSuperiorScrollArea = new ScrolledComposite( compSuperiorControlesYObservaciones, SWT.H_SCROLL);
		compSuperiorScrollArea.setLayoutData( new GridData( SWT.FILL, SWT.FILL, true, true ) );

		Composite compSuperior = new Composite( compSuperiorControlesYObservaciones, SWT.NONE);
		compSuperior.setToolTipText( "compSuperior" );
		GridData ld = new GridData(SWT.FILL, SWT.FILL, true, true);
		ld.verticalSpan = 1;
		compSuperior.setLayoutData(ld);

		compSuperiorScrollArea.setContent( compSuperior );

		RowLayout rowLayout = new RowLayout();
		rowLayout.type = SWT.VERTICAL;
		rowLayout.fill = true;

		compSuperior.setLayout( rowLayout );
		compSuperior.setFont( ApplicationConfigurations.FONT_MEDIUM );


		// 0 - Código PEPE:
		new FTPosLabel(compSuperior, "Código PEPE:");
		txtCodigo = new FTPosFreeText( compSuperior );


		// Labels are padded on the left by strFormat; "Código" with width 34 becomes 28 spaces
		// followed by the word.
		inCodigo            = new FTPosFreeText(    compSuperior, strFormat("Código",34), null, true, Integer.valueOf(130));
		inCodigoExterno     = new FTPosFreeText(    compSuperior, strFormat("Código Externo",29), null, false, Integer.valueOf(130));
		inApellido 			= new FTPosFreeText(    compSuperior, strFormat("Apellido",35), null, requerido, Integer.valueOf(130));
		inNombres 			= new FTPosFreeText(    compSuperior, strFormat("Nombre",32), null, requerido, Integer.valueOf(130));

		inNombreCorto 		= new FTPosFreeText(    compSuperior, strFormat("Nombre Corto",28), null, requerido, Integer.valueOf(130));
		inMail = new FTPosFreeText(    compSuperior, strFormat( "Mail", 37 ), null, false, Integer.valueOf(130));


		sitIVA = new FTPosCombo( compSuperior, strFormat( "Situación IVA", 31 ), requerido, 130 );
		sitIVA.setText("CONSUMIDOR FINAL");

		tipoDoc = new FTPosCombo( compSuperior, strFormat( "Tipo Documento", 27 ), false, 130 );
		tipoDoc.setText( "DNI" );

		docText = new FTPosFreeTextFormatted(   compSuperior, strFormat( "Número", 33 ), null, false, new IntegerFormatter("########"), 130);

		inRazonSocial 		= new FTPosFreeText(    compSuperior, strFormat("Razón Social",31), null, false, Integer.valueOf(130));

		inCUIT 				= new FTPosFreeText(    compSuperior, strFormat("CUIT",36), null, false, Integer.valueOf(130));

		sitIIBB 			= new FTPosCombo( compSuperior, 12,  "Situación Ingresos Brutos", true, Integer.valueOf(130));
		sitIIBB.setText( EntidadComercial.SituacionIngresosBrutos.LOCAL.getTexto().toUpperCase() );
		inIIBB 			= new FTPosFreeText(    compSuperior, strFormat("Ingresos Brutos",29), null, false, Integer.valueOf(130));

		fechaNoPercIIBB = new FTPosDateWithLabel( compSuperior, strFormat( "Fecha NO Perc. II.BB.", 25 ), false, 130 );
		inCompraCtaCte      =new FTPosFreeText(    compSuperior, strFormat("Compra con Cta Cte",25), null, false, Integer.valueOf(130));
		inCompraCtaCte.setEnabled(false);

		envioDomicilio = new FTPosCombo( compSuperior, strFormat( "Envío a domicilio", 30 ), true, 130 );
		envioDomicilio.setText("NUNCA");

		trxSuc = new FTPosCombo( compSuperior, "Transferencia a Sucursal", true, Integer.valueOf(130));
		trxSuc.setText("NO APLICA");

		fechaNacimiento = new FTPosDateWithLabel( compSuperior, strFormat( MessagesManager.tra( "@@com.brinovik.ftweb.model.constant.Clientes.fechaNacimiento" ), 26 ), false, 130 );
		sexo = new FTPosCombo( compSuperior, strFormat( "Sexo", 34 ), false, 130 );

		estado = new FTPosCombo( compSuperior, strFormat( "Estado", 34 ), false, 130 );


		compSuperior.setFont( ApplicationConfigurations.FONT_MEDIUM );

		// Both observation fields sit under the scrolled area, outside compSuperior, so the width
		// fit at the end does not count them.
		inObservacion       = new FTPosFreeText( compSuperiorControlesYObservaciones, MessagesManager.tra( "@@ObservacionCliente" ), null, false, null, Integer.valueOf(30));
		inObservacionTicket = new FTPosFreeText( compSuperiorControlesYObservaciones, MessagesManager.tra( "@@com.brinovik.ftpos.ObservacionesEnElTicket" ), null, false, null, Integer.valueOf(30));
		inObservacionTicket.setEnabled(false);

		RowLayout layout = new RowLayout( SWT.VERTICAL );

		layout.marginWidth = 5;
		layout.marginHeight = 5;
		layout.marginLeft = 5;
		layout.marginRight = 5;

		compSuperior.setSize( compSuperiorScrollArea.getSize().x - 20, compSuperiorScrollArea.getSize().y - 20 );

		// Ajusta el ancho al borde derecho del control más lejano
			int maxX = 0;

			// Example: children whose right edges are at 250 and 310 give maxX 310 and a width of
			// 315. The height stays the scroll area's height minus 20, as in the first setSize.
			for( Control c : compSuperior.getChildren() ) {
				int curX = c.getBounds().x + c.getBounds().width;

				if( curX > maxX )	maxX = curX;
			}

			compSuperior.setSize( maxX + 5, compSuperiorScrollArea.getSize().y - 20 );
	}

	/**
	 * The %Ns format pads on the left to at least N characters and never truncates:
	 * strFormat("Mail", 37) is 33 spaces then "Mail", and text longer than N comes back unchanged.
	 * Null or blank text, or a null, zero or negative width, returns the text as given.
	 */
	private String strFormat(String texto, Integer ancho) {
		if( texto != null  &&  StringUtils.isNotBlank( texto )  &&  ancho != null  &&  ancho.intValue() > 0 ) {
			return String.format( "%" + ancho.toString() + "s", texto );
		} else {
			return texto;
		}
	}

	protected boolean hasFooter() {
		return true;
	}

    /**
     * btnInstall and btnStart start with the same label and second argument that refreshButton
     * uses for the not-installed, not-running state.
     */
    protected void createButtonsForButtonBar(Composite parent) {
    	btnNew = createFTPosButton(parent, BUTTON_ID_NEW, "Nuevo", "sIns");
    	btnDelete = createFTPosButton(parent, BUTTON_ID_DELETE, "Eliminar", "sSupr");
    	btnInstall = createFTPosButton(parent, BUTTON_ID_INSTALL, "Instalar", "c5");
    	btnStart = createFTPosButton(parent, BUTTON_ID_START, "Arrancar", "c7");
        btnOk = createFTPosButton(parent, IDialogConstants.OK_ID, "Confirmar", "F10");
        btnCancel = createFTPosButton(parent, IDialogConstants.CANCEL_ID, "Deshacer", "cZ");
    }

    @Override
    protected void buttonPressed(int buttonId) {
    	// The two service ids go to helpers that choose the direction from the current flags.
    	// Every other id, including OK and cancel, is passed to the base class.
    	switch(buttonId) {
	    	case BUTTON_ID_NEW:
				logger.trace("Presionó NUEVO motor");
	    		newMotor();
	    		break;
	    	case BUTTON_ID_DELETE:
				logger.trace("Presionó ELIMINAR motor");
	    		delete();
	    		break;
	    	case BUTTON_ID_INSTALL:
				logger.trace("Presionó INSTALAR/DESINSTALAR servicio del motor");
	    		install();
	    		break;
	    	case BUTTON_ID_START:
				logger.trace("Presionó ARRANCAR/DETENER servicio del motor");
	    		start();
	    		break;
	    	default:
	    		super.buttonPressed(buttonId);
    	}
    }

    /**
     * Clearing dispositivoRow makes the next getDispositivoRow build a new row and Dispositivo
     * instead of changing the loaded one. The defaults 9600, 10000, 50000, 0, 5 and 3276 pass
     * SAVE's checks. The code, external code, both names, port, type and post are left empty for
     * the user to fill.
     */
    private void newDispositivo() {
    	dispositivoRow = null;
		edicionGroup.setText("Nuevo");
		txtCodigo.setText("");
		txtCodigoExterno.setText("");
		txtNombreCorto.setText( "" );
		txtNombre.setText("");
		cmbPuerto.setText("");
		cmbBaudios.setText("9600");
		txtTipo.clearSelection();
		txtPuesto.clearSelection();
		txtMaxTicket.setText("10000");
		txtMaxTicketFactura.setText("50000");
		txtAjusteImpresiones.setText(Dispositivo.DEFAULT_AJUSTE_DE_IMPRESIONES.toString());
		txtAnchoMaximo.setText(Dispositivo.DEFAULT_ANCHO_MAXIMO.toString());
		cmbModoImpresion.setText(Dispositivo.ModoImpresionEnum.IMPRIMIR.getDescripcion());
		txtCarpetaImpresiones.setText("");
		txtMargenIzquierdo.setText("0");
		txtFilasAjuste.setText("5");
		cmbLongitudPagina.setText("3276");
		txtCodigo.setFocus();
	}

    /**
     * Forgets the row even when the form was never built, then blanks every field and the group
     * title. A form in this state fails SAVE's checks until it is filled again.
     */
    public void clearDispositivo() {
        dispositivoRow = null;

		if( edicionGroup == null ) return;

		edicionGroup.setText("");
		txtCodigo.setText("");
		txtCodigoExterno.setText("");
		txtNombreCorto.setText( "" );
		txtNombre.setText("");
		cmbPuerto.setText("");
		cmbBaudios.setText("");
		txtTipo.clearSelection();
		txtPuesto.clearSelection();
		txtMaxTicket.setText("");
		txtMaxTicketFactura.setText("");
		txtAjusteImpresiones.setText("");
		txtAnchoMaximo.setText("");
		cmbModoImpresion.setText("");
		txtCarpetaImpresiones.setText("");
		txtMargenIzquierdo.setText("");
		txtFilasAjuste.setText("");
		cmbLongitudPagina.setText("");
    }

	private void newMotor() {
		Actions.NEW.execute(this);
	}
	
	private void delete() {
		Actions.DELETE.execute(this);
	}
	
	/**
	 * One button serves both directions: isInstalled chooses UNINSTALL or INSTALL, and the chosen
	 * action checks the state again before acting.
	 */
	private void install() {
		if(isInstalled) {
			Actions.UNINSTALL.execute(this);
		} else {
			Actions.INSTALL.execute(this);
		}
	}
	
	/**
	 * Same pattern as install, driven by isRunning.
	 */
	private void start() {
		if(isRunning) {
			Actions.STOP.execute(this);
		} else {
			Actions.START.execute(this);
		}
	}

	/**
	 * Disables only the service buttons; the record buttons keep their state. Returns early before
	 * the buttons exist, using btnInstall as the sign for all of them.
	 */
	public void disableButton() {
		if(btnInstall == null) return;

		btnInstall.setEnabled(false);
		btnStart.setEnabled(false);
	}
	
	/**
	 * Locks every footer button, which also makes SAVE and DELETE do nothing until enableButton
	 * runs.
	 */
	public void disableAllButton() {
		if(btnInstall == null) return;

		btnInstall.setEnabled(false);
		btnStart.setEnabled(false);
		btnNew.setEnabled(false);
		btnOk.setEnabled(false);
		btnDelete.setEnabled(false);
		btnCancel.setEnabled(false);
	}
  	
	/**
	 * Re-enables the record buttons only. Install and start come back through refreshButton, which
	 * always enables btnInstall and enables btnStart only when installed.
	 */
	public void enableButton() {
		if(btnInstall == null) return;

		btnNew.setEnabled(true);
		btnOk.setEnabled(true);
		btnDelete.setEnabled(true);
		btnCancel.setEnabled(true);
	}

	/**
	 * Example: installed and not running gives "Desinstalar" and "Arrancar" with both buttons
	 * enabled. Not installed gives "Instalar" and a disabled start button. When the buttons do not
	 * exist yet, the flags are not stored either.
	 */
	public void refreshButton(boolean isInstalled, boolean isRunning) {
			if(btnInstall == null) return;

		this.isInstalled = isInstalled;
		this.isRunning = isRunning;
		btnInstall.setEnabled(true);
		btnStart.setEnabled(isInstalled);
		btnInstall.setText(isInstalled ? "Desinstalar" : "Instalar", isInstalled ? "c6" : "c5");
		btnStart.setText(isRunning ? "Detener" : "Arrancar", isRunning ? "c8" : "c7");
	}

	public void setDispositivoRow(DispositivoRow dispositivoRow) {

		// Leaves the form untouched when it is not built yet (txtNombre null) or the row's name is
		// "***", printing a note to standard output.
		if( txtNombre==null  ||  "***".equals(dispositivoRow.getNombre()) ) {
			System.out.println("Dispositivo no inicializado");
			return;
		}

		// A row whose estado id equals Estado.INACTIVO is ignored, so the previously loaded row
		// and fields stay.
		if( dispositivoRow.getSource().getEstado() != null  &&  dispositivoRow.getSource().getEstado().getId().equals( Estado.INACTIVO ) )
			return;

		this.dispositivoRow = dispositivoRow;
		Dispositivo dispositivo = dispositivoRow.getSource();
		edicionGroup.setText("Edición (" + dispositivo.getId() + ")");
		txtCodigo.setText(dispositivo.getCodigo());
		txtCodigoExterno.setText(dispositivo.getCodigoExterno());
		// A null short name is shown as empty text.
		txtNombreCorto.setText( dispositivo.getNombreCorto() == null ? "" : dispositivo.getNombreCorto() );
		txtNombre.setText(dispositivo.getNombre());
		cmbPuerto.setText(dispositivo.getPuerto());
		cmbBaudios.setText(dispositivo.getBaudios());
		txtTipo.setValue(dispositivo.getTipoDispositivo());
		txtPuesto.setValue((PuestoVentaThin) dispositivo.getPuestoVenta());
		txtMaxTicket.setText(dispositivo.getImporteMaxTicket().toString());
		txtMaxTicketFactura.setText(dispositivo.getImporteMaxTicketFactura().toString());
		txtAjusteImpresiones.setText(dispositivo.getAjusteImpresiones().toString());
		txtAnchoMaximo.setText(dispositivo.getAnchoMaximo().toString());
		cmbModoImpresion.setText(dispositivo.getModoImpresionEnum().getDescripcion());
		txtCarpetaImpresiones.setText(dispositivo.getCarpetaImpresiones());
		txtMargenIzquierdo.setText(dispositivo.getMargenIzquierdo().toString());
		txtFilasAjuste.setText(dispositivo.getFilasAjuste().toString());
		cmbLongitudPagina.setText(dispositivo.getLongitudPagina());
	}

	/**
	 * Writes every field into the loaded Dispositivo, or into a new one when there is no row or
	 * the row has no source, then sets it back on the row. The conversions below throw
	 * NumberFormatException on text that SAVE's checks reject, so call this only after those
	 * checks have passed.
	 */
	public DispositivoRow getDispositivoRow() {
		Dispositivo dispositivo = null;
		if(dispositivoRow == null) {
			dispositivoRow = new DispositivoRow(null);
			dispositivo = new Dispositivo();
		} else {
			dispositivo = dispositivoRow.getSource() == null ? new Dispositivo() : dispositivoRow.getSource(); 
		}
		dispositivo.setCodigo(txtCodigo.getText());
		dispositivo.setCodigoExterno(txtCodigoExterno.getText());
		dispositivo.setNombre(txtNombre.getText());

		dispositivo.setNombreCorto( txtNombreCorto.getText() );

		dispositivo.setPuerto(cmbPuerto.getText());
		dispositivo.setBaudios(cmbBaudios.getText());
		dispositivo.setTipoDispositivo(txtTipo.getValue().getTipo());
		dispositivo.setPuestoVenta(txtPuesto.getValue().getPuestoVenta());
		// Same BigDecimal parse as the second step of esNumerico, so an amount that passed
		// validation converts here.
		dispositivo.setImporteMaxTicket(new BigDecimal(txtMaxTicket.getText()));
		dispositivo.setImporteMaxTicketFactura(new BigDecimal(txtMaxTicketFactura.getText()));
		// new Short parses like Short.parseShort in esNumericoEntero, so "-3" or "80" that passed
		// validation convert here and "40000" could not have reached this line through SAVE.
		dispositivo.setAjusteImpresiones(new Short(txtAjusteImpresiones.getText()));
		dispositivo.setAnchoMaximo(new Short(txtAnchoMaximo.getText()));
		// Looks up the code under the shown description, using the keys stored when the combo was
		// built. Typed text that matches no description gives null.
		dispositivo.setModoImpresion((Short) cmbModoImpresion.getData(cmbModoImpresion.getText()));
		dispositivo.setCarpetaImpresiones(txtCarpetaImpresiones.getText());
		dispositivo.setMargenIzquierdo(new Short(txtMargenIzquierdo.getText()));
		dispositivo.setFilasAjuste(new Short(txtFilasAjuste.getText()));
		dispositivo.setLongitudPagina(cmbLongitudPagina.getText());
		dispositivoRow.setSource(dispositivo);
		return dispositivoRow;
	}

	@Override
	@Deprecated
	public void fireToolbarEvent(String buttonName) {
		// Toolbar names map onto the footer helpers. "install" and "uninstall" both go to
		// install(), which picks the direction from isInstalled; "start" and "stop" work the same
		// way with isRunning. Any other name is ignored.
		if( buttonName.equals("new") ) {
			newMotor();
		} else if( buttonName.equals("delete") ) {
			delete();
		} else if(buttonName.equals("install")) {
			install();
		} else if(buttonName.equals("uninstall")) {
			install();
		} else if(buttonName.equals("start")) {
			start();
		} else if(buttonName.equals("stop")) {
			start();
		}
	}
	

	/**
	 * Two checks: every character must be a digit, comma or period, and then BigDecimal must parse
	 * the text. "10000" and "12.5" pass; "10,5" passes the first check and fails the second; "-5"
	 * and "1e3" fail the first, so amounts can be neither negative nor in exponent form.
	 */
	private boolean esNumerico( String string ) {
		if(string == null)
			return false;
		if(string.length() == 0)
			return false;
		if(isNumeric( string )) {
			try {
				new BigDecimal( string );
				return true;
			} catch (NumberFormatException e) {
				return false;
			}
		}
		return false;
	}
	
	
	/**
	 * Checks one character at a time against the allowed set. An empty string passes, which is why
	 * esNumerico rejects empty text before calling it.
	 */
	private boolean isNumeric(String string) {
		String numeros = "1234567890,.";
		for(int i = 0; i < string.length(); i++)
		{
			String car = string.substring(i,i+1);
			if(!numeros.contains(car))
			{
				return false;
			}
		}
		return true;
	}
	
	

	/**
	 * Short.parseShort accepts whole numbers from -32768 to 32767 with an optional sign, so
	 * "40000" and "1.5" fail. With permiteNegativos false, "-3" fails and "0" passes.
	 */
	private boolean esNumericoEntero( String string, Boolean permiteNegativos ) {
		if(string == null)
			return false;
		if(string.length() == 0)
			return false;
		try {
			Short val = Short.parseShort( string );
			if(permiteNegativos)
				return true;
			else
			{
				if(val >= 0)
					return true;
				else
					return false;
			}
		} catch (NumberFormatException e) {
			return false;
		}
	}
	

	protected void okPressed() {
		onConfirm();
	}
 
	/**
	 * Confirm goes through SAVE's guard and field checks, then the change check and question in
	 * executeAction.
	 */
	public void onConfirm() {
		logger.trace("Presionó CONFIRMAR en instalación de motor");
			Actions.SAVE.execute(this);
	}
 
    protected void cancelPressed() {
		onCancel();
	}
	 
	/**
	 * Undo asks no question: it runs REFRESH, which calls every listener's refresh directly.
	 */
	public void onCancel() {
	    logger.trace("Presionó DESHACER en instalación de motor");
		refresh();
	}


	protected void refresh() {
		Actions.REFRESH.execute(this);
	}

	/**
	 * The list allows duplicates, so a listener added twice is called twice per action; remove
	 * takes out one occurrence.
	 */
	public void addActionEventListener(InstalacionActionListener listener) {
		this.actionListeners.add(listener);
	}
	
	public void removeActionEventListener(InstalacionActionListener listener) {
		this.actionListeners.remove(listener);
	}

	public IPuestoVentaManager getPuestoVentaManager() {
		return puestoVentaManager;
	}

	public void setPuestoVentaManager(IPuestoVentaManager puestoVentaManager) {
		this.puestoVentaManager = puestoVentaManager;
	}

	public ITipoBasicManager<com.brinovik.ftweb.spool.TipoDispositivo> getTipoDispositivoManager() {
		return tipoDispositivoManager;
	}

	public void setTipoDispositivoManager(
			ITipoBasicManager<com.brinovik.ftweb.spool.TipoDispositivo> tipoDispositivoManager) {
		this.tipoDispositivoManager = tipoDispositivoManager;
	}

	/**
	 * Ignores its argument; getId keeps returning ID.
	 */
	public void setId(String id) {
	}

	public String getId() {
		return ID;
	}
}
