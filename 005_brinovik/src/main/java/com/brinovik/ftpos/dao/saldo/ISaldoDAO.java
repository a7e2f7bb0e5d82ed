/*
 * Declares lookups of Saldo records: the latest one for an entity at a node, which may throw a
 * checked Exception, the latest one for an OperacionValor, or the list tied to it.
 */
package com.brinovik.ftpos.dao.saldo;

import com.brinovik.ftpos.operaciones.modelo.OperacionValor;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.operaciones.saldos.modelo.Saldo;

import java.util.List;

public interface ISaldoDAO
{
	public Class<Saldo> getPersistentClass();

	public Saldo getUltimoSaldo(Entidad aEntidad, Nodo _nodoCentralizadorAux) throws Exception;

	public List<Saldo> getSaldo(OperacionValor operacionValor);

	public Saldo getUltimoSaldo(OperacionValor aOpVals);
}
