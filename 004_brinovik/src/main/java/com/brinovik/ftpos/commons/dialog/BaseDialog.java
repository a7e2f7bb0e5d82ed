package com.brinovik.ftpos.commons.dialog;

import com.ia.wf.forms.MessagesManager;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * Clase Base heredada de MessageDialog a partir de la cual se crearán todos
 * los Dialogs de FTPos utilizando en lugar de MessageDialog o
 * AbstractOkCancelFTPosDialog directamente
 * 
 */
public abstract class BaseDialog extends MessageDialog {

	protected static final Logger logger = Logger.getLogger(BaseDialog.class);
	/**
	 * This empty array only gives toArray its type, so the keys come back as a String[].
	 */
	protected static final String[] modelArray = new String[0];

	protected Map<String, int[]> buttonData;

	public BaseDialog(Shell parentShell, String dialogTitle, Image dialogTitleImage, String dialogMessage, int dialogImageType, Map<String, int[]> dialogButtonLabels, int defaultIndex) {
		// Button labels come from the map keys in iteration order, so key order decides each
		// button's index.
		super(parentShell, MessagesManager.tra(dialogTitle), dialogTitleImage, (dialogMessage != null) ? MessagesManager.tra(dialogMessage) : null, dialogImageType, dialogButtonLabels.keySet().toArray(modelArray), defaultIndex);
		buttonData = dialogButtonLabels;
	}

	/**
	 * Intenta obtener el Shell activo de la ventana de RCP.
	 * @return El Shell activo. Null en caso de que no pueda obtenerlo.
	 */
	protected static Shell getActiveShell() {
		// Stays null if no shell is found or a lookup throws, so callers must handle null. The
		// exception is only logged at debug level.
		Shell shell = null;

		try {
			// The workbench window shell is preferred. Without a running workbench, the current
			// thread's display is used, falling back to the default display.
			if ( PlatformUI.isWorkbenchRunning() && PlatformUI.getWorkbench() != null && PlatformUI.getWorkbench().getActiveWorkbenchWindow() != null ) {
				shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
			} else {
				if ( Display.getCurrent() != null ) {
					shell = Display.getCurrent().getActiveShell();
				} else {
					shell = Display.getDefault().getActiveShell();
				}
			}
		} catch ( Exception e ) {
			if (logger.isDebugEnabled()) logger.debug("Failed to get active shell", e);
		}

		return shell;
	}

	/**
	 * Define para cada tipo de ventana de dialogo el valor de los botones asociados junto con sus accesos rapidos.
	 * Nota: Este metodo se soportan solo los tipos de ventana: INFORMATION, WARNING, QUESTION, CONFIRM, ERROR y QUESTION_WITH_CANCEL.
	 * @param kind Tipo de ventana.
	 * @return Mapa con los labels de los botones y los separadores para los accesos rapidos.
	 */
	protected static Map<String, int[]> getButtonLabels(int kind) {
		// LinkedHashMap keeps insertion order, which becomes button order and return code. For
		// QUESTION_WITH_CANCEL, Si is 0, No is 1 and Cancel is 2.
		Map<String, int[]> buttonData = new LinkedHashMap<String, int[]>();

		switch (kind) {
			case MessageDialog.ERROR:
			case MessageDialog.INFORMATION:
			case MessageDialog.WARNING: {
				// The "&" makes the next character the SWT mnemonic of the label.
				buttonData.put("&" + MessagesManager.tra("@@Aceptar"), new int[] {SWT.CTRL, 'a'});
				break;
			}
			case MessageDialog.QUESTION: {
				buttonData.put("&" + MessagesManager.tra("@@Si"), new int[] {SWT.CTRL, 's'});
				buttonData.put("&" + MessagesManager.tra("@@No"), new int[] {SWT.CTRL, 'n'});
				break;
			}
			case MessageDialog.CONFIRM: {
				buttonData.put("&" + MessagesManager.tra("@@Aceptar"), new int[] {SWT.CTRL, 'a'});
				buttonData.put("&" + MessagesManager.tra("@@Cancelar"), new int[] {SWT.CTRL, 'c'});
				break;
			}
			case MessageDialog.QUESTION_WITH_CANCEL: {
				buttonData.put("&" + MessagesManager.tra("@@Si"), new int[] {SWT.CTRL, 's'});
				buttonData.put("&" + MessagesManager.tra("@@No"), new int[] {SWT.CTRL, 'n'});
				// -1: sin tecla modificadora
				buttonData.put("[ESC] " + MessagesManager.tra("@@Cancelar"), new int[] {-1, SWT.ESC});
				break;
			}
			default: {
				throw new IllegalArgumentException("Illegal value for kind in MessageDialog.open()");
			}
		}

		return buttonData;
	}

	/**
	 * Intenta agregar teclas de acceso rapido a los botones.
	 * Si la tecla modificadora es -1, alcanza con presionar la tecla de ejecucion.
	 * Ej: CTRL + (TECLA_ADICIONAL)
	 */
	protected void addButtonKeyListeners() {
		if ( buttonData != null ) {
			// This must run after the buttons exist. MessageDialog gives each button its label
			// index as id, so getButton(i) and return code i follow the map order.
			final String[] keys = buttonData.keySet().toArray(modelArray);

			for ( int i = 0; i < buttonData.size(); i++ ) {
				int[] keyCombo = buttonData.get(keys[i]);
				final int modKey = keyCombo[0];
				final int execKey = keyCombo[1];
				final int returnCode = i;

				getButton(i).addKeyListener(new KeyAdapter() {
					@Override public void keyPressed(KeyEvent e) {
						// SWT reports letter keys as lower-case characters in keyCode. With modKey
						// -1 the key alone closes the dialog; otherwise the modifier bit must be
						// set in stateMask.
						if ( e.keyCode == execKey && (modKey == -1 || (e.stateMask & modKey) != 0) ) {
							logger.trace("Se presionó la tecla de acceso rápido del botón: " + keys[returnCode]);
							setReturnCode(returnCode);
							close();
						}
					}
				});
			}
		}
	}

}
