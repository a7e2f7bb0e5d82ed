/*
 * Carries an OperacionValorAdapterConvenio as its payload, optionally with a list of
 * ConsultaRecetaElectronicaDrogaGridRow products. getProductos returns null unless the
 * two-argument constructor supplied the list.
 */
package com.brinovik.ftpos.plugin.ventas.convenio.event;

import com.brinovik.ftpos.grid.GridAnnotatedBuilder;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapterConvenio;
import com.brinovik.ftpos.plugin.ventas.convenio.ConsultaRecetaElectronicaDrogaGridRow;
import com.brinovik.ftpos.plugin.ventas.convenio.ConvenioGridRow;
import com.brinovik.ftpos.plugin.ventas.operacion.event.OperacionPartChange;

import java.util.List;

/**
 * Evento que indica que se debe confirmar
 * el convenio proporcionado por el usuario
 * en la vista
 *
 */
public class ConvenioViewConfirm extends OperacionPartChange<OperacionValorAdapterConvenio> {

	private List<ConsultaRecetaElectronicaDrogaGridRow> productos;

	public ConvenioViewConfirm(OperacionValorAdapterConvenio ovaConvenio) {
		super(ovaConvenio);
	}

	public ConvenioViewConfirm(OperacionValorAdapterConvenio ovaConvenio, List<ConsultaRecetaElectronicaDrogaGridRow> productos) {
		super(ovaConvenio);
		this.productos = productos;
	}

	public ConvenioViewConfirm(GridAnnotatedBuilder<ConvenioGridRow> grid) {
		// Uses the convenio of the grid's last row, or a null payload when getLastRow returns
		// null; getLastRow is called twice, so both calls are expected to return the same row.
		this(grid.getLastRow() != null ? grid.getLastRow().getConvenio() : null);
	}

	@Override
	public boolean runSync() {
		return true;
	}

	public List<ConsultaRecetaElectronicaDrogaGridRow> getProductos() {
		return productos;
	}
}
