package com.brinovik.ftpos.spool.dao;

import com.brinovik.common.dao.BaseMutableDAO;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.Sessao;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.SessaoAccion;

import java.util.List;

/**
 * <p>
 * Título: Interface ISessaoAccionDAO
 * </p>
 * <p>
 * Descrição: Interface que contém as implementações usadas 
 * pelo DAO de ações de sessões de operações de impressoras fiscais.
 * </p>
 */
public interface ISessaoAccionDAO extends BaseMutableDAO<Long, SessaoAccion> {

	/**
	 * Entity class the base DAO persists.
	 */
	public Class<SessaoAccion> getPersistentClass();

	/**
	 * Actions recorded in the given session, the only filter this lookup takes.
	 */
	public List<SessaoAccion> getAccions(Sessao sessao);

	
}
