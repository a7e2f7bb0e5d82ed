package com.brinovik.ftpos.commons.search;

import com.brinovik.app.manager.Basic;
import com.brinovik.ftpos.commons.controls.FTPosButton;
import com.brinovik.ftpos.grid.DataAsyncProvider;

import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Diálogo de búsqueda con panel oculto colgando del panel de filtro con controles de filtros adicionales (para
 * los casos en los que no son suficientes los filtros por defecto).
 *
 */
public abstract class AdvancedSearchDialog<ROW extends AbstractBasicSearchGridRow<?>> extends SimpleSearchDialog<ROW> {

	private Color SHOW_ADVANCED_FILTERS_BUTTON_COLOR;

	/**
	 * Contenedor para el panel de filtros avanzados (se genera vacío, el contenido debe ser rellenado por las clases
	 * concretas con los componentes necesarios).
	 */
	protected Composite advancedFiltersArea = null;	
	private MuestraOcultaBusquedaAvanzada moBusqAv = null;

	/**
	 * Shared by every dialog instance and subclass, so the last non-empty filter outlives the
	 * dialog that set it.
	 */
	protected static String lastSearchFilter;

	/**
	 * Contenedor para un posible pie de página.
	 */
	protected Composite footerArea = null;

	protected FTPosButton showAdvancedFiltersButton;

	public final static int ID_SHOW_ADVANCED_FILTERS = 1002;
	public AdvancedSearchDialog(Class<? extends Basic> beanClass, Shell parentShell, Class<? extends ROW> gridClass, Map<String, String> gridLabels, DataAsyncProvider<ROW> dataAsyncProvider, String descripcionElementos, int minChars, String filter) {
		super(beanClass, parentShell, gridClass, gridLabels, dataAsyncProvider, descripcionElementos, minChars, filter);
		setFocoFiltro(false);

		// A null or empty filter leaves the previous value in place for restoreLastFilterText.
		if(filter!=null && !filter.isEmpty()){
			lastSearchFilter = filter;
		}
	}

	@Override
	protected void buildSearchFilterComponents(Composite searchFiltersArea) {
		super.buildSearchFilterComponents(searchFiltersArea);
		if (hasAdvancedFilters()){
			buildAdvancedFilterArea(searchFiltersArea);
		}
	}

	/**
	 * Subclasses return true to get both the advanced area and the F3 toggle button; both creation
	 * paths check this.
	 */
	protected boolean hasAdvancedFilters() {
		return false;
	}

	/**
	 * Creates the advanced filters area component. The advanced filters area is wrapped in an exclusive composite inside
	 * the existing filter composite. Then its content is created (by calling the
	 * {@link #createAdvancedSearchFilterComponents(Composite)} method) so that subclasses
	 * can add their own components according to their needs. The area starts expanded only when the filter text is empty.
	 *
	 * @param searchFiltersArea
	 */
	protected final void buildAdvancedFilterArea(Composite searchFiltersArea) {
		advancedFiltersArea = new Composite(searchFiltersArea, SWT.NONE);
		GridData advGridData = new GridData(SWT.FILL, 0, true, false);
		// A zero minimum height lets the area collapse fully when its height hint is set to 0.
		advGridData.minimumHeight = 0;
		advancedFiltersArea.setLayoutData(advGridData);
		GridLayout advFiltersLayout = new GridLayout();
		advFiltersLayout.verticalSpacing = 3;
		advFiltersLayout.marginWidth = 0;
		advFiltersLayout.marginHeight = 0;
		advancedFiltersArea.setLayout(advFiltersLayout);
		createAdvancedSearchFilterComponents(advancedFiltersArea);
		
		// Relies on filterText already existing, which is why the super call runs before this
		// method. The area starts open only with no initial text, e.g. "" opens it and "abc"
		// starts it hidden.
		String textfilter = this.filterText.getText();
		boolean advancedFiltersExpanded = (textfilter == null || textfilter.isEmpty()) ? true : false;
		// The grandparent is passed so that hiding the area also re-lays out the container holding
		// the filter panel, giving back its space.
		moBusqAv = new MuestraOcultaBusquedaAvanzada(advancedFiltersArea, advancedFiltersExpanded, searchFiltersArea.getParent(), advGridData);
	}

	/**
	 * Create method for advanced search filter components.
	 */
	protected void createAdvancedSearchFilterComponents(Composite parent){
	}

	/**
	 * Clears the advanced filters when they get hidden; does nothing by default.
	 */
	protected void limpiarFiltrosAvanzados() {
	}

	/**
	 * Restore the last filter text.
	 */
	public void restoreLastFilterText() {
		filterText.setText(lastSearchFilter);
	}

    /**
     * Creates the button through the parent implementation and makes it resizable.
     *
     * @param parent
     *            : parent component
     * @param id
     *            of the control
     * @param label
     *            of the control
     * @param keyName
     *            name of the shortcut key
     * @param defaultButton
     *            is default the button
     * @return FTPosButton
     */
    @Override
	protected FTPosButton createFTPosButton(Composite parent, int id, String label, String keyName, int modKey, int execKey, boolean defaultButton) {

    	FTPosButton createFTPosButton = super.createFTPosButton(parent, id, label, keyName, modKey, execKey, defaultButton);
    	createFTPosButton.setResizable(true);

    	return createFTPosButton;
    }

	@Override
	protected void createDialogAreaControls(Composite dialogArea) {
		super.createDialogAreaControls(dialogArea);
		if (hasFooter()){
			createFooterArea(dialogArea);
		}
	}

	protected boolean hasFooter(){
		return false;
	}

	protected final void createFooterArea(Composite dialogArea){
		//añadimos un separador...
		new Label(dialogArea, SWT.SEPARATOR | SWT.HORIZONTAL).setLayoutData(new GridData(SWT.FILL, 132096, true, false));
		//creación final del footer
		footerArea = new Composite(dialogArea, SWT.NONE);
		footerArea.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, true, false));
		RowLayout rowLayout = new RowLayout(SWT.HORIZONTAL);
		footerArea.setLayout(rowLayout);
		createFooterAreaControls(footerArea);
	}

	protected void createFooterAreaControls(Composite footerArea){
	}


	@Override
	protected void createCustomButtonsForButtonBar(Composite buttonBar) {
		// Call order sets the left-to-right order of the custom buttons.
		createCustomSortButton(buttonBar);
		createCustomShowAdvancedFiltersButton(buttonBar);
		createCustomReturnToFilterButton(buttonBar);
	}

	protected void createCustomShowAdvancedFiltersButton(Composite buttonBar){
		if (hasAdvancedFilters()){
			// Without advanced filters the button is never created and the field stays null.
			showAdvancedFiltersButton = createFTPosButton(buttonBar, ID_SHOW_ADVANCED_FILTERS, "@@BAvanzada", "F3", SWT.NONE, SWT.F3);
		}
	}


	@Override
	protected void resolveCustomButtonPressed(int buttonId){
		// The id is handled here only when advanced filters exist; otherwise it falls through to
		// the parent.
		if ((buttonId == ID_SHOW_ADVANCED_FILTERS) && hasAdvancedFilters()){
			toggleAdvancedSearchState();
		} else {
			super.resolveCustomButtonPressed(buttonId);
		}
	}


	/**
	 * Tab cycles filters, grid, footer or button bar, then filters again. Setting doit to false
	 * stops SWT's default traversal so this order wins.
	 */
	@Override
	protected void addTraverseListeners() {

		searchGrid.addTraverseListener(new TraverseListener(){
			@Override
			public void keyTraversed(TraverseEvent e) {
				if (e.detail == SWT.TRAVERSE_TAB_NEXT || e.detail == SWT.TRAVERSE_TAB_PREVIOUS){
					e.doit = false;
					if (e.detail == SWT.TRAVERSE_TAB_NEXT){
						if (footerArea!=null){
							footerArea.setFocus();
						} else {
							buttonBar.setFocus();
						}
					} else {
						// Shift+Tab from the grid lands on the last advanced control only while
						// the area is shown and has tab-stop controls; otherwise it goes to the
						// filter panel.
						if (advancedFiltersArea != null && isAdvancedSearchVisible() && advancedFiltersArea.getTabList() != null && advancedFiltersArea.getTabList().length > 0) {
							advancedFiltersArea.getTabList()[advancedFiltersArea.getTabList().length-1].setFocus();
						} else {	
							searchFiltersArea.setFocus();
						}
					}
				}
			}
		});

		buttonBar.addTraverseListener(new TraverseListener(){
			@Override
			public void keyTraversed(TraverseEvent e) {
				if (e.detail == SWT.TRAVERSE_TAB_NEXT || e.detail == SWT.TRAVERSE_TAB_PREVIOUS){
					e.doit = false;
					if (e.detail == SWT.TRAVERSE_TAB_NEXT){
						searchFiltersArea.setFocus();
					} else {
						if (footerArea!=null){
							footerArea.setFocus();
						} else {
							// forceFocus puts focus on the grid control itself, unlike setFocus on
							// a composite, which may hand it to a child.
							searchGrid.forceFocus();
						}
					}
				}
			}
		});
	}

	/**
	 * Requires buildAdvancedFilterArea to have run, since moBusqAv is created there. Filters are
	 * cleared on hide so hidden values stop restricting the search.
	 */
	public void toggleAdvancedSearchState(){
		moBusqAv.toggleAdvancedSearchState();

		if (!isAdvancedSearchVisible()){
			limpiarFiltrosAvanzados();
		}

		irAFiltro();
	}

	/**
	 * Checks if advanced search filter form is visible.
	 *
	 * @return true if it's visible, false otherwise
	 */
	public final boolean isAdvancedSearchVisible(){
		// False before the area is built and in dialogs without advanced filters.
		if (moBusqAv != null && moBusqAv.visible){
			return true;
		}
		return false;
	}

	/**
	 * This class is intended to manage the state of the advanced search filters.
	 */
	private final class MuestraOcultaBusquedaAvanzada {
		private final Composite composite;
		private final Composite parent;
		private final GridData gridData;
		private boolean visible;

		private MuestraOcultaBusquedaAvanzada(Composite composite, boolean visible, Composite parent, GridData gridData) {
			this.composite = composite;
			this.parent = parent;
			this.gridData = gridData;
			this.visible = visible;
			this.setVisibility(visible);
		}

		public void toggleAdvancedSearchState(){
			visible = !visible;
			setVisibility(visible);
		}

		private void setVisibility(boolean visible){
			composite.setVisible(visible);
			if (visible){
				// SWT.DEFAULT restores the area's computed height.
				gridData.heightHint = SWT.DEFAULT;
			} else {
				gridData.heightHint = 0;
			}
			composite.layout();
			// The inner composite is laid out first, then the parent, so the new height is picked
			// up.
			parent.layout();
		}

	}

}
