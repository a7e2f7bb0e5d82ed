/*
 * Single-selection search box for cajas that opens a CajaSearchDialog with the two managers it was
 * built with, using its current text as the filter.
 */
package com.brinovik.ftpos.commons.search.caja;

import com.brinovik.ftpos.commons.search.SearchBox;
import com.brinovik.ftpos.commons.search.SimpleSearchDialog;
import com.brinovik.ftpos.gestion.entidad.modelo.EntidadRelacion;
import com.brinovik.ftpos.gestion.entidad.sucursal.modelo.Caja;
import com.brinovik.ftpos.valor.manager.IValorManager;
import com.brinovik.ftweb.domain.gestion.IEntidadManager;

import org.eclipse.swt.widgets.Composite;

public class CajaSearchBox extends SearchBox<CajaSearchGridRow> {
	
    private final IEntidadManager<Caja, EntidadRelacion> cajaManager;
	
    private final IValorManager valorManager;

	public CajaSearchBox(Composite parent, int style, IEntidadManager<Caja, EntidadRelacion> cajaManager, IValorManager valorManager, String label) {
		// Supplies the caller's label and a fixed prompt shown when no caja is chosen.
		super(parent, style, label, "<Seleccione una Caja>", 0);
		this.cajaManager = cajaManager; 
		this.valorManager = valorManager;
	}
	
	@Override
	protected SimpleSearchDialog<CajaSearchGridRow> getNewDialog() {
		// Each call builds a new dialog and a new provider, so the search runs again with the
		// box's current text.
		return new CajaSearchDialog(getShell(), cajaManager, valorManager, getText());
	}

}
