/*
 * Fetches pending invoices from the provider API by POSTing a date-range search and reading its
 * result pages. obtenerFacturasPendientes builds the URL from the configured API base, the service
 * and an optional target url, and sets auth, user and idEmpresa headers from the node data. It
 * then reuses one request body and advances that body's pagination object between calls. It stops
 * on a short page, an empty or id-less page, or a page that repeats the previous first invoice.
 * Caught exceptions are reported through NotifierDialog and end in an empty list, just as a search
 * with no results does.
 */
package com.brinovik.ftpos.commons.facturasPendientes;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.brinovik.ftpos.commons.facturaDigital.FacturaDigitalDatosNodo;
import com.brinovik.ftpos.commons.notifier.NotificationType;
import com.brinovik.ftpos.commons.notifier.NotifierDialog;
import com.brinovik.ftpos.json.dto.ErrorWrapperDTO;
import com.brinovik.ftpos.json.dto.adesfa.invoice.AdesfaDocumentRequestDTO;
import com.brinovik.ftpos.json.dto.apipr.AdesfaInvoiceDTO;
import com.brinovik.ftpos.json.dto.apipr.ListFilterDTO;
import com.brinovik.ftpos.json.dto.apipr.SimpleOrderingDTO;
import com.brinovik.ftpos.json.dto.apipr.SimplePaginationDTO;
import com.brinovik.ftpos.parametro.Parametro;
import com.brinovik.ftpos.web.service.client.impl.AbstractOAuth2WebServiceClient;
import com.brinovik.ftweb.app.IBasicLocalSession;
import com.brinovik.ftweb.app.webservices.WebServicesMarshalHelper;
import com.brinovik.util.ThreadAwareLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.security.oauth2.common.exceptions.InvalidGrantException;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestTemplate;

/**
 * Relies on AbstractOAuth2WebServiceClient for setup, the OAuth2 RestTemplate and the
 * execution-log text, while getWebServiceMethod supplies the path that obtenerFacturasPendientes
 * edits.
 */
public class FacturasPendientesWsClient extends AbstractOAuth2WebServiceClient implements IFacturasPendientesWsManager {

  private final Logger logger = Logger.getLogger(getClass());

  public FacturasPendientesWsClient(IBasicLocalSession localSession) {
    super(localSession);
  }

  @Override
  protected String getWebServiceMethod() {
    // The trailing test segment is kept only when the node command equals "test" in any letter
    // case. For example, "TEST" keeps invoices/headers/search/test, while a null or other command
    // gives invoices/headers/search.
    return "invoices/headers/search/test";
  }

  public List<AdesfaInvoiceDTO> obtenerFacturasPendientes(FacturaDigitalDatosNodo fdDatosNodo) {
    String urlApi = Parametro.getManagerInstance().getUrlApiPr();
    String webServiceMethod = getWebServiceMethod();

    // se va a llamar al WS de test si el command es "test", caso contrario NO
    if (fdDatosNodo.getComando() == null || !fdDatosNodo.getComando().equalsIgnoreCase("test")) {
      webServiceMethod = webServiceMethod.replace("/TEST", "");
      webServiceMethod = webServiceMethod.replace("/test", "");
    }
    String url = urlApi + webServiceMethod;

    String servicio = fdDatosNodo.getServicio();
    String codigoProveedor = fdDatosNodo.getCodigoEntidad();

    url += "?service=" + servicio;
    Object[] uriVariables = {};

    // The url and idProveedor parameters are added only when both the node url and its directorio
    // are non-empty; otherwise the query carries service alone.
    if (fdDatosNodo.getUrl() != null && !fdDatosNodo.getUrl().isEmpty()
      && fdDatosNodo.getDirectorio() != null && !fdDatosNodo.getDirectorio().isEmpty()) {
      // The url value is a {url} template variable filled from uriVariables when exchange runs, so
      // RestTemplate encodes it, whereas servicio and directorio are concatenated as they are.
      url += "&url={url}";
      uriVariables = new Object[]{fdDatosNodo.getUrl()};
      url += "&idProveedor=" + fdDatosNodo.getDirectorio();
    }

    setup(getLocalSession().getUsuarioSecundario());

    // In this method these values only reach the execution-info line built by
    // getInfoParametrosEjecucion; they are not part of the request.
    Map<String, String> params = new HashMap<>();
    params.put("idNodo", getLocalSession().getNodoSesion().getId().toString());
    params.put("aliasEmpresa", getLocalSession().getNodoSesion().getNombre());
    params.put("idUsuario", getLocalSession().getUsuarioSecundario().getId().toString());
    params.put("aliasUsuario", getLocalSession().getUsuarioSecundario().getAlias());
    params.put("puestoVenta", getLocalSession().getPuestoVentaFull().getNombre());

    // This calls getWebServiceMethod() again, so log and error texts show the path with /test even
    // when the request URL had it removed.
    String metodoParaLog = "POST /" + getWebServiceMethod();
    System.out.println("Método " + metodoParaLog);
    logger.debug("Método " + metodoParaLog);

    try {
      ThreadAwareLogger.logInfoMsgWithTimestamp(getInfoParametrosEjecucion(params, metodoParaLog));
      RestTemplate oAuth2RestTemplate = buildDynamicallyAuthenticatedRestTemplate(getLocalSession());

      AdesfaDocumentRequestDTO requestAdesfa = crearObjectRequestAdesfaDTO(fdDatosNodo);

      // clave stays null when the node has no NodoPorEntidad and is passed to the auth header that
      // way. usuario falls back to the secondary session user's alias unless the node data names
      // one.
      String clave = null;
      String usuario = getLocalSession().getUsuarioSecundario().getAlias();
      if (fdDatosNodo.getUsuario() != null) {
        usuario = fdDatosNodo.getUsuario();
      }
      if (fdDatosNodo.getNodoxEntidad() != null) {
        clave = fdDatosNodo.getNodoxEntidad().getClave();
      }

      HttpHeaders headers = new HttpHeaders();
      headers.set("auth", clave);
      headers.set("user", usuario);
      if (codigoProveedor != null) {
        headers.set("idEmpresa", codigoProveedor);
      }
      // la clave no se muestra en el log
      if (clave != null) {
        clave = "****";
      }
      HttpEntity<?> requestEntity = new HttpEntity<Object>(requestAdesfa, headers);
      String log = "** Buscar facturas pendientes con método POST en " + url +
        "\n   headers idEmpresa=" + headers.get("idEmpresa") +
        "\n           user     =" + headers.get("user") +
        "\n           auth     =" + clave +
        "\n   FacturasPendientesWsClient(201)"
      ;
      System.out.println(log);
      logger.debug(log);

      // The anonymous subclass keeps the generic List<AdesfaInvoiceDTO> type, so the body is
      // deserialized into invoice DTOs.
      ParameterizedTypeReference<List<AdesfaInvoiceDTO>> responseType = new ParameterizedTypeReference<List<AdesfaInvoiceDTO>>() {};
      List<AdesfaInvoiceDTO> listAdesfaInvoiceDTO = new ArrayList<>();
      // pagination is the object held inside requestAdesfa, which requestEntity wraps. Advancing
      // its page below changes the body serialized by the next exchange, so no new entity is built
      // per page.
      SimplePaginationDTO pagination = requestAdesfa.getPagination();
      Integer perPage = pagination.getPerPage();

      // While priFactura is null on the first pass, areSamePage skips the repeat comparison.
      String priFactura = null; // id primera factura de cada response

      // Se piden páginas hasta que una traiga una cantidad de registros distinta a la solicitada

      while (true) {

        logger.info("Pidiendo página " + pagination.getPage() + " x " + perPage);
        ResponseEntity<List<AdesfaInvoiceDTO>> response = oAuth2RestTemplate
          .exchange(url, HttpMethod.POST, requestEntity, responseType, uriVariables);

        List<AdesfaInvoiceDTO> page = response.getBody();

        // si la primera factura coincide terminamos nomás, retornó algo anterior a pesar de ser paginado y tener page > 1
        if (!areSamePage(priFactura, page)) {
          break;
        }

        listAdesfaInvoiceDTO.addAll(page);
        // perPage is 50 from crearObjectRequestAdesfaDTO. Pages of 50, 50 and 12 take three
        // requests and give 112 invoices. If the last full page holds exactly 50, one more request
        // follows, and its empty reply is dropped by the check above.
        if (page.size() != perPage) {
          System.out.println("** Comprobantes leídos: " + page.size() + " **");
          break;
        }

        // The header chain was already checked for nulls by areSamePage on this same page.
        priFactura = page.get(0).getInvoice().getHeader().getId();
        pagination.setPage(pagination.getPage() + 1);
      }

      log = "** Respuesta sin errores!";
      System.out.println(log);
      logger.debug(log);

      ThreadAwareLogger.logInfoMsgWithTimestamp(WebServicesMarshalHelper.getInfoFinalizacion(metodoParaLog));

      return listAdesfaInvoiceDTO;
    } catch (HttpClientErrorException h) {
      try {
        ObjectMapper mapper = new ObjectMapper();
        ErrorWrapperDTO err = mapper.readValue(h.getResponseBodyAsByteArray(), ErrorWrapperDTO.class);

        String error = "Error "
            + err.getErrores().getCodigo() + " - "
            + err.getErrores().getDescripcion() + "\n" +
            "Buscar Facturas Pendientes con API\n" +
            "Excepción al invocar el método " + metodoParaLog + " del WS de Proveedores con la url - URL utilizada: " + url;
        System.out.println(error);
        logger.error(error + " método: " + metodoParaLog);
        NotifierDialog.notify("Buscar Facturas Pendientes ",
            ("Error "
                + err.getErrores().getCodigo() + " - "
                + err.getErrores().getDescripcion()),
            NotificationType.ERROR);
      } catch (Exception e) {
        NotifierDialog.notify("Buscar Facturas Pendientes ",
            "Error Requesting Access Token",
            NotificationType.ERROR);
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
      // err is null when neither the cause nor the exception has a message. containsIgnoreCase
      // then returns false for every test, so the generic branch runs.
      String err = (e.getCause() != null) ? e.getCause().getLocalizedMessage() : e.getMessage();

      String mensaje = "Buscar Facturas Pendientes con API\n";

      // The branch is chosen from the message text. A message containing "401" or "Bad
      // credentials" gives the token notice, "403" shows the message itself, and anything else
      // gives the generic notice.
      if (org.apache.commons.lang.StringUtils.containsIgnoreCase(err, "401")
          || org.apache.commons.lang.StringUtils.containsIgnoreCase(err, "Bad credentials")) {
        mensaje += "@@ErrorRequestingAccessToken";
        NotifierDialog.notify("Buscar Facturas Pendientes ",
            "Error Requesting Access Token",
            NotificationType.ERROR);
      } else if (org.apache.commons.lang.StringUtils.containsIgnoreCase(err, "403")) {
        mensaje += "@@ErrorForbiddenAccessToken";
        NotifierDialog.notify("Buscar Facturas Pendientes ",
            "Error " + err,
            NotificationType.ERROR);
      } else {
        mensaje += "No Se Pudo Realizar la Consulta";

        NotifierDialog.notify("",
            "No Se Pudo Realizar Consulta\nError " + err + "\n",
            NotificationType.ERROR);
      }

      System.out.println("Mensaje " + mensaje);
      System.out.println(e.getMessage());
    }
    // Reached only after a caught exception.
    return Collections.emptyList();
  }

  /**
   * Returns true when the page is usable and new: non-empty, with a first invoice whose header id
   * exists and differs from priFactura.
   */
  private boolean areSamePage(String priFactura, List<AdesfaInvoiceDTO> page) {
    if (page == null || page.isEmpty()) {
      return false;
    }
    AdesfaInvoiceDTO priInvoice = page.get(0);
    if (priInvoice == null || priInvoice.getInvoice() == null || priInvoice.getInvoice().getHeader() == null || priInvoice.getInvoice().getHeader().getId() == null) {
      return false;
    }
    if (priFactura != null && priFactura.equals(priInvoice.getInvoice().getHeader().getId())) {
      return false;
    }
    return true;
  }


  /**
   * Expects a LinkedHashMap. Any other type throws ClassCastException, and an absent key returns
   * null.
   */
  protected Object getLinkObject(Object invoice, String clave) {
    LinkedHashMap<Object, Object> oitem = (LinkedHashMap<Object, Object>) invoice;
    return oitem.get(clave);
  }

  /**
   * Asks for one "fecha" filter with [fechaDesde, fechaHasta], page 1 of 50 rows, ordered by id
   * descending.
   */
  private AdesfaDocumentRequestDTO crearObjectRequestAdesfaDTO(FacturaDigitalDatosNodo fdDatosNodo) {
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
}
