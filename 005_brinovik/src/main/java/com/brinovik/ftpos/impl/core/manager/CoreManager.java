/*
 * Holds the managers that make up the point-of-sale core and hands them out through getters, so
 * callers needing several managers reach them through one object. Fields are filled by bean-style
 * setters. itemValorManager is also marked for field injection. Nothing checks that a manager was
 * set, so the getter for an unwired manager returns null. The only behaviour beyond access is
 * fillSituacionIIBBparaNodo, which asks the node manager to fill commercial entity data for an
 * operation's creation node.
 */
package com.brinovik.ftpos.impl.core.manager;

import com.brinovik.ftpos.circuitoEstados.manager.ICircuitoEstadoManager;
import com.brinovik.ftpos.conceptos.manager.IConceptoManager;
import com.brinovik.ftpos.core.manager.ICoreManager;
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

import org.springframework.beans.factory.annotation.Autowired;

public class CoreManager implements ICoreManager {
    /**
     * Each manager field stays null until it is wired. The class keeps no other state.
     */
    private IOperacionManager operacionManager;
    private IValorManager valorManager;
    private IConceptoManager conceptoManager;
    private ITipoBasicNodoManager<EstadoValor> estadoValorManager;
    /**
     * This field can be set both by autowiring and by its setter, and whichever assignment runs
     * last decides the instance held.
     */
    @Autowired
    private IItemValorManager<ItemValor> itemValorManager;
    private IOperacionValorManager operacionValorManager;
    /**
     * Exposed by its getter and also used by fillSituacionIIBBparaNodo, so it must be set before
     * that method is called or the call throws NullPointerException.
     */
    private INodoManager nodoManager;

    private ICircuitoEstadoManager circuitoEstadoManager;
    private IFiltroPorNodoManager filtroPorNodoManager;
    private IEntidadManager<Cliente, EntidadRelacion> clienteManager;
    private IGenericEntidadManager genericEntidadManager;
    private IRetencionPercepcionManager retencionPercepcionManager;

    /**
     * Getters return the stored reference as is, with no lazy creation or fallback.
     */
    @Override
    public IOperacionManager getOperacionManager() {
        return operacionManager;
    }

    public void setOperacionManager(IOperacionManager operacionManager) {
        this.operacionManager = operacionManager;
    }

    @Override
    public IValorManager getValorManager() {
        return valorManager;
    }

    public void setValorManager(IValorManager valorManager) {
        this.valorManager = valorManager;
    }

    @Override
    public INodoManager getNodoManager() {
        return nodoManager;
    }

    public void setNodoManager(INodoManager nodoManager) {
        this.nodoManager = nodoManager;
    }

    public void setConceptoManager(IConceptoManager conceptoManager) {
        this.conceptoManager = conceptoManager;
    }

    @Override
    public IConceptoManager getConceptoManager() {
        return conceptoManager;
    }

    public void setEstadoValorManager(ITipoBasicNodoManager<EstadoValor> estadoValorManager) {
        this.estadoValorManager = estadoValorManager;
    }

    @Override
    public ITipoBasicNodoManager<EstadoValor> getEstadoValorManager() {
        return this.estadoValorManager;
    }

    public void setItemValorManager(IItemValorManager<ItemValor> itemValorManager) {
        this.itemValorManager = itemValorManager;
    }

    @Override
    public IItemValorManager<ItemValor> getItemValorManager() {
        return itemValorManager;
    }

    public void setCircuitoEstadoManager(ICircuitoEstadoManager circuitoEstadoManager) {
        this.circuitoEstadoManager = circuitoEstadoManager;
    }

    /**
     * @return the circuitoEstadoManager
     */
    @Override
    public ICircuitoEstadoManager getCircuitoEstadoManager() {
        return circuitoEstadoManager;
    }

    public void setOperacionValorManager(IOperacionValorManager operacionValorManager) {
        this.operacionValorManager = operacionValorManager;
    }

    /**
     * @return the operacionValorManager
     */
    @Override
    public IOperacionValorManager getOperacionValorManager() {
        return operacionValorManager;
    }

    /**
     * @return the filtroPorNodoManager
     */
    @Override
    public IFiltroPorNodoManager getFiltroPorNodoManager() {
        return filtroPorNodoManager;
    }

    /**
     * @param filtroPorNodoManager
     *            the filtroPorNodoManager to set
     */
    public void setFiltroPorNodoManager(IFiltroPorNodoManager filtroPorNodoManager) {
        this.filtroPorNodoManager = filtroPorNodoManager;
    }

    /**
     * Typed to Cliente entities with EntidadRelacion relations, unlike the untyped generic entity
     * manager returned below.
     */
    @Override
    public IEntidadManager<Cliente, EntidadRelacion> getClienteManager() {
        return clienteManager;
    }

    public void setClienteManager(IEntidadManager<Cliente, EntidadRelacion> clienteManager) {
        this.clienteManager = clienteManager;
    }

    @Override
    public IGenericEntidadManager getGenericEntidadManager() {
        return genericEntidadManager;
    }

    public void setGenericEntidadManager(IGenericEntidadManager genericEntidadManager) {
        this.genericEntidadManager = genericEntidadManager;
    }

    /**
     * @return the retencionPercepcionManager
     */
    @Override
    public IRetencionPercepcionManager getRetencionPercepcionManager() {
        return retencionPercepcionManager;
    }

    /**
     * @param retencionPercepcionManager
     *            the retencionPercepcionManager to set
     */
    @Override
    public void setRetencionPercepcionManager(IRetencionPercepcionManager retencionPercepcionManager) {
        // Unlike the other setters, this one overrides an interface method, so callers holding
        // only ICoreManager can set this manager.
        this.retencionPercepcionManager = retencionPercepcionManager;
    }

    @Override
    public void fillSituacionIIBBparaNodo(Operacion operacion) {
        // Passes the operation's creation node and three false flags to the node manager and
        // returns nothing; any filling happens on that node inside nodoManager. A null operation
        // throws NullPointerException.
        nodoManager.fillNodoEntidadComercial(operacion.getNodoCreacion(), false, false, false);
    }

}
