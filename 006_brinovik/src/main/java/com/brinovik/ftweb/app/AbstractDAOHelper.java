package com.brinovik.ftweb.app;

import com.brinovik.ftweb.app.manager.Basic;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class AbstractDAOHelper {

  /**
   * Obtiene una lista de ids desde un listado de entidades.
   * 
   * @param entities
   * @return
   */
  protected static <E extends Basic> List<Long> getIds(Collection<E> entities) {
    // Null input gives null, not an empty list; null entities are skipped, so the result can be
    // shorter than the input.
    if (entities == null) {
      return null;
    }

    List<Long> ids = new ArrayList<Long>();
    for (E entity : entities) {
      if (entity != null) {
        ids.add(entity.getId());
      }
    }
    return ids;

  }
}
