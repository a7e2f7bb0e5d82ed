package com.brinovik.ftpos.stock.dao;

import com.brinovik.common.dao.BaseMutableDAO;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.producto.modelo.ProductoBase;
import com.brinovik.ftweb.stock.modelo.MovimientoStock;
import com.brinovik.seguridadHiber.model.SegUsuario;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface IStockDAO extends BaseMutableDAO<Long, MovimientoStock> {

	public Class<MovimientoStock> getPersistentClass();
	
	@Deprecated
	public List<MovimientoStock> getUltimoMovimientoActual(Nodo nodo, ProductoBase producto,
			List<Short> depositos);

	/**
	 * The map is keyed by product id. It is empty when no products are given or no current
	 * movement matches.
	 */
	public Map<Long, List<MovimientoStock>> getUltimoMovimientoActual(Nodo nodo, List<ProductoBase> productos,
			List<Short> depositos);

	public Long countProductosConStock(Nodo nodo);
	
	/**
	 * Returns how many NodoPorProducto rows were changed, not how many movements were deleted.
	 */
	public Integer stockCeroMasivo(Nodo nodo, SegUsuario usuario);

	/**
	 *
	 * @param productIds Ids de los productos
	 * @param node       Nodo desde el cual se solicita el stock reservado
	 * @param incluirPresupuestos Indica si se deben incluir las reservas de productos
	 *                            hechas mediante presupuestos
	 * @return Lista de ProductStockResult con el stock reservado para cada producto.
	 */
	List<ProductStockResult> computeReservedStock(Collection<Long> productIds, Nodo node, boolean incluirPresupuestos);

	/**
	 * @return Lista de ProductStockResult con Producto y stock.
	 *         El stock consiste en la suma del stock de los pedidos activos.
	 */
	List<ProductStockResult> computeStockActive(Collection<Long> productIds, Nodo node);

	/**
	 * @return Lista de ProductStockResult con Producto y stock.
	 *         El stock consiste en la suma del stock de los pedidos pendientes de recibir.
	 */
	List<ProductStockResult> computeStockPending(Collection<Long> productIds, Nodo node);

	/**
	 * @param operacion   nullable
	 * @param itemValor   nullable
	 * @param costo       nullable
	 * @param precioVenta nullable
	 */
	public Long ajustarStock(Nodo nodo, ProductoBase producto, Short deposito, BigDecimal ajusteStock,
                             SegUsuario usuario, Operacion operacion, ItemValor itemValor,
                             BigDecimal costo, BigDecimal precioVenta);

    /**
     * Instances are filled by Transformers.aliasToBean from native queries whose columns are
     * aliased "productId" and "totalStock". Those aliases must keep matching these property names.
     */
    class ProductStockResult {
		Long productId;
		BigDecimal totalStock;

		public Long getProductId() {
			return productId;
		}

		/**
		 * Takes BigInteger because that is how the native query returns the product column. It is
		 * stored as a long, so a null id would throw here.
		 */
		protected void setProductId(BigInteger productId) {
			this.productId = productId.longValue();
		}

		public BigDecimal getTotalStock() {
			return totalStock;
		}

		protected void setTotalStock(BigDecimal totalStock) {
			this.totalStock = totalStock;
		}
	}
}
