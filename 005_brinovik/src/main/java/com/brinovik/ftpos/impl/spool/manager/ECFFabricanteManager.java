/*
 * Gives read-only access to ECFFabricante records. getFabricantes asks the inherited DAO, cast to
 * IECFFabricanteDAO, for the list. If that call throws, it hands the exception to addException and
 * returns an empty list.
 */
package com.brinovik.ftpos.impl.spool.manager;

import com.brinovik.ftpos.spool.dao.IECFFabricanteDAO;
import com.brinovik.ftpos.spool.manager.IECFFabricanteManager;
import com.brinovik.ftweb.domain.manager.SimpleReadOnlyManager;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.ECFFabricante;

import java.util.ArrayList;
import java.util.List;

public class ECFFabricanteManager extends SimpleReadOnlyManager<ECFFabricante> implements IECFFabricanteManager {
	public ECFFabricanteManager() {
		super(ECFFabricante.class);
	}

	@Override
	public List<ECFFabricante> getFabricantes() {
		// This empty list is the fallback. A successful DAO call replaces it.
		List<ECFFabricante> retval = new ArrayList<ECFFabricante>();
		try {
			retval = getECFFabricanteDAO().getFabricantes();
		} catch (Exception e) {
			addException(e);
		}
		return retval;
	}
	
	private IECFFabricanteDAO getECFFabricanteDAO() {
		return (IECFFabricanteDAO) super.getDao();
	}
}
