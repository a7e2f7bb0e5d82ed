package com.brinovik.ftpos.plugin.compras.controllers;

import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.parametro.Parametro;
import com.brinovik.ftpos.valores.comprobante.modelo.ItemValorRelacion;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftpos.valores.tipoValor.modelo.TipoValor;
import com.brinovik.ftweb.app.CommonDataProvider;
import com.brinovik.ftweb.circuitosestado.modelo.EstadoValor;
import com.brinovik.ftweb.gestion.compras.HelperListaPrecioProveedor;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.producto.modelo.NodoPorProducto;
import com.brinovik.ftweb.gestion.producto.modelo.NodoPorProductoReposicion;
import com.brinovik.ftweb.gestion.producto.modelo.ProductoBase;
import com.brinovik.ftweb.gestion.producto.modelo.reposicion.TipoReposicionEnum;
import com.brinovik.ftweb.gestion.producto.modelo.reposicion.TipoReposicionSugeridaProvider;
import com.brinovik.ftweb.gestion.producto.modelo.reposicion.sugerida.TipoReposicionSugerida;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class PedidoSugeridoHelper extends AbstractComprasHelper {

	private boolean eliminarSinReposicion = false;

	/**
	 * Folds itemRc into item: quantities are summed with null counted as zero, the suggestion is
	 * recomputed from the sums, and the totals are copied back so both items carry the same
	 * figures.
	 */
	private void unir(ItemValor item, ItemValor itemRc, Boolean usarStockPendiente) {
		item.setCantidadAPedir(item.getCantidadAPedir().add(itemRc.getCantidadAPedir()));
		item.setCantidadVendida(cantidadOZero(item.getCantidadVendida()).add(cantidadOZero(itemRc.getCantidadVendida())));
		item.setCantidadEnVale(cantidadOZero(item.getCantidadEnVale()).add(cantidadOZero(itemRc.getCantidadEnVale())));
		item.setCantidadEncargada(cantidadOZero(item.getCantidadEncargada()).add(cantidadOZero(itemRc.getCantidadEncargada())));
		item.setCantidadPorTransferencias(cantidadOZero(item.getCantidadPorTransferencias()).add(cantidadOZero(itemRc.getCantidadPorTransferencias())));
		item.setCantidadPorAjusteStockOReclamos(cantidadOZero(item.getCantidadPorAjusteStockOReclamos()).add(cantidadOZero(itemRc.getCantidadPorAjusteStockOReclamos())));
		
		// Runs after the sums so the replenishment rule sees the merged sold, voucher, ordered,
		// transfer and adjustment quantities.
		obtenerCantidadesPorCriterioReposicion(item, usarStockPendiente);

		itemRc.setCantidadAPedir(item.getCantidadAPedir());
		itemRc.setCantidadVendida(item.getCantidadVendida());
		itemRc.setCantidadEnVale((item.getCantidadEnVale() == null) ? BigDecimal.ZERO : item.getCantidadEnVale());
		itemRc.setCantidadEncargada(item.getCantidadEncargada());
		itemRc.setCantidadPorTransferencias(item.getCantidadPorTransferencias());
		itemRc.setCantidadPorAjusteStockOReclamos(item.getCantidadPorAjusteStockOReclamos());
		
		// The origin relations of item are also attached to itemRc, each given common data.
		for(ItemValorRelacion ivr: item.getItemsValorRelacionOrigen()) {
			ItemValorRelacion ivrNew = itemRc.addItemValorOrigen(
										ivr.getItemValorOrigen(), ivr.getCantidad(), ivr.getTipoRelacionItem());
			CommonDataProvider.getInstance().setCommonData(ivrNew);
		}
	}

	/**
	 * Items for the same product, in the same or in different suggested orders, are merged into
	 * the first one met; the others are removed.
	 */
	private void unirItemsMismoProducto(List<Valor> pedidosSugerido, Boolean usarStockPendiente) {
		// Shared by all orders, so an item already absorbed is never used as the one that absorbs
		// others.
		List<ItemValor> aBorrar = new ArrayList<ItemValor>();

		for(Valor ps: pedidosSugerido) {
			if (ps.getItemsValor().size() > 0) {
				for (ItemValor itemValor: ps.getItemsValor()) {
					if (!aBorrar.contains(itemValor)) {
						for (Valor psTemp: pedidosSugerido) {
							for (ItemValor itemValortmp: psTemp.getItemsValor())
								if (!itemValor.equals(itemValortmp) && itemValor.getProducto().equals(itemValortmp.getProducto())) {
									unir(itemValor, itemValortmp, usarStockPendiente);
									// A merged item counts as not edited and drops its shortage
									// carried from another order.
									itemValor.setEditado(false);
									itemValor.setCantidadPorFaltasEnOtroPedido(BigDecimal.ZERO);
									aBorrar.add(itemValortmp);
								}
						}
					}
				}
				// Receives the whole shared list, so absorbed items are removed from whichever
				// order holds them.
				ps.removeAllItemValor(aBorrar);
			}
		}
	}

	/**
	 * Elimina los productos que quedaron sin reposición
	 *
	 */
	private void eliminarItemsProductoSinReposicion(List<Valor> pedidosSugerido, Boolean usarStockPendiente) {
		for (Valor ps: pedidosSugerido) {
			if (ps.getItemsValor().size() > 0) {
				List<ItemValor> aBorrar = new ArrayList<ItemValor>();
				for (ItemValor itemValor: ps.getItemsValor()) {
					// Si no necesita ser reabastecido lo saca del pedido
					if (!BigDecimalUtils.positive(itemValor.getCantidadAPedir())) {
						// Items with no positive quantity to order are removed, except when stock
						// is not positive and the replenishment type is not
						// NO_SE_REPONEN_UNIDADES_VENDIDAS.
						boolean eliminar = true;
						
						try {
							if (!BigDecimalUtils.positive(itemValor.getProducto().getStockActual()) && !itemValor.getProducto().getNodoPorProdRepos().getTipoReposicion().equals(TipoReposicionEnum.NO_SE_REPONEN_UNIDADES_VENDIDAS)) {
								eliminar = false;
							}
						} catch (Exception e) {
							// si faltan datos de reposición del producto, el item se elimina
						}

						if (eliminar)
							aBorrar.add(itemValor);
					}
				}
				ps.removeAllItemValor(aBorrar);
			}
		}
	}

	private boolean eliminarSinReposicion(BigDecimal cantidad) {
		// Only true when the flag is set and the quantity is not positive.
		if (eliminarSinReposicion && !BigDecimalUtils.positive(cantidad)) { // Controla el criterio de filtro
			return true;
		}
		return false;
	}

	private BigDecimal cantidadOZero(BigDecimal n) {
		return n != null ? n : BigDecimal.ZERO;
	}

	private String obtNombreProducto(ProductoBase producto) {
		// Priority is short name, then external name, then name; an empty string comes back when
		// none is set or reading fails.
		String nombre = "";

		try {
			// Verifica si tiene nombre corto
			if (producto.getNombreCorto() != null)
				nombre = nombre.concat(producto.getNombreCorto());
			else
				// Verifica si tiene nombre externo
				if (producto.getNombreExterno() != null)
					nombre = nombre.concat(producto.getNombreExterno());
				else
					// Toma el nombre que viene por defecto
					if (producto.getNombre() != null)
						nombre = nombre.concat(producto.getNombre());
		}
		catch (Exception e) {
			// error al intentar obtener el nombre del producto
		}

		return nombre;
	}

	public BigDecimal checkNullBigDecimal(BigDecimal bd) {
		return (bd != null ? bd : BigDecimal.ZERO);
	}
	 
	public Valor crearValor(Producto producto, Entidad proveedor) {
		Valor pedidoSugerido = null;
		TipoValor tvPedidoSugerido = (TipoValor) getValorManager().getTipoValorManager().findById(TipoValor.ID_PEDIDO_SUGERIDO);
		pedidoSugerido = getValorManager().crearValor(tvPedidoSugerido);
		pedidoSugerido.setCodificacion("PEDIDO SUGERIDO");
		// The id is cleared after creation.
		pedidoSugerido.setId(null);
		pedidoSugerido.setEstado(new EstadoValor(EstadoValor.INGRESADO));

		CommonDataProvider.getInstance().setCommonData(pedidoSugerido);

		// Uses the product's favourite supplier, with the given supplier as the fallback.
		Entidad proveedorFavorito = HelperListaPrecioProveedor.getProveedorFavoritoOrElse(producto, getNodoSesion(), proveedor, false);
		getCoreManager().getGenericEntidadManager().setEntidadValor(pedidoSugerido, proveedorFavorito);
		getCoreManager().getConceptoManager().fillValoresConceptoFavoritos(pedidoSugerido);
		return pedidoSugerido;
	}

	private ItemValor crearNuevoItemValor(ItemValor item) {
		Valor pedidoSugerido = getValorManager().crearValor(TipoValor.ID_PEDIDO_SUGERIDO);
		pedidoSugerido.setCodificacion("PEDIDO SUGERIDO");
		ItemValor itemValor = getValorManager().addItemValor(pedidoSugerido);
		// Quantity is at least one: 0 becomes 1, 3 stays 3. item.getCantidad() must not be null.
		itemValor.setCantidad(BigDecimal.ONE.max(item.getCantidad()));
		itemValor.setProducto(item.getProducto());
		itemValor.setCantidadVendida(item.getCantidadVendida());
		itemValor.setCantidadEnVale((item.getCantidadEnVale() == null) ? BigDecimal.ZERO : item.getCantidadEnVale());
		itemValor.setCantidadEncargada(item.getCantidadEncargada());
		itemValor.setCantidadPorTransferencias(item.getCantidadPorTransferencias());
		itemValor.setCantidadPorAjusteStockOReclamos(item.getCantidadPorAjusteStockOReclamos());
		itemValor.setCantidadPorFaltasEnOtroPedido(item.getCantidadPorFaltasEnOtroPedido());
		itemValor.updateItemValorPedido();

		getCoreManager().getConceptoManager().fillValoresConceptoFavoritos(pedidoSugerido);
		Entidad proveedorFavorito = HelperListaPrecioProveedor.getProveedorFavorito(itemValor.getProducto(), getNodoSesion(), false);
		getCoreManager().getGenericEntidadManager().setEntidadValor(pedidoSugerido, proveedorFavorito);
		return itemValor;
	}

	private void procesarAnexos(ItemValor iv) {
	}

	private void obtenerCantidadesPorCriterioReposicion(ItemValor iv, Boolean usarStockPendiente) {
		Nodo nodoSession = getNodoSesion();
		Producto producto = iv.getProducto();
		// Pending stock is considered only when usarStockPendiente is true; a null Boolean fails
		// here when unboxed.
		NodoPorProducto nxp = usarStockPendiente ? producto.getNodoPorProductoStock() : null;
		NodoPorProductoReposicion nxprPoliticaReposicion = producto.getNodoPorProdReposMasCercanoPoliticaReposicion();
		NodoPorProductoReposicion nxpr = producto.getNodoPorProdRepos();
		Long tipoReposicionId = null;
		
		// The type comes from the nearest policy, else from the default parameter; with neither, a
		// null id goes to the provider.
		if (nxprPoliticaReposicion != null && nxprPoliticaReposicion.getTipoReposicion() != null) {
			tipoReposicionId = nxprPoliticaReposicion.getTipoReposicion().getId();

			if (logger.isDebugEnabled())
				logger.debug(new StringBuilder().append("------ ------ Tipo de Reposición: ").append(nxprPoliticaReposicion.getTipoReposicion().getDescripcion()).toString());
		}
		else {
			TipoReposicionEnum tipoReposPorDefecto = Parametro.getManagerInstance().getTipoReposicionDefecto();
			tipoReposicionId = tipoReposPorDefecto != null ? tipoReposPorDefecto.getId() : null;
			
			if (logger.isDebugEnabled())
				logger.debug(new StringBuilder().append("------ ------ Tipo de Reposición por Defecto: ").append(tipoReposPorDefecto != null ? tipoReposPorDefecto.getDescripcion() : "nulo").toString());
		}
		
		TipoReposicionSugerida reposicionSugerida = TipoReposicionSugeridaProvider.getReposicionSugerida(tipoReposicionId);
		
		// Stock must be filled for the visible deposits before the all-deposit total is read.
		getProductoManager().fillStock(producto, nodoSession, getProductoManager().getDepositoManager().findCodigosDepositosVisibles(nodoSession));
		BigDecimal stockTotal = producto.getStockActualTodosLosDepositos();

		if (logger.isDebugEnabled())
			logger.debug(new StringBuilder().append("------ ------ Stock total: ").append(stockTotal.toString()).toString());

		// Quantity and observation are computed from the same inputs, so the shown rule matches
		// the quantity.
		iv.setCantidad(reposicionSugerida.getCantidadSugerida(iv, stockTotal, nxp, nxprPoliticaReposicion, nxpr));
		iv.setObservacion(reposicionSugerida.getReglaCalculoCantidadSugerida(iv, stockTotal, nxp, nxprPoliticaReposicion, nxpr));
	}
}
