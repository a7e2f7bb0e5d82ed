/*
 * Models a balance record for an entity: its date, resulting balance, amount and the operation
 * value behind it, linked to an earlier balance through saldoOrigen. Two transient fields support
 * in-memory chaining: the running partial without the database starting balance, and an entity
 * that differs from this one. equals compares the operation value, entity and node through
 * equalsNull. toString supplies the audit text. The accessors for creation and modification users
 * log an error on every call and then defer to the parent.
 */
package com.brinovik.ftweb.operaciones.saldos.modelo;

import com.brinovik.ftweb.app.manager.Basic;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.operaciones.modelo.OperacionValorBase;

import java.math.BigDecimal;
import java.util.Calendar;

public class Saldo extends Basic {

	private static final long serialVersionUID = 3889978859025966539L;
	
	private Entidad entidad;
	private Calendar fecha;
	private BigDecimal saldo;
	private OperacionValorBase operacionValor;
	private BigDecimal monto;
	private Integer version = null;
	
	/**
	 * BalanceCache sets this to the prior unpersisted link, or for the first link to the database
	 * starting balance.
	 */
	private Saldo saldoOrigen;
	
	//No persistida aqui - saldo parcial acumulado de la cadena, sin el saldo inicial de BD
	private transient BigDecimal saldoParcialSinInicialDeBD;
	
	//No persistida aqui - solo se guarda si es distinta de la entidad de este saldo
	private transient Entidad entidadSiguienteDistintaAContrasaldo;
	
	public Entidad getEntidad() {
		return entidad;
	}
	public void setEntidad(Entidad entidad) {
		this.entidad = entidad;
	}
	public Calendar getFecha() {
		return fecha;
	}
	public void setFecha(Calendar fecha) {
		this.fecha = fecha;
	}
	public BigDecimal getSaldo() {
		return saldo;
	}
	public void setSaldo(BigDecimal saldo) {
		this.saldo = saldo;
	}
	public OperacionValorBase getOperacionValor() {
		return operacionValor;
	}
	public void setOperacionValor(OperacionValorBase operacionValor) {
		this.operacionValor = operacionValor;
	}
	public BigDecimal getMonto() {
		return monto;
	}
	public void setMonto(BigDecimal monto) {
		this.monto = monto;
	}
	public Saldo getSaldoOrigen() {
		return saldoOrigen;
	}
	public void setSaldoOrigen(Saldo saldoOrigen) {
		this.saldoOrigen = saldoOrigen;
	}
	
	@Override
	public boolean equals(Object o) {
		Saldo s = (Saldo) o;
		
		// The non-short-circuit & runs all three comparisons; the result is true only when all
		// three match, and date, amount and balance are ignored.
		return equalsNull(s.operacionValor, getOperacionValor()) & equalsNull(s.getEntidad(), getEntidad()) & equalsNull(s.getNodo(), getNodo());
	}
	
	@Override
	public String toString() {
		String string ="";
		// Any exception while building the text, such as a null entity, amount or balance, is
		// swallowed and the starting text is returned.
		try{
			string = getEntidad().getNombre() + " " + getMonto().toString() + " " + getSaldo().toString();
		} catch(Exception e) {
			
		}
		return string;
	}
	
	public Integer getVersion() {
		return version;
	}
	public void setVersion(Integer version) {
		this.version = version;
	}
	
	/*
	 * NO USAR
	 */
	@Override
	public void setUsuarioCreacion(Long usuarioCreacion) {
		getLogger().error("NO USAR MAS USUARIO CREACION Clase = "+this.getClass().getName());
		super.setUsuarioCreacion(usuarioCreacion);
	}
	
	@Override
	/*
	 * NO USAR
	 */
	public Long getUsuarioCreacion() {
		getLogger().error("NO USAR MAS USUARIO CREACION Clase = "+this.getClass().getName());
		return super.getUsuarioCreacion();
	}
	
	/*
	 * NO USAR
	 */
	@Override
	public void setUsuarioModificacion(Long usuarioModificacion) {
		getLogger().error("NO USAR MAS USUARIO CREACION Clase = "+this.getClass().getName());
		super.setUsuarioModificacion(usuarioModificacion);
	}
	
	/*
	 * NO USAR
	 */
	@Override
	public Long getUsuarioModificacion() {
		getLogger().error("NO USAR MAS USUARIO CREACION Clase = "+this.getClass().getName());
		return super.getUsuarioModificacion();
	}
	
	@Override
	public String valorParaAuditar() {
		// The audit value reuses toString, so it inherits that method's fallback when parts are
		// missing.
		return formatearValorParaAuditar(this.toString());
	}
	public BigDecimal getSaldoParcialSinInicialDeBD() {
		return saldoParcialSinInicialDeBD;
	}
	public void setSaldoParcialSinInicialDeBD(BigDecimal saldoParcialSinInicialDeBD) {
		this.saldoParcialSinInicialDeBD = saldoParcialSinInicialDeBD;
	}
	public Entidad getEntidadDistintaAnteriorAContrasaldo() {
		return entidadSiguienteDistintaAContrasaldo;
	}
	public void setEntidadDistintaAnteriorAContrasaldo(Entidad entidadSiguienteDistintaAContrasaldo) {
		// Stores the entity only when it is non-null and its id differs from this balance's entity
		// id; otherwise the earlier value is kept. This needs the given entity's id and this
		// balance's entity to be non-null.
		if(entidadSiguienteDistintaAContrasaldo != null && !entidadSiguienteDistintaAContrasaldo.getId().equals(this.getEntidad().getId())){
			this.entidadSiguienteDistintaAContrasaldo = entidadSiguienteDistintaAContrasaldo;
		}
	}
}
