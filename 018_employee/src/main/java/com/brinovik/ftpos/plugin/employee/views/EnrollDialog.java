/*
 * Modal dialog that captures a fingerprint enrollment and shows the latest finger image while it
 * runs. create() sizes and centres the shell, then starts a background thread for the blocking
 * enrollment call. When that call returns, the thread closes the dialog on the UI thread: through
 * OK if a sample came back, through Cancel if not. Meanwhile the dialog listens for finger events
 * and swaps in each new image. close() unregisters the listener, and getSample() gives the
 * captured bytes afterwards, or null.
 */
package com.brinovik.ftpos.plugin.employee.views;

import com.brinovik.ftpos.commons.RCPUtils;
import com.brinovik.ftpos.commons.identify.fingerprint.FingerEvent;
import com.brinovik.ftpos.commons.identify.fingerprint.FingerListener;
import com.brinovik.ftpos.commons.identify.fingerprint.FingerUtils;

import org.apache.log4j.Logger;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class EnrollDialog extends TitleAreaDialog implements FingerListener {
	private final Logger logger = Logger.getLogger(getClass());
	private final String mensaje;
	private Label image;
	/**
	 * Written by the capture thread and read on the UI thread and by getSample(); stays null until
	 * enrollment returns a sample.
	 */
	private byte[] sample;

	public byte[] getSample() {
		return sample;
	}

	public EnrollDialog(Shell shell, String mensaje) {
		super(shell);
		this.mensaje = mensaje;
		// Replaces the inherited shell style rather than adding to it.
		setShellStyle(SWT.SYSTEM_MODAL | SWT.ON_TOP);
	}

	@Override
	public void create() {
		super.create();
		Rectangle screen = getShell().getBounds();
		int w = 600;
		int h = 600;
		// Centres a 600x600 box on the shell's current bounds; for x=100 and width=800, x becomes
		// 400+100-300=200.
		screen.x = (screen.width / 2) + screen.x - w / 2;
		screen.y = (screen.height / 2) + screen.y - h / 2;
		screen.width = w;
		screen.height = h;
		getShell().setBounds(screen);
		this.setTitle("Enrolamiento");
		this.setMessage(mensaje);

		// La captura de la huella bloquea, por eso se hace fuera del hilo de UI
		new Thread(() -> {
			Shell shell = getShell();
			sample = FingerUtils.getInstance().getEnrollment(shell);
			// The dialog may have been closed while capture was blocking, so there is nothing left
			// to close.
			if (shell.isDisposed()) {
				return;
			}
			Display d = shell.getDisplay();
			if (d == null || d.isDisposed()) {
				return;
			}
			// Widgets may only be touched on the UI thread; a null sample takes the cancel path,
			// which also cancels the enrollment.
			d.asyncExec(() -> {
				if (sample == null) {
					cancelPressed();
				} else {
					okPressed();
				}
			});
		}).start();

		// Paired with removeFingerListener in close(), so the dialog stops getting finger events
		// once closed.
		FingerUtils.getInstance().addFingerListener(this);

	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);

		image = new Label(composite, SWT.NONE);
		image.setLayoutData(new GridData(GridData.FILL_BOTH));
		// SWT images are not freed along with the label, so the last image shown is disposed here.
		image.addDisposeListener(e -> { if (image.getImage() != null) image.getImage().dispose(); });
		return composite;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Only a Cancel button exists; OK is reached only from the capture thread.
		createButton(parent, IDialogConstants.CANCEL_ID, "Cancelar", false);
	}

	@Override
	protected void cancelPressed() {
		logger.trace("Se presionó Cancelar en el diálogo de enrolamiento biométrico");
		FingerUtils.getInstance().cancelEnrollment();
		super.cancelPressed();
	}

	@Override
	public boolean close() {
		// Unregisters before closing so that fingerTook is not called on disposed widgets.
		FingerUtils.getInstance().removeFingerListener(this);
		return super.close();
	}

	@Override
	public void fingerTook(FingerEvent evt) {
		// syncExec makes the calling thread wait until the image has been swapped on the UI
		// thread.
		evt.display.syncExec(new Runnable() {

			@Override
			public void run() {
				ImageData res = FingerUtils.getInstance().getImageData();
				if (res == null) {
					logger.warn("Se esperaba obtener una imagen pero vino null.");
					return;
				}
				// The old image is disposed only after the new one is set, so the label never
				// holds a disposed image.
				Image old = image.getImage();
				image.setImage(new Image(evt.display, res));
				if (old != null) {
					old.dispose();
				}
				// Relayout so the label's size follows the new image.
				image.getParent().layout(true);
			}
		});
		RCPUtils.doEvents();
	}
}
