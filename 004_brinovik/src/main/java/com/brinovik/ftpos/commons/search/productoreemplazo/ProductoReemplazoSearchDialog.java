/*
 * Dialog that lists an origin product together with its replacement or suggested products for
 * multi-selection. Rows come from a ProductoReemplazoAsyncProvider. The filter area is hidden, and
 * the dialog does not open when there are no results. Confirming with the key or with OK first
 * makes sure a selection exists; in suggestion mode it also selects the origin row. After the
 * dialog closes, show() loads the chosen product's prices, stock, image, price-list item and
 * groups.
 */
package com.brinovik.ftpos.commons.search.productoreemplazo;

import com.brinovik.ftpos.commons.search.AbstractMultiselectSearchDialog;
import com.brinovik.ftpos.gestion.grupo.modelo.Grupo;
import com.brinovik.ftpos.gestion.producto.modelo.GrupoProducto;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.grid.event.ConfirmRowSelectionKeyEvent;
import com.brinovik.ftpos.grid.event.ConfirmRowSelectionKeyEventListener;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.promocion.manager.IProductoReemplazoManager;
import com.brinovik.ftweb.contrato.promocion.TipoUsoEnum;
import com.brinovik.ftweb.domain.gestion.INodoManager;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.grupo.modelo.NodoPorTipoGrupo;
import com.brinovik.ftweb.gestion.grupo.modelo.TipoGrupo;
import com.brinovik.ftweb.gestion.producto.IGrupoDeProductosManager;
import com.brinovik.ftweb.gestion.producto.IProductoManager;
import com.brinovik.ftweb.gestion.producto.ProductoResultado;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.WordUtils;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class ProductoReemplazoSearchDialog extends AbstractMultiselectSearchDialog<ProductoReemplazoSearchGridRow> {
	private final IProductoManager<Producto, Grupo> manager;
	private final Short tipoDeUso;
	
	public ProductoReemplazoSearchDialog(final Producto productoOrigen, final Operacion operacion, final Shell parentShell, 
			final IProductoManager<Producto, Grupo> manager,
			IProductoReemplazoManager productoReemplazoManager, INodoManager nodoManager, 
			final IGrupoDeProductosManager<Producto, Grupo, GrupoProducto, Entidad> grupoManager,
			final Entidad convenio, final Entidad convenio1, final Entidad convenio2, final Short tipoUso) {
		// The title depends on tipoUso: it reads "Productos de Reemplazo de" when the use type
		// matches REEMPLAZO and "Productos con Sugerencias de" otherwise, followed by the origin's
		// short name.
		super(Producto.class, parentShell, ProductoReemplazoSearchGridRow.class, getLabels(grupoManager), 
				new ProductoReemplazoAsyncProvider(productoOrigen, operacion, manager, productoReemplazoManager, 
						nodoManager, convenio, convenio1, convenio2, tipoUso),
				new StringBuilder( ((tipoUso == TipoUsoEnum.REEMPLAZO.getId()) ? "Productos de Reemplazo de " :
									"Productos con Sugerencias de ")) //
										.append(productoOrigen.getNombreCorto()).toString(), 0, null);
		this.manager = manager;
		this.tipoDeUso = tipoUso;
		this.setShowFilterArea(false);
		this.setOpenWhenNoResults(false);
	}


	@Override
	protected void resolveCustomButtonPressed(int buttonId) {
		// Nada para hacer
	}
	
	@Override
	protected void createCustomButtonsForButtonBar(Composite parent) {
		// Sin botones adicionales.
	}


	@Override
	public ProductoReemplazoSearchGridRow show() {
		ProductoReemplazoSearchGridRow row = super.show();
		
		// Grid rows carry only partly loaded products, so the returned product is fully filled
		// here before the caller uses it.
		if (row != null && row.getProducto()!=null) {
			// Cargamos los datos del producto seleccionado.
			ProductoResultado resultado = ProductoResultado.crear().conPrecios().conStock().conImagen().conItemListaPrecio().conGrupos();
			manager.fillProducto(manager.getNodoManager().getNodoSesion(), row.getProducto(), resultado);	
		}
		
		return row;
	}

	/**
	 * This is static because it is called in the super(...) constructor arguments, before any
	 * instance state exists.
	 */
	private static Map<String, String> getLabels(IGrupoDeProductosManager<Producto, Grupo, GrupoProducto, Entidad> grupoManager) {
		Map<String, String> label = new HashMap<String, String>(1);
		
		// Obtenemos el tipo de grupo para Fabricante.
		TipoGrupo tipoGrupo = grupoManager.getTipoGrupo(3L);
		NodoPorTipoGrupo nxtg = tipoGrupo.getNodoPorTipoGrupo();
		// The manufacturer header is renamed only when the node has its own configuration for this
		// group type. The description is lowercased and then capitalized word by word, e.g. "MARCA
		// COMERCIAL" becomes "Marca Comercial".
		if (nxtg != null)
			label.put("fabricante", WordUtils.capitalize(nxtg.getDescripcion().toLowerCase()));
		
		return label;
	}

	@Override
	public void create() {
		logger.debug("create()");
		super.create();
		
		// The shell is packed to its content size only when the window is not forced to be
		// maximized.
		if (!isForceMaximizedWindow()) {
			this.getShell().pack();
		}
		addListeners();		
		
		getValidShell().setActive();
		getShell().setFocus();
		setFocusFirstControl();
	}

	
	@Override
	protected void addConfirmRowSelectionKeyEventListener() {
		searchGrid.addConfirmRowSelectionKeyEventListener(new ConfirmRowSelectionKeyEventListener<ProductoReemplazoSearchGridRow>() {
			@SuppressWarnings("unchecked")
			@Override
			public void rowSelected(ConfirmRowSelectionKeyEvent<ProductoReemplazoSearchGridRow> event) {
				ProductoReemplazoSearchGridRow producto = event.getRow();
				actualizarLista(producto);
				// Closing is posted to the UI thread's queue, so the listener returns before the
				// dialog and its grid are disposed.
				Display.getDefault().asyncExec(new Runnable() {
					@Override public void run() {
						close();
					}
				});
			}
		});
	}

	/**
	 * Every row is scanned. A row's selection state is read before the origin row may be
	 * auto-selected, so in suggestion mode that auto-selection does not stop the focused row from
	 * also being selected, provided the origin is scanned before any other selected row.
	 */
	private void actualizarLista(ProductoReemplazoSearchGridRow producto) {
		// Si no hay filas seleccionadas se selecciona la fila indicada.
		boolean haySeleccion = false;
		for (Object row : searchGrid.getRows()) {
			ProductoReemplazoSearchGridRow prod = (ProductoReemplazoSearchGridRow) row;
			if (prod.isSelected()) {
				haySeleccion = true;
			}
			if (prod.isProductoOriginal()){
				if (tipoDeUso == TipoUsoEnum.SUGERENCIA.getId()) {
					prod.setSelected(true);
				}
			}
		}
		
		// The focused row is used only when no row was already selected. A null row in that case
		// leaves the selection unchanged, apart from the origin in suggestion mode.
		if (!haySeleccion) {
			if (producto == null)
				return;
			producto.setSelected(true);
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void okPressed() {
		// When isConfirm() is false, the focused row is applied with the same rules as the confirm
		// key before the base OK handling runs.
		if (!this.isConfirm()) {
			ProductoReemplazoSearchGridRow producto = this.searchGrid.getSelectedRow();
			actualizarLista(producto);
		}

		super.okPressed();
	}
}
