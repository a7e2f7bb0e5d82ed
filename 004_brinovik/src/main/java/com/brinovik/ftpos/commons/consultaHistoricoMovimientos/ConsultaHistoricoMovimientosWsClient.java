/*
 * Queries a remote REST API for per-node stock details of products, then turns the answer into the
 * stock result used elsewhere. The constructor fills the user and URL fields from the session.
 * Both query methods build a request of product ids and node ids, call setup with the session's
 * secondary user, get an OAuth2-authenticated RestTemplate from the session, and POST to a
 * node-scoped URL. consultaStockPendienteConApi returns the raw response list, and transformJSAPI
 * converts it into StockProductoSucursal records wrapped in an InterconsultaStockResult. Errors
 * during the call are logged and shown through NotifierDialog rather than thrown.
 */
package com.brinovik.ftpos.commons.consultaHistoricoMovimientos;

import com.ia.wf.forms.MessagesManager;
import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.ftpos.commons.notifier.NotificationType;
import com.brinovik.ftpos.commons.notifier.NotifierDialog;
import com.brinovik.ftpos.json.DetallesPorNodoJS;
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

public class ConsultaHistoricoMovimientosWsClient extends AbstractOAuth2WebServiceClient implements IConsultaHistoricoMovimientosWsManager {

	/**
	 * Stores the session user, the node-scoped base URL and the service path in this class's own
	 * fields. The query methods below build their URLs from getUrlApiRest instead.
	 */
	public ConsultaHistoricoMovimientosWsClient(IBasicLocalSession localSession) {
		super(localSession);
		
		this.setUsuario(localSession.getUsuarioSesion());
		this.setUrlApi(this.getUrlApiRestWithNode(this.getLocalSession()));
		this.setWebService(this.getWebServiceMethod());
	}
	
	private final Logger logger = Logger.getLogger(getClass());

	private INodoManager nodoManager;
	
	private SegUsuario usuario;
	private String urlApi;
	private String webService;
		
	/**
	 * The relative path appended after the node id when building request URLs. Its trailing slash
	 * makes every final URL end in a slash.
	 */
	protected String getWebServiceMethod() {
		return "products/details-per-nodes/";
	}
	
	@Override
	protected String getUrlApiRestWithNode(IBasicLocalSession localSession) {
		// Joins the server base, "api-rest/", the session's node id and a slash. For node id 7,
		// the result is the server base followed by api-rest/7/.
		return this.getUrlServer()+"api-rest/"+getNodeId(localSession)+"/";
	}
	
	@Override
	protected String getUrlServer() {
		// String.replace removes every "/ftweb" occurrence, so a base ending in /ftweb/ is cut
		// back to the host root, and api-rest/ is appended at that level.
		String url = super.getUrlServer();
		url = url.replace("/ftweb", "");
		return url;
	}
	
	/**
	 * Reports the LOCAL entry of Parametros.Server; subclasses may override it.
	 */
	protected Parametros.Server getServer() {
		return Parametros.Server.LOCAL;
	}
	
	@Override
	public InterconsultaStockResponseWS consultaStockPendiente(Long idNodoSesion, Collection<? extends ProductoBase> productos, List<Long> nodosListar) {
	
		List<Long> productosListar =  Util.basicToINvec(productos.iterator());
		
		ProductsDetailsPerNodesRequestJS stockNodosJS = new ProductsDetailsPerNodesRequestJS(nodosListar, productosListar);
				
		if (stockNodosJS==null) {
			logger.error("No se puedo generar el objeto ProductsDetailsPerNodesRequestJS para enviar por WS");
		}
	
		
		// Unlike consultaStockPendienteConApi, this URL uses the node that created the session
		// node, not the session node itself.
		Nodo nodoCreacion = this.getLocalSession().getNodoSesion().getNodoCreacion();
		
		List<DetallesPorNodoJS> DetallesPorNodoJS = new ArrayList<DetallesPorNodoJS>();
		
		// setup runs with the secondary user before the template is built. The same user's id and
		// alias also go into the logged parameters.
		setup(getLocalSession().getUsuarioSecundario());
		
		//preparo los parametros de la ejecucion
				Map<String, String> params = new HashMap<String, String>();
				
				// These values only reach getInfoParametrosEjecucion for the timestamped info log;
				// they are not part of the POST body.
				params.put("idNodo", getLocalSession().getNodoSesion().getId().toString());
				params.put("aliasEmpresa", getLocalSession().getNodoSesion().getNombre());
				params.put("idUsuario", getLocalSession().getUsuarioSecundario().getId().toString());
				params.put("aliasUsuario", getLocalSession().getUsuarioSecundario().getAlias());
				params.put("puestoVenta", getLocalSession().getPuestoVentaFull().getNombre());
						
		String url =getUrlApiRest() + nodoCreacion.getId()+ "/"+ getWebServiceMethod();
		logger.debug(url);			
						
		String metodoParaLog = "POST /"+ nodoCreacion.getId() + "/" + getWebServiceMethod();
		
		try {
			
			ThreadAwareLogger.logInfoMsgWithTimestamp(getInfoParametrosEjecucion(params, metodoParaLog));
			
			RestTemplate oAuth2RestTemplate = this.buildDynamicallyAuthenticatedRestTemplate(getLocalSession()); 
			// The response type is the raw ArrayList class, so the body is read without an element
			// type.
			DetallesPorNodoJS = oAuth2RestTemplate.postForObject(url, stockNodosJS, DetallesPorNodoJS.getClass());
			
			ThreadAwareLogger.logInfoMsgWithTimestamp(WebServicesMarshalHelper.getInfoFinalizacion(metodoParaLog));
			
			logger.debug(DetallesPorNodoJS);
		} catch (Exception e) {
			System.out.println(e.getMessage());
			logger.error("Excepción al invocar el método " + metodoParaLog + " - URL utilizada: " + url, e);
			NotifierDialog.notify("@@ErrorEnServicioWeb", "@@NoSePudoRealizarConsultaStockPendiente", NotificationType.ERROR);
		}
		
		return null;
	}

	// Consulta de Stock Pendiente con API
	public List<DetallesPorNodoJS> consultaStockPendienteConApi(Long idNodoSesion, Collection<? extends ProductoBase> productos, List<Long> nodosListar) {
		
		// Sends the same request as consultaStockPendiente, but addressed to the session node, and
		// returns the response. If the call fails, the caller gets the empty list created below;
		// otherwise it gets whatever postForObject returned.
		List<Long> productosListar =  Util.basicToINvec(productos.iterator());

		ProductsDetailsPerNodesRequestJS stockNodosJS = new ProductsDetailsPerNodesRequestJS(nodosListar, productosListar);

		// Here the session node itself supplies the id in the URL.
		Nodo nodoCreacion = this.getLocalSession().getNodoSesion();

		String url =getUrlApiRest() + nodoCreacion.getId()+ "/"+ getWebServiceMethod();

		if (stockNodosJS==null) {
			System.out.println("Consulta de Stock Pendiente con API");
			System.out.println("No se puedo generar el objeto ProductsDetailsPerNodesRequestJS para enviar por WS\n" + "en la url "+ url );
			logger.error("Consulta de Stock Pendiente con API");
			logger.error("No se puede generar el objeto ProductsDetailsPerNodesRequestJS para enviar por WS\n" + "en la url "+ url );
		}

		List<DetallesPorNodoJS> detallesPorNodoJS = new ArrayList<DetallesPorNodoJS>();

		setup(getLocalSession().getUsuarioSecundario());

		//preparar los parámetros de la ejecucion
		Map<String, String> params = new HashMap<String, String>();

		params.put("idNodo", getLocalSession().getNodoSesion().getId().toString());
		params.put("aliasEmpresa", getLocalSession().getNodoSesion().getNombre());
		params.put("idUsuario", getLocalSession().getUsuarioSecundario().getId().toString());
		params.put("aliasUsuario", getLocalSession().getUsuarioSecundario().getAlias());
		params.put("puestoVenta", getLocalSession().getPuestoVentaFull().getNombre());

		System.out.println("Consulta de Stock Pendiente con API enviada a la url "+ url );
		logger.debug("Consulta de Stock Pendiente con API enviada a la url "+ url );
		String metodoParaLog = "POST /"+ nodoCreacion.getId() + "/" + getWebServiceMethod();
		System.out.println("Método "+ metodoParaLog );
		logger.debug("Método "+ metodoParaLog );
		
		try {
			
			ThreadAwareLogger.logInfoMsgWithTimestamp(getInfoParametrosEjecucion(params, metodoParaLog));
			
			RestTemplate oAuth2RestTemplate = this.buildDynamicallyAuthenticatedRestTemplate(getLocalSession()); 
			// The variable is assigned only if the POST returns. On any exception it keeps the
			// empty list created above.
			detallesPorNodoJS = (List<DetallesPorNodoJS>) oAuth2RestTemplate.postForObject(url, stockNodosJS, detallesPorNodoJS.getClass());
			
			ThreadAwareLogger.logInfoMsgWithTimestamp(WebServicesMarshalHelper.getInfoFinalizacion(metodoParaLog));
			
			logger.debug(detallesPorNodoJS);
		}			catch (InvalidGrantException e) {
				String error= "Consulta de Stock Pendiente con API\n" +
						"Excepción al invocar el método "+ metodoParaLog + " del WS de Proveedores con la url "+
						"- URL utilizada: " + url;
				System.out.println(error);
				logger.error(error + " método: "+ metodoParaLog, e);
				NotifierDialog.notify("Stock en Proveedor", "@@ErrorRequestingAccessToken", NotificationType.ERROR);
			
			} catch (Exception e) {
				// Reads the cause's localized message when there is a cause, and otherwise the
				// exception's own message.
				String error = (e.getCause() != null)? e.getCause().getLocalizedMessage(): e.getMessage();
				String mensaje ="Consulta de Stock Pendiente con API\n";
				
				// Errors are sorted by substring: "401" or "Bad credentials" means an access-token
				// failure, "404" means not found, and anything else gets the generic message with
				// the error text appended. A null error falls into the generic branch, since
				// StringUtils.containsIgnoreCase returns false for null.
				if (StringUtils.containsIgnoreCase(error, "401") ||
						 StringUtils.containsIgnoreCase(error, "Bad credentials")) {
					mensaje += MessagesManager.tra("@@ErrorRequestingAccessToken");
					NotifierDialog.notify("", "@@ErrorRequestingAccessToken", NotificationType.ERROR);
				} else if (StringUtils.containsIgnoreCase(error, "404")) {
					mensaje += MessagesManager.tra("@@ErrorHttpNotFound");
					NotifierDialog.notify("", "@@ErrorHttpNotFound", NotificationType.ERROR);
				} else {
					mensaje += MessagesManager.tra("@@NoSePudoRealizarConsultaStockPendiente");
					NotifierDialog.notify("", "@@NoSePudoRealizarConsultaStockPendiente\n" + error, NotificationType.ERROR);
				}
				
				System.out.println("Mensaje "+ mensaje);
				System.out.println(e.getMessage());
				System.out.println(e.getStackTrace());
			}
	
		    // Success is printed only when a non-null, non-empty list came back.
		    if(detallesPorNodoJS!=null && !detallesPorNodoJS.isEmpty()) {
		    	System.out.println("Consulta Stock Pendiente con API : OK!");
		    }
			
			return detallesPorNodoJS;
	}
	
	// Transforma los STOCK obtenidos en API al objeto que usa ULISES
	public InterconsultaStockResult transformJSAPI(List<DetallesPorNodoJS> detallesPorStockNodoJS) {
		// Builds one StockProductoSucursal per usable element. The result wraps whatever records
		// were built before any exception stopped the loop. A null input list fails at the loop
		// itself and yields an empty result.
		List<StockProductoSucursal> spsList = new ArrayList<StockProductoSucursal>(); 

		try {
			for (Object detallePorStockNodo : detallesPorStockNodoJS) {
				// Each element is cast to LinkedHashMap because the untyped response list holds
				// maps. A non-map element throws ClassCastException, which the outer catch
				// handles, ending the loop.
				LinkedHashMap<Object, Object> detxSN = (LinkedHashMap) detallePorStockNodo;
				
				Object valorIdNodo = detxSN.get("idNodo");
				Object valorIdProducto = detxSN.get("idProducto");
				Object valorDetalles = detxSN.get("detalles");
				
			   // Elements missing any of idNodo, idProducto or detalles are skipped without a
			   // message.
			   if (valorIdNodo != null && valorIdProducto!=null && valorDetalles!=null) {
				   
				   @SuppressWarnings("unchecked")
				   LinkedHashMap<Object, Object> detalles = (LinkedHashMap<Object, Object>) valorDetalles;
				   
				   if (detalles != null) {
					   // Visible stock is preferred; stockTotal is used only when stockVisible is
					   // absent.
					   Object valorStock = detalles.get("stockVisible");
					   if (valorStock == null) {
						   valorStock = detalles.get("stockTotal");
					   }
					   Object valorStockReservado = detalles.get("stockReservado");
					   Object valorStockPendiente = detalles.get("stockPendiente");
					   
					   // At least one of the three amounts must be present. Missing ones become
					   // zero through obtBigDecNoNull.
					   if (valorStock != null || valorStockReservado != null || valorStockPendiente != null) {
					   BigDecimal stock = obtBigDecNoNull(valorStock);
					   // Ids are parsed from their text, so a non-integer value such as 3.5 throws
					   // NumberFormatException and ends the loop through the outer catch.
					   Long idNodo = new Long(valorIdNodo.toString());
					   Long idProducto = new Long(valorIdProducto.toString());
					   BigDecimal stockReservado = obtBigDecNoNull(valorStockReservado);
					   BigDecimal stockPendiente = obtBigDecNoNull(valorStockPendiente);
					   
					   // The record is added when BigDecimalUtils.nonZero holds for at least one
					   // amount. For example, with only stockTotal "5" present, the amounts are 5,
					   // 0 and 0.
					   if (BigDecimalUtils.nonZero(stock) || BigDecimalUtils.nonZero(stockReservado) || BigDecimalUtils.nonZero(stockPendiente)) {
						   StockProductoSucursal sps = new StockProductoSucursal(stock, idProducto, idNodo, stockReservado, stockPendiente);
						   spsList.add(sps);
					   }
					   // Printed for every element that had some amount, whether or not a record
					   // was added for it.
					   System.out.println(valorIdNodo + " - " + valorIdProducto + " - " + stock + " - "
							   			+ stockReservado + " - " + stockPendiente);
				   }
			   }
		   }
	  }
			   
	} catch (Exception e) {
		System.out.println(e.getMessage());
	}
		
		InterconsultaStockResult interconsultaStockResult = new InterconsultaStockResult(spsList);
	
		return interconsultaStockResult;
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
	
	// Si no es null, lo devuelve en BigDecimal; si no, cero
	private BigDecimal obtBigDecNoNull(Object valor) {
		if (valor != null) {
			// Parses the value's text, so Integer 3 becomes 3 and Double 2.5 becomes 2.5. Text
			// that is not a number throws NumberFormatException to the caller.
			return new BigDecimal(valor.toString());
		} else {
			return BigDecimal.ZERO;
		}
	}
}
