package com.brinovik.ftpos.plugin.ventas.model;

import com.brinovik.ftpos.commons.search.IGenericFindByNameManager;
import com.brinovik.ftweb.app.manager.Basic;
import com.brinovik.ftweb.domain.manager.IBasicManager;

import java.util.List;

/**
 * Clase que adapta un manager generico a la interfaz {@link IGenericFindByNameManager}.
 * 
 *
 * @param <T> El tipo de la entidad sobre la que opera
 */
public class FindByNameManagerAdapter<T extends Basic> implements IGenericFindByNameManager<T> {

    /**
     * Every call is passed through unchanged. Paging set with setFirstRow and setMaxRows is
     * therefore stored on the wrapped manager itself, not on this adapter.
     */
    private IBasicManager<T> simpleManager;

    public FindByNameManagerAdapter(IBasicManager<T> manager) {
        simpleManager = manager;
    }

    @Override
    public List<T> findByName(String nombre) {
        return simpleManager.findByName(nombre);
    }

    @Override
    public void setFirstRow(int firstRow) {
        simpleManager.setFirstRow(firstRow);
    }

    @Override
    public void setMaxRows(int maxRows) {
        simpleManager.setMaxRows(maxRows);
    }
}
