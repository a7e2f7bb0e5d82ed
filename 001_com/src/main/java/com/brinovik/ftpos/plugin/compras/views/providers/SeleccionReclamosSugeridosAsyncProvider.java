/*
 * Turns each Valor in the base class's list into one selection row. Each row copies the Valor's
 * main amount and subtype and takes its other figures from the first item only.
 */
package com.brinovik.ftpos.plugin.compras.views.providers;

import com.brinovik.ftpos.commons.search.ExistingListAsyncProvider;
import com.brinovik.ftpos.plugin.compras.model.SeleccionReclamosSugeridosGridRow;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftpos.valores.modelo.Valor;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Generates data for a reclamos selection grid.
 */
public class SeleccionReclamosSugeridosAsyncProvider extends ExistingListAsyncProvider<Valor, SeleccionReclamosSugeridosGridRow> {

	public SeleccionReclamosSugeridosAsyncProvider(List<Valor> datasource) {
		super(datasource);
	}

	@Override
	public List<SeleccionReclamosSugeridosGridRow> search() {

		ArrayList<SeleccionReclamosSugeridosGridRow> result = new ArrayList<SeleccionReclamosSugeridosGridRow>();
		ItemValor itemValor;
		
		// Rows follow the order of the list, and no text filter is applied.
		for (Valor reclamo : list) {
			
			SeleccionReclamosSugeridosGridRow row = new SeleccionReclamosSugeridosGridRow(reclamo);
			row.setImporteTotal(reclamo.getMontoPrincipal());
			row.setSubtipoValor(reclamo.getSubTipoValor());
			
			// Only the first item is read. With no items, the row gets a null item value, an empty
			// description, and zero units and unit amount.
			Iterator<? extends ItemValor> it = reclamo.getItemsValor().iterator();
			itemValor  = it.hasNext() ? it.next() : null;
				
			row.setItemValor(itemValor);
			row.setDescripcion(itemValor != null ? itemValor.getProducto().getNombre() : "");
			row.setUnidadesReclamadas(itemValor != null ? itemValor.getCantidad() : BigDecimal.ZERO);
			row.setImporteUnidad(itemValor != null ? itemValor.getPrecioUnitario() : BigDecimal.ZERO);
			
			result.add(row);
			
		}
		
		return result;
	}
}
