package com.brinovik.ftpos.commons.dialog;

import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.web.service.client.InterconsultaStockResult;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;

import java.util.List;

import org.eclipse.nebula.widgets.nattable.data.IDataProvider;

/**
 * Supplies read-only cell values to a NatTable for a grid with products as rows and branches as
 * columns. Column 0 is the product name, and column c holds the stock of productos[row] at
 * sucursales[c-1], taken from the query result.
 */
public class InterconsultaStockDataProvider implements IDataProvider {

	private final List<Producto> productos;
	private final List<Nodo> sucursales;
	private final InterconsultaStockResult interconsultaStockResult;

	public InterconsultaStockDataProvider(List<Producto> productos, List<Nodo> sucursales, InterconsultaStockResult interconsultaStockResult) {
		this.productos = productos;
		this.sucursales = sucursales;
		this.interconsultaStockResult = interconsultaStockResult;
	}

	@Override
	public Object getDataValue(int columnIndex, int rowIndex) {
		Producto producto = productos.get(rowIndex);
		if (columnIndex == 0) {
			return producto.getNombre();
		} 

		// Column 1 maps to the first branch, so with 3 branches the columns run 0 to 3, as
		// getColumnCount reports.
		Nodo sucursal = sucursales.get(columnIndex-1);
		Integer stock = interconsultaStockResult.getStock(producto.getId(), sucursal.getId()).intValue();
		return stock;
	}

	/**
	 * Edits are discarded, because the table's values come only from the stock result.
	 */
	@Override
	public void setDataValue(int columnIndex, int rowIndex, Object newValue) {
	}

	@Override
	public int getColumnCount() {
		return sucursales.size()+1;
	}

	@Override
	public int getRowCount() {
		return productos.size();
	}

}
