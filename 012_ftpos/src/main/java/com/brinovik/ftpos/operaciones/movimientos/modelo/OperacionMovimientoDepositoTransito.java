/*
 * Deposit-in-transit movement with the same rules as the plain deposit: one applicable value type
 * and the PARTICIONADO partial and PREPARADO total states.
 */
package com.brinovik.ftpos.operaciones.movimientos.modelo;

import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.operaciones.venta.modelo.IOperacionVentaRescatable;
import com.brinovik.ftpos.valores.tipoValor.modelo.TipoValor;
import com.brinovik.ftweb.circuitosestado.modelo.EstadoValor;

import java.util.Arrays;
import java.util.List;

public class OperacionMovimientoDepositoTransito extends Operacion implements IOperacionVentaRescatable {
	private static final long serialVersionUID = 8381595741759306378L;

	@Override
	public List<Long> getIdTipoValorDondeAplican(){
		// The tipoValor argument of getEstadoParcial is ignored, so every value type gets the same
		// partial state.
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
