/*
 * Fetches a customer's sales history from a REST API over OAuth2 and flattens each returned sales
 * receipt into one HistoricoCompraCliente row per line item. When the API gives back nothing, it
 * falls back to the "historicoCliente" call of ZWebClient. The constructor fixes the user and base
 * URL that doPost later uses. consultaHistoricoVentasCliente switches to the session's secondary
 * user through setup, then requests receipts for the last configured number of days. It turns the
 * raw JSON maps into DTOs with a shared static ObjectMapper, then into rows. A second method GETs
 * the stores of a node; both query methods catch every exception, log it and show an error dialog
 * for 401/403-like messages.
 */
package com.brinovik.ftpos.commons.historicoVentas;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.brinovik.ftpos.commons.notifier.NotificationType;
import com.brinovik.ftpos.commons.notifier.NotifierDialog;
import com.brinovik.ftpos.json.dto.CancellationDTO;
import com.brinovik.ftpos.json.dto.InvoiceItemDTO;
import com.brinovik.ftpos.json.dto.SalesInvoiceDTO;
import com.brinovik.ftpos.json.dto.SalesInvoiceRequestDTO;
import com.brinovik.ftpos.json.dto.SimpleNodeDTO;
import com.brinovik.ftpos.json.dto.SimpleProductDTO;
import com.brinovik.ftpos.parametro.Parametro;
import com.brinovik.ftpos.web.service.client.ZWebClient;
import com.brinovik.ftpos.web.service.client.impl.AbstractOAuth2WebServiceClient;
import com.brinovik.ftpos.web.service.client.impl.ZWebClientImpl;
import com.brinovik.ftweb.app.IBasicLocalSession;
import com.brinovik.ftweb.app.manager.Parametros;
import com.brinovik.ftweb.app.webservices.HistoricoCompraCliente;
import com.brinovik.ftweb.app.webservices.WebServicesMarshalHelper;
import com.brinovik.ftweb.domain.gestion.INodoManager;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.seguridadHiber.model.SegUsuario;
import com.brinovik.util.ThreadAwareLogger;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.security.oauth2.common.exceptions.InvalidGrantException;
import org.springframework.web.client.RestTemplate;

public class HistoricoVentasWsClient extends AbstractOAuth2WebServiceClient implements IHistoricoVentasWsManager {

    /**
     * One mapper is shared by all instances and is configured only once in the static block.
     * Jackson allows it to be used from many threads after that point, as long as its
     * configuration is not changed later.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();
    static {
        // Fields the API sends that the DTOs do not declare are ignored, so new response fields do
        // not make conversion fail.
        MAPPER.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        // Lets Jackson fill private fields directly, so the DTOs need no setters for conversion.
        MAPPER.setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY);
        // Dates are read in GMT-3, the same zone used for the request window in
        // crearSalesInvoiceRequestDTO.
        MAPPER.setTimeZone(TimeZone.getTimeZone("GMT-3:00"));
        SimpleModule module = new SimpleModule();
        // The API sends the cancellation as a bare string, and this turns it into a code:
        // "ANULADOR" gives "R", "ANULADO" gives "A", "ROLLBACK ANULADOR" gives "@". Any other
        // text, an empty string or a non-text value gives null, so that receipt has no
        // cancellation.
        module.addDeserializer(CancellationDTO.class, new JsonDeserializer<CancellationDTO>() {
            @Override
            public CancellationDTO deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
                String description = p.getValueAsString();
                if (description != null && !description.isEmpty()) {
                    // The "R" code built here is what transformJSAPI checks to treat a receipt as
                    // a credit note.
                    if ("ANULADOR".equals(description))    return new CancellationDTO("R", description);
                    if ("ANULADO".equals(description))
                        return new CancellationDTO("A", description);
                    if ("ROLLBACK ANULADOR".equals(description)) return new CancellationDTO("@", description);
                }
                return null;
            }
        });
        MAPPER.registerModule(module);
    }

    /**
     * The logger is named after the runtime class, so a subclass logs under its own name.
     */
    private final Logger logger = Logger.getLogger(this.getClass());

    // Atributos
    private INodoManager nodoManager;
    /**
     * This user and urlApi are captured in the constructor and passed to doPost on every history
     * query.
     */
    private SegUsuario usuario;
    private String urlApi;
    private String webService;

    /**
     * super must run first because getLocalSession, and through it the URL and user, depend on the
     * base class state. getUrlApiRestWithNode uses the overridden getUrlServer, so the base URL
     * has "/ftweb" removed.
     */
    public HistoricoVentasWsClient(IBasicLocalSession localSession) {
        super(localSession);
        setUsuario(localSession.getUsuarioSesion());
        setUrlApi(getUrlApiRestWithNode(getLocalSession()));
        setWebService(getWebServiceMethod());
    }

    /**
     * Returns API rows when the API has data, the fallback web-service result when the API returns
     * null or an empty list, and null after any exception. Callers must therefore tell null
     * (failure) apart from an empty list.
     */
    @SuppressWarnings("unchecked")
    public List<HistoricoCompraCliente> consultaHistoricoVentasCliente(Long idCliente) {
        // Datos que necesita + todo el local session
        Long idNodoSesion = getLocalSession().getNodoSesion().getId();
        // This URL is built for the debug and error messages; the POST itself goes to urlApi plus
        // the method path.
        String url = getUrlApiRestV2() + idNodoSesion.toString() + "/" + getWebServiceMethod();

        // Seteo al usuario secundario que es el que necesito para la consulta
        this.setup(getLocalSession().getUsuarioSecundario());

        // Parametros de la consulta
        Map<String, String> params = new HashMap<>();
        // These parameters feed the execution log message and, on the fallback path, the legacy
        // "historicoCliente" call.
        params.put("idNodo", idNodoSesion.toString());
        params.put("aliasEmpresa", getLocalSession().getNodoSesion().getNombre());
        params.put("idUsuario", getLocalSession().getUsuarioSecundario().getId().toString());
        params.put("aliasUsuario", getLocalSession().getUsuarioSecundario().getAlias());
        params.put("puestoVenta", getLocalSession().getPuestoVentaFull().getNombre());

        // Debug
        logger.debug("Consulta de Historico de Ventas con API enviada a la url " + url);
        // This label identifies the call in the start and finish timestamps logged through
        // ThreadAwareLogger.
        final String metodoParaLog = "POST" + " /" + idNodoSesion.toString() + "/" + getWebServiceMethod();
        try {
            // Mensaje de parametros de ejecucion
            ThreadAwareLogger.logInfoMsgWithTimestamp(getInfoParametrosEjecucion(params, metodoParaLog));
            // The request asks for this customer's receipts with emission dates inside the
            // configured day window.
            SalesInvoiceRequestDTO request = crearSalesInvoiceRequestDTO(idNodoSesion,idCliente);
            final List<SalesInvoiceDTO> salesInvoiceDTOs;
            // Because it reads into raw List.class, each element comes back as a generic JSON map.
            // toSalesInvoiceDTOs must then convert those maps to typed DTOs.
            List<Object> rawResponse = (List<Object>) doPost(this.usuario,this.urlApi,getWebServiceMethod(), request, List.class, getLocalSession());
            // If every element fails conversion, the list is non-empty but yields an empty result,
            // and the fallback is not tried.
            if (rawResponse != null && !rawResponse.isEmpty()) {
                salesInvoiceDTOs = toSalesInvoiceDTOs(rawResponse);
                ThreadAwareLogger.logInfoMsgWithTimestamp(WebServicesMarshalHelper.getInfoFinalizacion(metodoParaLog));
                return transformJSAPI(salesInvoiceDTOs);
            }else{
                //si el cliente no tiene incorporados datos en la API sigo usando el ws de localidad
                ZWebClient zWebClient = new ZWebClientImpl(getLocalSession().getParametroProvider());
                // Uses the parameter provider of the session and the same params map logged above.
                List<HistoricoCompraCliente> wsResult = (List<HistoricoCompraCliente>)zWebClient.callMethod("historicoCliente", params);
                ThreadAwareLogger.logInfoMsgWithTimestamp(WebServicesMarshalHelper.getInfoFinalizacion(metodoParaLog));
                return wsResult;
            }
        }
        catch(InvalidGrantException e) {
        	// A rejected grant is only logged, with no dialog, and the method then returns null.
        	String error = "Consulta Historico Ventas con API\n"+ "Excepción al invocar " + metodoParaLog + " - URL utilizada: " + url;
        	logger.error(error, e);
        }
        catch(Exception e) {
            String error = null;
            // Wrapped client errors usually carry the HTTP status text in the cause, so that
            // message is checked first.
            if (e.getCause() != null) error = e.getCause().getLocalizedMessage();
            else error = e.getMessage();
    		
            //verifico el mensaje de error para mostrar un dialogo o un mensaje de error segun lo que sea
            String mensaje = "Consulta Historico Ventas Cliente con API\n";
            // This relies on text matching. With commons-lang, a null error does not match, so it
            // falls to the generic message; "401" or "Bad credentials" opens the token-request
            // dialog.
            if(StringUtils.containsIgnoreCase(error, "401") || StringUtils.containsIgnoreCase(error, "Bad credentials")){
                mensaje+="@@ErrorRequestingAccessToken";
                NotifierDialog.notify("", "@@ErrorRequestingAccessToken", NotificationType.ERROR);
            }else if(StringUtils.containsIgnoreCase(error, "403")){
                mensaje+="@@ErrorForbiddenAccessToken";
                NotifierDialog.notify("", "@@ErrorForbiddenAccessToken", NotificationType.ERROR);
            }else{
                mensaje+="No se Pudo Realizar la Consulta Historico Ventas Cliente";
            }
            logger.error(mensaje + "\n"+ error, e);
        }

        // Reached only after one of the catch blocks.
        return null;
    }

    /**
     * Transforma cada objeto JSON (LinkedHashMap) a SalesInvoiceDTO.
     * Filtra los que no se pueden convertir para no fallar.
     */
    private List<SalesInvoiceDTO> toSalesInvoiceDTOs(List<Object> rawList) {
        // Each element is converted on its own; one that fails is logged and dropped, so the
        // result can be shorter than the input.
        List<SalesInvoiceDTO> result = new ArrayList<>();
        for (Object raw : rawList) {
            try {
                result.add(MAPPER.convertValue(raw, SalesInvoiceDTO.class));
            } catch (Exception e) {
                logger.warn("Error al convertir comprobante de venta: " + e.getMessage());
            }
        }
        return result;
    }

    /**
     * Produces one row per invoice item, copying the invoice-level data (date, seller, store,
     * status, type, codification) onto every item row. Invoices without a creation date or items,
     * and items without a product id, produce no rows.
     */
    private List<HistoricoCompraCliente> transformJSAPI(List<SalesInvoiceDTO> salesInvoiceDTOs){
        List<HistoricoCompraCliente> listhcc = new ArrayList<>();
        //transformo cada uno de los comprobantes de ventas desde la API
        for(SalesInvoiceDTO dto : salesInvoiceDTOs){
            // Campos de HistoricoCompraCliente
            Calendar creationDate = dto.getCreationDate();
            if (creationDate == null) continue;
            Date fecha = creationDate.getTime();
            String vendedor = dto.getCreationUser() != null ? dto.getCreationUser().getAlias() : null;
            SimpleNodeDTO node = dto.getCreationNode();
            // The node id is narrowed to Integer, and it is null when the node or its id is
            // missing.
            Integer sucursalID = (node != null && node.getId() != null) ? node.getId().intValue() : null;
            String sucursalNombre = (node != null) ? node.getName() : null;
            String estado = dto.getStatus() != null ? dto.getStatus().getDescription() : null;
            String tipoComprobante = dto.getValueType() != null ? dto.getValueType().getDescription() : null;
            String codificacion = dto.getCodification();
            
            // Determinar si es una Nota de Crédito (cancellation id == "R")
            boolean esNotaCredito = dto.getCancellation() != null && "R".equals(dto.getCancellation().getId());
            
            if (dto.getItems() == null) continue;
            for (InvoiceItemDTO item : dto.getItems()) {
                SimpleProductDTO product = item.getProduct();
                if (product == null || product.getId() == null) continue;
                BigInteger productoID = BigInteger.valueOf(product.getId());
                String productoNombre = product.getName();
                BigDecimal cantidad = item.getQuantity();
                BigDecimal precioUnitario = item.getUnitPrice();
                
                // Si es Nota de Crédito, convertir a negativo
                if (esNotaCredito && precioUnitario != null) {
                    precioUnitario = precioUnitario.negate();
                    cantidad = cantidad != null ? cantidad.negate() : null;
                }
                
                // A row whose constructor throws is logged and skipped, and the rest of that
                // invoice's items are still processed.
                try {
                    HistoricoCompraCliente hcc = new HistoricoCompraCliente(
                            fecha, productoID, sucursalID, sucursalNombre, productoNombre,
                            cantidad, precioUnitario, vendedor, estado, tipoComprobante, codificacion
                    );
                    listhcc.add(hcc);
                } catch (Exception e) {
                    logger.warn("Error al procesar ítem de comprobante: " + e.getMessage());
                }
            }
        }
        return listhcc;
    }

    /**
     * The window runs from now minus diasMostrar days to now. With diasMostrar = 30,
     * emissionDateFrom is the same moment 30 days earlier. Setting the time zone afterwards keeps
     * that instant and changes only how its fields are expressed, GMT-3, matching MAPPER.
     */
    private SalesInvoiceRequestDTO crearSalesInvoiceRequestDTO(Long idNodo,Long idCliente){
        SalesInvoiceRequestDTO request = new SalesInvoiceRequestDTO();
        Integer diasMostrar = Parametro.getManagerInstance().getDiasMostrarHistoricoCliente();
        Calendar emissionDateFrom = java.util.Calendar.getInstance();
        emissionDateFrom.add(java.util.Calendar.DAY_OF_YEAR, -diasMostrar);
        Calendar emissionDateTo = java.util.Calendar.getInstance();
        TimeZone timeZone = TimeZone.getTimeZone("GMT-3:00");
        emissionDateFrom.setTimeZone(timeZone);
        TimeZone timeZone2 = TimeZone.getTimeZone("GMT-3:00");
        emissionDateTo.setTimeZone(timeZone2);
        request.setEmissionDateFrom(emissionDateFrom);
        request.setEmissionDateTo(emissionDateTo);
        request.setIdEntity(idCliente);
        return request;
    }


    /**
     * This path and query string are appended to the node-specific base URL. It asks for items,
     * other data and completed receipts, newest first, without concepts.
     */
    protected String getWebServiceMethod() {
        // Query params: include_items, include_others, ascending_order, include_concepts, include_completed
        return "sales-receipts/search?include_items=true"
                + "&include_others=true"
                + "&ascending_order=false"
                + "&include_concepts=false"
                + "&include_completed=true";
    }

    @Override
    protected String getUrlApiRestWithNode(IBasicLocalSession localSession) {
        // For example, a server URL ending in "/ftweb/" becomes one ending in "/" through
        // getUrlServer, and then "api-rest/v2/<nodeId>/" is appended.
        return getUrlServer() + "api-rest/v2/" + getNodeId(localSession) + "/";
    }

    @Override
	protected String getUrlServer() {
		String server = super.getUrlServer();
		//quitamos el context /ftweb de la url del server
		server = server.replace("/ftweb", "");
		return server;
	}

    /**
     * GETs the stores of idNodoSesion under the session node's creation node. After a failure it
     * returns the list held at that point, which is the empty list created below when the GET
     * itself throws.
     */
    @SuppressWarnings("unchecked")
  	public List<SimpleNodeDTO> consultaSucursales(Long idNodoSesion) {
       
    	Nodo nodoCreacion = getLocalSession().getNodoSesion().getNodoCreacion();
    	// The path uses the creation node's id, while idNodoSesion is the last segment of the
    	// path.
    	String url = getUrlApiRestV2() + nodoCreacion.getId() + "/nodes/stores/" + idNodoSesion.toString();
    	List<SimpleNodeDTO> simpleNodoDto = new ArrayList<SimpleNodeDTO>();

        // Seteo al usuario secundario que es el que necesito para la consulta
        this.setup(getLocalSession().getUsuarioSecundario());

        // Parametros de la consulta
        Map<String, String> params = new HashMap<>();
        // These parameters are used only for the execution log message in this method.
        params.put("idNodo", getLocalSession().getNodoSesion().getId().toString());
        params.put("aliasEmpresa", getLocalSession().getNodoSesion().getNombre());
        params.put("idUsuario", getLocalSession().getUsuarioSecundario().getId().toString());
        params.put("aliasUsuario", getLocalSession().getUsuarioSecundario().getAlias());
        params.put("puestoVenta", getLocalSession().getPuestoVentaFull().getNombre());

        // Debug
        System.out.println("Consulta de Sucursales con API" + " enviada a la url " + url);
        logger.debug("Consulta de Sucursales con API" + " enviada a la url " + url);
        final String metodoParaLog = "GET" + " /" + nodoCreacion.getId() + "/nodes/stores/" + idNodoSesion.toString() + "\n   HistoricoVentasWsClient(377)";
        System.out.println("Método "+ metodoParaLog);
        logger.debug("Método "+ metodoParaLog);

        try {
            // Mensaje de parametros de ejecucion
            ThreadAwareLogger.logInfoMsgWithTimestamp(getInfoParametrosEjecucion(params, metodoParaLog));

            // A new OAuth2 template is built from the session on every call, after setup has
            // switched to the secondary user.
            final RestTemplate oAuth2RestTemplate = buildDynamicallyAuthenticatedRestTemplate(getLocalSession());

            // simpleNodoDto.getClass() is ArrayList, so the response is read as a raw list and
            // then cast unchecked.
            simpleNodoDto = (List<SimpleNodeDTO>)oAuth2RestTemplate.getForObject(url, simpleNodoDto.getClass());

            ThreadAwareLogger.logInfoMsgWithTimestamp(WebServicesMarshalHelper.getInfoFinalizacion(metodoParaLog));
        }
        catch(InvalidGrantException e) {
        	String error = "Consulta de Sucursales con API" + "\n" + "Excepción al invocar el método " + metodoParaLog + " del WS de Proveedores con la url" + " - URL utilizada: " + url;
            System.out.println(error);
            logger.error(error +" método: "+metodoParaLog, e);
        }
        catch(Exception e) {
            String error = null;
            if (e.getCause() != null) error = e.getCause().getLocalizedMessage();
            else error = e.getMessage();
            
            //verifico el mensaje de error para mostrar un dialogo o un mensaje de error segun lo que sea
            String mensaje = "Consulta de Sucursales con API" + "\n";
           
            // This is the same status-text matching as in the history query, but the fallback key
            // at 311 differs.
            if(StringUtils.containsIgnoreCase(error, "401") || StringUtils.containsIgnoreCase(error, "Bad credentials")){
                mensaje+="@@ErrorRequestingAccessToken";
                NotifierDialog.notify("", "@@ErrorRequestingAccessToken", NotificationType.ERROR);
               
            }else if(StringUtils.containsIgnoreCase(error, "403")){
                mensaje+="@@ErrorForbiddenAccessToken";
                NotifierDialog.notify("", "@@ErrorForbiddenAccessToken", NotificationType.ERROR);
            }else{
                mensaje+="@@NoSePudoRealizarConsultaSucursales";
            }
            System.out.println("Mensaje "+mensaje);
            System.out.println(e.getMessage());
            logger.error(mensaje + "\n" + error, e);
        }

        return simpleNodoDto;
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
     * Reports CONCENTRADOR as the server kind for this client.
     */
    protected Parametros.Server getServer() {
        return Parametros.Server.CONCENTRADOR;
    }
}
