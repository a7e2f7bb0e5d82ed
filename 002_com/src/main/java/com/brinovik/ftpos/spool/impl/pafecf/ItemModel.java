/*
 * Plain bean with one getter and one setter per field and no other logic. Every field starts null.
 * Nothing here pads, trims, checks or converts a value, so field widths, number formats and
 * decimal handling belong to the code that fills the record or writes it out. There is no equals
 * or hashCode, so two items with the same text are still distinct objects.
 */
package com.brinovik.ftpos.spool.impl.pafecf;

/**
 * An item of a sale on the ECF (R05 record). Like the other records of the movement file, every
 * field is kept as text exactly as set.
 */
public class ItemModel {

	/**
	 * Each field is independent; setting one never changes another.
	 */
	private String numero;
	private String codigo;
	private String descricao;
	/**
	 * Quantity, unit and unit value are separate strings, so nothing here keeps them consistent
	 * with valorTotalLiquido; the code setting them must.
	 */
	private String quantidade;
	private String unidade;
	private String valorUnit;
	private String desconto;
	private String acrescimo;
	private String valorTotalLiquido;
	private String totalizadorParcial;
	/**
	 * The cancellation fields stay null unless set, so the writer of the record decides how an
	 * item with no cancellation is written.
	 */
	private String indicadorCanc;
	private String quantidadeCanc;
	private String valorCanc;
	private String cancAcrescimo;
	private String indicadorAT;
	private String indicadorPPT;
	/**
	 * These two are text like the rest, and nothing ties them to the digits actually present in
	 * quantidade or valorUnit.
	 */
	private String casasQuant;
	private String casasValorUnit;

	public String getNumero() {
		return numero;
	}
	public void setNumero(String numero) {
		this.numero = numero;
	}
	public String getCodigo() {
		return codigo;
	}
	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}
	public String getDescricao() {
		return descricao;
	}
	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}
	public String getQuantidade() {
		return quantidade;
	}
	public void setQuantidade(String quantidade) {
		this.quantidade = quantidade;
	}
	public String getUnidade() {
		return unidade;
	}
	public void setUnidade(String unidade) {
		this.unidade = unidade;
	}
	public String getValorUnit() {
		return valorUnit;
	}
	public void setValorUnit(String valorUnit) {
		this.valorUnit = valorUnit;
	}
	public String getDesconto() {
		return desconto;
	}
	public void setDesconto(String desconto) {
		this.desconto = desconto;
	}
	public String getAcrescimo() {
		return acrescimo;
	}
	public void setAcrescimo(String acrescimo) {
		this.acrescimo = acrescimo;
	}
	public String getValorTotalLiquido() {
		return valorTotalLiquido;
	}
	public void setValorTotalLiquido(String valorTotalLiquido) {
		this.valorTotalLiquido = valorTotalLiquido;
	}
	public String getTotalizadorParcial() {
		return totalizadorParcial;
	}
	public void setTotalizadorParcial(String totalizadorParcial) {
		this.totalizadorParcial = totalizadorParcial;
	}
	public String getIndicadorCanc() {
		return indicadorCanc;
	}
	public void setIndicadorCanc(String indicadorCanc) {
		this.indicadorCanc = indicadorCanc;
	}
	public String getQuantidadeCanc() {
		return quantidadeCanc;
	}
	public void setQuantidadeCanc(String quantidadeCanc) {
		this.quantidadeCanc = quantidadeCanc;
	}
	public String getValorCanc() {
		return valorCanc;
	}
	public void setValorCanc(String valorCanc) {
		this.valorCanc = valorCanc;
	}
	public String getCancAcrescimo() {
		return cancAcrescimo;
	}
	public void setCancAcrescimo(String cancAcrescimo) {
		this.cancAcrescimo = cancAcrescimo;
	}
	public String getIndicadorAT() {
		return indicadorAT;
	}
	public void setIndicadorAT(String indicadorAT) {
		this.indicadorAT = indicadorAT;
	}
	public String getIndicadorPPT() {
		return indicadorPPT;
	}
	public void setIndicadorPPT(String indicadorPPT) {
		this.indicadorPPT = indicadorPPT;
	}
	public String getCasasQuant() {
		return casasQuant;
	}
	public void setCasasQuant(String casasQuant) {
		this.casasQuant = casasQuant;
	}
	public String getCasasValorUnit() {
		return casasValorUnit;
	}
	public void setCasasValorUnit(String casasValorUnit) {
		this.casasValorUnit = casasValorUnit;
	}
}
