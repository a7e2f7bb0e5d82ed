/*
 * Gives access to the core business managers from one place: operations, values, nodes, concepts,
 * value states, item values, state circuits, clients, entities and withholding/perception.
 * Spring's Transactional annotation at interface level sets the default for every method. Most
 * getters override it with SUPPORTS, so they join a caller's transaction if there is one and
 * otherwise run without one. The remaining methods keep the interface default.
 */
package com.brinovik.ftpos.core.manager;

import com.brinovik.ftpos.circuitoEstados.manager.ICircuitoEstadoManager;
import com.brinovik.ftpos.conceptos.manager.IConceptoManager;
import com.brinovik.ftpos.entidad.manager.IGenericEntidadManager;
import com.brinovik.ftpos.gestion.entidad.modelo.EntidadRelacion;
import com.brinovik.ftpos.itemvalor.manager.IItemValorManager;
import com.brinovik.ftpos.operacion.manager.IOperacionManager;
import com.brinovik.ftpos.operacion.manager.IOperacionValorManager;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.operaciones.tesoreria.pago.manager.IRetencionPercepcionManager;
import com.brinovik.ftpos.valor.manager.IValorManager;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftweb.circuitosestado.modelo.EstadoValor;
import com.brinovik.ftweb.domain.gestion.IEntidadManager;
import com.brinovik.ftweb.domain.gestion.INodoManager;
import com.brinovik.ftweb.domain.manager.IFiltroPorNodoManager;
import com.brinovik.ftweb.domain.manager.ITipoBasicNodoManager;
import com.brinovik.ftweb.gestion.entidad.cliente.modelo.Cliente;

import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Interface del Manager que contiene el conjunto de todos los manager del Core.
 *
 *
 */
@Transactional
public interface ICoreManager {

	/**
	 * SUPPORTS on a getter means fetching the manager never opens a transaction of its own.
	 */
	@Transactional(propagation = Propagation.SUPPORTS)
	IOperacionManager getOperacionManager();

	@Transactional(propagation = Propagation.SUPPORTS)
	IValorManager getValorManager();

	@Transactional(propagation = Propagation.SUPPORTS)
	INodoManager getNodoManager();

	@Transactional(propagation = Propagation.SUPPORTS)
	IConceptoManager getConceptoManager();

	@Transactional(propagation = Propagation.SUPPORTS)
	ITipoBasicNodoManager<EstadoValor> getEstadoValorManager();

	@Transactional(propagation = Propagation.SUPPORTS)
	IItemValorManager<ItemValor> getItemValorManager();

	/**
	 * There is no propagation override here, so this getter uses the interface-level default,
	 * Spring's REQUIRED, and opens a transaction when none is active.
	 */
	IOperacionValorManager getOperacionValorManager();

	@Transactional(propagation = Propagation.SUPPORTS)
	ICircuitoEstadoManager getCircuitoEstadoManager();

	/**
	 * Like getOperacionValorManager, this getter keeps the interface-level default propagation
	 * instead of SUPPORTS.
	 */
	IFiltroPorNodoManager getFiltroPorNodoManager();

	@Transactional(propagation = Propagation.SUPPORTS)
	IEntidadManager<Cliente, EntidadRelacion> getClienteManager();

	@Transactional(propagation = Propagation.SUPPORTS)
	IGenericEntidadManager getGenericEntidadManager();

	@Transactional(propagation = Propagation.SUPPORTS)
	IRetencionPercepcionManager getRetencionPercepcionManager();

	/**
	 * Replaces the manager that getRetencionPercepcionManager returns. The setter has no
	 * propagation override, so it runs under the interface default.
	 */
	void setRetencionPercepcionManager(IRetencionPercepcionManager iRetencionPercepcionManager);
	
	/**
	 * Takes an Operacion and fills in gross-income (IIBB) tax situation data for a node. It runs
	 * under the interface-level transaction default.
	 */
	public void fillSituacionIIBBparaNodo(Operacion operacion);
}
