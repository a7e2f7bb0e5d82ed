/*
 * Carries only the shared entity fields, passed as raw values rather than read from a model, plus
 * a protected no-argument constructor.
 */
package com.brinovik.ftpos.json.dto;

import com.brinovik.ftweb.gestion.modelo.TipoEntidad;

public class SimpleEmissionCenterDTO extends SimpleEntityDTO{

  protected SimpleEmissionCenterDTO() {
    super();
  }
  
  public SimpleEmissionCenterDTO(Long id, String code, String name, String shortName, TipoEntidad entityType) {
    super(id, code, name, shortName, entityType);
  }
}
