/*
 * Carries one set of price terms as plain values, fills them in a single positional constructor
 * and reads them back through getters. It computes nothing, so any relation between the base
 * price, the discounts, the bonuses and pvp is the caller's responsibility.
 */
package com.brinovik.ftpos.json;

import java.math.BigDecimal;

public class DetallesPrecioJS {
	private Boolean oferta;
	private String tipoPrecio;
	/**
	 * The validity date is kept as a String here, so any formatting must be done before
	 * construction.
	 */
	private String fechaVigencia;
	private BigDecimal precioBase;
	private BigDecimal dto1;
	private BigDecimal dto2;
	private BigDecimal dto3;
	private BigDecimal dto4;
	private BigDecimal bonificacion1;
	private BigDecimal bonificacion2;
	private BigDecimal unidadesMinimas;
	private String condCompra;
	private String lista;
	private BigDecimal ppp;
	private BigDecimal pvp;

	/**
	 * The arguments are positional, and many neighbouring ones share the BigDecimal type; swapping
	 * dto2 and dto3, for example, still compiles and stores each value in the other's field. Nulls
	 * are stored as given.
	 */
	public DetallesPrecioJS(Boolean oferta, String tipoPrecio, String fechaVigencia
							, BigDecimal precioBase, BigDecimal dto1, BigDecimal dto2
							, BigDecimal dto3, BigDecimal dto4, BigDecimal bonificacion1
							, BigDecimal bonificacion2, BigDecimal unidadesMinimas, String condCompra
							, String lista, BigDecimal ppp, BigDecimal pvp
					) {
		super();
		this.oferta = oferta;
		this.tipoPrecio = tipoPrecio;
		this.fechaVigencia = fechaVigencia;
		this.precioBase = precioBase;
		this.dto1 = dto1;
		this.dto2 = dto2;
		this.dto3 = dto3;
		this.dto4 = dto4;
		this.bonificacion1 = bonificacion1;
		this.bonificacion2 = bonificacion2;
		this.unidadesMinimas = unidadesMinimas;
		this.condCompra = condCompra;
		this.lista = lista;
		this.ppp = ppp;
		this.pvp = pvp;
	}
	
	public Boolean getOferta() {
		return oferta;
	}
	/**
	 * Every setter here is protected except those for tipoPrecio and fechaVigencia, which are
	 * public.
	 */
	protected void setOferta(Boolean oferta) {
		this.oferta = oferta;
	}
	public String getTipoPrecio() {
		return tipoPrecio;
	}
	public void setTipoPrecio(String tipoPrecio) {
		this.tipoPrecio = tipoPrecio;
	}
	public String getFechaVigencia() {
		return fechaVigencia;
	}
	public void setFechaVigencia(String fechaVigencia) {
		this.fechaVigencia = fechaVigencia;
	}
	public BigDecimal getPrecioBase() {
		return precioBase;
	}
	protected void setPrecioBase(BigDecimal precioBase) {
		this.precioBase = precioBase;
	}
	public BigDecimal getDto1() {
		return dto1;
	}
	protected void setDto1(BigDecimal dto1) {
		this.dto1 = dto1;
	}
	public BigDecimal getDto2() {
		return dto2;
	}
	protected void setDto2(BigDecimal dto2) {
		this.dto2 = dto2;
	}
	public BigDecimal getDto3() {
		return dto3;
	}
	protected void setDto3(BigDecimal dto3) {
		this.dto3 = dto3;
	}
	public BigDecimal getDto4() {
		return dto4;
	}
	protected void setDto4(BigDecimal dto4) {
		this.dto4 = dto4;
	}
	public BigDecimal getBonificacion1() {
		return bonificacion1;
	}
	protected void setBonificacion1(BigDecimal bonificacion1) {
		this.bonificacion1 = bonificacion1;
	}
	public BigDecimal getBonificacion2() {
		return bonificacion2;
	}
	protected void setBonificacion2(BigDecimal bonificacion2) {
		this.bonificacion2 = bonificacion2;
	}
	public BigDecimal getUnidadesMinimas() {
		return unidadesMinimas;
	}
	protected void setUnidadesMinimas(BigDecimal unidadesMinimas) {
		this.unidadesMinimas = unidadesMinimas;
	}
	public String getCondCompra() {
		return condCompra;
	}
	protected void setCondCompra(String condCompra) {
		this.condCompra = condCompra;
	}
	public String getLista() {
		return lista;
	}
	protected void setLista(String lista) {
		this.lista = lista;
	}
	public BigDecimal getPpp() {
		return ppp;
	}
	protected void setPpp(BigDecimal ppp) {
		this.ppp = ppp;
	}
	public BigDecimal getPvp() {
		return pvp;
	}
	protected void setPvp(BigDecimal pvp) {
		this.pvp = pvp;
	}
}
