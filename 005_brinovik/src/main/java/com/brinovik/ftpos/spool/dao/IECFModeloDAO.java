package com.brinovik.ftpos.spool.dao;

import com.brinovik.common.dao.BaseMutableDAO;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.ECFModelo;

import java.util.List;

/**
 * <p>
 * Titulo: Interface de IECFModeloDAO
 * </p>
 * <p>
 * Descricao: Contrato com as implementacoes de persistencia para o DAO de
 * Modelo de Impressoras
 * </p>
 */
public interface IECFModeloDAO  extends BaseMutableDAO<Long, ECFModelo> {

	/**
	 * Every model, each with its manufacturer loaded in the same query.
	 */
	public List<ECFModelo> getModelos();

	/**
	 * Entity class the base DAO persists.
	 */
	public Class<ECFModelo> getPersistentClass();
}
