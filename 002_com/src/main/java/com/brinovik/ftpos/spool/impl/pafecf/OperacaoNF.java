/*
 * Plain bean of eight String fields with getters and setters, and no validation or conversion.
 * Every field is null until its setter is called, and values are stored exactly as given.
 */
package com.brinovik.ftpos.spool.impl.pafecf;

public class OperacaoNF {
	
	/**
	 * Kept as a String like every other field here, so any number or date format is up to the
	 * caller.
	 */
	private String movimentoId;
	private String gnf;
	private String dataEmi;
	private String horaEmi;
	private String crg;
	private String cdc;
	private String ccf;
	private String nome;
	

	
	
	public String getMovimentoId() {
		return movimentoId;
	}
	public void setMovimentoId(String movimentoId) {
		this.movimentoId = movimentoId;
	}
	public String getGnf() {
		return gnf;
	}
	public void setGnf(String gnf) {
		this.gnf = gnf;
	}
	public String getDataEmi() {
		return dataEmi;
	}
	public void setDataEmi(String dataEmi) {
		this.dataEmi = dataEmi;
	}
	public String getHoraEmi() {
		return horaEmi;
	}
	public void setHoraEmi(String horaEmi) {
		this.horaEmi = horaEmi;
	}
	public String getCrg() {
		return crg;
	}
	public void setCrg(String crg) {
		this.crg = crg;
	}
	public String getCdc() {
		return cdc;
	}
	public void setCdc(String cdc) {
		this.cdc = cdc;
	}
	public String getCcf() {
		return ccf;
	}
	public void setCcf(String ccf) {
		this.ccf = ccf;
	}
	public String getNome() {
		return nome;
	}
	public void setNome(String nome) {
		this.nome = nome;
	}
	
	
	
	
	
	
}
