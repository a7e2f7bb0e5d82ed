/*
 * Shows JFace message dialogs in which Return on a button does not trigger the default button,
 * while Escape answers with the default button index. The static open methods build an
 * EscapeDialog of the requested kind and apply the one permitted style bit. They then block on
 * open(), log the kind, title, message and a readable answer, and return true only for
 * IDialogConstants.OK_ID. The openWarning variants first beep twice when the bar-code reader flag
 * is set. The shell-less open retries on the Display thread when SWT rejects the call.
 */
package com.brinovik.ftpos.commons.dialog;

import com.brinovik.common.utils.SoundsUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class EscapeDialog extends BaseDialog {

	private static final Logger logger = Logger.getLogger(EscapeDialog.class);

	public EscapeDialog(Shell parentShell, String dialogTitle, Image dialogTitleImage, String dialogMessage,
			int dialogImageType, Map<String, int[]> dialogButtonLabels, int defaultIndex) {
		super(parentShell, dialogTitle, dialogTitleImage, dialogMessage, dialogImageType, dialogButtonLabels, defaultIndex);
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		super.createButtonsForButtonBar(parent);
		// This runs after super has created the buttons, so each Button already in the bar gets
		// the listener; a button added later would not.
		for (Control control : parent.getChildren()) {
			if (control instanceof Button) {
				Button button = (Button) control;
				button.addTraverseListener(new TraverseListener() {
					@Override
					public void keyTraversed(TraverseEvent e) {
						// Cancelling the Return traversal keeps SWT from firing the shell's
						// default button, so Return on a focused button does not close the dialog;
						// the key then reaches the button as a plain key event.
						if (e.detail == SWT.TRAVERSE_RETURN) {
							e.doit = false;
						}
					}
				});
			}
		}
		parent.getShell().addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				// Escape goes through buttonPressed with the default index, so it ends the dialog
				// the same way as clicking the button chosen by defaultIndex.
				if (e.keyCode == SWT.ESC) {
					buttonPressed(getDefaultButtonIndex());
				}
			}
		});
	}

	private static void emitBeepsIfNeeded(boolean codeBarReader) {
		// Two beeps only when the flag is true; false leaves the warning silent.
		if (codeBarReader) {
			SoundsUtils.emitirBeep();
			SoundsUtils.emitirBeep();
		}
	}

	public static void openWarning(String title, String message, int defaultIndex, Boolean codeBarReader) {
		emitBeepsIfNeeded(codeBarReader);
		open(MessageDialog.WARNING, title, message, SWT.NONE, defaultIndex);
	}

	public static void openWarning(String title, String message, int defaultIndex, Boolean codeBarReader,
			Shell parentShell) {
		emitBeepsIfNeeded(codeBarReader);
		open(MessageDialog.WARNING, parentShell, title, message, SWT.NONE, defaultIndex);
	}

	/**
	 * Abre el dialogo sobre la shell activa. Si falla por acceso fuera del hilo de UI, lo
	 * vuelve a abrir sincronicamente en el hilo del Display.
	 * 
	 * @param kind
	 *            el tipo de dialogo ({@link MessageDialog#ERROR}, {@link MessageDialog#WARNING}, etc.)
	 * @param title
	 *            el titulo del dialogo
	 * @param message
	 *            el mensaje
	 * @param style
	 *            estilo adicional de la shell
	 * @param defaultIndex
	 *            de la ventana si se usa un enter
	 * @return <code>true</code> si se eligio el primer boton
	 */
	public static boolean open(final int kind, final String title, final String message, final int style,
			final int defaultIndex) {

		boolean opcion;
		try {
			// The first attempt runs on the caller's thread; SWT throws SWTException when that is
			// not the UI thread.
			opcion = open(kind, getActiveShell(), title, message, style, defaultIndex);
		} catch (SWTException swtE) {
			// The lambda cannot assign the local result, so it stores it in this list; syncExec
			// blocks until the dialog on the Display thread has closed.
			final List<Boolean> option = new ArrayList<>();
			Display.getDefault().syncExec(() -> {
				final boolean open = open(kind, getActiveShell(), title, message, style, defaultIndex);
				option.add(open);
			});
			// An empty list, meaning the runnable added nothing, counts as false.
			opcion = option.size() > 0 ? option.get(0) : false;
		}
		return opcion;
	}

	public static boolean open(int kind, Shell parent, String title, String message, int style, int defaultIndex) {
		EscapeDialog ms = new EscapeDialog(parent, title, null, // accept the dialog's
																// default image
				message, kind, getButtonLabels(kind), defaultIndex);
		// This must run before ms.open(), because the shell style is read when open() creates the
		// shell.
		ms.setStyle(style);
		int res = ms.open();
		logger.trace(getKindString(kind) + " " + title + " - " + message + ": " + getUserSelectionString(kind, res));
		// Any other code, such as the id of a second button or a cancel, yields false.
		if (res == IDialogConstants.OK_ID) {
			return true;
		} else {
			return false;
		}
	}

	protected void setStyle(int style) {
		// solo se conserva este bit del estilo recibido
		style &= 0x10000000;
		// The kept bit is ORed onto the current style, so base style flags are never removed;
		// SWT.NONE, which is 0, leaves the style unchanged.
		this.setShellStyle(this.getShellStyle() | style);
	}

	private static String getKindString(int kind) {
		String dialogKind;
		switch (kind) {
		case MessageDialog.ERROR:
			dialogKind = "ERROR";
			break;
		case MessageDialog.INFORMATION:
			dialogKind = "INFORMACION";
			break;
		case MessageDialog.QUESTION:
		// Both question kinds share one label, so the log does not tell them apart.
		case MessageDialog.QUESTION_WITH_CANCEL:
			dialogKind = "PREGUNTA";
			break;
		case MessageDialog.WARNING:
			dialogKind = "ADVERTENCIA";
			break;
		default:
			dialogKind = "MENSAJE";
			break;
		}
		return dialogKind;
	}

	private static String getUserSelectionString(int kind, int result) {
		String userSelection;
		switch (kind) {
		case MessageDialog.ERROR:
		case MessageDialog.INFORMATION:
		// For these kinds the log reports acceptance whatever result the dialog returned,
		// including an Escape answer.
		case MessageDialog.WARNING:
			userSelection = "ACEPTAR";
			break;
		case MessageDialog.QUESTION_WITH_CANCEL:
		case MessageDialog.QUESTION:
			// The button index maps to a label: 0 gives SI, 1 gives NO, and any other index, e.g.
			// 2 for a third button, gives CANCELAR.
			userSelection = result == 0 ? "SI" : result == 1 ? "NO"
					: "CANCELAR";
			break;
		default:
			// Unknown kinds log the raw result number.
			userSelection = Integer.toString(result);
			break;
		}
		return userSelection;
	}

}
