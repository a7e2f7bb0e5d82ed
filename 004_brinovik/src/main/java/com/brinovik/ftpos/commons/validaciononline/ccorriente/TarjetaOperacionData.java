package com.brinovik.ftpos.commons.validaciononline.ccorriente;

import java.math.BigDecimal;

/**
 * Clase para manejar los datos de la tarjeta: código, monto y cuotas.
 *
 */
public class TarjetaOperacionData {
    
	/**
	 * Immutable holder of the values sent to the card web service.
	 */
	private final String tarjetaCodigo;

	private final Short cuotas;

	private final BigDecimal monto;

	/**
	 * Constructor principal; setea valores iniciales.
	 * @param tarjetaComoEntidadRelacionCodigo el código de la tarjeta.
	 * @param monto el monto de la operación. Puede ser null
	 * @param cuotas la cantidad de cuotas de la operación.
	 */
	public TarjetaOperacionData(final String tarjetaComoEntidadRelacionCodigo, final BigDecimal monto, final Short cuotas){
		this.tarjetaCodigo = tarjetaComoEntidadRelacionCodigo;
		this.cuotas = cuotas;
		this.monto = monto;
	}

	/**
	 * Devuelve una copia del código de la tarjeta.
	 * @return una copia del código de la tarjeta. String vacío como default.
	 */
	public String getTarjetaCodigo(){
		// A null code is returned as an empty string, never as null.
		return tarjetaCodigo != null ? new String(tarjetaCodigo) : "";
	}

	/**
	 * Devuelve una copia de las cuotas.
	 * @return una copia de las cuotas.
	 */
	public Short getCuotas(){
		// Requires cuotas to be non-null; unboxing a null value throws NullPointerException.
		return new Short(this.cuotas.shortValue());
	}

	/**
	 * Devuelve el monto total de la operación.
	 * @return el monto total de la operación.
	 */
	public BigDecimal getMonto(){
		// Returned as held and may be null.
		return this.monto;
	}

}
