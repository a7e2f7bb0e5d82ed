/*
 * Client for the order endpoints of an OAuth2-protected REST API. The constructor captures the
 * session user, the session node and a node-specific base URL once, although some methods still
 * read the live session through getLocalSession. transmitirPedidoVerbalmente posts an order to its
 * destination node's transmit-spoken endpoint. createDistributed and crearPedidoDistribuidoDDS
 * post to create-distributed, and both obtenerPedido overloads read orders. buildRequestFailure
 * and buildAccessTokenFailure turn exceptions into WebServiceClientException, and the subclass in
 * the same package reuses them.
 */
package com.brinovik.ftpos.web.service.client.impl;

import com.ia.wf.forms.MessagesManager;
import com.brinovik.ftpos.json.OrderRequestJS;
import com.brinovik.ftpos.json.PedidoJS;
import com.brinovik.ftpos.web.service.exceptions.WebServiceClientException;
import com.brinovik.ftweb.app.IBasicLocalSession;
import com.brinovik.ftweb.app.webservices.WebServicesMarshalHelper;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.seguridadHiber.model.SegUsuario;
import com.brinovik.util.ThreadAwareLogger;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.security.oauth2.common.exceptions.InvalidGrantException;
import org.springframework.web.client.RestTemplate;

public class PedidoWSClient extends AbstractOAuth2WebServiceClient {
	
	private final SegUsuario usuario;
	private final String urlApi;
	private final String webService;
	private final Nodo nodoSesion;
	
	public SegUsuario getUsuario() {
		return usuario;
	}

	public String getUrlApi() {
		return urlApi;
	}

	public String getWebService() {
		return webService;
	}

	/**
	 * usuario and nodoSesion are copied from the session here, so later changes to the session
	 * user or node are not reflected in these fields. webService ends in a slash so that
	 * concatenations such as "orders/" + 42 give "orders/42".
	 */
	public PedidoWSClient(IBasicLocalSession localSession) {
		super(localSession);
		this.usuario = localSession.getUsuarioSesion();
		this.urlApi = getUrlApiRestWithNode(getLocalSession());
		this.webService = "orders/";
		this.nodoSesion= localSession.getNodoSesion();
	}
	
	@Override
	protected String getWebServiceMethod() {
		// Always returns null; every method here builds its path from webService instead of going
		// through this hook.
		return null;
	}
	
	public PedidoJS transmitirPedidoVerbalmente(PedidoJS pedidoJS) {
		PedidoJS pedidoJSPendiente = null;
		// For order id 42 this gives "orders/42/transmit-spoken", and metodoParaLog becomes "POST
		// /orders/42/transmit-spoken".
		String webServiceMethod = this.webService + pedidoJS.getId() + "/" + "transmit-spoken";
		String metodoParaLog = "POST /"+webServiceMethod;
		// A destination node with an id is required; without it a WebServiceClientException is
		// thrown with no cause and no request is made.
		if (pedidoJS.getNodo()!=null && pedidoJS.getNodo().getId()!=null){
			try {
				logger.info("El pedido se creó correctamente con estado ACTIVO. ID: " + pedidoJS.getId());
				// The call targets the order's destination node, not the session node held in
				// urlApi. For example, destination node 7 gives
				// "<server>api-rest/7/orders/42/transmit-spoken".
				String url = this.getUrlServer() + "api-rest/" + pedidoJS.getNodo().getId().toString() + "/" + webServiceMethod;
				
				Map<String,String> params = new HashMap<String,String>();
				params.put("idNodo", getLocalSession().getNodoSesion().getId().toString());
				params.put("aliasEmpresa", getLocalSession().getNodoSesion().getNombre());
				// The log uses the secondary session user, whereas setup below authenticates with
				// the usuario captured in the constructor.
				params.put("idUsuario", getLocalSession().getUsuarioSecundario().getId().toString());
				params.put("aliasUsuario", getLocalSession().getUsuarioSecundario().getAlias());
				params.put("puestoVenta", getLocalSession().getPuestoVentaFull().getNombre());
				ThreadAwareLogger.logInfoMsgWithTimestamp(getInfoParametrosEjecucion(params,metodoParaLog));
				// setup runs with the captured user before the authenticated template is built,
				// the same order the subclass follows in its methods.
				setup(usuario);
				RestTemplate oAuth2RestTemplate = buildDynamicallyAuthenticatedRestTemplate(getLocalSession());
				pedidoJSPendiente = oAuth2RestTemplate.postForObject(url, pedidoJS, PedidoJS.class);
				ThreadAwareLogger.logInfoMsgWithTimestamp(WebServicesMarshalHelper.getInfoFinalizacion(metodoParaLog));
				// A null body returns null without logging the success message.
				if(pedidoJSPendiente == null) {
					return null;
				}
				logger.info("El pedido se pasó a PENDIENTE en forma correcta. ID: " + pedidoJSPendiente.getId());
				return pedidoJSPendiente;
			} catch (InvalidGrantException e){
				throw buildAccessTokenFailure(e, "InvalidGrantException con API " + webServiceMethod + " del ws de Pedidos con la url: " + urlApi);
			}  catch (Exception e) {
				throw buildRequestFailure(e,
						"Pasaje a PENDIENTE del Pedido Distribuido con API " + metodoParaLog,
						"No se pudo ejecutar el pasaje con el ws transmitirPedidoVerbalmente()");
			}
		} else {
			throw new WebServiceClientException("El pedido "+pedidoJS.getCodificacion()+" no tiene nodo destino, no se puede invocar "+metodoParaLog, null);
		}
	}

	/**
	 * Builds the message as context + " " + text, followed by a newline and the describer's
	 * detail. The text is the translated message key when the describer finds one, otherwise
	 * defaultMessage. The method is package-private so that PedidoWSClientApi can call it.
	 */
	WebServiceClientException buildRequestFailure(Exception e, String context, String defaultMessage) {
		String detail = WebServiceErrorDescriber.describe(e);
		String messageKey = WebServiceErrorDescriber.messageKeyFor(e, detail);
		String message = context + " " + (messageKey != null ? MessagesManager.tra(messageKey) : defaultMessage);
		return new WebServiceClientException(message + "\n" + detail, e);
	}

	WebServiceClientException buildAccessTokenFailure(InvalidGrantException e, String context) {
		return new WebServiceClientException(
				context + " " + MessagesManager.tra("@@ErrorRequestingAccessToken"), e);
	}
	
	/**
	 * nombrePedido and idEstadoPedido are concatenated into the query string as given, and
	 * idEstadoPedido is added only when it is non-null. The response is requested as a raw
	 * List.class, so the element type is whatever the converter produces;
	 * crearPedidoDistribuidoDDS reads the same endpoint's elements as maps.
	 */
	public List<PedidoJS> createDistributed(List<PedidoJS> pedidoJS, String nombrePedido, String idEstadoPedido) {
		String webServiceMethod = this.webService + "create-distributed?nombrePedido=" + nombrePedido;
		
		if (idEstadoPedido!= null) {
			webServiceMethod += "&idEstadoPedido=" + idEstadoPedido;
		}		
		List<PedidoJS> pedidosJS = doPost(usuario, urlApi, webServiceMethod, pedidoJS, List.class,getLocalSession());

		logger.info("Se proceso correctamente.");
		return pedidosJS;
	}

	public PedidoJS obtenerPedido(Long idPedido) {
		// get takes a complete URL, so urlApi is prefixed here, whereas doPost receives the base
		// URL and the path separately.
		String webServiceMethod = urlApi+webService + idPedido;
		return get(webServiceMethod, PedidoJS.class, usuario);
	}
	
	public List<PedidoJS> obtenerPedido(OrderRequestJS orderRequestJS) {
		String webServiceMethod = this.webService + "search";

		List<PedidoJS> pedidosJS = doPost(usuario, urlApi, webServiceMethod, orderRequestJS, List.class,getLocalSession());

		logger.info("Se proceso correctamente.");
		return pedidosJS;
	}
	
	/**
	 * Runs three steps: it creates the order through the session node's API, reads it back from
	 * the parent node, and then posts it to the parent's transmit-spoken endpoint. The method
	 * returns false only when the create response is empty or its first element is null. It
	 * returns true even if step 3 gives null.
	 */
	public Boolean crearPedidoDistribuidoDDS(List<PedidoJS> pedidoJS, String nombrePedido, String idEstadoPedido, Nodo nodoPadre) {
		PedidoJS pedidoJSPendiente = null;
		
		String webServiceMethod = this.webService + "create-distributed?nombrePedido=" + nombrePedido;
		if (idEstadoPedido!= null) {
			webServiceMethod += "&idEstadoPedido=" + idEstadoPedido;
		}
		List<LinkedHashMap<String,String>> result = doPost(usuario, urlApi,webServiceMethod, pedidoJS, List.class,getLocalSession()); 
		
		if (result==null || result.isEmpty()) {
			logger.error("No se obtuvo una respuesta del WS. No se creo el Pedido.");
			return false;
		}
		LinkedHashMap<String,String> map = result.get(0);
		if (map==null) {		
			logger.error("No se pudo obtener el pedido creado create-distributed  nombrePedido="+nombrePedido);
			return false;
		}
		// If the map has no "id" key, String.valueOf yields the text "null", and that text then
		// ends up in the step 2 and step 3 URLs.
		String idPedido = String.valueOf(((Map<?, ?>) map).get("id"));
		logger.info("El pedido se creo correctamente con estado ACTIVO. ID: " + idPedido);
		// Uses the parent node's id, so nodoPadre must not be null. For example, parent id 3 gives
		// getUrlApiRest() + "3/".
		String urlApiNodoPadre = this.getUrlApiRest()+nodoPadre.getId() +"/";
		
		//PASO 2 obtener el pedido generado
		String webServiceMethodGrupo = urlApiNodoPadre+webService + idPedido;
		// The order read back here, not the original list, is what step 3 posts as the body.
		PedidoJS pedidoJSRescatado = get(webServiceMethodGrupo, PedidoJS.class, usuario);
		
		//PASO 3 pasarlo a pendiente
		webServiceMethod = this.webService + idPedido + "/" + "transmit-spoken"; 
		pedidoJSPendiente = doPost(usuario, urlApiNodoPadre, webServiceMethod, pedidoJSRescatado, PedidoJS.class,getLocalSession());
		
		if (pedidoJSPendiente != null) {
			logger.info("El pedido se trasmitio correctamente a Pendiente. ID: " + pedidoJSPendiente.getId());
		}
		return true;
	}
	public Nodo getNodoSesion() {
		return nodoSesion;
	}
	
}
