/*
 * Binds AbstractGrupoDAO searches to GrupoDeDirecciones as the Hibernate persistent class.
 */
package com.brinovik.ftpos.domain.dao.impl.grupo;

import com.brinovik.ftweb.gestion.grupo.modelo.GrupoDeDirecciones;

public class GrupoDeDireccionesDAO extends AbstractGrupoDAO<GrupoDeDirecciones> {

	public Class<GrupoDeDirecciones> getPersistentClass() {
		return GrupoDeDirecciones.class;
	}
}
