/*
 * Variant of PedidoWSClient that reports CONCENTRADOR as its server and calls endpoints through
 * exchange with typed list responses. Its createDistributed overload wraps a single order in a
 * one-element list, URL-encodes the query values and posts to the session node's
 * create-distributed endpoint. crearComprobanteNoCreado posts one sales receipt, also wrapped in a
 * list, to a node-specific path. Both methods log the session parameters, call setup with the
 * user, build the OAuth2 template, and map InvalidGrantException and any other exception to
 * WebServiceClientException through the inherited helpers.
 */
package com.brinovik.ftpos.web.service.client.impl;

import com.brinovik.ftpos.json.PedidoJS;
import com.brinovik.ftpos.web.service.client.salesreceipt.dto.SalesReceiptCreatedResponseDTO;
import com.brinovik.ftpos.web.service.client.salesreceipt.dto.SalesReceiptNotCreatedRequestDTO;
import com.brinovik.ftpos.web.service.client.salesreceipt.dto.SalesReceiptsNotCreatedEndpoint;
import com.brinovik.ftpos.web.service.exceptions.WebServiceClientException;
import com.brinovik.ftweb.app.IBasicLocalSession;
import com.brinovik.ftweb.app.manager.Parametros;
import com.brinovik.ftweb.app.webservices.WebServicesMarshalHelper;
import com.brinovik.seguridadHiber.model.SegUsuario;
import com.brinovik.util.ThreadAwareLogger;

import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.security.oauth2.common.exceptions.InvalidGrantException;
import org.springframework.web.client.RestTemplate;

/**
 * Version de la llamada a la api-rest de PedidoWSClient para consumir los endpoints de la api-rest
 *
 */
public class PedidoWSClientApi extends PedidoWSClient {

     public PedidoWSClientApi(IBasicLocalSession localSession) {
        super(localSession);
    }
    
    /**
     * Any parent logic that consults getServer sees CONCENTRADOR instead of the parent's value.
     */
    @Override
    protected Parametros.Server getServer() {
        return Parametros.Server.CONCENTRADOR;
    }

    /**
     * This overload takes a single order and does not override the inherited List-based
     * createDistributed.
     */
    public List<PedidoJS> createDistributed(PedidoJS pedidoJS, String nombrePedido, String idEstadoPedido) {

        String idEntidad = this.getNodoSesion().getId().toString();
        // urlapi-rest/idEntiadad/"
        String url = this.getUrlServer() + "api-rest/" + idEntidad + "/";
        // Query values are URL-encoded, so a nombrePedido of "Pedido A&B" becomes "Pedido+A%26B"
        // and cannot break the query string.
        String webServiceMethod = this.getWebService() + "create-distributed?nombrePedido=" + encodeQueryValue(nombrePedido);

        if (idEstadoPedido!= null) {
            webServiceMethod += "&idEstadoPedido=" + encodeQueryValue(idEstadoPedido);
        }

        List<PedidoJS> pedidosJS = doExchange(this.getUsuario(), url, webServiceMethod, pedidoJS);

        // Both outcomes from doExchange, null for missing input data and an empty list for a
        // missing response, collapse to null here.
        if (CollectionUtils.isNotEmpty(pedidosJS)) {
            logger.info("Se proceso correctamente.");
            return pedidosJS;
        }else {
            logger.warn("Se proceso erróneamente.");
            return null;
        }
    }

	private List<PedidoJS> doExchange(SegUsuario usuario, String urlApi, String webServiceMethod,
			PedidoJS pedidoJS) {
		String url = urlApi+webServiceMethod;
		logger.debug(url);
		String urlParaLog = "POST "+url;
		// When the input check fails, the method returns null without throwing, unlike
		// crearComprobanteNoCreado.
		if (!this.datosEntradaValidos(usuario,urlParaLog)){
            return null;
		} 
		String metodoParaLog = "POST /"+urlApi+webServiceMethod;
		List<PedidoJS> listPedidoJS = new ArrayList<>();
		
		try {
			// The endpoint is sent a list, so the single order is wrapped in a fixed-size
			// one-element list.
			List<PedidoJS> listaPedidoJS = Arrays.asList(pedidoJS);
			
			Map<String,String> params = new HashMap<String,String>();
			params.put("idNodo", getLocalSession().getNodoSesion().getId().toString());
			params.put("aliasEmpresa", getLocalSession().getNodoSesion().getNombre());
			params.put("idUsuario", getLocalSession().getUsuarioSecundario().getId().toString());
			params.put("aliasUsuario", getLocalSession().getUsuarioSecundario().getAlias());
			params.put("puestoVenta", getLocalSession().getPuestoVentaFull().getNombre());
			ThreadAwareLogger.logInfoMsgWithTimestamp(getInfoParametrosEjecucion(params,metodoParaLog));
			setup(usuario);
			RestTemplate oAuth2RestTemplate = buildDynamicallyAuthenticatedRestTemplate(getLocalSession());
			HttpEntity<?> request = new HttpEntity<>(listaPedidoJS);
			// The anonymous subclass keeps the generic type, so the elements are deserialized as
			// PedidoJS rather than as untyped maps.
			ParameterizedTypeReference<List<PedidoJS>> tipoResponse = new ParameterizedTypeReference<List<PedidoJS>>() {};
		
			// Passing a URI rather than a String keeps RestTemplate from treating the URL as a
			// template and encoding the already-encoded query a second time. URI.create throws
			// IllegalArgumentException on invalid characters, and the generic catch below reports
			// that as a request failure.
			ResponseEntity<List<PedidoJS>> response = oAuth2RestTemplate.exchange(URI.create(url), HttpMethod.POST, request, tipoResponse);
			ThreadAwareLogger.logInfoMsgWithTimestamp(WebServicesMarshalHelper.getInfoFinalizacion(metodoParaLog));
			// A missing response or body yields an empty list, which createDistributed then turns
			// into null.
			if(response==null) {
				logger.error("No devolvió resultado para "+metodoParaLog);
                return Collections.emptyList();
			}
			List<PedidoJS> page = response.getBody();
			if(page==null) {
				logger.error("No devolvió resultado para "+metodoParaLog);
                return Collections.emptyList();
			}
            // The body is copied into the local ArrayList before it is returned.
            listPedidoJS.addAll(page);
			logger.debug("Se obtuvo respuesta para "+metodoParaLog+": "+listPedidoJS);
        return listPedidoJS;
		} catch (InvalidGrantException e) {
			throw buildAccessTokenFailure(e, "InvalidGrantException con API " + webServiceMethod + " del ws de Pedidos con la url: " + urlParaLog);
		} catch (Exception e) {
			throw buildRequestFailure(e, "Pedido Distribuido con API " + metodoParaLog, "No se pudo crear el Pedido");
		}
	}

    /**
     * String.valueOf turns null into the text "null" instead of throwing, and the Charset overload
     * of encode encodes as UTF-8.
     */
    private static String encodeQueryValue(String value) {
        return URLEncoder.encode(String.valueOf(value), StandardCharsets.UTF_8);
    }

    /**
     * The URL is built from the idNodo argument, while the logged parameters come from the session
     * node. Unlike doExchange, a failed user check throws instead of returning null. A missing
     * response or body gives an empty list.
     */
    public List<SalesReceiptCreatedResponseDTO> crearComprobanteNoCreado(Long idNodo, SalesReceiptNotCreatedRequestDTO comprobante) {
        String url = this.getUrlServer() + SalesReceiptsNotCreatedEndpoint.path(idNodo);
        String metodoParaLog = "POST " + url;
        if (!datosEntradaValidos(getUsuario(), metodoParaLog)) {
            throw new WebServiceClientException("No hay usuario para invocar " + metodoParaLog, null);
        }
        try {
            Map<String,String> params = new HashMap<>();
            params.put("idNodo", getLocalSession().getNodoSesion().getId().toString());
            params.put("aliasEmpresa", getLocalSession().getNodoSesion().getNombre());
            params.put("idUsuario", getLocalSession().getUsuarioSecundario().getId().toString());
            params.put("aliasUsuario", getLocalSession().getUsuarioSecundario().getAlias());
            params.put("puestoVenta", getLocalSession().getPuestoVentaFull().getNombre());
            ThreadAwareLogger.logInfoMsgWithTimestamp(getInfoParametrosEjecucion(params,metodoParaLog));
            setup(getUsuario());
            RestTemplate oAuth2RestTemplate = buildDynamicallyAuthenticatedRestTemplate(getLocalSession());
            // The endpoint expects a list, so the single receipt is sent as a one-element list.
            HttpEntity<List<SalesReceiptNotCreatedRequestDTO>> request = new HttpEntity<>(java.util.Collections.singletonList(comprobante));
            ParameterizedTypeReference<List<SalesReceiptCreatedResponseDTO>> tipoResponse = new ParameterizedTypeReference<List<SalesReceiptCreatedResponseDTO>>() {};
            ResponseEntity<List<SalesReceiptCreatedResponseDTO>> response = oAuth2RestTemplate.exchange(url, HttpMethod.POST, request, tipoResponse);
            ThreadAwareLogger.logInfoMsgWithTimestamp(WebServicesMarshalHelper.getInfoFinalizacion(metodoParaLog));
            if (response == null || response.getBody() == null) {
                return Collections.emptyList();
            }
            return response.getBody();
        } catch (InvalidGrantException e) {
            throw buildAccessTokenFailure(e, "InvalidGrantException con API " + metodoParaLog);
        } catch (Exception e) {
            throw buildRequestFailure(e, "Comprobante NO CREADO con API " + metodoParaLog, "No se pudo crear el comprobante en el nodo");
        }
    }

}
