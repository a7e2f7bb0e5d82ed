package com.brinovik.ftpos.commons.dialog;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;

/**
 * A dialog to give the operator the option to retry or cancel an action.
 * It shows the title, the message and the buttons [Reintentar] ({@link #RETRY})
 * and [Cancelar] ({@link #CANCEL}).
 */
public class RetryCancelDialog extends BaseDialog {

	/**
	 * The values are positions in the label map: Reintentar is put first and Cancelar second.
	 */
	public static final int RETRY = 0;
	public static final int CANCEL = 1;

	public RetryCancelDialog(Shell parentShell, String dialogTitle,
			String dialogMessage) {
		super(parentShell, dialogTitle, null, dialogMessage,
				MessageDialog.QUESTION, createRetryCancelButtonLabels(), 0);
	}

	private static Map<String, int[]> createRetryCancelButtonLabels () {
		Map<String, int[]> buttonLabels = new LinkedHashMap<String, int[]>();
		// Labels are not translated. The LinkedHashMap keeps Reintentar before Cancelar, so the
		// indices match RETRY and CANCEL.
		buttonLabels.put("&Reintentar", new int[] { SWT.ALT, 'r' });
		buttonLabels.put("&Cancelar", new int[] { SWT.ALT, 'c' });
		return buttonLabels;
	}
	
	public static int open (Shell parentShell, String dialogTitle, String dialogMessage) {
		RetryCancelDialog dialog = new RetryCancelDialog(parentShell, dialogTitle,
				dialogMessage);
		return dialog.open();
	}
}
