/*
 * Declares data access for group entities of type G, keyed by Long on top of the generic mutable
 * DAO. Lookups take an example group as the filter, and fetchSuperGrupo decides whether parent
 * groups come along.
 */
package com.brinovik.domain.dao.grupo;

import com.brinovik.common.dao.BaseMutableDAO;
import com.brinovik.ftweb.gestion.grupo.modelo.AbstractGrupo;

import java.util.List;
import java.util.Map;

public interface IGrupoDAO<G extends AbstractGrupo> extends BaseMutableDAO<Long, G> {

  Class<G> getPersistentClass();

  public List<G> findByCustomParams(G grupo, boolean fetchSuperGrupo) ;

  /**
   * Returns only ids, so callers can page with limite, sort with orden and ascendente, and narrow
   * results with the paired campos and valores lists.
   */
  public List<Long> findByCustomParamsIds(G grupo, List<Long> listIdUsuarios, boolean soloActivos, boolean postQuery, boolean fetchSuperGrupo, String criterio, List<String> campos, List<String> valores, Integer limite, String orden,
      Boolean ascendente);

  public List<G> findAllParents(G grupo, boolean fetchSuperGrupo) ;

  /**
   * Takes selected ids as a single string plus a parameter map rather than an example group.
   */
  public List<Long> findForSeachesIds(String idsSeleccionados, Map<String, Object> params, Boolean soloActivos, Boolean postQuery, Boolean fetchSuperGrupo, String criterio, List<String> campos, List<String> valores,
      Integer limite, String orden, Boolean ascendente, Boolean arbolCompleto);

}
