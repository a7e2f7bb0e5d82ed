/*
 * ICMS tax that only supplies the description "ICMS"; rate storage and calcular are inherited
 * unchanged from NFeTributoBase.
 */
package com.brinovik.ftpos.nfe.tributos.impl;

import com.brinovik.ftpos.nfe.tributos.NFeTributoBase;

import java.math.BigDecimal;

public class NFeICMS extends NFeTributoBase {
	private static final long serialVersionUID = 1L;

	public NFeICMS() {}

	public NFeICMS(BigDecimal aliquota) {
		super(aliquota);
	}
	
	@Override
	protected final void definirDescricao() {
		descricao = "ICMS";		
	}
}
