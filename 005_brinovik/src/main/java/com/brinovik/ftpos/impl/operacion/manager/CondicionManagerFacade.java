/*
 * Gives condition-evaluation code one entry point that hands each lookup to an injected manager:
 * nodes, operations, values or entities. The four managers come from Spring `@Autowired` or from
 * the setters. No method checks them for null, so they must be set before any call. The three
 * `getAndInitialize*` methods share one pattern: read an `Entidad` from the `Valor`, deeply
 * initialize it through `valorManager`, and make sure the `Valor` ends up holding the initialized
 * instance.
 */
package com.brinovik.ftpos.impl.operacion.manager;

import com.brinovik.ftpos.entidad.manager.IGenericEntidadManager;
import com.brinovik.ftpos.gestion.entidad.obraSocial.modelo.Mandataria;
import com.brinovik.ftpos.operacion.manager.IOperacionManager;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.operaciones.modelo.OperacionValor;
import com.brinovik.ftpos.valor.manager.IValorManager;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftweb.condicion.ICondicionManagerFacade;
import com.brinovik.ftweb.domain.gestion.INodoManager;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.entidad.obraSocial.modelo.ObraSocial;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

public class CondicionManagerFacade implements
	ICondicionManagerFacade<Valor, Operacion, OperacionValor, Mandataria>
{
    /**
     * manager
     */
    @Autowired
    private INodoManager nodoManager;

    @Autowired
    private IOperacionManager operacionManager;

    @Autowired
    private IValorManager valorManager;

    @Autowired
    private IGenericEntidadManager genericEntidadManager;

    /**
     * @param nodoManager
     * the nodoManager to set
     */
    public void setNodoManager(
	final INodoManager nodoManager)
    {
	this.nodoManager = nodoManager;

    }

    /**
     * @param operacionManager
     * the operacionManager to set
     */
    public void setOperacionManager(
	final IOperacionManager operacionManager)
    {
	this.operacionManager = operacionManager;
    }

    /**
     * @param valorManager
     * the valorManager to set
     */
    public void setValorManager(
	final IValorManager valorManager)
    {
	this.valorManager = valorManager;
    }

    /**
     * @param genericEntidadManager
     * the genericEntidadManager to set
     */
    public void setGenericEntidadManager(
	IGenericEntidadManager genericEntidadManager)
    {
	this.genericEntidadManager = genericEntidadManager;
    }

    public List<Nodo> getParentNodes(
	Nodo nodo)
    {
	return nodoManager.getParentNodes(nodo);
    }

    @Override
    public OperacionValor getFormaDePagoEfectivo(
	Operacion operacion)
    {
	return operacionManager.getFormaDePagoEfectivo(operacion);
    }

    @Override
    public Entidad getAndInitializeEntidadHeavy(
	Valor valor)
    {
	// The primary entity goes through evict, then merge, then `initializeAll`, in that order. The
	// local reference is reassigned after each call that returns an entity, so the last instance
	// returned is the one that is used.
	Entidad entidad = valor.getEntidadHeavy();
	// With no primary entity, this returns null and calls no manager.
	if (entidad != null)
	{
	    // Hay que sacarla de la session
	    valorManager.evict(entidad);
	    // En la session actual
	    entidad = valorManager.merge(entidad);
	    // Hacer inicializacion profunda
	    entidad = valorManager.initializeAll(entidad);
	    // Si cambio la instancia de la entidad asignarle la nueva instancia
	    // al valor
	    if (valor.getEntidadHeavy() != entidad)
	    {
		valor.setEntidadHeavy(entidad);
	    }
	}
	return entidad;
    }

    @Override
    public Entidad getAndInitializeEntidadSecundariaHeavy(
	Valor valor)
    {
	// The secondary entity skips evict and merge and only gets `initializeAll`. The result is
	// written back even when it is the same instance.
	Entidad entidad = valor.getEntidadSecundariaHeavy();
	if (entidad != null)
	{
	    // Hace inicializacion profunda
	    entidad = valorManager.initializeAll(entidad);
	    valor.setEntidadSecundariaHeavy(entidad);
	}
	return entidad;
    }

    @Override
    public Entidad getAndInitializeEntidadTerciariaHeavy(
	Valor valor)
    {
	// This follows the same path as the secondary entity: it returns null when absent, otherwise
	// it initializes the entity and stores the result back.
	Entidad entidad = valor.getEntidadTerciariaHeavy();
	if (entidad != null)
	{
	    // Hace inicializacion profunda
	    entidad = valorManager.initializeAll(entidad);
	    valor.setEntidadTerciariaHeavy(entidad);
	}
	return entidad;
    }

    @Override
    public Mandataria getMandataria(
	ObraSocial obraSocial)
    {
	return genericEntidadManager.getMandataria(obraSocial);
    }

}
