package com.brinovik.ftpos.impl.stock.manager;

import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.stock.manager.IStockModifications;
import com.brinovik.ftweb.gestion.producto.modelo.ProductoBase;

import java.math.BigDecimal;
import java.util.HashMap;

/**
 * Implementación privada de interfaz IStockModifications, usada en encadenamiento de rotación de stock para un ítem.
 */
class StockModifications implements IStockModifications {

	public Producto prod;
	public HashMap<String, BigDecimal> movements;
	
	
	/**
	 * Instancia empty. Los movimientos se guardan en com.brinovik.ftpos.impl.stock.manager.StockModifications#movements
	 * @param prod
	 */
	StockModifications(Producto prod) {
		this.prod= prod;
		movements= new HashMap<String, BigDecimal>();
	}
	

	/* (non-Javadoc)
	 * @see com.brinovik.ftpos.stock.manager.IStockModifications#total()
	 */
	@Override
	public BigDecimal total() {
		// Sums every stored movement: the negative "retiro", the current "stock" and any
		// "reposicion", so the result is the stock left after the withdrawal and any
		// replenishment.
		return BigDecimalUtils.sum(movements.values());
	}

	
	@Override
	public IStockModifications put(String key, BigDecimal m) {
		// An existing key has its amount replaced, not added to. Returns this so calls can be
		// chained.
		movements.put(key, m);
		return this;
	}

	
	@Override
	public BigDecimal get(String key) {
		return movements.get(key);
	}

	
	@Override
	public ProductoBase getProducto() {
		return prod;
	}
	
	
	@Override
	public String toString() {
		return new StringBuilder("{ ").append(prod.toString()).append(", ").append(movements.toString()).append("}").toString();
	}
}
