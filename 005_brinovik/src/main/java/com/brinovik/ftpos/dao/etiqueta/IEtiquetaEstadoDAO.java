package com.brinovik.ftpos.dao.etiqueta;

import com.brinovik.common.dao.BaseMutableDAO;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.valores.modelo.EtiquetaEstado;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

/**
 * DAO for EtiquetaEstado, keyed by Long ids.
 */
public interface IEtiquetaEstadoDAO extends BaseMutableDAO<Long, EtiquetaEstado> {

	Class<EtiquetaEstado> getPersistentClass();

	/**
	 * Looks up one product in one nodo. For many products, findByProductosAndNodo does the same
	 * lookup as a batch.
	 */
	EtiquetaEstado findByProductoAndNodo(Producto producto, Nodo nodo);
	
	/**
	 * Variante por lote de {@link #findByProductoAndNodo(Producto, Nodo)}.
	 *
	 * @param productIds colección de IDs de producto.
	 * @param nodo nodo a consultar.
	 * @return mapa keyed por productId.
	 */
	Map<Long, EtiquetaEstado> findByProductosAndNodo(Collection<Long> productIds, Nodo nodo);

	/**
	 * Devuelve el subset de los productos indicados que tienen alguna promo sin respaldo.
	 *
	 * @param nodo nodo a consultar.
	 * @param productIds colección de IDs de producto a inspeccionar.
	 * @return set de productIds (subset de la entrada) con promo sin respaldo.
	 */
	Set<Long> findProductIdsConPromoSinRespaldo(Nodo nodo, Collection<Nodo> nodo1, Collection<Long> productIds);
}
