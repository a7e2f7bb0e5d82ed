package com.brinovik.ftpos.web.service.client;

import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.producto.modelo.ProductoBase;

import java.util.Collection;
import java.util.List;

/**
 * Overloads without a Nodo leave the choice of node to the implementation. Passing null sucursales
 * to the five-argument form asks for all branches. Branches absent from the result read as zero
 * stock.
 */
public interface InterconsultaStockWebServiceClient {

	/**
	 * Obtiene el stock de un producto en todas las sucursales del nodo
	 *
	 * @param producto
	 * @return
	 */
	InterconsultaStockResult execute(ProductoBase producto);

	/**
	 * Obtiene el stock de varios productos en todas las sucursales del nodo
	 *
	 * @param productos
	 * @return
	 */
	InterconsultaStockResult execute(Collection<? extends ProductoBase> productos);

	/**
	 * Obtiene el stock de varios productos en todas las sucursales de un nodo dado
	 *
	 * @param solicitante
	 * @param productos
	 * @return
	 */
	InterconsultaStockResult execute(Nodo solicitante, Collection<? extends ProductoBase> productos);

	/**
	 * Obtiene el stock de un producto en todas las sucursales de un nodo dado
	 *
	 * @param solicitante
	 * @param producto
	 * @return
	 */
	InterconsultaStockResult execute(Nodo solicitante, ProductoBase producto);

	/**
	 * Envía el pedido de interconsulta de stock al servidor central
	 *
	 * @param solicitante The node who requested.
	 * @param productos   The products being searched.
	 * @param sucursales  The branches wanted (When null: request stock en ALL branches in that node).
	 */
	InterconsultaStockResult execute(final Nodo solicitante, final Collection<? extends ProductoBase> productos, final List<Long> sucursales);

}
