package com.brinovik.ftpos.spool.impl.pafecf;

import java.util.List;

/**
 * Plain holder for one ECF movement. Nothing is validated, and the lists stay null until set.
 */
public class MovimentoECF {
	private ECFModel ecf;
    private String coo;
    private String dataMov;
    private String horaMov;
    private String issqn;
	private List<ReducaoZ> listaReducaoZ;
	private List<VendaModel> vendas;
    private List<OperacaoNF> listaOperacoes;

    

	/**
	 * @return the ecf
	 */
	public ECFModel getEcf() {
		return ecf;
	}
	/**
	 * @param ecf the ecf to set
	 */
	public void setEcf(ECFModel ecf) {
		this.ecf = ecf;
	}
	/**
	 * @return the coo
	 */
	public String getCoo() {
		return coo;
	}
	/**
	 * @param coo the coo to set
	 */
	public void setCoo(String coo) {
		this.coo = coo;
	}
	/**
	 * @return the dataMov
	 */
	public String getDataMov() {
		return dataMov;
	}
	/**
	 * @param dataMov the dataMov to set
	 */
	public void setDataMov(String dataMov) {
		this.dataMov = dataMov;
	}
	/**
	 * @return the horaMov
	 */
	public String getHoraMov() {
		return horaMov;
	}
	/**
	 * @param horaMov the horaMov to set
	 */
	public void setHoraMov(String horaMov) {
		this.horaMov = horaMov;
	}
	/**
	 * @return the issqn
	 */
	public String getIssqn() {
		return issqn;
	}
	/**
	 * @param issqn the issqn to set
	 */
	public void setIssqn(String issqn) {
		this.issqn = issqn;
	}
	/**
	 * @return the listaReducaoZ
	 */
	public List<ReducaoZ> getListaReducaoZ() {
		return listaReducaoZ;
	}
	/**
	 * @param listaReducaoZ the listaReducaoZ to set
	 */
	public void setListaReducaoZ(List<ReducaoZ> listaReducaoZ) {
		// The list reference is stored as given and the getter returns it, so later changes by the
		// caller show up here.
		this.listaReducaoZ = listaReducaoZ;
	}
	/**
	 * @return the vendas
	 */
	public List<VendaModel> getVendas() {
		return vendas;
	}
	/**
	 * @param vendas the vendas to set
	 */
	public void setVendas(List<VendaModel> vendas) {
		this.vendas = vendas;
	}
	
	public List<OperacaoNF> getListaOperacoes() {
		return listaOperacoes;
	}
	public void setListaOperacoes(List<OperacaoNF> listaOperacoes) {
		this.listaOperacoes = listaOperacoes;
	}

	
}
