/*
 * Provides a form field in which several products can be chosen. It keeps the product, node and
 * group managers. Each time the base box asks for a dialog, it builds a new
 * ProductoMultipleSearchDialog with a new ProductoMultipleAsyncProvider. It also converts between
 * Producto lists and grid rows on the way in and out.
 */
package com.brinovik.ftpos.commons.search.producto.multiple;

import com.ia.wf.forms.MessagesManager;
import com.brinovik.ftpos.commons.search.MultipleSearchBox;
import com.brinovik.ftpos.commons.search.SimpleSearchDialog;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftweb.domain.gestion.INodoManager;
import com.brinovik.ftweb.gestion.producto.IGrupoDeProductosManager;
import com.brinovik.ftweb.gestion.producto.IProductoManager;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Composite;

public class ProductoMultipleSearchBox extends MultipleSearchBox<ProductoMultipleSearchGridRow> {

	private final IProductoManager manager;

	private final INodoManager nodoManager;

	private final IGrupoDeProductosManager grupoManager;

	/**
	 * Takes the product and node managers from the core manager, and the group manager from the
	 * product manager rather than from the core one.
	 */
	public ProductoMultipleSearchBox(Composite parent, int style, ICoreManager coreManager) {
		super(parent, style, MessagesManager.tra("@@com.brinovik.ftpos.commons.search.Productos")+":", "@@SeleccioneProductosMessageText");
		this.manager = coreManager.getItemValorManager().getProductoManager();
		this.nodoManager = coreManager.getNodoManager();
		this.grupoManager = manager.getGrupoDeProductosManager();
	}

	public ProductoMultipleSearchBox(Composite parent, int style, IProductoManager manager, INodoManager nodoManager, IGrupoDeProductosManager grupoManager) {
		super(parent, style, MessagesManager.tra("@@com.brinovik.ftpos.commons.search.Productos")+":", "@@SeleccioneProductosMessageText");
		this.manager = manager;
		this.nodoManager = nodoManager;
		this.grupoManager = grupoManager;
	}

	@Override
	protected SimpleSearchDialog<ProductoMultipleSearchGridRow> getNewDialog() {
		// The box's current text becomes the dialog's initial filter text. A new provider is
		// created for each dialog, and the dialog links itself to that provider.
		return new ProductoMultipleSearchDialog<ProductoMultipleSearchGridRow>(getShell(), getText(), manager, nodoManager, grupoManager, ProductoMultipleSearchGridRow.class, new ProductoMultipleAsyncProvider<ProductoMultipleSearchGridRow>(manager, nodoManager));
	}
	
	public void setValue(List<Producto> lista) {
		// A null list is ignored and the current values stay as they are.
		if (lista==null) return;
		List<ProductoMultipleSearchGridRow> list = new ArrayList<ProductoMultipleSearchGridRow>();
		for (Producto producto : lista) {
			list.add(new ProductoMultipleSearchGridRow(producto));
		}
		setValues(list);
	}

	@Override
	public void setValues(List<ProductoMultipleSearchGridRow> list) {
		super.setValues(list);
	}

	@Override
	public List<ProductoMultipleSearchGridRow> getValues() {
		return super.getValues();
	}

	public List<Producto> getproductos(){
		// Unwraps the product of each selected row, in row order. The initial capacity is only a
		// sizing hint.
		List<Producto> lista = new ArrayList<Producto>(getValues().size());
		for (ProductoMultipleSearchGridRow row : getValues() ) {
			lista.add(row.getProducto());
		}
		return lista;
	}
}
