/*
 * Data-access contract for Talonario, built on the generic entity DAO: it searches Talonario
 * records, validates one against a TipoValor, and looks up a Valor by Talonario, series and
 * minimum number.
 */
package com.brinovik.ftpos.domain.dao.talonario;

import com.brinovik.ftpos.domain.dao.entidad.IEntidadDAO;
import com.brinovik.ftpos.gestion.entidad.modelo.Talonario;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftpos.valores.tipoValor.modelo.TipoValor;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;

import java.util.Collection;

public interface ITalonarioDAO extends IEntidadDAO<Talonario> {

	Collection<Talonario> buscarTalonarios(Collection<Nodo> nodos, TipoValor tipoValor, Entidad entidad,
			String formulario, TipoOperacion tipoOperacion);

	Talonario validarTalonario(TipoValor tipoValor, Talonario talonario);

	/**
	 * The overloads differ only in the extra client entity and employee-type arguments.
	 */
	Valor buscarValorPorTalonario(Talonario talonario, Entidad entiadCliente, String serie, Long numeroMinimo,
			String empleadoTipo);

	Valor buscarValorPorTalonario(Talonario talonario, String serie, Long numeroMinimo);
}
