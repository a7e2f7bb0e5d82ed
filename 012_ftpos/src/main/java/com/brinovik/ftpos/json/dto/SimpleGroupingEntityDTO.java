/*
 * Holds the shared entity fields for a grouping entity. Its only constructor takes all five values
 * directly.
 */
package com.brinovik.ftpos.json.dto;

import com.brinovik.ftweb.gestion.modelo.TipoEntidad;

public class SimpleGroupingEntityDTO extends SimpleEntityDTO{
  
  public SimpleGroupingEntityDTO(Long id, String code, String name, String shortName, TipoEntidad entityType) {
    super(id, code, name, shortName, entityType);
  }
}
