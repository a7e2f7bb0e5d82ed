package com.brinovik.ftpos.spool.dao;

import com.brinovik.common.dao.BaseMutableDAO;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.MovimentoECF;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.Sessao;

import java.util.List;

/**
 * <p>
 * Título: Interface IMovimentoECFDAO
 * </p>
 * <p>
 * Descrição: Interface que contém as implementações usadas 
 * pelo DAO de movimentações de impressoras fiscais.
 * </p>
 */
public interface IMovimentoECFDAO  extends BaseMutableDAO<Long, MovimentoECF> {

	/**
	 * Movements of one fiscal printer session.
	 */
	public List<MovimentoECF> getMoVimento(Sessao sessao);

	/**
	 * Entity class the base DAO persists.
	 */
	public Class<MovimentoECF> getPersistentClass();

	/**
	 * Movements linked to one operation, looked up by the operation's id.
	 */
	public List<MovimentoECF> getMoVimento(Long operacionId);
	
}
