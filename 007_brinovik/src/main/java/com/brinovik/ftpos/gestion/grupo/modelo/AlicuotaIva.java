/*
 * Grupo subtype with type code 1 that exposes its inherited string valor as a BigDecimal, reading
 * a null valor as null.
 */
package com.brinovik.ftpos.gestion.grupo.modelo;

import java.math.BigDecimal;

public class AlicuotaIva extends Grupo {
	
	
	
	private static final long serialVersionUID = -5966150934809839660L;

	public final static long TIPO_GRUPO = 1;

	public BigDecimal getValorIva() {
		if (super.getValor() == null) return null;
		return new BigDecimal(super.getValor());
	}
	public void setValorIva(BigDecimal valor) {
		super.setValor(valor.toString());
	}
	
	
}
