/*
 * Supplies the ECF model search dialog with rows. search loads every model from the manager,
 * ignores any filter text and wraps each model in an ECFModeloSearchGridRow. getManager hands the
 * same manager to the AsyncProvider base.
 */
package com.brinovik.ftpos.commons.search.ecf;

import com.brinovik.ftpos.commons.search.AsyncProvider;
import com.brinovik.ftpos.spool.manager.IECFModeloManager;
import com.brinovik.ftweb.domain.manager.IPaginableManager;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.ECFModelo;

import java.util.ArrayList;
import java.util.List;

public class ECFModeloAsyncProvider extends AsyncProvider<ECFModeloSearchGridRow> {
	
    private final IECFModeloManager manager;

	public ECFModeloAsyncProvider(IECFModeloManager manager) {
		this.manager = manager;
	}
	
    protected IPaginableManager getManager() {
        return manager;
    }

	/**
	 * Builds a new list on each call, so an empty model list gives an empty result.
	 */
	public List<ECFModeloSearchGridRow> search(){
    	List<ECFModelo> elementos = manager.getModelos();
    	List<ECFModeloSearchGridRow> result = new ArrayList<>();
    	for(ECFModelo elem : elementos) {
    		ECFModeloSearchGridRow row = new ECFModeloSearchGridRow(elem);
    		result.add(row);
    	}
    	return result;
    }

}
