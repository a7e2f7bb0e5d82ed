/*
 * Queries the session node's suggested and deferred orders as generic Valor entities. The two
 * simple queries build property maps for the inherited find. Suggested orders are also restricted
 * to the INGRESADO state, while deferred orders are filtered by value type and node only. The
 * item-initializing query and the patch go through the values DAO, and the query fills each order
 * item's origin relation afterwards. Every query is scoped to the node returned by getNodoSesion,
 * so coreManager must be injected first.
 */
package com.brinovik.ftpos.impl.compras.manager;

import com.brinovik.ftpos.compras.manager.IPedidoSugeridoManager;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.valor.dao.IValoresDAO;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftpos.valores.tipoValor.modelo.TipoValor;
import com.brinovik.ftweb.circuitosestado.modelo.EstadoValor;
import com.brinovik.ftweb.domain.manager.SimpleManager;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;

public class PedidoSugeridoManager extends SimpleManager<Valor> implements IPedidoSugeridoManager {

	private ICoreManager coreManager;
	
	/**
	 * The DAO can be autowired by Spring or supplied through setValorDAO.
	 */
	@Autowired
	private IValoresDAO valorDAO;

	public ICoreManager getCoreManager() {
		return coreManager;
	}

	public void setCoreManager(ICoreManager coreManager) {
		this.coreManager = coreManager;
	}
	
	public void setValorDAO(IValoresDAO valoresDAO) {
		valorDAO = valoresDAO;
	}

	public PedidoSugeridoManager() {
		super(Valor.class);
	}

	@Override
	public List<Valor> getPedidoSugerido() {
		logger.debug("getPedidoSugerido()");
		Map<String, Object> m = new HashMap<String, Object>();
		m.put("tipoValor.id", TipoValor.ID_PEDIDO_SUGERIDO);
		m.put("estado.id", EstadoValor.INGRESADO);
		m.put("nodoCreacion", getNodoSesion());
		return find(m);
	}

	/**
	 * Every query in this class uses this node as its scope.
	 */
	protected Nodo getNodoSesion() {
		return getCoreManager().getNodoManager().getNodoSesion();
	}

	@Override
	public List<Valor> getPedidosSugeridosInicializandoItems() {
		logger.debug("getPedidoSugeridoConItems()");
        // The DAO loads the orders together with their items. Each item list then has its origin
        // relations filled through the item manager.
        List<Valor> pedidosSugeridos = valorDAO.getPedidosSugeridosInicializandoItems(getNodoSesion());
        for (Valor ps : pedidosSugeridos) {
			getCoreManager().getItemValorManager().fillItemsValorRelacionOrigen(ps.getItemsValor());
		}
		return pedidosSugeridos;
	}

	@Override
	public List<Valor> getPedidoDiferido() {
		logger.debug("getPedidoDiferido()");
		Map<String, Object> m = new HashMap<String, Object>();
		m.put("tipoValor.id", TipoValor.ID_PEDIDO_DIFERIDO);
		m.put("nodoCreacion", getNodoSesion());
		return find(m);
	}
	
	@Override
    public void parcharPedidoSugerido() {
        logger.info("PARCHANDO PEDIDO SUGERIDO");
        // The patch applies to the session node only.
        valorDAO.parchandoAPleno(getNodoSesion());
    }

}
