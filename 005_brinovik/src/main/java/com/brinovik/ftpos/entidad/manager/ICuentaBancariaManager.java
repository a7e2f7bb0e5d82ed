package com.brinovik.ftpos.entidad.manager;

import com.brinovik.ftweb.domain.manager.IBasicReadOnlyManager;
import com.brinovik.ftweb.domain.manager.PaginatedResult;
import com.brinovik.ftweb.domain.manager.PaginationConstraints;
import com.brinovik.ftweb.gestion.entidad.modelo.CuentaBancaria;

/**
 * Read-only manager over CuentaBancaria.
 */
public interface ICuentaBancariaManager extends IBasicReadOnlyManager<CuentaBancaria> {

  /**
   * Fetch paginated bank accounts.
   *
   * @param paginationConstraints The pagination constraints (range, order, textFilter)
   */
  PaginatedResult<CuentaBancaria> fetchAll(PaginationConstraints paginationConstraints);
}
