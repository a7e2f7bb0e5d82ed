package com.brinovik.ftpos.commons.dialog;

import com.ia.wf.forms.MessagesManager;
import com.brinovik.common.utils.SoundsUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * Diálogo para mostrar mensajes, avisos, errores al usuario.<br>
 * Los botones tienen textos y teclas rápidas propios.
 */
@SuppressWarnings("deprecation")
public class OptionDialog extends MessageDialog {

	private static final Logger logger = Logger.getLogger(OptionDialog.class);
	
	/**
	 * Zero-length array used only as the type for toArray, so sharing one static instance is
	 * harmless.
	 */
	private static final String [] modelArray = new String[0];
	
	/** El botón NO, para compararlo en la apertura */
	private static final int BOTON_NO = 1;

	/** Aceptar/Cancelar: JFace names this kind CONFIRM. */
	public static final int CONFIRMATION = CONFIRM;
	
	/**
	 * Keys are the button labels in display order, so entry i belongs to button i. Values are
	 * {modifier, key}, where a modifier of -1 means the key alone triggers the button.
	 */
	private Map<String,int[]> buttonData = null;
	
	/** Indicador de decisión obligatoria */
	private boolean decisionObligatoria;
	
	protected long creationTime;
	
	/** 
	 * El tiempo máximo que el dialog esperará a que se cree
	 * el área de diálogo antes de forzar el foco
	 */
	public static final long MAX_TIME_TO_WAIT_FOR_LISTENING_TO_KEY_EVENTS = 500;
	
	OptionDialog (Shell parentShell, String dialogTitle, Image dialogTitleImage, String dialogMessage, int dialogImageType, Map<String,int[]> dialogButtonLabels, int defaultIndex) {
		// The labels array comes from the map's key order, which is why getButtonLabels builds a
		// LinkedHashMap. The message is translated only when not null.
		super( parentShell, MessagesManager.tra(dialogTitle), dialogTitleImage,  dialogMessage != null ? MessagesManager.tra(dialogMessage) : null, dialogImageType, dialogButtonLabels.keySet().toArray(modelArray), defaultIndex);
		buttonData = dialogButtonLabels;
	}
	
	public OptionDialog (String dialogTitle, Image dialogTitleImage, String dialogMessage, int dialogImageType, Map<String,int[]> dialogButtonLabels, int defaultIndex) {
		super ( getActiveShell(), MessagesManager.tra(dialogTitle), dialogTitleImage, MessagesManager.tra(dialogMessage), dialogImageType, dialogButtonLabels.keySet().toArray(modelArray), defaultIndex);
		buttonData = dialogButtonLabels;
	}

	@Override
	public void create() {
		super.create();
		// Runs after super.create() so that the shell and dialog area exist before focus is
		// forced.
		forceFocusOnCreation();
	}

	/**
	 * Contrariamente a lo que se puede pensar, el método {@link OptionDialog#create}
	 * no asegura un verdadero foco sobre el componente a rellenar, por
	 * lo que si únicamente se confía en el parent de los componentes
	 * a la hora de trasladar eventos de teclado, las teclas rápidas 
	 * de los botones no trabajarán.
	 * <p>
	 * Por eso, una vez creado, se activa el shell y se da el foco al área del diálogo.
	 */
	private void forceFocusOnCreation() {
		// Start of the 500 ms window the focus runnable waits for the dialog area.
		this.creationTime = System.currentTimeMillis();
		
		// Deferred to the UI thread's event loop, so it runs after create() has returned.
		Display.getCurrent().asyncExec(new Runnable() {
			
			@Override
			public void run() {
				// Polls until the dialog area exists or 500 ms after creation have passed.
				while (dialogArea == null && ( creationTime + 500) > System.currentTimeMillis()) {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						// ... no hacer nada
					}
				}
				// The dialog may already be closed or disposed by the time the runnable runs. In
				// that case there is nothing to focus.
				if (getShell() == null || getShell().isDisposed() ||
					dialogArea == null || dialogArea.isDisposed()) {
					return;
				}
				
				// Activating the shell first lets the dialog area actually receive keyboard focus,
				// so the button key listeners get the events.
				getShell().forceActive();
				dialogArea.setFocus();
			}
		});
	}

	
	
	
	
	@Override
	protected Control createContents(Composite parent) {
		super.createContents(parent);
		if (buttonData == null) {
			return parent;
		}
		
		for (int i = 0; i < buttonData.size(); i++) {
			String key = buttonData.keySet().toArray(modelArray)[i];
			 
			int[] keys = buttonData.get(key);
			// Teclas modificadores - teclas de ejecución
			final int modKey = keys[0];
			final int execKey = keys[1];
			 
			// JFace MessageDialog gives button i the id i in label order, so this button matches
			// map entry i.
			Button boton = getButton(i);
			final int returnCode = i;
			 
			boton.addKeyListener(new KeyAdapter() {
				 
				@Override
				public void keyPressed(KeyEvent e) {
					// With {SWT.ALT, 's'} only Alt+S fires. With {-1, SWT.ESC} plain ESC fires.
					if (e.keyCode == execKey && (modKey == -1 || (e.stateMask & modKey) != 0)) {
							// The return code is the button index, the same value a mouse click on
							// that button produces.
							setReturnCode(returnCode);
							close();
					}
				}
			});
		}
		
		return parent;
	}
	
	/**
	 * Esc closes the window itself before the button bound to plain ESC hears it ("[ESC] Cancelar", "ESC Mover"): the
	 * window's close answers as that button does, and with none as MessageDialog does (SWT.DEFAULT).
	 */
	@Override
	protected void handleShellCloseEvent() {
		if (decisionObligatoria) {
			return;
		}
		super.handleShellCloseEvent();
		int i = 0;
		for (int[] keys : buttonData.values()) {
			if (keys[0] == -1 && keys[1] == SWT.ESC) {
				setReturnCode(i);
			}
			i++;
		}
	}

	public static int openConfirmOption (String dialogTitle, String dialogMessage) {
		return openOption (CONFIRMATION, dialogTitle, dialogMessage, SWT.NONE);
	}
	
	public static int openConfirmOption (Shell shell, String dialogTitle, String dialogMessage) {
		return openOption (CONFIRMATION, shell, dialogTitle, dialogMessage, SWT.NONE);
	}
	
	public static int openQuestionOption (String dialogTitle, String dialogMessage) {
		// A null shell falls back to the active shell, with the retry on the Display thread.
		return openQuestionOption(null, dialogTitle, dialogMessage);
	}
	
	public static int openQuestionOption (Shell shell, String dialogTitle, String dialogMessage) {
		if(shell == null){
			return openOption (QUESTION, dialogTitle, dialogMessage, SWT.NONE);	
		}
		return openOption (QUESTION, shell, dialogTitle, dialogMessage, SWT.NONE);
	}	
	
	public static int openQuestionWithCancelOption (String dialogTitle, String dialogMessage) {
		return openOption (QUESTION_WITH_CANCEL, dialogTitle, dialogMessage, SWT.NONE);	
	}
	
	
	/**
	 * Two beeps alert a barcode-reader operator before the dialog blocks input.
	 */
	public static int openQuestionWithCancelOption (String dialogTitle, String dialogMessage, boolean codeBarReader) {
		emitBeepsIfNeeded(codeBarReader);
		return openOption (QUESTION_WITH_CANCEL, dialogTitle, dialogMessage, SWT.NONE);	
	}
	
	public static int openQuestionWithCancelOption (Shell shell, String dialogTitle, String dialogMessage) {
		return openOption (QUESTION_WITH_CANCEL, shell, dialogTitle, dialogMessage, SWT.NONE);	
	}
	
	
	public static void openError (String title, String message) {
		open (ERROR, title, message, SWT.NONE);
	}
	
	public static void openError (String title, String message, int defaultIndex) {
		open (ERROR, title, message, SWT.NONE, defaultIndex);
	}	
	
	public static void openError (Shell parent, String title, String message, int defaultIndex, Boolean codeBarReader) {
		emitBeepsIfNeeded(codeBarReader);
		open (ERROR, parent, title, message, SWT.NONE, defaultIndex);
		
	}		
	
	public static void openError (Shell parent, String title, String message) {
		open (ERROR, parent, title, message, SWT.NONE);
	}

	public static void openInformation (String title, String message) {
		open (INFORMATION, title, message, SWT.NONE);
	}	
	
	public static void openInformation (String title, String message, int defaultIndex) {
		openInformation(title, message, defaultIndex, false);
	}	
	
	public static void openInformation (String title, String message, int defaultIndex, Boolean codeBarReader) {
		emitBeepsIfNeeded(codeBarReader);
		open (INFORMATION, title, message, SWT.NONE, defaultIndex);
	}
	
	public static void openInformation (Shell parent, String title, String message, int defaultIndex, Boolean codeBarReader) {
		emitBeepsIfNeeded(codeBarReader);
		open (INFORMATION, parent, title, message, SWT.NONE, defaultIndex);
	}

	public static void openInformation (Shell parent, String title, String message) {
		open (INFORMATION, parent, title, message, SWT.NONE);
	}

	
	public static void openWarning (String title, String message) {
		open (WARNING, title, message, SWT.NONE);
	}
	
	/**
	 * Returns true only when the first button, Aceptar, is chosen.
	 */
	public static boolean openWarning (String title, String message, int defaultIndex, Boolean codeBarReader) {
		emitBeepsIfNeeded(codeBarReader);
		return open (WARNING, title, message, SWT.NONE, defaultIndex);
	}
	
	public static void openWarning (String title, String message, int defaultIndex) {
		open (WARNING, title, message, SWT.NONE, defaultIndex);
	}

	public static void openWarning (Shell parent, String title, String message) {
		open (WARNING, parent, title, message, SWT.NONE);
	}	
	
	public static void openWarning (Shell parent, String title, String message, int defaultIndex) {
		open (WARNING, parent, title, message, SWT.NONE, defaultIndex);
	}	
	
	public static boolean openConfirm (String title, String message, int defaultIndex) {
		return open (CONFIRMATION, title, message, SWT.NONE, defaultIndex);
	}	
	
	public static boolean openConfirm (String title, String message) {
		return openConfirm (title, message, 0);
	}

	public static boolean openConfirm (Shell parent, String title, String message, int defaultIndex) {
		return open (CONFIRMATION, parent, title, message, SWT.NONE, defaultIndex);
	}	
	
	public static boolean openQuestion (String title, String message, int defaultIndex, Boolean codeBarReader) {
		emitBeepsIfNeeded(codeBarReader);
		return open (QUESTION, title, message, SWT.NONE, defaultIndex);
	}	
	
	public static boolean openQuestion (Shell shell, String title, String message, int defaultIndex, Boolean codeBarReader) {
		emitBeepsIfNeeded(codeBarReader);
		return open (QUESTION, shell, title, message, SWT.NONE, defaultIndex);
	}	
	
	public static boolean openQuestion (Shell shell, String title, String message, int defaultIndex) {
		return open (QUESTION, shell, title, message, SWT.NONE, defaultIndex);
	}	
	public static boolean openQuestion (String title, String message, int defaultIndex) {
		return openQuestion (title, message, defaultIndex, false);
	}	
	
	public static boolean openQuestion (String title, String message) {
		return openQuestion (title, message, 0);
	}

	public static boolean openQuestion (Shell parent, String title, String message) {
		boolean res = open (QUESTION, parent, title, message, SWT.NONE);
		logger.trace(getKindString(QUESTION) + " " + title + " - " + message + ": " + getUserSelectionString(QUESTION, res));
		return res;
	}
	
	/**
	 * The Boolean overloads unbox here, so passing a null codeBarReader throws
	 * NullPointerException.
	 */
	private static void emitBeepsIfNeeded (boolean codeBarReader) {
		if (codeBarReader) {
			SoundsUtils.emitirBeep();
			SoundsUtils.emitirBeep();
		}
	}

	private static void trazarApertura (int kind, Shell parent, String title, String message) {
		// Guarded so the shell description and message are built only when trace is on.
		if (logger.isTraceEnabled()) {
			logger.trace("Abriendo " + getKindString(kind) + " " + title + " - " + message +
				". Parent: " + describirShell(parent) + ". Thread: " + Thread.currentThread().getName());
		}
	}
	
	private static String describirShell (Shell shell) {
		if (shell == null) {
			return "null";
		}
		// The identity hash tells shell instances apart even when they share a class.
		return shell.getClass().getSimpleName() + '@' +
			Integer.toHexString(System.identityHashCode(shell)) +
			(shell.isDisposed()? " (disposed)" : "");
	}

	/**
	 * Creates and opens a dialog with the specified title and message.
	 * The dialog is a modal dialog opened over the active shell. If the
	 * active shell cannot be obtained in the current thread, the dialog
	 * is opened in the Display thread.
	 * 
	 * @param kind
	 *            the kind of dialog to open, one of {@link #ERROR},
	 *            {@link #INFORMATION}, {@link #QUESTION}, 
	 *            {@link #WARNING}, or {@link #CONFIRMATION}
	 * @param title
	 *            the dialog's title, or <code>null</code>
	 * @param message
	 *            the message
	 * @param style
	 *            the SWT style bits (currently only
	 *            {@link org.eclipse.swt.SWT.SHEET SHEET} is valid)
	 * @return <code>true</code> if the user presses the OK button,
	 *             or <code>false</code> otherwise
	 */
	public static boolean open(int kind, String title, String message,
			int style, int defaultIndex) {
		boolean opcion;
		try {
			// getActiveShell throws SWTException when called off the UI thread; the catch then
			// reopens on the Display thread.
			opcion = open(kind, getActiveShell(), title, message, style, defaultIndex);
		} catch (SWTException swtE) {
			// Reintentamos la apertura en el Thread del Display
			if (logger.isTraceEnabled()) {
				logger.trace("Reintentando la apertura de " + title + " en el Thread del Display", swtE);
			}
			// Final copies so the anonymous Runnable can capture the arguments.
			final String MENSAJE = message;
			final String TITULO = title;
			final int ESTILO = style;
			final int INDICE_DEFECTO = defaultIndex;
			final int FINKIND = kind;

			// Mutable holder that carries the result out of the Runnable.
			final List<Boolean> option = new ArrayList<Boolean>();
			// syncExec blocks until the modal dialog closes, so the result is ready afterwards.
			Display.getDefault().syncExec(
					new Runnable() {
						@Override
						public void run() {
							boolean open = open(FINKIND, getActiveShell(), TITULO, MENSAJE, ESTILO,
									INDICE_DEFECTO);
							option.add(open);
						}
					});
			if (option.size() > 0) {
				opcion = option.get(0);
			} else {
				// No result recorded is treated as a negative answer.
				opcion = false;
			}
		}
		return opcion;
	}
	

	/**
	 * Creates and opens a dialog with the specified title and message.
	 * The dialog is a modal dialog opened over the active shell.
	 * 
	 * @param kind
	 *            the kind of dialog to open, one of {@link #ERROR},
	 *            {@link #INFORMATION}, {@link #QUESTION}, 
	 *            {@link #WARNING}, or {@link #CONFIRMATION}
	 * @param title
	 *            the dialog's title, or <code>null</code>
	 * @param message
	 *            the message
	 * @param style
	 *            the SWT style bits (currently only
	 *            {@link org.eclipse.swt.SWT.SHEET SHEET} is valid)
	 * @return <code>true</code> if the user presses the OK button,
	 *             or <code>false</code> otherwise
	 */
	public static boolean open(int kind, String title, String message,
			int style) {
		return open(kind, title, message, style, 0);
	}	

	
	public static int openOption(final int kind, final String title, final String message,
			final int style) {
		int opcion;
		try {
			opcion = openOption(kind, getActiveShell(), title, message, style);
		} catch (SWTException swtE) {
			// Reintentamos la apertura en el Thread del Display
			if (logger.isTraceEnabled()) {
				logger.trace("Reintentando la apertura de " + title + " en el Thread del Display", swtE);
			}
			final List<Integer> option = new ArrayList<Integer>();
			Display.getDefault().syncExec(
					new Runnable() {
						@Override
						public void run() {
							int open = openOption(kind, getActiveShell(), title, message, style);
							option.add(open);
						}
					});
			if (option.size() > 0) {
				opcion = option.get(0);
			} else {
				// -1 is never a button index, so callers can tell "no result" from any choice.
				opcion = -1;
			}
		}
		logger.trace(getKindString(kind) + " " + title + " - " + message + ": " + getUserSelectionString(kind, opcion));
		return opcion;
	}

	/**
	 * Creates and opens a dialog with the specified title and message.
	 * The dialog is a modal dialog that is opened over the specified shell.
	 * 
	 * @param kind
	 *            the kind of dialog to open, one of {@link #ERROR},
	 *            {@link #INFORMATION}, {@link #QUESTION}, 
	 *            {@link #WARNING}, or {@link #CONFIRMATION}
	 * @param parent
	 *            the shell to hang the dialog on
	 * @param title
	 *            the dialog's title, or <code>null</code>
	 * @param message
	 *            the message
	 * @param style
	 *            the SWT style bits (currently only
	 *            {@link org.eclipse.swt.SWT.SHEET SHEET} is valid)
	 * @return <code>true</code> if the user presses the OK button,
	 *             or <code>false</code> otherwise
	 */
	public static boolean open(int kind, Shell parent, String title,
			String message, int style, int defaultIndex) {
		OptionDialog ms = new OptionDialog (parent, title, null, message, kind, getButtonLabels(kind), defaultIndex);
		ms.setStyle(style);
		
		trazarApertura(kind, parent, title, message);
		
		int res = ms.open();
		logger.trace(getKindString(kind) + " " + title + " - " + message + ": " + getUserSelectionString(kind, res));
		// Only button 0 counts as true: Aceptar or Si. Any other button, or closing without one,
		// gives false.
		if (res == 0) {
			return true;
		}
		return false;
	}
	
	public static boolean openQuestionDecisionObligatoria(Shell parent, String title, String message) {
		// Defaulting to No (index 1) means pressing Enter does not accept.
		OptionDialog ms = new OptionDialog (parent, title, null, message, QUESTION, getButtonLabels(QUESTION), BOTON_NO);
		// Must be set before open(), because configureShell runs while open() creates the shell.
		ms.decisionObligatoria = true;
		
		trazarApertura(QUESTION, parent, title, message);
		
		int res = ms.open();
		logger.trace(getKindString(QUESTION) + " " + title + " - " + message + ": " + getUserSelectionString(QUESTION, res));
		if (res == 0) {
			return true;
		}
		return false;
	}
	
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		
		if (!this.decisionObligatoria) {
			return;
		}
		
		/*
		 * Si estamos pidiendo una decisión obligatoria, bloqueamos las formas de cerrar el diálogo
		 * sin elegir una opción: la tecla ESC y el cierre de la ventana.
		 */
		
		// Bloquear el cierre con ESC
		newShell.addListener(SWT.Traverse, (event) -> {
			// Cancels the ESC traversal that would otherwise close the dialog without a choice.
			if (event.detail == SWT.TRAVERSE_ESCAPE) {
				event.doit = false;
	        }
		});
	    
		// Bloquear el cierre de la ventana
		newShell.addListener(SWT.Close, (event) -> {
			// Vetoes closing from the window frame, so only a button can end the dialog.
			event.doit = false;
		});
	}
	

	
	
	protected void setStyle(int style) {
		// Every bit but SWT.SHEET is masked out, e.g. SWT.NONE adds nothing. OR-ing keeps the
		// existing shell style bits, such as modality.
		int TEMPLATE = SWT.SHEET;
        style &= TEMPLATE;
        setShellStyle(getShellStyle() | style);
	}

	/**
	 * Creates and opens a dialog with the specified title and message.
	 * The dialog is a modal dialog that is opened over the specified shell.
	 * 
	 * @param kind
	 *            the kind of dialog to open, one of {@link #ERROR},
	 *            {@link #INFORMATION}, {@link #QUESTION}, {@link #WARNING},
	 *            or {@link #CONFIRMATION}
	 * @param parent
	 *            the parent shell of the dialog, or <code>null</code> if none
	 * @param title
	 *            the dialog's title, or <code>null</code> if none
	 * @param message
	 *            the message
	 * @param style
	 *            the SWT style bits (currently only
	 *            {@link org.eclipse.swt.SWT.SHEET SHEET} is valid)
	 * @return an integer indicating the index of the selected button, where
	 *         the first button is 0, the second is 1, etc.
	 */
	public static int openOption(int kind, Shell parent, String title,
			String message, int style, int defaultIndex) {
		OptionDialog ms = new OptionDialog (parent, title, null, message, kind, getButtonLabels(kind), defaultIndex);
		ms.setStyle(style);

		trazarApertura(kind, parent, title, message);
		int res =  ms.open();
		logger.trace(getKindString(kind) + " " + title + " - " + message + ": " + getUserSelectionString(kind, res));
		
		return res;
	}

	
	/**
	 * Creates and opens a dialog with the specified title and message.
	 * The dialog is a modal dialog that is opened over the specified shell.
	 * 
	 * @param kind
	 *            the kind of dialog to open, one of {@link #ERROR},
	 *            {@link #INFORMATION}, {@link #QUESTION}, 
	 *            {@link #WARNING}, or {@link #CONFIRMATION}
	 * @param parent
	 *            the shell to hang the dialog on
	 * @param title
	 *            the dialog's title, or <code>null</code>
	 * @param message
	 *            the message
	 * @param style
	 *            the SWT style bits (currently only
	 *            {@link org.eclipse.swt.SWT.SHEET SHEET} is valid)
	 * @return an integer indicating the index of the selected button, where
	 *         the first button is 0, the second is 1, etc.
	 */
	public static int openOption(int kind, Shell parent, String title,
			String message, int style) {
		return openOption(kind, parent, title, message, style, 0);
	}

	static Map<String,int[]> getButtonLabels (int kind) {
		// Insertion order fixes each button's index, and that index is the value open and
		// openOption return.
		Map<String,int[]> buttonData = new LinkedHashMap<String,int[]>();
		
		switch (kind) {
			case ERROR:
			case INFORMATION:
			case WARNING: {
				// "&" marks a mnemonic in the translated text, but the listener always uses the
				// fixed letter, whatever the translation says.
				buttonData.put("&" + MessagesManager.tra("@@Aceptar"), new int[]{SWT.ALT, 'a'});
			} break;
			
			case QUESTION: {
				buttonData.put("&" + MessagesManager.tra("@@Si"), new int[]{SWT.ALT, 's'});
				buttonData.put("&" + MessagesManager.tra("@@No"), new int[]{SWT.ALT, 'n'});
			} break;
			
			case CONFIRMATION: {
				buttonData.put("&" + MessagesManager.tra("@@Aceptar"), new int[]{SWT.ALT, 'a'});
				buttonData.put("&" + MessagesManager.tra("@@Cancelar"), new int[]{SWT.ALT, 'c'});
			} break;
			case QUESTION_WITH_CANCEL: {
				buttonData.put("&" + MessagesManager.tra("@@Si"), new int[]{SWT.ALT, 's'});
				buttonData.put("&" + MessagesManager.tra("@@No"), new int[]{SWT.ALT, 'n'});
				// Modifier -1 lets plain ESC choose Cancelar, index 2. There is no "&" mnemonic on
				// this label.
				buttonData.put("[ESC] " + MessagesManager.tra("@@Cancelar"), new int[]{-1, SWT.ESC});
			} break;
			default: {
				// An unsupported kind fails here, before any dialog is built.
				throw new IllegalArgumentException(
						"Illegal value for kind in MessageDialog.open()"); //$NON-NLS-1$
			}
		}
		
		return buttonData;
	}
	
	/**
	 * Returns the currently active Shell
	 * @return the active shell or null if none
	 */
	protected static Shell getActiveShell() throws SWTException {
		
		Shell shell = null;
		
		try {
			// Prefers the active workbench window. Otherwise it uses the current thread's Display,
			// and then the default Display.
			if (PlatformUI.isWorkbenchRunning() && 
				PlatformUI.getWorkbench() != null &&
				PlatformUI.getWorkbench().getActiveWorkbenchWindow() != null) {
				
				shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
			} else {
				//---
				// Sin ventana activa del WorkBench, intentar coger
				// la activa del Display.
				//---
				if (Display.getCurrent() != null) {
					shell = Display.getCurrent().getActiveShell();	
				} else {
					// Off the UI thread, getActiveShell on the default Display throws SWTException
					// for invalid thread access.
					shell = Display.getDefault().getActiveShell();
				}	
			}
			return shell;
		} catch (SWTException swte) {
			if (logger.isDebugEnabled()) {
				logger.debug("No se pudo obtener el Shell en el Thread actual", swte);
			}
			// Rethrown so the open methods can retry on the Display thread.
			throw swte;
		}
	}
	
	private static String getKindString (int kind) {
		String dialogKind;
		switch (kind) {
			case ERROR: {
				dialogKind = "ERROR";
				break;
			}
			case INFORMATION: {
				dialogKind = "INFORMACION";
				break;
			}
			case QUESTION_WITH_CANCEL:
			case QUESTION: {
				dialogKind = "PREGUNTA";
				break;
			}
			case WARNING: {
				dialogKind = "ADVERTENCIA";
				break;
			}
			default: {
				dialogKind = "MENSAJE";
				break;
			}
		}
		return dialogKind;
	}
	
	private static String getUserSelectionString (int kind, boolean result) {
		// Maps true to 0 and false to 1 so the index-based texts apply. For CONFIRMATION this logs
		// "0" or "1".
		return getUserSelectionString(kind, result ? 0 : 1);
	}
	
	private static String getUserSelectionString (int kind, int result) {
		String userSelection;
		switch (kind) {
			case ERROR:
			case INFORMATION:
			case WARNING: {
				userSelection = "ACEPTAR";
				break;
			}

			case QUESTION_WITH_CANCEL:
			case QUESTION: {
				// 0 is SI, 1 is NO, and any other code, such as the ESC button 2, logs as
				// CANCELAR.
				userSelection = (result == 0) ? "SI" : (result == 1) ? "NO" : "CANCELAR";
				break;
			}

			default: {
				// CONFIRMATION and unknown kinds log the raw button index.
				userSelection = Integer.toString(result);
				break;
			}
		}
		return userSelection;
	}
}
