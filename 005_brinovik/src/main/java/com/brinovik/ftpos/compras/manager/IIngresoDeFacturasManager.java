/*
 * Manager for entering invoices, extending the basic Pedido manager with one listing query.
 */
package com.brinovik.ftpos.compras.manager;

import com.brinovik.ftpos.valores.comprobante.modelo.Pedido;
import com.brinovik.ftweb.domain.manager.IBasicManager;

import java.util.List;

import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Manager para Ingreso de Facturas<br>
 * <ul>
 * @see IBasicManager
 * <ul>
 *
 */
public interface IIngresoDeFacturasManager extends IBasicManager<Pedido> {

  /**
   * Runs inside a caller's transaction if one exists, otherwise without one.
   */
  @Transactional(propagation = Propagation.SUPPORTS)
  List<Pedido> getPedidoIngreso();

}
