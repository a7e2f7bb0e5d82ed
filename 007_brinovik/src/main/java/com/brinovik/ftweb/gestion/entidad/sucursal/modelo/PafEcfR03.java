/*
 * Record of type R03 holding, for one ImpressoraECF and crz value, a partial totalizer label and
 * its accumulated BigDecimal value, with a user number and an insertion timestamp. It shares its
 * base class and most fields with PafEcfR02 but does not override valorParaAuditar. Its accessors
 * store and return values unchanged.
 */
package com.brinovik.ftweb.gestion.entidad.sucursal.modelo;

import com.brinovik.ftweb.app.manager.Basic;

import java.math.BigDecimal;
import java.util.Calendar;

public class PafEcfR03 extends Basic {

	private static final long serialVersionUID = 1L;

	/**
	 * Final with no setter, so every instance reports "R03".
	 */
	private final String tipoRegistro = "R03";
	private Long id;
	private ImpressoraECF ecf;
	private Calendar dataInsercao;

	private Long numerousuario;
	private Long crz;
	/**
	 * Free text; nothing here ties it to the scale or sign of valorAcumulado.
	 */
	private String totalizadorParcial;
	private BigDecimal valorAcumulado;

	@Override
	public Long getId() {
		return id;
	}

	@Override
	public void setId(Long id) {
		this.id = id;
	}

	public ImpressoraECF getEcf() {
		return ecf;
	}

	public void setEcf(ImpressoraECF ecf) {
		this.ecf = ecf;
	}

	public Long getNumerousuario() {
		return numerousuario;
	}

	public void setNumerousuario(Long numerousuario) {
		this.numerousuario = numerousuario;
	}

	public Long getCrz() {
		return crz;
	}

	public void setCrz(Long crz) {
		this.crz = crz;
	}

	public Calendar getDataInsercao() {
		return dataInsercao;
	}

	public void setDataInsercao(Calendar dataInsercao) {
		this.dataInsercao = dataInsercao;
	}

	public String getTotalizadorParcial() {
		return totalizadorParcial;
	}

	public void setTotalizadorParcial(String totalizadorParcial) {
		this.totalizadorParcial = totalizadorParcial;
	}

	public BigDecimal getValorAcumulado() {
		return valorAcumulado;
	}

	public void setValorAcumulado(BigDecimal valorAcumulado) {
		this.valorAcumulado = valorAcumulado;
	}

	public String getTipoRegistro() {
		return tipoRegistro;
	}

}
