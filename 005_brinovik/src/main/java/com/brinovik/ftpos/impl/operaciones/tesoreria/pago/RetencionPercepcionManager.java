package com.brinovik.ftpos.impl.operaciones.tesoreria.pago;

import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.operaciones.tesoreria.pago.manager.IRetencionPercepcionManager;
import com.brinovik.ftpos.parametro.Parametro;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftpos.web.service.client.impl.ConsultaAlicuotaArbaWebServiceClientImpl;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadComercial;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.modelo.Direccion;
import com.brinovik.ftweb.operaciones.tesoreria.pago.IRetencionDAO;
import com.brinovik.ftweb.operaciones.tesoreria.pago.RetencionDAOHelper;
import com.brinovik.ftweb.operaciones.tesoreria.pago.RetencionManagerBase;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Implementación de manager de retenciones tributarias
 */
public class RetencionPercepcionManager extends RetencionManagerBase
        implements IRetencionPercepcionManager {

    /**
     * Usa el manager de parámetros y el web service client de ARBA para el cálculo de las retenciones.
     */
    protected RetencionPercepcionManager() {
        // The base class computes retenciones from the parameter manager and the ARBA rate client
        // passed here.
        super(Parametro.getManagerInstance(), 
                ConsultaAlicuotaArbaWebServiceClientImpl.getInstance());
    }

    public IRetencionDAO getDao() {
        return dao;
    }
    
    /**
     * Recibe una operación con la operación creadora y el comprobante
     * de la operación <code>operacion</code> y calcula la jurisdicción determinada como correcta
     * para la entidad indicada y se la pasa al método para que informe si debe 
     * aplicarse retención de IIBB
     * 
     * @param operacion operación que está siendo utilizada para el cálculo
     */
    public boolean aplicaRetencionIIBB(Operacion operacion) {
        Nodo vendedor = operacion.getNodoCreacion();
        Valor comprobante = operacion.getComprobante();
        
        // The entity may be null. Then no addresses and a null proveedor are passed on, so the
        // helper and the overload both get null.
        EntidadComercial proveedor = (EntidadComercial)comprobante.getEntidadHeavy();
        Collection<Direccion> direccionesProveedor = (proveedor != null)?proveedor.getDirecciones(): null;
        
        // The jurisdiction depends on the load mode of the operation type, the seller node and the
        // supplier addresses, so it is worked out per operation.
        Integer jurisdiccionParaIIBB = RetencionDAOHelper
                .obtenerJurisdiccionParaIIBB(operacion.getTipoOperacion().getModoCarga(), vendedor, 
                        direccionesProveedor);
        
        // The emission date of the comprobante is the date the IIBB retention check is made for.
        return aplicaRetencionIIBB(vendedor, proveedor, operacion.getComprobante().getFechaEmision(), 
                jurisdiccionParaIIBB);
    }

	/**
	 * Para ventas, los parametros solo pueden ser del nodo vendedor (del centro de emision) 
	 */
	@Override
	public List<Long> findIdsNodosParaRetenciones(Nodo nodoVendedor) {
		// Only the seller node is returned, not its parents, so retention parameters from ancestor
		// nodes are never used for sales. The list is immutable.
		return Collections.singletonList(nodoVendedor.getId());
	}
}
