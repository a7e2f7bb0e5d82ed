/*
 * Shows a red indicator in the status line while Caps Lock is on, reading the key state from the
 * AWT toolkit each time fill runs. update() only asks the parent manager, on the UI thread, to
 * update, so the item's labels are rebuilt for the current state. The image lives in a field: fill
 * obtains it when Caps Lock turns on and disposes it when it turns off, and dispose releases
 * whatever is left.
 */
package com.brinovik.ftpos.frontend;

import java.awt.Toolkit;
import java.awt.event.KeyEvent;

import org.apache.log4j.Logger;
import org.eclipse.jface.action.ContributionItem;
import org.eclipse.jface.action.StatusLineLayoutData;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

/**
 * Indicador de Bloq. Mayúscula en la barra de estado.
 */
public class ContributionItemCapsLock extends ContributionItem {

	/**
	 * Logs at trace level each time the indicator is added or removed.
	 */
	protected final Logger logger = Logger.getLogger(getClass());

	/** Imagen a visualizar */
	private Image image = null;

	/** Ancho del indicador */
	private final int charWidth;

	/**
	 * charWidth is a number of average font characters, not pixels; fill turns it into the label's
	 * width.
	 */
	public ContributionItemCapsLock(String id, int charWidth) {
		super(id);
		this.charWidth = charWidth;
	}

	/**
	 * Obtiene la imagen del indicador, descartando la registrada si ya fue liberada.
	 */
	private Image getCapsLockIndicatorImage() {

		String capsLockIndicatorImageId = "Caps Lock Indicator Image";
		// A registered image that was already disposed is dropped from the registry, so a new one
		// is created from the plugin icon.
		Image image = JFaceResources.getImage(capsLockIndicatorImageId);
		if (image != null && image.isDisposed()) {
			JFaceResources.getImageRegistry().remove(capsLockIndicatorImageId);
			image = null;
		}
		if (image == null) {
			image = Activator.getImageDescriptor("icons/general/red.png").createImage();
		}

		return image;
	}

	/**
	 * Estado del signo de bloqueo de mayúsculas.
	 */
	private boolean getCapsLockState() {
		return Toolkit.getDefaultToolkit().getLockingKeyState(KeyEvent.VK_CAPS_LOCK);
	}

	/**
	 * Refresca el contenedor padre en el hilo de la interfaz.
	 */
	@Override
	public void update() {

		// Runs later on the UI thread, so update can be called from any thread; getParent is null
		// while the item is not in a manager.
		Display.getDefault().asyncExec(new Runnable() {

			@Override
			public void run() {
				if (getParent() != null) {
					getParent().update(true);
				}
			}
		});
	}

	/**
	 * Crea las etiquetas en el control indicado.
	 */
	@Override
	public void fill(Composite parent) {

		GC gc = new GC(parent);
		gc.setFont(parent.getFont());
		FontMetrics fm = gc.getFontMetrics();
		// For example, charWidth 3 with an average character width of 7 px gives a 21 px hint.
		int widthHint = fm.getAverageCharWidth() * charWidth;
		int heightHint = fm.getHeight();
		// The GC holds a native resource and is only needed for the font metrics, so it is freed
		// right away.
		gc.dispose();

		boolean capsLockState = getCapsLockState();
		if (capsLockState) {
			// The field image is reused unless it is missing or was disposed.
			if (image == null || image.isDisposed()) {
				image = getCapsLockIndicatorImage();
				logger.trace("Se activó la tecla \"Bloq Mayús\". Se agregó el indicador rojo.");
			}
			Label sep = new Label(parent, SWT.SEPARATOR);
			Label lblImage = new Label(parent, SWT.NONE);
			String txtToolTip = "";
			txtToolTip = capsLockState ? "Está activado el capslock y puede generar problemas en la lecturas de códigos y tarjetas" : "";
			lblImage.setToolTipText(txtToolTip);
			lblImage.setImage(image);
			parent.layout();
			StatusLineLayoutData data = new StatusLineLayoutData();
			data.widthHint = widthHint;
			data.heightHint = heightHint;
			lblImage.setLayoutData(data);
			data = new StatusLineLayoutData();
			data.heightHint = heightHint;
			sep.setLayoutData(data);

		} else {

			// No labels are created when Caps Lock is off; disposing the image makes the next fill
			// with Caps Lock on obtain a fresh one.
			if (image != null) {
				image.dispose();
				image = null;
				logger.trace("Se desactivó la tecla \"Bloq Mayús\". Se quitó el indicador rojo.");
			}

		}

	}

	/**
	 * Libera la imagen del indicador.
	 */
	@Override
	public void dispose() {
		if (image != null && !image.isDisposed()) {
			image.dispose();
		}
		image = null;
		super.dispose();
	}

}
