/*
 * Data-access contract for UnidadTrazable on top of the generic mutable DAO keyed by Long: it
 * finds units by product or by Valor, counts units across products, and offers finders by GTIN,
 * serial, lot and expiry.
 */
package com.brinovik.ftpos.domain.dao.trazabilidad;

import com.brinovik.common.dao.BaseMutableDAO;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.trazabilidad.modelo.UnidadTrazable;

import java.util.Calendar;
import java.util.Collection;
import java.util.List;

public interface IUnidadTrazableDAO extends BaseMutableDAO<Long, UnidadTrazable> {
	/**
	 * The two booleans restrict results to positive stock and decide whether expired units are
	 * included; nodos limits the scope.
	 */
	public List<UnidadTrazable> findUnidadesTrazablesPorProducto(Producto pProducto, String serie, Calendar fVencimientoMax, boolean soloStockPositivo, boolean incluirVencidos, Collection<Nodo> nodos);
	public Long countUnidadesTrazablesPorProductos(List<Producto> pProductos);
	
	public List<UnidadTrazable> findUnidadesTrazablesPorValor(Valor valor, Nodo nodo);

	List<UnidadTrazable> findIgnoreCaseByProductoGtinSerieLoteVencimiento(Producto producto, String gtin, String serie, String lote, Calendar fechaVencimiento);
	/**
	 * Same criteria as the finder above, restricted to a single node.
	 */
	List<UnidadTrazable> findIgnoreCaseByProductoGtinSerieLoteVencimientoEnNodo(Producto producto, String gtin, String serie, String lote, Calendar fechaVencimiento, Nodo nodo);
	List<UnidadTrazable> findIgnoreCaseByProductoLotesEnNodo(Producto producto, Collection<String> lotes, Nodo nodo);
}
