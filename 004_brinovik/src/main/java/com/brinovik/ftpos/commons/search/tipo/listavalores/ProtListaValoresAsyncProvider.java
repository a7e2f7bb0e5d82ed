/*
 * Searches an in-memory list of PrototipoListaValoresDetalle for the dialog's text filter and
 * wraps each match in a ProtListaValoresSearchGridRow for the grid.
 */
package com.brinovik.ftpos.commons.search.tipo.listavalores;

import com.brinovik.ftpos.commons.search.tipo.TipoBasicAsyncProvider;
import com.brinovik.ftweb.josql.JoSQL;
import com.brinovik.ftweb.prototipos.modelo.PrototipoListaValoresDetalle;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Motor de grillas para consultas
 */
public class ProtListaValoresAsyncProvider extends TipoBasicAsyncProvider<PrototipoListaValoresDetalle> {

	public ProtListaValoresAsyncProvider(List<PrototipoListaValoresDetalle> tipos) {
		super(tipos);
	}

	@Override
	public List<ProtListaValoresSearchGridRow> search() {
		List<PrototipoListaValoresDetalle> elementos = findByFastCode();
		// If the pattern match on name and description finds nothing, the inherited description
		// search is tried as a fallback.
		if (elementos == null || elementos.isEmpty()) {
			elementos = findByDescription();
		}
		ArrayList<ProtListaValoresSearchGridRow> result = new ArrayList<ProtListaValoresSearchGridRow>();
		for (PrototipoListaValoresDetalle elem : elementos) {
			ProtListaValoresSearchGridRow row = new ProtListaValoresSearchGridRow(elem);
			result.add(row);
		}
		return result;
	}

	private List<PrototipoListaValoresDetalle> findByFastCode() {
		String textFilter = getFilter().getTextFilter();
		// Spaces become wildcards and a trailing % is appended. For example, "ab cd" becomes
		// "ab%cd%", which matches text starting with "ab" that later contains "cd".
		textFilter = textFilter.replace(' ', '%') + '%';
		if (StringUtils.isBlank(textFilter)) {
			return new ArrayList<PrototipoListaValoresDetalle>(list);
		}
		// JoSQL.filter evaluates the where clause over the list, binding the same pattern to both
		// placeholders. The result is a new list, and the source is not changed.
		return JoSQL.filter(list, "nombre like ? or descripcion like ?", new Object[] { textFilter, textFilter });
	}
}
