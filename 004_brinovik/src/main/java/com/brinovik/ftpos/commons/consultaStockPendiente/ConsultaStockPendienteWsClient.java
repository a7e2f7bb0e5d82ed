/*
 * Queries the per-node details of a set of products over an OAuth2-authenticated REST call and
 * turns the JSON reply into stock rows. The constructor keeps the session user and derives urlApi
 * from the server URL, with "/ftweb" removed, plus "api-rest/" and the session node id. Both query
 * methods build the same ProductsDetailsPerNodesRequestJS and call setup with the session's
 * secondary user. They then POST to getUrlApiRest() plus a node id plus
 * "products/details-per-nodes/" through a template from buildDynamicallyAuthenticatedRestTemplate.
 * They differ in the node used in the URL and in how errors are reported. transformJSAPI converts
 * the list of maps that comes back into an InterconsultaStockResult.
 */
package com.brinovik.ftpos.commons.consultaStockPendiente;

import com.ia.wf.forms.MessagesManager;
import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.ftpos.commons.notifier.NotificationType;
import com.brinovik.ftpos.commons.notifier.NotifierDialog;
import com.brinovik.ftpos.json.DetallesPorNodoJS;
import com.brinovik.ftpos.json.ProductoPorNodoJS;
import com.brinovik.ftpos.json.ProductsDetailsPerNodesRequestJS;
import com.brinovik.ftpos.web.service.client.InterconsultaStockResult;
import com.brinovik.ftpos.web.service.client.impl.AbstractOAuth2WebServiceClient;
import com.brinovik.ftweb.app.IBasicLocalSession;
import com.brinovik.ftweb.app.manager.Parametros;
import com.brinovik.ftweb.app.webservices.StockProductoSucursal;
import com.brinovik.ftweb.app.webservices.WebServicesMarshalHelper;
import com.brinovik.ftweb.domain.gestion.INodoManager;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.producto.modelo.ProductoBase;
import com.brinovik.ftweb.ws.model.InterconsultaStockResponseWS;
import com.brinovik.seguridadHiber.model.SegUsuario;
import com.brinovik.util.ThreadAwareLogger;
import com.brinovik.util.Util;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.security.oauth2.common.exceptions.InvalidGrantException;
import org.springframework.web.client.RestTemplate;

/**
 * Client para usar y actualizar las consultas de Stock Pendiente por WS
 */
public class ConsultaStockPendienteWsClient extends AbstractOAuth2WebServiceClient implements IConsultaStockPendienteWsManager {

    private final Logger logger = Logger.getLogger(this.getClass());

    private INodoManager nodoManager;
    
    /**
     * Set from the session's user when the object is constructed.
     */
    private SegUsuario usuario;

	/**
	 * Computed once in the constructor; the query methods build their own URLs from getUrlApiRest
	 * instead of reading this field.
	 */
	private String urlApi;

	private String webService;

    /**
     * super must run first, because getLocalSession and the overridden URL methods called next
     * depend on the session it stores.
     */
    public ConsultaStockPendienteWsClient(IBasicLocalSession localSession) {
		super(localSession);
		setUsuario(localSession.getUsuarioSesion());
		setUrlApi(getUrlApiRestWithNode(getLocalSession()));
		setWebService(getWebServiceMethod());
	}


    /**
     * Relative path placed after the node id, both in the request URL and in the "POST /..." label
     * used in the logs.
     */
    protected String getWebServiceMethod() {
		return "products/details-per-nodes/";
	}

	@Override
	protected String getUrlApiRestWithNode(IBasicLocalSession localSesion) {
		return new StringBuilder(String.valueOf(getUrlServer())).append("api-rest/").append(getNodeId(localSesion)).append("/").toString();
	}

	@Override
	protected String getUrlServer() {
		String server=  super.getUrlServer();
		server = server.replace("/ftweb", "");
		return server;
	}


	@Override
	public InterconsultaStockResponseWS consultaStockPendiente(Long idNodoSesion, Collection<? extends ProductoBase> productos, List<Long> listarNodos) {
		List<Long> productosListar = Util.basicToINvec(productos.iterator());
		ProductsDetailsPerNodesRequestJS stockNodosJS = new ProductsDetailsPerNodesRequestJS(listarNodos, productosListar);
		
		if (stockNodosJS == null) {
			logger.error("No se puedo generar el objeto ProductsDetailsPerNodesRequestJS para enviar por WS");
		}
		
		// The URL here uses the creation node of the session node, while
		// consultaStockPendienteConApi uses the session node itself.
		Nodo nodoCreacion = getLocalSession().getNodoSesion().getNodoCreacion();
		
		List<DetallesPorNodoJS> DetallesPorNodoJS = new ArrayList<DetallesPorNodoJS>();
		setup(getLocalSession().getUsuarioSecundario());
        // These values feed only the info line written by getInfoParametrosEjecucion; they are not
        // sent with the request.
        Map<String, String> params = new HashMap<String, String>();
        params.put("idNodo", getLocalSession().getNodoSesion().getId().toString());
        params.put("aliasEmpresa", getLocalSession().getNodoSesion().getNombre());
        params.put("idUsuario", getLocalSession().getUsuarioSecundario().getId().toString());
        params.put("aliasUsuario", getLocalSession().getUsuarioSecundario().getAlias());
        params.put("puestoVenta", getLocalSession().getPuestoVentaFull().getNombre());
        // With node 42 this gives getUrlApiRest() + "42/products/details-per-nodes/".
        String url = new StringBuilder(String.valueOf(getUrlApiRest())).append(nodoCreacion.getId()).append("/").append(getWebServiceMethod()).toString();
		logger.debug(url);
		String method = new StringBuilder("POST /").append(nodoCreacion.getId()).append("/").append(getWebServiceMethod()).toString();
		
			try {
				ThreadAwareLogger.logInfoMsgWithTimestamp(getInfoParametrosEjecucion(params, method));
				RestTemplate oAuth2RestTemplate = buildDynamicallyAuthenticatedRestTemplate(getLocalSession());
				// The response type is the runtime class of an ArrayList, so elements are not
				// typed as DetallesPorNodoJS; transformJSAPI reads them as LinkedHashMap for that
				// reason.
				DetallesPorNodoJS = oAuth2RestTemplate.postForObject(url, stockNodosJS, DetallesPorNodoJS.getClass());
				ThreadAwareLogger.logInfoMsgWithTimestamp(WebServicesMarshalHelper.getInfoFinalizacion(method));
				logger.debug(DetallesPorNodoJS);
				
			}
		    catch (Exception e) {
		    	System.out.println(e.getMessage());
		    	System.out.println(e.getStackTrace());
		    	logger.error("Excepción al invocar el método " + method + " - URL utilizada: " + url, e);
		    	NotifierDialog.notify("@@ErrorEnServicioWeb", "@@NoSePudoRealizarConsultaStockPendiente", NotificationType.ERROR);
		    }

		return null;
	}


	/**
	 * Raw List.class is passed to postForObject below, hence the rawtypes suppression. On failure
	 * the method returns the empty list created before the call.
	 */
	@SuppressWarnings("rawtypes")
	public List<ProductoPorNodoJS> consultaStockPendienteConApi(Long idNodoSesion, Collection<? extends ProductoBase> productos, List<Long> listarNodos) {
		List<Long> productosListar = Util.basicToINvec(productos.iterator());
		ProductsDetailsPerNodesRequestJS stockNodosJS = new ProductsDetailsPerNodesRequestJS(listarNodos, productosListar);
		// The session node, not its creation node, selects the URL path here.
		Nodo nodoCreacion = getLocalSession().getNodoSesion();
		
		String url = new StringBuilder(String.valueOf(getUrlApiRest())).append(nodoCreacion.getId()).append("/").append(getWebServiceMethod()).toString();
		if (stockNodosJS == null) {
			System.out.println("Consulta de Stock Pendiente con API");
			System.out.println(new StringBuilder("No se puedo generar el objeto ProductsDetailsPerNodesRequestJS para enviar por WS\nen la url ").append(url).toString());
			logger.error("Consulta de Stock Pendiente con API");
			logger.error(new StringBuilder("No se puede generar el objeto ProductsDetailsPerNodesRequestJS para enviar por WS\nen la url ").append(url).toString());
		}
		List<ProductoPorNodoJS> productoPorNodoJS = new ArrayList<ProductoPorNodoJS>();
		setup(getLocalSession().getUsuarioSecundario());
        Map<String, String> params = new HashMap<String, String>();
        params.put("idNodo", getLocalSession().getNodoSesion().getId().toString());
        params.put("aliasEmpresa", getLocalSession().getNodoSesion().getNombre());
        params.put("idUsuario", getLocalSession().getUsuarioSecundario().getId().toString());
        params.put("aliasUsuario", getLocalSession().getUsuarioSecundario().getAlias());
        params.put("puestoVenta", getLocalSession().getPuestoVentaFull().getNombre());
        System.out.println(new StringBuilder("Consulta de Stock Pendiente con API enviada a la url ").append(url).toString());
        logger.debug(new StringBuilder("Consulta de Stock Pendiente con API enviada a la url ").append(url).toString());
		String method = new StringBuilder("POST /").append(nodoCreacion.getId()).append("/").append(getWebServiceMethod()).toString();
		System.out.println(new StringBuilder("Método ").append(method).toString());
		logger.debug(new StringBuilder("Método ").append(method).toString());
			try {
				ThreadAwareLogger.logInfoMsgWithTimestamp(getInfoParametrosEjecucion(params, method));
				RestTemplate oAuth2RestTemplate = buildDynamicallyAuthenticatedRestTemplate(getLocalSession());
				productoPorNodoJS = oAuth2RestTemplate.postForObject(url, stockNodosJS, List.class);
				ThreadAwareLogger.logInfoMsgWithTimestamp(WebServicesMarshalHelper.getInfoFinalizacion(method));
				logger.debug(productoPorNodoJS);		
			}
			catch (InvalidGrantException e) {
				String error = new StringBuilder("Consulta de Stock Pendiente con API\nExcepción al invocar el método ").append(method).append(" del WS de Proveedores con la url - URL utilizada: ").append(url).toString();
				System.out.println(error);
				logger.error(new StringBuilder(String.valueOf(error)).append(" método: ").append(method).toString(), e);
			    NotifierDialog.notify("Stock en Proveedor", "@@ErrorRequestingAccessToken", NotificationType.ERROR);	
			}
		    catch (Exception e) {
			    // The cause's message is preferred; with no cause the exception's own message is
			    // used, and either may be null.
			    String error = e.getCause()!=null?e.getCause().getLocalizedMessage():e.getMessage();

			    String mensaje = "Consulta de Stock Pendiente con API\n";
				// Matching is on message text. "401 Unauthorized" gives
				// @@ErrorRequestingAccessToken, "403" gives the forbidden message and "404" the
				// not-found message. Anything else, including a null message (containsIgnoreCase
				// returns false for null), gives the generic notice with the error text appended.
				if (StringUtils.containsIgnoreCase(error, "401") || StringUtils.containsIgnoreCase(error, "Bad credentials")) {
					mensaje += MessagesManager.tra(("@@ErrorRequestingAccessToken"));
					NotifierDialog.notify("", "@@ErrorRequestingAccessToken", NotificationType.ERROR);
				} else {
					if (StringUtils.containsIgnoreCase(error, "403")) {
						mensaje += MessagesManager.tra(("@@ErrorForbiddenAccessToken"));
						NotifierDialog.notify("", "@@ErrorForbiddenAccessToken", NotificationType.ERROR);
					}
					else if (StringUtils.containsIgnoreCase(error, "404")) {
						mensaje += MessagesManager.tra(("@@ErrorHttpNotFound"));
						NotifierDialog.notify("", "@@ErrorHttpNotFound", NotificationType.ERROR);
					}
					else {
						mensaje += MessagesManager.tra(("@@NoSePudoRealizarConsultaStockPendiente"));
						NotifierDialog.notify("", new StringBuilder("@@NoSePudoRealizarConsultaStockPendiente\n").append(error).toString(), NotificationType.ERROR);
					}
				}
				System.out.println(new StringBuilder("Mensaje ").append(mensaje).toString());
		    	
		    	System.out.println(e.getMessage());
		    	System.out.println(e.getStackTrace());
		    }
			
		// Only a non-empty reply prints the OK line; an empty or null reply is returned silently.
		if (productoPorNodoJS != null && !productoPorNodoJS.isEmpty()) {
			System.out.println("Consulta Stock Pendiente con API : OK!");
			
		}
		return productoPorNodoJS;
	}
    
	/**
	 * Each element must be a map holding idNodo, idProducto and detalles, or it is skipped. Stock
	 * is stockVisible, falling back to stockTotal, and a missing amount counts as zero. For
	 * example, {idNodo:5, idProducto:10, detalles:{stockTotal:3, stockPendiente:2}} gives a row
	 * with node 5, product 10, stock 3, reserved 0 and pending 2.
	 */
	public InterconsultaStockResult transformJSAPI(List<DetallesPorNodoJS> detallesPorStockNodoJS) {
		List<StockProductoSucursal> spsList = new ArrayList<StockProductoSucursal>();
		try {
			for (Object detallePorStockNodo : detallesPorStockNodoJS) {
				LinkedHashMap<Object, Object> detxSN = (LinkedHashMap<Object, Object>) detallePorStockNodo;
				Object valorIdNodo = detxSN.get("idNodo");
				Object valorIdProducto = detxSN.get("idProducto");
				Object valorDetalles = detxSN.get("detalles");
				if (valorIdNodo!=null && valorIdProducto!=null && valorDetalles!= null) {
					LinkedHashMap<Object, Object> detalles = (LinkedHashMap<Object, Object>) valorDetalles;
					if (detalles != null) {
						// Sin stock visible se toma el stock total
						Object valorStock = detalles.get("stockVisible");
						if (valorStock==null) {
							valorStock = detalles.get("stockTotal");
						}
						Object valorStockReservado = detalles.get("stockReservado");						
						Object valorStockPendiente =  detalles.get("stockPendiente");
						if (valorStock != null || valorStockReservado != null || valorStockPendiente != null) {
							BigDecimal stock = obtBigDecNoNull(valorStock);
							// The ids are parsed from their text, so "5" works but "5.0" throws
							// NumberFormatException; the catch below then ends the loop.
							Long idNodo = new Long(valorIdNodo.toString());
							Long idProducto = new Long(valorIdProducto.toString());
							BigDecimal stockReservado = obtBigDecNoNull(valorStockReservado);
							BigDecimal stockPendiente = obtBigDecNoNull(valorStockPendiente);
							// Rows for which BigDecimalUtils.nonZero is false for all three
							// amounts are left out of the result.
							if (!BigDecimalUtils.nonZero(stock) && !BigDecimalUtils.nonZero(stockReservado) && !BigDecimalUtils.nonZero(stockPendiente)) {
							} else {
								StockProductoSucursal sps = new StockProductoSucursal(stock, idProducto, idNodo, stockReservado, stockPendiente);
								spsList.add(sps);						
							}
							System.out.println(valorIdNodo +" - "+valorIdProducto+" - "+ stock +" - "+stockReservado+" - "+stockPendiente);
						}
					}
				}			
			}
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
		return new InterconsultaStockResult(spsList);
	}
    

    public INodoManager getNodoManager() {
		return nodoManager;
	}

	public void setNodoManager(INodoManager nodoManager) {
		this.nodoManager = nodoManager;
	}
	
	public SegUsuario getUsuario() {
		return usuario;
	}

	public void setUsuario(SegUsuario usuario) {
		this.usuario = usuario;
	}

	public String getUrlApi() {
		return urlApi;
	}

	public void setUrlApi(String urlApi) {
		this.urlApi = urlApi;
	}

	public String getWebService() {
		return webService;
	}

	public void setWebService(String webService) {
		this.webService = webService;
	}
	
	/**
	 * Parses the value's text, so Integer 3 gives 3 and Double 2.5 gives 2.5; null gives
	 * BigDecimal.ZERO.
	 */
	private BigDecimal obtBigDecNoNull(Object valor) {
		if (valor != null) {
			return new BigDecimal(valor.toString());
		}
		return BigDecimal.ZERO;
	}
		
	/**
	 * This client always reports the LOCAL server setting.
	 */
	protected Parametros.Server getServer() {
		return Parametros.Server.LOCAL;
	}
}
