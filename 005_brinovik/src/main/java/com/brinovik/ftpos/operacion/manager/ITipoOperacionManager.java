/*
 * Declares lookup and configuration operations for TipoOperacion on top of ITipoBasicManager. They
 * cover which TipoValor, SubTipoValor and TipoOperaValor types an operation type allows, whether a
 * TipoValor counts as purchase or sale, and the emission type setting. The read methods carry
 * Spring's Propagation.SUPPORTS, so they join a caller's transaction when one exists and otherwise
 * run without one. The methods from getTiposValorPermitidos onward carry no annotation here.
 */
package com.brinovik.ftpos.operacion.manager;

import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperaValor;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftpos.valores.tipoValor.modelo.SubTipoValor;
import com.brinovik.ftpos.valores.tipoValor.modelo.TipoValor;
import com.brinovik.ftweb.domain.gestion.ITipoBasicManager;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

public interface ITipoOperacionManager extends ITipoBasicManager<TipoOperacion> {
	
	@Transactional(propagation=Propagation.SUPPORTS)
	TipoValor getTipoValorComprobante(TipoOperacion tipoOperacion, Nodo nodo);
	
	@Transactional(propagation=Propagation.SUPPORTS)
	Map<Long, TipoValor> getTiposValoresNoComprobante(TipoOperacion tipoOperacion);
	
	@Transactional(propagation=Propagation.SUPPORTS)
	List<SubTipoValor> getSubTiposValorComprobante(List<TipoOperacion> tipoOperacion);
	
	@Transactional(propagation=Propagation.SUPPORTS)
	Collection<TipoOperaValor> getTiposOperaValorPermitidos(TipoOperacion tipoOperacion);

	/**
	 * Varargs form of getTiposOperaValorPermitidos that accepts several operation types in one
	 * call. Called with no arguments, it receives an empty array.
	 */
	@Transactional(propagation=Propagation.SUPPORTS)
	Collection<TipoOperaValor> getTiposOperaValorPermitidosMultiple(TipoOperacion ... tipoOperacion);
	
	/**
	 * The arguments go in the order value type, then destination operation type, which is the
	 * reverse of perteneceTipoOperaValor.
	 */
	@Transactional(propagation=Propagation.SUPPORTS)
	TipoOperaValor findTipoOperaValor(TipoValor tipoValor,
			TipoOperacion tipoDestino);
	
	@Transactional(propagation=Propagation.SUPPORTS)
	boolean perteneceTipoOperaValor(TipoValor tipoDestino, TipoOperacion tipoOperacion);
	
	@Transactional(propagation=Propagation.SUPPORTS)
	boolean isCompra(TipoValor tipoValor); 
	
	@Transactional(propagation=Propagation.SUPPORTS)
	boolean isVenta(TipoValor tipoValor); 
	
	@Transactional(propagation=Propagation.SUPPORTS)
	boolean validaOnline(TipoValor tipoValor); 
	
	Set<TipoValor> getTiposValorPermitidos(TipoOperacion tipoOperacion);

	void setTipoEmisionSiCorresponde(TipoOperacion tipoOperacion,
			TipoOperacion.TipoEmision tipoEmision);

	/**
	 * Same arguments as setTipoEmisionSiCorresponde. This is the variant paired with
	 * setTipoEmisionUsuarioDesdeCache, which returns a TipoOperacion instead of updating one in
	 * place.
	 */
	void setTipoEmisionSiCorrespondeGuardandoEnCache(TipoOperacion tipoOperacion,
			TipoOperacion.TipoEmision tipoEmision);

	TipoOperacion setTipoEmisionUsuarioDesdeCache(TipoOperacion tipoOperacion);

	/**
	 * Batch check that returns one Boolean per Valor in a map keyed by the value, evaluated for
	 * the node whose id is given.
	 */
	Map<Valor, Boolean> isMontoNegativoPorConfiguracion(Collection<Valor> valores, Long nodoId);
}
