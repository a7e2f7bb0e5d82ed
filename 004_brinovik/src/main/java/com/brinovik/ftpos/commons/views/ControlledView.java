/*
 * Base Eclipse view that builds its content in a fixed order and relays lifecycle, focus and
 * action events to registered listeners. createPartControl stores the parent and registers a page
 * part listener. It also registers the view itself as an action listener. It then lets subclasses
 * build content through create and an optional footer button bar, and finally marks the view
 * created and notifies creation listeners. Page part events reach partListeners only when they
 * concern this view. As a command handler, execute toggles the view's zoom and fires ACTIVATE_VIEW
 * or DEACTIVATE_VIEW through the same action provider the view listens to.
 */
package com.brinovik.ftpos.commons.views;

import com.brinovik.ftpos.commons.EclipseUtil;
import com.brinovik.ftpos.commons.RCPUtils;
import com.brinovik.ftpos.commons.actions.Action;
import com.brinovik.ftpos.commons.actions.ActionProvider;
import com.brinovik.ftpos.commons.actions.IActionHandler;
import com.brinovik.ftpos.commons.actions.IActionListener;
import com.brinovik.ftpos.commons.actions.IActionProvider;
import com.brinovik.ftpos.commons.controls.FTPosButton;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandlerListener;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.ViewPart;

public abstract class ControlledView<T extends ControlledView<?>> extends ViewPart implements IGenericHandler,
		IActionHandler, IActionListener, IUrlWikiProvider {
	/**
	 * Built from getClass(), so log entries appear under the concrete subclass name, not this base
	 * class.
	 */
	protected final Logger logger = Logger.getLogger(getClass());

	/**
	 * Together with the delay below, focus is rechecked up to 10 times, 100 ms apart, so about one
	 * second in total.
	 */
	private static final int FOCUS_RETRIES = 10;
	private static final int FOCUS_RETRY_DELAY_MS = 100;

	/**
	 * Keyed by button id; creating a second button with the same id replaces the earlier entry in
	 * the map.
	 */
	private final HashMap<Integer, FTPosButton> buttons = new HashMap<Integer, FTPosButton>();
	/**
	 * Copy-on-write lists let a listener add or remove listeners while a notification loop is
	 * iterating, without a ConcurrentModificationException.
	 */
	private final List<ICreateViewPartListener<T>> creationListeners = new CopyOnWriteArrayList<ICreateViewPartListener<T>>();
	/**
	 * Shared channel for the actions fired by execute and handleAction; the view subscribes itself
	 * to it in createPartControl.
	 */
	private final IActionProvider actionProvider = new ActionProvider(getClass());
	private final List<IPartListener> partListeners = new CopyOnWriteArrayList<IPartListener>();
	/**
	 * Kept so dispose can remove exactly the instance that was registered on the page.
	 */
	private IPartListener pagePartListener;
	/**
	 * Becomes true only in fireCreationEvent, after content and footer exist; isZoomedView reads
	 * it.
	 */
	private boolean created = false;
	private boolean autoFocus = false;
	/**
	 * Null until createPartControl runs, which is why isDisposed reports true before creation.
	 */
	protected Composite parent;
	/**
	 * Assigned only when hasFooter() returned true and the button bar was built.
	 */
	private GridData footerGridData;

	public boolean isAutoFocus() {
		return autoFocus;
	}

	public void setAutoFocus(boolean autoFocus) {
		this.autoFocus = autoFocus;
	}

	/**
	 * Final, so subclasses customise through create, hasFooter and createButtonsForButtonBar. The
	 * parent must be stored before create runs, and creation listeners fire last so they see the
	 * finished view.
	 */
	public final void createPartControl(Composite parent) {
		this.parent = parent;

		// Attaching the view to its composite lets code that only holds the widget find the view
		// that owns it.
		parent.setData(this);
		addPartListener();

		// Se registra como listener de las acciones que dispara la propia vista
		addActionRequiredListener(this);

		create(parent);
		if (hasFooter()) {
			createButtonBar(parent);
		}
		fireCreationEvent();

	}

	@Override
	public void dispose() {
		// The null check and reset ensure the page listener is removed only once, even if dispose
		// is reached twice.
		if (pagePartListener != null) {
			this.getViewSite().getPage().removePartListener(pagePartListener);
			pagePartListener = null;
		}
		super.dispose();

		removeActionRequiredListener(this);
	}

	/**
	 * Override to return true to get a separator and a right-aligned button bar below the content.
	 */
	protected boolean hasFooter() {
		return false;
	}

	protected void create(Composite parent) {
	}

	/**
	 * Both children get GridData, so the parent passed here is expected to use a GridLayout.
	 */
	private void createButtonBar(Composite parent) {

		Label footerSeparator = new Label(parent, SWT.HORIZONTAL | SWT.SEPARATOR);
		footerSeparator.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, true, false));

		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		// Starts at zero columns because createFTPosButton adds one column per button, keeping all
		// buttons in one row of equal widths; for example, OK plus Cancel ends with 2 columns.
		layout.numColumns = 0;
		layout.makeColumnsEqualWidth = true;

		composite.setLayout(layout);
		this.footerGridData = new GridData(GridData.HORIZONTAL_ALIGN_END | GridData.VERTICAL_ALIGN_CENTER);
		composite.setLayoutData(this.footerGridData);
		composite.setFont(parent.getFont());

		// Add the buttons to the button bar.
		createButtonsForButtonBar(composite);
	}

	/**
	 * A heightHint of 0 collapses the bar and -1 (SWT.DEFAULT) restores its computed height;
	 * parent.layout() applies the change. footerGridData exists only when hasFooter() is true.
	 */
	public void setFooterVisible(boolean visible) {

		if (visible) {
			this.footerGridData.heightHint = -1;

		} else {
			this.footerGridData.heightHint = 0;

		}
		this.parent.layout();
	}

	protected void createButtonsForButtonBar(Composite parent) {
	}

	/**
	 * The parent must be the GridLayout composite given to createButtonsForButtonBar, since its
	 * layout is cast to raise the column count.
	 */
	protected final FTPosButton createFTPosButton(Composite parent, final int id, String label, String toolTipTextKey) {
		((GridLayout) parent.getLayout()).numColumns = ((GridLayout) parent.getLayout()).numColumns + 1;

		FTPosButton button = new FTPosButton(parent);
		button.setText(label, toolTipTextKey);

		button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				// Only events still marked doit reach buttonPressed, and clearing the flag marks
				// the event as consumed.
				if (event.doit) {
					event.doit = false;
					buttonPressed(id);
				}
			}
		});

		buttons.put(id, button);

		return button;
	}

	/**
	 * Ids other than OK_ID and CANCEL_ID are ignored here; subclasses override this to handle
	 * their own ids.
	 */
	protected void buttonPressed(int buttonId) {
		if (buttonId == IDialogConstants.OK_ID) {
			okPressed();
		} else if (IDialogConstants.CANCEL_ID == buttonId) {
			cancelPressed();
		}
	}

	/**
	 * Invocado al presionar el botón OK del pie. No hace nada por defecto;
	 * las subclases pueden sobrescribirlo.
	 */
	protected void okPressed() {
		// do nothing
	}

	/**
	 * Invocado al presionar el botón Cancelar del pie. No hace nada por
	 * defecto; las subclases pueden sobrescribirlo.
	 */
	protected void cancelPressed() {
		// do nothing
	}

	/**
	 * The page listener hears events for every part on the page. Each callback compares the part
	 * with this view by identity, so partListeners receive only this view's opened, activated,
	 * deactivated, brought-to-top and closed events.
	 */
	public void addPartListener() {
		this.pagePartListener = new IPartListener() {
			public void partOpened(IWorkbenchPart part) {
				if (ControlledView.this == part) {
					for (IPartListener pl : partListeners) {
						pl.partOpened(part);
					}
				}
			}

			public void partDeactivated(IWorkbenchPart part) {
				if (ControlledView.this == part) {
					for (IPartListener pl : partListeners) {
						pl.partDeactivated(part);
					}
				}
			}

			public void partClosed(IWorkbenchPart part) {
				if (ControlledView.this == part) {
					for (IPartListener pl : partListeners) {
						pl.partClosed(part);
					}
				}
			}

			public void partBroughtToTop(IWorkbenchPart part) {
				if (ControlledView.this == part) {
					for (IPartListener pl : partListeners) {
						pl.partBroughtToTop(part);
					}
				}
			}

			public void partActivated(IWorkbenchPart part) {
				if (ControlledView.this == part) {
					for (IPartListener pl : partListeners) {
						pl.partActivated(part);
					}
				}
			}
		};
		this.getViewSite().getPage().addPartListener(this.pagePartListener);
	}

	/**
	 * Default hooks only log at debug level; subclasses override the ones they need.
	 */
	public void onInsert() {
		logger.debug("onInsert: Do nothing by default. Please override in your controlled view");
	}

	public void onConfirm() {
		logger.debug("onConfirm: Do nothing by default. Please override in your controlled view");
	}

	public void onCancel() {
		logger.debug("onCancel: Do nothing by default. Please override in your controlled view");
	}

	/**
	 * Both checks allow the operation unless a subclass overrides them.
	 */
	public boolean isDeletePossible() {
		return true;
	}

	public boolean isInsertPossible() {
		return true;
	}

	public void onDelete() {
	}

	public void onSetDefaults() {
	}

	public void onSetPrevious() {
	}

	public void onArrowDown() {
	}

	public void onActivation() {

	}

	public void onDeactivation() {

	}

	/**
	 * forceFocus can fail while the view is not yet showing, so verifyFocus keeps retrying on
	 * timers.
	 */
	public void setFocus() {
		logger.debug("setFocus(" + parent + ")");
		parent.forceFocus();
		verifyFocus(FOCUS_RETRIES);
	}

	/**
	 * Each attempt schedules a single timer on the UI thread rather than looping, so the display
	 * stays responsive. With 10 attempts, the last check runs about 1000 ms later, and then a
	 * warning is logged if the view is visible.
	 */
	private void verifyFocus(final int remainingAttempts) {
		final Display display = parent.getDisplay();
		display.timerExec(FOCUS_RETRY_DELAY_MS, new Runnable() {

			public void run() {
				// Stops as soon as the view is disposed or any control on the display has focus,
				// even one outside this view.
				if (parent.isDisposed() || display.getFocusControl() != null) {
					return;
				}

				if (parent.isVisible()) {
					parent.forceFocus();
				}

				if (display.getFocusControl() != null) {
					logger.debug("setFocus(" + parent + "): foco recuperado");
				} else if (remainingAttempts > 1) {
					verifyFocus(remainingAttempts - 1);
				} else {
					if (parent.isVisible()) {
						logger.warn("setFocus(" + parent + "): ningún control retuvo el foco");
					} else {
						logger.debug("setFocus(" + parent + "): la vista no está visible, no se toma el foco");
					}
				}
			}

		});
	}

	public boolean isCreated() {
		return created;
	}

	/**
	 * Reports true before createPartControl because parent is still null.
	 */
	public boolean isDisposed() {
		return parent != null ? parent.isDisposed() : true;
	}

	/**
	 * contains (equals) stops the same listener from being registered twice, so it is never
	 * notified twice.
	 */
	public void addCreationListener(ICreateViewPartListener<T> listener) {
		if (!this.creationListeners.contains(listener)) {
			this.creationListeners.add(listener);
		}
	}

	public void removeCreationListener(ICreateViewPartListener<T> listener) {
		this.creationListeners.remove(listener);
	}

	/**
	 * Marca la vista como creada y notifica a los listeners de creación.
	 */
	@SuppressWarnings("unchecked")
	private void fireCreationEvent() {
		// Set before notifying so listeners that query isCreated() see true. The unchecked cast
		// relies on T naming the concrete subclass, as in DefaultView extends
		// ControlledView<DefaultView>.
		this.created = true;
		for (ICreateViewPartListener<T> creationListener : creationListeners) {
			creationListener.viewCreated((T) this);
		}
	}

	/**
	 * Returns Boolean false when the view cannot be found or opened; otherwise it returns the view
	 * whose zoom was toggled.
	 */
	@SuppressWarnings("unchecked")
	public Object execute(ExecutionEvent event) throws ExecutionException {
		ControlledView<T> view = (ControlledView<T>) getViewInstance();
		if (view == null) {
			return false;
		}

		try {

			// Expande una vista entera, o bien vuelve al tab folder si ya
			// estaba expandida la vista.
			view = (ControlledView<T>) RCPUtils.showViewToggleZoom(this.getId());
			// The zoom state after the toggle picks the action, and every action listener receives
			// it, including this view.
			if (RCPUtils.isZoomed(view)) {
				logger.trace(view.getId() + " maximized.");
				view.fireActionRequired(Action.ACTIVATE_VIEW);
			} else {
				logger.trace(view.getId() + " demaximized.");
				view.fireActionRequired(Action.DEACTIVATE_VIEW);
			}

		} catch (PartInitException e) {
			// On failure the view obtained by getViewInstance is still returned.
			logger.error(e.getMessage(), e);
		}

		return view;
	}

	private void fireActionRequired(Action action) {
		actionProvider.fireActionRequired(action);

	}

	public void addActionRequiredListener(IActionListener listener) {
		actionProvider.addActionRequiredListener(listener);
	}

	public void removeActionRequiredListener(IActionListener listener) {
		actionProvider.removeActionRequiredListener(listener);
	}

	/**
	 * Handler listeners are not tracked, and isEnabled and isHandled always return true, so the
	 * command is always available.
	 */
	public void addHandlerListener(IHandlerListener handlerListener) {
	}

	public boolean isEnabled() {
		return true;
	}

	public boolean isHandled() {
		return true;
	}

	public void removeHandlerListener(IHandlerListener handlerListener) {
	}

	/**
	 * Passes the action on to every listener registered on this view's provider.
	 */
	public void handleAction(Action action) {
		actionProvider.fireActionRequired(action);
	}

	/**
	 * Listeners added here receive only the events that the page listener has filtered for this
	 * view.
	 */
	public final void addPartListener(IPartListener listener) {
		this.partListeners.add(listener);
	}

	public final void removePartListener(IPartListener listener) {
		this.partListeners.remove(listener);
	}

	/**
	 * Looks up the open view by id and opens it if it is not found. Any Throwable is logged and
	 * null is returned; the cast to T is unchecked.
	 */
	@SuppressWarnings("unchecked")
	public T getViewInstance() {
		T retval = null;
		IViewPart view = RCPUtils.findView(this.getId());
		try {
			if (view == null) {
				view = RCPUtils.showView(this.getId());
			}
			retval = (T) view;
		} catch (Throwable e) {
			logger.warn("No se pudo obtener la vista " + this.getId(), e);
		}
		return retval;
	}

	public boolean isZoomedView() {
		// Returns false before creation, so the workbench is asked about zoom state only for a
		// fully built view.
		if (!isCreated())
			return false;
		return RCPUtils.isZoomed(this);
	}

	@Override
	public String getTitleToolTip() {
		String titleToolTip = super.getTitleToolTip();

		// In debug mode the class name is appended in braces, e.g.
		// "Title{com.brinovik.ftpos.commons.views.DefaultView}", or just the braces part when there
		// is no tooltip.
		if (EclipseUtil.isDebug()) {
			return (StringUtils.isNotEmpty(titleToolTip) ? titleToolTip : "") + "{" + this.getClass().getName() + "}";
		}

		return titleToolTip;
	}

	public Composite getParent() {
		return parent;
	}

	/* (non-Javadoc)
	 * @see com.brinovik.ftpos.commons.views.IUrlWikiProvider#getWikiPerspectiveUrl() */
	@Override
	public String getWikiPerspectiveUrl() {
		// The active perspective label serves as the perspective value. The other wiki getters
		// return null unless a subclass overrides them.
		return RCPUtils.getActivePerspectiveLabel();
	}

	/* (non-Javadoc)
	 * @see com.brinovik.ftpos.commons.views.IUrlWikiProvider#getWikiOperationUrl() */
	@Override
	public String getWikiOperationUrl() {
		return null;
	}

	/* (non-Javadoc)
	 * @see com.brinovik.ftpos.commons.views.IUrlWikiProvider#getWikiViewUrl() */
	@Override
	public String getWikiViewUrl() {
		return null;
	}

	/* (non-Javadoc)
	 * @see com.brinovik.ftpos.commons.views.IUrlWikiProvider#getWikiGridUrl() */
	@Override
	public String getWikiGridUrl() {
		return null;
	}

	/* (non-Javadoc)
	 * @see com.brinovik.ftpos.commons.views.IUrlWikiProvider#getWikiGridColumnUrl() */
	@Override
	public String getWikiGridColumnUrl() {
		return null;
	}

	@Override
	public String toString() {
		// Formats as "id - title", for example "some.view.id - Ventas".
		return getId() + " - " + getTitle();
	}
}
