/*
 * Abstract product search dialog that adds group filtering on top of the multiselect search. Four
 * fixed group types, each bound to a function key, get their own search box and a quick-filter
 * button, and four more boxes accept any group type. createAdvancedSearchFilterComponents
 * registers the fixed types in gruposFijos and builds the boxes, and
 * createCustomButtonsForButtonBar builds one quick button per entry. actualizarFiltrosRapidos
 * labels those buttons with the selected product's groups whenever the selection changes or rows
 * arrive. Pressing a quick button either writes the group id into the async provider's filter or,
 * when confirm is set, opens the matching fixed box's dialog; nested composites supply numeric,
 * date and date-time range inputs.
 */
package com.brinovik.ftpos.commons.search;

import com.ia.wf.forms.MessagesManager;
import com.brinovik.app.manager.Basic;
import com.brinovik.ftpos.commons.GUIHelper;
import com.brinovik.ftpos.commons.controls.FTPosButton;
import com.brinovik.ftpos.commons.controls.FTPosCombo;
import com.brinovik.ftpos.commons.controls.FTPosDateWithLabel;
import com.brinovik.ftpos.commons.controls.FTPosFreeText;
import com.brinovik.ftpos.commons.controls.FTPosTimeWithLabel;
import com.brinovik.ftpos.commons.search.grupo.multiple.GrupoDeProductosMultipleSearchBox;
import com.brinovik.ftpos.commons.search.grupo.multiple.GrupoDeProductosMultipleSearchGridRow;
import com.brinovik.ftpos.commons.search.producto.IProductoSearchDialog;
import com.brinovik.ftpos.commons.search.producto.ProductoSearchAccion;
import com.brinovik.ftpos.gestion.grupo.modelo.Grupo;
import com.brinovik.ftpos.gestion.producto.modelo.GrupoProducto;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.grid.DataAsyncProvider;
import com.brinovik.ftpos.grid.event.RowsAddedEvent;
import com.brinovik.ftweb.domain.gestion.INodoManager;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.grupo.modelo.TipoGrupo;
import com.brinovik.ftweb.gestion.producto.IGrupoDeProductosManager;
import com.brinovik.ftweb.gestion.producto.IProductoManager;
import com.brinovik.ftweb.gestion.producto.modelo.ProductoBase;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.WordUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public abstract class AbstractProductOnDemandSearchDialog<ROW extends AbstractBasicSearchGridRow<?>> extends AbstractMultiselectSearchDialog<ROW> implements IProductoSearchDialog {

	/**
	 * Used to look up group types and a product's groups, so it must be set before
	 * createAdvancedSearchFilterComponents or actualizarFiltrosRapidos run.
	 */
	protected IGrupoDeProductosManager<Producto, Grupo, GrupoProducto, Entidad> grupoManager;
	protected IProductoManager<ProductoBase, Grupo> productoManager;
	protected INodoManager nodoManager;

	/**
	 * Each constant carries a one-letter code; crearComboEstado shows the constant names and keeps
	 * the codes as widget data.
	 */
	public enum ProductoHabilitacionEnum {
		HABILITADOS("H"), INHABILITADOS("I"), TODOS("T");
		private final String codigo;

		ProductoHabilitacionEnum(String codigo) {
			this.codigo = codigo;
		}

		public String getCodigo() {
			return codigo;
		}
	}

	/**
	 * Fixed search boxes keyed by group-type id; filterKeys uses the same keys to give each box
	 * its filter key.
	 */
	protected final HashMap<Long, GrupoDeProductosMultipleSearchBox> gruposSearchBoxFijos = new HashMap<Long, GrupoDeProductosMultipleSearchBox>(4);
	protected final HashMap<Long, String> filterKeys = new HashMap<Long, String>(4);
	/**
	 * Same fixed boxes keyed by the key code given to crearSearchBoxFijo;
	 * resolveCustomButtonPressed reads it in confirm mode.
	 */
	protected final HashMap<Integer, GrupoDeProductosMultipleSearchBox> key2grupoSearchBoxFijos = new HashMap<>(4);
	protected final List<GrupoDeProductosMultipleSearchBox> gruposSearchBoxCustom = new ArrayList<GrupoDeProductosMultipleSearchBox>();
	/**
	 * Quick-filter buttons, one per entry of gruposFijos and in the same order;
	 * actualizarFiltrosRapidos and resolveCustomButtonPressed index both lists in step.
	 */
	protected final List<FTPosButton> filtrarGruposFijos = new ArrayList<FTPosButton>(4);
	protected final List<GrupoTecla> gruposFijos = new ArrayList<>(4);
	protected FTPosButton botonBusqEspecial;
	protected FTPosCombo estado;

	public AbstractProductOnDemandSearchDialog(Class<? extends Basic> beanClass, Shell parentShell, Class<? extends ROW> gridClass,
			Map<String, String> gridLabels, DataAsyncProvider<ROW> dataAsyncProvider, String descripcionElementos, int minChars,
			String filter) {
		super(beanClass, parentShell, gridClass, gridLabels, dataAsyncProvider, descripcionElementos, minChars, filter);
		// The dialog opens maximized, stays open after confirm, does not auto-confirm a single
		// result, does not search on opening and starts with focus on the filter text.
		this.setForceMaximizedWindow(true);
		this.setCloseOnConfirm(false);
		setConfirmWhenUniqueResult(false);
		setSearchOnCreate(false);
		setFocoFiltro(true);
	}

	protected void crearComboEstado(Composite parent) {
		final boolean requerido = true;
		final int anchoSugerido = 36;
		// The second argument is !requerido, so the combo is created as not required.
		this.estado = new FTPosCombo(parent, "Estado:", !requerido, anchoSugerido + 0);
		for (ProductoHabilitacionEnum ph : ProductoHabilitacionEnum.values()) {
			this.estado.add((ph.name()));
			this.estado.setData(ph.name(), ph.getCodigo());
		}
		setEstadoDefault();
	}

	protected void setEstadoDefault() {
		this.estado.setText(ProductoHabilitacionEnum.HABILITADOS.name());
	}

	@Override
	protected boolean isFilterTextUpperCased() {
		return false;
	}

	/**
	 * Pairs a group type with the label of its function key and the SWT key code that selects it.
	 */
	public class GrupoTecla {
		public TipoGrupo tipoGrupo;
		public String tecla;
		public int key;

		public GrupoTecla(TipoGrupo tipoGrupo, String tecla, int key) {
			this.tipoGrupo = tipoGrupo;
			this.tecla = tecla;
			this.key = key;
		}
	}

	public void addGrupoTecla(TipoGrupo tipoGrupo, String tecla, int key) {
		gruposFijos.add(new GrupoTecla(tipoGrupo, tecla, key));
	}

	public void setProductoInicial(Producto producto) {
		// The product is handed to the provider's filter as its initial object rather than
		// searched for here.
		this.dataAsyncProvider.getFilter().setInitialObject(producto);
	}

	@Override
	protected void addListeners() {
		super.addListeners();
		// Selecting another row relabels the quick-filter buttons with that product's groups.
		addSelectionChangedListener(p -> actualizarFiltrosRapidos());
	}

	@Override
	protected FocusAdapter createGridFocusListener() {
		return new ProductOnDemandSearchGridFocusListener<ROW>(this);
	}

	@Override
	protected FocusAdapter createFilterTextFocusListener() {
		return new ProductOnDemandSearchTextFocusListener<ROW>(this);
	}

	/**
	 * Dereferences filterText, searchGrid, sortButton, botonBusqEspecial, btnDesc and btnSM, so it
	 * is only valid after the button bar and filter components exist.
	 */
	protected void addKeyListener(KeyListener listener) {
		this.filterText.addKeyListener(listener);
		this.searchGrid.addKeyListener(listener);
		this.sortButton.addKeyListener(listener);
		this.botonBusqEspecial.addKeyListener(listener);

		for (GrupoDeProductosMultipleSearchBox gsbf : this.gruposSearchBoxFijos.values()) {
			gsbf.addKeyListener(listener);
		}
		for (GrupoDeProductosMultipleSearchBox gsb : this.gruposSearchBoxCustom) {
			gsb.addKeyListener(listener);
		}
		for (FTPosButton filtrar : this.filtrarGruposFijos) {
			filtrar.addKeyListener(listener);
		}
		this.btnDesc.addKeyListener(listener);
		this.btnSM.addKeyListener(listener);
	}

	/**
	 * A disposed button is left alone. Otherwise the button shows the group name, or the default
	 * text when the group is null, and keeps the group as its data so filtrarPorGrupos and
	 * resolveCustomButtonPressed can read it back.
	 */
	protected void mostrarGrupoEnBoton(FTPosButton boton, Grupo grupo, String tecla, String textoDefault) {
		if (boton.isDisposed()) {
			return;
		}

		if (grupo != null) {
			boton.setText(grupo.getNombre(), tecla);
			boton.setData(grupo);
		} else {
			boton.setText(textoDefault, tecla);
			boton.setData(null);
		}
		boton.computeSize(SWT.DEFAULT, SWT.DEFAULT);
	}

	/**
	 * Registers the new box in three maps at once: by group-type id, the filter key by the same
	 * id, and the box by key code.
	 */
	protected void crearSearchBoxFijo(Composite parent, GridData layoutData, Long idTipoGrupo, String filterKey, int keyCode, String label,
			String defaultValue, String descripcionElementos) {
		GrupoDeProductosMultipleSearchBox searchBox = new GrupoDeProductosMultipleSearchBox(parent, SWT.NONE, idTipoGrupo, this.grupoManager, label,
				defaultValue, descripcionElementos);
		searchBox.setLayoutData(layoutData);
		this.gruposSearchBoxFijos.put(idTipoGrupo, searchBox);
		this.filterKeys.put(idTipoGrupo, filterKey);
		this.key2grupoSearchBoxFijos.put(keyCode, searchBox);
	}

	protected void updatefiltroPorGrupo(String filterKey, List<GrupoDeProductosMultipleSearchGridRow> list) {
		// With the advanced panel hidden, existing box selections are cleared first so only this
		// group filter applies.
		if (!this.isAdvancedSearchVisible()) {
			limpiarFiltrosAvanzados();
		}
		// Each selected group adds an entry whose key is filterKey plus the group id, so several
		// groups of one type can coexist; a null or empty list adds nothing.
		if (list != null && list.size() > 0) {
			for (GrupoDeProductosMultipleSearchGridRow item : list) {
				this.dataAsyncProvider.getFilter().put((filterKey + item.getId()), item.getId());
			}
			return;
		}
	}

	@Override
	protected void createCustomButtonsForButtonBar(Composite buttonBar) {

		this.createCustomSortButton(buttonBar);
		this.createCustomShowAdvancedFiltersButton(buttonBar);

		// Button id is the action ordinal plus 100, the same offset resolveCustomButtonPressed
		// subtracts to find the action.
		this.botonBusqEspecial = this.createFTPosButton(buttonBar, ProductoSearchAccion.BUSQUEDA_PLENA.ordinal() + 100, "@@BusquedaPlena", "F4", 0,
				SWT.F4);

		this.createCustomReturnToFilterButton(buttonBar);

		int i = 0;
		// One quick button per registered fixed group, numbered after all ProductoSearchAccion
		// values so their ids follow the action ids.
		for (GrupoTecla gt : this.gruposFijos) {
			final TipoGrupo tg = gt.tipoGrupo;
			FTPosButton boton = crearBotonFiltroRapido(buttonBar, ProductoSearchAccion.values().length + i);
			boton.setToolTipText(MessagesManager.tra("@@FiltraPor") + " " + WordUtils.capitalize(tg.getNombre()));
			this.filtrarGruposFijos.add(boton);
			i++;
		}
	}

	protected FTPosButton crearBotonFiltroRapido(Composite composite, int i) {
		// Index i gives id i+100, label "F(i+4)" and key SWT.F5+i-1; for i = 2 that is id 102,
		// label "F6" and key SWT.F6, since SWT's function-key constants are consecutive.
		return this.createFTPosButton(composite, i + 100, "", "F" + (i + 5 - 1), 0, SWT.F5 + i - 1, false);
	}

	@Override
	public void filtrarPorGrupos() {
		// Applies the group currently shown on every quick button; buttons whose product had no
		// group carry null data and are skipped.
		for (FTPosButton filtrar : this.filtrarGruposFijos) {
			final Grupo g = (Grupo) filtrar.getData();
			if (g != null) {
				this.filtrarPorGrupo(g);
			}
		}
	}

	protected void filtrarPorGrupo(Grupo grupo) {
		if (grupo == null) {
			return;
		}

		// With the advanced panel hidden, other box selections are cleared so this group becomes
		// the only advanced filter.
		if (!this.isAdvancedSearchVisible()) {
			limpiarFiltrosAvanzados();
		}

		final Long idTipoGrupo = grupo.getTipoGrupo().getId();

		String key;
		// A group of a fixed type is shown in its fixed box and uses that box's filter key. Any
		// other type goes into the first custom box, which must already exist.
		if (this.gruposSearchBoxFijos.containsKey(idTipoGrupo)) {
			final List<Grupo> grupos = new ArrayList<Grupo>();
			grupos.add(grupo);
			final GrupoDeProductosMultipleSearchBox grupoSearchBox = this.gruposSearchBoxFijos.get(idTipoGrupo);
			grupoSearchBox.setValue(grupos);
			key = this.filterKeys.get(idTipoGrupo);
		} else {
			this.gruposSearchBoxCustom.get(0).setGrupo(grupo);
			// String concatenation: a filter key of "grupo" becomes "grupo1".
			key = this.getGrupoFilterKey() + 1;
		}
		Long idGrupo = (grupo != null) ? grupo.getId() : null;
		this.dataAsyncProvider.getFilter().put(key, idGrupo);
		// Clearing the text leaves the group as the search criterion.
		this.filterText.setText("");
	}

	@Override
	protected void resolveCustomButtonPressed(int buttonId) {
		int productoSearchActionLength = ProductoSearchAccion.values().length;
		// Ids from 100 up to 100 plus the number of actions run a ProductoSearchAccion. The next
		// range belongs to the quick-filter buttons and everything else goes to the superclass;
		// with N actions, id 100+N+1 selects the second quick button.
		if (buttonId >= 100 && buttonId - 100 < productoSearchActionLength) {
			ProductoSearchAccion action = ProductoSearchAccion.values()[buttonId - 100];
			action.prepareAction(this);
		} else if (buttonId >= 100 + productoSearchActionLength && buttonId <= 100 + this.filtrarGruposFijos.size() + productoSearchActionLength) {
			if (confirm) {
				// The button's offset within the quick-filter range is added to the constant to
				// look up a box in key2grupoSearchBoxFijos, which is keyed by the key codes passed
				// to crearSearchBoxFijo.
				this.fireOpenSearchDialogBox(this.filterText.getText(),
						this.key2grupoSearchBoxFijos.get(16777231 + buttonId - 100 - productoSearchActionLength));
			} else {
				// Filters by the group the button currently shows; a button with no group does
				// nothing because filtrarPorGrupo returns on null.
				this.filtrarPorGrupo((Grupo) this.filtrarGruposFijos.get(buttonId - 100 - productoSearchActionLength).getData());
			}
		} else {
			super.resolveCustomButtonPressed(buttonId);
		}
	}

	@Override
	public void rowsAdded(RowsAddedEvent event) {
		// New rows can change the selected product, so the quick-button labels are refreshed.
		actualizarFiltrosRapidos();
	}

	@Override
	protected void createButtonsForButtonBar(Composite buttonBar) {
		super.createButtonsForButtonBar(buttonBar);
		this.confirmButton.changeText("@@AddtoList");
	}

	protected void fireOpenSearchDialogBox(String text, GrupoDeProductosMultipleSearchBox searchBox) {
		// Empty filter text just clears the box. Otherwise the text is moved into the box and a
		// synthetic selection event, whose widget is the box, makes it open its own selection
		// dialog.
		if ("".equals(text)) {
			searchBox.clearSelection();
		} else {
			searchBox.setText(text);
			filterText.setText("");
			Event evt = new Event();
			evt.widget = searchBox;
			searchBox.fireOpenDialogBox(new SelectionEvent(evt));
		}
	}

	@Override
	protected boolean hasAdvancedFilters() {
		return true;
	}

	@Override
	protected void limpiarFiltrosAvanzados() {
		for (GrupoDeProductosMultipleSearchBox sb : this.gruposSearchBoxFijos.values()) {
			sb.clearSelection();
		}
		for (GrupoDeProductosMultipleSearchBox sb : this.gruposSearchBoxCustom) {
			sb.clearSelection();
		}
	}

	public abstract String getGrupoFilterKey();

	protected abstract Producto getProductoSeleccionado();

	@Override
	protected void createAdvancedSearchFilterComponents(Composite parent) {
		// Group-type ids 9, 8, 10 and 3 are bound to F6 to F9; checkBusquedaValida later looks up
		// the same four ids.
		addGrupoTecla(this.grupoManager.getTipoGrupo(9L), "F6", SWT.F6);
		addGrupoTecla(this.grupoManager.getTipoGrupo(8L), "F7", SWT.F7);
		addGrupoTecla(this.grupoManager.getTipoGrupo(10L), "F8", SWT.F8);
		addGrupoTecla(this.grupoManager.getTipoGrupo(3L), "F9", SWT.F9);
		for (GrupoTecla gt : this.gruposFijos) {
			// The type name is lower-cased and then capitalized, so a name of "FAMILIA" shows as
			// "Familia".
			String nombre = WordUtils.capitalize(gt.tipoGrupo.getNombre().toLowerCase());
			// Each fixed box's filter key is the subclass key, a dot and the key label; with
			// "grupo" and F6 that is "grupo.F6", and the label reads "Familia (F6):".
			this.crearSearchBoxFijo(parent, new GridData(SWT.NONE, SWT.NONE, false, false), gt.tipoGrupo.getId(), this.getGrupoFilterKey() + "." + gt.tecla, gt.key, nombre + " (" + gt.tecla + "):",
					MessagesManager.tra("@@SeleccioneMessageText") + " " + nombre + ">", nombre.toLowerCase());
		}

		// The custom boxes offer every group type from the manager, requested by "nombre".
		final List<TipoGrupo> tiposGrupo = this.grupoManager.getTipoGrupoManager().list("nombre");

		// Four custom boxes are created; filtrarPorGrupo always uses the first one.
		for (int i = 1; i <= 4; i++) {
			final GrupoDeProductosMultipleSearchBox grupoSearchBox = new GrupoDeProductosMultipleSearchBox(parent, SWT.NONE, tiposGrupo, this.grupoManager,
					MessagesManager.tra("@@grupo") + ":", MessagesManager.tra("@@SeleccioneUnGrupoMessageText"));
			grupoSearchBox.setLayoutData(new GridData(SWT.NONE, SWT.NONE, false, false));
			this.gruposSearchBoxCustom.add(grupoSearchBox);
		}
	}

	protected void actualizarFiltrosRapidos() {
		final Nodo nodo = this.nodoManager.getNodoSesion();
		final Producto producto = getProductoSeleccionado();
		// i walks filtrarGruposFijos in step with gruposFijos, so both lists must have equal
		// length and order.
		int i = 0;
		for (GrupoTecla gt : this.gruposFijos) {
			final Long idTipoGrupo = gt.tipoGrupo.getId();
			Grupo grupo = null;
			if (producto != null) {
				// For a single-group type the product's one group is fetched; for a multi-group
				// type only the first returned group is shown. Without a selected product every
				// button shows the type name plus the undefined text.
				if (gt.tipoGrupo.getUnico()) {
					grupo = this.grupoManager.getGrupoUnico(producto, idTipoGrupo, nodo);
				} else {
					final List<? extends Grupo> grupos = this.grupoManager.getGrupoMultiple(producto, idTipoGrupo, nodo);
					if (grupos != null && !grupos.isEmpty()) {
						grupo = grupos.get(0);
					}
				}
			}
			mostrarGrupoEnBoton(this.filtrarGruposFijos.get(i), grupo, gt.tecla,
					WordUtils.capitalize(gt.tipoGrupo.getNombre().toLowerCase()) + " " + MessagesManager.tra("@@SinDefinir"));
			i = i + 1;
		}
		// The bar is redrawn because new labels can change button sizes.
		redrawButtonBar();
	}

	/*
	 * Panel de RANGO
	 */
	public class RangoSearchBox extends Composite {

		public String filterKeyMin = "";
		public String filterKeyMax = "";
		private final FTPosFreeText textFieldMin;
		private final FTPosFreeText textFieldMax;

		/**
		 * Filter keys are stored for callers; this composite only builds the two fields.
		 */
		public RangoSearchBox(Composite parent, String filterKeyMin, String filterKeyMax, String titleMin, String titleMax, String textMin, String textMax) {
			super(parent, SWT.NO_FOCUS);

			this.filterKeyMin = filterKeyMin;
			this.filterKeyMax = filterKeyMax;

			// Shares the parent's layout object, and both fields use one GridData instance with a
			// 190-pixel width hint.
			setLayout(parent.getLayout());
			GridData rangoGData = new GridData(SWT.NONE, SWT.NONE, false, false);
			rangoGData.widthHint = 190;

			this.textFieldMin = new FTPosFreeText(this, titleMin, textMin);
			this.textFieldMin.addModifyListener(new ValidarNumeroListener());
			this.textFieldMin.setLayoutData(rangoGData);

			this.textFieldMax = new FTPosFreeText(this, titleMax, textMax);
			this.textFieldMax.addModifyListener(new ValidarNumeroListener());
			this.textFieldMax.setLayoutData(rangoGData);
		}

		public FTPosFreeText getTextFieldMin() {
			return this.textFieldMin;
		}

		public FTPosFreeText getTextFieldMax() {
			return this.textFieldMax;
		}

		/**
		 * Any text BigDecimal accepts counts as a number, for example "12.5" or "1E3"; "12,5" does
		 * not.
		 */
		public boolean validarNumero(String txt) {
			try {
				new BigDecimal(txt);
				return true;
			} catch (Exception ex) {
				return false;
			}
		}

		public class ValidarNumeroListener implements ModifyListener {
			@Override
			public void modifyText(ModifyEvent e) {
				// Valid input is drawn black and invalid input light red; the text is never
				// rejected, only colored.
				if (validarNumero(((Text) e.widget).getText())) {
					Color black = GUIHelper.COLOR_BLACK;
					((Text) e.widget).setForeground(black);
				} else {
					Color red = GUIHelper.COLOR_LIGHT_RED;
					((Text) e.widget).setForeground(red);
				}
			}
		}
	}

	/*
	 * Panel de RANGO de FECHA
	 */
	public class RangoFechaSearchBox extends Composite {

		public String filterKeyMin = "";
		public String filterKeyMax = "";
		private final FTPosDateWithLabel textFieldMin;
		private final FTPosDateWithLabel textFieldMax;

		public RangoFechaSearchBox(Composite parent, String filterKeyMin, String filterKeyMax, String titleMin, String titleMax, String textMin, String textMax) {
			super(parent, SWT.NO_FOCUS);

			this.filterKeyMin = filterKeyMin;
			this.filterKeyMax = filterKeyMax;

			setLayout(parent.getLayout());
			GridData rangoGData = new GridData(SWT.NONE, SWT.NONE, false, false);
			rangoGData.widthHint = 190;

			this.textFieldMin = new FTPosDateWithLabel(this, titleMin);
			this.textFieldMin.setLayoutData(rangoGData);

			this.textFieldMax = new FTPosDateWithLabel(this, titleMax);
			this.textFieldMax.setLayoutData(rangoGData);
		}

		public FTPosDateWithLabel getTextFieldMin() {
			return this.textFieldMin;
		}

		public FTPosDateWithLabel getTextFieldMax() {
			return this.textFieldMax;
		}
	}

	/*
	 * Panel de RANGO de FECHA y HORA
	 */
	public class RangoFechaHoraSearchBox extends Composite {

		public String filterKeyMin = "";
		public String filterKeyMax = "";
		private final FTPosDateWithLabel textFieldMin;
		private final FTPosDateWithLabel textFieldMax;

		public String filterKey2Min = "";
		private final FTPosTimeWithLabel textField2Min;

		/**
		 * Holds a date and time for the lower bound but only a date for the upper one;
		 * filterKey2Min goes with the time field.
		 */
		public RangoFechaHoraSearchBox(Composite parent, String filterKeyMin, String filterKey2Min, String filterKeyMax, String titleMin, String title2Min,
				String titleMax, String textMin, String textMax) {
			super(parent, SWT.NO_FOCUS);

			this.filterKeyMin = filterKeyMin;
			this.filterKeyMax = filterKeyMax;
			this.filterKey2Min = filterKey2Min;

			setLayout(parent.getLayout());
			GridData rangoGData = new GridData(SWT.NONE, SWT.NONE, false, false);
			rangoGData.widthHint = 190;

			this.textFieldMin = new FTPosDateWithLabel(this, titleMin);
			this.textFieldMin.setLayoutData(rangoGData);

			this.textField2Min = new FTPosTimeWithLabel(this, title2Min);
			this.textField2Min.setLayoutData(rangoGData);

			this.textFieldMax = new FTPosDateWithLabel(this, titleMax);
			this.textFieldMax.setLayoutData(rangoGData);
		}

		public FTPosDateWithLabel getTextFieldMin() {
			return this.textFieldMin;
		}

		public FTPosDateWithLabel getTextFieldMax() {
			return this.textFieldMax;
		}

		public FTPosTimeWithLabel getTextFiel2dMin() {
			return this.textField2Min;
		}
	}

	@Override
	protected KeyListener createEnterKeySearchListener() {
		// Returns a listener with an empty keyReleased, so releasing Enter triggers nothing
		// through it.
		return new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
			}
		};
	}

	protected boolean checkBusquedaValida() {
		// The filter text counts only with three or more characters, so "ab" alone is not enough
		// but "abc" is.
		boolean hayTexto = (getFilter().getText() != null) && (getFilter().getText().length() >= 3);

		// A search is also valid when any of the four fixed boxes registered in
		// createAdvancedSearchFilterComponents has a value.
		boolean hayFabricante = searchBoxFijoTieneFiltro(3L);
		boolean hayDroga = searchBoxFijoTieneFiltro(9L);
		boolean hayPresentacion = searchBoxFijoTieneFiltro(8L);
		boolean hayFamilia = searchBoxFijoTieneFiltro(10L);
		if (!hayTexto && !hayFabricante && !hayDroga && !hayFamilia && !hayPresentacion) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * The long is boxed to Long for the map lookup; a type id with no registered box would make
	 * get return null and fail on the call that follows.
	 */
	private boolean searchBoxFijoTieneFiltro(long idTipoGrupo) {
		if (gruposSearchBoxFijos.get(idTipoGrupo).getValues() != null
				&& gruposSearchBoxFijos.get(idTipoGrupo).getValues().size() > 0) {
			return true;
		} else {
			return false;
		}
	}

	protected void unselectGridRows() {
		for (ROW row : this.getSearchGrid().getGridRows()) {
			row.setSelected(false);
		}
	}

	@Override
	protected void cancelPressed() {
		// Pending asynchronous loading is interrupted before the superclass cancels the dialog.
		this.dataAsyncProvider.interrupt();
		super.cancelPressed();
	}

	@Override
	protected void handleShellCloseEvent() {
		// Closing the window goes through cancelPressed, so loading is interrupted there too.
		this.cancelPressed();
	}

}
