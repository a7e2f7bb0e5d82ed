/*
 * Contract for the label-state manager with Spring transaction settings. Writes run in a
 * transaction through the interface-level default. The three lookups use SUPPORTS, joining a
 * caller's transaction if one exists or otherwise running without one.
 */
package com.brinovik.ftpos.etiqueta.manager;

import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.valores.modelo.EtiquetaEstado;
import com.brinovik.ftweb.domain.manager.IBasicManager;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Transactional
public interface IEtiquetaEstadoManager extends IBasicManager<EtiquetaEstado> {

	void registrarImpresion(Producto producto, Nodo nodo, BigDecimal precioLista, BigDecimal precioPromo,
			BigDecimal precioPack, String descripcion, Calendar vigenciaHasta, Long promoUsoImpresa);

	@Transactional(propagation = Propagation.SUPPORTS)
	EtiquetaEstado findByProductoAndNodo(Producto producto, Nodo nodo);

	@Transactional(propagation = Propagation.SUPPORTS)
	Map<Long, EtiquetaEstado> findByProductosAndNodo(Collection<Long> idsProductos, Nodo nodo);

	@Transactional(propagation = Propagation.SUPPORTS)
	Set<Long> findProductIdsConPromoSinRespaldo(Nodo nodo, Collection<Nodo> nodos, Collection<Long> idsPromosVigentes);

	/**
	 * Repeats the interface default, so this write joins or starts a transaction.
	 */
	@Transactional
	void actualizarPromoUsoImpresa(EtiquetaEstado estado, Long promoUsoImpresa);
}
