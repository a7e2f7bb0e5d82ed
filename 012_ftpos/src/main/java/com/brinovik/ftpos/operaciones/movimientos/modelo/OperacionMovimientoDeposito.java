/*
 * Deposit movement that, as IOperacionVentaRescatable, applies only to the internal-budget value
 * type. It reports EstadoValor.PARTICIONADO as its partial state for any TipoValor passed, and
 * PREPARADO as its total state.
 */
package com.brinovik.ftpos.operaciones.movimientos.modelo;

import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.operaciones.venta.modelo.IOperacionVentaRescatable;
import com.brinovik.ftpos.valores.tipoValor.modelo.TipoValor;
import com.brinovik.ftweb.circuitosestado.modelo.EstadoValor;

import java.util.Arrays;
import java.util.List;

public class OperacionMovimientoDeposito extends Operacion implements IOperacionVentaRescatable {
	private static final long serialVersionUID = 6493368868245584473L;

	@Override
	public List<Long> getIdTipoValorDondeAplican(){
		// A one-element fixed-size list: callers can replace elements but not add or remove them.
		return Arrays.asList(TipoValor.ID_PRESUPUESTO_INTERNO);
	}
	
	@Override
	public Long getEstadoParcial(TipoValor tipoValor) {		
		return EstadoValor.PARTICIONADO;
	}
	
	@Override
	public Long getEstadoTotal() {
		return EstadoValor.PREPARADO;
	}
	
}
