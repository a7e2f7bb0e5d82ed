/*
 * Search dialog over one product's traceability units: it builds a UnidadTrazableAsyncProvider for
 * the given product and manager, titles the window with the product's short name and starts with
 * the given filter text.
 */
package com.brinovik.ftpos.plugin.trazabilidad.views;

import com.brinovik.ftpos.commons.search.SimpleSearchDialog;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.trazabilidad.IUnidadTrazableManager;
import com.brinovik.ftweb.trazabilidad.modelo.UnidadTrazable;

import org.eclipse.swt.widgets.Shell;

public class UnidadTrazableSearchDialog extends SimpleSearchDialog<UnidadTrazableSearchGridRow> {

	/**
	 * Constructor
	 */
	public UnidadTrazableSearchDialog(Shell parentShell, IUnidadTrazableManager manager, ICoreManager coreManager,
			Producto producto, String filter) {
		// producto must not be null, since its short name is read here while building the title.
		super(UnidadTrazable.class, parentShell, UnidadTrazableSearchGridRow.class, new UnidadTrazableAsyncProvider(manager, coreManager,
				producto), "Unidades Trazables - " + producto.getNombreCorto(), 0, filter);
	}
}
