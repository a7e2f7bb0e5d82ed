/*
 * Binds AbstractGrupoDAO searches to GrupoDeEntidades as the persistent class.
 */
package com.brinovik.ftpos.domain.dao.impl.grupo;

import com.brinovik.ftweb.gestion.grupo.modelo.GrupoDeEntidades;

public class GrupoDeEntidadesDAO extends AbstractGrupoDAO<GrupoDeEntidades> {

	public Class<GrupoDeEntidades> getPersistentClass() {
		return GrupoDeEntidades.class;
	}
}
