/*
 * Product web-service client built on the OAuth2 base client. The constructor reads the session
 * user and the node-specific API URL once, and every call on this instance reuses them.
 * productsSearchV1 posts a search request to products/search and returns the reply array as a
 * list. crearProductsSearchRequestJS builds that request from barcodes.
 */
package com.brinovik.ftpos.commons.ws.producto.impl;

import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.commons.ws.producto.IProductosWSClient;
import com.brinovik.ftpos.json.GrupoJS;
import com.brinovik.ftpos.json.ProductoJS;
import com.brinovik.ftpos.json.ProductoPorNodoJS;
import com.brinovik.ftpos.json.ProductsSearchRequestJS;
import com.brinovik.ftpos.web.service.client.impl.AbstractOAuth2WebServiceClient;
import com.brinovik.ftweb.app.IBasicLocalSession;
import com.brinovik.seguridadHiber.model.SegUsuario;

import java.util.Arrays;
import java.util.List;

public class ProductosWSClient extends AbstractOAuth2WebServiceClient implements IProductosWSClient {

	/**
	 * Set once in the constructor, so a later change of session or node is not seen by this
	 * instance.
	 */
	private String urlApi;
	
	 private SegUsuario usuario;
	public ProductosWSClient(IBasicLocalSession localSession) {
		super(localSession);
		usuario = localSession.getUsuarioSesion();
		// Both values come from the session given at construction.
		urlApi = this.getUrlApiRestWithNode(getLocalSession());
		
	}
	
	@Override
	protected String getWebServiceMethod() {
		return null;
	}

	@Override
	public ProductoJS getProductByIdV1(IBasicLocalSession localSession) {
		return null;
	}

	@Override
	public ProductoJS findProductsV1(ILocalSession localSession) {
		return null;
	}

	@Override
	public List<ProductoJS> productsSearchV1(ProductsSearchRequestJS productsSearchRequestJS) {
		ProductsSearchRequestJS request = productsSearchRequestJS;
		String webServiceMethod = "products/search";
		
		ProductoJS[] productos = this.doPost(usuario, urlApi,webServiceMethod, request, ProductoJS[].class, this.getLocalSession());
		// A null reply is returned as null rather than an empty list. Arrays.asList gives a
		// fixed-size view of the array, so add or remove on the result throws.
		List<ProductoJS> response = productos == null ? null : Arrays.asList(productos);

		
		return response;
	}

	@Override
	public GrupoJS productGroupsSearchV1(ILocalSession localSession) {
		return null;
	}

	@Override
	public ProductoPorNodoJS detailsPerNodesV1(ILocalSession localSession) {
		return null;
	}
	
	/**
	 * Builds a request constructed with false and carrying the given barcodes, ready to pass to
	 * productsSearchV1.
	 */
	public ProductsSearchRequestJS crearProductsSearchRequestJS(List<String> codigosBarras) {
		ProductsSearchRequestJS  aux = new ProductsSearchRequestJS(false);
		aux.setCodigosBarra(codigosBarras);
		return aux;
		
	}
	
	

}
