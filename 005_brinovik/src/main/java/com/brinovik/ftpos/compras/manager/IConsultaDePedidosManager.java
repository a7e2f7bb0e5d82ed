package com.brinovik.ftpos.compras.manager;

import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftweb.circuitosestado.modelo.EstadoValor;
import com.brinovik.ftweb.domain.manager.IBasicManager;
import com.brinovik.ftweb.valores.comprobante.modelo.TipoTransmision;

import java.util.Date;
import java.util.List;

import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Manager para la Consulta de Pedidos<br>
 * <ul>
 * <li>@see IBasicManager
 * </ul>
 *
 *
 */
public interface IConsultaDePedidosManager extends IBasicManager<Valor> {
  /**
   * Obtiene la lista de pedidos con los filtros predeterminados.
   *
   * @return
   */
  @Transactional(propagation = Propagation.SUPPORTS)
  List<Valor> getPedidos();

  /**
   * Obtiene una lista filtrada de pedidos.<br>
   *
   * @param idsProveedores
   * @param idsLocales
   * @param estadoValor
   * @param tipoTransmision
   * @param fechaEmisionDesde
   * @param fechaEmisionHasta
   * @param fechaEntregaDesde
   * @param fechaEntregaHasta
   * @param fechaRecepcionDesde
   * @param fechaRecepcionHasta
   * @param fechaCierreDesde
   * @param fechaCierreHasta
   * @param numeroDesde
   * @param numeroHasta
   * @param codigoDesde
   * @param codigoHasta
   * @param tipo
   * @param subtipo
   * @param texto
   * @return
   */
  @Transactional(propagation = Propagation.SUPPORTS)
  List<Valor> getPedidosWithThisFilters(List<Long> idsProveedores, List<Long> idsLocales, EstadoValor estadoValor, TipoTransmision tipoTransmision, Date fechaEmisionDesde, Date fechaEmisionHasta,
      Date fechaEntregaDesde, Date fechaEntregaHasta, Date fechaRecepcionDesde, Date fechaRecepcionHasta, Date fechaCierreDesde, Date fechaCierreHasta,
      Integer numeroDesde, Integer numeroHasta, Integer codigoDesde, Integer codigoHasta, Integer tipo, Integer subtipo, String texto);

}
