/*
 * Customizes the generic entity DAO for Deposito rows: queries built through createCriteria fetch
 * nodoCreacion and tipoEntidad with separate selects, and the id searches in EntidadDAO call
 * addRestriccionesDatosEntidad after the base criteria to narrow results by the deposit's own
 * fields.
 */
package com.brinovik.ftpos.domain.dao.impl.deposito;

import com.brinovik.ftpos.domain.Util;
import com.brinovik.ftpos.domain.dao.deposito.IDepositoDAO;
import com.brinovik.ftpos.domain.dao.impl.entidad.EntidadDAO;
import com.brinovik.ftweb.gestion.entidad.modelo.Deposito;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;

import org.hibernate.Criteria;
import org.hibernate.FetchMode;
import org.hibernate.criterion.Restrictions;

@SuppressWarnings("serial")
public class DepositoDAO extends EntidadDAO<Deposito> implements IDepositoDAO {

	public DepositoDAO() {
		super(Deposito.class);
	}
	
	@Override
	protected Criteria createCriteria(){
		Criteria criteria = super.createCriteria();
		
		criteria.setFetchMode("nodoCreacion", FetchMode.SELECT);
		criteria.setFetchMode("tipoEntidad", FetchMode.SELECT);
		
		return criteria;
	}
	
	
	@Override
	protected boolean addRestriccionesDatosEntidad(Criteria criteria, Entidad datosEntidad)
	{
		boolean hasFilter = false;
		
		// A null or non-Deposito datosEntidad adds no restriction and returns false.
		if (datosEntidad != null && datosEntidad instanceof Deposito)
		{
			Deposito datosDeposito = (Deposito)datosEntidad;
			if (!Util.NullOrEmpty(datosDeposito.getCodigo()))
			{
				// Exact match on the normalized code, e.g. " ab1 " is searched as "AB1".
				criteria.add(Restrictions.eq("codigo", datosDeposito.getCodigo().trim().toUpperCase()));
				hasFilter = true;
			}
			
			if (datosDeposito.getVisible() != null)
			{
				criteria.add(Restrictions.eq("visible", datosDeposito.getVisible()));
				hasFilter = true;
			}
			
		}
		
		// True when at least one restriction was added.
		return hasFilter;
	}

}
