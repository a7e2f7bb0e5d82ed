/*
 * Gives read-only access to ECFModelo records. getModelos fetches the model list through the
 * inherited DAO, cast to IECFModeloDAO. If that call throws, it hands the exception to
 * addException and returns an empty list.
 */
package com.brinovik.ftpos.impl.spool.manager;

import com.brinovik.ftpos.spool.dao.IECFModeloDAO;
import com.brinovik.ftpos.spool.manager.IECFModeloManager;
import com.brinovik.ftweb.domain.manager.SimpleReadOnlyManager;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.ECFModelo;

import java.util.ArrayList;
import java.util.List;

public class ECFModeloManager extends SimpleReadOnlyManager<ECFModelo> implements IECFModeloManager {
	public ECFModeloManager() {
		super(ECFModelo.class);
	}

	@Override
	public List<ECFModelo> getModelos() {
		List<ECFModelo> retval = new ArrayList<ECFModelo>();
		try {
			retval = getECFModeloDAO().getModelos();
		} catch (Exception e) {
			addException(e);
		}
		return retval;
	}
	
	private IECFModeloDAO getECFModeloDAO() {
		return (IECFModeloDAO) super.getDao();
	}
}
