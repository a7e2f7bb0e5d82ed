/*
 * Records a session opened on a point of sale: the user and node that created it, an open flag,
 * opening and closing timestamps, and the opening balance. It only stores values; no method here
 * ties the open flag to the closing date or checks the balance.
 */
package com.brinovik.ftweb.gestion.entidad.sucursal.modelo;

import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.seguridadHiber.model.SegUsuario;

import java.math.BigDecimal;
import java.util.Calendar;

public class Sessao {
	/**
	 * Primitive long, so an unsaved session reads 0 rather than null.
	 */
	private long id;
	private SegUsuario objUsuarioCreacion;
	private Nodo nodoCreacion;
	private PuestoVenta puestoVenta;
	/**
	 * Defaults to false, so a new instance reads as closed until setAberto(true) is called.
	 */
	private boolean aberto;
	private Calendar dataAbertura;
	private Calendar dataFechamento;
	/**
	 * Null until set; callers doing arithmetic on it must handle that case.
	 */
	private BigDecimal saldoInicial;
	
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public SegUsuario getObjUsuarioCreacion() {
		return objUsuarioCreacion;
	}
	public void setObjUsuarioCreacion(SegUsuario objUsuarioCreacion) {
		this.objUsuarioCreacion = objUsuarioCreacion;
	}
	public Nodo getNodoCreacion() {
		return nodoCreacion;
	}
	public void setNodoCreacion(Nodo nodoCreacion) {
		this.nodoCreacion = nodoCreacion;
	}
	public PuestoVenta getPuestoVenta() {
		return puestoVenta;
	}
	public void setPuestoVenta(PuestoVenta puestoVenta) {
		this.puestoVenta = puestoVenta;
	}
	public boolean isAberto() {
		return aberto;
	}
	public void setAberto(boolean aberto) {
		this.aberto = aberto;
	}
	public BigDecimal getSaldoInicial() {
		return saldoInicial;
	}
	public void setSaldoInicial(BigDecimal saldoInicial) {
		this.saldoInicial = saldoInicial;
	}
	public Calendar getDataAbertura() {
		return dataAbertura;
	}
	public void setDataAbertura(Calendar dataAbertura) {
		this.dataAbertura = dataAbertura;
	}
	public Calendar getDataFechamento() {
		return dataFechamento;
	}
	public void setDataFechamento(Calendar dataFechamento) {
		this.dataFechamento = dataFechamento;
	}
	
	
}
