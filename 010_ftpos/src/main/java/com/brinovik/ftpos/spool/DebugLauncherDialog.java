/*
 * Shows a blocking, system-modal dialog that is prefilled from the spool preference store and lets
 * the user edit the database host, port, name, node, user and device, plus four logging check
 * boxes. On confirmation, okPressed builds a pipe-separated PostgreSQL connection string and
 * encrypts it with LocalEncrypter. It then writes that key and every field back to the same store
 * and saves it. Pressing Enter in any field confirms only when the four connection fields are
 * non-blank. Any failure while saving closes the dialog as cancelled.
 */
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

public class DebugLauncherDialog extends Dialog{
	private final Logger logger = Logger.getLogger(getClass());
	
	private static final String DEFAULT_FONT = "Arial";
	/**
	 * Static fonts are resolved through getFont, so each style is registered in the shared JFace
	 * font registry only once and then reused.
	 */
	private static final Font FONT_XLARGE_IB = getFont(new FontData(DEFAULT_FONT, 12, SWT.ITALIC | SWT.BOLD));
	private static final Font FONT_MEDIUM_B = getFont(new FontData(DEFAULT_FONT, 8, SWT.BOLD));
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
	
	public DebugLauncherDialog(Shell shell) {
		super(shell);
		// With block-on-open set, open() does not return until the dialog closes, so the caller
		// reads the OK or cancel return code directly.
		setShellStyle(SWT.SYSTEM_MODAL);
		setBlockOnOpen(true);
		prefMan = PreferencesManager.getInstance("com.brinovik.ftpos.service.spool");
	}

	/**
	 * The registry key is every FontData's toString joined in order; the first call registers the
	 * font under that key, and later calls with equal data get the same Font back.
	 */
	private static Font getFont(FontData... fontDatas) {
		StringBuilder keyBuilder = new StringBuilder();
		for(FontData fontData : fontDatas){
			keyBuilder.append(fontData.toString());
		}
		String key = keyBuilder.toString();
		if(JFaceResources.getFontRegistry().hasValueFor(key)){
			return JFaceResources.getFont(key);
		}else{
			JFaceResources.getFontRegistry().put(key, fontDatas);
			return JFaceResources.getFont(key);
		}
	}

	@Override
	protected Control createDialogArea(Composite superParent) {
		// The cast relies on the base Dialog giving the dialog area a GridLayout; the margins and
		// spacing below adjust that layout in place.
		Composite parent = (Composite)super.createDialogArea(superParent);
		GridLayout parentLayout = (GridLayout)parent.getLayout();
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
		GridLayout layout = new GridLayout(2, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		view.setLayout(layout);
		// This single GridData instance is shared by every text field, so changing it changes all
		// of them. Each check box gets its own GridData.
		GridData gridData = new GridData(SWT.FILL, SWT.NONE, true, false);
		gridData.minimumWidth = 300;
		
		// A single listener is added to every text field and check box. Clearing doit stops the
		// widget's default Enter handling, and confirmIfAllFilled sets it back only when it
		// confirms.
		crPressedListener = new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if(e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR){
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

		fHost = createLabelAndText("Servidor", dbHost, view, gridData);
		// The port is shown as decimal text and parsed back with Integer.parseInt in okPressed.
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
		
		// Forces the two-column grid to lay out the label/control pairs before the dialog sizes
		// itself.
		view.layout();
		return parent;
	}

	protected void createLabel(String text, Composite composite) {
		Label lbl = new Label(composite, SWT.NONE);
		lbl.setText(text);
		lbl.setFont(FONT_MEDIUM);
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
	 * Only host, port, database and node must be non-blank; user and device may be empty. If any
	 * of the four is blank, Enter does nothing and doit stays false.
	 */
	private void confirmIfAllFilled(KeyEvent e) {
		if(StringUtils.isNotBlank(fHost.getText()) &&
			 StringUtils.isNotBlank(fPort.getText()) &&
			 StringUtils.isNotBlank(fDatabase.getText()) &&
			 StringUtils.isNotBlank(fNodo.getText())){
			e.doit = true;
			okPressed();
		}
	}
	
	@Override
	protected void okPressed() {
		logger.trace("Se confirmó el diálogo de configuración de inicio (DebugLauncherDialog)");
		try{
			
			String host = fHost.getText();
			// A non-numeric port such as "54a2" makes parseInt throw; the catch below then closes
			// the dialog as cancelled rather than keeping it open.
			int port = Integer.parseInt(fPort.getText());
			String db = fDatabase.getText();
			// The node is upper-cased once, so the encrypted key and the stored node value match.
			String nodo = fNodo.getText().toUpperCase();
			
			String rawKey = String.format("org.postgresql.Driver|jdbc:postgresql://%s:%s/%s|postgres||%s", host, port, db, nodo);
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
			// Saving comes last, after every setter has run; an exception in any earlier step
			// skips it.
			prefMan.save();
		}catch(Exception e){
			e.printStackTrace();
			// Any exception is printed and turned into a cancel, so the caller sees a cancel
			// return code instead of an error.
			super.cancelPressed();
			return;
		}
		super.okPressed();
	}

	/**
	 * Lets outside code close the dialog through the protected JFace close().
	 */
	public void forceClose() {
		close();
	}

}
