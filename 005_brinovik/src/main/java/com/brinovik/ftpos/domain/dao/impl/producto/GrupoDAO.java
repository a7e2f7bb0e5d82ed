/*
 * Gives the inherited group data access code Grupo as the entity class it queries and stores.
 */
package com.brinovik.ftpos.domain.dao.impl.producto;

import com.brinovik.ftpos.domain.dao.impl.grupo.AbstractGrupoDAO;
import com.brinovik.ftpos.gestion.grupo.modelo.Grupo;

public class GrupoDAO extends AbstractGrupoDAO<Grupo> {

	public GrupoDAO() {
		super();
	}

	public Class<Grupo> getPersistentClass() {
		return Grupo.class;
	}

}
