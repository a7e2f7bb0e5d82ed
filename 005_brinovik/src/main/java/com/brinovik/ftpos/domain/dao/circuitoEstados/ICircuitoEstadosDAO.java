package com.brinovik.ftpos.domain.dao.circuitoEstados;

import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftpos.valores.tipoValor.modelo.SubTipoValor;
import com.brinovik.ftweb.circuitosestado.modelo.CambioEstado;
import com.brinovik.ftweb.circuitosestado.modelo.EstadoValor;

import java.util.List;

/**
 * Interfaz que define los m&eacute;todos del elemento DAO de la entidad de negocio <code>CircuitoEstado</code>.
 *
 */
public interface ICircuitoEstadosDAO {
	/**
	 * Dado un subtipo de valor, estado anterior y tipo de operaci&oacute;n, busca y devuelve la lista de los posibles estados siguientes para ese subtipo de valor.
	 * Si estado anterior es <code>null</code>, consulta por estados iniciales para el subtipo de valor.
	 * 
	 * @param subTipoValor SubtipoValor para el que se desean estados.
	 * @param tipoOpera Tipo de operación para la que se desean estados.
	 * @param estadoOrigen Estado anterior para el que se desean estados. Puede ser <code>null</code>.
	 * @return Lista con los posibles estados siguientes a <code>estadoOrigen</code> para un subtipo de valor.
	 */
	public java.util.List<CambioEstado> buscarEstadosParaStValoryTO (SubTipoValor subTipoValor, TipoOperacion tipoOpera, EstadoValor estadoOrigen) throws Exception;

	/**
	 * Dado un valor, estado anterior y tipo de operaci&oacute;n, busca y devuelve la lista de los posibles estados siguientes para ese valor.
	 * Si estado anterior es <code>null</code>, consulta por estados iniciales para el valor. 
	 * 
	 * @param valor Valor para el que se desean estados.
	 * @param tipoOpera Tipo de operación para la que se desean estados.
	 * @param estadoOrigen Estado anterior para el que se desean estados. Puede ser <code>null</code>.
	 * @return Lista con los posibles estados siguientes a <code>estadoOrigen</code> para un valor.
	 */
	public java.util.List<CambioEstado> buscarEstadosParaValoryTO (Valor valor, TipoOperacion tipoOpera, EstadoValor estadoOrigen) throws Exception;

	/**
	 * Dada una lista de <code>SubtipoValor</code>, busca todos los estados de valor que aparecen como origen o destino
	 * en alg&uacute;n <code>CambioEstado</code> que involucre alguno de los <code>SubtipoValor</code> indicados.
	 * 
	 * @param subtiposValor Lista de los <code>SubtipoValor</code> a incluir. Debe contener al menos un dato.
	 * @return Lista de los estados (sin repetición) de valor encontrados para esos subtipos.
	 */
	public java.util.List<EstadoValor> buscarEstadosParaSubtiposValor (java.util.List<SubTipoValor> subtiposValor);
	/**
	 * Entity class this DAO persists. The implementation returns CambioEstado, so the two estado
	 * lookups return transitions, not states, while buscarEstadosParaSubtiposValor returns
	 * EstadoValor. For that method, origin states are collected first and destination states are
	 * added only when not already among them. With transitions A→B and B→C, the result is [A, B,
	 * C].
	 */
	public Class<CambioEstado> getPersistentClass();
}
