/*
 * Searches an in-memory list of operation types and turns each match into a grid row for the
 * search dialog. The filter text is first matched exactly against each type's fast code. The
 * inherited description lookup runs only when that match finds nothing.
 */
package com.brinovik.ftpos.commons.search.tipo.operacion;

import com.brinovik.ftpos.commons.search.tipo.TipoBasicNodoAsyncProvider;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion;
import com.brinovik.ftweb.josql.JoSQL;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class TipoOperacionAsyncProvider extends TipoBasicNodoAsyncProvider {

	public TipoOperacionAsyncProvider(List<TipoOperacion> tipos) {
		super(tipos);
	}

	@Override
	public List<TipoOperacionSearchGridRow> search() {
		List<TipoOperacion> elementos = findByFastCode();
		if (elementos == null || elementos.isEmpty())
			elementos = findByDescription();

		ArrayList<TipoOperacionSearchGridRow> result = new ArrayList<TipoOperacionSearchGridRow>();
		for (TipoOperacion elem : elementos) {
			TipoOperacionSearchGridRow row = new TipoOperacionSearchGridRow(elem);
			result.add(row);
		}

		return result;
	}

	private List<TipoOperacion> findByFastCode() {
		String textFilter = getFilter().getTextFilter();

		// A null, empty or whitespace-only filter returns a new copy of the whole list. Callers
		// can change the result without touching the shared list.
		if (StringUtils.isBlank(textFilter))
			return new ArrayList<TipoOperacion>(list);

		// The JoSQL condition is an exact equality on the codigoRapido property, with the filter
		// text bound to the single placeholder.
		return JoSQL.filter(list, "codigoRapido = ?", new Object[] { textFilter });
	}
}
