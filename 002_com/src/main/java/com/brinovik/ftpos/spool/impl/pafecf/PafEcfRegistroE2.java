/*
 * Serializable holder for one record whose tipoRegistro is fixed to "E2". It carries an
 * establishment CNPJ, a product code and description, a unit, and stock measurement and quantity.
 * Every field is a String, stored exactly as given, and null until set.
 */
package com.brinovik.ftpos.spool.impl.pafecf;

import java.io.Serializable;

public class PafEcfRegistroE2 implements Serializable {
	
	private static final long serialVersionUID = 1L;
	/**
	 * Has no setter, so every instance reports "E2".
	 */
	private final String tipoRegistro = "E2";
	private String cnpjEstabelecimento;
	private String codigoMercadoriaOuProduto;
	private String descricaoMercadoriaOuProduto;
	private String unidade;
	private String mensuracaoEstoque;
	/**
	 * Kept as a String, so no numeric parsing or rounding happens here; the caller supplies the
	 * final text.
	 */
	private String quantidadeEstoque;
	
	public String getTipoRegistro() {
		return tipoRegistro;
	}
	public String getCnpjEstabelecimento() {
		return cnpjEstabelecimento;
	}
	public void setCnpjEstabelecimento(String cnpjEstabelecimento) {
		this.cnpjEstabelecimento = cnpjEstabelecimento;
	}
	public String getCodigoMercadoriaOuProduto() {
		return codigoMercadoriaOuProduto;
	}
	public void setCodigoMercadoriaOuProduto(String codigoMercadoriaOuProduto) {
		this.codigoMercadoriaOuProduto = codigoMercadoriaOuProduto;
	}
	public String getDescricaoMercadoriaOuProduto() {
		return descricaoMercadoriaOuProduto;
	}
	public void setDescricaoMercadoriaOuProduto(String descricaoMercadoriaOuProduto) {
		this.descricaoMercadoriaOuProduto = descricaoMercadoriaOuProduto;
	}
	public String getUnidade() {
		return unidade;
	}
	public void setUnidade(String unidade) {
		this.unidade = unidade;
	}
	public String getMensuracaoEstoque() {
		return mensuracaoEstoque;
	}
	public void setMensuracaoEstoque(String mensuracaoEstoque) {
		this.mensuracaoEstoque = mensuracaoEstoque;
	}
	public String getQuantidadeEstoque() {
		return quantidadeEstoque;
	}
	public void setQuantidadeEstoque(String quantidadeEstoque) {
		this.quantidadeEstoque = quantidadeEstoque;
	}
	
	


}
