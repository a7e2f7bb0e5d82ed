/*
 * Rescatable sale operation that applies only to ID_VALE_POS. It reports ENTREGADO_PMENTE as the
 * partial state for any value type and ENTREGADO as the total state, the same answers as
 * OperacionVentaEntregarVale.
 */
package com.brinovik.ftpos.operaciones.venta.modelo;

import com.brinovik.ftpos.valores.tipoValor.modelo.TipoValor;
import com.brinovik.ftweb.circuitosestado.modelo.EstadoValor;

import java.util.Arrays;
import java.util.List;

public class OperacionVentaEmitirVale extends OperacionVenta implements IOperacionVentaRescatable
{	
	private static final long serialVersionUID = 1145555861753341858L;
	
	
	@Override
	public List<Long> getIdTipoValorDondeAplican() { return Arrays.asList(new Long[]{TipoValor.ID_VALE_POS}); }
	@Override
	public Long getEstadoParcial(TipoValor tipoValor) { return EstadoValor.ENTREGADO_PMENTE; }
	@Override
	public Long getEstadoTotal() { return EstadoValor.ENTREGADO; }
	
	
}
