/*
 * Shows a modal login dialog that collects a user name, optionally a password, and, when the model
 * has no saved sales post, a post picked from a combo. It also lists support phones and starts
 * fingerprint capture once the controls exist. Enter in any field moves focus to the next empty
 * one and confirms as soon as every shown field holds something. Confirming goes through
 * okPressed, which copies the fields into the shared IdentifyModel through validate and, if that
 * passes, notifies the registered selection listeners. okPressed does not call the superclass
 * okPressed; callers reach that through superOkPressed, and close always stops fingerprint capture
 * first.
 */
package com.brinovik.ftpos.commons.identify;

import com.ia.wf.forms.MessagesManager;
import com.brinovik.ftpos.commons.GUIHelper;
import com.brinovik.ftpos.commons.RCPUtils;
import com.brinovik.ftpos.commons.config.ApplicationConfigurations;
import com.brinovik.ftpos.commons.controls.FTPosFreeText;
import com.brinovik.ftpos.commons.controls.FTPosLabel;
import com.brinovik.ftpos.commons.dialog.AbstractOkCancelOnlyFTPosDialog;
import com.brinovik.ftpos.commons.identify.fingerprint.FingerListener;
import com.brinovik.ftpos.commons.identify.fingerprint.FingerUtils;
import com.brinovik.ftpos.commons.notifier.NotificationType;
import com.brinovik.ftpos.commons.notifier.NotifierDialog;
import com.brinovik.ftpos.gestion.entidad.sucursal.modelo.PuestoVentaThin;
import com.brinovik.ftweb.app.Aplicacion;
import com.brinovik.ftweb.gestion.modelo.Telefono;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class IdentifyDialog extends AbstractOkCancelOnlyFTPosDialog {

	private final Logger logger = Logger.getLogger(getClass());
	private FTPosFreeText fTextUsername;
	private FTPosFreeText fTextPassword;
	/**
	 * Created only when the model has no saved post and stays null otherwise, which is why
	 * goToPuestos and confirmIfAllFilled check it for null before use.
	 */
	private Combo fComboPuestos;
	/**
	 * Fixed at construction and decides whether the password field is created at all;
	 * fTextPassword stays null when this is false, and each use of it in the dialog's own flow is
	 * guarded by this flag.
	 */
	private final boolean askPassword;
	/**
	 * Added to the shared FingerUtils when capture starts and removed again in stopCapture.
	 */
	private final FingerListener fingerListener;
	/**
	 * Shared with the caller: the layout reads the saved-post state, candidate posts and phones
	 * from it, and validate writes the user, password and chosen post back into it.
	 */
	private final IdentifyModel identifyModel;
	/** Usuario pre-cargado en el campo usuario. */
	private final String userName;
	/** Detalle opcional que se muestra en el área de título. */
	private final String detalle;
	/** Listeners que escuchan la confirmación de la ventana */
    private final List<SelectionListener> listeners = new ArrayList<SelectionListener>();

    /**
     * Falls back to the translated default title when title is null and makes open block; a null
     * selectionListener is simply not registered.
     */
    public IdentifyDialog(Shell shell, String title, String detalle, String userName, int style, IdentifyModel identifyModel, boolean askPassword, SelectionListener selectionListener, FingerListener fingerListener) {
		super(shell);
		this.askPassword = askPassword;
		this.identifyModel = identifyModel;
		this.fingerListener = fingerListener;
		this.userName = userName;
		this.detalle = detalle;
		setShellStyle(style);
		setWindowTitle(title == null ? MessagesManager.tra("@@Identificacion") : title);
        setBlockOnOpen(true);

    	addSelectionListener(selectionListener);
	}

    /** Without a detalle in the title area. */
    public IdentifyDialog(Shell shell, String title, String userName, int style, IdentifyModel identifyModel, boolean askPassword, SelectionListener selectionListener, FingerListener fingerListener) {
		this(shell, title, null, userName, style, identifyModel, askPassword, selectionListener, fingerListener);
	}

	@Override
	protected Control getFirstControlToFocus() {
		return fTextUsername;
	}

	@Override
	protected void createDialogAreaControls(Composite parent) {
		// The cast assumes the parent already carries a GridLayout, whose margins and spacing are
		// then widened to 10.
		GridLayout dialogAreaLayout = (GridLayout) parent.getLayout();
        dialogAreaLayout.marginHeight = 10;
        dialogAreaLayout.marginWidth = 10;
        dialogAreaLayout.verticalSpacing = 10;

		createTitleArea(parent);

		Composite view = new Composite(parent, SWT.NONE);
		GridData layoutData = new GridData(SWT.FILL, SWT.NONE, true, true);
		view.setLayoutData(layoutData);
		// Two columns: right-aligned labels in the first and filling inputs in the second, while
		// full-width rows such as the conflict notice span both.
		GridLayout layout = new GridLayout(2, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		view.setLayout(layout);

		GridData dataInput = new GridData(SWT.FILL, SWT.NONE, true, false);
		FTPosLabel lblUserName = new FTPosLabel(view, "&" + MessagesManager.tra("@@usuario") + ": ");
		lblUserName.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
		fTextUsername = new FTPosFreeText(view);
		// Pre-cargar el usuario recibido (puede venir vacío).
		fTextUsername.setText(userName);
		// A width of its own: empty, the fields are a few characters wide, and without the post
		// combo (a saved post) the dialog came out so narrow that GTK showed it at 200x200, with
		// the row of the fields cut away.
		GridData dataUsername = new GridData(SWT.FILL, SWT.NONE, true, false);
		dataUsername.widthHint = 300;
		fTextUsername.setLayoutData(dataUsername);
		// Enter here moves to the password or, when there is none, to the post combo or back to an
		// empty user field, then confirms if nothing is left empty.
		fTextUsername.addKeyListener(new KeyAdapter() {

			@Override
			public void keyPressed(KeyEvent e) {
				if (e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR) {
					logger.trace("Se presionó Enter en el campo usuario");
					// Stops the default Enter handling; confirmIfAllFilled sets doit back to true
					// only when it actually confirms.
					e.doit = false;
					if (askPassword) fTextPassword.setFocus();
					else goToPuestos();
					confirmIfAllFilled(e);
				}
			}
        });
        if (askPassword) {
        	FTPosLabel lblPassword = new FTPosLabel(view, "&" + MessagesManager.tra("@@Contrasena") + ": ");
    		lblPassword.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));

    		fTextPassword = new FTPosFreeText(view, null, null);
    		fTextPassword.setLayoutData(dataInput);
    		fTextPassword.setEchoChar('*');
        	fTextPassword.addKeyListener(new KeyAdapter() {

				@Override
				public void keyPressed(KeyEvent e) {
					if (e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR) {
						logger.trace("Se presionó Enter en el campo contraseña");
						e.doit = false;
						// From the password the next stop is the post combo, if one is shown.
						goToPuestos();
						confirmIfAllFilled(e);
					}
				}
            });
        }

        if (!identifyModel.isPuestoVentaSaved()) {
        	// mostrar combo de puestos
        	if (!identifyModel.getPuestosEnConflicto().isEmpty()) {
        		FTPosLabel lblConflicto = new FTPosLabel(view, MessagesManager.tra("@@ThisTerminalHasKeysForMoreThanOnePost"));
        		GridData dataConflicto = new GridData(SWT.FILL, SWT.NONE, true, false);
        		dataConflicto.horizontalSpan = 2;
        		lblConflicto.setLayoutData(dataConflicto);
        	}

    		FTPosLabel lblPuestos = new FTPosLabel(view, "Puesto");
    		lblPuestos.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
    		fComboPuestos = new Combo(view, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.BORDER);
    		fComboPuestos.setFont(ApplicationConfigurations.FONT_MEDIUM);
    		fComboPuestos.setLayoutData(dataInput);
    		List<PuestoVentaThin> puestosEnConflicto = identifyModel.getPuestosEnConflicto();
			// Example: with conflicts A and B the combo lists only A and B, and with no conflicts
			// it lists every free post. Each long description is also the key under which its
			// PuestoVentaThin is stored, so validate can map the shown text back to the object;
			// two posts with the same description share one key, and the later one replaces the
			// earlier.
			for (PuestoVentaThin pv : puestosEnConflicto.isEmpty() ? identifyModel.getPuestoVentaLibres() : puestosEnConflicto) {
				fComboPuestos.add(pv.getDescripcionLarga());
				fComboPuestos.setData(pv.getDescripcionLarga(), pv);
			}
    		fComboPuestos.setEnabled(true);
    		fComboPuestos.setVisible(true);
    		// Enter in the combo sends focus back to the first empty text field, user before
    		// password, then confirms if everything is filled.
    		fComboPuestos.addKeyListener(new KeyAdapter() {
    			@Override
    			public void keyPressed(KeyEvent e) {
    				if (e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR) {
    					logger.trace("Se presionó Enter en la selección de puesto");
						e.doit = false;
						if (fTextUsername.getText().trim().length() == 0) fTextUsername.setFocus();
						else if (askPassword && fTextPassword.getText().trim().length() == 0) fTextPassword.setFocus();
						confirmIfAllFilled(e);
    				}
    			};
			});
        }

        // Footer row with the branch from Aplicacion and the build version from RCPUtils.
        Composite footerComposite = new Composite(parent, SWT.NONE);
        GridLayout footerLayout = new GridLayout(2, false);
        footerComposite.setLayout(footerLayout);

		FTPosLabel lblVersion = new FTPosLabel(footerComposite, "&" + MessagesManager.tra("@@com.brinovik.ftpos.commons.identify.Version") + ": "+Aplicacion.getBranch()+" - ");
		lblVersion.setLayoutData(new GridData(SWT.FILL, SWT.NONE, false, false));

		FTPosLabel lblConstruccion = new FTPosLabel(footerComposite, "&" + MessagesManager.tra("@@com.brinovik.ftpos.commons.identify.Construccion") + ": "+RCPUtils.getVentasVersion());
		lblConstruccion.setLayoutData(new GridData(SWT.FILL, SWT.NONE, false, false));

		// En la parte inferior, los teléfonos de soporte y WhatsApp
		mostrarTelefonos(parent);

        view.layout();
		final IdentifyDialog identifyDialog = this;

		// Capture is queued with asyncExec so it starts on the UI thread after this method returns
		// and the shell's contents exist.
		getShell().getDisplay().asyncExec(new Runnable() {
			public void run() {
				identifyDialog.startCapture(identifyDialog.getShell());
			}
		});
    }

	/**
	 * Adds a centred row only when the model has phones. Support numbers get an icon; WhatsApp
	 * numbers get an icon plus a click handler on both icon and number; any other number after the
	 * first entry is prefixed with a slash, e.g. two plain numbers show as " 111  " and " / 222
	 * ".
	 */
	private void mostrarTelefonos(Composite parent) {
		Set<Telefono> telefonos = identifyModel.getTelefonos();
		if (telefonos == null || telefonos.isEmpty()) return;
		Composite phonesComposite = new Composite(parent, SWT.NONE);
		RowLayout phonesLayout = new RowLayout(SWT.HORIZONTAL);
		phonesLayout.center = true;	// Sin esto están alineados hacia arriba los íconos y los teléfonos
		phonesComposite.setLayout(phonesLayout);
		// Cleared after every entry, icon entries included, so a plain number after a WhatsApp one
		// still gets the slash.
		boolean primero = true;
		for (Telefono telefono : telefonos) {
			// Se usan Label (preferible para texto) en vez de Button
			MouseListener onClickOpenWhatsapp = null;
			String nroTelefono = " "+telefono.toString().trim()+"  ";
			if (telefono.isTipoTelefonoSoporte()) {
				crearIconoTelefono(phonesComposite, "icons/support-agent-icon-20.png");
			} else if (telefono.isTipoTelefonoWhatsapp()) {
				Label lblIconoWhatsapp = crearIconoTelefono(phonesComposite, "icons/whatsapp-icon-20.png");
				// Hace falta el 9 adelante para un celular con WhatsApp en Argentina
				onClickOpenWhatsapp = new MouseAdapter() {
					@Override
					public void mouseDown(MouseEvent e) {
						logger.trace("Se hizo clic en el teléfono WhatsApp de soporte");
						// Every non-digit is stripped before the fixed prefix, e.g. "11 4444-5555"
						// becomes "1144445555".
						Program.launch("https://wa.me/549"+telefono.toString().trim().replaceAll("[^\\d]", ""));
					}
				};
				lblIconoWhatsapp.addMouseListener(onClickOpenWhatsapp);
			} else if (!primero) {
				nroTelefono = " / " + nroTelefono;
			}
			FTPosLabel lblNroTel = new FTPosLabel(phonesComposite, nroTelefono);
			lblNroTel.setFont(ApplicationConfigurations.FONT_LARGE);
			// Agregado el link de WhatsApp al texto
			if (onClickOpenWhatsapp != null) lblNroTel.addMouseListener(onClickOpenWhatsapp);
			primero = false;
		}
	}

	/**
	 * Returns the label so WhatsApp entries can attach their click handler to it.
	 */
	private Label crearIconoTelefono(Composite parent, String path) {
		Label lblIconoTel = new Label(parent, SWT.CENTER | SWT.LEFT_TO_RIGHT);
		lblIconoTel.setImage(GUIHelper.getImage(path));
		lblIconoTel.setFont(ApplicationConfigurations.FONT_MEDIUM);
		return lblIconoTel;
	}

	/**
	 * Prefers a live, enabled combo; without one, focus goes back to the user field only when that
	 * field is empty, otherwise it stays where it is.
	 */
	private void goToPuestos() {
		if (fComboPuestos != null && !fComboPuestos.isDisposed() && fComboPuestos.isEnabled()) fComboPuestos.setFocus();
		else if (fTextUsername.getText().trim().length() == 0) fTextUsername.setFocus();
	}

	/**
	 * Returns without confirming while the user, a required password or a shown post is missing,
	 * and also while a shown combo is disabled. When all are present it sets doit back to true and
	 * calls okPressed, which still runs validate.
	 */
	private void confirmIfAllFilled(KeyEvent e) {
		if (fTextUsername.getText().trim().length() == 0) return;
		if (askPassword && fTextPassword.getText().trim().length() == 0) return;
		if (fComboPuestos != null && !fComboPuestos.isDisposed() && (!fComboPuestos.isEnabled() || fComboPuestos.getSelectionIndex() < 0)) return;
		// Si todos están con algo escrito o seleccionado, confirmar
		e.doit = true;
		okPressed();
	}

	/**
	 * Does nothing when no reader is available; otherwise registers this dialog's listener with
	 * the FingerUtils singleton and starts capture on the given shell.
	 */
	public void startCapture(Shell shell) {
		FingerUtils fingerUtil = FingerUtils.getInstance();
		if (fingerUtil.isReaderAvailable()) {
			fingerUtil.addFingerListener(fingerListener);
			fingerUtil.startCapture(shell);
		}
	}

	/**
	 * Acts only while the reader reports busy, stopping capture and then unregistering this
	 * dialog's listener.
	 */
	public void stopCapture() {
		FingerUtils fingerUtil = FingerUtils.getInstance();
		if (fingerUtil.isBusy()) {
			fingerUtil.stopCapture();
			fingerUtil.removeFingerListener(fingerListener);
		}
	}

	/**
	 * Title in large font, then the detail with every "@@" removed when it is not blank, then the
	 * fixed prompt line.
	 */
	private void createTitleArea(Composite parent) {
		FTPosLabel label = new FTPosLabel(parent, getWindowTitle());
		label.setFont(ApplicationConfigurations.FONT_LARGE);
		if (StringUtils.isNotBlank(detalle)) {
			FTPosLabel detalleLabel = new FTPosLabel(parent, StringUtils.remove(detalle, "@@"));
			detalleLabel.setFont(ApplicationConfigurations.FONT_MEDIUM_B);
		}
		FTPosLabel message = new FTPosLabel(parent, "@@com.brinovik.ftpos.commons.identify.IngreseUsuarioContrasena");
		message.setFont(ApplicationConfigurations.FONT_MEDIUM_B);
	}

	/**
	 * Listeners are notified in the order they were added.
	 */
	private void fireSelectedEvent(SelectionEvent e) {
        for (SelectionListener l : listeners) {
        	l.widgetSelected(e);
        }
    }

	/**
	 * On failed validation it shows a warning notifier; on success the listeners get a
	 * SelectionEvent whose data is the askPassword flag boxed as a Boolean and whose widget is the
	 * confirm button.
	 */
	@Override
	public void okPressed() {
		if (!validate(askPassword)) NotifierDialog.notify(MessagesManager.tra("@@seguridad"), MessagesManager.tra("@@com.brinovik.ftpos.commons.identify.CompleteUsuarioContrasena"), NotificationType.WARN);
		else {
			Event e = new Event();
			e.data = askPassword;
			e.widget = confirmButton;
			fireSelectedEvent(new SelectionEvent(e));
		}
	}

	/**
	 * The model is written before anything is checked, so it is updated even when validation
	 * fails. Checks run in the order user, password, post; the first empty one gets forced focus
	 * and the method returns false.
	 */
	public boolean validate(boolean validatePassword) {

		identifyModel.setUsuario(fTextUsername.getText().trim());
		if (validatePassword) identifyModel.setContrasena(fTextPassword.getText().trim());
		if (!identifyModel.isPuestoVentaSaved()) {
			PuestoVentaThin puestoSeleccionado = (PuestoVentaThin) fComboPuestos.getData(fComboPuestos.getText());
			identifyModel.setPuestoVenta(puestoSeleccionado);
			// Example: a chosen post with a current address marks the model as saved, so the post
			// check below is skipped, while a post with a null address still needs a combo
			// selection.
			if (puestoSeleccionado != null && puestoSeleccionado.getCurrentAddress() != null) identifyModel.setPuestoVentaSaved(true);
		}

		if (identifyModel.getUsuario().length() == 0) {
			fTextUsername.forceFocus();
			return false;
		}

		if (validatePassword && identifyModel.getContrasena().length() == 0) {
			fTextPassword.forceFocus();
			return false;
		}

		if (!identifyModel.isPuestoVentaSaved() && fComboPuestos.getSelectionIndex() < 0) {
			fComboPuestos.forceFocus();
			return false;
		}

		return true;
	}

	/**
	 * Runs the base dialog's OK handling, which the okPressed override does not call.
	 */
	public void superOkPressed() {
		super.okPressed();
	}

	@Override
	public boolean close() {
		// Stopping capture first ties the end of fingerprint capture to every close of the dialog,
		// including forceClose.
		stopCapture();
		return super.close();
	}

	public void forceClose() {
		close();
	}

	/**
	 * Null is ignored, and a listener added twice is notified twice.
	 */
	public void addSelectionListener(SelectionListener listener) {
        if (listener == null) return;
        listeners.add(listener);
    }

	/**
	 * Removes only the first occurrence of the listener.
	 */
	public void removeSelectionListener(SelectionListener listener) {
        if (listener == null) return;
        listeners.remove(listener);
    }

}
