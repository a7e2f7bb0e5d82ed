/*
 * Product multi-select search whose rows come from ItemPedidoActivoInsertAsyncProvider, built on
 * the product and node managers. Because setCloseOnConfirm is on, the dialog closes as soon as a
 * selection is confirmed. ItemPedidoActivoConfirmDialog opens it on INSERT and keeps the rows
 * marked as selected.
 */
package com.brinovik.ftpos.plugin.compras.views;

import com.brinovik.ftpos.commons.search.producto.multiple.ProductoMultipleSearchDialog;
import com.brinovik.ftpos.plugin.compras.model.ItemPedidoActivoInsertGridRow;
import com.brinovik.ftpos.plugin.compras.views.providers.ItemPedidoActivoInsertAsyncProvider;
import com.brinovik.ftweb.domain.gestion.INodoManager;
import com.brinovik.ftweb.domain.gestion.IProveedorManager;
import com.brinovik.ftweb.gestion.producto.IGrupoDeProductosManager;
import com.brinovik.ftweb.gestion.producto.IProductoManager;

import org.eclipse.swt.widgets.Shell;

@SuppressWarnings("rawtypes")
public class ItemPedidoActivoInsertDialog extends ProductoMultipleSearchDialog<ItemPedidoActivoInsertGridRow> {

	@SuppressWarnings("unchecked")
	public ItemPedidoActivoInsertDialog(Shell parentShell,
										String filter,
										IProductoManager manager,
										INodoManager nodoManager,
										IGrupoDeProductosManager grupoManager,
										IProveedorManager proveedorManager,
										Object container) {

		super(parentShell, filter, manager, nodoManager, grupoManager, ItemPedidoActivoInsertGridRow.class, new ItemPedidoActivoInsertAsyncProvider(manager, nodoManager));
		setCloseOnConfirm(true);
	}

	/**
	 * The empty body replaces the inherited row-confirm key handling, so no key confirms a single
	 * grid row.
	 */
	protected void addConfirmRowSelectionKeyEventListener(){
    }
}
