/*
 * Pairs a concept kind, such as a taxed or total amount, with its monetary amount; printed, an
 * object reads like "Concepto [IMPORTE_TOTAL = $100.50]".
 */
package com.brinovik.ftweb.ws.model;

import com.brinovik.common.utils.BigDecimalUtils;

import java.math.BigDecimal;
import java.util.Objects;

public class ConceptoWS {
	
	public static enum ConceptoEnum { IMPORTE_GRAVADO, IMPORTE_NO_GRAVADO, IMPORTE_TOTAL, IMPORTE_EXENTO, PERCEPCION_IVA_TOTAL };
	
	private ConceptoEnum 	concepto;
	private BigDecimal 	monto;
	
	protected ConceptoWS(){
	}
	
	public ConceptoWS(ConceptoEnum concepto, BigDecimal monto){
		this.concepto = concepto;
		this.monto = monto;
	}

	public ConceptoEnum getConcepto() {
		return concepto;
	}

	public void setConcepto(ConceptoEnum concepto) {
		this.concepto = concepto;
	}

	public BigDecimal getMonto() {
		return monto;
	}

	public void setMonto(BigDecimal monto) {
		this.monto = monto;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("Concepto [");
		builder.append(concepto);
		builder.append(" = $");
		builder.append(monto);
		builder.append("]");
		return builder.toString();
	}

	/**
	 * Hashes the amount as a double, so 1.0 and 1.00, which BigDecimal.hashCode gives different
	 * hashes, get the same hash here; a null amount hashes as null.
	 */
	@Override
	public int hashCode() {
		return Objects.hash(concepto, monto != null ? monto.doubleValue() : null);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null) return false;
		if (getClass() != obj.getClass()) return false;
		ConceptoWS other = (ConceptoWS) obj;
		// Equal only for the same enum constant plus amounts that BigDecimalUtils.equals accepts
		// as equal.
		if(	concepto == other.concepto &&  	     
			BigDecimalUtils.equals(monto, other.monto) ) return true;
		return false;
	}
	
	@Override
	public ConceptoWS clone(){
		return new ConceptoWS(concepto, monto);
	}
}
