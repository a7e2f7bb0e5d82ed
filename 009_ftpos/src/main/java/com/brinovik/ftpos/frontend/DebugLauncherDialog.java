/*
 * Shows a system-modal dialog, filled from PreferencesManager, for editing the database connection
 * (host, port, database, node) and other startup settings. createDialogArea builds the widgets and
 * must run before okPressed reads them. On confirm, okPressed builds a pipe-separated PostgreSQL
 * connection string, encrypts it with LocalEncrypter, stores it as the key together with every
 * other field, and calls save(). Pressing Enter in any field confirms only once the four
 * connection fields are non-blank. Any parse or save failure cancels the dialog instead of
 * confirming it.
 */
package com.brinovik.ftpos.frontend;

import com.brinovik.ftpos.app.manager.LocalEncrypter;
import com.brinovik.ftpos.commons.GUIHelper;
import com.brinovik.ftpos.commons.PreferencesManager;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.jface.dialogs.Dialog;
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

public class DebugLauncherDialog extends Dialog {

	private final Logger logger = Logger.getLogger(getClass());
	private static final String DEFAULT_FONT = "Arial";
	/**
	 * Static fonts, so they are built once when the class loads and every dialog instance uses the
	 * same Font objects.
	 */
	private static final Font FONT_XLARGE_IB = GUIHelper.getFont(new FontData[] { new FontData(DEFAULT_FONT, 12, SWT.BOLD | SWT.ITALIC) });
	private static final Font FONT_MEDIUM_B = GUIHelper.getFont(new FontData[] { new FontData(DEFAULT_FONT, 8, SWT.BOLD) });
	private static final Font FONT_MEDIUM = GUIHelper.getFont(new FontData[] { new FontData(DEFAULT_FONT, 8, SWT.NORMAL) });

	private Text fHost;
	private Text fPort;
	private Text fDatabase;
	private Text fNodo;
	private Text fPuesto;
	private Text fFontSizeFactor;
	private Text fBeep;
	private Button bBrowser;
	private Text fBrowserType;
	private Button bFE;
	private Button bCP;
	private Button bOI;
	private Button bEtiq;
	private Button bMail;
	private Button bRobot;
	private Button bRowa;
	private Button bClock;
	private Button bMensajes;
	private Button bRefreshPrinters;
	private Button bShowSQL;
	private Button bSQLStats;
	private Button bServerCercano;
	private Button bFactulog;
	private Button bImpresoraVirtual;
	private KeyAdapter crPressedListener;
	private final PreferencesManager prefMan;

	public DebugLauncherDialog(final Shell shell) {
		super(shell);
		// SYSTEM_MODAL blocks input to other windows while the dialog is up.
		setShellStyle(SWT.SYSTEM_MODAL);
		// With blocking on, open() returns only after the dialog closes, with OK or CANCEL as its
		// return code.
		setBlockOnOpen(true);
		this.prefMan = PreferencesManager.getInstance(Activator.getDefault());
	}

	@Override
	protected Control createDialogArea(final Composite superParent) {
		Composite parent = (Composite) super.createDialogArea(superParent);

		// The cast relies on JFace's Dialog.createDialogArea returning a composite that uses a
		// GridLayout.
		GridLayout parentLayout = (GridLayout) parent.getLayout();
		parentLayout.marginHeight = 20;
		parentLayout.marginWidth = 20;
		parentLayout.verticalSpacing = 20;
		parentLayout.horizontalSpacing = 20;

		Label label = new Label(parent, SWT.NONE);
		label.setText("Datos de inicio de Touch and Sale. * Sólo en Modo Debug *");
		label.setFont(FONT_XLARGE_IB);

		Label message = new Label(parent, SWT.NONE);
		message.setText("Datos para conexión a BD y nodo. Reemplazan la \"key\"");
		message.setFont(FONT_MEDIUM_B);

		Composite view = new Composite(parent, SWT.NONE);
		GridData layoutData = new GridData(SWT.FILL, SWT.NONE, true, true);
		view.setLayoutData(layoutData);

		// Two columns: each label-plus-control pair from createLabelAndText or createLabelAndCheck
		// fills exactly one row.
		GridLayout layout = new GridLayout(2, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		view.setLayout(layout);

		GridData gridData = new GridData(SWT.FILL, SWT.NONE, true, false);
		gridData.minimumWidth = 300;

		// The listener must be assigned before the first createLabelAndText or createLabelAndCheck
		// call, because each of them attaches this field to its control.
		crPressedListener = new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if ((e.keyCode == SWT.CR) || (e.keyCode == SWT.KEYPAD_CR)) {
					// Cancels the key's default handling. confirmIfAllFilled sets doit back to
					// true only when it actually confirms.
					e.doit = false;
					confirmIfAllFilled(e);
				}
			}
		};

		// Preferences are read once, when the area is built. Edits reach prefMan only through
		// okPressed.
		final String dbHost = prefMan.getDbHost();
		final int dbPort = prefMan.getDbPort();
		final String dbName = prefMan.getDbName();
		final String nodo = prefMan.getNodo();
		final String codPuesto = prefMan.getCodigoPuesto();
		final float fontSizeFactor = prefMan.getFontSizeFactor();
		final PreferencesManager.Beep beep = prefMan.getBeep();
		final boolean browser = prefMan.isBrowser();
		final PreferencesManager.BrowserType browserType = prefMan.getBrowserType();
		final boolean fe = prefMan.isFE();
		final boolean cuponPreparacion = prefMan.isCuponPreparacion();
		final boolean impresionEtiquetas = prefMan.isImpresionEtiquetas();
		final boolean envioMailCliente = prefMan.isEnvioMailCliente();
		final boolean gois = prefMan.isGOIS();
		final boolean interfaceRobot = prefMan.isInterfaceRobot();
		final boolean rowa = prefMan.isRowa();
		final boolean clock = prefMan.isClock();
		final boolean mailUpdate = prefMan.isMailUpdate();
		final boolean refreshPrinters = prefMan.isRefreshPrinters();
		final boolean showSQL = prefMan.isShowSQL();
		final boolean sqlStatistics = prefMan.isSqlStatistics();
		final boolean controlarServidorCercano = prefMan.isControlarServidorCercano();
		final boolean factulog = prefMan.isFactulog();
		final boolean impresoravirtual = prefMan.isImpresoraVirtual();

		fHost = createLabelAndText("Servidor", dbHost, view, gridData);
		// The port is shown as text and parsed back with Integer.parseInt in okPressed.
		fPort = createLabelAndText("Puerto", Integer.toString(dbPort), view, gridData);
		fDatabase = createLabelAndText("Base", dbName, view, gridData);
		fNodo = createLabelAndText("Nodo", nodo, view, gridData);

		Label title2 = new Label(view, SWT.NONE);
		title2.setText("Otros parámetros");
		title2.setFont(FONT_MEDIUM_B);
		GridData gridDataTitle2 = new GridData(SWT.FILL, SWT.NONE, true, false);
		// Spanning both columns keeps the later label and control pairs aligned in their rows.
		gridDataTitle2.horizontalSpan = 2;
		title2.setLayoutData(gridDataTitle2);


		fPuesto = createLabelAndText("Código de Puesto", codPuesto, view, gridData);
		fFontSizeFactor = createLabelAndText("Factor Tamaño Fuentes", Float.toString(fontSizeFactor), view, gridData);
		// The enum constant's name is shown as plain text. In okPressed, Beep.valueOf needs an
		// exact, case-sensitive match, so "bios" would throw and cancel the dialog.
		fBeep = createLabelAndText("Emitir Sonido [SOUNDCARD|BIOS|NO]", beep.name(), view, gridData);
		bBrowser = createLabelAndCheck("Browser Habilitado", browser, view);
		// Like the beep field, this text goes back through BrowserType.valueOf and must match a
		// constant name exactly.
		fBrowserType = createLabelAndText("Tipo Browser [NONE|MOZILLA|WEBKIT]", browserType.name(), view, gridData);
		bFE = createLabelAndCheck("Factura Electrónica", fe, view);
		bCP = createLabelAndCheck("Cupón Preparación", cuponPreparacion, view);
		bEtiq = createLabelAndCheck("Impresión Etiquetas", impresionEtiquetas, view);
		bMail = createLabelAndCheck("Enviar Mails", envioMailCliente, view);
		bOI = createLabelAndCheck("Operaciones Intersucursal", gois, view);
		bRobot = createLabelAndCheck("Interface Robot", interfaceRobot, view);
		bRowa = createLabelAndCheck("Robot ROWA", rowa, view);
		bClock = createLabelAndCheck("Reloj", clock, view);
		bMensajes = createLabelAndCheck("Buscar Mensajes", mailUpdate, view);
		bRefreshPrinters = createLabelAndCheck("Refrescar Estado Motores", refreshPrinters, view);
		bServerCercano = createLabelAndCheck("Controlar Servidor Cercano", controlarServidorCercano, view);
		bShowSQL = createLabelAndCheck("Mostrar SQL", showSQL, view);
		bSQLStats = createLabelAndCheck("Estadísticas SQL", sqlStatistics, view);
		bFactulog = createLabelAndCheck("Factulog (log fiscales)", factulog, view);
		bImpresoraVirtual = createLabelAndCheck("Log Render Plantillas", impresoravirtual, view);

		view.layout();
		return parent;
	}

	protected void createLabel(String text, Composite composite) {
		Label lbl = new Label(composite, SWT.NONE);
		lbl.setText(text);
		lbl.setFont(FONT_MEDIUM);
		// Labels are right-aligned in the first column so they sit next to their controls.
		lbl.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
	}

	protected Text createLabelAndText(String label, String text, Composite composite, GridData layoutData) {
		createLabel(label, composite);
		Text fText = new Text(composite, SWT.SINGLE);
		fText.setText(text);
		fText.setFont(FONT_MEDIUM);
		fText.setLayoutData(layoutData);
		fText.addKeyListener(crPressedListener);
		return fText;
	}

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
	 * Only host, port, database and node are checked. Whitespace-only text counts as blank. The
	 * other text fields can still fail to parse later in okPressed.
	 */
	private void confirmIfAllFilled(KeyEvent e) {
		if (StringUtils.isNotBlank(fHost.getText()) && StringUtils.isNotBlank(fPort.getText())
				&& StringUtils.isNotBlank(fDatabase.getText()) && StringUtils.isNotBlank(fNodo.getText())) {
			e.doit = true;
			okPressed();
		}
	}

	@Override
	protected void okPressed() {
		logger.trace("Se confirmó el diálogo de configuración Debug Launcher");

		try {
			final String host = fHost.getText();
			// A non-numeric port throws here, before any preference is set.
			final int port = Integer.parseInt(fPort.getText());
			final String db = fDatabase.getText();
			// The node is upper-cased, and that same value goes into both the key and setNodo.
			final String nodo = fNodo.getText().toUpperCase();

			final String premiumKey = String.format("org.postgresql.Driver|jdbc:postgresql://%s:%s/%s|postgres||%s",
					host, port, db, nodo);
			// Only the encrypted form of the connection string is handed to setKey.
			final String encryptedKey = LocalEncrypter.getInstance().encrypt(premiumKey);
			prefMan.setKey(encryptedKey);
			prefMan.setDbHost(host);
			prefMan.setDbPort(port);
			prefMan.setDbName(db);
			prefMan.setNodo(nodo);
			prefMan.setCodigoPuesto(fPuesto.getText());
			// A value such as "1,5" throws NumberFormatException here, after the connection
			// setters have already run but before save().
			final float fontSizeFactor = Float.parseFloat(fFontSizeFactor.getText());
			prefMan.setFontSizeFactor(fontSizeFactor);
			prefMan.setBeep(PreferencesManager.Beep.valueOf(fBeep.getText()));
			prefMan.setBrowser(bBrowser.getSelection());
			prefMan.setBrowserType(PreferencesManager.BrowserType.valueOf(fBrowserType.getText()));
			prefMan.setFE(bFE.getSelection());
			prefMan.setCuponPreparacion(bCP.getSelection());
			prefMan.setImpresionEtiquetas(bEtiq.getSelection());
			prefMan.setEnvioMailCliente(bMail.getSelection());
			prefMan.setGOIS(bOI.getSelection());
			prefMan.setInterfaceRobot(bRobot.getSelection());
			prefMan.setRowa(bRowa.getSelection());
			prefMan.setClock(bClock.getSelection());
			prefMan.setMailUpdate(bMensajes.getSelection());
			prefMan.setRefreshPrinters(bRefreshPrinters.getSelection());
			prefMan.setControlarServidorCercano(bServerCercano.getSelection());
			prefMan.setShowSQL(bShowSQL.getSelection());
			prefMan.setSqlStatistics(bSQLStats.getSelection());
			prefMan.setFactulog(bFactulog.getSelection());
			prefMan.setImpresoraVirtual(bImpresoraVirtual.getSelection());
			// save() runs only when every parse and setter above succeeded.
			prefMan.save();
		} catch (Exception e) {
			e.printStackTrace();
			super.cancelPressed();
			return;
		}

		// Reached only after a successful save. It sets the OK return code and closes the dialog.
		super.okPressed();
	}

	/**
	 * Closes the dialog from outside without going through okPressed, so nothing is saved.
	 */
	public void forceClose() {
		close();
	}
}
