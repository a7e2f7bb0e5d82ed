/*
 * Modal dialog that collects a JDBC connection, user, password and node, prefilled from its public
 * default fields. When confirmed it copies the trimmed values into its ApplicationModel. Pressing
 * Enter in any field confirms as soon as at least one field is non-blank. Confirming first
 * notifies the registered selection listeners, then fills the model, then closes. Because open
 * blocks, the caller can read applicationModel right after open returns OK.
 */
package com.brinovik.ftpos.frontend;

import com.ia.wf.forms.MessagesManager;
import com.brinovik.ftpos.commons.config.ApplicationConfigurations;
import com.brinovik.ftpos.commons.controls.FTPosFreeText;
import com.brinovik.ftpos.commons.controls.FTPosLabel;
import com.brinovik.ftpos.commons.dialog.AbstractOkCancelOnlyFTPosDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;

public class ApplicationDialog extends AbstractOkCancelOnlyFTPosDialog {
	private final Logger logger = Logger.getLogger(this.getClass());

	private FTPosFreeText fTextJdbc;
	private FTPosFreeText fTextUser;
	private FTPosFreeText fTextPass;
	private FTPosFreeText fTextNodo;

	/**
	 * Created in the constructor and filled only on confirmation; after Cancel its fields stay
	 * null.
	 */
	public ApplicationModel applicationModel;
	/**
	 * Prefill values for the four inputs, shown when the dialog opens.
	 */
	public final String textJdbc =
			"org.postgresql.Driver|jdbc:postgresql://db.example:5432/demo";

	public final String textUser = "postgres";
	
	public final String textPass = "";
	
	public final String textNodo = "FARM1";

	/**
	 * Receivers of the selection event fired from okPressed; the list starts empty.
	 */
	private final List<SelectionListener> listeners = new ArrayList<SelectionListener>();

	public ApplicationDialog(Shell shell) {
		super(shell);
		applicationModel = new ApplicationModel();
		// System-modal with blocking open, so open returns only after the dialog closes and the
		// model can be read straight afterwards.
		setShellStyle(SWT.SYSTEM_MODAL);
		setWindowTitle(MessagesManager.tra("@@com.brinovik.ftpos.plugin.ventas.cliente.SoliciteLlaveAccesoEmpresaProveedora"));
		setBlockOnOpen(true);
	}

	protected Control getFirstControlToFocus() {
		return fTextJdbc;
	}

	protected void createDialogAreaControls(Composite parent) {
		// Assumes the dialog area already has a GridLayout, since the cast fails otherwise; all
		// margins and spacing become 20 pixels.
		GridLayout dialogAreaLayout = (GridLayout) parent.getLayout();
		int margin = 20;
		dialogAreaLayout.marginHeight = margin;
		dialogAreaLayout.marginWidth = margin;
		dialogAreaLayout.verticalSpacing = margin;
		dialogAreaLayout.horizontalSpacing = margin;

		// title
		final FTPosLabel label = new FTPosLabel(parent, getWindowTitle());
		label.setFont(ApplicationConfigurations.FONT_XLARGE_IB);

		// msg
		final FTPosLabel message = new FTPosLabel(parent, "Ingrese los datos para crear la llave de acceso");
		message.setFont(ApplicationConfigurations.FONT_MEDIUM_B);

		// view
		final Composite view = new Composite(parent, 0);
		final GridData layoutData = new GridData(SWT.FILL, 0, true, true);
		view.setLayoutData(layoutData);
		// Two columns, so each right-aligned label sits beside its input.
		GridLayout layout = new GridLayout(2, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		view.setLayout(layout);

		// Conexión
		final FTPosLabel lblJdbc = new FTPosLabel(view, "Conexión JDBC : ");		
		lblJdbc.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
		fTextJdbc  = new FTPosFreeText(view);
		fTextJdbc.setUpperCase(false);
		fTextJdbc.setText(textJdbc);
		fTextJdbc.setLayoutData(newInputData());
		// Enter is cancelled with doit=false and is only re-enabled if confirmIfAllFilled accepts
		// the form; the other three fields repeat this listener.
		fTextJdbc.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR) {
					e.doit = false;
					confirmIfAllFilled(e);
				}
			}
		});
		
		// Usuario
		final FTPosLabel lblUser = new FTPosLabel(view, "Usuario : ", 33554432);
		lblUser.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
		fTextUser = new FTPosFreeText(view);
		fTextUser.setUpperCase(false);
		fTextUser.setText(textUser);
		fTextUser.setLayoutData(newInputData());
		fTextUser.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR) {
					e.doit = false;
					confirmIfAllFilled(e);
				}
			}
		});

		// Clave
		final FTPosLabel lblPass = new FTPosLabel(view, "Clave : ");
		lblPass.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
		fTextPass = new FTPosFreeText(view);
		fTextPass.setUpperCase(false);
		fTextPass.setText(textPass);
		fTextPass.setLayoutData(newInputData());
		fTextPass.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR) {
					e.doit = false;
					confirmIfAllFilled(e);
				}
			}
		});
		
		// Nodo
		final FTPosLabel lblNodo = new FTPosLabel(view, "Nodo : ");
		lblNodo.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
		fTextNodo = new FTPosFreeText(view);
		fTextNodo.setUpperCase(false);
		fTextNodo.setText(textNodo);
		fTextNodo.setLayoutData(newInputData());
		fTextNodo.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR) {
					e.doit = false;
					confirmIfAllFilled(e);
				}
			}
		});

		view.layout();
	}

	private GridData newInputData() {
		// Each input takes the spare width, never narrower than 600 pixels, with 10 pixels above
		// it.
		GridData data = new GridData(SWT.FILL, 0, true, false);
		data.verticalIndent = 10;
		data.minimumWidth = 600;
		return data;
	}

	private void confirmIfAllFilled(KeyEvent e) {
		// Accepts when any one field is non-blank after trimming, e.g. only the node filled still
		// confirms; with all four blank, Enter does nothing.
		if (fTextJdbc.getText().trim().length() != 0 || fTextUser.getText().trim().length() != 0
				|| fTextPass.getText().trim().length() != 0 || fTextNodo.getText().trim().length() != 0) {
			logger.trace("Se confirmó el formulario de acceso con Enter");
			e.doit = true;
			okPressed();
		}
	}

	private void fireSelectedEvent(SelectionEvent e) {
		for (SelectionListener l : listeners) {
			l.widgetSelected(e);
		}
	}

	@Override
	public void okPressed() {
		// The event carries data=true and the confirm button as its widget; listeners run before
		// the model is filled, so they still see the previous model values.
		Event e = new Event();
		e.data = true;
		e.widget = confirmButton;
		fireSelectedEvent(new SelectionEvent(e));

		superOkPressed();
	}

	public void superOkPressed() {
		// Copies the fields into the model before super.okPressed closes the dialog, because the
		// text widgets are disposed once it closes.
		applicationModel.setTextJdbc(getvalueKey(fTextJdbc));
		applicationModel.setTextUser(getvalueKey(fTextUser));
		applicationModel.setTextPass(getvalueKey(fTextPass));
		applicationModel.setTextNodo(getvalueKey(fTextNodo));
		
		super.okPressed();
	}

	// El texto del campo, sin espacios a los lados (su toString suma el layout del Composite)
	private String getvalueKey(FTPosFreeText fTextFey) {
		// Trimming here keeps surrounding spaces out of the model.
		return fTextFey.getText().trim();
	}

	@Override
	public boolean close() {
		return super.close();
	}

	public void forceClose() {
		close();
	}
}
