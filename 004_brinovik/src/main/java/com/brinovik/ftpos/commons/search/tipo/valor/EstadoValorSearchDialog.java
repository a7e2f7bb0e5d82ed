/*
 * Search dialog over a list of value states, with EstadoValor as the entity class,
 * EstadoValorSearchGridRow as the row type and an EstadoValorAsyncProvider over the given list as
 * its data source.
 */
package com.brinovik.ftpos.commons.search.tipo.valor;

import com.brinovik.ftpos.commons.search.SimpleSearchDialog;
import com.brinovik.ftweb.circuitosestado.modelo.EstadoValor;

import java.util.List;

import org.eclipse.swt.widgets.Shell;

public class EstadoValorSearchDialog extends SimpleSearchDialog<EstadoValorSearchGridRow> {

	/**
	 * filtro is handed to the base dialog as its initial filter.
	 */
	public EstadoValorSearchDialog(Shell parentShell, List<EstadoValor> subTipos, String filtro) {
		super(EstadoValor.class, parentShell, EstadoValorSearchGridRow.class, new EstadoValorAsyncProvider(
                subTipos), "estados valor", 0, filtro);
	}

}
