/*
 * Reads inventories from the REST API and triggers stock updates from them, acting as the session
 * user. The constructor captures the user and the node-specific base URL once, so an instance
 * keeps using that user and node even if the session later changes. Each call appends an
 * inventories path to that base.
 */
package com.brinovik.ftpos.web.service.client.impl;

import com.brinovik.ftpos.json.InventarioJS;
import com.brinovik.ftpos.web.service.client.IInventarioWSClient;
import com.brinovik.ftweb.app.IBasicLocalSession;
import com.brinovik.seguridadHiber.model.SegUsuario;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class InventarioWSClient extends AbstractOAuth2WebServiceClient implements IInventarioWSClient {

    private SegUsuario usuario;
    private String urlApi;
    private String webService;

    public InventarioWSClient(IBasicLocalSession localSession) {
        super(localSession);
        this.usuario = localSession.getUsuarioSesion();
        this.urlApi = getUrlApiRestWithNode(localSession);
        this.webService = "inventories/";
    }

    @Override
    protected String getWebServiceMethod() {
        return null;
    }

    @Override
    public InventarioJS obtenerInventario(Long idInventario) {
        InventarioJS response = get(
                urlApi + webService + idInventario.toString(),
                InventarioJS.class,
                usuario);
        return response;
    }
    @Override
    public List<InventarioJS> listarInventarios() {
        // The array class carries the element type, so the JSON conversion yields InventarioJS
        // elements.
        InventarioJS[] response = get(
                urlApi + webService,
                InventarioJS[].class,
                usuario);
        // A null response gives null; otherwise the array is copied into an ArrayList, because
        // Arrays.asList on its own returns a fixed-size list.
        return response == null ? null : new ArrayList<InventarioJS>(Arrays.asList(response));
    }
    @Override
    public void reemplazarEnStock(Long idInventario) {
        // Both stock actions post an empty body and ignore the String reply, with the id placed in
        // the path: id 12 gives "inventories/12/replace-in-stock".
        final String webServiceMethod = webService + idInventario + "/replace-in-stock";
        doPost(usuario, urlApi, webServiceMethod, null, String.class, getLocalSession());
    }
    @Override
    public void agregarAlStock(Long idInventario) {
        final String webServiceMethod = webService + idInventario + "/add-to-stock";
        doPost(usuario, urlApi, webServiceMethod, null, String.class, getLocalSession());
    }

    @Override
    public InventarioJS modificarInventario(Long idInventario, InventarioJS inventarioJS) {
        return null;
    }
}
