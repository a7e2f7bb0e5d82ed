/*
 * Declares the operations a manager must offer: two lookups that take a Nodo and a request filter
 * and return per-node product data, a BigDecimal derived from a per-node product and a Nodo, two
 * ways to pick one Producto, lists of Long values, and a Presupuesto looked up by a Long. Only
 * three of the methods declare a checked Exception.
 */
package com.brinovik.ftpos.adesfa.manager;

import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.json.ProductoJS;
import com.brinovik.ftpos.json.ProductoPorNodoJS;
import com.brinovik.ftpos.json.ProductsDetailsPerNodesRequestJS;
import com.brinovik.ftpos.valores.comprobante.modelo.Presupuesto;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.Set;

public interface IAdesfaManager {
	List<ProductoPorNodoJS> getProductsDetailsPerNodesById(Nodo nodo, ProductsDetailsPerNodesRequestJS filter) throws Exception;
	ProductoPorNodoJS getProductDetailsPerNodesByCodes(Nodo nodo, ProductsDetailsPerNodesRequestJS filter) throws Exception;
	BigDecimal getPvpWithoutVATRate(ProductoPorNodoJS productoJS, Nodo nodo);
	Producto getMostCurrentProductWithHigherStock(Map<Producto, BigDecimal> productos);
	Producto getMostCurrentProductWithHigherStock(Nodo nodo, ProductoJS productoJS) throws Exception;
	List<Long> getDocumentValueTypes(Set<String> additionalValueItems);
	List<Long> getAllDocumentValueTypes();
	Presupuesto findOrderById(Long orderId);
}
