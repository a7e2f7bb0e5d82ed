package com.brinovik.ftpos.commons.dialog;

import com.ia.wf.forms.MessagesManager;
import com.brinovik.ftpos.commons.EclipseUtil;
import com.brinovik.ftpos.commons.controls.FTPosButton;
import com.brinovik.ftpos.commons.controls.FTPosButtonBR;
import com.brinovik.ftpos.commons.controls.FocusRecoverHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * Clase base para todas las ventanas diálogo de la aplicación FTPos. Provee
 * unos ciertos comportamientos base comunes a todas las ventanas de la
 * aplicación (como el uso de teclas de acceso, fuentes comunes, etc).
 */
public abstract class AbstractFTPosDialog extends Dialog {
	/**
	 * Logger para la clase.
	 */
	protected final Logger logger = Logger.getLogger(getClass());

	/**
	 * Logger de clase
	 */
	protected final static Logger s_logger = Logger.getLogger(AbstractFTPosDialog.class);
	/**
	 * Cache of created buttons
	 */
	protected HashMap<Integer, FTPosButton> buttons = new HashMap<Integer, FTPosButton>();

	/**
	 * Cache of created buttons
	 */
	protected HashMap<Integer, FTPosButtonBR> buttonsBR = new HashMap<Integer, FTPosButtonBR>();

	/**
	 * Keylistener that holds the different key combinations registered for each
	 * button
	 */
	protected List<KeyListener> buttonsKeyListeners = new ArrayList<KeyListener>();

	/**
	 * A list that keeps references of all the controls with keylisteners added.
	 * On close dialog, this list is used to remove the keylisteners for every
	 * registered control.
	 */
	protected List<Control> controlsWithKeylisteners = new ArrayList<Control>();

	/**
	 * Fuerza que la ventana aparezca maximizada, ocupando el tamaño y la
	 * posición del shell padre.
	 */
	private boolean forceMaximizedWindow = false;

	/**
	 * Set in setFocusFirstControl(); the delayed focus waits until
	 * MAX_TIME_TO_WAIT_FOR_LISTENING_TO_KEY_EVENTS ms after this.
	 */
	protected long creationTime;
	/**
	 * @see setFocusFirstControl()
	 */
	public static final long MAX_TIME_TO_WAIT_FOR_LISTENING_TO_KEY_EVENTS = 500;

	/** Titulo de la ventana */
	private String windowTitle = "Touch & Sale";

	/**
	 * Registra el control que tiene el foco antes de abrir el Dialog para
	 * devolvérselo al cerrarlo.
	 */
	private final FocusRecoverHelper focusRecoverer;

	/**
	 * A null parent falls back to the active shell. The focus recoverer is taken now, before this
	 * dialog exists, so close() can return focus to the previous owner.
	 */
	protected AbstractFTPosDialog(Shell parentShell) {
		super(parentShell == null ? getActiveShell() : parentShell);

		this.focusRecoverer = FocusRecoverHelper.getCurrentFocusRecoverer();
	}
	
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		// windowTitle goes through MessagesManager.tra, so it may hold a message key.
		newShell.setText(MessagesManager.tra(windowTitle));
		
	}
	
	/**
	 * Listeners go only on leaves: non-composite controls and empty composites. A disposed or
	 * disabled control skips its whole subtree. Every control that gets a listener is recorded so
	 * close() can remove it.
	 */
	protected final void addKeyListenerRecursive(Control control, KeyListener keyListener) {
		if (control!=null && !control.isDisposed() && control.isEnabled()){
			if (control instanceof Composite) {
				Control[] children = ((Composite) control).getChildren();
				if (children.length > 0) {
					for (Control child : children) {
						addKeyListenerRecursive(child, keyListener);
					}
				} else {
					control.addKeyListener(keyListener);
					controlsWithKeylisteners.add(control);
				}
			} else {
				control.addKeyListener(keyListener);
				controlsWithKeylisteners.add(control);
			}
		}
	}

	/**
	 * Order matters: build, pack unless forced to the parent's size, add listeners, activate,
	 * queue first-control focus, open, then run postOpenAction.
	 */
	@Override
	public void create() {
		logger.debug("create()");
		super.create();
		if (!isForceMaximizedWindow()) {
			getShell().pack();
		}
		addListeners();
		// Trae la ventana al frente y le da el foco
		getValidShell().setActive();
		getShell().setFocus();

		setFocusFirstControl();

		getShell().open();

		postOpenAction();
	}

	/**
	 * Una vez que la ventana fue hecha visible. los listeners creados
	 * específicamente para cada tipo de pantalla, pueden definir en esta
	 * función una acción específcia.
	 */
	public void postOpenAction() {
	}

	/**
	 * Settea el foco en el primer control embebido en el dialogo, una vez
	 * transcurrido MAX_TIME_TO_WAIT_FOR_LISTENING_TO_KEY_EVENTS milisegundos
	 * desde la creación de la ventana.
	 */
	protected void setFocusFirstControl() {
		creationTime = System.currentTimeMillis();

		// Runs later on the UI thread and sleeps there. If the runnable starts 120 ms after
		// creation, it sleeps in 100 ms steps until 520 ms, blocking the UI meanwhile.
		Display.getCurrent().asyncExec(new Runnable() {
			public void run() {
				Control control = getFirstControlToFocus();
				if (control != null) {
					// Espera hasta que se cumpla el tiempo minimo desde la creacion
					while (creationTime + MAX_TIME_TO_WAIT_FOR_LISTENING_TO_KEY_EVENTS > System.currentTimeMillis()) {
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							// Me da igual
						}
					}
					// The control may be disposed while waiting if the dialog closed.
					if (!control.isDisposed()) {
						control.setFocus();
					}
				}
			}
		});
	}

	/**
	 * Este metodo obtiene el control a devolver para ser tomado como
	 * primer candidato a obtener el foco.
	 * 
	 * @see setFocusFirstControl()
	 * 
	 */
	protected Control getFirstControlToFocus() {
		// default return the whole dialog area
		return dialogArea;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.window.Window#createContents(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected Control createContents(Composite parent) {

		// Disable border
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.verticalSpacing = 0;
		parent.setLayout(layout);

		// JFace builds the dialog area and button bar here, so buttonsKeyListeners holds the
		// button shortcuts before the loop below.
		Control content = super.createContents(parent);

		parent.layout(true, true);

		// Every leaf of the content gets every button shortcut, so a shortcut works wherever the
		// focus is.
		for (KeyListener keyListener : buttonsKeyListeners) {
			addKeyListenerRecursive(content, keyListener);
		}

		return content;
	}

	protected void addListeners() {
		logger.debug("addListeners: Doing nothing by default. Please override!");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected final Control createDialogArea(Composite parent) {
		// The cast relies on JFace giving the dialog area a GridLayout. The method is final, so
		// subclasses add content through createDialogAreaControls.
		Composite dialogArea = (Composite) super.createDialogArea(parent);

		// Disable border
		GridLayout dialogAreaLayout = (GridLayout) dialogArea.getLayout();
		dialogAreaLayout.marginHeight = 0;
		dialogAreaLayout.marginWidth = 0;
		dialogAreaLayout.verticalSpacing = 0;

		createDialogAreaControls(dialogArea);

		if (EclipseUtil.isDebug()) {
			// In debug mode, hovering the area shows the concrete dialog class.
			dialogArea.setToolTipText(this.getClass().getName());
			logger.debug("Opened");
		}

		return dialogArea;
	}

	/**
	 * Este método carga los controles básicos de la area ventana diálogo.
	 * Siendo la area central de la misma.
	 * 
	 * @parent Padre sobre el cual se embeverán el total de los controles a
	 *         instanciar.
	 */
	protected abstract void createDialogAreaControls(Composite parent);

	/**
	 * Creates a new FTPosButton on the default FTPos fonts. So you dont have to
	 * call any more {@link createButton(Composite, int, String, boolean)}.
	 * 
	 * @param parent
	 *            Padre sobre el que se creará el bot&oacute;n.
	 * @param id
	 *            ID descriptivo del bot&oacute;n (podra posteriormente usarse
	 *            para asociarle un action).
	 * @param label
	 *            Nombre del bot&oacute;n.
	 * @param keyName
	 *            Nombre de la tecla de acceso.
	 * @param modKey
	 *            Modificador de la tecla de acceso (SWT.ALT | ...).
	 * @param execKey
	 *            Tecla de acceso.
	 * @return El bot&oacute;n creado.
	 */
	protected final FTPosButton createFTPosButton(Composite parent, final int id, String label, final String keyName, final int modKey,
			final int execKey) {
		return createFTPosButton(parent, id, label, keyName, modKey, execKey, false);
	}

	/**
	 * Crea un FTPosButton con las fuentes normales de la aplicacion. Agrupa en
	 * un solo metodo todas las sentencias necesarias para crear un FTPosButton
	 * bien configurado
	 * 
	 * @param parent
	 *            composite para añadir el control
	 * @param id
	 *            identificador del boton
	 * @param label
	 *            etiqueta descrptiva
	 * @param keyName
	 *            nombre que representa la tecla de acceso
	 * @param modKey
	 *            modDesignador que acompaña la tecla de acceso
	 * @param execKey
	 *            tecla de acceso
	 * @param defaultButton
	 *            si asume o no el valor de boton por defecto para el dialogo
	 * @return un boton FTPosButton
	 */
	protected FTPosButton createFTPosButton(Composite parent, final int id, String label, final String keyName, final int modKey,
			final int execKey, boolean defaultButton) {
		// The selection listener clears doit so a single press calls buttonPressed once. The
		// button is stored by id, replacing any earlier button with the same id.
		final FTPosButton button = new FTPosButton(parent);
		button.setText(label, keyName);

		button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				if (event.doit) {
					event.doit = false;
					String buttonText = button.getRawButton().getText();

					logger.trace("Se presionó el botón " + keyName + " " + MessagesManager.tra(buttonText));

					buttonPressed(id);
				}
			}
		});

		// The shortcut only takes effect on controls that addKeyListenerRecursive attaches it to,
		// as createContents does.
		addButtonKeyListener(execKey, modKey, id, button.getRawButton(), keyName);

		if (defaultButton) {
			Shell shell = parent.getShell();
			if (shell != null) {
				shell.setDefaultButton(button.getRawButton());
			}
		}
		buttons.put(id, button);

		return button;
	}

	/**
	 * Stored in buttonsBR, not buttons, so getFTPosButton does not find it.
	 */
	protected FTPosButtonBR createFTPosButtonSimpleBR(Composite parent, final int id, String label, int labelAling, final String keyName,
			final int modKey, final int execKey, boolean defaultButton) {
		final FTPosButtonBR button = new FTPosButtonBR(parent, false, labelAling);
		button.setText(label, keyName);

		button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {

				if (event.doit) {
					event.doit = false;
					buttonPressed(id);
				}

			}
		});

		addButtonKeyListener(execKey, modKey, id, button.getRawButton(), keyName);

		if (defaultButton) {
			Shell shell = parent.getShell();
			if (shell != null) {
				shell.setDefaultButton(button.getRawButton());
			}
		}
		buttonsBR.put(id, button);

		return button;
	}

	protected FTPosButtonBR createFTPosButtonBR(Composite parent, final int id, String label, final String keyName, final int modKey,
			final int execKey, FTPosButtonBR.Color color) {

		((GridLayout) parent.getLayout()).numColumns++;

		FTPosButtonBR buttonBR = new FTPosButtonBR(parent, color, label, keyName);
		buttonBR.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {

				if (event.doit) {
					event.doit = false;
					buttonPressed(id);
				}
			}
		});

		addButtonKeyListener(execKey, modKey, id, buttonBR.getRawButton(), keyName);
		buttonsBR.put(id, buttonBR);

		return buttonBR;
	}

	protected final FTPosButton getFTPosButton(int id) {
		return buttons.get(new Integer(id));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.dialogs.Dialog#createButtonBar(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected final Control createButtonBar(Composite parent) {

		// Drawing separator
		Label separator = new Label(parent, SWT.HORIZONTAL | SWT.SEPARATOR);
		// The separator sits above the JFace button bar, which is right-aligned and switched from
		// its default layout to a RowLayout.
		GridData separatorLayoutData = new GridData(SWT.FILL, SWT.RIGHT | SWT.BOTTOM, true, false);
		separator.setLayoutData(separatorLayoutData);

		Composite buttonBar = (Composite) super.createButtonBar(parent);
		prepareButtonColors(buttonBar);
		GridData buttonBarLayoutData = (GridData) buttonBar.getLayoutData();
		buttonBarLayoutData.grabExcessHorizontalSpace = true;
		buttonBarLayoutData.horizontalAlignment = SWT.RIGHT;

		RowLayout rowLayout = new RowLayout();
		buttonBar.setLayout(rowLayout);

		return buttonBar;
	}

	protected void prepareButtonColors(Composite buttonBar) {
		logger.debug("prepareButtonColors: Doing nothing by default. Please override!");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.dialogs.Dialog#createButtonsForButtonBar(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected abstract void createButtonsForButtonBar(Composite parent);

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.dialogs.Dialog#createButton(org.eclipse.swt.widgets.Composite,
	 *      int, java.lang.String, boolean)
	 */
	@Override
	@Deprecated
	protected final Button createButton(Composite parent, int id, String label, boolean defaultButton) {
		// Final, so subclasses cannot restore the plain JFace buttons.
		throw new UnsupportedOperationException("Use createFTPosButton instead");
	}

	/**
	 * @return the buttonsKeyListeners
	 */
	public final List<KeyListener> getButtonsKeyListeners() {
		return buttonsKeyListeners;
	}

	private void addButtonKeyListener(final int execKey, final int modKey, final int buttonId, final Button button, final String keyName) {
		buttonsKeyListeners.add(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {

				// Fires only on an exact modifier match: with modKey SWT.ALT, Alt+Shift does not
				// trigger it. The button is looked up by id at key time, so after close() clears
				// the maps a stale listener does nothing.
				if (e.doit && e.keyCode == execKey && e.stateMask == modKey
						&& ((buttonsBR.get(buttonId) != null && buttonsBR.get(buttonId).isEnabled()) || (buttons.get(buttonId) != null && buttons
								.get(buttonId).isEnabled()))) {
					e.doit = false;
					// a coloured FTPosButtonBR has no raw button (getRawButton is null): its shortcut names it
					String buttonText = button == null ? keyName : button.getText();
					logger.trace("Se presionó la tecla " + keyName + " " + MessagesManager.tra(buttonText));

					buttonPressed(buttonId);
				}
			}
		});
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.dialogs.Dialog#close()
	 */
	@Override
	public boolean close() {
		// Removes every button listener from every recorded control that is not yet disposed, then
		// replaces all four collections with empty ones.
		for (Control controlWithKeylisteners : this.controlsWithKeylisteners) {
			if (controlWithKeylisteners != null) {
				for (KeyListener buttonKeyListener : buttonsKeyListeners) {
					if (buttonKeyListener != null && !controlWithKeylisteners.isDisposed()) {
						controlWithKeylisteners.removeKeyListener(buttonKeyListener);
						buttonKeyListener = null;
					}
				}
				controlWithKeylisteners = null;
			}
		}

		buttons = new HashMap<Integer, FTPosButton>();
		buttonsBR = new HashMap<Integer, FTPosButtonBR>();
		buttonsKeyListeners = new ArrayList<KeyListener>();
		controlsWithKeylisteners = new ArrayList<Control>();

		boolean res = super.close();

		// Volvemos al control con el foco
		focusRecoverer.recoverFocus();

		return res;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.window.Window#getInitialSize()
	 */
	@Override
	protected Point getInitialSize() {
		if (forceMaximizedWindow) {
			// In forced mode the size copies the parent's bounds, or this dialog's own shell if
			// the parent is null or disposed.
			Shell shell = getValidShell();
			return new Point(shell.getBounds().width, shell.getBounds().height);
		}
		return super.getInitialSize();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.window.Window#getInitialLocation(org.eclipse.swt.graphics.Point)
	 */
	@Override
	protected final Point getInitialLocation(Point initialSize) {
		if (forceMaximizedWindow) {
			return getValidShell().getLocation();
		}
		return super.getInitialLocation(initialSize);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.window.Window#initializeBounds()
	 */
	@Override
	protected void initializeBounds() {
		super.initializeBounds();
		final Shell shell = getShell();
		// Forced windows keep the parent's bounds. Other windows get the constrained location,
		// applied asynchronously after pending events and only if the shell still exists.
		if (shell == null || shell.isDisposed() || forceMaximizedWindow) {
			return;
		}

		Point size = getInitialSize();
		Point location = getInitialLocation(size);
		final Rectangle bounds = getConstrainedShellBounds(new Rectangle(location.x, location.y, size.x, size.y));

		shell.getDisplay().asyncExec(new Runnable() {
			public void run() {
				if (!shell.isDisposed()) {
					shell.setLocation(bounds.x, bounds.y);
				}
			}
		});
	}

	/**
	 * Obtiene un shell válido para que la ventana diálogo sea instanciada sin
	 * problemas. Si el parentShell que recibió en el constructor es nulo o está
	 * disposed, retorna el thisShell que es el shell de esta misma ventana.
	 * 
	 * @returns parentShell válido o thisShell.
	 */
	protected Shell getValidShell() {
		Shell parentShell = getParentShell();
		return ((parentShell == null || parentShell.isDisposed()) ? getShell() : parentShell);
	}

	public boolean isForceMaximizedWindow() {
		return forceMaximizedWindow;
	}

	public void setForceMaximizedWindow(boolean forceMaximizedWindow) {
		this.forceMaximizedWindow = forceMaximizedWindow;
	}

	/**
	 * @return el titulo de la ventana
	 */
	public String getWindowTitle() {
		return this.windowTitle;
	}

	/**
	 * @param windowTitle
	 *            the windowTitle to set
	 */
	public void setWindowTitle(String windowTitle) {
		this.windowTitle = windowTitle;
	}

	/**
	 * Prefers the active workbench window's shell, then the current thread's display, then the
	 * default display. The result may be null. An SWTException is logged at debug level and
	 * rethrown.
	 */
	protected static Shell getActiveShell() throws SWTException {
		Shell shell = null;
		try {
			if (PlatformUI.isWorkbenchRunning() && PlatformUI.getWorkbench() != null && PlatformUI.getWorkbench().getActiveWorkbenchWindow() != null) {
				shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
			} else if (Display.getCurrent() != null) {
				shell = Display.getCurrent().getActiveShell();
			} else {
				shell = Display.getDefault().getActiveShell();
			}
			return shell;
		} catch (SWTException e) {
			if (s_logger.isDebugEnabled()) {
				s_logger.debug("No se pudo obtener el Shell en el Thread actual", e); //$NON-NLS-1$
			}
			throw e;
		}
	}
}
