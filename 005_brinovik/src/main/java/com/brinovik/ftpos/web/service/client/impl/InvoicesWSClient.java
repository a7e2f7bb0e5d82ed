/*
 * Looks up sales receipts on the central server through the v2 REST API, acting as the session
 * user. Each search posts a SalesInvoiceRequestDTO to the sales-receipts search path, which asks
 * for items, concepts and other data but leaves out completed receipts. Each public search returns
 * a placeholder instead of null or an empty result. The base URL is fixed at construction, either
 * for the session node or for a given node id.
 */
package com.brinovik.ftpos.web.service.client.impl;

import com.brinovik.ftpos.json.dto.SalesInvoiceDTO;
import com.brinovik.ftpos.json.dto.SalesInvoiceRequestDTO;
import com.brinovik.ftweb.app.IBasicLocalSession;
import com.brinovik.ftweb.app.manager.Parametros;
import com.brinovik.seguridadHiber.model.SegUsuario;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

public class InvoicesWSClient extends AbstractOAuth2WebServiceClient {

    private SegUsuario usuario;
    private String urlApi;

    public InvoicesWSClient(IBasicLocalSession localSession) {
        super(localSession);
        this.usuario = localSession.getUsuarioSesion();
        this.urlApi = this.getUrlApiRestV2WithNode(localSession);
    }
    /**
     * Use this constructor to query a node other than the session's.
     */
    public InvoicesWSClient(IBasicLocalSession localSession, Long idNode) {
        super(localSession);
        this.usuario = localSession.getUsuarioSesion();
        this.urlApi = this.getUrlApiRestV2WithNode(idNode);
    }
    @Override
    protected String getWebServiceMethod() {
        return null;
    }
    protected String getWebServiceMethodSearchInvoice() {
        return "sales-receipts/search?include_items=true&include_concepts=true&include_completed=false&include_others=true" ;
    }
    protected String getWebServiceMethodSearchInvoiceAdesfaDocument() {
        return "/adesfa/documents/" ;
    }

    /**
     * Sends the fixed request from the no-argument crearSalesInvoiceRequestDTO and returns only
     * the first match, or a new empty SalesInvoiceDTO when nothing comes back.
     */
    public SalesInvoiceDTO searchInvoice() {
        final String webServiceMethod = this.getWebServiceMethodSearchInvoice();
        SalesInvoiceRequestDTO request = this.crearSalesInvoiceRequestDTO();
        List<SalesInvoiceDTO> response = toInvoiceList(doPost(usuario, urlApi, webServiceMethod, request, SalesInvoiceDTO[].class, getLocalSession()));
        if(response!=null && !response.isEmpty()) {
            return response.get(0);
        } else {
            return new SalesInvoiceDTO();
        }

    }
    private static List<SalesInvoiceDTO> toInvoiceList(SalesInvoiceDTO[] invoices) {
        return invoices == null ? null : new ArrayList<>(Arrays.asList(invoices));
    }
    private SalesInvoiceRequestDTO crearSalesInvoiceRequestDTO() {
        SalesInvoiceRequestDTO request = new SalesInvoiceRequestDTO();
        request.setCodification("8509-00000349");
        request.setLetter(null);
        request.setIdNode(2350524L);
        return request;
    }
    /**
     * Unlike the no-argument version, this request sets no node id.
     */
    private SalesInvoiceRequestDTO crearSalesInvoiceRequestDTO(String codification, String letter) {
        SalesInvoiceRequestDTO request = new SalesInvoiceRequestDTO();
        request.setCodification(codification);
        request.setLetter(letter);
        return request;
    }

    /**
     * letter must not be null, since isEmpty is called on it, and an empty string is sent as null.
     * With List.class as the target, the JSON objects come back as LinkedHashMap entries. A
     * missing or empty answer gives a fixed-size list holding one empty map.
     */
    public List<LinkedHashMap> searchInvoiceÑHM(String codification, String letter) {

        final String webServiceMethod = this.getWebServiceMethodSearchInvoice();
        letter = letter.isEmpty() ? null : letter;
        SalesInvoiceRequestDTO request = this.crearSalesInvoiceRequestDTO(codification, letter);
        List<LinkedHashMap> response = doPost(usuario, urlApi, webServiceMethod, request, List.class, getLocalSession());
        if(response!=null && !response.isEmpty()) {
            return response;
        } else {
            return Arrays.asList(new LinkedHashMap());
        }
    }

    /**
     * Here letter is sent as given, with no empty-to-null step. The fallback is a fixed-size list
     * with one empty SalesInvoiceDTO, so callers should check its fields rather than the list
     * size.
     */
    public List<SalesInvoiceDTO> searchInvoiceAsList(String codification, String letter) {

        final String webServiceMethod = this.getWebServiceMethodSearchInvoice();
        SalesInvoiceRequestDTO request = this.crearSalesInvoiceRequestDTO(codification, letter);
        List<SalesInvoiceDTO> response = toInvoiceList(doPost(usuario, urlApi, webServiceMethod, request, SalesInvoiceDTO[].class, getLocalSession()));
        if(response!=null && !response.isEmpty()) {
            return response;
        } else {
            return Arrays.asList(new SalesInvoiceDTO());
        }
    }

    @Override
    protected Parametros.Server getServer() {
        return Parametros.Server.CONCENTRADOR;
    }
}
