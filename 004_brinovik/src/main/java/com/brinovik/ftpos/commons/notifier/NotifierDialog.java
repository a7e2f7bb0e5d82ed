/*
 * Shows a small borderless message shell at the bottom-right of the monitor. It fades in, stays
 * for a while, fades out and is then disposed. Each public notify overload falls through to the
 * six-argument one. That one finds a usable Display and runs the private builder on the UI thread,
 * waiting for the result when called from another thread. Earlier notifications still listed in
 * the static _activeShells are pushed up by one slot, so several can stack. Timing is a chain of
 * timerExec calls: fadeIn, then startTimer, then fadeOut.
 */
package com.brinovik.ftpos.commons.notifier;

import com.ia.wf.forms.MessagesManager;
import com.brinovik.ftpos.commons.GUIHelper;
import com.brinovik.ftpos.commons.controls.FocusRecoverHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * This class provides a unidirectional notifier dialog box
 * 
*/
public class NotifierDialog {

	private static Logger logger = Logger.getLogger(NotifierDialog.class);

	/**
	 * Milliseconds a notification stays at full opacity between fade-in and fade-out.
	 */
	private static final int DISPLAY_TIME = 3500;

	/**
	 * Milliseconds between fade ticks. Fading in from 0 by 30 takes eight ticks, about 400 ms.
	 * Fading out from 225 by 8 takes 29 ticks, about 1.45 s.
	 */
	private static final int FADE_TIMER = 50;

	private static final int FADE_IN_STEP = 30;

	private static final int FADE_OUT_STEP = 8;

	/**
	 * Alpha at which the fade-in stops. A mouse hover also restores this value.
	 */
	private static final int FINAL_ALPHA = 225;

	private static Color _titleFgColor = GUIHelper.getColor(51, 51, 51);
	private static Color _fgColor = GUIHelper.getColor(0, 0, 0);
	private static Color _bgFgGradient = GUIHelper.getColor(204, 204, 204);

	private static Color _borderColor = GUIHelper.getColor(178, 34, 34);

	/**
	 * Shells created by this class that are still alive, in the order they were shown. The dispose
	 * listener removes each one.
	 */
	private static List<Shell> _activeShells = new ArrayList<Shell>();

	/**
	 * Shell data key under which the current background image is stored, so it can be disposed
	 * when it is replaced or when the shell is disposed.
	 */
	private static final String BG_IMAGE_KEY = "notifierBackgroundImage";
	/**
	 * The last shell built or reused. Every call overwrites it.
	 */
	static Shell _shell;

	

	/**
	 * Overloads without a recoverFocus argument pass true. Those without a reference or container
	 * pass null.
	 */
	public static Shell notify(String title, String message,
			final NotificationType type) {

		return notify((Shell) null, title, message, type);
	}

	public static Shell notify(String title, String message,
			final NotificationType type, boolean recoverFocus) {

		return notify((Shell) null, (Shell) null, title, message, type,
				recoverFocus);
	}

	public static Shell notify(final Shell reference, String title,
			String message, final NotificationType type, boolean recoverFocus) {

		return notify(reference, (Shell) null, title, message, type,
				recoverFocus);
	}

	public static Shell notify(final Shell reference, String title,
			String message, final NotificationType type) {

		return notify(reference, null, title, message, type, true);
	}

	public static Shell notify(final Shell reference,
			final Shell containerShell, String title, String message,
			final NotificationType type) {

		return notify(reference, containerShell, title, message, type, true);
	}

	/**
	 * Off the UI thread, syncExec blocks until the shell is built. A one-element array carries the
	 * result out of the Runnable. Any Throwable is logged and turned into a null return.
	 */
	public static Shell notify(final Shell reference,
			final Shell containerReference, final String title, final String message,
			final NotificationType type, final boolean recoverFocus) {
		try {
			final Display display = getValidDisplay(reference);
			if (display == null) {
				return null;
			}
			if (display.getThread() == Thread.currentThread()) {
				return notify(display, reference, containerReference, title,
						message, type, recoverFocus);
			} else {
				final Shell[] shell = new Shell[1];
				display.syncExec(new Runnable() {
					@Override
					public void run() {
						shell[0] = NotifierDialog.notify(display, reference,
								containerReference, title, message, type,
								recoverFocus);
					}
				});
				return shell[0];
			}
		} catch (Throwable t) {
			logger.error("Error al mostrar notificación: " + title + ":"
					+ message, t);
			return null;
		}
	}

	/**
	 * Tries in order: the reference shell's display, the workbench display, Display.getCurrent(),
	 * Display.getDefault(), and finally PlatformUI.createDisplay(). A Throwable along the way
	 * returns whatever was found so far, possibly null.
	 */
	private static Display getValidDisplay(Shell shell) {
		Display display = null;
		try {
			if (shell != null && !shell.isDisposed()
					&& isValid(shell.getDisplay())) {
				logger.debug("Using reference.getDisplay()");
				display = shell.getDisplay();
			}
			// Applicacion Eclipse
			if (display == null && PlatformUI.isWorkbenchRunning()
					&& PlatformUI.getWorkbench() != null
					&& PlatformUI.getWorkbench().getDisplay() != null
					&& !PlatformUI.getWorkbench().getDisplay().isDisposed()) {
				logger.debug("Using ActiveWorkbench display");
				display = PlatformUI.getWorkbench().getDisplay();
			}
			// Aplicacion SWT
			if (display == null && isValid(Display.getCurrent())) {
				logger.debug("Using Display.getCurrent()");
				display = Display.getCurrent();
			}
			// Aplicacion SWT
			if (display == null && isValid(Display.getDefault())) {
				logger.debug("Using Display.getDefault()");
				display = Display.getDefault();
			}
			if (display == null) {
				logger.debug("Using PlatformUI.createDisplay()");
				display = PlatformUI.createDisplay();
			}

		} catch (Throwable t) {
			logger.debug("Error obteniendo un display válido");
		}
		return display;

	}

	/**
	 * A display counts as valid only when it is not disposed and its client area has positive
	 * width and height. Any exception means invalid.
	 */
	private static boolean isValid(Display display) {
		try {
			if (display == null || display.isDisposed()
					|| display.getClientArea().width <= 0
					|| display.getClientArea().height <= 0) {
				return false;
			}
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	private static Shell notify(final Display display,
			final Shell notifyReference, final Shell containerShell,
			String title, final String message, final NotificationType type,
			final boolean recoverFocus) {
		Shell _parentShell = null;
		FocusRecoverHelper focusRecoverer = null;
		try {
			_parentShell = display.getActiveShell();
			if (recoverFocus) {
				focusRecoverer = FocusRecoverHelper.getCurrentFocusRecoverer();
			}
		} catch (Throwable t) {
			// No se usa
		}
		// Without an active shell, the container shell becomes the parent of a newly created
		// notification.
		if (_parentShell == null && containerShell != null) {
			_parentShell = containerShell.getShell();
		}

		if (notifyReference == null || notifyReference.isDisposed()) {
			_shell = new Shell(_parentShell, 540684);
		} else {
			// A reused reference shell is cleared of its children and of its Dispose, MouseHover
			// and Resize listeners, so the handlers added below do not pile up. The arrays are
			// cloned so the loops walk a snapshot while removing.
			_shell = notifyReference;
			for (Control c : _shell.getChildren().clone()) {
				c.dispose();
			}
			_shell.pack();
			_shell.layout();
			for (Listener l : _shell.getListeners(SWT.Dispose)
					.clone()) {
				_shell.removeListener(SWT.Dispose, l);
			}
			for (Listener l : _shell.getListeners(SWT.MouseHover)
					.clone()) {
				_shell.removeListener(SWT.MouseHover, l);
			}
			for (Listener l : _shell.getListeners(SWT.Resize)
					.clone()) {
				_shell.removeListener(SWT.Resize, l);
			}
		}

		_shell.setLayout(new FillLayout());
		_shell.setForeground(_fgColor);
		_shell.setBackgroundMode(SWT.INHERIT_DEFAULT);

		_shell.addListener(SWT.Dispose, new Listener() {
			@Override
			public void handleEvent(Event event) {
				_activeShells.remove(event.widget);
				Image oldImage = (Image) event.widget.getData(BG_IMAGE_KEY);
				if (oldImage != null) {
					oldImage.dispose();
				}
			}
		});

		// Al pasar el mouse se restablece la opacidad y el fundido empieza de nuevo
		_shell.addListener(SWT.MouseHover, new Listener() {
			@Override
			public void handleEvent(Event e) {
				final Shell hovered = (Shell) e.widget;
				e.display.asyncExec(new Runnable() {
					@Override
					public void run() {
						hovered.setData(Integer.toString(FINAL_ALPHA));
						hovered.setAlpha(FINAL_ALPHA);
					}
				});
			}
		});

		Composite inner = new Composite(_shell, SWT.NONE);
		GridLayout gl = new GridLayout(2, false);
		gl.marginLeft = 5;
		gl.marginTop = 0;
		gl.marginRight = 5;
		gl.marginBottom = 5;
		inner.setLayout(gl);

		// Repaints the background image at the new client-area size. Width is clamped to at least
		// 1 because SWT rejects zero-sized images. The border is drawn in the type's color with
		// fixed extents near the 350 by 100 size set below.
		_shell.addListener(SWT.Resize, new Listener() {
			@Override
			public void handleEvent(Event e) {
				try {
					Shell resized = (Shell) e.widget;
					Rectangle rect = resized.getClientArea();
					Image newImage = new Image(display, Math.max(1,
							rect.width), rect.height);
					GC gc = new GC(newImage);
					gc.setForeground(_bgFgGradient);
					gc.setBackground(GUIHelper.getColor(242, 242, 242));
					gc.setAntialias(SWT.ON);
					gc.fillRoundRectangle(rect.x, rect.y, rect.width - 2,
							rect.height - 2, 30, 30);
					gc.setLineWidth(2);
					gc.setForeground(type.getColor());
					gc.setAntialias(SWT.ON);
					gc.drawRoundRectangle(rect.x + 2, rect.y + 2, rect.x + 347,
							rect.y + 95, 30, 30);
					gc.dispose();
					// The new image is set before the old one is disposed, so the shell never
					// points at a disposed image.
					Image oldImage = (Image) resized.getData(BG_IMAGE_KEY);
					resized.setBackgroundImage(newImage);
					if (oldImage != null) {
						oldImage.dispose();
					}
					resized.setData(BG_IMAGE_KEY, newImage);
				} catch (Exception err) {
					logger.error(err.getMessage(), err);
				}
			}
		});

		// Measures the message lines with the shell's font. The height from this is replaced by
		// the fixed 100 further down.
		GC gc = new GC(_shell);
		String[] lines = message.split("\n");
		Point longest = null;
		int typicalHeight = gc.stringExtent("X").y;
		for (String line : lines) {
			Point extent = gc.stringExtent(line);
			if (longest == null) {
				longest = extent;
			} else if (extent.x > longest.x) {
				longest = extent;
			}
		}
		gc.dispose();
		int minHeight = typicalHeight * lines.length;

		CLabel imgLabel = new CLabel(inner, SWT.NONE);
		imgLabel.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING
				| GridData.VERTICAL_ALIGN_BEGINNING));
		imgLabel.setImage(type.getImage());

		String keyTitle = MessagesManager.tra(title);
		String titleLabelText = keyTitle;
		CLabel titleLabel = new CLabel(inner, SWT.NONE);
		titleLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL
				| GridData.VERTICAL_ALIGN_CENTER));
		titleLabel.setText(titleLabelText);
		titleLabel.setForeground(_fgColor);
		Font f = titleLabel.getFont();
		FontData fd = f.getFontData()[0];
		fd.setStyle(SWT.BOLD);
		fd.height = 11;
		titleLabel.setFont(GUIHelper.getFont(fd));

		String key = MessagesManager.tra(message);
		// Uses the original message when the MessagesManager.tra result with '!' removed equals
		// the message with '@' removed. Otherwise it shows the tra result. For example, "hello"
		// against a result of "hello!" keeps "hello".
		String messageText = key.replace("!", "").equals(message.replace("@", ""))? message : key;

		// The text is also logged at the level matching the type. Types other than ERROR, WARN and
		// INFO go to debug.
		if (NotificationType.ERROR.equals(type)) {
			logger.error(titleLabelText + ": " + messageText);
		} else if (NotificationType.WARN.equals(type)) {
			logger.warn(titleLabelText + ": " + messageText);
		} else if (NotificationType.INFO.equals(type)) {
			logger.info(titleLabelText + ": " + messageText);
		} else {
			logger.debug(titleLabelText + ": " + messageText);
		}

		Label text = new Label(inner, SWT.WRAP);
		Font tf = text.getFont();
		FontData tfd = tf.getFontData()[0];
		tfd.setStyle(SWT.BOLD);
		tfd.height = 8;
		text.setFont(GUIHelper.getFont(tfd));
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.horizontalSpan = 2;
		text.setLayoutData(gd);
		text.setForeground(_fgColor);
		text.setText(messageText);
		// Every notification ends up 350 by 100. The same 100 is the step used to push older ones
		// upward.
		minHeight = 100;
		_shell.setSize(350, minHeight);

		// Position is taken from the container shell or the default display's active shell.
		// Without one, or without a monitor, a newly created shell is disposed, a reused reference
		// is kept, and null is returned.
		Shell parentShell = (containerShell != null) ? containerShell
				: Display.getDefault().getActiveShell();
		if (parentShell == null || parentShell.getMonitor() == null) {
			if (_shell != notifyReference) {
				_shell.dispose();
			}
			return null;
		}
		Rectangle clientArea = parentShell.getMonitor().getClientArea();
		// The shell sits 2 px in from the right and bottom edges of the monitor's client area. For
		// 0,0,1920,1040 it lands at 1568,938.
		int startX = (clientArea.x + clientArea.width) - 352;
		int startY = (clientArea.y + clientArea.height) - 102;

		// Each live older notification moves up 100 px and is disposed once its new y is negative.
		// The loop runs over a reversed copy because dispose removes entries from _activeShells.
		if (!_activeShells.isEmpty()) {
			List<Shell> modifiable = new ArrayList<Shell>(_activeShells);
			Collections.reverse(modifiable);
			for (Shell shell : modifiable) {
				if (!shell.isDisposed()) {
					Point curLoc = shell.getLocation();
					shell.setLocation(curLoc.x, curLoc.y - minHeight);
					if (curLoc.y - minHeight < 0) {
						shell.dispose();
					}
				}
			}
		}

		_shell.setLocation(startX, startY);
		// Shown fully transparent so fadeIn can raise it from 0.
		_shell.setAlpha(0);
		_shell.setVisible(true);
		// Only shells created here are tracked for stacking. A reused reference shell is not.
		if (notifyReference == null) {
			_activeShells.add(_shell);
		}
		fadeIn(_shell);

		_parentShell.forceFocus();

		if (recoverFocus && focusRecoverer != null) {
			// Importante para que pinten las etiquetas de error
			focusRecoverer.recoverFocus();
		}

		return _shell;
	}

	/**
	 * Adds 30 to the alpha on each tick. The first value above 225 is clamped to 225 and starts
	 * the display timer instead of another tick. A shell disposed meanwhile ends the chain.
	 */
	private static void fadeIn(final Shell _shell) {
		final Runnable run = new Runnable() {
			@Override
			public void run() {
				try {
					if (_shell == null || _shell.isDisposed()) {
						return;
					}
					int cur = _shell.getAlpha();
					cur += FADE_IN_STEP;
					if (cur > FINAL_ALPHA) {
						_shell.setAlpha(FINAL_ALPHA);
						startTimer(_shell);
						return;
					}
					_shell.setAlpha(cur);
					Display.getDefault().timerExec(FADE_TIMER, this);
				} catch (Exception err) {
					logger.error(err.getMessage(), err);
				}
			}
		};
		Display.getDefault().timerExec(FADE_TIMER, run);
	}

	/**
	 * After DISPLAY_TIME, fadeOut begins unless the shell has been disposed.
	 */
	private static void startTimer(final Shell _shell) {

		final Runnable run = new Runnable() {
			@Override
			public void run() {
				try {
					if (_shell == null || _shell.isDisposed()) {
						return;
					}
					fadeOut(_shell);
				} catch (Exception err) {
					logger.error(err.getMessage(), err);
				}
			}
		};
		Display.getDefault().timerExec(DISPLAY_TIME, run);

	}

	private static void fadeOut(final Shell _shell) {
		final Runnable run = new Runnable() {
			@Override
			public void run() {
				try {
					if (_shell == null || _shell.isDisposed()) {
						return;
					}
					// The string in the shell data is preferred over getAlpha. Both the hover
					// listener and each step here write it.
					int cur = (_shell.getData() == null) ? _shell.getAlpha()
							: Integer.valueOf((String) _shell.getData());

					cur -= FADE_OUT_STEP;
					// Reaching zero disposes the shell. The dispose listener then removes it from
					// _activeShells and frees its background image.
					if (cur <= 0) {
						_shell.setAlpha(0);
						_shell.dispose();
						return;
					}
					_shell.setAlpha(cur);
					_shell.setData(Integer.toString(cur));
					Display.getDefault().timerExec(FADE_TIMER, this);
				} catch (Exception err) {
					logger.error(err.getMessage(), err);
				}
			}
		};
		Display.getDefault().timerExec(FADE_TIMER, run);
	}

}
