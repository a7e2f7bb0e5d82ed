/*
 * Lets the user pick the product to sell for an electronic prescription. Each prescription item
 * becomes one grid row per product listed under its barcode in the supplied map, or a single row
 * without product when that list is empty. Rows of the suggested item go to the top and are
 * preselected; otherwise the first row gets the cursor. On OK the chosen row's product is stored,
 * or, when the row has none, a product search seeded with the item's description supplies it;
 * callers then read getProductoSeleccionado.
 */
package com.brinovik.ftpos.plugin.ventas.convenio;

import com.brinovik.ft.adesfa.modelo.ItemReceta;
import com.brinovik.ftpos.commons.dialog.AbstractOkCancelFTPosDialog;
import com.brinovik.ftpos.commons.notifier.NotificationType;
import com.brinovik.ftpos.commons.notifier.NotifierDialog;
import com.brinovik.ftpos.commons.search.producto.ProductoSearchDialog;
import com.brinovik.ftpos.commons.search.producto.ProductoSearchGridRow;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.grid.GridAnnotatedBuilder;
import com.brinovik.ftpos.grid.event.ConfirmRowSelectionKeyEvent;
import com.brinovik.ftpos.grid.event.ConfirmRowSelectionKeyEventListener;
import com.brinovik.ftpos.grid.exception.InvalidGridException;
import com.brinovik.ftweb.gestion.producto.IProductoManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public class ConsultaRecetaElectronicaItemDialog extends AbstractOkCancelFTPosDialog {

	

	protected GridAnnotatedBuilder<ConsultaRecetaElectronicaItemGridRow> searchGrid;
	private final ICoreManager coreManager;
	private final List<ItemReceta> items;
	/**
	 * Products already loaded per barcode; obtenerProductos looks up each item by getCodBarras,
	 * and an empty list yields one row without product.
	 */
	private final Map<String, List<Producto>> mapProductos;
	
	/**
	 * Result of the dialog, written by okPressed (or the setter) before the base okPressed runs.
	 */
	private Producto productoSeleccionado;
	
	public ConsultaRecetaElectronicaItemDialog(Shell parentShell, ICoreManager coreManager, List<ItemReceta> items, Map<String, List<Producto>> mapProductos) {
		super(parentShell);
		setForceMaximizedWindow(true);
		this.coreManager = coreManager;
		this.items =items;
		this.mapProductos = mapProductos;
	}
	
	@Override
	protected void createDialogAreaControls(Composite composite) {
		try {
			searchGrid = new GridAnnotatedBuilder<ConsultaRecetaElectronicaItemGridRow>(composite, ConsultaRecetaElectronicaItemGridRow.class);
			searchGrid.build();
			searchGrid.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true, 2, 1));
			composite.setLayout(new GridLayout(2, false));
			
			// Rows are loaded only after the grid is built and laid out; refresh then redraws
			// them.
			obtenerProductos();
			searchGrid.refresh();
		} catch (InvalidGridException e) {
			throw new RuntimeException(e);
		}
		
	}

	/**
	 * Genera las filas (rows) del grid de items de la receta, agregando los productos que esten en la mapProductos
	 * */
	private void obtenerProductos() {
		List<ConsultaRecetaElectronicaItemGridRow> rows = new ArrayList<ConsultaRecetaElectronicaItemGridRow>();
		
		ConsultaRecetaElectronicaItemGridRow rowRecomendada = null;
		
		for (ItemReceta item : items) {		//iterar items de la receta
			List<Producto> productos = mapProductos.get(item.getCodBarras());				//obtener productos cargados por codigo de barras de cada item

			if (productos.isEmpty()) {						//si no hubo productos agregar una fila del item sin producto
				ConsultaRecetaElectronicaItemGridRow row = new ConsultaRecetaElectronicaItemGridRow(item);
				if (item.isEstadoSugerido()){				//Si es el item recomendado, dibujarlo al principio y setearlo como recomendado
					// Inserting at index 0 puts suggested rows first; since each one goes in front
					// of the last, several suggested rows end up in reverse order of addition.
					rows.add(0, row);
					rowRecomendada = row;
				}else{
					rows.add(row);
				}
				
			}else{											//Si hay productos generar esas filas  (una por cada producto encontrado en el mismo cod de barras item
				
				for (Producto p :productos){				
					ConsultaRecetaElectronicaItemGridRow row = new ConsultaRecetaElectronicaItemGridRow(item, p);
					if (item.isEstadoSugerido()){				//Si es el item recomendado, dibujarlo al principio y setearlo como recomendado
						// Example: a suggested item with products A then B gives rows [B, A, ...]
						// and rowRecomendada = B, which sits at index 0.
						rows.add(0, row);			
						rowRecomendada = row;
					}else{
						rows.add(row);
					}
					
				}
				
			}
		}
		
		searchGrid.setGridRows(rows);
		
		
		
		// A suggested row takes precedence; with no rows at all nothing is selected.
		if (rowRecomendada != null){
			searchGrid.selectRow(rowRecomendada);
		}else{
			if (rows.size()>0){
				searchGrid.selectCell(searchGrid.getRow(0));
				searchGrid.forceFocus();
			}
		}
	}
	@Override
	protected void resolveCustomButtonPressed(int buttonId) {

	}

	@Override
	protected void createCustomButtonsForButtonBar(Composite parent) {

	}
	
	protected void okPressed() {
		
		// Without a selection the dialog stays open.
		if(searchGrid.getSelectedRow() == null){
			NotifierDialog.notify("@@Validation", "@@YouMustSelectAnItem", NotificationType.ERROR);
			return;
		}

		if (searchGrid.getSelectedRow().getProducto() != null){
			this.productoSeleccionado = searchGrid.getSelectedRow().getProducto();
		}else{
			// The row has no product, so search by the prescription item's description with
			// similarity search set to ASK; a null result is treated as no product found and keeps
			// the dialog open.
			ProductoSearchDialog dialog = new ProductoSearchDialog(getShell(), searchGrid.getSelectedRow().getDescripcion(), coreManager.getItemValorManager().getProductoManager(), coreManager.getNodoManager(), null, null, null, IProductoManager.SimilaritySearch.ASK, false);
			dialog.setOpenWhenNoResults(false);
			ProductoSearchGridRow productoSearchGridRow = dialog.show();
			
			if(productoSearchGridRow==null){
				NotifierDialog.notify("@@Validation", "@@NoProductFound", NotificationType.ERROR);
				return;
			}
			
			this.productoSeleccionado = productoSearchGridRow.getProducto();
		}

		// Reached only once productoSeleccionado has been set.
		super.okPressed();
	}

	@Override
	protected void addListeners() {
		super.addListeners();

		// The confirm key on a row runs the same checks as the OK button; searchGrid must already
		// be built when this is called.
		searchGrid.addConfirmRowSelectionKeyEventListener(new ConfirmRowSelectionKeyEventListener<ConsultaRecetaElectronicaItemGridRow>() {

			public void rowSelected(ConfirmRowSelectionKeyEvent<ConsultaRecetaElectronicaItemGridRow> event) {
				okPressed();
			}
		});
	}
	
	
	public Producto getProductoSeleccionado() {
		return productoSeleccionado;
	}
	
	public void setProductoSeleccionado(Producto productoSeleccionado) {
		this.productoSeleccionado = productoSeleccionado;
	}
}
