package com.brinovik.ftweb.operaciones.saldos;

import com.brinovik.ftweb.valores.modelo.ValorBase;

import java.math.BigDecimal;

/**
 * Holder of a value with its amount and the amount to settle.
 */
public interface IValorContainer {	
	
	/**
	 * Devuelve el monto a saldar dependendiendo si es un adelanto o no.
	 */
	public BigDecimal montoSaldable(Visitor v, BigDecimal montoAdelantado);
	
	public ValorBase getValor();
	
	public BigDecimal getMonto();
	
	public BigDecimal getMontoASaldar();
}
