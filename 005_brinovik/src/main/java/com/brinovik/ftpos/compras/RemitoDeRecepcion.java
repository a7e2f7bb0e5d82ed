/*
 * Groups one invoice number, an optional Factura and the items received under it. The constructor
 * seeds the list with one item, and addItem appends more.
 */
package com.brinovik.ftpos.compras;

import com.brinovik.ftpos.valores.comprobante.modelo.Factura;
import com.brinovik.ftpos.valores.comprobante.modelo.ItemPedido;

import java.util.ArrayList;
import java.util.List;

public class RemitoDeRecepcion {

  public static final String SIN_FACTURA = "0";

  private final String nroFactura;
  private final Factura factura;
  private final List<ItemPedido> itemsPedido = new ArrayList<ItemPedido>();

  public RemitoDeRecepcion(String nroFactura, Factura factura, ItemPedido itemPedido) {
    super();
    this.nroFactura = nroFactura;
    this.factura = factura;
    addItem(itemPedido);
  }

  public String getNroFactura() {
    // The "0" sentinel is stored as given but reported as null, so callers see no invoice number.
    return SIN_FACTURA.equals(nroFactura)?null : nroFactura;
  }

  public Factura getFactura() {
    return factura;
  }

  public void addItem(ItemPedido itemPedido) {
    itemsPedido.add(itemPedido);
  }

  public List<ItemPedido> getItems() {
    return itemsPedido;
  }

}
