/*
 * Card coupon that is not a payment type; it exposes the card number from codificacion and the
 * coupon number from numeroResumen.
 */
package com.brinovik.ftpos.valores.formaPago.modelo;

import com.brinovik.ftpos.valores.modelo.Valor;

public class CuponTarjetaNoIntegrado extends Valor {

	public String getNumeroTarjeta() {
		return super.getCodificacion();
	}

	public String getNumeroCupon() {
		return getNumeroResumen();
	}
	
	
}
