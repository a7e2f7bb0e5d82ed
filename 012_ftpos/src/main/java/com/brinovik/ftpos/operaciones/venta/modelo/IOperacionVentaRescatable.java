/*
 * Sale operations over rescued values: the value-type ids they apply to, plus partial and total
 * state ids.
 */
package com.brinovik.ftpos.operaciones.venta.modelo;

import com.brinovik.ftpos.valores.tipoValor.modelo.TipoValor;

import java.util.List;

public interface IOperacionVentaRescatable {
	List<Long> getIdTipoValorDondeAplican();
	Long getEstadoParcial(TipoValor tipoValor);
	Long getEstadoTotal();
}
