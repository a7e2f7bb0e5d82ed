package com.brinovik.ftpos.commons.interconsultaStock;

import com.brinovik.ftweb.gestion.producto.modelo.ProductoBase;
import com.brinovik.ftweb.ws.model.InterconsultaStockResponseWS;

import java.util.Collection;
import java.util.List;

/**
 * Stock inquiry through the web service. The overloads differ only in scope: the current IdPuesto
 * or a given one, one product or a collection, and, in the last, a list of puesto ids as well.
 * Every overload returns a single InterconsultaStockResponseWS, even for many products.
 */
public interface IInterconsultaStockWsManager {

	/**
	 * Interconsulta web service para el IdPuesto actual, para un producto
	 * 
	 * @param producto 
	 * @return InterconsultaStockResponseWS
	 */
	public InterconsultaStockResponseWS interconsultaStock(ProductoBase producto);
	
	/**
	 * Interconsulta web service para el IdPuesto actual, para una lista de productos
	 * 
	 * @param listaProductos 
	 * @return InterconsultaStockResponseWS
	 */
	public InterconsultaStockResponseWS interconsultaStock(Collection<? extends ProductoBase> listaProductos);

	/**
	 * Interconsulta web service para el IdPuesto indicado, para un producto
	 * 
	 * @param idPuesto
	 * @param producto
	 * @return InterconsultaStockResponseWS
	 */
	public InterconsultaStockResponseWS interconsultaStock(Long idPuesto,
			ProductoBase producto);
	
	/**
	 * Interconsulta web service para el id de Puesto indicado, para una lista de productos
	 * 
	 * @param idPuesto
	 * @param listaProductos
	 * @return InterconsultaStockResponseWS
	 */
	public InterconsultaStockResponseWS interconsultaStock(Long idPuesto,
			Collection<? extends ProductoBase> listaProductos);
	
	/**
	 * Interconsulta web service para una lista de puestos, para una lista de productos
	 * 
	 * @param idPuesto
	 * @param listaProductos
	 * @param listaIdPuestos
	 * @return InterconsultaStockResponseWS
	 */
	public InterconsultaStockResponseWS interconsultaStock(Long idPuesto,
			Collection<? extends ProductoBase> listaProductos,
			List<Long> listaIdPuestos);
}
