/*
 * Rescatable sale operation that applies only to the Presupuesto value type. It reports
 * PARTICIONADO as the partial state for any value type passed, and PREPARADO as the total state.
 * Each call builds a new fixed-size list.
 */
package com.brinovik.ftpos.operaciones.venta.modelo;

import com.brinovik.ftpos.valores.comprobante.modelo.Presupuesto;
import com.brinovik.ftpos.valores.tipoValor.modelo.TipoValor;
import com.brinovik.ftweb.circuitosestado.modelo.EstadoValor;

import java.util.Arrays;
import java.util.List;

public class OperacionVentaCanasto extends OperacionVenta implements IOperacionVentaRescatable
{
	private static final long serialVersionUID = 1809570650752343088L;

	@Override
	public List<Long> getIdTipoValorDondeAplican() { return Arrays.asList(new Long[]{Presupuesto.TIPO_VALOR}); }
	@Override
	public Long getEstadoParcial(TipoValor tipoValor) { return EstadoValor.PARTICIONADO; }
	@Override
	public Long getEstadoTotal() { return EstadoValor.PREPARADO; }

}
