/*
 * Audited record of type R02 tying one ImpressoraECF to a user number, the crz, coo and cro
 * counters, movement and emission dates, daily gross sales and a paramIssqn string, plus an
 * insertion timestamp. Fields are plain accessors over Long, Calendar and BigDecimal values. The
 * record type is fixed, and valorParaAuditar reports only paramIssqn.
 */
package com.brinovik.ftweb.gestion.entidad.sucursal.modelo;

import com.brinovik.ftweb.app.manager.Basic;

import java.math.BigDecimal;
import java.util.Calendar;

/**
 * Extends com.brinovik.ftweb.app.manager.Basic, not the com.brinovik.app.manager.Basic that ECFModelo
 * extends.
 */
public class PafEcfR02 extends Basic {

	private static final long serialVersionUID = 1L;

	/**
	 * Final with no setter, so every instance reports "R02"; as a non-static, non-transient field,
	 * it is also serialized with each object.
	 */
	private final String tipoRegistro = "R02";
	private Long id;
	private ImpressoraECF ecf;
	/**
	 * Calendar values are stored and returned as the same instances, so later changes made by a
	 * caller show up here.
	 */
	private Calendar dataInsercao;

	private Long numerousuario;
	private Long crz;
	private Long coo;
	private Long cro;
	private Calendar dataMovimento;
	/**
	 * Emission date and emission time are held as two separate Calendars; nothing here combines
	 * them or keeps them in step.
	 */
	private Calendar dataEmissao;
	private Calendar horaEmissao;
	private BigDecimal vendaBrutaDiaria;

	private String paramIssqn;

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

	public Long getCoo() {
		return coo;
	}

	public void setCoo(Long coo) {
		this.coo = coo;
	}

	public Long getCro() {
		return cro;
	}

	public void setCro(Long cro) {
		this.cro = cro;
	}

	public Calendar getDataMovimento() {
		return dataMovimento;
	}

	public void setDataMovimento(Calendar dataMovimento) {
		this.dataMovimento = dataMovimento;
	}

	public Calendar getDataEmissao() {
		return dataEmissao;
	}

	public void setDataEmissao(Calendar dataEmissao) {
		this.dataEmissao = dataEmissao;
	}

	public Calendar getHoraEmissao() {
		return horaEmissao;
	}

	public void setHoraEmissao(Calendar horaEmissao) {
		this.horaEmissao = horaEmissao;
	}

	public BigDecimal getVendaBrutaDiaria() {
		return vendaBrutaDiaria;
	}

	public void setVendaBrutaDiaria(BigDecimal vendaBrutaDiaria) {
		this.vendaBrutaDiaria = vendaBrutaDiaria;
	}

	public String getParamIssqn() {
		return paramIssqn;
	}

	public void setParamIssqn(String paramIssqn) {
		this.paramIssqn = paramIssqn;
	}

	public Calendar getDataInsercao() {
		return dataInsercao;
	}

	public void setDataInsercao(Calendar dataInsercao) {
		this.dataInsercao = dataInsercao;
	}

	public String getTipoRegistro() {
		return tipoRegistro;
	}

	@Override
	public String valorParaAuditar() {
		// Only paramIssqn enters the audit text, e.g. value X gives "paramIssqn=X"; when it is
		// null, an empty string is passed on for formatting.
		String toString = new String();
		if(paramIssqn!=null){
			toString += "paramIssqn=" + paramIssqn;
		}
		return formatearValorParaAuditar(toString);
	}
}
