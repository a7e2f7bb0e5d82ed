/*
 * ICMS variant with the shared "ICMS" description. calcular returns ZERO for any base, so a rate
 * set on it has no effect.
 */
package com.brinovik.ftpos.nfe.tributos.impl;

import com.brinovik.ftpos.nfe.tributos.NFeTributoBase;

import java.math.BigDecimal;

public class NFeICMSNaoIncidente extends NFeTributoBase {
	private static final long serialVersionUID = 1L;

	
	@Override
	protected final void definirDescricao() {
		descricao = "ICMS";		
	}
	
	@Override
	public BigDecimal calcular(BigDecimal baseDeCalculo){
		return ZERO; 
	}
}
