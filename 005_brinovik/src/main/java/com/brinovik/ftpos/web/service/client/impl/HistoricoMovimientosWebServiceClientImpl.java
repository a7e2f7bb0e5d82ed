/*
 * Queries the central server for monthly purchase and sales figures of products at the session's
 * node and reshapes them into nested maps. executeAPI builds the URL from the API base, the node
 * id and the statistics path, runs setup with the session's secondary user, and posts a request
 * with node, product ids and a dd/MM/yyyy date range through the template from
 * buildDynamicallyAuthenticatedRestTemplate. transformarDatos then groups the returned rows under
 * "C" for purchases and "V" for sales, keyed by product id and then by yyyyMM month. Any failure
 * ends in a printed message and a null result, and nodoManager must be set before executeAPI runs.
 */
package com.brinovik.ftpos.web.service.client.impl;

import com.brinovik.ftpos.json.comprascentralizadas.CentralizedPurchasesInfoProductoByNodeRequestJS;
import com.brinovik.ftpos.json.comprascentralizadas.EstadisticaNodoPorMesJS;
import com.brinovik.ftpos.parametro.Parametro;
import com.brinovik.ftpos.web.service.client.HistoricoMovimientosWebServiceClient;
import com.brinovik.ftweb.app.IBasicLocalSession;
import com.brinovik.ftweb.app.manager.Parametros;
import com.brinovik.ftweb.domain.gestion.INodoManager;
import com.brinovik.util.ThreadAwareLogger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.lang.StringUtils;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public class HistoricoMovimientosWebServiceClientImpl extends AbstractOAuth2WebServiceClient implements HistoricoMovimientosWebServiceClient {

    private INodoManager nodoManager;

    public HistoricoMovimientosWebServiceClientImpl(IBasicLocalSession localSession) {
        super(localSession);
    }

    @Override
    protected String getWebServiceMethod() {
        return "historicoMovimientos";
    }
    /**
     * Path appended after the node id in executeAPI; with a slash in front it also labels the log
     * lines.
     */
    protected String getWebServiceMethodApi() {
        return "/centralized-purchases/statistics-by-node";
    }


    public void setNodoManager(INodoManager nodoManager) {
        this.nodoManager = nodoManager;
    }

    private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Returns null when the call throws, when no response comes back or when the body is null;
     * otherwise it returns the map from transformarDatos, which always holds both the "C" and "V"
     * keys.
     */
    @Override
    public Map<String, Map<Long, Map<String, Integer>>> executeAPI(Collection<Long> idProductos, Date fechaD, Date fechaH) {
        String mensaje = "Consulta al Historico de Movimientos: Ventas y Compras con API\n";

        // The URL is plain concatenation of the base, the node id, the path and the debug query,
        // so any separator between base and node id has to come from getUrlApiRest.
        String nodoId = nodoManager.getNodoSesion().getId().toString();
        String urlApi = getUrlApiRest();
        urlApi = urlApi + nodoId;
        String webServiceMethod = getWebServiceMethodApi();
        String url = urlApi + webServiceMethod;
        url += "?isDebugMode=false";
        setup(getLocalSession().getUsuarioSecundario());
        // This map only feeds the log lines here; the request body is built separately in
        // requestJS.
        Map<String, String> params = new HashMap<>();
        params.put("idNodo", nodoId);
        params.put("aliasEmpresa", nodoManager.getNodoSesion().getNombre());
        params.put("idUsuario", getLocalSession().getUsuarioSesion().getId().toString());
        params.put("aliasUsuario", getLocalSession().getUsuarioSesion().getAlias());
        params.put("puestoVenta", getLocalSession().getPuestoVentaFull().getNombre());

        final String metodoParaLog = "POST /" + getWebServiceMethodApi();
        System.out.println("Método " + metodoParaLog);
        logger.debug("Método " + metodoParaLog);;

        try {
            RestTemplate oAuth2RestTemplate = buildDynamicallyAuthenticatedRestTemplate(getLocalSession());
            SimpleDateFormat sdfApi = new SimpleDateFormat("dd/MM/yyyy");
            final String fechaDesde = sdfApi.format(fechaD);
            final String fechaHasta = sdfApi.format(fechaH);
            final Long idNodo = nodoManager.getNodoSesion().getId();
            List<Long> idsNodos = new ArrayList<>();
            idsNodos.add(idNodo);
            final StringBuilder idProductosSt = new StringBuilder();
            List<Long> productosId = new ArrayList<>();
            // A null collection gives an empty id list and an empty string; ids 3 and 8 give the
            // list [3, 8] and the string "3,8".
            if (idProductos != null) {
                for (Long id : idProductos) {

                    if (idProductosSt.length() != 0) {
                        idProductosSt.append(",");
                    }
                    idProductosSt.append(id.toString());
                    productosId.add(id);

                }
            }

            params.put("fechaD", fechaDesde);
            params.put("fechaH", fechaHasta);
            params.put("idNodo", idNodo.toString());
            params.put("idProductos", idProductosSt.toString());
            params.put("ConsiderarMovimientoEntreSucursales", "true");
            ThreadAwareLogger.logInfoMsgWithTimestamp(getInfoParametrosEjecucion(params, metodoParaLog));
            CentralizedPurchasesInfoProductoByNodeRequestJS requestJS = new CentralizedPurchasesInfoProductoByNodeRequestJS() {
            };
            requestJS.setIdsNodos(idsNodos);
            requestJS.setIdsProductos(productosId);
            requestJS.setFechaDesde(fechaDesde);
            requestJS.setFechaHasta(fechaHasta);

            // The flag actually sent to the server comes from the parameter manager.
            boolean mostrarTXenHistoricoVC = Parametro.getManagerInstance().isMostrarTXenHistoricoVC();
            requestJS.setConsiderarMovimientoEntreSucursales(mostrarTXenHistoricoVC);
            // The type reference keeps the List element type at runtime, so the body is read as
            // EstadisticaNodoPorMesJS objects rather than as generic maps.
            ParameterizedTypeReference<List<EstadisticaNodoPorMesJS>> responseType =
                    new ParameterizedTypeReference<List<EstadisticaNodoPorMesJS>>() {
                    };
            HttpEntity requestEntity = new HttpEntity(requestJS);
            ResponseEntity<List<EstadisticaNodoPorMesJS>> response = oAuth2RestTemplate.
                    exchange(
                            url,
                            HttpMethod.POST,
                            requestEntity,
                            responseType);

            if (response != null) {
                List<EstadisticaNodoPorMesJS> listAdesfaInvoiceDTO = response.getBody();
                String infoFinalizacionP = getInfoParametrosEjecucion(params, getWebServiceMethodApi());
                ThreadAwareLogger.logInfoMsgWithTimestamp(infoFinalizacionP);
                Map<String, Map<Long, Map<String, Integer>>> wsResult = null;
                
                if (listAdesfaInvoiceDTO != null) {
                    wsResult = transformarDatos(listAdesfaInvoiceDTO);
                }
                return wsResult;
            } else {
                mensaje = mensaje + "OK, pero sin datos.";
                System.out.println("Mensaje " + mensaje);
                return null;
            }
        } catch (Exception e) {
            // The cause's message is used when there is a cause, otherwise the exception's own;
            // StringUtils.containsIgnoreCase returns false for a null text, so such a case falls
            // through to the generic message.
            String err = e.getCause() != null ? e.getCause().getLocalizedMessage() : e.getMessage();
            // A 401 or bad-credentials text appends the token-request marker, a 403 appends the
            // forbidden marker, and anything else appends a generic failure text; the message is
            // only printed and null is returned.
            if (StringUtils.containsIgnoreCase(err, "401") || (StringUtils.containsIgnoreCase(err, "Bad credentials"))) {
                mensaje = mensaje + "@@ErrorRequestingAccessToken";
            } else if (StringUtils.containsIgnoreCase(err, "403")) {
                mensaje = mensaje + "@@ErrorForbiddenAccessToken";
            } else {
                mensaje = mensaje + "No Se Pudo Realizar la Consulta";
            }
            System.out.println("Mensaje " + mensaje);
            System.out.println(e.getMessage());
            return null;
        }
    }

    private Map<String, Map<Long, Map<String, Integer>>> transformarDatos(List<EstadisticaNodoPorMesJS> listAdesfaInvoiceDTO) {

        // Both branches are created up front, so callers can read "C" and "V" even when no row
        // adds to them.
        Map<String, Map<Long, Map<String, Integer>>> wsResult = new TreeMap<String, Map<Long, Map<String, Integer>>>();
        wsResult.put("C", new TreeMap<Long, Map<String, Integer>>());
        wsResult.put("V", new TreeMap<Long, Map<String, Integer>>());

        for (EstadisticaNodoPorMesJS item : listAdesfaInvoiceDTO) {
            // A product id that is null or not a number makes parseLong throw; that row is skipped
            // and the remaining rows are still processed.
            try {
                String valorIdProducto = item.getIdProducto();
                Short valorAnio = item.getAnio();
                Short valorMes = item.getMes();
                Integer valorComprasProductoNodoPorMes = item.getComprasProductoNodoPorMes();
                Integer valorVentasProductoNodoPorMes = item.getVentasProductoNodoPorMes();

                Long idProducto = convertToLong(valorIdProducto);
                // The zero padding keeps the TreeMap keys in time order: year 7 and month 3 give
                // "000703". A row with id "15", sales 4 and purchases 0 therefore adds V → 15 →
                // {"000703": 4} and nothing under C.
                String fecha = String.format("%04d%02d", valorAnio, valorMes);

                // Only positive counts are stored, so a missing month means no movement. A later
                // row for the same product and month overwrites the earlier value.
                if (valorVentasProductoNodoPorMes != null && valorVentasProductoNodoPorMes > 0) {
                    wsResult.get("V")
                            .computeIfAbsent(idProducto, k -> new TreeMap<String, Integer>())
                            .put(fecha, valorVentasProductoNodoPorMes);
                }
                if (valorComprasProductoNodoPorMes != null && valorComprasProductoNodoPorMes > 0) {
                    wsResult.get("C")
                            .computeIfAbsent(idProducto, k -> new TreeMap<String, Integer>())
                            .put(fecha, valorComprasProductoNodoPorMes);
                }
            } catch (Exception e) {
            }
        }
        return wsResult;
    }

    /**
     * String.valueOf turns null into "null", so a null input ends in a NumberFormatException
     * rather than a null result.
     */
    private Long convertToLong(Object o) {
        String stringToConvert = String.valueOf(o);
        return Long.parseLong(stringToConvert);
    }

    /**
     * Sends these calls to the central server, the same choice InvoicesWSClient makes.
     */
    @Override
    protected Parametros.Server getServer() {
        return Parametros.Server.CONCENTRADOR;
    }
}
