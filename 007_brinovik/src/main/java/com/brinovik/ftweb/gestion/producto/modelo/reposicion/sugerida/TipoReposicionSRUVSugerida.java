/*
 * Computes a replenishment quantity that re-orders net sales plus units already committed, and
 * builds a step-by-step text that explains it. resolveCantidadSugerida returns the number, while
 * reglaCalculoCantidadSugerida repeats the same arithmetic and appends each intermediate line to a
 * buffer, so the two must be changed together to keep the text in step with the figure.
 */
package com.brinovik.ftweb.gestion.producto.modelo.reposicion.sugerida;

import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.ftweb.gestion.producto.modelo.reposicion.TipoReposicionEnum;

import java.math.BigDecimal;

public class TipoReposicionSRUVSugerida extends AbstractTipoReposicionSugerida {

	public static final TipoReposicionEnum ID = TipoReposicionEnum.SE_REPONEN_UNIDADES_VENDIDAS;

	@Override
	public Long getId() {
		return ID.getId();
	}

	@Override
	public BigDecimal resolveCantidadSugerida(BigDecimal ventas, BigDecimal vales, BigDecimal encargos, BigDecimal unidadesPendientesReposicion, BigDecimal stockTotal,
			BigDecimal unidadesMinima, BigDecimal unidadesMaxima, Integer diasMinima, Integer diasMaxima,
			BigDecimal ventaMediaDiaria, BigDecimal lote) {
		
		// Vales are taken out of sales first, so every later use of ventas sees the net figure.
		// ventas, vales, encargos, stockTotal and unidadesPendientesReposicion must be non-null,
		// since methods are called on each of them.
		ventas = ventas.subtract(vales);
		
		BigDecimal compromiso = vales.add(encargos);
		
		BigDecimal stockTeorico = stockTotal.add(unidadesPendientesReposicion);
		
		BigDecimal aPedir = compromiso;
		// With a positive maximum, the re-order is the gap to the maximum, capped at net sales;
		// otherwise net sales are used whole. Example: ventas 10, vales 2, encargos 3, stock 4,
		// pending 1, maximum 8 gives net sales 8, compromiso 5, stockTeorico 5, faltante 3 (the
		// min of 3 and 8), and a result of 8.
		if(BigDecimalUtils.positive(unidadesMaxima)) {
			// When stockTeorico exceeds the maximum, faltante is negative and pulls the result
			// below compromiso.
			BigDecimal faltante = unidadesMaxima.subtract(stockTeorico);
			faltante = faltante.min(ventas);
			aPedir = aPedir.add(faltante);
		} else {
			aPedir = aPedir.add(ventas);
		}
		
		return aPedir;
	}
	
	@Override
	public String reglaCalculoCantidadSugerida(BigDecimal ventas, BigDecimal vales, BigDecimal encargos, BigDecimal unidadesPendientesReposicion, BigDecimal stockTotal,
			BigDecimal unidadesMinima, BigDecimal unidadesMaxima, Integer diasMinima, Integer diasMaxima,
			BigDecimal ventaMediaDiaria, BigDecimal lote) {

    	StringBuffer sb = new StringBuffer("** Uno a Uno **");
		// The text prints values through intValue, which drops any fraction, and it shows only the
		// lines whose value is non-zero.
		if (BigDecimalUtils.nonZero(vales)) {
	    	sb.append("\nVentas: ").append(ventas.intValue());
	    	sb.append(" - Vales: ").append(vales.intValue()).append(" = Ventas: ").append(ventas.subtract(vales).intValue());
		}

		// This subtraction must come after the lines above, which print the gross sales before
		// netting them.
		ventas = ventas.subtract(vales);
		
		BigDecimal compromiso = vales.add(encargos);
		if (BigDecimalUtils.nonZero(compromiso)) {
	    	sb.append("\nVales: ").append(vales.intValue());
	    	sb.append(" + Encargos: ").append(encargos.intValue()).append(" = Compromiso: ").append(compromiso.intValue());
		}
		
		BigDecimal stockTeorico = stockTotal.add(unidadesPendientesReposicion);
		if (BigDecimalUtils.nonZero(stockTeorico)) {
	    	sb.append("\nStock total: ").append(stockTotal.intValue());
	    	sb.append(" + Unidades Pendientes de Reposición: ").append(unidadesPendientesReposicion.intValue()).append(" = Stock Teórico: ").append(stockTeorico.intValue());
		}
		
		BigDecimal aPedir;
		if(BigDecimalUtils.positive(unidadesMaxima)) {
	    	sb.append("\nUnidades Máximas: ").append(unidadesMaxima.intValue()).append(" > 0 ->");
			BigDecimal faltante = unidadesMaxima.subtract(stockTeorico);
			if (BigDecimalUtils.nonZero(faltante)) {
		    	sb.append("\n  Unidades Máximas: ").append(unidadesMaxima.intValue());
		    	sb.append(" - Stock Teórico: ").append(stockTeorico.intValue()).append(" = Faltante: ").append(faltante.intValue());
			}
			if(BigDecimalUtils.lowerThan(faltante, ventas)) {
		    	sb.append("\n  Faltante: ").append(faltante.intValue());
		    	sb.append(" < Ventas: ").append(ventas.intValue()).append(" -> Faltante = ").append(faltante.intValue());
			} else {
		    	sb.append("\n  Ventas: ").append(ventas.intValue());
		    	sb.append(" < Faltante: ").append(faltante.intValue()).append(" -> Faltante = Ventas: ").append(ventas.intValue());
			}
			faltante = faltante.min(ventas);
	    	sb.append("\nCompromiso: ").append(compromiso.intValue());
			sb.append(" + Faltante: ").append(faltante.intValue()).append(" = A Pedir: ").append(compromiso.add(faltante).intValue());
			aPedir = compromiso.add(faltante);
		} else {
	    	sb.append("\nUnidades Máximas: ").append(unidadesMaxima.intValue()).append(" <= 0 ->");
	    	sb.append("\n  Compromiso: ").append(compromiso.intValue());
			sb.append(" + Ventas: ").append(ventas.intValue()).append(" = A Pedir: ").append(compromiso.add(ventas).intValue());
			aPedir = compromiso.add(ventas);
		}
		
		sb.append("\nCANTIDAD SUGERIDA = ").append(aPedir.intValue());
		
		return sb.toString();
	}
	
}
