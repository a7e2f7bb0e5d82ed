/*
 * Liquidation voucher with two settle modes chosen by saldarPorTotal. When it is false, the amount
 * to settle is the AJUSTE concept's amount minus montoAnterior. When it is true, the superclass
 * amount and balance rules apply. obtenerValorConceptoDeCpto finds the adjustment concept among
 * the voucher's concept values.
 */
package com.brinovik.ftpos.operaciones.liquidaciones.modelo;

import com.brinovik.ftweb.valores.conceptos.modelo.ConceptoBase;
import com.brinovik.ftweb.valores.modelo.ValorConcepto;

import java.math.BigDecimal;
import java.util.Iterator;
import java.util.Set;

public class ComprobanteLiquidacionCaja extends ComprobanteLiquidacion {

    private static final long serialVersionUID = -4660017762892336183L;
    
    private boolean saldarPorTotal;
    
	public ComprobanteLiquidacionCaja (){
		super();
		saldarPorTotal = false;
	}

    public boolean isSaldarPorTotal() {
		return saldarPorTotal;
	}

	public void setSaldarPorTotal(boolean saldarPorTotal) {
		this.saldarPorTotal = saldarPorTotal;
	}

	/**
	 * Returns zero when no concept value carries the adjustment concept id.
	 */
	public BigDecimal getAjustePorDiferencias() {

		ValorConcepto vc = obtenerValorConceptoDeCpto(
		    getValoresConcepto(),	ConceptoBase.ID_CONCEPTO_AJUSTE);
    
		if(vc !=null)
			return vc.getMontoOrCero();
		else
			return BigDecimal.ZERO;
	}

	/**
	 * When saldarPorTotal is false, montoAnterior is already subtracted in getMontoASaldar, so the
	 * superclass formula would subtract it twice. Example: adjustment 120, anterior 20, signo 1
	 * gives 100.
	 */
	@Override
	public BigDecimal getSaldoCalculado(BigDecimal signo) {
		if (!isSaldarPorTotal()) {
			return signo.multiply(getMontoASaldar());
		}
		return super.getSaldoCalculado(signo);
	}
	@Override
	public BigDecimal getMontoASaldar() {
		if (isSaldarPorTotal()) {
			return super.getMontoASaldar();
		}
		return getAjustePorDiferencias().subtract(getMontoAnterior());
	}

	/**
	 * Linear scan returning the first value whose concept id equals idCpto, or null. A null set or
	 * a null link in the chain throws NullPointerException.
	 */
	public static ValorConcepto obtenerValorConceptoDeCpto(
      Set<ValorConcepto> valoresConcepto, 
      Long idCpto){
        
        Iterator<ValorConcepto> iterator = valoresConcepto.iterator();
        ValorConcepto vc;
        
        while (iterator.hasNext()) {
          vc = iterator.next();
          
          if (vc.getSubTipoValorCpto().getConcepto().getId().equals(idCpto)
        	   ) {
            return vc;
          }
        }
        return null;
}	
	
}
