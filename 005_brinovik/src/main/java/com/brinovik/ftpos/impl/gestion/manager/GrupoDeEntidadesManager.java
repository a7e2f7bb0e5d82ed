/*
 * Group manager for GrupoDeEntidades. It reuses the generic group logic of its base class and
 * supplies the typed group DAO that logic needs.
 */
package com.brinovik.ftpos.impl.gestion.manager;

import com.brinovik.domain.dao.grupo.IGrupoDAO;
import com.brinovik.ftweb.gestion.grupo.AbstractGrupoManager;
import com.brinovik.ftweb.gestion.grupo.modelo.GrupoDeEntidades;

public class GrupoDeEntidadesManager
    extends AbstractGrupoManager<GrupoDeEntidades>
{

    public GrupoDeEntidadesManager()
    {
        super(GrupoDeEntidades.class);
    }

    /**
     * @see com.brinovik.ftweb.gestion.grupo.AbstractGrupoManager#getGrupoDao()
     */
    protected IGrupoDAO<GrupoDeEntidades> getGrupoDao()
    {
        // The DAO set on the base manager must implement IGrupoDAO for this cast to succeed.
        return (IGrupoDAO<GrupoDeEntidades>) super.getDao();
    }
}
