/*
 * Holds one "R06" record as a mutable bean: a coo, the gnf, grg and cdc codes, a denomination and
 * an end date and time, tied to an ImpressoraECF and an insertion time. Fields start as null and
 * are only stored and returned.
 */
package com.brinovik.ftweb.gestion.entidad.sucursal.modelo;

import com.brinovik.ftweb.app.manager.Basic;

import java.util.Calendar;

public class PafEcfR06 extends Basic{
	
	private static final long serialVersionUID = 1L;
	/**
	 * Final and without a setter, so every instance reports "R06".
	 */
	private final String tipoRegistro = "R06";
	private Long id;
	private ImpressoraECF ecf;
	private Calendar dataInsercao;
	private Long numeroUsuario;
	private String coo;
	private String gnf;
	private String grg;
	private String cdc;
	private String denominacao;
	/**
	 * Date and time are kept in two separate Calendars; neither is derived from the other, and
	 * both are stored by reference, so later changes to a caller's Calendar show through the
	 * getters.
	 */
	private Calendar dataFinalEmissao;
	private Calendar horaFinalEmissao;
	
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

	public Calendar getDataInsercao() {
		return dataInsercao;
	}

	public void setDataInsercao(Calendar dataInsercao) {
		this.dataInsercao = dataInsercao;
	}

	public Long getNumeroUsuario() {
		return numeroUsuario;
	}

	public void setNumeroUsuario(Long numeroUsuario) {
		this.numeroUsuario = numeroUsuario;
	}

	public String getCoo() {
		return coo;
	}

	public void setCoo(String coo) {
		this.coo = coo;
	}

	public String getGnf() {
		return gnf;
	}

	public void setGnf(String gnf) {
		this.gnf = gnf;
	}

	public String getGrg() {
		return grg;
	}

	public void setGrg(String grg) {
		this.grg = grg;
	}

	public String getCdc() {
		return cdc;
	}

	public void setCdc(String cdc) {
		this.cdc = cdc;
	}

	public String getDenominacao() {
		return denominacao;
	}

	public void setDenominacao(String denominacao) {
		this.denominacao = denominacao;
	}

	public Calendar getDataFinalEmissao() {
		return dataFinalEmissao;
	}

	public void setDataFinalEmissao(Calendar dataFinalEmissao) {
		this.dataFinalEmissao = dataFinalEmissao;
	}

	public Calendar getHoraFinalEmissao() {
		return horaFinalEmissao;
	}

	public void setHoraFinalEmissao(Calendar horaFinalEmissao) {
		this.horaFinalEmissao = horaFinalEmissao;
	}

	public String getTipoRegistro(){
		return tipoRegistro;
	}

	


}
