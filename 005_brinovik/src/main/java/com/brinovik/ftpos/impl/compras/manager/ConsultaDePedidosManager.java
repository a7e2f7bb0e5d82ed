/*
 * Serves read-only queries for orders placed with suppliers, limited to the node of the current
 * session. It reaches the session node through the injected core manager, and uses either the
 * inherited generic find or a cast to the values DAO for the multi-filter query. The core manager
 * must be set before either query runs, because both read the session node from it.
 */
package com.brinovik.ftpos.impl.compras.manager;

import com.brinovik.ftpos.compras.manager.IConsultaDePedidosManager;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.entidad.manager.ITalonarioManager;
import com.brinovik.ftpos.valor.dao.IValoresDAO;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftpos.valores.tipoValor.modelo.TipoValor;
import com.brinovik.ftweb.circuitosestado.modelo.EstadoValor;
import com.brinovik.ftweb.domain.manager.SimpleManager;
import com.brinovik.ftweb.valores.comprobante.modelo.TipoTransmision;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class ConsultaDePedidosManager extends SimpleManager<Valor> implements IConsultaDePedidosManager {

	/**
	 * Injected through its setter and read by both queries to get the session node.
	 */
	private ICoreManager coreManager;
	private ITalonarioManager talonarioManager;

	public ICoreManager getCoreManager() {
		return coreManager;
	}

	public void setCoreManager(ICoreManager coreManager) {
		this.coreManager = coreManager;
	}

	public ITalonarioManager getTalonarioManager() {
		return talonarioManager;
	}

	public void setTalonarioManager(ITalonarioManager talonarioManager) {
		this.talonarioManager = talonarioManager;
	}

	public ConsultaDePedidosManager() {
		super(Valor.class);
	}

	
	/**
	 * Filters on the supplier-order value type and on the session node as creation node, then
	 * orders by "id" with the find flag false. The rows are copied into a new ArrayList, so the
	 * caller gets a list it can change.
	 */
	@Override
	public List<Valor> getPedidos() {
		List<Valor> valores = new ArrayList<Valor>();
		Map<String, Object> m = map("tipoValor.id", TipoValor.ID_PEDIDO_A_PROVEEDOR, "nodoCreacion", getCoreManager().getNodoManager().getNodoSesion());
		valores.addAll(find(m, "id", false));
		return valores;
	}


	@Override
	public List<Valor> getPedidosWithThisFilters(List<Long> proveedores, List<Long> productos, EstadoValor estado, TipoTransmision tipoTransmision, Date fechaGeneracionD, Date fechaGeneracionH, Date fechaTransmisionD,
			Date fechaTransmisionH, Date fechaRecepcionD, Date fechaRecepcionH, Date fechaFacturaD, Date fechaFacturaH, Integer lineasD, Integer lineasH, Integer unidadesD, Integer unidadesH,
			Integer importeDesde, Integer importeHasta, String codigoExterno) {
		// The DAO takes tipoTransmision before estado, which is the reverse of this method's
		// parameter order. The session node is added as the first argument ahead of all the
		// caller's filters.
		return ((IValoresDAO)getDao()).findConsultaMultiplePedidos(coreManager.getNodoManager().getNodoSesion(), proveedores, productos, tipoTransmision, estado, 
				fechaGeneracionD, fechaGeneracionH, fechaTransmisionD, fechaTransmisionH, fechaRecepcionD, fechaRecepcionH,
				fechaFacturaD, fechaFacturaH, lineasD, lineasH, unidadesD, unidadesH,
				importeDesde, importeHasta, codigoExterno);
	}
	

}
