/*
 * Describes a payment type as a code and name pair, both mapped by JAXB into the validartarjetans
 * namespace, and lists known codes and display names as constants.
 */
package com.brinovik.ft.adesfa.modelo;

import javax.xml.bind.annotation.XmlElement;

public class TipoPago {
	
	/**
	 * Leaves both fields null; JAXB needs a no-argument constructor to create instances when
	 * unmarshalling.
	 */
	public TipoPago() {
	}
	
	/**
	 * Each code pairs by suffix with a name constant below, such as "CH" with "CHEQUE".
	 */
	public static final String TIPO_PAGO_CODIGO_EFECTIVO = "EF";
	public static final String TIPO_PAGO_CODIGO_TARJETA = "TA";
	public static final String TIPO_PAGO_CODIGO_CTA_CTE = "CC";
	public static final String TIPO_PAGO_CODIGO_CHEQUE = "CH";
	public static final String TIPO_PAGO_CODIGO_VARIOS = "VS";
	public static final String TIPO_PAGO_CODIGO_MULTIPLES = "PM";

	private String Codigo;
	public static final String TIPO_PAGO_NOMBRE_EFECTIVO = "EFECTIVO";
	public static final String TIPO_PAGO_NOMBRE_TARJETA = "TARJETA";
	public static final String TIPO_PAGO_NOMBRE_CTA_CTE = "CTA.CTE.";
	public static final String TIPO_PAGO_NOMBRE_CHEQUE = "CHEQUE";
	public static final String TIPO_PAGO_NOMBRE_VARIOS = "VARIOS";
	public static final String TIPO_PAGO_NOMBRE_MULTIPLES = "MULTIPLES";
	
	private String Nombre;
	
	@XmlElement(name = "Codigo", namespace = "validartarjetans")
	public String getCodigo() {
		return this.Codigo;
	}
	
	/**
	 * Accepts any string, including null, and does not check it against the code constants.
	 */
	public void setCodigo(String codigo) {
		this.Codigo = codigo;
	}
	
	@XmlElement(name = "Nombre", namespace = "validartarjetans")
	public String getNombre() {
		return this.Nombre;
	}
	
	public void setNombre(String nombre) {
		this.Nombre = nombre;
	}
	
	
	
}
