package com.brinovik.ftpos.commons.consultaHistoricoMovimientos;

import com.brinovik.ftweb.gestion.producto.modelo.ProductoBase;
import com.brinovik.ftweb.ws.model.InterconsultaStockResponseWS;

import java.util.Collection;
import java.util.List;

/**
 * Manager para usar y actualizar las consultas de Stock Pendiente por WS
 */
public interface IConsultaHistoricoMovimientosWsManager {

	/**
	 * Queries pending stock of the given products for idNodo, restricted to the nodes in
	 * listarNodos. The result may be null.
	 */
	public InterconsultaStockResponseWS consultaStockPendiente(Long idNodo, Collection<? extends ProductoBase> productos, List<Long> listarNodos);

}
