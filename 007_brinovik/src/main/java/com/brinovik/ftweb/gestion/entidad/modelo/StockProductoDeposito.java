/*
 * Value object pairing a depot id and a product id with a stock quantity; the fields are set only
 * through constructors and are exposed read-only.
 */
package com.brinovik.ftweb.gestion.entidad.modelo;

import java.math.BigDecimal;

public class StockProductoDeposito
{
  private long productoID;
  private short depositoID;
  private BigDecimal stock;
  
  protected StockProductoDeposito() {}
  
  /**
   * Argument order is depot first, then product, so new StockProductoDeposito((short) 1, 5L,
   * stock) sets depositoID to 1 and productoID to 5.
   */
  public StockProductoDeposito(short depositoID, long productoID, BigDecimal stock)
  {
    this.depositoID = depositoID;
    this.productoID = productoID;
    this.stock = stock;
  }
  
  public short getDepositoID()
  {
    return this.depositoID;
  }
  
  public long getProductoID()
  {
    return this.productoID;
  }
  
  public BigDecimal getStock()
  {
    return this.stock;
  }
  
  /**
   * The stock part is dropped when stock is null, giving "StockProductoDeposito [depositoID=1,
   * productoID=5, ]".
   */
  @Override
  public String toString()
  {
    StringBuilder builder = new StringBuilder();
    builder.append("StockProductoDeposito [depositoID=");
    builder.append(this.depositoID);
    builder.append(", productoID=");
    builder.append(this.productoID);
    builder.append(", ");
    if (this.stock != null)
    {
      builder.append("stock=");
      builder.append(this.stock);
    }
    builder.append("]");
    return builder.toString();
  }
}
