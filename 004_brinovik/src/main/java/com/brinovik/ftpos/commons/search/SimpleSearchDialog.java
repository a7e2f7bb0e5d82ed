/*
 * A search dialog that adds a sort button (F2, id 1000) and, only while the filter is visible, a
 * go-to-filter button (F5, id 1001) to the button bar. When that second button exists,
 * addListeners adds one focus listener to every control under the filter area and another to the
 * grid. The confirm flag changes two paths: okPressed refilters instead of closing, and the
 * go-to-filter button sends focus to the grid instead of the filter text. addListeners attaches
 * nothing if the button bar has not yet created returnToFilterButton.
 */
package com.brinovik.ftpos.commons.search;

import com.brinovik.app.manager.BasicId;
import com.brinovik.ftpos.commons.controls.FTPosButton;
import com.brinovik.ftpos.grid.AbstractGridBuilder;
import com.brinovik.ftpos.grid.AbstractGridRow;
import com.brinovik.ftpos.grid.DataAsyncProvider;

import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Representa una ventana de búsqueda simple.
 *
 * @param <ROW> tipo de fila de la grilla
 */
public abstract class SimpleSearchDialog<ROW extends AbstractGridRow> extends AbstractSearchDialog<ROW> {

	private Color RETURN_TO_FILTER_BUTTON_COLOR;
	private Color SORT_BUTTON_COLOR;
	/**
	 * Read by okPressed through isConfirm and directly by resolveCustomButtonPressed.
	 */
	protected boolean confirm;
	protected FTPosButton returnToFilterButton;
	protected FTPosButton sortButton;

	/**
	 * Passed to createFTPosButton as button ids and matched again in resolveCustomButtonPressed.
	 */
	public static final int ID_SORT = 1000;
	public static final int ID_BACK_TO_FILTER_TEXT = 1001;

	public SimpleSearchDialog(	Class<? extends BasicId> beanClass,
								Shell parentShell,
								Class<? extends ROW> gridClass,
								Map<String, String> labelsMap,
								DataAsyncProvider<ROW> dataAsyncProvider,
								String descripcionElementos,
								int minChars,
								String filter) {
		super(beanClass, parentShell, gridClass, labelsMap, dataAsyncProvider, descripcionElementos, minChars, filter);
	}

	public SimpleSearchDialog(	Class<? extends BasicId> beanClass,
								Shell parentShell,
								Class<? extends ROW> gridClass,
								DataAsyncProvider<ROW> dataAsyncProvider,
								String descripcionElementos,
								int minChars,
								String filter) {
		super(beanClass, parentShell, gridClass, dataAsyncProvider, descripcionElementos, minChars, filter);
	}

	public SimpleSearchDialog(	Class<? extends BasicId> beanClass,
								Shell parentShell,
								Class<? extends ROW> gridClass,
								DataAsyncProvider<ROW> dataAsyncProvider,
								String descripcionElementos,
								int minChars) {
		super(beanClass, parentShell, gridClass, dataAsyncProvider, descripcionElementos, minChars);
	}

	public SimpleSearchDialog(	Class<? extends BasicId> beanClass,
								Shell parentShell,
								Class<? extends ROW> gridClass,
								DataAsyncProvider<ROW> dataAsyncProvider,
								String descripcionElementos,
								String filter) {
		super(beanClass, parentShell, gridClass, dataAsyncProvider, descripcionElementos, filter);
	}

	public SimpleSearchDialog(	Class<? extends BasicId> beanClass,
								Shell parentShell,
								Class<? extends ROW> gridClass,
								DataAsyncProvider<ROW> dataAsyncProvider,
								String descripcionElementos) {
		super(beanClass, parentShell, gridClass, dataAsyncProvider, descripcionElementos);
	}

	@Override
	protected void addListeners() {
		super.addListeners();
		if (isFiltroVisible() && returnToFilterButton != null) {
			addTextFocusListenerRecursive(searchFiltersArea);
			addGridFocusListenerRecursive(searchGrid);
		}

	}

	protected FocusAdapter createGridFocusListener() {
		return new GridFocusListener<ROW>(this);
	}

	protected FocusAdapter createFilterTextFocusListener() {
		return new FilterTextFocusListener<ROW>(this);
	}

	/**
	 * Field initializers run after the superclass constructor returns, in declaration order, so
	 * both listeners come from the overridable factory methods above.
	 */
	protected FocusListener gridFocusListener = createGridFocusListener();
	protected final FocusListener filterTextFocusListener = createFilterTextFocusListener();

	/**
	 * Adds the listener to the control and to every descendant, depth first, and stops at controls
	 * that are not composites.
	 */
	protected void addTextFocusListenerRecursive(Control control) {
		if (control == null)
			return;
		if (control instanceof Control)
			control.addFocusListener(filterTextFocusListener);
		if (!(control instanceof Composite))
			return;
		for (Control cx : ((Composite) control).getChildren()) {
			addTextFocusListenerRecursive(cx);
		}
	}

	/**
	 * Only the grid builder itself gets the listener, not its child controls.
	 */
	protected void addGridFocusListenerRecursive(AbstractGridBuilder<?> control) {
		if (control == null)
			return;
		control.addFocusListener(gridFocusListener);
	}

	protected void irAFiltro() {
		filterText.setFocus();
		// Moves the caret to the end of the text; for "abc" the selection index is 3, after the
		// last character.
		filterText.setSelection(filterText.getText().length());
	}

	@Override
	protected void createCustomButtonsForButtonBar(Composite buttonBar) {
		this.createCustomSortButton(buttonBar);
		this.createCustomReturnToFilterButton(buttonBar);
	}

	protected void createCustomReturnToFilterButton(Composite buttonBar) {
		if (isFiltroVisible()) {
			returnToFilterButton = createFTPosButton(	buttonBar,
														ID_BACK_TO_FILTER_TEXT,
														"@@GoToFilter",
														"F5",
														0,
														SWT.F5);
		}
	}

	protected void createCustomSortButton(Composite buttonBar) {
		// Created whether or not the filter is visible, unlike the go-to-filter button.
		sortButton = createFTPosButton(buttonBar, ID_SORT, "@@ordenar", "F2", 0, SWT.F2);
	}

	protected void changeReturnToFilterButtonColor(FTPosButton returnToFilterButton) {
		if (!isFiltroVisible() || returnToFilterButton == null)
			return;
		returnToFilterButton.getRawButton().setBackground(RETURN_TO_FILTER_BUTTON_COLOR);
	}

	@Override
	protected void okPressed() {
		// With confirm set, OK filters again and the dialog stays open.
		if (isConfirm()) {
			refilter();
		} else {
			super.okPressed();
		}
	}

	@Override
	protected void resolveCustomButtonPressed(int buttonId) {
		// Only the go-to-filter id is handled here; other ids do nothing.
		if (buttonId == ID_BACK_TO_FILTER_TEXT) {
			if (confirm) {
				filterText.clearSelection();
				searchGrid.forceFocus();
			} else {
				filterText.forceFocus();
			}
		}
	}

	public boolean isConfirm() {
		return confirm;
	}

	public void setConfirm(boolean confirm) {
		this.confirm = confirm;
	}

	public void redrawButtonBar() {
		if (buttonBar != null && !buttonBar.isDisposed()) {
			// The computed size is discarded; the two layout calls that follow lay out the bar and
			// its parent again.
			buttonBar.computeSize(SWT.DEFAULT, SWT.DEFAULT);
			((Composite) buttonBar).layout();
			buttonBar.getParent().layout();
		}
	}
}
