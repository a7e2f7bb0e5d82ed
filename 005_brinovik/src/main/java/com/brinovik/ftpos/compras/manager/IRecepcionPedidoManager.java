package com.brinovik.ftpos.compras.manager;

import com.brinovik.ftpos.compras.RemitoDeRecepcion;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion;
import com.brinovik.ftpos.valores.comprobante.modelo.Factura;
import com.brinovik.ftpos.valores.comprobante.modelo.ItemPedido;
import com.brinovik.ftpos.valores.comprobante.modelo.Pedido;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftweb.circuitosestado.modelo.EstadoValor;
import com.brinovik.ftweb.domain.manager.IBasicManager;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Queries declare SUPPORTS. confirmarRecepcionCompleta declares REQUIRED, so the whole
 * confirmation shares one transaction. By Spring's default it rolls back on RuntimeException or
 * Error, but not on a checked Exception unless configured.
 */
public interface IRecepcionPedidoManager extends IBasicManager<Pedido> {

  TipoOperacion getTipoOperacionRecibir();

  @Transactional(propagation = Propagation.SUPPORTS)
  List<Pedido> getPedidos();

  @Transactional(propagation = Propagation.SUPPORTS)
  List<Pedido> getPedidos(String tipoBusqueda);

  /**
   * Counts are keyed by Long, while calcularEstadoTotalOParcial keys its map by Pedido.
   */
  Map<Long, Integer> getCountItemsPorPedido(Collection<Pedido> pedidos);

  @Transactional(propagation = Propagation.SUPPORTS)
  List<ItemValor> getItemsEncargos();

  @Transactional(propagation = Propagation.SUPPORTS)
  List<ItemValor> getItemsVales();

  /**
   * Receives the orders with a reception; the two checks below receive the unified list.
   */
  boolean hayCantFacturadasSinNroFC(List<Pedido> pedidosConRecepcion);

  boolean hayUnidadesFacturadasSinRecibir(List<Pedido> unificados);

  boolean hayUnidadesNoFacturadasSinRecibir(List<Pedido> unificados);

  /**
   * Obtiene los componentes necesarios para poder recibir el pedido.<br>
   * Los componentes se obtienen agrupando por factura, si el flag agruparPorFactura es true.<br>
   * En este caso cada factura puede contener uno o más items recibidos.<br>
   * <ul>
   * El remito de recepcion contiene:
   * <li>El numero de la factura (no obligatorio)
   * <li>La factura ingresada (no obligatorio)
   * <li>Una lista de items para recibir
   *
   * @param items
   * @param agruparPorFactura
   * @return
   */
  Map<String, RemitoDeRecepcion> obtenerRemitosDeRecepcion(List<ItemPedido> items, boolean agruparPorFactura);

  /**
   * Takes the same seEstaRegistrandoFactura flag and the same received and invoiced item lists as
   * calcularEstadoTotalOParcial.
   */
  boolean recorridoItemsPedido(List<ItemPedido> itemsPedido, List<ItemPedido> itemsRecibidos,
      List<ItemPedido> itemsFacturados, boolean seEstaRegistrandoFactura, boolean soloRecibidosFaltanFacturar);

  /**
   * estadosCalculados is keyed by Pedido, so Pedido's equals and hashCode decide when two orders
   * share one entry.
   */
  void calcularEstadoTotalOParcial(List<Pedido> pedidos, List<ItemPedido> itemsRecibidos,
      List<ItemPedido> itemsFacturados, boolean seEstaRegistrandoFactura, Map<Pedido, EstadoValor> estadosCalculados);

  /**
   * Matchea los items recibidos con los items del pedido e impacta la operacion de recepcion de pedidos
   *
   * @param pedidos
   * @param recepcion
   * @param itemsRecibidos
   * @param factura
   * @param itemsFacturados
   * @param seEstaRecibiendoLaTotalidad
   * @param seEstaFacturandoLaTotalidad
   * @param nuevaFacturaODevolucion
   * @param valoresRecibidos
   * @param valoresFacturados
   * @param valoresPendientesDeRecibo
   * @param itemsExcentos
   * @throws Exception
   */
  @Transactional(propagation = Propagation.REQUIRED)
  void confirmarRecepcionCompleta(List<Pedido> pedidos, Valor recepcion, List<ItemPedido> itemsRecibidos, Factura factura,
      List<ItemPedido> itemsFacturados, boolean seEstaRecibiendoLaTotalidad, boolean seEstaFacturandoLaTotalidad,
      Factura nuevaFacturaODevolucion, List<Valor> valoresRecibidos, List<Valor> valoresFacturados,
      List<Valor> valoresPendientesDeRecibo, List<ItemValor> itemsExcentos) throws Exception;

}
