/*
 * Builds concrete tax objects, one method per kind, each forwarding its arguments straight to a
 * constructor and returning the concrete type rather than NFeTributo. It holds no state, so one
 * instance can be shared. The COFINS, plain ICMS and reduced-rate ICMS methods take rates, while
 * the Isento, NaoIncidente and SubTributaria variants take none.
 */
package com.brinovik.ftpos.nfe.tributos;

import com.brinovik.ftpos.nfe.tributos.impl.NFeCOFINS;
import com.brinovik.ftpos.nfe.tributos.impl.NFeICMS;
import com.brinovik.ftpos.nfe.tributos.impl.NFeICMSAliqReduzida;
import com.brinovik.ftpos.nfe.tributos.impl.NFeICMSIsento;
import com.brinovik.ftpos.nfe.tributos.impl.NFeICMSNaoIncidente;
import com.brinovik.ftpos.nfe.tributos.impl.NFeICMSSubTributaria;

import java.math.BigDecimal;

public class NFeTributoFactory {
	public NFeCOFINS criarCOFINS(int cst, BigDecimal aliquota){
		return new NFeCOFINS(cst, aliquota);	
	}

	public NFeICMS criarICMS(BigDecimal aliquota){
		return new NFeICMS(aliquota);
	}

	/**
	 * aliquotaReduzida scales the base, not the rate; NFeICMSAliqReduzida.calcular shows the
	 * order.
	 */
	public NFeICMSAliqReduzida criarICMSAliqReduzida(BigDecimal aliquota, BigDecimal aliquotaReduzida){
		return new NFeICMSAliqReduzida(aliquota, aliquotaReduzida);	
	}

	public NFeICMSIsento criarICMSIsento(){
		return new NFeICMSIsento();
	}

	public NFeICMSNaoIncidente criarICMSNaoIncidente(){
		return new NFeICMSNaoIncidente();
	}

	public NFeICMSSubTributaria criarICMSSubTributaria(){
		return new NFeICMSSubTributaria();
	}
}
