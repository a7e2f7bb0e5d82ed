/*
 * Looks up PrototipoOperacionValor records without changing them, always limited to the node
 * hierarchy that nodoManager.getParentNodes() returns. findVisibles passes its operation type,
 * subtype, entity, group and item filters straight to the DAO. findActivos runs the DAO query for
 * active records and then narrows the result to the given node through the filter manager.
 * nodoManager has to be injected through its setter before either method is called.
 */
package com.brinovik.ftpos.impl.prototipo.manager;

import com.brinovik.ftpos.domain.dao.prototipo.IPrototipoOperacionValorDAO;
import com.brinovik.ftpos.gestion.grupo.modelo.Grupo;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion;
import com.brinovik.ftpos.prototipo.manager.IPrototipoOperacionValorManager;
import com.brinovik.ftpos.valores.tipoValor.modelo.SubTipoValor;
import com.brinovik.ftweb.domain.gestion.INodoManager;
import com.brinovik.ftweb.domain.manager.SimpleReadOnlyManager;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.prototipos.modelo.PrototipoOperacionValor;

import java.util.Collection;
import java.util.List;

public class PrototipoOperacionValorManager extends
        SimpleReadOnlyManager<PrototipoOperacionValor> implements
        IPrototipoOperacionValorManager {
    
    private INodoManager nodoManager;

    public PrototipoOperacionValorManager() {
        super(PrototipoOperacionValor.class);
    }
    
    public void setNodoManager(INodoManager nodoManager) {
        this.nodoManager = nodoManager;
    }

    @Override
    public List<PrototipoOperacionValor> findVisibles(TipoOperacion tipoOperacion,
            SubTipoValor subTipoValor, Collection<Entidad> entidades, 
            Collection<Grupo> grupos, boolean item) {
        // The DAO must implement IPrototipoOperacionValorDAO for this cast to work. No
        // creation-node filtering happens here, so the DAO result is returned as it is.
        IPrototipoOperacionValorDAO dao = (IPrototipoOperacionValorDAO) super.getDao();
        List<PrototipoOperacionValor> prototipos = 
            dao.find(tipoOperacion, subTipoValor, entidades, 
                        grupos, this.nodoManager.getParentNodes(), item);
        return prototipos;
    }

    @Override
    public List<PrototipoOperacionValor> findActivos(Nodo nodo, TipoOperacion tipoOperacion,
            SubTipoValor subTipoValor, Collection<Long> idsDatosCodificados, Collection<Long> idsDatosCodificadosExluidos) {
        IPrototipoOperacionValorDAO dao = (IPrototipoOperacionValorDAO) super.getDao();
        // The DAO query does not receive the nodo argument. It filters only by operation type,
        // subtype, the parent nodes and the included and excluded coded-data ids, and nodo is used
        // only in the step that follows.
        List<PrototipoOperacionValor> prototipos = dao.findActivos(tipoOperacion, 
                subTipoValor, this.nodoManager.getParentNodes(),idsDatosCodificados, idsDatosCodificadosExluidos);
        
        // se filtran los prototipos según el nodo de creación respecto del nodo indicado
        prototipos = getFiltroPorNodoManager().filtrarPorNodoCreacion(prototipos, nodo);
        
        return prototipos;
    }

}
