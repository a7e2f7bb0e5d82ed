package com.brinovik.ftweb.gestion.entidad.cliente.modelo;

/**
 * Implemented by anything that exposes its payment-plan installment.
 */
public interface ICuotaPlanPago {
	/**
	 * Obtiene la cuota del plan de pago asociada.
	 */
	public CuotaPlanPago getCuotaPlanPago();
}
