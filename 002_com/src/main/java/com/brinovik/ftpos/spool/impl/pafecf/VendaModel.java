/*
 * Mutable holder for one sale: its header values as text, a list of ItemModel and an OperacaoNF.
 * The accessors store and return the given values as they are, with no conversion or validation,
 * so parsing and formatting happen wherever the fields are filled or read.
 */
package com.brinovik.ftpos.spool.impl.pafecf;

import java.util.List;

public class VendaModel {
	
	/**
	 * Numbers and dates are kept as String here as well, so callers must parse them before doing
	 * arithmetic or comparisons.
	 */
	private String ccf;
	private String dataIni;
	private String subTotal;
	private String descSubtotal;
	private String tipoDesc;
	private String acresSubTotal;
	private String tipoAcresSubTotal;
	private String totalLiquido;
	private String indCancelamento;
	private String cancAcrescimoSubTotal;
	private String ordemDescAcresc;
	private String nomeAdquirinte;
	private String cpfCnpj;
	/**
	 * The setter keeps the caller's list reference and the getter returns that same list, so
	 * changes made through either side show in this model.
	 */
	private List<ItemModel> itemModels;
	private OperacaoNF cdc;
	
	
	public String getCcf() {
		return ccf;
	}
	public void setCcf(String ccf) {
		this.ccf = ccf;
	}
	public String getDataIni() {
		return dataIni;
	}
	public void setDataIni(String dataIni) {
		this.dataIni = dataIni;
	} 
	public String getSubTotal() {
		return subTotal;
	}
	public void setSubTotal(String subTotal) {
		this.subTotal = subTotal;
	}
	public String getDescSubtotal() {
		return descSubtotal;
	}
	public void setDescSubtotal(String descSubtotal) {
		this.descSubtotal = descSubtotal;
	}
	public String getTipoDesc() {
		return tipoDesc;
	}
	public void setTipoDesc(String tipoDesc) {
		this.tipoDesc = tipoDesc;
	}
	public String getAcresSubTotal() {
		return acresSubTotal;
	}
	public void setAcresSubTotal(String acresSubTotal) {
		this.acresSubTotal = acresSubTotal;
	}
	public String getTipoAcresSubTotal() {
		return tipoAcresSubTotal;
	}
	public void setTipoAcresSubTotal(String tipoAcresSubTotal) {
		this.tipoAcresSubTotal = tipoAcresSubTotal;
	}
	public String getTotalLiquido() {
		return totalLiquido;
	}
	public void setTotalLiquido(String totalLiquido) {
		this.totalLiquido = totalLiquido;
	}
	public String getIndCancelamento() {
		return indCancelamento;
	}
	public void setIndCancelamento(String indCancelamento) {
		this.indCancelamento = indCancelamento;
	}
	public String getCancAcrescimoSubTotal() {
		return cancAcrescimoSubTotal;
	}
	public void setCancAcrescimoSubTotal(String cancAcrescimoSubTotal) {
		this.cancAcrescimoSubTotal = cancAcrescimoSubTotal;
	}
	public String getOrdemDescAcresc() {
		return ordemDescAcresc;
	}
	public void setOrdemDescAcresc(String ordemDescAcresc) {
		this.ordemDescAcresc = ordemDescAcresc;
	}
	public String getNomeAdquirinte() {
		return nomeAdquirinte;
	}
	public void setNomeAdquirinte(String nomeAdquirinte) {
		this.nomeAdquirinte = nomeAdquirinte;
	}
	public String getCpfCnpj() {
		return cpfCnpj;
	}
	public void setCpfCnpj(String cpfCnpj) {
		this.cpfCnpj = cpfCnpj;
	}
	/**
	 * The accessors are named getItems/setItems rather than after the field, so JavaBeans
	 * introspection reports a property called items.
	 */
	public List<ItemModel> getItems() {
		return itemModels;
	}
	public void setItems(List<ItemModel> itemModels) {
		this.itemModels = itemModels;
	}

	/**
	 * Stays null until setCdc is called; nothing here creates a default instance.
	 */
	public OperacaoNF getCdc() {
		return cdc;
	}
	public void setCdc(OperacaoNF cdc) {
		this.cdc = cdc;
	}
}
