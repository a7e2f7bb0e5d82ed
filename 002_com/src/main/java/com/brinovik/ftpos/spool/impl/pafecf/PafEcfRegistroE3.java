/*
 * Serializable bean whose record type is a fixed constant and whose other fields are free text
 * with getters and setters. There is no validation, so the code that fills the record must supply
 * values already in the layout the stock file needs.
 */
package com.brinovik.ftpos.spool.impl.pafecf;

import java.io.Serializable;

/**
 * Holds an E3 record, the ECF that the stock file refers to. The type is fixed and the other
 * fields are kept as text exactly as set.
 */
public class PafEcfRegistroE3 implements Serializable {

	/**
	 * A fixed serialVersionUID lets saved instances be read again after recompiling, as long as
	 * the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Has no setter, so getTipoRegistro returns "E3" for every instance.
	 */
	private final String tipoRegistro = "E3";
	private String numeroFabricacao;
	private String mfAdicional;
	private String tipoECF;
	private String marcaECF;
	private String modeloECF;
	/**
	 * Date and hour are kept as two separate strings, and no format is enforced on either.
	 */
	private String dataEstoque;
	private String horaEstoque;

	public String getTipoRegistro() {
		return tipoRegistro;
	}
	public String getNumeroFabricacao() {
		return numeroFabricacao;
	}
	public void setNumeroFabricacao(String numeroFabricacao) {
		this.numeroFabricacao = numeroFabricacao;
	}
	public String getMfAdicional() {
		return mfAdicional;
	}
	public void setMfAdicional(String mfAdicional) {
		this.mfAdicional = mfAdicional;
	}
	public String getTipoECF() {
		return tipoECF;
	}
	public void setTipoECF(String tipoECF) {
		this.tipoECF = tipoECF;
	}
	public String getMarcaECF() {
		return marcaECF;
	}
	public void setMarcaECF(String marcaECF) {
		this.marcaECF = marcaECF;
	}
	public String getModeloECF() {
		return modeloECF;
	}
	public void setModeloECF(String modeloECF) {
		this.modeloECF = modeloECF;
	}
	public String getDataEstoque() {
		return dataEstoque;
	}
	public void setDataEstoque(String dataEstoque) {
		this.dataEstoque = dataEstoque;
	}
	public String getHoraEstoque() {
		return horaEstoque;
	}
	public void setHoraEstoque(String horaEstoque) {
		this.horaEstoque = horaEstoque;
	}
}
