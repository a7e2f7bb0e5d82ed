package com.brinovik.ftpos.spool.dao;

import com.brinovik.common.dao.BaseMutableDAO;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.ECFFabricante;

import java.util.List;

/**
 * <p>
 * Título: Interface de IECFFabricanteDAO
 * </p>
 * <p>
 * Descrição: Contrato com as implementações de persistência para o
 * DAO de Fabricante de Impressoras
 * </p>
 */
public interface IECFFabricanteDAO  extends BaseMutableDAO<Long, ECFFabricante> {

	/**
	 * Every manufacturer, with no filter and no ordering.
	 */
	public List<ECFFabricante> getFabricantes();

	/**
	 * Entity class the base DAO persists.
	 */
	public Class<ECFFabricante> getPersistentClass();
	
}
