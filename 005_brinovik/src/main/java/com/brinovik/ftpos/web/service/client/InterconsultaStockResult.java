/*
 * Indexes stock rows by product id and then branch id into two parallel maps: one numeric, net of
 * reserved stock, and one with the display text. The constructor loads every row once. After that
 * the getters only read, returning zero or an empty string for any product or branch that is not
 * present.
 */
package com.brinovik.ftpos.web.service.client;

import com.brinovik.ftweb.app.webservices.StockProductoSucursal;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InterconsultaStockResult
{

	private final Map<Long, Map<Long, BigDecimal>> productoEntidadStockMap = new HashMap<>();	// para acceso de productos a sucursales y su stock
	private final Map<Long, Map<Long, String>> productoEntidadStockStrMap = new HashMap<>(); 	// para acceso de productos a sucursales y su stock en formato legible

	public InterconsultaStockResult(List<StockProductoSucursal> stockProductoSucursalList)
	{
		// A null list yields an empty result, for which hasAnyStocks returns false.
		if (stockProductoSucursalList == null)
			return;

		for(StockProductoSucursal sps: stockProductoSucursalList)
			add(sps);
	}

	private void add(StockProductoSucursal stockProductoSucursal)
	{
		long productoID = stockProductoSucursal.getProductoID();
		long sucursalID = stockProductoSucursal.getSucursalID();

		// se muestra el stock despues de "sacarle" el reservado
		BigDecimal stock = stockProductoSucursal.getStock();
		BigDecimal stockReservado = stockProductoSucursal.getStockReservado();
		stockProductoSucursal.getStockPendiente();

		String stockString = stockProductoSucursal.getStockString();

		Map<Long, BigDecimal> entidadesStockMap = productoEntidadStockMap.get(productoID);
		Map<Long, String> entidadesStockStrMap = productoEntidadStockStrMap.get(productoID);

		// Both inner maps are created together, so whenever a product has a numeric map it also
		// has a text map.
		if (entidadesStockMap == null) {
			entidadesStockMap = new HashMap<>();
			productoEntidadStockMap.put(productoID, entidadesStockMap);

			entidadesStockStrMap = new HashMap<>();
			productoEntidadStockStrMap.put(productoID, entidadesStockStrMap);
		}

		BigDecimal stockEnSucursal = stock;
		// Subtraction happens only when both values are present: stock 10 with reserved 3 stores
		// 7, stock 10 with no reserved value stores 10, and a null stock is stored as null, which
		// getStock reports as zero.
		if (stockEnSucursal!=null && stockReservado!=null) {
			stockEnSucursal = stockEnSucursal.subtract(stockReservado);
		}

		// A second row for the same product and branch overwrites the first.
		entidadesStockMap.put(sucursalID, stockEnSucursal);	// stock numerico, neto del reservado
		entidadesStockStrMap.put(sucursalID, stockString); // stock en formato legible
	}

	public BigDecimal getStock(long productoID, long sucursalID)
	{
		Map<Long, BigDecimal> entidadesStockMap = productoEntidadStockMap.get(productoID);

		if (entidadesStockMap == null)
			return BigDecimal.ZERO;

		BigDecimal stock = entidadesStockMap.get(sucursalID);

		if (stock == null)
			return BigDecimal.ZERO;

		return stock;
	}

	/**
	 * True once any row was loaded, even if every stored amount is zero or null.
	 */
	public boolean hasAnyStocks()
	{
		return ! productoEntidadStockMap.isEmpty();
	}

	public String getStockString(long productoID, long sucursalID)
	{
		Map<Long, String> entidadesStockStrMap = productoEntidadStockStrMap.get(productoID);

		if (entidadesStockStrMap == null)
			return "";

		String stockString = entidadesStockStrMap.get(sucursalID);

		if (stockString == null)
			return "";

		return stockString;
	}


}
