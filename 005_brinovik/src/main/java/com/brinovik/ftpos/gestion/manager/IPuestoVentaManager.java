/*
 * Contract for the PuestoVentaThin manager. It covers lookups of one or many points of sale
 * filtered by node, free points for a node, emission centres, setting the point of sale for a
 * SegUsuario, and validation sequence numbers. Lookups use SUPPORTS, setPuestoVenta runs in a new
 * transaction, and getNextValidationSequence requires one.
 */
package com.brinovik.ftpos.gestion.manager;

import com.ia.wf.forms.ValidationException;
import com.brinovik.ftpos.gestion.entidad.modelo.EntidadRelacion;
import com.brinovik.ftpos.gestion.entidad.sucursal.modelo.PuestoVentaThin;
import com.brinovik.ftweb.domain.gestion.IEntidadManager;
import com.brinovik.ftweb.domain.manager.IBasicManager;
import com.brinovik.ftweb.domain.manager.IExceptionsHandler;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadThin;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.Address;
import com.brinovik.seguridadHiber.model.SegUsuario;

import java.util.Collection;
import java.util.Hashtable;
import java.util.List;

import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

public interface IPuestoVentaManager extends IExceptionsHandler, IEntidadManager<PuestoVentaThin,EntidadRelacion>  {

	IBasicManager<Address> getAddressManager();

	/**
	 * Declares ValidationException, so callers must handle a failed lookup as a checked exception.
	 */
	@Transactional(propagation=Propagation.SUPPORTS)
	public PuestoVentaThin getPuestoVenta(String codigoPuestoVenta, Collection<String> cuitsOcupados, Nodo nodoFiltro, PuestoVentaThin filtroPuestoVenta) throws ValidationException;

	@Transactional(propagation=Propagation.SUPPORTS)
	public List<PuestoVentaThin> getPuestosVentaActivos(String codigoFactory, Nodo nodoFiltro);

	@Transactional(propagation=Propagation.SUPPORTS)
	public List<PuestoVentaThin> getPuestoVentaLibres(Nodo nodo);

    /**
     * Unlike getPuestoVentaLibres, this declares no transaction setting here.
     */
    List<PuestoVentaThin> findPuestosLibre(Nodo nodo, Collection<String> cuits);
	
	@Transactional(propagation=Propagation.SUPPORTS)
	public List<EntidadThin> getCentrosEmisionHabilitados(String codigo);
	public EntidadThin getCentroEmisionByCodigoMasCercano(String codigoPostal, String cuit);
	
	/**
	 * REQUIRES_NEW commits or rolls back this assignment independently of any caller transaction.
	 */
	@Transactional(propagation=Propagation.REQUIRES_NEW)
	public boolean setPuestoVenta(SegUsuario segUsuario, PuestoVentaThin puestoVenta, String nombreAmbiente,String cyfs, Hashtable<String, List<String>> permisosGN) ;

	/**
	 * REQUIRED joins a caller's transaction or starts one, while getLastValidationSequence
	 * declares no setting.
	 */
	@Transactional(propagation=Propagation.REQUIRED)
	public Integer getNextValidationSequence();
	public Integer getLastValidationSequence();

	public void setPuestoVentaLogueado(PuestoVentaThin puestoVenta);
}
