/*
 * Holds the payment figures of a transaction as text, each mapped to a validartarjetans element of
 * the same name: transaction amount, number of instalments, authorized amount and balance.
 */
package com.brinovik.ft.adesfa.modelo;

import javax.xml.bind.annotation.XmlElement;

public class MedioPago {
	/**
	 * No relation among these values is enforced; for example, MontoAutorizado may exceed
	 * MontoTrx, and Saldo is never recomputed.
	 */
	private String MontoTrx;
	private String CantidadCuotas;
	private String MontoAutorizado;
	private String Saldo;
	
	@XmlElement(name="MontoTrx",namespace="validartarjetans")
	public String getMontoTrx() {
		return MontoTrx;
	}
	public void setMontoTrx(String montoTrx) {
		MontoTrx = montoTrx;
	}
	@XmlElement(name="CantidadCuotas",namespace="validartarjetans")
	public String getCantidadCuotas() {
		return CantidadCuotas;
	}
	public void setCantidadCuotas(String cantidadCuotas) {
		CantidadCuotas = cantidadCuotas;
	}
	@XmlElement(name="MontoAutorizado",namespace="validartarjetans")
	public String getMontoAutorizado() {
		return MontoAutorizado;
	}
	public void setMontoAutorizado(String montoAutorizado) {
		MontoAutorizado = montoAutorizado;
	}
	@XmlElement(name="Saldo",namespace="validartarjetans")
	public String getSaldo() {
		return Saldo;
	}
	public void setSaldo(String saldo) {
		Saldo = saldo;
	}
}
