package com.brinovik.ftpos.commons.interconsultaStock;

import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.ftpos.json.DetallesPorNodoJS;
import com.brinovik.ftpos.json.ProductsDetailsPerNodesRequestJS;
import com.brinovik.ftpos.web.service.client.InterconsultaStockResult;
import com.brinovik.ftpos.web.service.client.impl.AbstractOAuth2WebServiceClient;
import com.brinovik.ftweb.app.IBasicLocalSession;
import com.brinovik.ftweb.app.webservices.StockProductoSucursal;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.producto.modelo.ProductoBase;
import com.brinovik.util.Util;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Stock of products in other branches through the api-rest "products/details-per-nodes/" endpoint
 * of the session node, the same endpoint the pending-stock client uses.
 */
public class InterconsultaStockWsClient extends AbstractOAuth2WebServiceClient {

	public InterconsultaStockWsClient(IBasicLocalSession localSession) {
		super(localSession);
	}

	protected String getWebServiceMethod() {
		return "products/details-per-nodes/";
	}

	public List<DetallesPorNodoJS> interconsultaStockConApi(Nodo nodoSesion, Collection<? extends ProductoBase> productos, List<Nodo> nodos) {
		return interconsultaStockConApiIds(nodoSesion, productos, new ArrayList<Long>(Util.basicToINvec(nodos.iterator())));
	}

	/**
	 * The elements come back as the JSON maps the converter builds for an untyped list (idNodo,
	 * idProducto, detalles), which transformJSAPI reads. A failed call gives null.
	 */
	@SuppressWarnings("unchecked")
	public List<DetallesPorNodoJS> interconsultaStockConApiIds(Nodo nodoSesion, Collection<? extends ProductoBase> productos, List<Long> idsNodos) {
		ProductsDetailsPerNodesRequestJS request = new ProductsDetailsPerNodesRequestJS(idsNodos,
				new ArrayList<Long>(Util.basicToINvec(productos.iterator())));
		String urlApi = new StringBuilder(String.valueOf(getUrlApiRest())).append(nodoSesion.getId()).append("/").toString();
		return doPost(getLocalSession().getUsuarioSecundario(), urlApi, getWebServiceMethod(), request, List.class, getLocalSession());
	}

	public InterconsultaStockResult transformJSAPI(List<DetallesPorNodoJS> detallesPorStockNodoJS) {
		return new InterconsultaStockResult(transformJSAPIStockEnSucursal(detallesPorStockNodoJS));
	}

	/**
	 * One entry per element holding idNodo, idProducto and detalles, with stockVisible (or
	 * stockTotal when there is none), stockReservado and stockPendiente; entries where all three are
	 * zero are dropped. Any failure to read an element ends the loop, keeping what was read.
	 */
	@SuppressWarnings("unchecked")
	public List<StockProductoSucursal> transformJSAPIStockEnSucursal(List<DetallesPorNodoJS> detallesPorStockNodoJS) {
		List<StockProductoSucursal> spsList = new ArrayList<StockProductoSucursal>();
		try {
			for (Object detallePorStockNodo : detallesPorStockNodoJS) {
				Map<Object, Object> detxSN = (Map<Object, Object>) detallePorStockNodo;
				Object valorIdNodo = detxSN.get("idNodo");
				Object valorIdProducto = detxSN.get("idProducto");
				Map<Object, Object> detalles = (Map<Object, Object>) detxSN.get("detalles");
				if (valorIdNodo == null || valorIdProducto == null || detalles == null) {
					continue;
				}
				Object valorStock = detalles.get("stockVisible");
				if (valorStock == null) {
					valorStock = detalles.get("stockTotal");
				}
				BigDecimal stock = obtBigDecNoNull(valorStock);
				BigDecimal stockReservado = obtBigDecNoNull(detalles.get("stockReservado"));
				BigDecimal stockPendiente = obtBigDecNoNull(detalles.get("stockPendiente"));
				if (BigDecimalUtils.nonZero(stock) || BigDecimalUtils.nonZero(stockReservado) || BigDecimalUtils.nonZero(stockPendiente)) {
					spsList.add(new StockProductoSucursal(stock, Long.parseLong(valorIdProducto.toString()),
							Long.parseLong(valorIdNodo.toString()), stockReservado, stockPendiente));
				}
			}
		} catch (Exception e) {
			logger.error("No se pudo leer la respuesta de la interconsulta de stock", e);
		}
		return spsList;
	}

	private BigDecimal obtBigDecNoNull(Object valor) {
		return valor != null ? new BigDecimal(valor.toString()) : BigDecimal.ZERO;
	}
}
