package com.brinovik.ftpos.commons.consultaStockPendiente;

import com.brinovik.ftweb.gestion.producto.modelo.ProductoBase;
import com.brinovik.ftweb.ws.model.InterconsultaStockResponseWS;

import java.util.Collection;
import java.util.List;

/**
 * Manager para usar y actualizar las consultas de Stock Pendiente por WS
 */
public interface IConsultaStockPendienteWsManager {

	/**
	 * Queries pending stock of the given products for idNodo, limited to the nodes in listarNodos.
	 * The result may be null.
	 */
	public InterconsultaStockResponseWS consultaStockPendiente(Long idNodo, Collection<? extends ProductoBase> productos, List<Long> listarNodos);

}
