/*
 * Builds the SWT form for a closing: a Z, X or AFIP-report choice, a priority, an optional new
 * date/time, and an optional reprint range by dates or by closing numbers. Selection listeners on
 * the radios and checkboxes enable, disable or clear the dependent widgets so that conflicting
 * options are not left active together. onConfirm reads those same widget fields, validates the
 * chosen range, asks for confirmation, maps the choices to a type character and a
 * CierreActionEvent, and passes it to each registered CierreActionListener in order. The widget
 * fields only exist after create has run, so onConfirm depends on create having been called first.
 * Two DEBUG push buttons also call the injected AfipDDJJWSManager, to ping it and to upload a
 * chosen file.
 */
package com.brinovik.ftpos.plugin.spool.views;

import com.brinovik.ftpos.app.config.ApplicationConfigurationsFormatters;
import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.commons.dialog.OptionDialog;
import com.brinovik.ftpos.commons.notifier.NotificationType;
import com.brinovik.ftpos.commons.notifier.NotifierDialog;
import com.brinovik.ftpos.commons.views.ControlledView;
import com.brinovik.ftpos.commons.ws.ddjj.AfipDDJJWSManager;
import com.brinovik.ftpos.plugin.spool.listener.CierreActionEvent;
import com.brinovik.ftpos.plugin.spool.listener.CierreActionListener;
import com.brinovik.ftpos.web.service.exceptions.AfipException;
import com.brinovik.ftpos.web.service.exceptions.ZwebException;
import com.brinovik.ftweb.ws.model.ResultadoDDJJWS;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Priority;
import org.eclipse.nebula.widgets.cdatetime.CDateTime;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * View controller parameterized with itself; create fills the widget fields that onConfirm later
 * reads.
 */
public class CierreView extends ControlledView<CierreView> {

	/**
	 * Returned by getId; setId ignores its argument, so the view id is always this constant.
	 */
	public static final String ID = "com.brinovik.ftpos.plugin.spool.views.cierreview"; //$NON-NLS-1$

	/**
	 * Used only by the two DEBUG buttons. If it is never injected, getDdjjManager() returns null
	 * and the resulting exception lands in the handler's generic catch, which shows an ERROR
	 * notification.
	 */
	private AfipDDJJWSManager ddjjManager;
	/**
	 * Supplies the node value that the upload button passes to subirInforme.
	 */
	private ILocalSession localSession;
	
	public ILocalSession getLocalSession() {
		return localSession;
	}

	public void setLocalSession(ILocalSession localSession) {
		this.localSession = localSession;
	}

	public AfipDDJJWSManager getDdjjManager() {
		return ddjjManager;
	}

	public void setDdjjManager(AfipDDJJWSManager ddjjManager) {
		this.ddjjManager = ddjjManager;
	}

	// Listeners
	private final List<CierreActionListener> listeners = new ArrayList<CierreActionListener>();

	// Basic Content
	private Button[] radios;
	private Button chkReimpresion;
	private Button chkModificaFechaHora;

	// Reimpresion
	private CDateTime fechaDesde;
	private CDateTime fechaHasta;
	private Text numeroDesde;
	private Text numeroHasta;
	private Button chkGlobal;

	// Modifica Fecha/Hora
	private CDateTime modificaFecha;

	// Option Cierre: Z/X
	public static final int OPTION_CIERRE_Z = 0;
	public static final int OPTION_CIERRE_X = 1;
	// Option Prioridad: Normal/Alta
	public static final int OPTION_PRIORIDAD_NORMAL = 2;
	public static final int OPTION_PRIORIDAD_ALTA = 3;
	// Option Reimpresion: Por Fechas/Por Numero
	public static final int OPTION_REIMPRESION_POR_FECHA = 4;
	public static final int OPTION_REIMPRESION_POR_NUMERO = 5;
	// Option Informe AFIP
	public static final int OPTION_INFORME_AFIP = 6;
	// Opciones para utilización del servicio web DDJJ AFIP
	private static final int OPTION_PING_WSDDJJ = 7;
	private static final int OPTION_SUBIR_WSDDJJ = 8;

	@Override
	public void create(Composite parent) {
		try {
			// One-column outer layout; body splits into two equal columns, so the first two groups
			// sit side by side and the date and reprint groups span both columns.
			parent.setLayout(new GridLayout(1, false));


			// BODY
			Composite body = new Composite(parent, SWT.NONE);
			body.setLayout(new GridLayout(2, true));
			body.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

			// Group1: Tipo de Cierre
			Group tipoCierreGroup = new Group(body, SWT.NONE);
			tipoCierreGroup.setText("Tipo de Cierre");
			tipoCierreGroup.setLayout(new GridLayout(1, false));
			tipoCierreGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

			// Group2: Prioridad
			Group prioridadGroup = new Group(body, SWT.NONE);
			prioridadGroup.setText("Prioridad");
			prioridadGroup.setLayout(new GridLayout(1, false));
			prioridadGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

			// Group3: Modifica Fecha/Hora
			Group fechaHoraGroup = new Group(body, SWT.NONE);
			fechaHoraGroup.setText("Modifica Fecha/Hora");
			fechaHoraGroup.setLayout(new GridLayout(2, false));
			fechaHoraGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));

			// Group: Reimpresion
			Group reimpresionGroup = new Group(body, SWT.NONE);
			reimpresionGroup.setText("Reimpresión/Informe");
			reimpresionGroup.setLayout(new GridLayout(3, false));
			reimpresionGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
			
			// Eight slots cover indices 0 to 7, enough for the ping button.
			radios = new Button[8];
			radios[OPTION_PING_WSDDJJ] = new Button(tipoCierreGroup, SWT.PUSH);
			radios[OPTION_PING_WSDDJJ].setEnabled(true);
			radios[OPTION_PING_WSDDJJ].setText("DEBUG: Ping DDJJ Web Service");
			radios[OPTION_PING_WSDDJJ].addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					// message and nt start as the success case and are overwritten by whichever
					// catch runs, so the finally block reports exactly one outcome.
					String message = null;
					NotificationType nt = NotificationType.SUCCESS;
					try {
						ResultadoDDJJWS res = getDdjjManager().ping();
						message = res.toString();
					} catch (AfipException exc) {
						logger.log(Priority.DEBUG, exc.getMessage());
						message = exc.getMessage();
						nt = NotificationType.CONNECTION_FAILED;
					} catch (ZwebException exc) {
						logger.log(Priority.DEBUG, exc.getMessage());
						message = exc.getMessage();
						nt = NotificationType.WARN;
					} catch (Exception exc) {
						logger.log(Priority.DEBUG, exc.getMessage());
						message = exc.getMessage();
						nt = NotificationType.ERROR;
					} finally {
						// finally guarantees the notification on success and on every caught
						// failure.
						NotifierDialog.notify("@@PingDDJJ", message, nt);
					}
				}
			});
			// Replaces the array with nine slots so index 8 fits; from here on the array holds no
			// reference to the ping button, which stays on screen with its listener.
			radios = new Button[9];
			radios[OPTION_SUBIR_WSDDJJ] = new Button(tipoCierreGroup, SWT.PUSH);
			radios[OPTION_SUBIR_WSDDJJ].setEnabled(true);
			radios[OPTION_SUBIR_WSDDJJ].setText("DEBUG: Subir Declaración DDJJ Web Service");
			radios[OPTION_SUBIR_WSDDJJ].addSelectionListener(new SelectionAdapter() {
				// State of the anonymous listener, set by obtenerBytesUI and read as the upload
				// name; fileBytes is computed first, so name is current when subirInforme is
				// called.
				String name = null;
				public void widgetSelected(SelectionEvent e) {
					String titulo = "Subir Declaración DDJJ";
					String message = null;
					NotificationType nt = NotificationType.SUCCESS;
					try {
						byte[] fileBytes = obtenerBytesUI();
						// Null means reading failed and was already logged, so the click ends with
						// no notification.
						if (fileBytes == null) return;
						// Sends the chosen file's name, the session node and the raw bytes; the
						// result's toString becomes the success message.
						ResultadoDDJJWS res = getDdjjManager().subirInforme(name, localSession.getNodoSesion(), fileBytes);
						message = res.toString();
						NotifierDialog.notify(titulo, message, nt);
					} catch (AfipException exc) {
						logger.log(Priority.DEBUG, exc.getMessage());
						NotifierDialog.notify(titulo , exc.getMessage(), NotificationType.CONNECTION_FAILED);
						return;
					} catch (ZwebException exc) {
						logger.log(Priority.DEBUG, exc.getMessage());
						NotifierDialog.notify(titulo , exc.getMessage(), NotificationType.WARN);
						return;
					} catch (Exception exc) {
						logger.log(Priority.DEBUG, exc.getMessage());
						NotifierDialog.notify(titulo , exc.getMessage(), NotificationType.ERROR);
						return;
					}
				}
				// Opens a file dialog on the active workbench shell and joins the filter path and
				// file name, adding "/" only when missing; for example "/home/u" and "a.txt" give
				// "/home/u/a.txt".
				private byte[] obtenerBytesUI() throws IOException {
					FileDialog fd = new FileDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
					fd.open();
					name = fd.getFileName();
					String fileName = fd.getFilterPath() + (fd.getFilterPath().endsWith("/") ? "" : "/") + name;
					// fileName is built by concatenation, so this check is always true.
					if (fileName != null) {
						FileInputStream fInStream = null;
						try {
							File file = new File(fileName);
							fInStream = new FileInputStream(file);
							// The file length is narrowed to int and used both as the buffer size
							// and as the length of a single read call.
							int byteLength = new Long(file.length()).intValue();
							byte[] filecontent = new byte[byteLength];
							fInStream.read(filecontent, 0, byteLength);
							return filecontent;
						} catch (Exception e) {
							logger.error(e.getMessage());
						} finally {
							if (fInStream != null) {
								fInStream.close();
							}
						}
					}
					return null;
				}
			});
			// Radio Button 1: Cierre X/Z
			radios[OPTION_CIERRE_Z] = new Button(tipoCierreGroup, SWT.RADIO);
			radios[OPTION_CIERRE_Z].setSelection(true);
			radios[OPTION_CIERRE_Z].setText("Cierre de Jornada (Z)");
			radios[OPTION_CIERRE_Z].addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					logger.trace("Se seleccionó tipo de cierre: Cierre de Jornada (Z)");
					// SWT fires selection on both the radio losing and the radio gaining
					// selection; this branch runs when Z is being deselected, unchecking date
					// change, checking reprint and disabling every range and date widget.
					if (!radios[OPTION_CIERRE_Z].getSelection()) {
						chkModificaFechaHora.setSelection(false);
						chkReimpresion.setSelection(true);
						modificaFecha.setEnabled(false);
						fechaDesde.setEnabled(false);
						fechaHasta.setEnabled(false);
						numeroDesde.setEnabled(false);
						numeroHasta.setEnabled(false);
						chkGlobal.setEnabled(false);
						radios[OPTION_REIMPRESION_POR_FECHA].setEnabled(false);
						radios[OPTION_REIMPRESION_POR_NUMERO].setEnabled(false);
					}
				}
			});
			radios[OPTION_CIERRE_X] = new Button(tipoCierreGroup, SWT.RADIO);
			radios[OPTION_CIERRE_X].setText("Cierre de Cajero (X)");
			radios[OPTION_CIERRE_X].addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					logger.trace("Se seleccionó tipo de cierre: Cierre de Cajero (X)");
					// An X closing never carries a date change or a range: both checkboxes are
					// cleared and all dependent widgets disabled.
					if (radios[OPTION_CIERRE_X].getSelection()) {
						chkModificaFechaHora.setSelection(false);
						modificaFecha.setEnabled(false);
						chkReimpresion.setSelection(false);
						fechaDesde.setEnabled(false);
						fechaHasta.setEnabled(false);
						numeroDesde.setEnabled(false);
						numeroHasta.setEnabled(false);
						chkGlobal.setEnabled(false);
						radios[OPTION_REIMPRESION_POR_FECHA].setEnabled(false);
						radios[OPTION_REIMPRESION_POR_NUMERO].setEnabled(false);
					}
				}
			});
			// Radio Button 2: Informe AFIP
			radios[OPTION_INFORME_AFIP] = new Button(tipoCierreGroup, SWT.RADIO);
			radios[OPTION_INFORME_AFIP].setText("Informe semanal AFIP (impresoras 2G)");
			radios[OPTION_INFORME_AFIP].addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					logger.trace("Se seleccionó tipo de cierre: Informe semanal AFIP");
					// The AFIP report needs a range, so reprint is checked and both range modes
					// plus the date field are enabled; chkGlobal stays disabled.
					if (radios[OPTION_INFORME_AFIP].getSelection()) {
						chkModificaFechaHora.setSelection(false);
						chkReimpresion.setSelection(true);
						modificaFecha.setEnabled(true);
						fechaDesde.setEnabled(true);
						fechaHasta.setEnabled(true);
						numeroDesde.setEnabled(true);
						numeroHasta.setEnabled(true);
						chkGlobal.setEnabled(false);
						radios[OPTION_REIMPRESION_POR_FECHA].setEnabled(true);
						radios[OPTION_REIMPRESION_POR_NUMERO].setEnabled(true);
					}
				}
			});

			// Radio Button 3: Prioridad Normal
			radios[OPTION_PRIORIDAD_NORMAL] = new Button(prioridadGroup, SWT.RADIO);
			// Preselected; onConfirm sends priority 1 only when Alta is chosen and null otherwise.
			radios[OPTION_PRIORIDAD_NORMAL].setSelection(true);
			radios[OPTION_PRIORIDAD_NORMAL].setText("Normal");
			// Radio Button 4: Prioridad Alta
			radios[OPTION_PRIORIDAD_ALTA] = new Button(prioridadGroup, SWT.RADIO);
			radios[OPTION_PRIORIDAD_ALTA].setText("Alta");

			// Checkbox Modifica Fecha y Hora
			chkModificaFechaHora = new Button(fechaHoraGroup, SWT.CHECK);
			chkModificaFechaHora.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
			chkModificaFechaHora.setText("Habilita esta opción"); //$NON-NLS-1$
			chkModificaFechaHora.setSelection(false);
			chkModificaFechaHora.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					boolean enabled = chkModificaFechaHora.getSelection();
					logger.trace("Se cambió la opción Modifica Fecha/Hora a: " + enabled);
					// Under X or AFIP the checkbox is forced back off, but enabled still holds the
					// clicked value, so a click that checked it still runs the block below and
					// clears reprint.
					if (radios[OPTION_CIERRE_X].getSelection() || radios[OPTION_INFORME_AFIP].getSelection()) {
						chkModificaFechaHora.setSelection(false);
						modificaFecha.setEnabled(false);
					} else {
						modificaFecha.setEnabled(enabled);
					}
					// Date change and reprint exclude each other: turning this on turns reprint
					// off and disables its widgets.
					if (enabled) {
						chkReimpresion.setSelection(false);
						fechaDesde.setEnabled(false);
						fechaHasta.setEnabled(false);
						numeroDesde.setEnabled(false);
						numeroHasta.setEnabled(false);
						chkGlobal.setEnabled(false);
						radios[OPTION_REIMPRESION_POR_FECHA].setEnabled(false);
						radios[OPTION_REIMPRESION_POR_NUMERO].setEnabled(false);
					}
				}
			});

			// Date Time (Fecha y Hora)
			new Label(fechaHoraGroup, SWT.NONE).setText("Fecha");
			// Starts disabled and becomes editable only through the checkbox or the AFIP radio; it
			// shows the configured date-time pattern and locale.
			modificaFecha = new CDateTime(fechaHoraGroup, 18087939);
			modificaFecha.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
			modificaFecha.setEnabled(false);
			modificaFecha.setNullText("");
			modificaFecha.setLocale(ApplicationConfigurationsFormatters.LOCALE);
			modificaFecha.setPattern(ApplicationConfigurationsFormatters.DATE_TIME_FORMAT_PATTERN);

			// Checkbox Reimpresion
			chkReimpresion = new Button(reimpresionGroup, SWT.CHECK);
			chkReimpresion.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1));
			chkReimpresion.setText("Habilita esta opción"); //$NON-NLS-1$
			chkReimpresion.setSelection(false);
			chkReimpresion.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					boolean enabled = chkReimpresion.getSelection();
					logger.trace("Se cambió la opción Reimpresión/Informe a: " + enabled); //$NON-NLS-1$
					// radios[1] is OPTION_CIERRE_X; under an X closing, reprint cannot be turned
					// on and its widgets stay disabled.
					if (radios[1].getSelection()) {
						chkReimpresion.setSelection(false);
						fechaDesde.setEnabled(false);
						fechaHasta.setEnabled(false);
						numeroDesde.setEnabled(false);
						numeroHasta.setEnabled(false);
						chkGlobal.setEnabled(false);
						radios[OPTION_REIMPRESION_POR_FECHA].setEnabled(false);
						radios[OPTION_REIMPRESION_POR_NUMERO].setEnabled(false);
					} else {
						// Otherwise every range widget, including chkGlobal and both mode radios,
						// follows the checkbox state.
						fechaDesde.setEnabled(enabled);
						fechaHasta.setEnabled(enabled);
						numeroDesde.setEnabled(enabled);
						numeroHasta.setEnabled(enabled);
						chkGlobal.setEnabled(enabled);
						radios[OPTION_REIMPRESION_POR_FECHA].setEnabled(enabled);
						radios[OPTION_REIMPRESION_POR_NUMERO].setEnabled(enabled);
					}
					// Mirror of the date-change checkbox: enabling reprint clears and disables the
					// date change.
					if (enabled) {
						chkModificaFechaHora.setSelection(false);
						modificaFecha.setEnabled(false);
					}
				}
			});

			// The blank first cell aligns "Desde" and "Hasta" over the from/to columns; each
			// following three-column row is a mode radio, a from field and a to field.
			new Label(reimpresionGroup, SWT.NONE).setText("");
			new Label(reimpresionGroup, SWT.NONE).setText("Desde");
			new Label(reimpresionGroup, SWT.NONE).setText("Hasta");

			// Date Time (Desde y Hasta)
			radios[OPTION_REIMPRESION_POR_FECHA] = new Button(reimpresionGroup, SWT.RADIO);
			// Preselected, so enabling reprint without picking a mode validates and sends dates.
			radios[OPTION_REIMPRESION_POR_FECHA].setSelection(true);
			radios[OPTION_REIMPRESION_POR_FECHA].setEnabled(false);
			radios[OPTION_REIMPRESION_POR_FECHA].setText("Por Fecha");
			fechaDesde = new CDateTime(reimpresionGroup, 1310723);
			fechaDesde.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
			fechaDesde.setEnabled(false);
			fechaDesde.setNullText("");
			fechaDesde.setLocale(ApplicationConfigurationsFormatters.LOCALE);
			fechaDesde.setPattern(ApplicationConfigurationsFormatters.DATE_FORMAT_PATTERN);
			fechaDesde.setEditable(true);
			fechaHasta = new CDateTime(reimpresionGroup, 1310723);
			fechaHasta.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
			fechaHasta.setEnabled(false);
			fechaHasta.setNullText("");
			fechaHasta.setLocale(ApplicationConfigurationsFormatters.LOCALE);
			fechaHasta.setPattern(ApplicationConfigurationsFormatters.DATE_FORMAT_PATTERN);
			fechaHasta.setEditable(true);

			// Numbers (Desde y Hasta)
			radios[OPTION_REIMPRESION_POR_NUMERO] = new Button(reimpresionGroup, SWT.RADIO);
			radios[OPTION_REIMPRESION_POR_NUMERO].setEnabled(false);
			radios[OPTION_REIMPRESION_POR_NUMERO].setText("Por Nro. de Cierre");
			// Free text; onConfirm parses it with Integer.parseInt, and non-numeric input ends in
			// the generic warning from onConfirm's catch.
			numeroDesde = new Text(reimpresionGroup, SWT.BORDER);
			numeroDesde.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
			numeroDesde.setEnabled(false);
			numeroHasta = new Text(reimpresionGroup, SWT.BORDER);
			numeroHasta.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
			numeroHasta.setEnabled(false);

			// Checkbox Global/Parcial
			chkGlobal = new Button(reimpresionGroup, SWT.CHECK);
			chkGlobal.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1));
			chkGlobal.setText("Global");
			chkGlobal.setEnabled(false);

		} catch (Exception e) {
			// Any failure while building the widgets is logged and the view is left as far as it
			// got.
			logger.error(e.getMessage(), e);
		}
	}

	
	/**
	 * Cuando se presiona boton "Confirmar" desde la barra de botones de la
	 * aplicacion.
	 */
	public void onConfirm() {
		// Returns before firing any event on each failed check or declined confirmation; listeners
		// run only after all checks pass.
		logger.trace("Se presionó Confirmar en la vista de Cierre"); //$NON-NLS-1$
		try {
			// The initial title is always overwritten: AFIP with Numero gives
			// "@@InformeAFIPPorNumeros", AFIP otherwise gives "Informe AFIP por Fechas", and any
			// other choice gives "@@ReimpresionCierreZetas".
			String titulo = "Informes"; //$NON-NLS-1$
			if (this.radios[OPTION_INFORME_AFIP].getSelection() ) {
				if (this.radios[OPTION_REIMPRESION_POR_NUMERO].getSelection()) {
					titulo = "@@InformeAFIPPorNumeros"; //$NON-NLS-1$
				} else {
					titulo = "Informe AFIP por Fechas"; //$NON-NLS-1$
				}
			} else {
				titulo = "@@ReimpresionCierreZetas"; //$NON-NLS-1$
			}

			// A range is validated whenever AFIP is chosen or reprint is checked; the date-change
			// path below is not checked in that case.
			if (this.radios[OPTION_INFORME_AFIP].getSelection() || this.chkReimpresion.getSelection()) {
				if (this.radios[OPTION_REIMPRESION_POR_FECHA].getSelection()) {
					if (this.fechaDesde.getSelection() == null || this.fechaHasta.getSelection() == null) {
						NotifierDialog.notify(titulo, "@@SelectDateFromAndTo", NotificationType.WARN);
						return;
					}
					// Controlar las fechas del rango
					if (this.fechaDesde.getSelection().after(this.fechaHasta.getSelection())) {
						NotifierDialog.notify(titulo, "@@FechaDesdeMayorQueFechaHasta.CorrijaElRangoDeFechasYReintenteLaOperacion", NotificationType.WARN);
						return;
					}
				} else if (this.radios[OPTION_REIMPRESION_POR_NUMERO].getSelection()) {
					if (StringUtils.isBlank(this.numeroDesde.getText()) || StringUtils.isBlank(this.numeroHasta.getText())) {
						NotifierDialog.notify(titulo, "@@SeleccioneNroDesdeYNroHasta", NotificationType.WARN);
						return;
					}
					// Controlar los numeros del rango
					if (Integer.parseInt(this.numeroDesde.getText()) > Integer.parseInt(this.numeroHasta.getText())) {
						NotifierDialog.notify(titulo, "@@NroCierreDesdeMayorQueNroCierreHasta.CorrijaElRangoDeComprobantesYReintenteLaOperacion", NotificationType.WARN);
						return;
					}
				} else {
					NotifierDialog.notify(titulo, "@@DebeSeleccionarFechasONumerosDeCierreYReintentar", NotificationType.WARN);
					return;
				}
				// Preguntar si quiere proceder con la reimpresión
				if (!OptionDialog.openQuestion(titulo, "@@EstaSeguroDeImprimir")) { //$NON-NLS-1$ //$NON-NLS-2$
					return;
				}
			} else {
				// Without a range, an unfilled new date is rejected; a Z closing with a date
				// change asks two separate questions.
				if (this.chkModificaFechaHora.getSelection()) {
					if (this.modificaFecha.getSelection() == null) {
						NotifierDialog.notify("@@Close", "@@CompleteNuevaFechaYReintenteLaOperacion", NotificationType.WARN); //$NON-NLS-1$
						return;
					}
					// Preguntar si quiere proceder con la modificación de la fecha y hora
					if (!OptionDialog.openQuestion("@@Confirmacion", "@@EstaSeguroDeModificarFecha")) { //$NON-NLS-1$ //$NON-NLS-2$
						return;
					}
				}
				if (this.radios[OPTION_CIERRE_Z].getSelection() ) {
					// Preguntar si quiere proceder con el cierre
					if (!OptionDialog.openQuestion("@@Confirmacion", "@@EstaSeguroDeProcesarElCierre")) { //$NON-NLS-1$ //$NON-NLS-2$
						return;
					}
				}
				if (this.radios[OPTION_CIERRE_X].getSelection() ) {
					// Preguntar si quiere proceder con el cierre
					if (!OptionDialog.openQuestion("@@Confirmacion", "@@EstaSeguroDeProcesarElCierre")) { //$NON-NLS-1$ //$NON-NLS-2$
						return;
					}
				}
			}
		} catch(Exception e) {
			// Any exception during validation, for example a NumberFormatException from "abc",
			// gives this generic warning and no event.
			NotifierDialog.notify("@@Reimpresion", "@@CompleteLosDatosYReintenteLaOperacion", NotificationType.WARN); //$NON-NLS-1$
			return;
		}

		// Obtener el tipo de cierre: A (informe AFIP), Z o X
		char tipoCierre = ' ';
		// AFIP takes precedence, then Z; anything else maps to 'X'.
		if (this.radios[OPTION_INFORME_AFIP].getSelection() ) {
			tipoCierre = 'A';
		} else {
			if (this.radios[OPTION_CIERRE_Z].getSelection()) {
				tipoCierre = 'Z';
			} else {
				tipoCierre = 'X';
			}
		}

		// Evento con los datos del Cierre
		CierreActionEvent event = new CierreActionEvent(
				this.radios[OPTION_PRIORIDAD_ALTA].getSelection() ? new Short("1") : null, //$NON-NLS-1$
				tipoCierre,
				this.chkGlobal.getSelection(),
				(!this.chkReimpresion.getSelection() || !this.radios[OPTION_REIMPRESION_POR_NUMERO].getSelection()) ? 0 : Integer
						.parseInt(this.numeroDesde.getText()),
				(!this.chkReimpresion.getSelection() || !this.radios[OPTION_REIMPRESION_POR_NUMERO].getSelection()) ? 0 : Integer
						.parseInt(this.numeroHasta.getText()),
				(!this.chkReimpresion.getSelection() || !this.radios[OPTION_REIMPRESION_POR_FECHA].getSelection()) ? null
						: this.fechaDesde.getCalendarInstance(this.fechaDesde.getSelection()),
				(!this.chkReimpresion.getSelection() || !this.radios[OPTION_REIMPRESION_POR_FECHA].getSelection()) ? null
						: this.fechaHasta.getCalendarInstance(this.fechaHasta.getSelection()),
				!this.chkModificaFechaHora.getSelection() ? null
						: this.modificaFecha.getCalendarInstance(this.modificaFecha.getSelection()));
		// Ejecutar acción
		for (CierreActionListener l : this.listeners) {
			// Listeners are called synchronously; an exception from one leaves onConfirm and skips
			// the remaining listeners.
			l.actionExecute(event);
		}
	}
	
	/**
	 * Agrega listener para escuchar cuando se presiona "Confirmar" al generar un cierre/reimpresion/modificacion.
	 * 
	 * @param listener
	 *            listener para agregar en el observador.
	 */
	public void addCierreActionListener(CierreActionListener listener) {
		// No duplicate check; each addition gets its own call per confirm.
		this.listeners.add(listener);
	}

	/**
	 * Elimina el listener especificado de la lista de listeners del cierre.
	 * 
	 * @param listener
	 *            listener para eliminar del observador.
	 */
	public void removeCierreActionListener(CierreActionListener listener) {
		// Removes one matching occurrence; other copies of the same listener stay registered.
		this.listeners.remove(listener);
	}

	/**
	 * @see com.brinovik.ftpos.commons.views.ControlledView#getId()
	 */
	@Override
	public String getId() {
		// Always the class constant.
		return ID;
	}

	/**
	 * @see com.brinovik.ftpos.commons.views.ControlledView#setId(java.lang.String)
	 */
	@Override
	public void setId(String id) {
	}

}
