/*
 * Deprecated record of an account's balance within an ejercicio, holding both the ejercicio id and
 * the ejercicio object. getMonto returns the unsigned balance. The audit text joins the ejercicio
 * name with the account, debita and saldo values.
 */
package com.brinovik.ftweb.contabilidad.modelo;

import com.brinovik.ftweb.app.manager.Basic;

import java.math.BigDecimal;

import org.hibernate.Hibernate;

@Deprecated
public class BalanceBase extends Basic {

	private static final long serialVersionUID = 4358976091624865449L;

	private Long ejercicioId;
	private Long cuenta;
	private Boolean debita;
	private BigDecimal saldo;
	private EjercicioBase ejercicio;

	public EjercicioBase getEjercicio() {
		return ejercicio;
	}

	public void setEjercicio(EjercicioBase ejercicio) {
		this.ejercicio = ejercicio;
	}

	public Long getCuenta() {
		return cuenta;
	}

	public void setCuenta(Long cuenta) {
		this.cuenta = cuenta;
	}

	public Boolean getDebita() {
		return debita;
	}

	public void setDebita(Boolean debita) {
		this.debita = debita;
	}

	public Long getEjercicioId() {
		return ejercicioId;
	}

	public void setEjercicioId(Long ejercicio) {
		this.ejercicioId = ejercicio;
	}
	/**
	 * Needs a non-null saldo. A saldo of -250 gives 250.
	 */
	public BigDecimal getMonto() {
		return this.getSaldo().abs();
	}
	public BigDecimal getSaldo() {
		return saldo;
	}

	public void setSaldo(BigDecimal saldo) {
		this.saldo = saldo;
	}

	public String valorParaAuditar() {
		String toString = new String();
		// Checks isInitialized first so a lazy ejercicio proxy is not loaded only to build audit
		// text.
		if(Hibernate.isInitialized(this.getEjercicio()) && this.getEjercicio()!= null)
		{
			if(this.getEjercicio().getNombre() != null)
				toString += "ejercicio=" + this.getEjercicio().getNombre();
		}
		String descripcionCuenta = this.getDescripcionCuenta();
		// Adds the comma only when both parts are present. For example, ejercicio E1 with cuenta
		// 5, debita true and saldo -10 gives "ejercicio=E1, cta=5, debita=SI, saldo=-10".
		toString += (toString.equals("") || descripcionCuenta.equals("")) ? descripcionCuenta : ", " + descripcionCuenta;
		return formatearValorParaAuditar(toString);
	} 

	protected String getDescripcionCuenta()
	{
		String toString = new String();
		if(this.cuenta !=null)
			toString += "cta=" + this.cuenta;
		if(this.debita != null)
		{
			toString += toString.equals("") ? "" : ", ";
			toString += "debita=" + (this.debita.equals(Boolean.TRUE) ? "SI" : "NO");
		}
		if(this.saldo != null)
		{
			toString += toString.equals("") ? "" : ", ";
			toString += "saldo=" + this.saldo.toString();
		}
		return toString;
	}
}
