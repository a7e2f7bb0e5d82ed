/*
 * Builds one row per print job and pairs each job with the electronic-invoice event for the same
 * operation, found by a linear search.
 */
package com.brinovik.ftpos.plugin.spool.models;

import com.brinovik.ftpos.plugin.spool.views.ImpresionRow;
import com.brinovik.ftpos.spool.model.Impresion;
import com.brinovik.ftweb.facturaelectronica.modelo.FacturaElectronica;

import java.util.ArrayList;
import java.util.List;

public class ImpresionModel {
	private final List<ImpresionRow> rows = new ArrayList<ImpresionRow>();

	public void setImpresiones(List<Impresion> impresiones, List<FacturaElectronica> listaEventosFE) {
		// Rows are rebuilt, not merged.
		rows.clear();
		for (Impresion impresion : impresiones) {
			rows.add(new ImpresionRow(impresion, findEventoRechazado(impresion, listaEventosFE)));
		}

	}

	/**
	 * Returns the first event whose operacionValor id equals the job's. Returns null when nothing
	 * matches or when either side has no operacionValor.
	 */
	private FacturaElectronica findEventoRechazado(Impresion impresion,
			List<FacturaElectronica> listaEventosFE) {
		for (FacturaElectronica evtFE : listaEventosFE) {
			if ((evtFE.getOperacionValor() != null)
					&& impresion.getOperacionValor() != null
					&& (evtFE.getOperacionValor().getId()
							.equals(impresion.getOperacionValor().getId()))) {
				return evtFE;
			}
		}
		return null;
	}

	public List<ImpresionRow> getRows() {
		return rows;
	}
}
