/*
 * Contract for product lookups against the products web service. productsSearchV1 takes a request
 * object, while the other methods take a session.
 */
package com.brinovik.ftpos.commons.ws.producto;

import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.json.GrupoJS;
import com.brinovik.ftpos.json.ProductoJS;
import com.brinovik.ftpos.json.ProductoPorNodoJS;
import com.brinovik.ftpos.json.ProductsSearchRequestJS;
import com.brinovik.ftweb.app.IBasicLocalSession;

import java.util.List;

public interface IProductosWSClient {

	/**
	 * Takes IBasicLocalSession, while the other session-based methods take ILocalSession.
	 */
	ProductoJS getProductByIdV1(IBasicLocalSession  localSession);
	
	ProductoJS findProductsV1(ILocalSession  localSession);
	
	/**
	 * Busca productos según el request
	 * @param productsSearchRequestJS
	 * @return List<ProductoJS>
	 */
	List<ProductoJS> productsSearchV1(ProductsSearchRequestJS productsSearchRequestJS);
	
	GrupoJS productGroupsSearchV1(ILocalSession  localSession);
	
	ProductoPorNodoJS detailsPerNodesV1(ILocalSession  localSession);
	
	
}
