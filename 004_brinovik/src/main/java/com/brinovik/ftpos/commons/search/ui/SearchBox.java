package com.brinovik.ftpos.commons.search.ui;

import com.brinovik.ftpos.commons.GUIHelper;

import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * Kept only for existing callers; the widget lays out a text box with a lens button placed right
 * after it.
 */
@Deprecated
public class SearchBox<T> extends Composite {

	/**
	 * Uses the runtime class, so subclasses log under their own name.
	 */
	private final Logger logger = Logger.getLogger(	this.getClass());

	/** Standard search (lens) image. */
	public static final String SEL_IMAGE = "/icons/search.png";

	/** The image for the browse button. */
	private static Image selImage;

	/** The Object value. */
	private T value = null;

	/** The search dialog */
	private SearchAsyncGlazedBeanDialog<T> dialog;

	/** The default text box. */
	private Text defaultText;

	/** The list of selection listeners. */
	private List<SelectionListener> listeners = new CopyOnWriteArrayList<SelectionListener>();

	/** The browse button. */
	private Button button;

	/** The binding model */
	private Object bindingModel;
	/** The binding field */
	private String bindingField;

	public SearchBox(Composite parent, int style) {
		this(parent, style, null);
	}

	public SearchBox(Composite parent, int style,
			SearchAsyncGlazedBeanDialog<T> dialog) {
		// The composite itself is always created with SWT.NONE; the caller's style goes to the
		// inner Text.
		super(parent, SWT.NONE);

		selImage = getSearchImage();

		defaultText = new Text(this, style | SWT.SEARCH);
		setDialog(dialog);

		// Pressing Enter in the text (default selection) opens the dialog exactly as the button
		// does.
		defaultText.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				fireOpenDialogBox(e);
			}
		});

		button = new Button(this, SWT.FLAT);
		button.setImage(selImage);
		button.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				logger.trace("Se hizo clic en el botón de búsqueda");
				fireOpenDialogBox(event);
			}
		});
		this.addControlListener(new ControlAdapter() {
			@Override
			public void controlResized(ControlEvent e) {
				SearchBox.this.controlResized(e);
			}
		});

	}

	public static Image getSearchImage() {
		return GUIHelper.getImage(SearchBox.class,
				SearchBox.SEL_IMAGE);
	}

	/**
	 * Protected hook so subclasses can change what happens on resize.
	 */
	protected void controlResized(ControlEvent e) {
		resize();
	}

	/**
	 * Both children keep their preferred size: the text is not stretched to the composite, and the
	 * button starts where the text ends.
	 */
	private void resize() {
		Point iExtent = defaultText.computeSize(SWT.DEFAULT, SWT.DEFAULT, false);
		Point tExtent = button.computeSize(SWT.DEFAULT, SWT.DEFAULT, false);

		defaultText
				.setBounds(0, 0, iExtent.x, iExtent.y);
		button.setBounds(iExtent.x, 0, tExtent.x, tExtent.y);
	}

	/**
	 * Abre el diálogo de búsqueda (si hay uno), toma el objeto seleccionado
	 * como valor y notifica a los listeners de selección.
	 * 
	 * @param event
	 */
	public void fireOpenDialogBox(SelectionEvent event) {
		// Selection listeners are notified even when there is no dialog, and also when the dialog
		// returns no selection.
		if (getDialog() != null) {
			getDialog().setFilters(fillInitialFilter());
			getDialog().open();
			// A null selection clears the text and writes null to the bound property.
			setValue(getDialog().getSelectedObject());
		}
		// Copy-on-write list, so a listener may remove itself while being notified without
		// breaking this loop.
		for (SelectionListener sl : listeners) {
			sl.widgetSelected(event);
			;
		}

	}

	/**
	 * Llena el filtro inicial para abrir el diálogo. Por defecto toma el texto
	 * del box, aunque este puede ser nulo. Las clases que heredan deben
	 * sobrecargar este método para especificar las condiciones iniciales.
	 */
	protected Object fillInitialFilter() {
		return defaultText.getText();
	}

	/**
	 * Sets the Object value.
	 * 
	 * @param value
	 */
	public void setValue(T value) {
		this.value = value;
		updateContents(value);
	}

	public T getValue() {
		return this.value;
	}

	/**
	 * This overload takes an extra Composite argument, so it does not override Control.computeSize
	 * and SWT layouts never call it.
	 */
	public Point computeSize(Composite editor, int wHint, int hHint,
			boolean force) {
		// When both hints are given they are returned unchanged.
		if (wHint != SWT.DEFAULT && hHint != SWT.DEFAULT) {
			return new Point(wHint, hHint);
		}
		Point textSize = defaultText.computeSize(SWT.DEFAULT, SWT.DEFAULT,
				force);
		Point buttonSize = button.computeSize(SWT.DEFAULT, SWT.DEFAULT, force);

		int height = Math.max(textSize.y, buttonSize.y);
		return new Point(textSize.x + buttonSize.x, height);
	}

	/**
	 * Updates the content of the column's text.
	 */
	protected void updateContents(Object value) {
		// Returns without touching the binding while the text widget does not exist yet.
		if (defaultText == null) {
			return;
		}
		String text = "";
		if (value != null) {
			text = value.toString();
		}
		defaultText.setText(text);

		// The bound property gets the value object itself, not its text, and only when both model
		// and field are set.
		if (bindingModel != null && bindingField != null) {
			try {
				BeanUtils.setProperty(bindingModel, bindingField, value);
			} catch (IllegalAccessException | InvocationTargetException e) {
				logger.error("Could not set property " + bindingField, e);
			}
		}

	}

	public void addSelectionListener(SelectionListener listener) {
		listeners.add(listener);
	}

	public void removeSelectionListener(SelectionListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Changes only the displayed text; the value and the bound property stay as they are.
	 */
	public void setText(String text) {
		defaultText.setText(text);
	}

	public void setMessage(String text) {
		defaultText.setMessage(text);
		// The hint text can change the text's preferred width, so the layout is recomputed.
		resize();
	}

	public String getText() {
		return defaultText.getText();
	}

	/**
	 * Key listeners go to the inner Text, not to this composite.
	 */
	@Override
	public void addKeyListener(KeyListener listener) {
		defaultText.addKeyListener(listener);
	}

	public Object getBindingModel() {
		return bindingModel;
	}

	public void setBindingModel(Object bindingModel) {
		this.bindingModel = bindingModel;
	}

	public String getBindingField() {
		return bindingField;
	}

	public void setBindingField(String bindingField) {
		this.bindingField = bindingField;
	}

	/**
	 * Sólo define los bindings
	 * 
	 * @param bindingModel
	 * @param bindingField
	 */
	public void configureBinding(Object bindingModel, String bindingField) {
		setBindingModel(bindingModel);
		setBindingField(bindingField);
	}

	public void setDialog(SearchAsyncGlazedBeanDialog<T> dialog) {
		this.dialog = dialog;
	}

	public SearchAsyncGlazedBeanDialog<T> getDialog() {
		return dialog;
	}

	/**
	 * Atajo para sistem situado en el TextBox de texto de búsqueda
	 */
	public boolean setFocus() {
		return defaultText.setFocus();
	}

	public boolean forceFocus() {
		return defaultText.forceFocus();
	}

	public void selectAll(){
		defaultText.selectAll();
	}
}
