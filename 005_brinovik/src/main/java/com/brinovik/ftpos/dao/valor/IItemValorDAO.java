/*
 * Declares queries returning ItemValor records filtered by an operation type and a date range, for
 * one node, for a list of node ids, or for id lists of products and of proveedores, plus a delete
 * with an Integer result.
 */
package com.brinovik.ftpos.dao.valor;

import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public interface IItemValorDAO {

	Class<ItemValor> getPersistentClass();
	
	/**
	 * Unlike the other two queries, this one takes its range as java.util.Date rather than
	 * Calendar.
	 */
	List<ItemValor> findItemsReposicion(
			Nodo _nodo, TipoOperacion _tipoReposicion, Date _fechaDesde, Date _fechaHasta);

	List<ItemValor> findItemsCompromisos(
			List<Long> _idsNodos, TipoOperacion _tipoReposicion, Calendar _fechaDesde, Calendar _fechaHasta);

	List<ItemValor> findItemsCompromisosDeProductos(
			List<Long> _idsProductos, List<Long> _idsProveedores, TipoOperacion _tipoReposicion,
			Calendar _fechaDesde, Calendar _fechaHasta);

	Integer deleteItemsPSCancelados();
}
