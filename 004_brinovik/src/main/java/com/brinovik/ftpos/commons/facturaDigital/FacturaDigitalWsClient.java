/*
 * Fetches one digital invoice from a remote REST service with an HTTP GET and maps the JSON reply
 * to an invoice DTO. The constructor records the session user, a node-specific base URL built from
 * the server URL without its "/ftweb" part, and the resource name. obtenerFacturaDigital builds
 * its own URL from a configured API base, the resource name, the voucher letter, point and number,
 * an optional test suffix and query parameters, after forcing the service from the provider name.
 * It sends provider code, key and user as headers and returns the DTO, or null after printing the
 * error to the console.
 */
package com.brinovik.ftpos.commons.facturaDigital;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.brinovik.ftpos.json.dto.ErrorWrapperDTO;
import com.brinovik.ftpos.json.dto.apipr.AdesfaInvoiceDTO;
import com.brinovik.ftpos.parametro.Parametro;
import com.brinovik.ftpos.web.service.client.impl.AbstractOAuth2WebServiceClient;
import com.brinovik.ftweb.app.IBasicLocalSession;
import com.brinovik.ftweb.app.manager.Parametros;
import com.brinovik.ftweb.domain.gestion.INodoManager;
import com.brinovik.seguridadHiber.model.SegUsuario;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

public class FacturaDigitalWsClient extends AbstractOAuth2WebServiceClient
        implements IFacturaDigitalWsManager {

    private final Logger logger = Logger.getLogger(getClass());

    private INodoManager nodoManager;
    private SegUsuario usuario; // El usuario es el mismo de la sesión
    private String urlApi;
    private String webService; // Nombre del recurso.

    /**
     * Runs after super(localSession), so getLocalSession() is already available;
     * getUrlApiRestWithNode and getWebServiceMethod are overridable and are called here, so a
     * subclass override changes the stored urlApi and webService values.
     */
    public FacturaDigitalWsClient(IBasicLocalSession localSession) {
        super(localSession);
        setUsuario(localSession.getUsuarioSesion());
        setUrlApi(getUrlApiRestWithNode(getLocalSession()));
        setWebService(getWebServiceMethod());
    }

    /**
     * Resource name used as the path segment of the request URL, in the method label of the logs,
     * and as the webService field.
     */
    protected String getWebServiceMethod() {
        return "invoices";
    }

    @Override
    protected String getUrlApiRestWithNode(IBasicLocalSession localSession) {
        // Server base plus "api-rest/v2/", the id of the session node's creation node and a slash;
        // with node id 7 the result ends in "api-rest/v2/7/".
        StringBuilder sb = new StringBuilder()
                .append(getUrlServer())
                .append("api-rest/v2/")
                .append(localSession.getNodoSesion().getNodoCreacion().getId())
                .append("/");
        return sb.toString();
    }

    @Override
    protected String getUrlServer() {
        String server = super.getUrlServer();
        // String.replace removes every occurrence of "/ftweb", not only a trailing one.
        server = server.replace("/ftweb", "");
        return server;
    }

    /**
     * Exceptions raised before the try block, such as a null fdDatosNodo or a null entity name,
     * reach the caller; failures inside the try block only yield null.
     */
    public AdesfaInvoiceDTO obtenerFacturaDigital(Long idNodoSesion, FacturaDigitalDatosNodo fdDatosNodo) {
        // The base comes from the global parameter manager, not from the urlApi field set in the
        // constructor.
        String urlApi = Parametro.getManagerInstance().getUrlApiPr();
        String webServiceMethod = getWebServiceMethod();
        String url = urlApi + webServiceMethod;

        String servicio = fdDatosNodo.getServicio();
        String codigoProveedor = fdDatosNodo.getCodigoEntidad();
        String letra = fdDatosNodo.getLetraComprobante();
        String puesto = fdDatosNodo.getCentroEmision();
        String numero = fdDatosNodo.getNumeroComprobante();
        // Voucher key in the form letter-point-number; for example, letter A, point 0001 and
        // number 00001234 give "A-0001-00001234".
        String comprobante = letra + "-" + puesto + "-" + numero;
        /**
         * Reviso si el proveedor es alguno de los proveedores con facturación
         * digital on line a través de API-PR y fuerzo el servicio correspondiente
         */
        String nombreProveedor = fdDatosNodo.getNombreEntidad();
        // The service is rewritten only when the entity name matches one of four name groups and
        // the incoming service differs from that group's value; when no group matches, the given
        // service is kept.
        if ((nombreProveedor.contains("MONROE") || nombreProveedor.equals("M_AME")) && (!servicio.equals("MONROE"))) {
            // El valor no es el que debe ir. Es forzado por el nombre del proveedor.
            servicio = "MONROE";
        } else {
            if ((nombreProveedor.contains("SUIZO")
                    || nombreProveedor.contains("BARRACAS") || nombreProveedor.equals("SU-BA")) && (!servicio.equals("SUIZO"))) {
                // El valor no es el que debe ir. Es forzado por el nombre del proveedor.
                servicio = "SUIZO";
            } else {
                if (nombreProveedor.equals("DISVAL") && (!servicio.equals("DISVAL"))) {
                    servicio = "DISVAL";
                } else {
                    if ((nombreProveedor.contains("DELSUD") || nombreProveedor.equals("DELSU")) && (!servicio.equals("DELSUD"))) {
                        servicio = "DELSUD";
                    }
                }
            }
        }
        // With the example voucher and the resource "invoices", the path ends in
        // "invoices/FC-A-0001-00001234".
        url += "/FC-" + comprobante;
        boolean urlTest = false;
        // The comparison ignores case, so "TEST" also adds "/test"; a null command leaves the URL
        // unchanged.
        if ((fdDatosNodo.getComando() != null) && (fdDatosNodo.getComando().equalsIgnoreCase("test"))) {
            urlTest = true;
        }
        if (urlTest) {
            url += "/test";
        }
        // service and idProveedor are appended without URL encoding, so they must already be
        // valid in a query string. The node's url is a URI variable, which the template encodes.
        url += "?service=" + servicio;
        Object[] uriVariables = {};
        // The node url and the directory must both be non-empty; otherwise neither query parameter
        // is added and uriVariables stays empty, leaving no placeholder to expand.
        if ((fdDatosNodo.getUrl() != null) && (!fdDatosNodo.getUrl().isEmpty()) && (fdDatosNodo.getDirectorio() != null)
                && (!fdDatosNodo.getDirectorio().isEmpty())) {
            url += "&url={url}";
            uriVariables = new Object[]{fdDatosNodo.getUrl()};
            url += "&idProveedor=" + fdDatosNodo.getDirectorio();
        }
        setup(getLocalSession().getUsuarioSecundario());
        Map<String, String> params = new HashMap<String, String>();
        // Se agregan los datos de la sesión
        params.put("idNodo", getLocalSession().getNodoSesion().getId().toString());
        params.put("aliasEmpresa", getLocalSession().getNodoSesion().getNombre());
        params.put("idUsuario", getLocalSession().getUsuarioSecundario().getId().toString());
        params.put("aliasUsuario", getLocalSession().getUsuarioSecundario().getAlias());
        params.put("puestoVenta", getLocalSession().getPuestoVentaFull().getNombre());

        System.out.println("Obtención del Detalle del Comprobante c/API-PR enviada a la url " + url);
        logger.debug("Obtención del Detalle del Comprobante c/API-PR enviada a la url  " + url);
        String metodoParaLog = "GET /" + getWebServiceMethod();
        System.out.println("Método " + metodoParaLog);
        logger.debug("Método " + metodoParaLog);

        String mensajeErr = "Error: No Se Pudo Realizar la Consulta";
        boolean error = false;
        try {
            // Poner en los headers la codigoProveedor, la clave del nodoxentidad

            MultiValueMap<String, String> headers = new LinkedMultiValueMap<String, String>();
            // Request
            if (codigoProveedor != null) {
                // The idEmpresa header is sent only when the provider code is non-null.
                headers.add("idEmpresa", codigoProveedor);
            }
            // Buscamos clave de codigoProveedor y usuario
            String clave = null;
            // The user header defaults to the secondary user's alias and is replaced by the user
            // set on fdDatosNodo when one is present.
            String usuario = getLocalSession().getUsuarioSecundario().getAlias();
            // Se puede forzar el usuario utilizado
            if (fdDatosNodo.getUsuario() != null) {
                usuario = fdDatosNodo.getUsuario();
            }
            // The key comes from the node-entity link when present; without it, a fixed key is
            // chosen only for the first name group's service with one of two provider codes, and
            // otherwise clave is still null when added as auth.
            if (fdDatosNodo.getNodoxEntidad() != null) {
                clave = fdDatosNodo.getNodoxEntidad().getClave();
            } else {
                // Claves fijas para estos proveedores
                if (servicio.equalsIgnoreCase("MONROE") && (codigoProveedor.equals("887501"))) {
                    clave = "CLAVE_PLACEHOLDER_1";
                } else {
                    if (servicio.equalsIgnoreCase("MONROE") && (codigoProveedor.equals("105701"))) {
                        clave = "CLAVE_PLACEHOLDER_2";
                    }
                }
            }
            headers.add("auth", clave);
            headers.add("user", usuario);

            // A new RestTemplate is built on each call.
            RestTemplate restTemplate = new RestTemplate();
            HttpEntity<Object> entity = new HttpEntity<Object>(headers);

            // Sólo mostramos los 4 primeros para tener la traza
            if ((clave != null) && (clave.length() > 4)) {
                clave = clave.substring(0, 4) + "..";
            }
            String log = "** Obtener Factura Digital con método GET en " + url
                    + "\n   headers idEmpresa=" + headers.get("idEmpresa")
                    + "\n           user     =" + headers.get("user")
                    + "\n           auth     =" + clave
                    + "\n   FacturaDigitalWsClient(212)";
            System.out.println(log);
            logger.debug(log);

            try { // Nuestro request
                // exchange expands {url} from uriVariables, encoding it, and returns the body
                // mapped to the DTO; an empty body gives null.
                HttpEntity<AdesfaInvoiceDTO> response = restTemplate.exchange(url, HttpMethod.GET, entity,
                        AdesfaInvoiceDTO.class, uriVariables
                );
                AdesfaInvoiceDTO adesfaInvoiceDTO = response.getBody();
                log = "** Respuesta sin errores!";
                System.out.println(log);
                logger.debug(log);
                return adesfaInvoiceDTO;
            } catch (HttpClientErrorException h) {
                try {
                    ObjectMapper mapper = new ObjectMapper();
                    ErrorWrapperDTO err = mapper.readValue(h.getResponseBodyAsByteArray(), ErrorWrapperDTO.class);
                    mensajeErr += ("\n" + err.getErrores().getCodigo() + " - " + err.getErrores().getDescripcion());
                    error = true;
                } catch (Exception e) {
                    mensajeErr += ("\n" + e.getMessage());
                    error = true;
                }
            } catch (Exception e) {
                mensajeErr += ("\n" + e.getMessage());
                error = true;
            }
        } catch (RestClientException e) {
            mensajeErr += ("\n" + e.getMessage());
            error = true;
        } catch (Exception e) {
            mensajeErr += ("\n" + e.getMessage());
            error = true;
        }
        // Errors go to standard output only, not to the logger, and the caller gets null for any
        // failure inside the try block.
        if (error) {
            // Sólo se informa el error por consola
            System.out.println(mensajeErr);
        }
        return null;
    }

    public INodoManager getNodoManager() {
        return nodoManager;
    }

    /**
     * The constructor does not set the node manager, so it stays null until this setter is called.
     */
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

    protected Parametros.Server getServer() {
        return Parametros.Server.CONCENTRADOR;
    }
}
