/*
 * Describes a row in the batch and traceability dialogs: its unit, sale item, product,
 * identification fields, quantity and writable stock. By default the product name is null and
 * every unit counts as new unless the implementer overrides these methods.
 */
package com.brinovik.ftpos.commons.dialog.lote;

import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftweb.trazabilidad.modelo.UnidadTrazable;

import java.math.BigDecimal;
import java.util.Calendar;

public interface ITzData {
  public UnidadTrazable getUnidadTrazable();

  public ItemValor getItemValor();

  public Producto getProducto();

  public String getGtin();

  public String getSerie();

  public String getLote();

  public default String getNombreProducto(){ return null; }

  public Calendar getFechaVencimiento();

  default boolean esNuevaUT(){ return true; }

  public BigDecimal getCantidadSeleccionada();

  public BigDecimal getStock();

  public void setStock(BigDecimal stock);
}
