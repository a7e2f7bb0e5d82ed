/*
 * Computes a replenishment quantity that tops stock up toward a maximum but orders at most one
 * lote at a time. It does so only when stock net of commitments falls below a minimum or the
 * lote-capped gap is not positive; commitments not covered by stock are always ordered as a floor.
 * reglaCalculoCantidadSugerida repeats the arithmetic of resolveCantidadSugerida while writing
 * each step into a text, so both must change together.
 */
package com.brinovik.ftweb.gestion.producto.modelo.reposicion.sugerida;

import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.ftweb.gestion.producto.modelo.reposicion.TipoReposicionEnum;

import java.math.BigDecimal;

public class TipoReposicionUMX1LMSugerida extends AbstractTipoReposicionSugerida {

	public static final TipoReposicionEnum ID = TipoReposicionEnum.UNIDADES_MINIMAS_X_1_LOTE_MAXIMO;

	@Override
	public Long getId() {
		return ID.getId();
	}

	@Override
	public BigDecimal resolveCantidadSugerida(BigDecimal ventas, BigDecimal vales, BigDecimal encargos, BigDecimal unidadesPendientesReposicion, BigDecimal stockTotal,
			BigDecimal unidadesMinima, BigDecimal unidadesMaxima, Integer diasMinima, Integer diasMaxima,
			BigDecimal ventaMediaDiaria, BigDecimal lote) {

		BigDecimal stockTeorico = stockTotal.add(unidadesPendientesReposicion);
		
		// Negative stock counts as zero here, but the gap to the maximum below uses the unclamped
		// stockTeorico.
		BigDecimal stockTeoricoFinal = BigDecimal.ZERO.max(stockTeorico);
		
		BigDecimal compromiso = vales.add(encargos);
		
		// When unidadesMaxima is zero the gap defaults to 999, so the min with lote below yields
		// lote whenever lote is not larger than that.
		BigDecimal faltante = BigDecimal.valueOf(999);
		if (BigDecimalUtils.nonZero(unidadesMaxima)) {
			faltante = unidadesMaxima.subtract(stockTeorico).add(compromiso);
		}
		
		// Caps the order at one lote; lote must be non-null. With lote zero, faltanteFinal is at
		// most zero, so the next condition holds and the result becomes the larger of that value
		// and compromiso minus stockTeoricoFinal.
		BigDecimal faltanteFinal = faltante.min(lote);
		
		BigDecimal compromisoFinal = BigDecimal.ZERO;
		// Example: stock 2, pending 0, vales 1, encargos 0, minimum 3, maximum 10, lote 6. Then
		// faltante is 10-2+1=9 and faltanteFinal is 6. Since 2-1=1 is below 3, compromisoFinal is
		// 6, adicionarPorCriterio is 1-2=-1, and 6 is returned.
		if (BigDecimalUtils.lowerThan(stockTeoricoFinal.subtract(compromiso), unidadesMinima) || !BigDecimalUtils.positive(faltanteFinal)) {
			compromisoFinal = faltanteFinal;
		}
		// Ensures that commitments exceeding available stock are still ordered when
		// compromisoFinal stays zero.
		BigDecimal adicionarPorCriterio = compromiso.subtract(stockTeoricoFinal);
		
		return compromisoFinal.max(adicionarPorCriterio);
	}
	
	@Override
	public String reglaCalculoCantidadSugerida(BigDecimal ventas, BigDecimal vales, BigDecimal encargos, BigDecimal unidadesPendientesReposicion, BigDecimal stockTotal,
			BigDecimal unidadesMinima, BigDecimal unidadesMaxima, Integer diasMinima, Integer diasMaxima,
			BigDecimal ventaMediaDiaria, BigDecimal lote) {

    	StringBuffer sb = new StringBuffer("** Unidades Mínimas x1 Lote Máx. **");
		
		BigDecimal stockTeorico = stockTotal.add(unidadesPendientesReposicion);
		if (BigDecimalUtils.nonZero(stockTeorico)) {
	    	sb.append("\nStock total: ").append(stockTotal.intValue());
	    	sb.append(" + Unidades Pendientes de Reposición: ").append(unidadesPendientesReposicion.intValue()).append(" = Stock Teórico: ").append(stockTeorico.intValue());
		}
		
		BigDecimal stockTeoricoFinal = BigDecimal.ZERO.max(stockTeorico);
		// Printed figures go through intValue, which drops fractions.
		if (BigDecimalUtils.positive(stockTeorico)) {
	    	sb.append("\nStock Teórico: ").append(stockTeorico.intValue()).append(" > 0 -> Stock Teórico Final = ").append(stockTeoricoFinal.intValue());
		} else {
	    	sb.append("\nStock Teórico: ").append(stockTeorico.intValue()).append(" <= 0 -> Stock Teórico Final = 0");
		}
		
		BigDecimal compromiso = vales.add(encargos);
		if (BigDecimalUtils.nonZero(compromiso)) {
	    	sb.append("\nVales: ").append(vales.intValue());
	    	sb.append(" + Encargos: ").append(encargos.intValue()).append(" = Compromiso: ").append(compromiso.intValue());
		}
		
		BigDecimal faltante = BigDecimal.valueOf(999);
		if (BigDecimalUtils.nonZero(unidadesMaxima)) {
	    	sb.append("\nUnidades Máximas: ").append(unidadesMaxima.intValue()).append(" > 0 ->");
			faltante = unidadesMaxima.subtract(stockTeorico).add(compromiso);
	    	sb.append("\n  Unidades Máximas: ").append(unidadesMaxima.intValue());
	    	sb.append(" - Stock Teórico: ").append(stockTeorico.intValue());
	    	sb.append(" + Compromiso: ").append(compromiso.intValue());
	    	sb.append(" = Faltante: ").append(faltante.intValue());
		}
		
		BigDecimal faltanteFinal = faltante.min(lote);
    	// The comparison sign is picked from the values, so the text matches which of faltante and
    	// lote was taken.
    	sb.append("\nFaltante: ").append(faltante.intValue()).append(BigDecimalUtils.lowerThan(faltante, lote) ?  " <" : " >=");
    	sb.append(" Lote: ").append(lote.intValue()).append(" -> Faltante Final = ").append(faltanteFinal.intValue());
		
		BigDecimal compromisoFinal = BigDecimal.ZERO;
		sb.append("\nStock Teórico Final: ").append(stockTeoricoFinal.intValue());
		sb.append(" - Compromiso: ").append(compromiso.intValue()).append(" < Unidades Mínimas: ").append(unidadesMinima.intValue());
		// Same condition as in resolveCantidadSugerida; keep the two in step.
		if (BigDecimalUtils.lowerThan(stockTeoricoFinal.subtract(compromiso), unidadesMinima) || !BigDecimalUtils.positive(faltanteFinal)) {
			compromisoFinal = faltanteFinal;
			sb.append(" -> Compromiso Final = Faltante Final: ").append(faltanteFinal.intValue());
		} else {
			sb.append("\nCompromiso Final = 0");
		}
		
		BigDecimal adicionarPorCriterio = compromiso.subtract(stockTeoricoFinal);
		sb.append("\nCompromiso: ").append(compromiso.intValue());
		sb.append(" - Stock Teórico Final: ").append(stockTeoricoFinal.intValue());
		if (BigDecimalUtils.nonZero(adicionarPorCriterio)) {
			sb.append(" = Adicionar Por Criterio: ").append(adicionarPorCriterio.intValue());
		} else {
			sb.append(" <= 0 -> Adicionar Por Criterio = 0");
		}
		
		// The text's final value uses the same max as the computed result, so both report one
		// quantity.
		BigDecimal aPedir = compromisoFinal.max(adicionarPorCriterio);
		if (BigDecimalUtils.biggerThan(compromisoFinal, adicionarPorCriterio)) {
			sb.append("\nCompromiso Final: ").append(compromisoFinal.intValue()).append(" > Adicionar Por Criterio: ").append(adicionarPorCriterio.intValue());
			sb.append(" -> A Pedir = Compromiso Final: ").append(compromisoFinal.intValue());
		} else {
			sb.append("\nAdicionar Por Criterio: ").append(adicionarPorCriterio.intValue()).append(" >= Compromiso Final: ").append(compromisoFinal.intValue());
			sb.append(" -> A Pedir = Adicionar Por Criterio: ").append(adicionarPorCriterio.intValue());
		}
		sb.append("\nCANTIDAD SUGERIDA = ").append(aPedir.intValue());
		
		return sb.toString();
	}
}
