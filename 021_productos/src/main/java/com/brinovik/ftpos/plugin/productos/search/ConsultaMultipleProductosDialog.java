/*
 * Backs a multiple-product search dialog that extends the on-demand product search with extra
 * advanced filters: an IVA type box, a node box, sale policy and replenishment combos, numeric
 * stock and sale price ranges, a price date and time range, and two checkboxes. When the user
 * confirms, okPressed empties the async provider's filter map and checks the search with
 * checkBusquedaValida. It then writes the group selections and every filled filter into that map
 * under "filter..." keys, and afterwards it delegates to super.okPressed. Rows the base class
 * accumulates are appended to rowSeleccionadas, which callers read through getRowSeleccionadas.
 * Two focus listeners change the confirm button's text depending on whether the grid or the filter
 * text has focus.
 */
package com.brinovik.ftpos.plugin.productos.search;

import com.ia.wf.forms.MessagesManager;
import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.commons.config.ApplicationConfigurations;
import com.brinovik.ftpos.commons.controls.FTPosLabel;
import com.brinovik.ftpos.commons.notifier.NotificationType;
import com.brinovik.ftpos.commons.notifier.NotifierDialog;
import com.brinovik.ftpos.commons.search.AbstractProductOnDemandSearchDialog;
import com.brinovik.ftpos.commons.search.grupo.multiple.GrupoDeProductosMultipleSearchBox;
import com.brinovik.ftpos.commons.search.nodo.NodoSearchBox;
import com.brinovik.ftpos.commons.search.producto.multiple.ProductoMultipleSearchGridRow;
import com.brinovik.ftpos.commons.search.tipo.TipoBasicSearchBox;
import com.brinovik.ftpos.commons.search.tipo.TipoBasicSearchGridRow;
import com.brinovik.ftpos.gestion.grupo.modelo.Grupo;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftweb.app.manager.TipoBasic;
import com.brinovik.ftweb.domain.gestion.INodoManager;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.grupo.modelo.TipoGrupo;
import com.brinovik.ftweb.gestion.producto.IGrupoDeProductosManager;
import com.brinovik.ftweb.gestion.producto.IProductoManager;
import com.brinovik.ftweb.gestion.producto.modelo.TipoAlicuotaIva;
import com.brinovik.ftweb.gestion.producto.modelo.TipoPoliticaVenta;
import com.brinovik.ftweb.gestion.producto.modelo.TipoReposicion;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class ConsultaMultipleProductosDialog extends
		AbstractProductOnDemandSearchDialog<ProductoMultipleSearchGridRow> {

	/**
	 * Logger is keyed by the runtime class, so subclasses log under their own name.
	 */
	private final Logger logger = Logger.getLogger(this.getClass());

	/**
	 * Type lists given by the caller; they fill the policy and replenishment combos and the IVA
	 * search box when the advanced filters are built.
	 */
	private final List<TipoPoliticaVenta> tipoPoliticasVenta;
	private final List<TipoReposicion> tiposReposicion;
	
	private final List<TipoAlicuotaIva> tipoAlicuotasIva;
	// Componentes visuales extra
	private TipoBasicSearchBox<TipoAlicuotaIva> ivaSearchBox;
	private NodoSearchBox nodoSearchBox;
    private Combo cboTipoPolitica;
    private Combo cboTipoReposicion;
    private RangoSearchBox stockRango;
    private RangoSearchBox precioRango;
    private RangoFechaHoraSearchBox fechaPrecioRango;
    private Button checkStockCero;
    private Button checkProdConVDM;
    
    /**
     * Grows across searches: each accumulation appends to it and nothing in this class removes
     * entries, so the same row can appear more than once.
     */
    private final List<ProductoMultipleSearchGridRow> rowSeleccionadas = new ArrayList<ProductoMultipleSearchGridRow>();
    
	public ConsultaMultipleProductosDialog(Shell parentShell,
			IProductoManager productoManager, INodoManager nodoManager,
			ILocalSession localSession, IGrupoDeProductosManager grupoManager,
			List<TipoAlicuotaIva> tipoAlicuotasIva,
			List<TipoPoliticaVenta> tipoPoliticasVenta,
			List<TipoReposicion> tiposReposicion) {
		// The data provider is built from the product and node managers plus the session;
		// okPressed later fills its filter map.
		super(
				Producto.class,
				parentShell, ProductoMultipleSearchGridRow.class, null,
				new ConsultaMultipleProductosAsyncProvider(productoManager,
						nodoManager, localSession), "productos", 0, "");
		// These fields are assigned only after super(...) returns, so any code that reads them,
		// such as createAdvancedSearchFilterComponents, must run after construction.
		this.productoManager = productoManager;
		this.nodoManager = nodoManager;
		this.grupoManager = grupoManager;
		this.tipoPoliticasVenta = tipoPoliticasVenta;
		this.tipoAlicuotasIva = tipoAlicuotasIva;
		this.tiposReposicion = tiposReposicion;
	}

	/**
	 * Returning false leaves the typed filter text in its original case.
	 */
	protected boolean isFilterTextUpperCased() {
		return false;
	}

	@Override
	public void create() {
		super.create();
		// Runs after super.create() has returned, once the base dialog has done its own setup.
		actualizarFiltrosRapidos();
	}

	protected FocusAdapter createGridFocusListener() {
		return new ConsultaMultipleProductosGridFocusListener<ProductoMultipleSearchGridRow>(
				this);
	}

	protected FocusAdapter createFilterTextFocusListener() {
		return new ConsultaMultipleProductosTextFocusListener<ProductoMultipleSearchGridRow>(
				this);
	}

	@Override
	protected void createAdvancedSearchFilterComponents(Composite parent) {
		super.createAdvancedSearchFilterComponents(parent);
		 GridData boxGData = new GridData(SWT.NONE,SWT.NONE,false,false);
	        boxGData.widthHint = 440;
	        // Puede estar en baja o no.
	        crearComboEstado(parent);
	        
	        // The IVA box is fed tipoAlicuotasIva; its selected value is read in okPressed.
	        ivaSearchBox = new TipoBasicSearchBox<TipoAlicuotaIva>(
			(Class) TipoBasicSearchGridRow.class, parent, SWT.NONE, tipoAlicuotasIva,
			MessagesManager.tra("@@com.brinovik.ftpos.plugin.ventas.itemvalor.TipoIVA") + ":",
			MessagesManager.tra("@@SeleccioneUnTipoMessageText"), MessagesManager.tra("@@com.brinovik.ftweb.model.constant.Commons.TiposAlicuotaIVA"), SWT.NONE);
	        
	        ivaSearchBox.setLayoutData(boxGData);
	        
	        // Offers only the nodes that nodoManager returns as parents of the session node.
	        nodoSearchBox = new NodoSearchBox(parent,
	    			SWT.NONE, nodoManager.getParentNodes(nodoManager.getNodoSesion()), MessagesManager.tra("@@Nodo")
	    					+ ":", MessagesManager.tra("@@SeleccioneNodo"),
	    			MessagesManager.tra("@@nodos"), SWT.NONE);
	    	nodoSearchBox.setLayoutData(boxGData);
	    	
	    	// Resto:
	    	GridData comboGData = new GridData(SWT.NONE,SWT.NONE,false,false);
	        boxGData.widthHint = 440;
	        
	        GridData comboLGData = new GridData(SWT.LEFT,SWT.CENTER,false,false);
	        comboLGData.widthHint = 95;
	        
	        GridData comboFGData = new GridData(SWT.NONE,SWT.NONE,false,false);
	        comboFGData.widthHint = 260;
	        
	    	// Each combo sits in its own two-column composite: the label is fixed at 95 wide and
	    	// the combo at 260.
	    	Composite newAssignFieldsArea2 = new Composite(parent, SWT.NO_FOCUS);
			newAssignFieldsArea2.setLayoutData(comboGData);
			GridLayout newAssignFieldsAreaLayout2 = new GridLayout(2, false);
			newAssignFieldsAreaLayout2.marginWidth = 0;
			newAssignFieldsAreaLayout2.marginHeight = 0;
			newAssignFieldsArea2.setLayout(newAssignFieldsAreaLayout2);
			
			Label lblTipoPolitica = new Label(newAssignFieldsArea2, SWT.NONE);
			lblTipoPolitica.setLayoutData(comboLGData);
			lblTipoPolitica.setFont(ApplicationConfigurations.FONT_MEDIUM);
			lblTipoPolitica.setText(MessagesManager.tra("@@com.brinovik.ftweb.model.constant.Productos.politicaVenta")
					+ ":");
						
			cboTipoPolitica = new Combo(newAssignFieldsArea2, SWT.BORDER);
			cboTipoPolitica.setLayoutData(comboFGData);
			cboTipoPolitica.setFont(ApplicationConfigurations.FONT_MEDIUM);
			
			// cargarCombo puts an empty entry at index 0, which limpiarFiltrosAvanzados selects to
			// clear the combo.
			cargarCombo(cboTipoPolitica, tipoPoliticasVenta);
			// Reposición:
			Composite newAssignFieldsAreaRepo = new Composite(parent, SWT.NO_FOCUS);
			newAssignFieldsAreaRepo.setLayoutData(comboGData);
			GridLayout newAssignFieldsAreaRepoLayout = new GridLayout(2, false);
			newAssignFieldsAreaRepoLayout.marginWidth = 0;
			newAssignFieldsAreaRepoLayout.marginHeight = 0;
			newAssignFieldsAreaRepo.setLayout(newAssignFieldsAreaRepoLayout);
			
			Label lblTipoReposicion = new Label(newAssignFieldsAreaRepo, SWT.NONE);
			lblTipoReposicion.setLayoutData(comboLGData);
			lblTipoReposicion.setFont(ApplicationConfigurations.FONT_MEDIUM);
			lblTipoReposicion.setText(MessagesManager.tra("@@com.brinovik.ftweb.model.constant.Productos.tipoReposicion")
					+ ":");
						
			cboTipoReposicion = new Combo(newAssignFieldsAreaRepo, SWT.BORDER);
			cboTipoReposicion.setLayoutData(comboFGData);
			cboTipoReposicion.setFont(ApplicationConfigurations.FONT_MEDIUM);
			
			cargarCombo(cboTipoReposicion, tiposReposicion);
			
			// FILTROS RANGO DE STOCK
			Composite grupoStock = new Composite(parent, SWT.NONE);
			GridData stock = new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1);
			stock.widthHint = 20;
			stock.heightHint = 20;
			stock.minimumHeight = 0;
			grupoStock.setLayoutData(stock);

			// Layout del grupo
			GridLayout stockFiltersLayout = new GridLayout();
			stockFiltersLayout.verticalSpacing = 3;
			stockFiltersLayout.marginWidth = 0;
			stockFiltersLayout.marginHeight = 0;
			grupoStock.setLayout(stockFiltersLayout);
			// Cambio el numero de columnas de la tabla que estamos trabajando.
			((GridLayout) grupoStock.getLayout()).numColumns = 3;
			// The filter keys given here become filterKeyMin and filterKeyMax, which okPressed
			// uses as the map keys for the parsed values.
			stockRango = new RangoSearchBox(
				grupoStock,
				"filter.rango.stock.min", "filter.rango.stock.max",
				"Stock Actual desde:  ", "hasta:", "", "");
			// Nuevo filtro:
			new FTPosLabel(grupoStock, "distinto de cero:       ");
			// When checked, this box makes okPressed put false under
			// "filter.condition.stock.zero".
			checkStockCero = createCheckboxComponent(grupoStock, "", false, true);
			
			// FILTROS RANGO DE FECHA - HORA - PRECIO
			Composite fechaHoraFiltersArea = new Composite(parent, SWT.NONE);
			GridData fechaHoraGD = new GridData(SWT.FILL, SWT.TOP, true,
					false, 1, 1);
			fechaHoraGD.widthHint = 20;
			fechaHoraGD.heightHint = 20;
			fechaHoraGD.minimumHeight = 0;
			fechaHoraFiltersArea.setLayoutData(fechaHoraGD);
			// Layout del grupo
			GridLayout fechaHoraFiltersLayout = new GridLayout();
			fechaHoraFiltersLayout.verticalSpacing = 3;
			fechaHoraFiltersLayout.marginWidth = 0;
			fechaHoraFiltersLayout.marginHeight = 0;
			fechaHoraFiltersArea.setLayout(fechaHoraFiltersLayout);
			// Cambio el numero de columnas de la tabla que estamos trabajando.
			((GridLayout) fechaHoraFiltersArea.getLayout()).numColumns = 3;
			// Takes three keys: the minimum date, the minimum hour (filterKey2Min) and the maximum
			// date; there is no maximum-hour key.
			fechaPrecioRango = new RangoFechaHoraSearchBox(
				fechaHoraFiltersArea,
				"filter.rango.fecha_precio.min", "filter.rango.hora_precio.min",
				"filter.rango.fecha_precio.max", 
				"Precio Act. desde:", "hora desde:", "hasta:", "", "");
			// FILTROS RANGO DE PRECIO DE VENTA
			Composite grupoPrecio = new Composite(parent, SWT.NONE);
			GridData precio = new GridData(SWT.FILL, SWT.TOP, true, false, 1,
					1);
			precio.widthHint = 20;
			precio.heightHint = 20;
			precio.minimumHeight = 0;
			grupoPrecio.setLayoutData(precio);
			// Layout del grupo
			GridLayout precioFiltersLayout = new GridLayout();
			precioFiltersLayout.verticalSpacing = 3;
			precioFiltersLayout.marginWidth = 0;
			precioFiltersLayout.marginHeight = 0;
			grupoPrecio.setLayout(precioFiltersLayout);
			// Cambio el numero de columnas de la tabla que estamos trabajando.
			((GridLayout) grupoPrecio.getLayout()).numColumns = 3;
			precioRango = new RangoSearchBox(
				grupoPrecio,
				"filter.rango.precio_venta.min", "filter.rango.precio_venta.max",
				"Precio Venta desde: ", "hasta:", "", "");
			// Nuevo filtro:
			new FTPosLabel(grupoPrecio, "productos con VDM:");
			// When checked, this box makes okPressed put false under
			// "filter.condition.precio_vdm.zero".
			checkProdConVDM = createCheckboxComponent(grupoPrecio, "", false, true);
					
			((GridLayout) parent.getLayout()).numColumns = 2;
	}
	
	/**
	 * Builds a checkbox with the medium font and a key listener whose handlers do nothing.
	 */
	private Button createCheckboxComponent(Composite grupoStockPrecio, String labelTxt, Boolean checkValue, Boolean enabled) {
		
		Button button = new Button(grupoStockPrecio, SWT.CHECK);
		button.setFont(ApplicationConfigurations.FONT_MEDIUM);
		
		button.addKeyListener(new KeyListener() {
			@Override
			public void keyReleased(KeyEvent e) {
			}

			@Override
			public void keyPressed(KeyEvent e) {
			}
		});

		return button;
	}
	
	@Override
	protected void actualizarRowsAcumuladas() {
		Integer iBefore = rowSeleccionadas.size();
		super.actualizarRowsAcumuladas();
		rowSeleccionadas.addAll(rowsAcumuladas);
		Integer iAfter = rowSeleccionadas.size();
		Integer rowsChanged = iAfter - iBefore;
		
		// Despliego un nuevo mensaje informando lo agregado:
		if (rowsChanged != 0) {
			NotifierDialog.notify(
					MessagesManager.tra("@@com.brinovik.ftpos.commons.search.Productos"),
					MessagesManager.tra("@@AddedProducts",new String[] {Long.toString(rowsChanged)}),
					NotificationType.WARN);
		}
		
		//dejo sin seleccion el grid.
		unselectGridRows();
	}
	
	public List<ProductoMultipleSearchGridRow> getRowSeleccionadas() {
		// Returns the live list, so changes made by the caller also change this dialog's list.
		return rowSeleccionadas;
	}
	
	/**
	 * Para limpiar los campos extra
	 */
	@Override
	protected void limpiarFiltrosAvanzados() {
		// Each widget goes back to its empty state: the combos to the blank entry at index 0, the
		// range texts to "", the dates to null and the checkboxes to unchecked.
		super.limpiarFiltrosAvanzados();
		setEstadoDefault();
		ivaSearchBox.clearSelection();
		nodoSearchBox.clearSelection();
		cboTipoPolitica.select(0);
		cboTipoReposicion.select(0);
		stockRango.getTextFieldMin().setText("");
		stockRango.getTextFieldMax().setText("");
		precioRango.getTextFieldMin().setText("");
		precioRango.getTextFieldMax().setText("");
		fechaPrecioRango.getTextFieldMin().setDate(null);
		fechaPrecioRango.getTextFieldMax().setDate(null);
		checkStockCero.setSelection(false);
		checkProdConVDM.setSelection(false);
		// Also clears the hour field, which uses the separate getTextFiel2dMin accessor.
		fechaPrecioRango.getTextFiel2dMin().setDate(null);
	}
		
   /**
    * Uses the selected row's product; if there is no selection or the row has no product, it falls
    * back to the first row, and it returns null when the grid is empty.
    */
   protected Producto getProductoSeleccionado() {
	   Producto producto = null;
		ProductoMultipleSearchGridRow selection = getSelection();
		if(selection != null) {
			producto = selection.getProducto();
			}
		
		// Sin seleccion, tomo la primera fila.
		if(producto == null) {
			List<ProductoMultipleSearchGridRow> rows = getRows();
			if(!rows.isEmpty()) {
				producto  = rows.get(0).getProducto();
			}
			
		}
		
		return producto;
		
	}
   
   /**
	 * Carga el combo que se le pasa por parametro con una opcion vacia y
	 * los tipos de la lista
	 * 
	 * @param combo
	 */
	private <T extends TipoBasic> void cargarCombo(final Combo combo,
			List<T> list) {
		combo.add("");
		for (T tipo : list) {
			combo.add(tipo.getDescripcion());
			combo.setData(tipo.getDescripcion(), tipo);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
    public void okPressed() {
    	// When isConfirm() is false, the filter map is left untouched and the call goes straight
    	// to super.okPressed.
    	logger.trace("Presionó BUSCAR en consulta múltiple de productos");
    	
    	if(isConfirm()) {
    		
    	// Clearing the entry set empties the whole filter map, so no condition from an earlier
    	// search carries over.
    	dataAsyncProvider.getFilter().entrySet().clear();
		unselectGridRows();

		// Chequeo que la busqueda sea valida, sino muestro mensaje propio
		if (!checkBusquedaValida()) 
		{
			// On an invalid search only a warning is shown; no filters are written, but
			// super.okPressed is still called with the map left empty.
			NotifierDialog
			.notify(
					MessagesManager
							.tra("@@com.brinovik.ftpos.plugin.productos.consulta.titulo"),
					MessagesManager
							.tra("@@com.brinovik.ftpos.plugin.productos.consulta.requisitos"),
					NotificationType.WARN);
		} else {
			// Actualizo los filtros de los grupos personalizados y fijos.
			for (int i = 1; i <= 4; i++) {
				GrupoDeProductosMultipleSearchBox gsb = gruposSearchBoxCustom
						.get(i - 1);
				updatefiltroPorGrupo("filter.grupo" + i, gsb.getValues());
			}
			
			// The fixed boxes are looked up by id (9, 8, 10, 3) and mapped to keys F6 to F9; if a
			// box is missing, getValues would fail on null.
			GrupoDeProductosMultipleSearchBox gDroga = gruposSearchBoxFijos
					.get(9L);
			updatefiltroPorGrupo("filter.grupo.F6", gDroga.getValues());
			
			GrupoDeProductosMultipleSearchBox gDrogaP = gruposSearchBoxFijos
					.get(8L);
			updatefiltroPorGrupo("filter.grupo.F7", gDrogaP.getValues());
			
			GrupoDeProductosMultipleSearchBox gFamilia = gruposSearchBoxFijos
					.get(10L);
			updatefiltroPorGrupo("filter.grupo.F8", gFamilia.getValues());
			
			GrupoDeProductosMultipleSearchBox gFabricante = gruposSearchBoxFijos
					.get(3L);
			updatefiltroPorGrupo("filter.grupo.F9", gFabricante.getValues());
		
		//info requerida por el Provider.
		dataAsyncProvider.getFilter().put("filter.condition.mostrar_habilitados", estado.getSelectionIndex());
		// si se selecciono un nodo, aplico filtro por el
		if (nodoSearchBox.getValue() != null) {
			Long id = nodoSearchBox
					.getValue().getBaseEntity().getId();
			dataAsyncProvider.getFilter().put(
					"filter.condition.nodo.id", id);
		} 
		
		// si se selecciono un tipo de iva, aplico filtro por el
		if (ivaSearchBox.getValue() != null ) {
			Long id = ivaSearchBox
					.getValue().getBaseEntity().getId();
			dataAsyncProvider.getFilter().put(
					"filter.condition.alicuota_iva.id", id);
		} 
		
		// A policy filter is added only if the combo text matches a stored data key; text typed
		// into the editable combo that matches no type finds no data and adds no filter.
		if(!cboTipoPolitica.getText().equals("") && cboTipoPolitica.getData(cboTipoPolitica.getText()) != null) {
			TipoPoliticaVenta pV = (TipoPoliticaVenta)cboTipoPolitica.getData(cboTipoPolitica.getText());
			dataAsyncProvider.getFilter().put(
					"filter.condition.politica_venta.id", pV.getId());
		}
		
		if(!cboTipoReposicion.getText().equals("") && cboTipoReposicion.getData(cboTipoReposicion.getText()) != null) {
			TipoReposicion tR = (TipoReposicion)cboTipoReposicion.getData(cboTipoReposicion.getText());
			dataAsyncProvider.getFilter().put(
					"filter.condition.politica_reposicion.id", tR.getId());
		}
		
		
		//AGREGO LOS RANGOS DE BUSQUEDA:
		List<AbstractProductOnDemandSearchDialog<ProductoMultipleSearchGridRow>.RangoSearchBox> rsbs = 
				new ArrayList<AbstractProductOnDemandSearchDialog<ProductoMultipleSearchGridRow>.RangoSearchBox>();
		
		rsbs.add(stockRango);
		rsbs.add(precioRango);
		
		for(AbstractProductOnDemandSearchDialog<ProductoMultipleSearchGridRow>.RangoSearchBox rsb : rsbs) {
			// A bound goes into the map only when the text is non-empty and passes validarNumero;
			// then it is parsed as BigDecimal. For example, min "10" with max "" adds only
			// filterKeyMin = 10.
			if (!rsb.getTextFieldMin().getText().isEmpty() && rsb.validarNumero(rsb.getTextFieldMin().getText())) {
				dataAsyncProvider
						.getFilter()
						.put(rsb.filterKeyMin,
								new BigDecimal(rsb.getTextFieldMin().getText()));
			}
	
			if (!rsb.getTextFieldMax().getText().isEmpty() && rsb.validarNumero(rsb.getTextFieldMax().getText())) {
				dataAsyncProvider
						.getFilter()
						.put(rsb.filterKeyMax,
								new BigDecimal(rsb.getTextFieldMax().getText()));
			}
			
		}
		
		/*
		 * Agrego informacion extra string para filter condition.
		 */
		if(checkStockCero.getSelection()) {
			dataAsyncProvider.getFilter().put("filter.condition.stock.zero", false);
		}
		if(checkProdConVDM.getSelection()) {
			dataAsyncProvider.getFilter().put("filter.condition.precio_vdm.zero", false);
		}
		
		
		if (fechaPrecioRango.getTextFieldMin().getDate() != null) {

			// Each set date is copied into a fresh Calendar before it goes into the map.
			Calendar filterValue = Calendar.getInstance();
			filterValue.setTime(fechaPrecioRango.getTextFieldMin().getDate());
			dataAsyncProvider.getFilter().put(fechaPrecioRango.filterKeyMin,
					filterValue);
		}
		
		if(fechaPrecioRango.getTextFiel2dMin().getDate() != null) {
			Calendar filterValue = Calendar.getInstance();
			filterValue.setTime(fechaPrecioRango.getTextFiel2dMin().getDate());
			dataAsyncProvider.getFilter().put(fechaPrecioRango.filterKey2Min,
					filterValue);
		}
		

		if (fechaPrecioRango.getTextFieldMax().getDate() != null) {

			Calendar filterValue = Calendar.getInstance();
			filterValue.setTime(fechaPrecioRango.getTextFieldMax().getDate());
			dataAsyncProvider.getFilter().put(fechaPrecioRango.filterKeyMax,
					filterValue);
		}
		}
    	}
		super.okPressed();
    }
	
	@Override
	protected boolean checkBusquedaValida() {
		boolean gruposBase = super.checkBusquedaValida();
		
		//Valido si hay Ubicacion en al menos uno de los grupos:
		boolean hayUbicacion = false;
		for (int i = 1; i <= 4; i++) {
			GrupoDeProductosMultipleSearchBox gsb = gruposSearchBoxCustom
					.get(i - 1);
			// Only the first selected value of each box is checked for its group type.
			if(gsb.getValues() != null && gsb.getValues().size() > 0) {
				Grupo g = gsb.getValues().get(0).getGrupo();
				if(g.getTipoGrupo().getId().equals(TipoGrupo.ID_UBICACION)) {
					hayUbicacion = true;
				}
			}
		}
		
		
		//Rangos de stock, precio y fecha de precio:
		
		boolean hayPrecioYStock = (!stockRango.getTextFieldMin().getText().isEmpty() &&
				 !stockRango.getTextFieldMax().getText().isEmpty() &&
				 !precioRango.getTextFieldMin().getText().isEmpty() &&
				 !precioRango.getTextFieldMax().getText().isEmpty());
		// Only presence is checked here, not numeric validity; a stock range of "a" to "b" still
		// passes this test.
		boolean hayFechaPrecioYStock = (!stockRango.getTextFieldMin().getText().isEmpty() &&
				 !stockRango.getTextFieldMax().getText().isEmpty() &&
				 fechaPrecioRango.getTextFieldMin().getDate() != null &&
				 fechaPrecioRango.getTextFieldMax().getDate() != null);
		
		if(gruposBase || hayUbicacion || hayPrecioYStock || hayFechaPrecioYStock) {
			return true;
		}
		
		return false;
	}
    
   	public String getGrupoFilterKey() {
   		return "filter.grupo";
   }


}
