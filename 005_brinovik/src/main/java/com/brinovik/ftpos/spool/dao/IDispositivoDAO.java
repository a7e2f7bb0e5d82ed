/*
 * Declares the persistence operations for Dispositivo beyond the generic entity ones inherited
 * from IEntidadDAO. These cover listing the devices of a node, saving and pruning device trace
 * records, and reading or writing the template assignments (DispositivoPlantilla) of a device.
 * DispositivoDAO implements it with Hibernate queries on the current session.
 */
package com.brinovik.ftpos.spool.dao;

import com.brinovik.ftpos.domain.dao.entidad.IEntidadDAO;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.Dispositivo;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.DispositivoTrace;
import com.brinovik.ftweb.spool.DispositivoPlantilla;
import com.brinovik.ftweb.spool.ImpresionOperacion;

import java.util.List;
import java.util.Set;

/**
 * <p>
 * Título: Interface IDispositivoDAO
 * </p>
 * <p>
 * Descrição: Contrato do DAO de Dispositivo
 * </p>
 */
public interface IDispositivoDAO extends IEntidadDAO<Dispositivo> {

	public List<Dispositivo> getDispositivos(Nodo nodo);
	
	public boolean saveTrace(Set<DispositivoTrace> trace);

	public List<ImpresionOperacion> getConfiguracion();

	public List<DispositivoPlantilla> getDispositivoPlantilla(Dispositivo dispositivo);

	public boolean setConfiguracion(List<DispositivoPlantilla> dispositivoPlantilla);

	public boolean deleteOldTrace(Dispositivo dispositivo);
	
}
