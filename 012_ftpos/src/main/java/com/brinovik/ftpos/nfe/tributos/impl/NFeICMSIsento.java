/*
 * ICMS variant whose calcular ignores both base and rate and always returns ZERO. Its description
 * matches plain ICMS.
 */
package com.brinovik.ftpos.nfe.tributos.impl;

import com.brinovik.ftpos.nfe.tributos.NFeTributoBase;

import java.math.BigDecimal;

public class NFeICMSIsento extends NFeTributoBase {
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
