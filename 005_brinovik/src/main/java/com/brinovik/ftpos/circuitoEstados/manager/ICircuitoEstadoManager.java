/*
 * Declares a read-only manager over CambioEstado records that sets and checks the state changes of
 * the valores in an Operacion, given a TipoOperacion and each valor's SubTipoValor. Most methods
 * carry Propagation.SUPPORTS, so they join a caller's Spring transaction when one is active and
 * otherwise run without one. The manager also exposes an IValorManager through a getter and setter
 * pair.
 */
package com.brinovik.ftpos.circuitoEstados.manager;

import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.operaciones.modelo.OperacionValor;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion;
import com.brinovik.ftpos.valor.manager.IValorManager;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftpos.valores.tipoValor.modelo.SubTipoValor;
import com.brinovik.ftweb.circuitosestado.modelo.CambioEstado;
import com.brinovik.ftweb.circuitosestado.modelo.EstadoValor;
import com.brinovik.ftweb.domain.manager.IBasicReadOnlyManager;

import java.util.Collection;
import java.util.List;

import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

public interface ICircuitoEstadoManager extends IBasicReadOnlyManager<CambioEstado> {
	
	IValorManager getValorManager();
	public void setValorManager(IValorManager valorManager);
	
	@Transactional(propagation=Propagation.SUPPORTS)
	public void setearEstadosDestinoOperacion(Operacion operacion) throws Exception;
	
	/**
	 * Overload taking an explicit esAlta flag; the single-argument form above leaves that flag
	 * out, and the same pairing repeats for setearEstadoDestinoUnico.
	 */
	@Transactional(propagation=Propagation.SUPPORTS)
	public void setearEstadosDestinoOperacion(Operacion operacion, boolean esAlta) throws Exception;
	
	@Transactional(propagation=Propagation.SUPPORTS)
	public boolean validaCambioDeEstado(OperacionValor operValor, TipoOperacion tipoOperacion)throws Exception;

	/**
	 * Returns the CambioEstado entries that fit a valor, an operation type and a target
	 * EstadoValor.
	 */
	@Transactional(propagation=Propagation.SUPPORTS)
	public Collection<CambioEstado> obtenerEstadosDestino(Valor valor, TipoOperacion tipoOperacion, EstadoValor estadoDestino)throws Exception;
	
	@Transactional(propagation=Propagation.SUPPORTS)
	public void setearEstadoDestinoUnico(OperacionValor operValor) throws Exception;
	
	@Transactional(propagation=Propagation.SUPPORTS)
	public void setearEstadoDestinoUnico(OperacionValor operValor, boolean esAlta) throws Exception;
	
	@Transactional(propagation=Propagation.SUPPORTS)
	public Collection<CambioEstado> getCambiosEstado(SubTipoValor subTipoValor);
	
	@Transactional(propagation=Propagation.SUPPORTS)
	public List<EstadoValor> buscarEstadosParaSubtiposValor(List<SubTipoValor> subTipoValor);
	
	public boolean validaNoModificaCambioDeEstado(OperacionValor operValor, TipoOperacion tipoOperacion) throws Exception;
	
	/**
	 * devuelve la colección de Cambio de Estado dentro del circuito implementado en un SubtipoValor y relacionado a un TipoOperacion
	 */
	public Collection<CambioEstado> buscarCambiosDeEstadosParaSubTipoValor(SubTipoValor subTipoValor,TipoOperacion tipoOperacion) throws Exception;
}
