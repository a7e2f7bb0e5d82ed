/*
 * Lists the supplier orders that are ready for invoice entry at the session node, meaning orders
 * in either of the two received states. It needs the injected core manager for the type, state and
 * node lookups.
 */
package com.brinovik.ftpos.impl.compras.manager;

import com.brinovik.ftpos.compras.manager.IIngresoDeFacturasManager;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.entidad.manager.ITalonarioManager;
import com.brinovik.ftpos.valores.comprobante.modelo.Pedido;
import com.brinovik.ftpos.valores.tipoValor.modelo.TipoValor;
import com.brinovik.ftweb.circuitosestado.modelo.EstadoValor;
import com.brinovik.ftweb.domain.manager.SimpleManager;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class IngresoDeFacturasManager extends SimpleManager<Pedido> implements IIngresoDeFacturasManager {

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

	public IngresoDeFacturasManager() {
		super(Pedido.class);
	}

	/**
	 * Loads the supplier-order value type and the two state entities by their ids. It then filters
	 * on the type, the state list and the session node as creation node, and sorts by "id" with
	 * the find flag false.
	 */
	@Override
	public List<Pedido> getPedidoIngreso() {
		TipoValor tvPedido = coreManager.getValorManager().getTipoValorManager().findById(TipoValor.ID_PEDIDO_A_PROVEEDOR);
		List<Long> idsEstados = Arrays.asList(EstadoValor.RECIBIDO_PMENTE, EstadoValor.RECIBIDO_SIN_FACTURA);
		List<EstadoValor> estados = coreManager.getEstadoValorManager().findByIds(idsEstados);
		// The state filter is a list of EstadoValor entities, so both states are passed to find as
		// one value.
		Map<String, Object> m = map("tipoValor", tvPedido, "estado", estados, "nodoCreacion", getCoreManager().getNodoManager().getNodoSesion());
		return find(m, "id", false);
	}
}
