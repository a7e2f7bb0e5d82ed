/*
 * A plain holder of a pharmacy's registration, address and contact data, all kept as text behind
 * plain getters and setters, with no checks, trimming or formatting anywhere in the class.
 */
package com.brinovik.ftweb.gestion.entidad.sucursal.modelo;

import com.brinovik.ftweb.app.manager.Basic;

/**
 * Pharmacy data (owner of the fiscal printers) printed in the PAF-ECF files and fiscal receipts.
 */
public class ECFFarmacia extends Basic {

	private static final long serialVersionUID = -3606815926355606453L;

	private String razaoSocial;
	/**
	 * Kept as a String, so leading zeros and any punctuation stay exactly as entered; nothing here
	 * validates the digits.
	 */
	private String cnpjFarmacia;
	private String inscricaoEstadual;
	private String inscricaoMunicipal;
	private String endereco;
	/**
	 * The street number is text, so values such as 12A or S/N can be stored without conversion.
	 */
	private String numero;
	private String complemento;
	private String bairro;
	private String cidade;
	/**
	 * The field is cep, but its accessors are getCEP and setCEP, so the bean property is CEP, not
	 * cep.
	 */
	private String cep;
	private String telefone;
	private String fax;
	private String responsavel;
	/**
	 * Only stored and returned here; this class never computes or compares it.
	 */
	private String md5;

	public String getRazaoSocial() {
		return razaoSocial;
	}

	public void setRazaoSocial(String razaoSocial) {
		this.razaoSocial = razaoSocial;
	}

	public String getCnpjFarmacia() {
		return cnpjFarmacia;
	}

	public void setCnpjFarmacia(String cnpjFarmacia) {
		this.cnpjFarmacia = cnpjFarmacia;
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

	public String getEndereco() {
		return endereco;
	}

	public void setEndereco(String endereco) {
		this.endereco = endereco;
	}

	public String getNumero() {
		return numero;
	}

	public void setNumero(String numero) {
		this.numero = numero;
	}

	public String getComplemento() {
		return complemento;
	}

	public void setComplemento(String complemento) {
		this.complemento = complemento;
	}

	public String getBairro() {
		return bairro;
	}

	public void setBairro(String bairro) {
		this.bairro = bairro;
	}

	public String getCidade() {
		return cidade;
	}

	public void setCidade(String cidade) {
		this.cidade = cidade;
	}

	/**
	 * Bean introspection keeps the name CEP because its first two letters are capitals, so any
	 * mapping or expression that reaches this value by property name must use CEP.
	 */
	public String getCEP() {
		return cep;
	}

	public void setCEP(String cep) {
		this.cep = cep;
	}

	public String getTelefone() {
		return telefone;
	}

	public void setTelefone(String telefone) {
		this.telefone = telefone;
	}

	public String getFax() {
		return fax;
	}

	public void setFax(String fax) {
		this.fax = fax;
	}

	public String getResponsavel() {
		return responsavel;
	}

	public void setResponsavel(String responsavel) {
		this.responsavel = responsavel;
	}

	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}
}
