/*
 * Lazily loads the TipoGrupo list from an injected manager on first request and caches it; the
 * manager must be set before that first call.
 */
package com.brinovik.ftpos.plugin.ventas.model;

import com.brinovik.ftweb.domain.gestion.ITipoBasicManager;
import com.brinovik.ftweb.gestion.grupo.modelo.TipoGrupo;

import java.util.List;

/**
 * Clase auxiliar para inyectar el manager de {@link TipoGrupo}.
 */
@Deprecated
public class TipoGruposProvider {

    private TipoGruposProvider() {
    }

    private List<TipoGrupo> tipoGrupos;
    private ITipoBasicManager<TipoGrupo> tipoGrupoManager;

    public List<TipoGrupo> getTipoGrupos() {
        // A null from list() isn't cached, so the next call queries again; setting a new manager
        // won't refresh a loaded list.
        if (tipoGrupos == null) {
            tipoGrupos = getTipoGrupoManager().list();
        }
        return tipoGrupos;
    }

    public void setTipoGrupoManager(ITipoBasicManager<TipoGrupo> tgMgr) {
        tipoGrupoManager = tgMgr;
    }

    public ITipoBasicManager<TipoGrupo> getTipoGrupoManager() {
        return tipoGrupoManager;
    }
}
