/*
 * Product search dialog for stock work that adds value ranges, zero-stock and zero-sale checks,
 * and an optional motive to the shared on-demand product search. Every criterion lives in the
 * async provider's filter map. okPressed rebuilds that map from the widgets on each confirmed
 * search and then hands over to the superclass. When a subtype list is given, a motive combo
 * appears and the chosen motive is copied onto every grid row; otherwise a total-in-quantity
 * checkbox appears. After rows accumulate, the helper container receives them for bulk loading,
 * and a notification reports how many it added.
 */
package com.brinovik.ftpos.plugin.stock.views;

import com.ia.wf.forms.MessagesManager;
import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.commons.config.ApplicationConfigurations;
import com.brinovik.ftpos.commons.notifier.NotificationType;
import com.brinovik.ftpos.commons.notifier.NotifierDialog;
import com.brinovik.ftpos.commons.search.AbstractProductOnDemandSearchDialog;
import com.brinovik.ftpos.commons.search.grupo.multiple.GrupoDeProductosMultipleSearchBox;
import com.brinovik.ftpos.gestion.grupo.modelo.Grupo;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.plugin.stock.controllers.GenericHelper;
import com.brinovik.ftpos.plugin.stock.model.StockProductoSearchGridRow;
import com.brinovik.ftpos.plugin.stock.views.providers.StockProductoAsyncProvider;
import com.brinovik.ftpos.valores.tipoValor.modelo.SubTipoValor;
import com.brinovik.ftweb.domain.gestion.INodoManager;
import com.brinovik.ftweb.domain.gestion.IProveedorManager;
import com.brinovik.ftweb.gestion.producto.IGrupoDeProductosManager;
import com.brinovik.ftweb.gestion.producto.IProductoManager;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class StockProductoSearchDialog extends
		AbstractProductOnDemandSearchDialog<StockProductoSearchGridRow> {

	/**
	 * Each range box pairs a min and a max text field with the filter keys they fill; okPressed
	 * parses them as BigDecimal.
	 */
	private RangoSearchBox stockRango;
	private RangoSearchBox pvRango;
	private RangoSearchBox pppRango;
	private RangoSearchBox vmdRango;
	
	private Button btnStockDistintoACero;
	private Button btnVDMDistintoACero;
	/**
	 * Created only when subTipoValores is null, so in the motive case it stays null and is never
	 * read.
	 */
	private Button btnTotalEnCantidad;

	private Grupo grupoInicial;

	private final GenericHelper container;

	/**
	 * A null list means no motive combo. A null motivoSeleccionado stands for "sin motivo" and is
	 * what asignarMotivo writes to the rows.
	 */
	private List<SubTipoValor> subTipoValores = null;
	private SubTipoValor motivoSeleccionado = null;
	
	public StockProductoSearchDialog(Shell parentShell, String filter,
			IProductoManager productoManager,
			IGrupoDeProductosManager grupoManager,
			IProveedorManager proveedorManager, INodoManager nodoManager,
			ILocalSession localSession, GenericHelper container) {
		// Passes a null subtype list, which gives the variant with the total-in-quantity checkbox
		// and no motive combo.
		this(parentShell, filter, productoManager, grupoManager,
				proveedorManager, nodoManager, localSession, container, null);
	}
	
	public StockProductoSearchDialog(Shell parentShell, String filter,
			IProductoManager productoManager,
			IGrupoDeProductosManager grupoManager,
			IProveedorManager proveedorManager, INodoManager nodoManager,
			ILocalSession localSession, GenericHelper container,
			List<SubTipoValor> subTipoValores) {

		// The async provider that runs every search is built here from the product and node
		// managers and the session; the managers are also kept in inherited fields.
		super(null, parentShell, StockProductoSearchGridRow.class, null,
				new StockProductoAsyncProvider(productoManager, nodoManager,
						localSession), "productos", 0, filter);
		this.grupoManager = grupoManager;
		this.nodoManager = nodoManager;
		this.productoManager = productoManager;
		this.container = container;
		this.subTipoValores = subTipoValores;		
	}

	public void setGrupoInicial(Grupo grupoInicial) {
		this.grupoInicial = grupoInicial;
		// The group must not be null, because getId is called on it directly. This seeds
		// filter.grupo1 so the first search is limited to that group.
		dataAsyncProvider.getFilter().put("filter.grupo1",
				grupoInicial.getId());
	}

	public void setProductoInicial(Producto producto) {
		dataAsyncProvider.getFilter().setInitialObject(producto);
		// Sets the product as the filter's initial object and asks for a search as soon as the
		// dialog is created.
		setSearchOnCreate(true);
	}

	@Override
	public void create() {
		super.create();
		// This runs after super.create, so setGrupoInicial has effect only if it is called before
		// create.
		if (grupoInicial != null) {
			filtrarPorGrupo(grupoInicial);
		}
		
		actualizarFiltrosRapidos();
	}
	
	protected FocusAdapter createGridFocusListener(){
		return new StockProductoGridFocusListener<StockProductoSearchGridRow>(this);
	}
	
	protected FocusAdapter createFilterTextFocusListener() {
		return new StockProductoTextFocusListener<StockProductoSearchGridRow>(this);
	}

	@Override
	protected void createAdvancedSearchFilterComponents(Composite parent) {
		super.createAdvancedSearchFilterComponents(parent);

		this.crearComboEstado(parent);

		// Hidden and disabled, but it still takes a cell in the parent's grid layout.
		Button btnCompletaFila = new Button (parent, SWT.CHECK);
		btnCompletaFila.setVisible(false);
		btnCompletaFila.setEnabled(false);
		
		
		stockRango = new RangoSearchBox(parent,
				"filter.rango.stock.min", "filter.rango.stock.max",
				"&1- Stock Actual desde:\t", "hasta:", "", "");

		pvRango = new RangoSearchBox(parent,
				"filter.rango.precio_venta.min",
				"filter.rango.precio_venta.max", 
				"&2- Precio Vta. desde:\t", "hasta:",
				"", "");

		pppRango = new RangoSearchBox(parent, "filter.rango.ppp.min",
				"filter.rango.ppp.max", "&3- PPP desde:\t\t", "hasta:", "", "");

		vmdRango = new RangoSearchBox(parent, "filter.rango.vmd.min",
				"filter.rango.vmd.max", "&4- Vta. Media diaria desde:\t", "hasta:", "", "");
		
		btnStockDistintoACero = new Button(parent, SWT.CHECK);
		btnStockDistintoACero.setText("&5- Stock distinto a Cero");
		// Checked by default, and the same true value goes into the filter, so zero stock is
		// excluded until the user unticks it.
		btnStockDistintoACero.setSelection(true);
		dataAsyncProvider.getFilter().put("filter.condition.stock_dif_a_cero", true);

		if(subTipoValores != null) {
			//Tipo Combo
			Composite newAssignFieldsArea = new Composite(parent, 0x00080000);
			newAssignFieldsArea.setLayoutData(null);

			GridLayout newAssignFieldsAreaLayout = new GridLayout(2,false);
			newAssignFieldsAreaLayout.marginWidth = 0;
			newAssignFieldsAreaLayout.marginHeight = 0;
			newAssignFieldsArea.setLayout(newAssignFieldsAreaLayout);
			
			Label lblMotivo = new Label(newAssignFieldsArea,SWT.NONE);
			lblMotivo.setFont(ApplicationConfigurations.FONT_MEDIUM);	
			lblMotivo.setText("&6- Motivo:");

			final Combo cboMotivo = new Combo(newAssignFieldsArea, SWT.BORDER);
			cboMotivo.setFont(ApplicationConfigurations.FONT_MEDIUM);
			cargarComboMotivo(cboMotivo);
			cboMotivo.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// Empty text is the blank first entry and clears the motive. Otherwise the
					// motive is found by its description; if two descriptions are equal, the first
					// match wins.
					if(!cboMotivo.getText().equals("")){
						for (SubTipoValor motivo: subTipoValores) {
							if (motivo.getDescripcion().equals(cboMotivo.getText())) {
								logger.trace("Seleccionó motivo '" + motivo.getDescripcion() + "' en búsqueda de productos de stock");
								motivoSeleccionado = motivo;
								asignarMotivo();
								break;
							}
						}
						
					} else {
						logger.trace("Seleccionó motivo (sin motivo) en búsqueda de productos de stock");
						motivoSeleccionado = null;
						asignarMotivo();
					}
				}
			});
		} 

		btnVDMDistintoACero = new Button(parent, SWT.CHECK);
		btnVDMDistintoACero.setText("&6- VDM distinta de Cero");
		btnVDMDistintoACero.setSelection(false);
		// Unchecked by default, with false written to the filter to match the checkbox.
		dataAsyncProvider.getFilter().put("filter.condition.vmd_dif_a_cero", false);

		//si no hay subtipovalores, quiere decir que no es un recuento
		if(subTipoValores == null) {
			btnTotalEnCantidad = new Button(parent, SWT.CHECK);
			btnTotalEnCantidad.setText("&7- Stock total en Cantidad");
			btnTotalEnCantidad.setSelection(false);
		}

		((GridLayout) parent.getLayout()).numColumns = 2;

	}

	@Override
	protected void actualizarRowsAcumuladas() {
		super.actualizarRowsAcumuladas();
		// The current motive is stamped again after the superclass accumulates rows, so newly
		// added rows carry it too.
		asignarMotivo();

		// Stays null in the motive case, because the checkbox does not exist then; the helper
		// receives null.
		Boolean stockTotalEnCant = null;
		if (subTipoValores == null) {
			//se recupera el valor del CheckBox
			stockTotalEnCant = btnTotalEnCantidad.getSelection();
		}

		//agrega los productos a los cuales asociará datos de carga masiva
		long datosAgregados = container.agregarDatosCargaMasiva(searchGrid.getGridRows(), stockTotalEnCant);

		//mostrar la notificacion
		if (datosAgregados != 0) {
			// Shown only for a nonzero count, which is passed as the message argument; for
			// example, 3 added rows yields an argument of "3".
			NotifierDialog.notify(MessagesManager.tra("@@Inventario"),
					MessagesManager.tra("@@AddedProducts", new String[]{Long.toString(datosAgregados)}), 
					NotificationType.WARN);
		}
	}

	/**
	 * Same prefix that okPressed extends with 1 to 4 for the custom group boxes.
	 */
	public String getGrupoFilterKey() {
		return "filter.grupo";
	}

	/**
	 * Overwrites the motive on every current row, and null clears it.
	 */
	private void asignarMotivo() {
		for (StockProductoSearchGridRow row: searchGrid.getGridRows()) {
			row.setMotivo(motivoSeleccionado);
		}
	}

	@Override
	protected void limpiarFiltrosAvanzados() {
		super.limpiarFiltrosAvanzados();
		// Only the range text fields are emptied; the checkboxes and the selected motive keep
		// their values.
		stockRango.getTextFieldMin().setText("");
		stockRango.getTextFieldMax().setText("");
		pvRango.getTextFieldMin().setText("");
		pvRango.getTextFieldMax().setText("");
		pppRango.getTextFieldMin().setText("");
		pppRango.getTextFieldMax().setText("");
		vmdRango.getTextFieldMin().setText("");
		vmdRango.getTextFieldMax().setText("");
	}

	@SuppressWarnings("unchecked")
	protected Producto getProductoSeleccionado() {
		Producto producto = null;

		// If nothing with a product is selected, the first row's product is used instead; on an
		// empty grid the result is null.
		StockProductoSearchGridRow selection = (StockProductoSearchGridRow) (Object) getSelection();

		if (selection != null) {
			producto = selection.getProducto();
		}

		if (producto == null) {
			List<StockProductoSearchGridRow> rows = getRows();
			if (!rows.isEmpty()) {
				producto = rows.get(0)
						.getProducto();
			}
		}

		return producto;
	}

	private void cargarComboMotivo(Combo combo) {
		
		combo.add(""); //agrego elemento en blanco que indica que el motivo es "Sin motivo", es decir, que el motivo es null
		
		// After the blank entry, descriptions follow list order. The listener matches by text, not
		// by index.
		for (SubTipoValor motivo : subTipoValores) {
				combo.add(motivo.getDescripcion());
		}
	}
	
	@Override
	public void okPressed() {

		if (isConfirm()) {
			// The whole map is cleared, including filter.grupo1 from setGrupoInicial, and then
			// rebuilt from the widgets below.
			dataAsyncProvider.getFilter().entrySet().clear();

			unselectGridRows(); //limpia la grid STOCK

			// If this check fails, only a warning is shown, and super.okPressed still runs with
			// the emptied filter.
			if (checkBusquedaValida()) {
				// Custom boxes at indices 0 to 3 map to keys filter.grupo1 to filter.grupo4.
				for (int i = 1; i <= 4; i++) {
					GrupoDeProductosMultipleSearchBox gsb = gruposSearchBoxCustom
							.get(i - 1);
					updatefiltroPorGrupo("filter.grupo" + i, gsb.getValues());
				}

				// Each fixed group box is looked up by id and written under its own F-suffixed
				// key.
				GrupoDeProductosMultipleSearchBox gDroga = gruposSearchBoxFijos
						.get(Long.valueOf(9));
				updatefiltroPorGrupo("filter.grupo.F6", gDroga.getValues());

				GrupoDeProductosMultipleSearchBox gDrogaP = gruposSearchBoxFijos
						.get(Long.valueOf(8));
				updatefiltroPorGrupo("filter.grupo.F7", gDrogaP.getValues());

				GrupoDeProductosMultipleSearchBox gFamilia = gruposSearchBoxFijos
						.get(Long.valueOf(10));
				updatefiltroPorGrupo("filter.grupo.F8", gFamilia.getValues());

				GrupoDeProductosMultipleSearchBox gFabricante = gruposSearchBoxFijos
						.get(Long.valueOf(3));
				updatefiltroPorGrupo("filter.grupo.F9", gFabricante.getValues());

				dataAsyncProvider.getFilter().put(
						"filter.condition.stock_dif_a_cero",
						btnStockDistintoACero.getSelection());
				
				dataAsyncProvider.getFilter().put(
						"filter.condition.vmd_dif_a_cero",
						btnVDMDistintoACero.getSelection());

				// Stores the selection index of the estado combo, not its text.
				dataAsyncProvider.getFilter().put(
						"filter.condition.mostrar_habilitados",
						estado.getSelectionIndex());

				List<RangoSearchBox> rsbs = new ArrayList<RangoSearchBox>();

				rsbs.add(stockRango);
				rsbs.add(pvRango);
				rsbs.add(pppRango);
				rsbs.add(vmdRango);

				for (RangoSearchBox rsb : rsbs) {
					BigDecimal min = null;
					BigDecimal max = null;

					// A bound is stored only when the field is not empty and validarNumero accepts
					// it; otherwise that key stays absent.
					if ((!rsb.getTextFieldMin().getText().isEmpty())
							&& (rsb.validarNumero(rsb.getTextFieldMin().getText()))) {
						min = new BigDecimal(rsb.getTextFieldMin().getText());

						dataAsyncProvider.getFilter().put(rsb.filterKeyMin, min);
					}

					if ((!rsb.getTextFieldMax().getText().isEmpty())
							&& (rsb.validarNumero(rsb.getTextFieldMax().getText()))) {
						max = new BigDecimal(rsb.getTextFieldMax().getText());

						dataAsyncProvider.getFilter().put(rsb.filterKeyMax, max);
					}

					// An inverted range, such as min 10 and max 5, only triggers a warning: both
					// bounds remain in the filter and the search goes ahead.
					if ((min != null) && (max != null)) {
						if (min.compareTo(max) > 0) {
							NotifierDialog.notify(
									MessagesManager.tra("@@Stock"),
									"Existen Rangos no Válidos.",
									NotificationType.WARN);
						}
					}
				}
			} else {
				NotifierDialog.notify(
						MessagesManager.tra("@@Stock"),
						MessagesManager
								.tra("@@YouMustSelectAtLeastOneGroupOrEnterAProductName"),
						NotificationType.WARN);
			}
		}
		// Reached on every path, whether or not the dialog was confirmed or the search was valid.
		super.okPressed();
	}
}
