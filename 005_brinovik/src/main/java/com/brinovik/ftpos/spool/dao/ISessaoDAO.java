package com.brinovik.ftpos.spool.dao;

import com.brinovik.common.dao.BaseMutableDAO;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.Sessao;

import java.util.List;

/**
 * <p>
 * Título: Interface ISessaoDAO
 * </p>
 * <p>
 * Descrição: Interface que contém as implementações utilizadas pelo DAO de
 * sessões de interação com a impressora Fiscal.
 * </p>
 */
public interface ISessaoDAO extends BaseMutableDAO<Long, Sessao>{

	/**
	 * Takes no arguments, so any filtering is fixed inside the implementation.
	 */
	public List<Sessao> getSessao();

	/**
	 * Entity class the base DAO persists.
	 */
	public Class<Sessao> getPersistentClass();

	
}
