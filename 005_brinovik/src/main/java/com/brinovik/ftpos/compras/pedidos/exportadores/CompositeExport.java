/*
 * Holds the state of one order export and its reply: the Pedido, the provider and
 * validating-entity nodes, and the response items parsed from the reply file. It also keeps lists
 * of unmatched response items and missing order items, which grow only through their add methods.
 * AbstractExportador.extractData replaces the response list, and the active-order manager takes
 * the whole object in actualizarPedidoConRespuesta.
 */
package com.brinovik.ftpos.compras.pedidos.exportadores;

import com.brinovik.ftpos.valores.comprobante.modelo.ItemPedido;
import com.brinovik.ftpos.valores.comprobante.modelo.Pedido;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoPorEntidad;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoPorProveedor;

import java.util.ArrayList;
import java.util.List;

public class CompositeExport {

  private Pedido pedido;
  private NodoPorProveedor nodoPorProveedor;
  private NodoPorEntidad nodoPorEntidadValidadora;
  private List<ItemValor> itemsRespuesta = new ArrayList<ItemValor>();
  private final List<ItemValor> itemsNoMatcheados = new ArrayList<ItemValor>();
  private final List<ItemPedido> itemsEnFalta = new ArrayList<ItemPedido>();

  public NodoPorProveedor getNodoPorProveedor() {
    return nodoPorProveedor;
  }

  public void setNodoPorProveedor(NodoPorProveedor nodoPorProveedor) {
    this.nodoPorProveedor = nodoPorProveedor;
  }

  public NodoPorEntidad getNodoPorEntidadValidadora() {
    return nodoPorEntidadValidadora;
  }

  public void setNodoPorEntidadValidadora(NodoPorEntidad nodoPorEntidadValidadora) {
    this.nodoPorEntidadValidadora = nodoPorEntidadValidadora;
  }

  public Pedido getPedido() {
    return pedido;
  }

  public void setPedido(Pedido pedido) {
    this.pedido = pedido;
  }

  /**
   * Reads the bar code straight from the item's producto and ignores this export's own state.
   */
  public String getCodigoBarras(ItemValor iv) {
    return iv.getProducto().getCodigoBarra();
  }

  public List<ItemValor> getItemsRespuesta() {
    return itemsRespuesta;
  }

  /**
   * Package-private so only classes in this package, such as AbstractExportador, can swap the
   * list; the given list is kept as is.
   */
  void setItemsRespuesta(List<ItemValor> itemsRespuesta) {
    this.itemsRespuesta = itemsRespuesta;
  }

  public List<ItemValor> getItemsNoMatcheados() {
    return itemsNoMatcheados;
  }

  public void addItemNoMatcheado(ItemValor itemValor) {
    itemsNoMatcheados.add(itemValor);
  }

  public List<ItemPedido> getItemsEnFalta() {
    return itemsEnFalta;
  }

  public void addItemEnFalta(ItemPedido itemPedido) {
    itemsEnFalta.add(itemPedido);
  }

}
