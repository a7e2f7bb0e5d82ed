/*
 * Single-select search box for value types built on the generic type search box; it only adds two
 * ways to supply the row class and texts.
 */
package com.brinovik.ftpos.commons.search.tipo.valor;

import com.brinovik.ftpos.commons.search.tipo.TipoBasicSearchBox;
import com.brinovik.ftpos.commons.search.tipo.TipoBasicSearchGridRow;
import com.brinovik.ftpos.commons.search.tipo.operacion.TipoValorSearchGridRow;
import com.brinovik.ftpos.valores.tipoValor.modelo.TipoValor;

import java.util.List;

import org.eclipse.swt.widgets.Composite;

public class TipoValorSearchBox extends TipoBasicSearchBox<TipoValor>{

	
	/**
	 * Passes every setting through, so the caller picks the row class used in the grid.
	 */
	public TipoValorSearchBox(
			Class<? extends TipoBasicSearchGridRow<TipoValor>> gridClass,
			Composite parent, int style, List<TipoValor> list, String label,
			String messageText, String descripcionElementos, int minChars) {
		super(gridClass, parent, style, list, label, messageText, descripcionElementos,
				minChars);
	}
	
	/**
	 * Uses the TipoValorSearchGridRow from the operacion package, fixed prompt and element
	 * description strings, and titulo exactly as given.
	 */
	public TipoValorSearchBox(Composite parent, int style,List<TipoValor> list, String titulo) {
		super(TipoValorSearchGridRow.class, parent, style, list, titulo, "HOLA 2","Movimiento EFECTIVO-TARJETA/TARJETA-EFECTIVO", 0);
	}
	

}
