/*
 * Lists the SessaoAccion entries of a Sessao through ISessaoAccionDAO, cast from the inherited
 * DAO. There is no exception handling, so DAO failures propagate to the caller.
 */
package com.brinovik.ftpos.impl.spool.manager;

import com.brinovik.ftpos.spool.dao.ISessaoAccionDAO;
import com.brinovik.ftpos.spool.manager.ISessaoAccionManager;
import com.brinovik.ftweb.domain.manager.SimpleManager;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.Sessao;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.SessaoAccion;

import java.util.ArrayList;
import java.util.List;

public class SessaoAccionManager extends SimpleManager<SessaoAccion> 
									implements ISessaoAccionManager{
	
	public SessaoAccionManager() {
		super(SessaoAccion.class);
	}
	
	private ISessaoAccionDAO getSessaoAccionDAO(){
		return(ISessaoAccionDAO) super.getDao();
	}

	@Override
	public List<SessaoAccion> getAccion(Sessao sessao) {
		// The empty list is overwritten by the DAO result, so the caller gets exactly what the DAO
		// returns, null included.
		List<SessaoAccion> retval = new ArrayList<SessaoAccion>();
		retval = this.getSessaoAccionDAO().getAccions(sessao);
		
		return retval;
	}

}
