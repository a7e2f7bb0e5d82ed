/*
 * Extends the suggest-buy-quantity request with a BigDecimal threshold
 * (redondeoACeroVMDMenorIgualA) and a month range, inheriting the node and product lists and the
 * three flags.
 */
package com.brinovik.ftpos.json;

import java.math.BigDecimal;

public class ProductsSuggestBuyQuantityByVmdRequestJS extends ProductsSuggestBuyQuantityRequestJS
{
	private BigDecimal redondeoACeroVMDMenorIgualA;
	/**
	 * Month bounds are kept as raw strings; nothing here parses them or checks that vmdMesDesde
	 * comes before vmdMesHasta.
	 */
	private String 	   vmdMesDesde;
	private String	   vmdMesHasta;
	
	protected ProductsSuggestBuyQuantityByVmdRequestJS()
	{	
	}
	
	public String getVmdMesDesde() {
		return vmdMesDesde;
	}

	protected void setVmdMesDesde(String vmdMesDesde) {
		this.vmdMesDesde = vmdMesDesde;
	}

	public String getVmdMesHasta() {
		return vmdMesHasta;
	}

	protected void setVmdMesHasta(String vmdMesHasta) {
		this.vmdMesHasta = vmdMesHasta;
	}

	public BigDecimal getRedondeoACeroVMDMenorIgualA() {
		return redondeoACeroVMDMenorIgualA;
	}

	protected void setRedondeoACeroVMDMenorIgualA(
			BigDecimal redondeoACeroVMDMenorIgualA) {
		this.redondeoACeroVMDMenorIgualA = redondeoACeroVMDMenorIgualA;
	}
	
}
