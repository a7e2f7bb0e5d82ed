/*
 * Asks for the stock of products per branch through the client from getZWebClient and wraps the
 * answer in InterconsultaStockResult. Single-product and session-node overloads funnel into the
 * two execute methods that take a node. Those build a shared parameter map, log it, call the
 * "interconsultaStock" method and cast the returned value to a list of StockProductoSucursal.
 * nodoManager must be set before any call.
 */
package com.brinovik.ftpos.web.service.client.impl;

import com.brinovik.ftpos.web.service.client.InterconsultaStockResult;
import com.brinovik.ftpos.web.service.client.InterconsultaStockWebServiceClient;
import com.brinovik.ftweb.app.IBasicLocalSession;
import com.brinovik.ftweb.app.webservices.StockProductoSucursal;
import com.brinovik.ftweb.app.webservices.WebServicesMarshalHelper;
import com.brinovik.ftweb.domain.gestion.INodoManager;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.producto.modelo.ProductoBase;
import com.brinovik.util.ThreadAwareLogger;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InterconsultaStockWebServiceClientImpl extends AbstractZWebWebServiceClient implements InterconsultaStockWebServiceClient {

    private INodoManager nodoManager;

    public InterconsultaStockWebServiceClientImpl(IBasicLocalSession localSession) {
        super(localSession);
    }

    @Override
    public InterconsultaStockResult execute(ProductoBase producto) {
        // Arrays.asList wraps the single product so that it goes down the collection path.
        return execute(Arrays.asList(producto));
    }

    @Override
    public InterconsultaStockResult execute(Collection<? extends ProductoBase> productos) {
        return execute(getNodoActual(), productos);
    }

    /**
     * The session node is used whenever the caller names no node.
     */
    private Nodo getNodoActual() {
        return nodoManager.getNodoSesion();
    }

    @Override
    public InterconsultaStockResult execute(Nodo nodo, ProductoBase producto) {
        return execute(nodo, Arrays.asList(producto));
    }

    @Override
    public InterconsultaStockResult execute(Nodo nodo, Collection<? extends ProductoBase> productos) {
        Map<String, String> params = inicializarParametrosComunes(nodo, productos);

        ThreadAwareLogger.logInfoMsgWithTimestamp(getInfoParametrosEjecucion(params, getWebServiceMethod()));

        // The cast is unchecked, so whatever callMethod returns is taken as that list, and a
        // mismatch only shows up when elements are read.
        List<StockProductoSucursal> wsResult = (List<StockProductoSucursal>) getZWebClient().callMethod(getWebServiceMethod(), params);
        ThreadAwareLogger.logInfoMsgWithTimestamp(WebServicesMarshalHelper.getInfoFinalizacion(getWebServiceMethod()));

        return new InterconsultaStockResult(wsResult);
    }

    @Override
    public InterconsultaStockResult execute(Nodo nodo, Collection<? extends ProductoBase> productos, List<Long> nodosListar) {
        Map<String, String> params = inicializarParametrosComunes(nodo, productos);

        ThreadAwareLogger.logInfoMsgWithTimestamp(getInfoParametrosEjecucion(params, getWebServiceMethod()));

        // The node filter is added after the log line, so idNodosListar never appears in the
        // logged parameters.
        String idNodosListar = WebServicesMarshalHelper.getStringFromObjectsList(nodosListar);
        params.put("idNodosListar", idNodosListar);
        List<StockProductoSucursal> wsResult = (List<StockProductoSucursal>) getZWebClient().callMethod(getWebServiceMethod(), params);
        ThreadAwareLogger.logInfoMsgWithTimestamp(WebServicesMarshalHelper.getInfoFinalizacion(getWebServiceMethod()));

        return new InterconsultaStockResult(wsResult);
    }

    /**
     * idNodo holds the queried node's id, while aliasEmpresa always comes from the session node,
     * so the two can describe different nodes when a node is passed in.
     */
    private Map<String, String> inicializarParametrosComunes(Nodo nodo, Collection<? extends ProductoBase> productos) {
        Map<String, String> params = new HashMap<String, String>();

        // All products are serialised by getStringFromObjectsList into the single idProductos
        // value.
        String idProductos = WebServicesMarshalHelper.getStringFromObjectsList(productos);
        params.put("idProductos", idProductos);
        params.put("idNodo", nodo.getId().toString());

        params.put("idNodo", nodo.getId().toString());
        params.put("aliasEmpresa", nodoManager.getNodoSesion().getNombre());
        params.put("idUsuario", getLocalSession().getUsuarioSesion().getId().toString());
        params.put("aliasUsuario", getLocalSession().getUsuarioSesion().getAlias());
        params.put("puestoVenta", getLocalSession().getPuestoVentaFull().getNombre());

        return params;
    }

    @Override
    protected String getWebServiceMethod() {
        return "interconsultaStock";
    }

    public INodoManager getNodoManager() {
        return nodoManager;
    }

    public void setNodoManager(INodoManager nodoManager) {
        this.nodoManager = nodoManager;
    }
}
