/*
 * Holds a product's stock quantities under the named keys retiro, stock and reposicion. put
 * returns an IStockModifications, so calls can be chained.
 */
package com.brinovik.ftpos.stock.manager;

import com.brinovik.ftweb.gestion.producto.modelo.ProductoBase;

import java.math.BigDecimal;

public interface IStockModifications
{
    String retiro = "retiro";
    String stock = "stock";
    String reposicion = "reposicion";

    BigDecimal total();
    IStockModifications put(String stock, BigDecimal quantity);
    BigDecimal get(String key);
    ProductoBase getProducto();
}
