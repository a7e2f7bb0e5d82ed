/*
 * Combines a text field with a search label and a clear label, lets the user pick a row from a
 * search dialog, and shows that row's display text in the field. Pressing Enter in the field or
 * releasing the mouse on the search label calls fireOpenDialogBox. That method checks the typed
 * text against minChars, gets a dialog from the subclass through getNewDialog, and stores any
 * returned row with setValue. setValue and clearSelection write the shared value field and the
 * text through setValueData, then notify the registered selection listeners. When focus leaves all
 * three child controls, the field text is rewritten from the stored value, so typed filter text
 * that never became a selection is dropped.
 */
package com.brinovik.ftpos.commons.search;

import com.ia.wf.forms.MessagesManager;
import com.brinovik.ftpos.commons.GUIHelper;
import com.brinovik.ftpos.commons.config.ApplicationConfigurations;
import com.brinovik.ftpos.commons.controls.FTPosFreeText;
import com.brinovik.ftpos.commons.notifier.NotificationType;
import com.brinovik.ftpos.commons.notifier.NotifierDialog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public abstract class SearchBox<ROW extends AbstractBasicSearchGridRow<?>> extends Composite {

	/**
	 * Built from getClass(), so trace messages carry the concrete subclass name.
	 */
	private final Logger logger = Logger.getLogger(getClass());

	public static final String SEL_IMAGE = "/icons/search.png";
	public static final String DEL_IMAGE = "/icons/sweap.png";
	/**
	 * Both images are static and shared by every instance, and each build call reloads them; if
	 * loading yields null, the labels fall back to the letters "S" and "D".
	 */
	protected static Image selImage;
	protected static Image delImage;
	/**
	 * Current selection, or null when nothing is chosen; clearSelection does nothing while this is
	 * null.
	 */
	protected ROW value = null;
	private static final int MIN_CHARS = 3;
	/**
	 * Starts at 3; the constructors that take minChars overwrite it after build, which is harmless
	 * because build never reads it.
	 */
	protected int minChars = MIN_CHARS;
	protected FTPosFreeText textfield;
	protected String defaultMessage;
	/**
	 * A copy-on-write list lets a listener add or remove listeners while fireSelectionEvent is
	 * iterating, without a ConcurrentModificationException.
	 */
	private final List<SelectionListener> listeners = new CopyOnWriteArrayList<SelectionListener>();
	protected Label button;
	protected Label clearButton;
	protected Shell parentShell;
	/**
	 * Copied from the last dialog after its show call returns, and stays false until a dialog has
	 * been opened.
	 */
	private boolean windowOpened;

	/**
	 * A null return means fireOpenDialogBox opens nothing and leaves the value unchanged.
	 */
	protected abstract AbstractSearchDialog<? extends ROW> getNewDialog();

	public boolean isWindowOpened() {
		return windowOpened;
	}

	public SearchBox(Composite parent, int style, String label) {
		this(parent, style, label, "@@IngreseElFiltroDeBusqueda");
	}

	public SearchBox(Composite parent, int style, String titulo, String messageText) {
		super(parent, style);
		build(parent, titulo, messageText);
	}

	public SearchBox(	Composite parent,
						int style,
						String titulo,
						String messageText,
						boolean required,
						Integer widthHint) {
		super(parent, style);
		build(parent, titulo, messageText, required, widthHint);
	}

	/**
	 * minChars is assigned only after the chained constructor has finished build.
	 */
	public SearchBox(Composite parent, int style, String titulo, String messageText, int minChars) {
		this(parent, style, titulo, messageText);
		this.minChars = minChars;
	}

	public SearchBox(Composite parent,
						int style,
						String titulo,
						String messageText,
						int minChars,
						boolean required,
						Integer widthHint) {
		this(parent, style, titulo, messageText, required, widthHint);
		this.minChars = minChars;
	}

	/**
	 * Skips build, so a subclass using this constructor must call build itself before anything
	 * touches textfield, button or clearButton.
	 */
	protected SearchBox(Composite parent, int style){
		super(parent, style);
	}

	protected void build(Composite parent,
							String titulo,
							String messageText) {
		build(parent, titulo, messageText, false, null);
	}

	protected void build(	Composite parent,
							String titulo,
							String messageText,
							boolean required,
							Integer widthHint) {

		// Four columns, while build adds three controls in order: the text field, the search
		// label, then the clear label.
		GridLayout layout = new GridLayout(4, false);
		layout.horizontalSpacing = 3;
		layout.verticalSpacing = 3;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		setLayout(layout);
		loadSearchImage();
		loadDelImage();
		textfield = new FTPosFreeText(this, titulo, messageText, required, widthHint);
		textfield.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
		defaultMessage = textfield.getMessage();

		// The overridden setToolTipText forwards to textfield, so this tooltip lands on the field
		// and not on the composite.
		setToolTipText(MessagesManager.tra("@@com.brinovik.ftweb.model.constant.Commons.SinValoresSeleccionadosMessageText"));
		textfield.addSelectionListener(new SelectionAdapter() {

			public void widgetDefaultSelected(SelectionEvent e) {
				// An event that another listener already consumed by clearing doit is ignored;
				// clearing doit here marks this one consumed in turn.
				if (!e.doit)
					return;
				logger.trace("Se confirmó la búsqueda con Enter: " + textfield.getText());
				e.doit = false;
				fireOpenDialogBox(e);
			}
		});

		textfield.addTraverseListener(new TraverseListener() {

			public void keyTraversed(TraverseEvent e) {
				// Cancelling the Return traversal keeps Enter from moving focus or activating the
				// shell's default button, so it reaches the field as a default selection.
				if (e.detail == SWT.TRAVERSE_RETURN) {
					e.doit = false;
				}
			}
		});

		button = new Label(this, SWT.FLAT);
		button.setLayoutData(new GridData(SWT.TOP, SWT.CENTER, false, false));
		button.setFont(ApplicationConfigurations.FONT_BUTTON);
		if (selImage != null)
			button.setImage(selImage);
		else
			button.setText("S");

		clearButton = new Label(this, SWT.FLAT);
		clearButton.setLayoutData(new GridData(SWT.TOP, SWT.CENTER, false, false));
		clearButton.setFont(ApplicationConfigurations.FONT_BUTTON);
		if (delImage != null)
			clearButton.setImage(delImage);
		else
			clearButton.setText("D");

		// All three controls share one listener, so moving focus among them does not reset the
		// text.
		FocusListener focusLostListener = getFocusListener();
		textfield.addFocusListener(focusLostListener);
		button.addFocusListener(focusLostListener);
		clearButton.addFocusListener(focusLostListener);

		button.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent e) {
				logger.trace("Se hizo clic en el botón de búsqueda");
				// Builds a synthetic SelectionEvent that carries the mouse event's widget and
				// button, so fireOpenDialogBox receives the same event type as on Enter.
				Event evt = new Event();
				evt.widget = e.widget;
				evt.button = e.button;
				SelectionEvent se = new SelectionEvent(evt);
				fireOpenDialogBox(se);
			}
		});

		clearButton.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent e) {
				logger.trace("Se hizo clic en el botón limpiar selección");

				Event evt = new Event();
				evt.widget = e.widget;
				evt.button = e.button;
				SelectionEvent se = new SelectionEvent(evt);
				clearSelection(se);
			}
		});

		// Forwards resizes to the overridable controlResized hook, which does nothing by default.
		addControlListener(new ControlAdapter() {
			public void controlResized(ControlEvent e) {
				SearchBox.this.controlResized(e);
			}
		});

	}

	protected FocusListener getFocusListener() {
		return new FocusListener() {

			public void focusLost(FocusEvent e) {
				// Se difiere la verificación hasta que el foco se haya asignado al nuevo control
				Display.getDefault().asyncExec(new Runnable() {

					@Override
					public void run() {
						// The widget may be disposed before the runnable runs, and focus that
						// moved to one of the three child controls keeps the typed text.
						if (!isDisposed() && focusedControl() == null) {
							resetValueOnFocusLost();
						}
					}
				});
			}

			private Control focusedControl() {
				if (isDisposed()) {
					return null;
				}
				if (textfield.isFocusControl()) {
					return textfield;
				}
				if (button.isFocusControl()) {
					return button;
				}
				if (clearButton.isFocusControl()) {
					return clearButton;
				}
				return null;
			}

			public void focusGained(FocusEvent e) {
			}
		};
	}

	protected void clearSelection(SelectionEvent event) {
		clearSelection(event, true);
	}

	protected void clearSelection(SelectionEvent event, boolean fireEvent) {
		// Clearing an empty selection returns before firing, so listeners never see a second
		// clear.
		if (getValue() == null) // Si no hay valor ya seleccionado no dejo vaciar nuevamente la selección
			return;
		setValueData(null);
		if (fireEvent) {
			// Programmatic callers pass null, so a Selection event whose source is this composite
			// is created for the listeners.
			if (event == null) {
				Event e = new Event();
				e.widget = this;
				e.type = SWT.Selection;
				event = new SelectionEvent(e);
			}
			fireSelectionEvent(event);
		}
	}

	public void clearSelection() {
		clearSelection(true);
	}

	public void clearSelection(boolean fireEvent) {
		clearSelection(null, fireEvent);
	}

	public void loadSearchImage() {
		selImage = GUIHelper.getImage(SearchBox.class, SEL_IMAGE);
	}

	public void loadDelImage() {
		delImage = GUIHelper.getImage(SearchBox.class, DEL_IMAGE);
	}

	protected void controlResized(ControlEvent e) {
	}

	public void fireOpenDialogBox(SelectionEvent event) {
		// A null text counts as empty; with minChars 3, "ab" shows the warning and "abc" opens the
		// dialog.
		String filterText = textfield.getText() == null ? "" : textfield.getText();
		if (filterText.length() < minChars) {
			showMinCharsError();
		} else {
			AbstractSearchDialog<? extends ROW> dialog = getNewDialog();
			if (dialog != null) {
				// A null result keeps the current value and fires no event.
				ROW selectedValue = dialog.show();
				windowOpened = dialog.isWindowOpened();
				if (selectedValue != null) {
					setValue(selectedValue);
				}
			}
		}
	}

	protected void showMinCharsError() {
		// For minChars above 1 the count is passed as a message argument (3 becomes "3"); for 1 or
		// less a fixed message key is used.
		NotifierDialog.notify(	"@@Filter",
								minChars > 1 ? MessagesManager.tra("@@YouMustEnterALeastCharacter", new String[] { Long
										.toString(minChars) }) : "@@YouMustEnterAMinimumOf1Character",
								NotificationType.WARN);
	}

	protected void fireSelectionEvent(SelectionEvent event) {
		// Listeners are called synchronously, in registration order, on the caller's thread.
		for (SelectionListener sl : listeners) {
			sl.widgetSelected(event);
		}

	}

	/**
	 * Updates only the value, the text and the tooltip, without notifying listeners; null shows
	 * empty text and the "no value selected" tooltip.
	 */
	public void setValueData(ROW value) {
		this.value = value;
		textfield.setText(value != null ? value.getDisplayText() : "");
		textfield
				.setToolTipText(value != null ? value.getDisplayText() : MessagesManager
						.tra("@@com.brinovik.ftweb.model.constant.Commons.SinValorSeleccionadoMessageText"));
	}

	public void setValue(ROW value) {
		setValue(value, true);
	}

	public void setValue(ROW value, boolean fireEvent) {
		setValueData(value);
		// Fires even when the new value equals the old one.
		if (fireEvent) {
			Event e = new Event();
			e.widget = this;
			e.type = SWT.Selection;
			SelectionEvent event = new SelectionEvent(e);
			fireSelectionEvent(event);
		}
	}

	public ROW getValue() {
		return value;
	}

	public void addSelectionListener(SelectionListener listener) {
		listeners.add(listener);
	}

	public void removeSelectionListener(SelectionListener listener) {
		listeners.remove(listener);
	}

	@Override
	public void addFocusListener(FocusListener listener) {
		// Registered on both the composite and the text field, so a listener may be called from
		// either source.
		super.addFocusListener(listener);
		textfield.addFocusListener(listener);
	}

	public void setText(String text) {
		// Changes only the text, not value; once focus leaves the box, resetValueOnFocusLost
		// rewrites the text from the stored value.
		textfield.setText(text);
	}

	@Override
	public void setFont(Font font) {
		super.setFont(font);
		textfield.setFont(font);
	}

	public void setMessage(String text) {
		textfield.setMessage(text);
	}

	public String getText() {
		return textfield.getText();
	}

	@Override
	public void setToolTipText(String string) {
		textfield.setToolTipText(string);
	}

	@Override
	public void addKeyListener(KeyListener listener) {
		// Key listeners go to the text field and the search label only, not to the clear label.
		textfield.addKeyListener(listener);
		button.addKeyListener(listener);
	}

	@Override
	public boolean setFocus() {
		return textfield.setFocus();
	}

	public void selectAll() {
		textfield.selectAll();
	}

	@Override
	public boolean forceFocus() {
		return textfield.forceFocus();
	}

	protected void resetValueOnFocusLost() {
		setValueData(getValue());
	}

	public void setParentShell(Shell parentShell) {
		this.parentShell = parentShell;
	}

	public void setLabel(String label) {
		textfield.setLabel(label);
	}
}
