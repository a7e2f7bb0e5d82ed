/*
 * Holds the outcome of a search as a pair of action and rows; the constructor is package-private,
 * and the list is kept as passed in.
 */
package com.brinovik.ftpos.plugin.ventas.search.valor;

import com.brinovik.ftpos.commons.search.valor.ComprobanteSearchAccion;
import com.brinovik.ftpos.commons.search.valor.ComprobanteSearchGridRow;

import java.util.List;

public class ComprobanteSearchResult {

	private final ComprobanteSearchAccion action;
	private final List<ComprobanteSearchGridRow> rows;

	ComprobanteSearchResult(ComprobanteSearchAccion action, List<ComprobanteSearchGridRow> rows) {
		super();
		this.action = action;
		this.rows = rows;
	}

	public ComprobanteSearchAccion getAction() {
		return action;
	}

	public List<ComprobanteSearchGridRow> getRows() {
		return rows;
	}
}
