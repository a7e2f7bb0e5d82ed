/*
 * Builds the chain of stock changes caused by withdrawing a quantity of a product. A parent
 * product is drawn on when the remaining stock would fall below the minimum. Each level records
 * its withdrawal and current stock, and adds a replenishment entry when the parent is used. It
 * then recurses into the parent with the number of parent units consumed, so the list runs from
 * child to parents. generateStockRotationChain starts the recursion on an empty list that every
 * level appends to.
 */
package com.brinovik.ftpos.impl.stock.manager;

import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.ftpos.gestion.grupo.modelo.Grupo;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.stock.manager.IStockManager;
import com.brinovik.ftpos.stock.manager.IStockModifications;
import com.brinovik.ftpos.valor.manager.IValorManager;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.producto.IProductoManager;
import com.brinovik.ftweb.gestion.producto.modelo.NodoPorProducto;
import com.brinovik.ftweb.gestion.producto.modelo.NodoPorProductoReposicion;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

public class StockRotatorHelper {
	@Autowired
	private IValorManager valorManager;
	@Autowired
	private IStockManager stockManager;


	/**
	 * A zero or negative withdrawal yields an empty list.
	 */
	public List<IStockModifications> generateStockRotationChain(final Producto producto, final BigDecimal cantidadRestada,
			final Nodo nodoCreacion) {
		List<IStockModifications> res = new LinkedList<IStockModifications>();
		stockModificationsChainRecursion(res, producto, cantidadRestada, nodoCreacion);
		return res;
	}
	
	
	private BigDecimal stockModificationsChainRecursion(List<IStockModifications> rotations, Producto producto,
			BigDecimal cantidad, Nodo nodo) {
		IProductoManager<Producto, Grupo> pM= valorManager.getItemValorManager().getProductoManager();
		// This call runs before the replenishment settings and stock node are read from the
		// product on the next lines.
		pM.fillPoliticaReposicionYProvForzado(producto, nodo);
		NodoPorProductoReposicion nxprReponePorPadre = producto.getNodoPorProdReposMasCercanoReponePorPadre();
		NodoPorProducto nodoPorProd= producto.getNodoPorProductoStock();
		BigDecimal reposicion= BigDecimal.ZERO;
		// A non-positive quantity ends the branch without adding an entry. This also stops the
		// recursion when the parent decrement is zero.
		if (!BigDecimalUtils.biggerThan(cantidad, BigDecimal.ZERO)) {
			return reposicion;
		}
		// initialize stock modifications
		IStockModifications sm= new StockModifications(producto);
		// The withdrawal is stored negated so that total() gives stock minus withdrawal. For
		// example, stock 3 and withdrawal 5 give a total of -2.
		sm.put("retiro", cantidad.negate());
		// stock actual
		BigDecimal stock= producto.getStockActual();
		sm.put("stock", stock);
		// The entry is added before the parent checks, so every positive withdrawal appears in the
		// chain even when no replenishment follows.
		rotations.add(sm);
		// si el producto no puede reponer stock con sus padres, retornar y no continuar el retiro
		if (nodoPorProd == null || nxprReponePorPadre == null || nxprReponePorPadre.getProductoPadre() == null) {
			return reposicion;
		}
		// A zero or negative fraction stops the process here. With a zero fraction, the loop in
		// calcularCantidadDeProductosPadresADescontar would never reach its exit condition.
		if (BigDecimalUtils.lowerOrEquals(nxprReponePorPadre.getFraccion(), BigDecimal.ZERO)) {
			return reposicion;
		}
		// politica reposicion
		NodoPorProductoReposicion nodoPorProdPolitica = producto.getNodoPorProdReposMasCercanoPoliticaReposicion();
		// With no policy or no minimum, the threshold is 0.
		BigDecimal stockMinimo= BigDecimal.ZERO;
		if (nodoPorProdPolitica != null && nodoPorProdPolitica.getStockMinimo() != null) {
			stockMinimo= nodoPorProdPolitica.getStockMinimo();
		}
		// condición de modificación del padre
		// si el stock resultante queda por debajo del stock mínimo, reponer desde el padre
		if (BigDecimalUtils.lowerThan(sm.total(), stockMinimo)) {
			// obtener stock del padre
			Producto productoPadre = (Producto) nxprReponePorPadre.getProductoPadre();
			List<Producto> productos = Arrays.asList(productoPadre);
			// The parent is wrapped in a list so fillStockProductos loads its current stock before
			// the cap below reads it.
			stockManager.fillStockProductos(productos, nodo, false);
			// calcular la cantidad de productos padres a descontar
			BigDecimal disminucionAlPadre = calcularCantidadDeProductosPadresADescontar(cantidad,
					nxprReponePorPadre.getFraccion(), stock, stockMinimo);
			// limitar al stock disponible del padre
			try {
				// The parent units are capped by the parent's stock. Any exception here is
				// ignored, which leaves the uncapped value.
				if(nxprReponePorPadre.getProductoPadre()!=null &&nxprReponePorPadre.getProductoPadre().getStockActual()!=null) {
					BigDecimal stockPadre= nxprReponePorPadre.getProductoPadre().getStockActual();
					disminucionAlPadre= BigDecimalUtils.min(disminucionAlPadre, stockPadre);
				}
			} catch (Exception e) {
				// nada
			}
			// reposicion para el producto
			reposicion = disminucionAlPadre.multiply(nxprReponePorPadre.getFraccion());
			// Replenishment is parent units times fraction. Withdrawing 5 from stock 3 with
			// minimum 0 and fraction 2 takes 1 parent unit, giving 2 and a chain total of
			// -5+3+2=0.
			sm.put("reposicion", reposicion);
			// The recursion withdraws the parent units from the parent; its return value is not
			// used.
			stockModificationsChainRecursion(rotations, productoPadre, disminucionAlPadre, nodo);
		}
		// done
		return reposicion;
	}

	/**
	 * Counts the whole parent units needed so that stock plus units times fraction, minus the
	 * minimum, reaches the needed amount. With needed 5, stock 1, minimum 2 and fraction 3, the
	 * loop goes -1, then 2, then 5 and returns 2.
	 */
	private BigDecimal calcularCantidadDeProductosPadresADescontar(BigDecimal necesario, BigDecimal fraccion,
			BigDecimal cantidadStock,
			BigDecimal stockMinimo) {
		BigDecimal cantidadPadre = BigDecimal.ZERO;

		// Null stock or minimum is treated as zero.
		if (cantidadStock == null) {
			cantidadStock = BigDecimal.ZERO;
		}

		if (stockMinimo == null) {
			stockMinimo = BigDecimal.ZERO;
		}

		while (BigDecimalUtils.lowerThan(cantidadStock.subtract(stockMinimo), necesario)) {
			cantidadStock = cantidadStock.add(fraccion);
			cantidadPadre = cantidadPadre.add(BigDecimal.ONE);
		}
		return cantidadPadre;
	}

}
