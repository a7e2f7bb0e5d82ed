/*
 * Serializable holder for one record whose tipoRegistro is fixed to "P2". It carries an
 * establishment CNPJ, a code and description, a unit, iat, ippt, tax status, rate and unit price.
 * Every field is a String, null until set, and stored without checks.
 */
package com.brinovik.ftpos.spool.impl.pafecf;

import java.io.Serializable;

public class PafEcfRegistroP2 implements Serializable {
	
	/**
	 * Kept at 1L, so serialized instances still load after fields are added; missing fields then
	 * read as null.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Has no setter, so every instance reports "P2".
	 */
	private final String tipoRegistro = "P2";
	private String cnpjEstabelecimento;
	private String codigoMercadoriaOuServico;
	private String descricaoMercadoriaOuServico;
	private String unidadeMedida;
	private String iat;
	private String ippt;
	private String situacaoTributaria;
	/**
	 * Like valorUnitario, held as text, so no numeric validation, scale or rounding is applied
	 * here.
	 */
	private String aliquota;
	private String valorUnitario;
	
	public String getTipoRegistro() {
		return tipoRegistro;
	}
	public String getCnpjEstabelecimento() {
		return cnpjEstabelecimento;
	}
	public void setCnpjEstabelecimento(String cnpjEstabelecimento) {
		this.cnpjEstabelecimento = cnpjEstabelecimento;
	}
	public String getCodigoMercadoriaOuServico() {
		return codigoMercadoriaOuServico;
	}
	public void setCodigoMercadoriaOuServico(String codigoMercadoriaOuServico) {
		this.codigoMercadoriaOuServico = codigoMercadoriaOuServico;
	}
	public String getDescricaoMercadoriaOuServico() {
		return descricaoMercadoriaOuServico;
	}
	public void setDescricaoMercadoriaOuServico(String descricaoMercadoriaOuServico) {
		this.descricaoMercadoriaOuServico = descricaoMercadoriaOuServico;
	}
	public String getUnidadeMedida() {
		return unidadeMedida;
	}
	public void setUnidadeMedida(String unidadeMedida) {
		this.unidadeMedida = unidadeMedida;
	}
	public String getIat() {
		return iat;
	}
	public void setIat(String iat) {
		this.iat = iat;
	}
	public String getIppt() {
		return ippt;
	}
	public void setIppt(String ippt) {
		this.ippt = ippt;
	}
	public String getSituacaoTributaria() {
		return situacaoTributaria;
	}
	public void setSituacaoTributaria(String situacaoTributaria) {
		this.situacaoTributaria = situacaoTributaria;
	}
	public String getAliquota() {
		return aliquota;
	}
	public void setAliquota(String aliquota) {
		this.aliquota = aliquota;
	}
	public String getValorUnitario() {
		return valorUnitario;
	}
	public void setValorUnitario(String valorUnitario) {
		this.valorUnitario = valorUnitario;
	}
	
	
	

}
