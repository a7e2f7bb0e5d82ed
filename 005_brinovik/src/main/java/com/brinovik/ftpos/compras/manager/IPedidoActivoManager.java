package com.brinovik.ftpos.compras.manager;

import com.brinovik.ftpos.compras.pedidos.exportadores.CompositeExport;
import com.brinovik.ftpos.gestion.entidad.modelo.Talonario;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.valores.comprobante.modelo.ItemPedido;
import com.brinovik.ftpos.valores.comprobante.modelo.Pedido;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftweb.circuitosestado.modelo.EstadoValor;
import com.brinovik.ftweb.domain.manager.IBasicManager;

import java.util.Collection;
import java.util.List;

/**
 * Typed to Pedido, not Valor. No method declares a transaction propagation in this interface.
 */
public interface IPedidoActivoManager extends IBasicManager<Pedido> {

  List<Pedido> getPedidos();

  List<Pedido> getPedidos(String tipoDeBusquedaSeleccionada);

  /**
   * verica que la operacion y el valor sea distintos de cero y que se pueda obtener el numero.
   *
   * @param operacionesDepositos
   * @param listaTalonariosPorLocalYOficina
   * @param nuevasOperaciones
   * @param itemsDeposito
   * @throws Exception
   */
  void guardar(List<Operacion> operacionesDepositos, Collection<Talonario> listaTalonariosPorLocalYOficina, List<Operacion> nuevasOperaciones, List<ItemValor> itemsDeposito) throws Exception;

  /**
   * verica que la operacion y el valor sea distintos de cero y que se pueda obtener el numero.
   *
   * @param valor
   * @param liquidacionesVentas
   * @param itemsBalanza
   * @param estadoValor
   * @throws Exception
   */
  void guardarPedidoActivo(Pedido valor, List<Valor> liquidacionesVentas, List<ItemValor> itemsBalanza,
      EstadoValor estadoValor) throws Exception;

  List<EstadoValor> getEstadosPedidos();

  /**
   * Works on the CompositeExport whose itemsRespuesta were filled by
   * AbstractExportador.extractData, so extraction must run first.
   */
  void actualizarPedidoConRespuesta(boolean asociarCodigoDeBarras, CompositeExport objToExport);

  /**
   * Takes the original ItemPedido and the ItemValor read from the response.
   */
  void ajustarItemOriginal(ItemPedido itemOriginal, ItemValor itemRespuesta);

  /**
   * Returns the new ItemPedido built from a response line for the given pedido.
   */
  ItemPedido agregarItemDeRespuesta(Pedido pedido, ItemValor itemRespuesta);

}
