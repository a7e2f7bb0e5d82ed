/*
 * Builds an SWT editing form for one print-engine device record, with its port, speed, type, sales
 * point, amount limits and layout values. The form is wired to a row of buttons that create,
 * delete, install/uninstall, start/stop, save and undo. Each button press goes through the Actions
 * enum. Actions checks the view's button state and the isInstalled/isRunning flags, may ask for
 * confirmation, and then forwards the command to every registered InstalacionActionListener.
 * Listeners push data back through setDispositivoRow and refreshButton and read the edited values
 * through getDispositivoRow. The view runs with or without its managers: main/run opens it
 * standalone with plain text fields in place of the search boxes.
 */
package com.brinovik.ftpos.plugin.spool.views;

import com.brinovik.ftpos.commons.PrinterUtil;
import com.brinovik.ftpos.commons.RCPUtils;
import com.brinovik.ftpos.commons.config.ApplicationConfigurations;
import com.brinovik.ftpos.commons.controls.FTPosButton;
import com.brinovik.ftpos.commons.controls.FTPosCombo;
import com.brinovik.ftpos.commons.controls.FTPosFreeText;
import com.brinovik.ftpos.commons.controls.FTPosLabel;
import com.brinovik.ftpos.commons.dialog.OptionDialog;
import com.brinovik.ftpos.commons.notifier.NotificationType;
import com.brinovik.ftpos.commons.notifier.NotifierDialog;
import com.brinovik.ftpos.commons.search.puestoventa.PuestoVentaSearchBox;
import com.brinovik.ftpos.commons.search.tipo.TipoBasicSearchGridRow;
import com.brinovik.ftpos.commons.search.tipodispositivo.TipoDispositivoSearchBox;
import com.brinovik.ftpos.commons.views.ControlledView;
import com.brinovik.ftpos.gestion.entidad.sucursal.modelo.PuestoVentaThin;
import com.brinovik.ftpos.gestion.manager.IPuestoVentaManager;
import com.brinovik.ftpos.plugin.spool.controls.ControlChange;
import com.brinovik.ftpos.plugin.spool.controls.IToolbarListener;
import com.brinovik.ftpos.plugin.spool.listener.InstalacionActionListener;
import com.brinovik.ftweb.domain.gestion.ITipoBasicManager;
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
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.actions.PartEventAction;

/**
 * Holds no device logic of its own. Every command ends in InstalacionActionListener callbacks, and
 * the form only mirrors the Dispositivo held in dispositivoRow.
 */
public class InstalacionView extends ControlledView<InstalacionView> implements IToolbarListener {
	private boolean esTest = false; // TESTEO DE LA VISTA. Se activa desde run() para probar la vista sin dependencias
	
	public static final String ID = "com.brinovik.ftpos.plugin.spool.views.instalacionview";
	protected static final Logger logger = Logger.getLogger(InstalacionView.class);

	/**
	 * The six buttons stay null until createButtonsForButtonBar runs. btnInstall is the field
	 * every public button method null-checks to tell whether the view was built.
	 */
	private FTPosButton btnInstall;
	private FTPosButton btnStart;
	private FTPosButton btnNew;
	private FTPosButton btnCancel;
	private FTPosButton btnOk;
	private FTPosButton btnDelete;
	/**
	 * Custom button ids that buttonPressed routes to local handlers. They must not collide with
	 * the IDialogConstants ids used for Confirmar and Deshacer.
	 */
	private static final int BUTTON_ID_NEW = 100;
	private static final int BUTTON_ID_DELETE = 101;
	private static final int BUTTON_ID_INSTALL = 102;
	private static final int BUTTON_ID_START = 103;

	/**
	 * Set only through refreshButton. They decide whether Instalar/Arrancar act as install/start
	 * or uninstall/stop, and they gate DELETE.
	 */
	private boolean isInstalled;
	private boolean isRunning;
	
	/**
	 * Static, so it is shared by every instance. While it is true, the part-activation listener
	 * does not reload the form, so a reload cannot overwrite the fields during the change check
	 * and confirmation of a save or delete.
	 */
	private static boolean savinig = false;
	
	private Group edicionGroup;
	private FTPosFreeText txtNombre;
	private FTPosFreeText txtNombreCorto;
	private FTPosFreeText txtCodigo;
	private FTPosFreeText txtCodigoExterno;
	private FTPosCombo cmbPuertoNew;
	private FTPosCombo cmbModoImpresionNew;
	private FTPosCombo cmbBaudiosNew;
	private FTPosCombo cmbLongitudPaginaNew;
	private TipoDispositivoSearchBox txtTipo;
	private PuestoVentaSearchBox txtPuesto;
	private FTPosFreeText txtMaxTicket;
	private FTPosFreeText txtMaxTicketFactura;
	private FTPosFreeText txtAjusteImpresiones;
	private FTPosFreeText txtAnchoMaximo;
	private FTPosFreeText txtCarpetaImpresiones;
	private FTPosFreeText txtMargenIzquierdo;
	private FTPosFreeText txtFilasAjuste;

	/**
	 * Copy-on-write list, so a listener can add or remove listeners while executeAction is
	 * iterating without causing a ConcurrentModificationException.
	 */
	private final List<InstalacionActionListener> actionListeners = new CopyOnWriteArrayList<InstalacionActionListener>();
	
	private IPuestoVentaManager puestoVentaManager;
	private ITipoBasicManager<TipoDispositivo> tipoDispositivoManager;

	/**
	 * Null means the form holds a new, unsaved device. getDispositivoRow then creates a fresh row
	 * and a fresh Dispositivo.
	 */
	private DispositivoRow dispositivoRow;
	
	/**
	 * Builds the form, then the buttons, then loads data through refresh. The controls must exist
	 * before refresh, because the listeners it triggers call setDispositivoRow and refreshButton,
	 * which skip their work while the controls are null.
	 */
	public void create(Composite parent) {
		try {
			parent.setLayout(new GridLayout(0, false));
			
			edicionGroup = new Group(parent, SWT.NONE);
			edicionGroup.setText("Motor");
			edicionGroup.setLayout(new GridLayout(1, false));
			GridData firstData = new GridData(SWT.FILL, SWT.FILL, true, true, 6, 1);
			firstData.heightHint = 400;
			edicionGroup.setLayoutData(firstData);

			ScrolledComposite firstScroll = new ScrolledComposite(edicionGroup,
					SWT.H_SCROLL | SWT.V_SCROLL);
			firstScroll.setLayout(new GridLayout(1, false));
			firstScroll.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

			Composite firstContent = new Composite(firstScroll, SWT.NONE);
			GridLayout gl = new GridLayout(1, false);
			gl.verticalSpacing = 8;
			gl.marginLeft=20;
			firstContent.setLayout(gl);
			GridData gd = new GridData(GridData.FILL, GridData.FILL, true, true);
			firstContent.setLayoutData(gd);

			final Composite view = firstContent;
			createControlesConfiguracion(view);

			firstScroll.setContent(view);
			firstScroll.setExpandHorizontal(true);
			firstScroll.setExpandVertical(true);

			// The content's natural height is measured once the fields exist and becomes the
			// scroll minimum together with a fixed 700-pixel width. A smaller window then shows
			// scrollbars instead of squeezing the fields.
			Point size = view.computeSize(-1, -1);
			int vertical = size.y ;
			firstScroll.setMinSize(new Point(700, vertical));

			createButtonsForButtonBar(parent);

			refresh();

			// Reloads the form each time the view is activated, unless a save or delete is in
			// progress.
			addPartListener(new PartEventAction("") {
				public void partActivated(IWorkbenchPart part) {
					if (!savinig) InstalacionView.this.refresh();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Lays out the fields top to bottom in display order. In test mode the type and sales-point
	 * rows are plain text fields, so txtTipo and txtPuesto stay null and any code that touches
	 * them fails in that mode.
	 */
	private void createControlesConfiguracion(Composite edicionGroup) {
		boolean requerido = true;
		int anchoSugeridoLabel = 180;
		int anchoSugeridoText = 170;
		int anchoCombos = 50;
				
		txtCodigo = new FTPosFreeText(edicionGroup, " Código",
				null, !requerido, anchoSugeridoLabel, null, null, anchoSugeridoText);

		txtCodigoExterno = new FTPosFreeText(edicionGroup, " Código Externo",
				null, !requerido, anchoSugeridoLabel, null, null, anchoSugeridoText);

		txtNombreCorto = new FTPosFreeText(edicionGroup, " Nombre Corto",
				null, !requerido, anchoSugeridoLabel, null, null, anchoSugeridoText);

		txtNombre = new FTPosFreeText(edicionGroup, " Nombre",
				null, !requerido, anchoSugeridoLabel, null, null, anchoSugeridoText);
		
		// If building the type search box throws, the exception is caught here and the remaining
		// fields are still created.
		try {
			if (esTest){
				new FTPosFreeText(edicionGroup, " Tipo Disp.Test",
						null, !requerido, anchoSugeridoLabel, null, null, anchoSugeridoText);
			} else {
				// Tipo de Dispositivo
				Composite grupoTipoDisp = new Composite(edicionGroup, 0);
				grupoTipoDisp.setLayout(new GridLayout(2, false));
				
				new FTPosLabel(grupoTipoDisp, "Tipo de Dispositivo                            ", SWT.RIGHT );
				txtTipo = new TipoDispositivoSearchBox(grupoTipoDisp, 0, null, tipoDispositivoManager);
			}

		} catch (Exception e1) {
		}
		
		cmbBaudiosNew = new FTPosCombo(edicionGroup, " Velocidad: (baudios)", !requerido, anchoSugeridoLabel);
		cmbBaudiosNew.setFont(ApplicationConfigurations.FONT_MEDIUM);
		completarBaudios(cmbBaudiosNew, anchoCombos);

		// Completar puertos para COM y para impresoras USB
		cmbPuertoNew = new FTPosCombo(edicionGroup, SWT.DROP_DOWN, " Puerto", !requerido, anchoSugeridoLabel);
		cmbPuertoNew.setUpperCase(false);
		cmbPuertoNew.setFont(ApplicationConfigurations.FONT_MEDIUM);
		completarPuertos(cmbPuertoNew, anchoCombos);

		try {
			if (esTest) {
				new FTPosFreeText(edicionGroup, " Puesto Vta.Test",
						null, !requerido, anchoSugeridoLabel, null, null, anchoSugeridoText);
			} else {
				// Puesto de Venta
				Composite grupoPuestos = new Composite(edicionGroup, 0);
				grupoPuestos.setLayout(new GridLayout(2, false));
				
				new FTPosLabel(grupoPuestos, "Puesto de Venta                                ", SWT.RIGHT );
				txtPuesto = new PuestoVentaSearchBox(grupoPuestos, 0, null, puestoVentaManager);
			}
		} catch (Exception e1) {
		}

		txtMaxTicket = new FTPosFreeText(edicionGroup, " Importe Máximo para Tícket", null, !requerido, anchoSugeridoLabel, null, null, anchoSugeridoText);
		txtMaxTicketFactura = new FTPosFreeText(edicionGroup, " Importe Máximo Tícket-Factura", null, !requerido, anchoSugeridoLabel, null, null, anchoSugeridoText);
		txtAjusteImpresiones = new FTPosFreeText(edicionGroup, " Ajuste Cantidad de Impresiones", null, !requerido, anchoSugeridoLabel, null, null, anchoSugeridoText);
		txtAnchoMaximo = new FTPosFreeText(edicionGroup, " Ancho Máximo: (columnas)", null, !requerido, anchoSugeridoLabel, null, null, anchoSugeridoText);
		txtMargenIzquierdo = new FTPosFreeText(edicionGroup, " Margen Izquierdo: (pixeles)", null, !requerido, anchoSugeridoLabel, null, null, anchoSugeridoText);
		txtFilasAjuste = new FTPosFreeText(edicionGroup, " Líneas de Ajuste: (filas)", null, !requerido, anchoSugeridoLabel, null, null, anchoSugeridoText);

		cmbLongitudPaginaNew = new FTPosCombo(edicionGroup, " Largo de Página", !requerido, anchoSugeridoLabel);
		cmbLongitudPaginaNew.setFont(ApplicationConfigurations.FONT_MEDIUM);
		completarLongitudPagina(cmbLongitudPaginaNew, anchoCombos);
		
		cmbModoImpresionNew = new FTPosCombo(edicionGroup, " Modo Impresión", !requerido, anchoSugeridoLabel);
		cmbModoImpresionNew.setFont(ApplicationConfigurations.FONT_MEDIUM);
		cmbModoImpresionNew.setUpperCase(true);
		completarModoImpresion(cmbModoImpresionNew, anchoCombos);
		
		Composite grupoCarpetas = new Composite(edicionGroup, 0);
		grupoCarpetas.setLayout(new GridLayout(3, false));

		new FTPosLabel(grupoCarpetas, "Carpeta de Impresiones           ");
		
		Button btnFolder = new Button(grupoCarpetas, 0);
		btnFolder.setLayoutData(new GridData(0, 0, false, false));
		btnFolder.setText("...");
		btnFolder.setAlignment(SWT.RIGHT);
		btnFolder.setFont(ApplicationConfigurations.FONT_MEDIUM);
		// The listener reads txtCarpetaImpresiones, which is created only after this button. That
		// works because the listener runs only on a click, after construction has finished.
		btnFolder.addSelectionListener(new SelectionAdapter() {
			
			public void widgetSelected(SelectionEvent e) {
				logger.trace("Presionó '...' para seleccionar carpeta de impresiones");
				
				// Create the dialog to select a folder
				DirectoryDialog directoryDialog = new DirectoryDialog(RCPUtils.getActiveShell());
				directoryDialog.setFilterPath(txtCarpetaImpresiones.getText());
				directoryDialog.setMessage(
						"Seleccione la carpeta donde se guardarán los archivos de impresiones:");
				directoryDialog.setText("Carpeta");

				// Opens the dialog box and returns the selected folder
				String selectedDirectory = directoryDialog.open();
				// DirectoryDialog.open returns null on cancel. The blank check keeps the previous
				// folder in that case.
				if (StringUtils.isNotBlank(selectedDirectory)){
					txtCarpetaImpresiones.setText(selectedDirectory);
				}
			}
		});

		// Placed in the third column of grupoCarpetas, after the label and the "..." button. It
		// gets extra width and grabs horizontal space so long paths stay visible.
		txtCarpetaImpresiones = new FTPosFreeText(grupoCarpetas, null,
				null, !requerido, anchoSugeridoLabel, null, null, anchoSugeridoText + 58);
		txtCarpetaImpresiones.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		txtCarpetaImpresiones.setUpperCase(false);
	}

	protected boolean hasFooter() {
		return false;
	}

	protected void createButtonsForButtonBar(final Composite parent) {
		
		btnNew = createFTPosButton(parent, BUTTON_ID_NEW, "Nuevo", "sIns");
		btnDelete = createFTPosButton(parent, BUTTON_ID_DELETE, "Eliminar", "sSupr");
		btnInstall = createFTPosButton(parent, BUTTON_ID_INSTALL, "Instalar", "c5");
		btnStart = createFTPosButton(parent, BUTTON_ID_START, "Arrancar", "c7");
		btnOk = createFTPosButton(parent, IDialogConstants.OK_ID, "Confirmar", "F10");
		btnCancel = createFTPosButton(parent, IDialogConstants.CANCEL_ID, "Deshacer", "cZ");
	}


	@Override
	protected void buttonPressed(int buttonId) {
		// Only the four custom ids are handled here. Confirmar and Deshacer use IDialogConstants
		// ids and fall to the default branch, which hands them to the superclass.
		switch (buttonId) {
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
			break;
		}
	}

	/**
	 * Reached only through Actions.NEW. Clearing dispositivoRow makes the next getDispositivoRow
	 * build a new Dispositivo instead of editing the last one loaded. The text fields are then
	 * filled with starting values that pass the SAVE numeric checks.
	 */
	private void newDispositivo() {
		dispositivoRow = null;

		edicionGroup.setText("Nuevo");
		
		txtCodigo.setText("");
		txtCodigoExterno.setText("");
		txtNombreCorto.setText("");
		txtNombre.setText("");
		cmbPuertoNew.setText("");
		cmbBaudiosNew.setText("9600".toString());
		
		txtTipo.clearSelection();
		txtPuesto.clearSelection();
			
		txtMaxTicket.setText("100000");
		txtMaxTicketFactura.setText("500000");
		txtAjusteImpresiones.setText(Dispositivo.DEFAULT_AJUSTE_DE_IMPRESIONES.toString());
		txtAnchoMaximo.setText(Dispositivo.DEFAULT_ANCHO_MAXIMO.toString());
		cmbModoImpresionNew.setText(Dispositivo.ModoImpresionEnum.IMPRIMIR.getDescripcion());
		
		txtCarpetaImpresiones.setText("");
		txtMargenIzquierdo.setText("0");
		txtFilasAjuste.setText("5");
		
		cmbLongitudPaginaNew.setText("3276");
		txtCodigo.setFocus();
		
	}
	
	/**
	 * Unlike newDispositivo, this blanks every field. A save right after it fails validation until
	 * the user fills the form in.
	 */
	public void clearDispositivo(){
		dispositivoRow = null;
		
		// Listeners can call this before create has run. The field null check stands in for "view
		// not built".
		if (edicionGroup == null) {
			return;
		}
		
		edicionGroup.setText("");
		
		txtCodigo.setText("");
		txtCodigoExterno.setText("");
		txtNombreCorto.setText("");
		txtNombre.setText("");
		cmbPuertoNew.setText("");
		cmbBaudiosNew.setText("");
		
		txtTipo.clearSelection();
		txtPuesto.clearSelection();
				
		txtMaxTicket.setText("");
		txtMaxTicketFactura.setText("");
		txtAjusteImpresiones.setText("");
		txtAnchoMaximo.setText("");
		cmbModoImpresionNew.setText("");

		txtCarpetaImpresiones.setText("");
		txtMargenIzquierdo.setText("");
		txtFilasAjuste.setText("");

		cmbLongitudPaginaNew.setText("");
	}

	/**
	 * newMotor, delete, install and start hold no logic. Each one picks an Actions constant, and
	 * that constant does the checking.
	 */
	private void newMotor() {
		Actions.NEW.execute(this);
	}

	private void delete() {
		Actions.DELETE.execute(this);
	}

	/**
	 * One button toggles. With isInstalled true the press means uninstall, otherwise install.
	 */
	private void install() {
		if (isInstalled) {
			Actions.UNINSTALL.execute(this);
		} else {
			Actions.INSTALL.execute(this);
		}
	}

	private void start() {
		if (isRunning) {
			Actions.STOP.execute(this);
		} else {
			Actions.START.execute(this);
		}
	}

	/**
	 * Disables only the service buttons. The edit buttons keep their state.
	 */
	public void disableButton() {
		if (btnInstall == null) {
			return;
		}

		btnInstall.setEnabled(false);
		btnStart.setEnabled(false);
	}

	public void disableAllButton() {
		if (btnInstall == null) {
			return;
		}
		btnInstall.setEnabled(false);
		btnStart.setEnabled(false);
		btnNew.setEnabled(false);
		btnOk.setEnabled(false);
		btnDelete.setEnabled(false);
		btnCancel.setEnabled(false);
		
	}
	
	/**
	 * Leaves Instalar and Arrancar alone. Those are re-enabled only through refreshButton.
	 */
	public void enableButton() {
		if (btnInstall == null) {
			return;
		}
		btnNew.setEnabled(true);
		btnOk.setEnabled(true);
		btnDelete.setEnabled(true);
		btnCancel.setEnabled(true);
	}
	
	/**
	 * Stores the service state that install, start and DELETE later read. Arrancar is enabled only
	 * when the service is installed. Each label, with its shortcut string, flips to the reverse
	 * command; for example, installed and running shows Desinstalar and Detener.
	 */
	public void refreshButton(boolean isInstalled, boolean isRunning) {
		if (btnInstall == null) {
			return;
		}

		this.isInstalled = isInstalled;
		this.isRunning = isRunning;

		btnInstall.setEnabled(true);
		btnStart.setEnabled(isInstalled);
		btnInstall.setText(isInstalled ? "Desinstalar" : "Instalar", isInstalled ? "c6" : "c5");
		btnStart.setText(isRunning ? "Detener" : "Arrancar", isRunning ? "c8" : "c7");
	}

	public void setDispositivoRow(DispositivoRow dispositivoRow) {
		// Two cases are ignored: the form has not been created, or the row's name is "***". In
		// both, the current contents stay as they are.
		if (txtNombre == null || "***".equals(dispositivoRow.getNombre())){
			System.out.println("Dispositivo no inicializado");
			return; // View no creada
		}
		
		// Rows in the INACTIVO state are not loaded, and dispositivoRow keeps its previous value.
		if ((dispositivoRow.getSource().getEstado() != null)
				&& (dispositivoRow.getSource().getEstado().getId().equals(Estado.INACTIVO))){
			return; // Inactivo
		}

		this.dispositivoRow = dispositivoRow;
		Dispositivo dispositivo = dispositivoRow.getSource();

		edicionGroup.setText("Edición (" + dispositivo.getId() + ")");

		txtCodigoExterno.setText(dispositivo.getCodigoExterno());
		txtNombreCorto.setText(dispositivo.getNombreCorto()==null ? "" : dispositivo.getNombreCorto());
		txtCodigo.setText(dispositivo.getCodigo());
		txtNombre.setText(dispositivo.getNombre());
		cmbBaudiosNew.setText(dispositivo.getBaudios());
	
		cmbPuertoNew.setText(dispositivo.getPuerto());
		
		txtTipo.setValue(dispositivo.getTipoDispositivo());
		txtPuesto.setValue((PuestoVentaThin) dispositivo.getPuestoVenta());
		
		// The amounts are shown without their decimal part through importe. Several getters here
		// are dereferenced directly, so a null amount, short value or print mode throws.
		txtMaxTicket.setText( importe(dispositivo.getImporteMaxTicket().toString()) );
		txtMaxTicketFactura.setText( importe(dispositivo.getImporteMaxTicketFactura().toString()) );
		
		txtAjusteImpresiones.setText(dispositivo.getAjusteImpresiones().toString());
		txtAnchoMaximo.setText(dispositivo.getAnchoMaximo().toString());
		cmbModoImpresionNew.setText(dispositivo.getModoImpresionEnum().getDescripcion());
		txtCarpetaImpresiones.setText(dispositivo.getCarpetaImpresiones()==null ? "" : dispositivo.getCarpetaImpresiones());
		txtMargenIzquierdo.setText(dispositivo.getMargenIzquierdo().toString());
		txtFilasAjuste.setText(dispositivo.getFilasAjuste().toString());
		cmbLongitudPaginaNew.setText(dispositivo.getLongitudPagina());
	}
	

	/**
	 * Cuts the text at the first dot, so "100000.00" becomes "100000". A dot at index 0, as in
	 * ".5", is left unchanged, and text with no dot comes back as given.
	 */
	private String importe(String importe) {
		if ((importe != null) && importe.contains(".")){
			int pos = importe.indexOf(".");
			if (pos > 0){
				importe = importe.substring(0, pos);
			}
		}
		return importe;
	}

	/**
	 * Copies every field back into the row's Dispositivo, which is reused when present, and
	 * returns the row. The amounts and short values are parsed without a try, so text that fails
	 * the SAVE checks throws NumberFormatException here.
	 */
	public DispositivoRow getDispositivoRow() {
		// Si todavía no fue cargado el DispositivoRow, se crea uno nuevo
		Dispositivo dispositivo = null;
		if (dispositivoRow == null) {
			dispositivoRow = new DispositivoRow(null);
			dispositivo = new Dispositivo();
		} else {
			dispositivo = dispositivoRow.getSource() == null ? new Dispositivo() : dispositivoRow.getSource();
		}

		dispositivo.setCodigo(txtCodigo.getText().trim());
		dispositivo.setCodigoExterno(txtCodigoExterno.getText().trim());
		dispositivo.setNombre(txtNombre.getText().trim());
		dispositivo.setNombreCorto(txtNombreCorto.getText().trim());

		dispositivo.setPuerto(cmbPuertoNew.getText());
		dispositivo.setBaudios(cmbBaudiosNew.getText());

		// Assumes both search boxes hold a selection. An empty box gives a null value and this
		// line throws.
		dispositivo.setTipoDispositivo((TipoDispositivo) ((TipoBasicSearchGridRow) txtTipo.getValue()).getTipo());
		dispositivo.setPuestoVenta(txtPuesto.getValue().getPuestoVenta());

		dispositivo.setImporteMaxTicket(new BigDecimal(txtMaxTicket.getText().trim()));
		dispositivo.setImporteMaxTicketFactura(new BigDecimal(txtMaxTicketFactura.getText().trim()));

		dispositivo.setAjusteImpresiones(new Short(txtAjusteImpresiones.getText().trim()));
		dispositivo.setAnchoMaximo(new Short(txtAnchoMaximo.getText().trim()));

		System.out.println(cmbModoImpresionNew.getText());
		String selected = cmbModoImpresionNew.getText();
		
		System.out.println(cmbModoImpresionNew.getData(selected));
		cmbModoImpresionNew.getData();
		System.out.println(cmbModoImpresionNew.getData("IMPRIMIR Y GUARDAR"));
		System.out.println(cmbModoImpresionNew.getData("3"));

		// The combo text is the upper-cased mode description. The data stored for it in
		// completarModoImpresion is the mode code, which is parsed as a short; for example, the
		// text of IMPRIMIR maps back to its code.
		dispositivo.setModoImpresion(Short.parseShort(cmbModoImpresionNew.getData(cmbModoImpresionNew.getText())));
		dispositivo.setCarpetaImpresiones(txtCarpetaImpresiones.getText());
		dispositivo.setMargenIzquierdo(new Short(txtMargenIzquierdo.getText().trim()));
		dispositivo.setFilasAjuste(new Short(txtFilasAjuste.getText().trim()));

		dispositivo.setLongitudPagina(cmbLongitudPaginaNew.getText().trim());

		dispositivoRow.setSource(dispositivo);
		return dispositivoRow;
	}

	@Override
	@Deprecated
	public void fireToolbarEvent(String buttonName) {
		// The "install" and "uninstall" names both call install(), which picks the direction from
		// isInstalled. The same holds for "start" and "stop", so the name only selects which
		// toggle to press.
		if (buttonName.equals("new")) {
			newMotor();
		} else if (buttonName.equals("delete")) {
			delete();
		} else if (buttonName.equals("install")) {
			install();
		} else if (buttonName.equals("uninstall")) {
			install();
		} else if (buttonName.equals("start")) {
			start();
		} else if (buttonName.equals("stop")) {
			start();
		}
	}

	/**
	 * Accepts only digits, commas and dots, then also requires BigDecimal to parse the text. "1.5"
	 * passes. "-5" and "1e3" fail the character check, and "1,5" passes that check but BigDecimal
	 * rejects it.
	 */
	private boolean esNumerico(String string) {
		if (string == null) return false;
		if (string.length() == 0)  return false;
		if (!isNumeric(string)) return false;
		try {
			new BigDecimal(string);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	private boolean isNumeric(String string){
		String numeros = "1234567890,.";
		for (int i = 0; i < string.length(); i++) {
			String car = string.substring(i, i+1);
			if (!numeros.contains(car)) return false;
		}
		return true;
	}

	/**
	 * Requires the text to fit in a short (-32768 to 32767), so "40000" fails. A negative value
	 * such as "-3" passes only when permiteNegativos is true.
	 */
	private boolean esNumericoEntero(String string, Boolean permiteNegativos){
		if (string == null) return false;
		if (string.length() == 0)  return false;
		try {
			Short val = Short.parseShort(string);
			if (permiteNegativos) return true; // se permiten negativos
			if (val >= 0) return true; // solo no negativos
			return false;
		} catch (NumberFormatException e) {
			return false;
		}
	}
	
	protected void okPressed() {onConfirm();}

	/**
	 * Saving goes through Actions.SAVE, which validates the form, may ask for confirmation, and
	 * finally calls save on each listener.
	 */
	public void onConfirm() {
		logger.trace("Presionó CONFIRMAR en instalación de motor");
		Actions.SAVE.execute(this);
	}

	protected void cancelPressed() {onCancel();}
	
	/**
	 * Undo only reloads. The listeners' refresh decides what the form returns to.
	 */
	public void onCancel() {
		logger.trace("Presionó DESHACER en instalación de motor");
		refresh();
	}

	protected void refresh() {
		Actions.REFRESH.execute(this);
	}

	public void addActionEventListener(final InstalacionActionListener listener) {
		this.actionListeners.add(listener);
	}

	public void removeActionEventListener(final InstalacionActionListener listener) {
		this.actionListeners.remove(listener);
	}

	public IPuestoVentaManager getPuestoVentaManager() {
		return puestoVentaManager;
	}

	public void setPuestoVentaManager(IPuestoVentaManager puestoVentaManager) {
		this.puestoVentaManager = puestoVentaManager;
	}

	public ITipoBasicManager<TipoDispositivo> getTipoDispositivoManager() {
		return tipoDispositivoManager;
	}

	public void setTipoDispositivoManager(ITipoBasicManager<TipoDispositivo> tipoDispositivoManager) {
		this.tipoDispositivoManager = tipoDispositivoManager;
	}

	public String getId() {
		return ID;
	}

	public void setId(String id) {
	}

	/**
	 * Each constant has two execute methods. The view version checks the button state and service
	 * flags and warns or calls executeAction. The listener version maps the constant to one
	 * listener callback. NEW never reaches executeAction, and its listener version does nothing.
	 */
	public enum Actions {
		NEW("crear un nuevo motor") {
			@Override
			public void execute(final InstalacionView view) {
				if (view.btnNew.getEnabled()) {
					view.newDispositivo();
				}
			}
			
			@Override
			public void execute(InstalacionActionListener listener) {
			}
		},
		INSTALL("instalar el servicio del motor") {
			@Override
			public void execute(final InstalacionView view) {
				// Installing needs the service to be not installed and the button enabled. When
				// the button is disabled the warning is chosen by the flag, so an uninstalled
				// service with a disabled button gets the "installed elsewhere" message.
				if (!view.isInstalled && view.btnInstall.getEnabled()) {
					executeAction(view);
				} else {
					NotifierDialog.notify("@@Notice", view.isInstalled ? "@@TheServiceIsAlreadyInstalled"
							: "@@TheServiceIsInstalledAtAnotherLocation", NotificationType.WARN);
				}
			}

			@Override
			public void execute(final InstalacionActionListener listener) {
				listener.install();
			}
		},
		UNINSTALL("desinstalar el servicio del motor") {
			@Override
			public void execute(final InstalacionView view) {
				if (view.isInstalled && view.btnInstall.getEnabled()) {
					executeAction(view);
				} else {
					NotifierDialog.notify("@@Notice", "@@TheServiceIsNotInstalled", NotificationType.WARN);
				}
			}

			@Override
			public void execute(final InstalacionActionListener listener) {
				listener.uninstall();
			}
		},
		START("arrancar el servicio del motor"){
			@Override
			public void execute(final InstalacionView view) {
				// Mirrors INSTALL for isRunning and the Arrancar button.
				if (!view.isRunning && view.btnStart.getEnabled()) {
					executeAction(view);
				} else {
					NotifierDialog
							.notify("@@Notice", view.isRunning ? "@@TheServiceIsAlreadyInExecution"
									: "@@TheServiceIsInExecutionInAnotherPost", NotificationType.WARN);
				}
			}

			@Override
			public void execute(final InstalacionActionListener listener) {
				listener.start();
			}
		},
		STOP("detener el servicio del motor"){
			@Override
			public void execute(final InstalacionView view) {
				if (view.isRunning && view.btnStart.getEnabled()) {
					executeAction(view);
				} else {
					NotifierDialog.notify("@@Notice", "@@TheServiceIsNotRunning", NotificationType.WARN);
				}
			}

			@Override
			public void execute(final InstalacionActionListener listener) {
				listener.stop();
			}
		},
		SAVE("guardar los cambios"){
			@Override
			public void execute(final InstalacionView view) {
				// When the button is disabled, nothing happens and no warning is shown.
				if (view.btnOk.getEnabled()) {
					// Required text fields must be non-blank. The ticket amounts must pass
					// esNumerico. Ajuste, margen and filas de ajuste may be negative, but ancho
					// máximo must be zero or more, and all must fit in a short.
					boolean valido = (view.txtCodigo.getText().trim().length() != 0 // Código requerido
							&& view.txtCodigoExterno.getText().trim().length() != 0
							&& view.txtNombreCorto.getText().trim().length() != 0
							&& view.txtNombre.getText().trim().length() != 0 // Nombre requerido
							&& view.cmbPuertoNew.getText().trim().length() != 0
							&& view.cmbBaudiosNew.getText().trim().length() != 0
							&& view.txtTipo.getText().trim().length() != 0
							&& view.txtPuesto.getText().trim().length() != 0
							&& view.cmbLongitudPaginaNew.getText().trim().length() != 0
							&& view.esNumerico(view.txtMaxTicket.getText().trim())
							&& view.esNumerico(view.txtMaxTicketFactura.getText().trim())
							
							&& view.esNumericoEntero(view.txtAjusteImpresiones.getText().trim(), true)
							&& view.esNumericoEntero(view.txtAnchoMaximo.getText().trim(), false)
							&& view.esNumericoEntero(view.txtMargenIzquierdo.getText().trim(), true)
							&& view.esNumericoEntero(view.txtFilasAjuste.getText().trim(), true)
							);

					if (valido) {
						executeAction(view);
					} else {
						NotifierDialog.notify("@@Notice", "@@CompleteAllFieldsBeforeSaving", NotificationType.WARN);
					}
				}
			}

			@Override
			public void execute(final InstalacionActionListener listener) {
				listener.save();
			}
		},
		DELETE("eliminar el motor") {
			@Override
			public void execute(final InstalacionView view) {
				if (view.btnDelete.getEnabled()) {
					// Deleting requires the service to be both stopped and uninstalled, going by
					// the last flags passed to refreshButton.
					if (!view.isRunning && !view.isInstalled) {
						executeAction(view);
					} else {
						NotifierDialog.notify("@@Notice", "@@StopAndUninstallSheServiceBeforeDeletingIt",
								NotificationType.WARN);
					}
				}
			}

			@Override
			public void execute(final InstalacionActionListener listener) {
				listener.delete();
			}
		},
		/**
		 * A null accion makes executeAction skip both the change check and the confirmation and go
		 * straight to the listeners.
		 */
		REFRESH(null) {
			@Override
			public void execute(final InstalacionView view) {
				executeAction(view);
			}

			@Override
			public void execute(final InstalacionActionListener listener) {
				listener.refresh();
			}
		};

		/**
		 * The Spanish phrase completes the confirmation question. It is also matched against
		 * restricciones, so changing SAVE's or DELETE's text changes which actions get the change
		 * check.
		 */
		private final String accion;

		private Actions(final String accion) {
			this.accion = accion;
		}
		
		public String getAccion() {
			return accion;
		}
		
		public abstract void execute(final InstalacionView view);

		public abstract void execute(final InstalacionActionListener listener);

		/**
		 * Order is: an optional change check, then the confirmation question, then dispatch to
		 * each listener in registration order. Dispatch uses the constant's own listener method,
		 * so for example SAVE ends up calling save on every listener.
		 */
		protected void executeAction(final InstalacionView view) {
			if (accion != null) {
				boolean res;
				String restricciones = "guardar los cambios|eliminar el motor";
				
				// This is a substring test on one joined string. Only the texts of SAVE and DELETE
				// are contained in it, so only those two get the change check.
				if (restricciones.contains(accion)) {
					// Se controla si hay cambios. Si no los hay, se omite todo el proceso
					savinig = true; // Mientras se graba, la vista no se recarga al activarse
					
					ControlChange cc = new ControlChange();
					// With no pending changes, the form is reloaded and no listener sees the save
					// or delete.
					if (!cc.isControlChange(accion)) {
						// Sin cambios: se recarga la vista y se omite el proceso
						savinig = false;
						REFRESH.execute(view);
						return;
					}
				}
				
				
				res = OptionDialog.openQuestion("Confirmación",
						"¿Está seguro de que desea " + accion + "?");
				// Reset before the answer is checked, so a refused confirmation also clears the
				// flag.
				savinig = false;
				if (!res) return;
			}
			for (final InstalacionActionListener l : view.actionListeners) {
				execute(l);
			}
		}
	}

	/**
	 * The list starts with a blank padded entry, followed by the printer names PrinterUtil reports
	 * and then fixed Windows and Linux serial and USB port names. Every item's data is the item
	 * text, so the value read back is the port name itself.
	 */
	private void completarPuertos(FTPosCombo cmbPuertoNew, int anchoCombos) { 
		// Completar puertos con las impresoras instaladas y los puertos serie/USB
		List<String> puertos1 = Arrays.asList(PrinterUtil.getPrintNames());
		List<String> puertos2 = Arrays.asList(new String[] { "COM1", "COM2",
				"COM3", "COM4", "/dev/ttyS0", "/dev/ttyS1", "/dev/ttyS2",
				"/dev/ttyS3", "/dev/ttyS4", "/dev/ttyS5", "/dev/ttyUSB0",
				"/dev/ttyUSB1", "/dev/ttyUSB2", "/dev/ttyUSB3",
				"/dev/ttyUSB4", "/dev/ttyUSB5" });
		
		// The padded blank entry widens the drop-down to anchoCombos characters. The empty key is
		// mapped to an empty value for a cleared combo.
		cmbPuertoNew.add(StringUtils.rightPad(" ", anchoCombos));
		cmbPuertoNew.setData("", "");
		for (String puerto : puertos1) {
			cmbPuertoNew.add(puerto);
			cmbPuertoNew.setData(puerto, puerto);
		}
		for (String puerto : puertos2) {
			cmbPuertoNew.add(puerto);
			cmbPuertoNew.setData(puerto, puerto);
		}
	}

	/**
	 * Same pattern as the ports: a padded blank entry, then fixed baud rates whose data is the
	 * same text.
	 */
	private void completarBaudios(FTPosCombo cmbBaudiosNew, int anchoCombos) {
		cmbBaudiosNew.add(StringUtils.rightPad(" ", anchoCombos));
		cmbBaudiosNew.setData("", "");
		cmbBaudiosNew.add("9600");
		cmbBaudiosNew.setData("9600", "9600");
		cmbBaudiosNew.add("14400");
		cmbBaudiosNew.setData("14400", "14400");
		cmbBaudiosNew.add("19200");
		cmbBaudiosNew.setData("19200", "19200");
		cmbBaudiosNew.add("28800");
		cmbBaudiosNew.setData("28800", "28800");
		cmbBaudiosNew.add("38400");
		cmbBaudiosNew.setData("38400", "38400");
		cmbBaudiosNew.add("56000");
		cmbBaudiosNew.setData("56000", "56000");
		cmbBaudiosNew.add("57600");
		cmbBaudiosNew.setData("57600", "57600");
		cmbBaudiosNew.add("115200");
		cmbBaudiosNew.setData("115200", "115200");
	}

	/**
	 * Items are the upper-cased descriptions, and each one maps to its mode code.
	 * getDispositivoRow relies on that mapping to turn the chosen text back into a code.
	 */
	private void completarModoImpresion(FTPosCombo cmbModoImpresionNew, int anchoCombos) {
		new ArrayList<Dispositivo.ModoImpresionEnum>(Dispositivo.ModoImpresionEnum.values().length);
		cmbModoImpresionNew.add(StringUtils.rightPad(" ", anchoCombos));
		cmbModoImpresionNew.setData("", "");

		for (Dispositivo.ModoImpresionEnum modo : Dispositivo.ModoImpresionEnum.values()) {
			cmbModoImpresionNew.add(modo.getDescripcion().toUpperCase());
			cmbModoImpresionNew.setData(modo.getDescripcion().toUpperCase(), modo.getCodigo());
		}
	}


	/**
	 * The chosen text is stored as it is into longitudPagina, including the "Variable (calculado)"
	 * entry. The default used by newDispositivo must match one of these items.
	 */
	private void completarLongitudPagina(FTPosCombo cmbLongitudPaginaNew, int anchoCombos) {
		cmbLongitudPaginaNew.add(StringUtils.rightPad(" ", anchoCombos));
		cmbLongitudPaginaNew.setData("", "");
		cmbLongitudPaginaNew.add("210");
		cmbLongitudPaginaNew.setData("210", "210");
		cmbLongitudPaginaNew.add("297");
		cmbLongitudPaginaNew.setData("297", "297");
		cmbLongitudPaginaNew.add("3276");
		cmbLongitudPaginaNew.setData("3276", "3276");
		cmbLongitudPaginaNew.add("Variable (calculado)");
		cmbLongitudPaginaNew.setData("Variable (calculado)", "Variable (calculado)");
	}

	/**
	 * Opens the view standalone, without a workbench.
	 */
	public static void main(String[] args) {
		new InstalacionView().run();
	}
	
	/**
	 * Sets test mode before create so the search boxes, which need managers, are replaced by plain
	 * fields. It then runs the usual SWT event loop until the shell is closed and disposes the
	 * Display.
	 */
	public void run() {
		Display display = new Display();
		Shell shell = new Shell(display);
		
		esTest = true;
		
		create(shell);
		shell.open();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		display.dispose();
	}
}
