/*
 * Links a Valor to the ECF printer that issued its receipt. It stores that printer's CCF and COO
 * counters as strings, along with the issue date. It is a plain bean over Basic, and it overrides
 * Basic's id accessors to keep the id in its own field.
 */
package com.brinovik.ftpos.spool.model;

import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftweb.app.manager.Basic;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.ImpressoraECF;

import java.util.Date;

/**
 * Cupom fiscal emitido por un ECF para un Valor: la impresora, sus contadores CCF y COO y la fecha
 * de emision.
 */
public class ValorECF extends Basic {

	private static final long serialVersionUID = 2786905178466470512L;

	private Long id;
	private Valor valor;
	private ImpressoraECF ecf;
	/**
	 * The counters are held as text, so any leading zeros stay as given and no numeric range
	 * applies.
	 */
	private String ccf;
	private String coo;
	private Date dataEmissao;

	@Override
	public Long getId() {
		return id;
	}

	@Override
	public void setId(Long id) {
		this.id = id;
	}

	public Valor getValor() {
		return valor;
	}

	public void setValor(Valor valor) {
		this.valor = valor;
	}

	public ImpressoraECF getEcf() {
		return ecf;
	}

	public void setEcf(ImpressoraECF ecf) {
		this.ecf = ecf;
	}

	public String getCcf() {
		return ccf;
	}

	public void setCcf(String ccf) {
		this.ccf = ccf;
	}

	public String getCoo() {
		return coo;
	}

	public void setCoo(String coo) {
		this.coo = coo;
	}

	/**
	 * This returns the stored Date itself, not a copy, so a caller that changes it also changes
	 * this record.
	 */
	public Date getDataEmissao() {
		return dataEmissao;
	}

	public void setDataEmissao(Date dataEmissao) {
		this.dataEmissao = dataEmissao;
	}
}
