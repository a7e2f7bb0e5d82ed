/*
 * Fetches pending invoices through the concentrator's api-rest service, scoped to the node's
 * creation node and the NodoPorEntidad id. Requests ask for invoice details and use the OAuth2
 * template from AbstractOAuth2WebServiceClient, with only an idEmpresa header.
 * obtenerFacturasPendientes advances the pagination object shared with the request body until a
 * page returns fewer than perPage rows. An empty result raises a warning notice; caught exceptions
 * raise error notices; both return an empty list.
 */
package com.brinovik.ftpos.commons.facturasPendientes;

import com.brinovik.ftpos.commons.facturaDigital.FacturaDigitalDatosNodo;
import com.brinovik.ftpos.commons.notifier.NotificationType;
import com.brinovik.ftpos.commons.notifier.NotifierDialog;
import com.brinovik.ftpos.json.dto.adesfa.invoice.AdesfaDocumentRequestDTO;
import com.brinovik.ftpos.json.dto.apipr.AdesfaInvoiceDTO;
import com.brinovik.ftpos.json.dto.apipr.ListFilterDTO;
import com.brinovik.ftpos.json.dto.apipr.SimpleOrderingDTO;
import com.brinovik.ftpos.json.dto.apipr.SimplePaginationDTO;
import com.brinovik.ftpos.web.service.client.impl.AbstractOAuth2WebServiceClient;
import com.brinovik.ftweb.app.IBasicLocalSession;
import com.brinovik.ftweb.app.manager.Parametros;
import com.brinovik.ftweb.app.webservices.WebServicesMarshalHelper;
import com.brinovik.ftweb.domain.gestion.INodoManager;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoPorEntidad;
import com.brinovik.seguridadHiber.model.SegUsuario;
import com.brinovik.util.ThreadAwareLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.log4j.Logger;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.security.oauth2.common.exceptions.InvalidGrantException;
import org.springframework.web.client.RestTemplate;

/**
 * Implementación de la integración de Facturas Pendientes por medio del API.
 */
public class FacturasPendientesWsClientApiRest extends AbstractOAuth2WebServiceClient implements IFacturasPendientesWsManager {

  private final Logger logger = Logger.getLogger(getClass());

  private INodoManager nodoManager;
  /**
   * Set to the session's main user (getUsuarioSesion), whereas the request setup and log
   * parameters use getUsuarioSecundario.
   */
  private SegUsuario usuario;
  private String urlApi;
  private String webService;

  /**
   * urlApi comes from the overridden getUrlApiRestWithNode, so the session needs a node with a
   * creation node by construction time.
   */
  public FacturasPendientesWsClientApiRest(IBasicLocalSession localSession) {
    super(localSession);
    setUsuario(localSession.getUsuarioSesion());
    setUrlApi(getUrlApiRestWithNode(getLocalSession()));
    setWebService(getWebServiceMethod());
  }

  @Override
  protected String getWebServiceMethod() {
    return "adesfa/documents/search";
  }

  @Override
  protected String getUrlApiRestWithNode(IBasicLocalSession localSession) {
    // For example, a server base "X/ftweb/" becomes "X/", and creation node 7 gives
    // "X/api-rest/7/".
    return getUrlServer() + "api-rest" + "/" + localSession.getNodoSesion().getNodoCreacion().getId() + "/";
  }

  @Override
  protected String getUrlServer() {
    // Removes every "/ftweb" occurrence from the inherited server URL.
    String server = super.getUrlServer();
    server = server.replace("/ftweb", "");
    return server;
  }

  @Override
  protected Parametros.Server getServer() {
    // Overrides the base class's server choice with the CONCENTRADOR entry.
    return Parametros.Server.CONCENTRADOR;
  }

  public List<AdesfaInvoiceDTO> obtenerFacturasPendientes(FacturaDigitalDatosNodo fdDatosNodo) {
    // nodoxEntidad must be non-null. Its id is read before the try block, so a null escapes as an
    // exception instead of an empty list.
    NodoPorEntidad nxeFarmacia = fdDatosNodo.getNodoxEntidad();

    // For NodoPorEntidad id 12, the URL is getUrlApiRest() +
    // "12/adesfa/documents/search?include_details=true".
    String urlApi = getUrlApiRest();
    urlApi += nxeFarmacia.getId().toString() + "/";
    String webServiceMethod = getWebServiceMethod();

    String url = urlApi + webServiceMethod;

    // se piden los comprobantes con sus detalles
    String codigoEntidad = null;
    codigoEntidad = fdDatosNodo.getCodigoEntidad();
    url += "?include_details=true";
    setup(getLocalSession().getUsuarioSecundario());

    // These values only feed the execution-info line from getInfoParametrosEjecucion.
    Map<String, String> params = new HashMap<>();
    params.put("idNodo", getLocalSession().getNodoSesion().getId().toString());
    params.put("aliasEmpresa", getLocalSession().getNodoSesion().getNombre());
    params.put("idUsuario", getLocalSession().getUsuarioSecundario().getId().toString());
    params.put("aliasUsuario", getLocalSession().getUsuarioSecundario().getAlias());
    params.put("puestoVenta", getLocalSession().getPuestoVentaFull().getNombre());

    String metodoParaLog = "POST /" + getWebServiceMethod();
    System.out.println("Método " + metodoParaLog);
    logger.debug("Método " + metodoParaLog);

    try {
      ThreadAwareLogger.logInfoMsgWithTimestamp(getInfoParametrosEjecucion(params, metodoParaLog));
      RestTemplate oAuth2RestTemplate = buildDynamicallyAuthenticatedRestTemplate(getLocalSession());

      AdesfaDocumentRequestDTO requestAdesfa = crearObjectRequestAdesfaDTO(codigoEntidad, fdDatosNodo);

      HttpHeaders headers = new HttpHeaders();
      // idEmpresa is set even when codigoEntidad is null. No auth or user header is sent;
      // authentication comes from the OAuth2 template.
      headers.set("idEmpresa", codigoEntidad);
      HttpEntity<?> requestEntity = new HttpEntity<Object>(requestAdesfa, headers);
      String log = "** Buscar facturas pendientes con método POST en " + url +
        "\n   headers idEmpresa=" + headers.get("idEmpresa") +
        "\n           user     =" + headers.get("user") +
        "\n   FacturasPendientesWsClientApiRest(163)";
      System.out.println(log);
      logger.debug(log);

      ParameterizedTypeReference<List<AdesfaInvoiceDTO>> responseType = new ParameterizedTypeReference<List<AdesfaInvoiceDTO>>() {};
      List<AdesfaInvoiceDTO> listAdesfaInvoiceDTO = new ArrayList<>();
      // This is the pagination object inside requestAdesfa, so incrementing its page changes the
      // body sent by the next exchange.
      SimplePaginationDTO pagination = requestAdesfa.getPagination();
      Integer perPage = pagination.getPerPage();

      // Se piden páginas hasta que una traiga menos registros que los solicitados
      boolean morePages = true;

      // There is no repeated-page check here, so the loop ends only when the server returns fewer
      // than perPage rows.
      do {

        logger.info("Pidiendo página " + pagination.getPage() + " x " + perPage);
        ResponseEntity<List<AdesfaInvoiceDTO>> response = oAuth2RestTemplate
          .exchange(url, HttpMethod.POST, requestEntity, responseType, new Object[]{});

        // A null body makes addAll throw NullPointerException, which the generic handler reports
        // before an empty list is returned.
        List<AdesfaInvoiceDTO> page = response.getBody();

        listAdesfaInvoiceDTO.addAll(page);

        // The printed count is the running total. Pages of 50, 50 and 7 give 107 invoices. Exactly
        // 100 rows take a third request that returns 0 and ends the loop.
        if (page.size() < perPage) {
          System.out.println("** Comprobantes leídos: " + listAdesfaInvoiceDTO.size() + " **");
          morePages = false;
        } else {
          pagination.setPage(pagination.getPage() + 1);
        }
      } while (morePages);

      ThreadAwareLogger.logInfoMsgWithTimestamp(WebServicesMarshalHelper.getInfoFinalizacion(metodoParaLog));

      // The warning tells an empty search apart from the error notices below.
      if (CollectionUtils.isEmpty(listAdesfaInvoiceDTO)) {
        log = "** Sin respuesta !";
        System.out.println(log);
        logger.debug(log);
        NotifierDialog.notify("ATENCIÓN", "Consulta sin Respuesta.", NotificationType.WARN);
        return Collections.emptyList();
      } else {
        log = "** Respuesta sin errores!";
        System.out.println(log);
        logger.debug(log);
        return listAdesfaInvoiceDTO;
      }

    } catch (InvalidGrantException e) {
      String err = (e.getCause() != null) ? e.getCause().getLocalizedMessage() : e.getMessage();
      String error = "Error " + err + "\n" +
          "Buscar Facturas Pendientes con API\n" +
          "Excepción al invocar el método " + metodoParaLog + " del WS de Proveedores con la url - URL utilizada: " + url;
      System.out.println(error);
      logger.error(error + " método: " + metodoParaLog, e);
      NotifierDialog.notify("Buscar Facturas Pendientes ",
          "Error Requesting Access Token",
          NotificationType.ERROR);
    } catch (Exception e) {
      String err = (e.getCause() != null) ? e.getCause().getLocalizedMessage() : e.getMessage();

      String mensaje = "Buscar Facturas Pendientes con API\n";

      if (org.apache.commons.lang.StringUtils.containsIgnoreCase(err, "401")
          || org.apache.commons.lang.StringUtils.containsIgnoreCase(err, "Bad credentials")) {
        mensaje += "@@ErrorRequestingAccessToken";
        NotifierDialog.notify("Buscar Facturas Pendientes ",
            "Error Requesting Access Token",
            NotificationType.ERROR);
      } else if (org.apache.commons.lang.StringUtils.containsIgnoreCase(err, "403")) {
        mensaje += "@@ErrorForbiddenAccessToken";
        NotifierDialog.notify("Buscar Facturas Pendientes ",
            "Error Forbidden Access Token",
            NotificationType.ERROR);
      } else {
        mensaje += "No Se Pudo Realizar la Consulta";

        NotifierDialog.notify("",
            "No Se Pudo Realizar Consulta\nError " + err + "\n",
            NotificationType.ERROR);
      }

      System.out.println("Mensaje " + mensaje);
      System.out.println(e.getMessage());
      logger.error(mensaje + " método: " + metodoParaLog + " url: " + url, e);
    }
    // Reached only after a caught exception.
    return Collections.emptyList();
  }


  /**
   * Builds one "fecha" filter with [fechaDesde, fechaHasta], page 1 of 50 rows, ordered by id
   * descending.
   */
  private AdesfaDocumentRequestDTO crearObjectRequestAdesfaDTO(String codigoProveedor, FacturaDigitalDatosNodo fdDatosNodo) {
    AdesfaDocumentRequestDTO invoiceRequestDTO = new AdesfaDocumentRequestDTO();
    List<ListFilterDTO> filters = new ArrayList<>(1);
    List<String> valorClave = new ArrayList<>(2);
    valorClave.add(fdDatosNodo.getFechaDesde());
    valorClave.add(fdDatosNodo.getFechaHasta());
    ListFilterDTO filter = new ListFilterDTO("fecha", valorClave);
    filters.add(filter);
    invoiceRequestDTO.setFilters(filters);

    SimplePaginationDTO pagination = new SimplePaginationDTO();
    pagination.setPage(1);
    pagination.setPerPage(50);
    invoiceRequestDTO.setPagination(pagination);

    SimpleOrderingDTO ordering = new SimpleOrderingDTO();
    ordering.setOrder("DESC");
    ordering.setOrderField("id");
    invoiceRequestDTO.setOrdering(ordering);

    return invoiceRequestDTO;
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
}
