package com.brinovik.ftweb.domain.gestion;

import com.brinovik.ftweb.domain.manager.PaginatedResult;
import com.brinovik.ftweb.gestion.entidad.modelo.Deposito;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadRelacionBase;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;

import java.util.List;

import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

public interface IDepositoManager extends IEntidadManager<Deposito, EntidadRelacionBase>{

	/**
	 * Metodo que retorna los codigos de deposito visibles para el nodo.
	 * @param nodoActual
	 * @return
	 */
	@Transactional(propagation = Propagation.SUPPORTS)
	public List<Short> findCodigosDepositosVisibles(Nodo nodoActual);

	/**
	 * With SUPPORTS propagation, these queries join a running transaction if there is one and
	 * otherwise run without one.
	 */
	@Transactional(propagation = Propagation.SUPPORTS)
	public List<Short> findCodigosTodosLosDepositos(Nodo nodoActual);
	
	@Transactional(propagation = Propagation.SUPPORTS)
	public List<Deposito> findDepositosVisibles(Nodo idNodo);
	
	/**
	 * These take one extra deposit code alongside the node, unlike findDepositosVisibles.
	 */
	@Transactional(propagation = Propagation.SUPPORTS)
	public List<Short> findCodigosDepositosVisiblesMasPropio(Short deposito, Nodo idNodo);
	
	@Transactional(propagation = Propagation.SUPPORTS)
	public List<Deposito> findDepositosVisiblesMasPropio(Short deposito, Nodo idNodo);

	@Transactional(propagation = Propagation.SUPPORTS)
	public List<Deposito> findDepositosNoVisibles(Nodo nodo);

	@Transactional(propagation = Propagation.SUPPORTS)
	public List<Deposito> findTodosLosDepositos(Nodo nodo);

	@Transactional(propagation = Propagation.SUPPORTS)
	public PaginatedResult<Deposito> findForSearchesDepositoFull(Deposito depositoModelo,
                                                                                                                         List<Long> nodos,
                                                                                                                         Nodo nodoActualSession,
                                                                                                                         String orderBy,
                                                                                                                         boolean ascending,
                                                                                                                         int page,
                                                                                                                         int rpp);
	/**
	 * Metodo que retorna el deposito pedido
	 * @param codigo
	 * @param nodoActual
	 * @return
	 */
	public Deposito findDepositoById(Short codigo, Nodo nodoActual);

	public Deposito findDepositoPrincipal(Nodo nodoActual);
	public Deposito findDepositoEnTransito(Nodo nodoActual);
	
	/**
	 * Si el código de depósito pasado por parámetro no es null ni 0 y tiene configurado el check "oculto" en NxE,
	 * devuelve TRUE, de lo contrario FALSE. 
	 * @param codigoDeposito
	 * @param nodoSesion
	 * @return
	 */
	public boolean isDepositoNoVisibleParaNodo(Short codigoDeposito, Nodo nodoSesion);

}
