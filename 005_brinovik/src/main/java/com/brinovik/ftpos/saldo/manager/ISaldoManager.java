package com.brinovik.ftpos.saldo.manager;

import com.ia.wf.forms.ValidationException;
import com.brinovik.ftpos.gestion.entidad.sucursal.modelo.Caja;
import com.brinovik.ftpos.operaciones.liquidaciones.modelo.ItemLiquidacion;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.operaciones.modelo.OperacionValor;
import com.brinovik.ftweb.domain.manager.IBasicManager;
import com.brinovik.ftweb.domain.manager.IExceptionsHandler;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.operaciones.saldos.modelo.Saldo;
import com.brinovik.ftweb.operaciones.tipoOperacion.modelo.TipoOperaValorBase;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.List;

import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Methods that write use REQUIRED, so they join the caller's transaction or open one. Reads use
 * SUPPORTS and run inside a transaction only when the caller already has one. Adding a write
 * method with SUPPORTS would leave it without a transaction when called on its own. The two
 * montoSaldable overloads differ only in whether they take an OperacionValor or an
 * ItemLiquidacion. Both take the ModificaSaldoEnum that selects the reversion case.
 */
public interface ISaldoManager extends IBasicManager<Saldo> , IExceptionsHandler {

	/**
	 * Guarda un saldo a partir de una operacion. Usado cuando se confirma una operacion 
	 * o cuando se hace sync de una operacion.
	 * @param _ope
	 * @throws ValidationException 
	 */
	@Transactional (propagation = Propagation.REQUIRED)
	void  actualizarSaldo(Operacion _ope) throws ValidationException ;

	/**
	 * Recalcula el saldo a partir de una operacion
	 * @param _ope
	 */
	@Transactional (propagation = Propagation.REQUIRED)
	void actualizarSaldoCaja(Operacion _ope) ;
	
	/**
	 * Obtiene todos los saldos existentes para el valor
	 * @param operacionValor
	 */
	@Transactional (propagation = Propagation.SUPPORTS)
	List<Saldo> getSaldosPorOperaValor(OperacionValor operacionValor);
	
	/**
	 * Obtiene el ultimo saldo existente para el valor
	 * @param operacionValor
	 */
	@Transactional (propagation = Propagation.SUPPORTS)
	Saldo getUltimoSaldoPorOperaValor(OperacionValor operacionValor);
	
	/**
	 * Obtiene el último saldo que se ha realizado, dada
	 * una entidad y un nodo
	 * @param e
	 * @param n
	 * @return
	 */
	@Transactional (propagation = Propagation.SUPPORTS)
	Saldo getSaldoActual(Entidad e, Nodo n);
	
	/**
	 * Invierte la operacion
	 * @param saldoMenor (VA a ser reemplazado por un saldo con las características negadas). Si es null usa el mas reciente.
	 * @param entidad
	 * @param nodo
	 */
	@Transactional (propagation = Propagation.REQUIRED)
	Saldo invertirSaldo(Saldo saldoMenor, Entidad entidad, OperacionValor operacionValor, Nodo nodo);
	

	/**
	 * Altera los saldos de todos los documentos involucrados básicamente es
	 * 1. revertir el movimiento de saldo con el que se realizo el saldo
	 * 2. realizar el nuevo movimiento de saldo.
	 * @param _operacion
	 * @param nuevaOpera
	 * @return
	 */
	@Transactional (propagation = Propagation.REQUIRED)
	Collection<Saldo> actualizarSaldoEditarValor(Operacion _operacion, OperacionValor nuevaOpera);
	
	
	/**
	 * Calcula el monto saldable de acuerdo al modo.
	 * Si es REVERSION es el del saldo (y no el saldable del documento) en revertir
	 * @param operaValor
	 * @param saldo
	 * @param modificaSaldo
	 * @return
	 */
	@Transactional (propagation = Propagation.SUPPORTS)
	BigDecimal montoSaldable(OperacionValor operaValor, Saldo saldo,TipoOperaValorBase.ModificaSaldoEnum modificaSaldo);
	
	
	/** Obtengo el Monto mejor saldable (el valor total (revertir) ó el netoSaldo (si restó) )
	 * @param item
	 * @param saldo
	 * @param reversion
	 * @return
	 */
	@Transactional (propagation = Propagation.SUPPORTS)
	BigDecimal montoSaldable(ItemLiquidacion item, Saldo saldo, TipoOperaValorBase.ModificaSaldoEnum reversion);

	/**
	 * Cada vez que afecto la caja tengo que recalcular todos los saldos sobre la misma.
	 * @param operacion
	 * @param caja
	 */
	@Transactional (propagation = Propagation.REQUIRED)
	Collection<Saldo> invertirSaldoCaja(Operacion operacion, Caja caja);

	
	
}
