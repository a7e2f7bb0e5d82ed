/*
 * Declares the service contract for devices (Dispositivo): listing them per Nodo, switching their
 * online state, storing and pruning trace records, and reading or writing template assignments.
 * The Spring @Transactional annotation on each method decides how calls relate to a caller's
 * transaction. SUPPORTS reads run inside a caller's transaction when one exists. The state changes
 * and trace saves use REQUIRES_NEW, so they commit independently of the caller.
 */
package com.brinovik.ftpos.spool.manager;

import com.brinovik.ftpos.gestion.entidad.modelo.EntidadRelacion;
import com.brinovik.ftweb.domain.gestion.IEntidadManager;
import com.brinovik.ftweb.domain.manager.IBasicManager;
import com.brinovik.ftweb.domain.manager.IExceptionsHandler;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.Dispositivo;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.DispositivoTrace;
import com.brinovik.ftweb.spool.DispositivoPlantilla;
import com.brinovik.ftweb.spool.ImpresionOperacion;

import java.util.List;
import java.util.Set;

import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

public interface IDispositivoManager 
					extends IBasicManager<Dispositivo>, IEntidadManager<Dispositivo, EntidadRelacion>, IExceptionsHandler {

	
	@Transactional(propagation = Propagation.SUPPORTS)
	List<Dispositivo> getDispositivos(Nodo nodo);

	
	/**
	 * REQUIRES_NEW suspends any caller transaction, so a state change committed here stays
	 * committed even if the caller later rolls back. offline follows the same rule.
	 */
	@Transactional(propagation = Propagation.REQUIRES_NEW)
	public boolean online(Dispositivo dispositivo);

	@Transactional(propagation = Propagation.REQUIRES_NEW)
	public boolean offline(Dispositivo dispositivo);

	
	@Transactional(propagation = Propagation.REQUIRES_NEW)
	public boolean saveTrace(Set<DispositivoTrace> trazas);

	@Transactional(propagation = Propagation.SUPPORTS)
	@Deprecated
	List<ImpresionOperacion> getConfiguracion(Dispositivo dispositivo);

	/**
	 * REQUIRED joins the caller's transaction, so the assignments commit or roll back together
	 * with the caller's work.
	 */
	@Transactional(propagation = Propagation.REQUIRED)
	boolean setConfiguracion(List<DispositivoPlantilla> asignaciones);


	/**
	 * Declared SUPPORTS, so when there is no caller transaction this deletion runs outside any
	 * Spring-managed transaction.
	 */
	@Transactional(propagation = Propagation.SUPPORTS)
	boolean deleteOldTrace(Dispositivo disp);
}
