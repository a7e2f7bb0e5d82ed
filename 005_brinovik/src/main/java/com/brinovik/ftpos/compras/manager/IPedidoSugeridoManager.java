/*
 * Manager for suggested orders over Valor, with three listing queries and one patch operation, all
 * marked SUPPORTS.
 */
package com.brinovik.ftpos.compras.manager;

import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftweb.domain.manager.IBasicManager;

import java.util.List;

import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

public interface IPedidoSugeridoManager extends IBasicManager<Valor> {

  @Transactional(propagation = Propagation.SUPPORTS)
  List<Valor> getPedidoSugerido();

  @Transactional(propagation = Propagation.SUPPORTS)
  List<Valor> getPedidosSugeridosInicializandoItems();

  @Transactional(propagation = Propagation.SUPPORTS)
  List<Valor> getPedidoDiferido();

  /**
   * Even this void update only joins a caller's transaction under SUPPORTS and never starts one.
   */
  @Transactional(propagation = Propagation.SUPPORTS)
  void parcharPedidoSugerido();

}
