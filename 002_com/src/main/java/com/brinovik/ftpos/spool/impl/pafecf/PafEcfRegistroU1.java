package com.brinovik.ftpos.spool.impl.pafecf;

import java.io.Serializable;

/**
 * Holds a U1 record, the establishment that emits the PAF-ECF files. The type is fixed and the
 * other fields are kept as text exactly as set.
 */
public class PafEcfRegistroU1 implements Serializable {

	private static final long serialVersionUID = 1L;
	private final String tipoRegistro = "U1";
	private String cnpjEstabelecimento;
	private String inscricaoEstadual;
	private String inscricaoMunicipal;
	private String razaoSocial;

	public String getTipoRegistro() {
		return tipoRegistro;
	}
	public String getCnpjEstabelecimento() {
		return cnpjEstabelecimento;
	}
	public void setCnpjEstabelecimento(String cnpjEstabelecimento) {
		this.cnpjEstabelecimento = cnpjEstabelecimento;
	}
	public String getInscricaoEstadual() {
		return inscricaoEstadual;
	}
	public void setInscricaoEstadual(String inscricaoEstadual) {
		this.inscricaoEstadual = inscricaoEstadual;
	}
	public String getInscricaoMunicipal() {
		return inscricaoMunicipal;
	}
	public void setInscricaoMunicipal(String inscricaoMunicipal) {
		this.inscricaoMunicipal = inscricaoMunicipal;
	}
	public String getRazaoSocial() {
		return razaoSocial;
	}
	public void setRazaoSocial(String razaoSocial) {
		this.razaoSocial = razaoSocial;
	}
}
