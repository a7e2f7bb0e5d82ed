package com.brinovik.ftpos.spool;

import com.brinovik.ftpos.app.manager.LocalEncrypter;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Ventana para configurar conexión a la BD y otros valores en tiempo de
 * ejecución de la aplicación.
 * 
 */
public class DebugLauncherDialog extends Dialog {

	/**
	 * Debug-only startup dialog. It writes the connection key and the launch options to
	 * preferences, taking the place of the -Dkey system property.
	 */
	private final Logger logger = Logger.getLogger(getClass());

	/** Nombre de la fuente por defecto.*/
	private static final String DEFAULT_FONT = "Arial";
	/** Fuente en tamaño extragrande, itálica y negrita para títulos secundarios.*/
	private static final Font FONT_XLARGE_IB = getFont(new FontData(DEFAULT_FONT, 12, SWT.BOLD | SWT.ITALIC));
	/** Fuente en tamaño mediano y negrita */
	private static final Font FONT_MEDIUM_B = getFont(new FontData(DEFAULT_FONT, 8, SWT.BOLD));
	/** Fuente en tamaño normal*/
	private static final Font FONT_MEDIUM = getFont(new FontData(DEFAULT_FONT, 8, SWT.NORMAL));
	
	private Text fHost;
	private Text fPort;
	private Text fDatabase;
	private Text fNodo;
	private Text fUser;
	private Text fDispositivo;
	private Button bShowSQL;
	private Button bSQLStats;
	private Button bFactulog;
	private Button bImpresoraVirtual;
	private KeyAdapter crPressedListener;
	
	private final PreferencesManager prefMan;
	
	/** 
	 * Constructor.
	 * @param shell ventana padre del diálogo.
	 */
	public DebugLauncherDialog(Shell shell) {
		// The dialog is system-modal and open() blocks until it closes. Application relies on that
		// to read the result right away.
		super(shell);
		setShellStyle(SWT.SYSTEM_MODAL);
		setBlockOnOpen(true);
		
		prefMan = PreferencesManager.getInstance(Activator.PLUGIN_ID);
	}

	/**
	 * Obtiene u obtiene y crea una fuente con la descripción pasada.
	 */
	private static Font getFont(FontData...fontDatas){
		// The registry key is made by joining each FontData's toString, so the same description
		// always maps to the same registry entry.
		StringBuilder keyBuilder = new StringBuilder();
		for (FontData fontData : fontDatas) {
			keyBuilder.append(fontData.toString());
		}
		String key = keyBuilder.toString();
		if (JFaceResources.getFontRegistry().hasValueFor(key)) {
			return JFaceResources.getFont(key);
		}
		else{
			JFaceResources.getFontRegistry().put(key, fontDatas);
			return JFaceResources.getFont(key);
		}
	}
	
	/** 
	 * {@inheritDoc}
	 */
	@Override
	protected Control createDialogArea(Composite superParent) {
		Composite parent = (Composite)super.createDialogArea(superParent);
		GridLayout parentLayout = (GridLayout)parent.getLayout();
		parentLayout.marginHeight = 20;
		parentLayout.marginWidth = 20;
		parentLayout.verticalSpacing = 20;
		parentLayout.horizontalSpacing = 20;
		Label label;
		label = new Label(parent, SWT.NONE);
		label.setText("Datos de inicio de Touch and Sale. * Sólo en Modo Debug *");
		label.setFont(FONT_XLARGE_IB);
		Label message = new Label(parent, SWT.NONE);
		message.setText("Datos para conexión a BD y nodo. Reemplazan la \"key\"");
		message.setFont(FONT_MEDIUM_B);

		Composite view = new Composite(parent, SWT.NONE);
		GridData layoutData = new GridData(SWT.FILL, SWT.NONE, true, true);
		view.setLayoutData(layoutData);
		GridLayout layout = new GridLayout(2, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		view.setLayout(layout);
		GridData gridData = new GridData(SWT.FILL, SWT.NONE, true, false);
		gridData.minimumWidth = 300;

		// This listener must exist before the fields are created, because createLabelAndText and
		// createLabelAndCheck attach it to every widget. Enter is swallowed, and it confirms only
		// when the required fields are filled.
		crPressedListener = new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR) {
					e.doit = false;
					confirmIfAllFilled(e);
				}
			}
		};
		
		
		String dbHost = prefMan.getDbHost();
		int dbPort = prefMan.getDbPort();
		String dbName = prefMan.getDbName();
		String nodo = prefMan.getNodo();
		String idUsuario = prefMan.getUser();
		String idDispositivo = prefMan.getDispositivo();
		boolean showSQL = prefMan.isShowSQL();
		boolean sqlStatistics = prefMan.isSqlStatistics();
		boolean factulog = prefMan.isFactulog();
		boolean impresoravirtual = prefMan.isImpresoraVirtual();
		
		// All the text fields share one GridData, so changing it changes every text field.
		// Each checkbox gets its own GridData.
		fHost = createLabelAndText("Servidor", dbHost, view, gridData);
		fPort = createLabelAndText("Puerto", Integer.toString(dbPort), view, gridData);
		fDatabase = createLabelAndText("Base", dbName, view, gridData);
		fNodo = createLabelAndText("Nodo", nodo, view, gridData);

		Label title2 = new Label(view, SWT.NONE);
		title2.setText("Otros parámetros");
		title2.setFont(FONT_MEDIUM_B);
		GridData gridDataTitle2 = new GridData(SWT.FILL, SWT.NONE, true, false);
		gridDataTitle2.horizontalSpan = 2;
		title2.setLayoutData(gridDataTitle2);
		
		fUser = createLabelAndText("Id Usuario", idUsuario, view, gridData);
		fDispositivo = createLabelAndText("Id Dispositivo", idDispositivo, view, gridData);
		bShowSQL = createLabelAndCheck("Mostrar SQL", showSQL, view);
		bSQLStats = createLabelAndCheck("Estadísticas SQL", sqlStatistics, view);
		bFactulog = createLabelAndCheck("Factulog (log fiscales)", factulog, view);
		bImpresoraVirtual = createLabelAndCheck("Log Render Plantillas", impresoravirtual, view);
		
		view.layout();
		return parent;
	}

	/**
	 * Crea y coloca un etiqueta 
	 */
	protected void createLabel(String text, Composite composite){
		Label lbl = new Label(composite, SWT.NONE);
		lbl.setText(text);
		lbl.setFont(FONT_MEDIUM);
		lbl.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
	}
	
	/**
	 * Crea una etiqueta y un campo de texto a su lado. Los agrega y coloca en
	 * un Composite padre, y les pone un layout.
	 * 
	 * @param label
	 *            El texto de la etiqueta.
	 * @param text
	 *            El texto inicial del campo text.
	 * @param composite
	 *            Composite padre de la etiqueta y el campo de texto.
	 * @param layoutData
	 *            Layout del campo de texto.
	 * @return El widget Text creado para que se pueda tratar en la clase.
	 */
	protected Text createLabelAndText(
			String label, String text, Composite composite, 
			GridData layoutData) {
		createLabel(label, composite);
		Text fText = new Text(composite, SWT.SINGLE);
		fText.setText(text);
		fText.setFont(FONT_MEDIUM);
		fText.setLayoutData(layoutData);
		fText.addKeyListener(crPressedListener);
		return fText;
	}
	
	/**
	 * Crea una etiqueta y una casilla de verificación a su lado. Las agrega y
	 * coloca en un Composite padre, y les pone un layout.
	 * 
	 * @param label
	 *            El texto de la etiqueta.
	 * @param selection
	 *            El estado inicial de la casilla.
	 * @param composite
	 *            Composite padre de la etiqueta y la casilla.
	 * @return El widget Button creado para que se pueda tratar en la clase.
	 */
	protected Button createLabelAndCheck(String label, boolean selection, Composite composite) {
		createLabel(label, composite);
		Button check = new Button(composite, SWT.CHECK);
		check.setSelection(selection);
		// Each check box gets its own GridData: SWT layout data is never shared between controls.
		check.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, true));
		check.addKeyListener(crPressedListener);
		return check;
	}

	
	/**
	 * Host, port, database and node are required. User and device may be blank. If any required
	 * field is blank, Enter does nothing.
	 */
	private void confirmIfAllFilled(KeyEvent e) {
		if (StringUtils.isNotBlank(fHost.getText())
				&& StringUtils.isNotBlank(fPort.getText())
				&& StringUtils.isNotBlank(fDatabase.getText())
				&& StringUtils.isNotBlank(fNodo.getText())) {
			e.doit = true;
			okPressed();
		}
	}

	/** 
	 * {@inheritDoc}
	 */
	@Override
	protected void okPressed() {
		logger.trace("Se confirmó el diálogo de configuración de inicio (DebugLauncherDialog)");
		try {
			String host = fHost.getText();
			// A port that is not a number throws, and the catch below cancels the dialog instead
			// of confirming it.
			int port = Integer.parseInt(fPort.getText());
			String db = fDatabase.getText();
			// The node is stored upper-cased, both in the key and in its own preference.
			String nodo = fNodo.getText().toUpperCase();

			String rawKey = 
					String.format("org.postgresql.Driver|jdbc:postgresql://%s:%s/%s|postgres||%s", 
							host, port, db, nodo);
			String encryptedKey = LocalEncrypter.getInstance().encrypt(rawKey);
			
			prefMan.setKey(encryptedKey);
			prefMan.setDbHost(host);
			prefMan.setDbPort(port);
			prefMan.setDbName(db);
			prefMan.setNodo(nodo);
			prefMan.setUser(fUser.getText());
			prefMan.setDispositivo(fDispositivo.getText());
			prefMan.setShowSQL(bShowSQL.getSelection());
			prefMan.setSqlStatistics(bSQLStats.getSelection());
			prefMan.setFactulog(bFactulog.getSelection());
			prefMan.setImpresoraVirtual(bImpresoraVirtual.getSelection());
			prefMan.save();
		} catch (Exception e) {
			e.printStackTrace();
			super.cancelPressed();
			return;
		}
		super.okPressed();
	}

	/**
	 * Cierra el diálogo.
	 */
	public void forceClose() {
		this.close();
	}
}
