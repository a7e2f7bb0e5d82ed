package com.brinovik.ftweb.gestion.producto.modelo.reposicion.sugerida;

import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.ftweb.gestion.producto.modelo.reposicion.TipoReposicionEnum;

import java.math.BigDecimal;

/**
 * Suggests only the commitment that stock does not cover: vales plus encargos, minus stock total
 * and pending units.
 */
public class TipoReposicionNSRUVSugerida extends AbstractTipoReposicionSugerida {

	public static final TipoReposicionEnum ID = TipoReposicionEnum.NO_SE_REPONEN_UNIDADES_VENDIDAS;
	
	@Override
	public Long getId() {
		return ID.getId();
	}
	
	@Override
	public BigDecimal resolveCantidadSugerida(BigDecimal ventas, BigDecimal vales, BigDecimal encargos,
			BigDecimal unidadesPendientesReposicion, BigDecimal stockTotal, BigDecimal unidadesMinima, BigDecimal unidadesMaxima, Integer diasMinima,
			Integer diasMaxima, BigDecimal ventaMediaDiaria, BigDecimal lote) {
		//Cantidad sugerida = A pedir = Compromiso - Stock Teórico Final
		//Compromiso = Vales + Encargos
		BigDecimal compromiso = vales.add(encargos);
		//Stock Teórico = Stock + Unidades Pendientes de Reposicion
		BigDecimal stockTeorico = stockTotal.add(unidadesPendientesReposicion);
		BigDecimal stockTeoricoFinal = BigDecimal.ZERO.max(stockTeorico);
		// Both stock and result are floored at zero: a compromise of 5 against stock 8 gives 0, and a
		// negative stock counts as 0.
		return BigDecimal.ZERO.max(compromiso.subtract(stockTeoricoFinal));
	}
	
	@Override
	public String reglaCalculoCantidadSugerida(BigDecimal ventas, BigDecimal vales, BigDecimal encargos,
			BigDecimal unidadesPendientesReposicion, BigDecimal stockTotal, BigDecimal unidadesMinima, BigDecimal unidadesMaxima, Integer diasMinima,
			Integer diasMaxima, BigDecimal ventaMediaDiaria, BigDecimal lote) {
		//Cantidad sugerida = A pedir = Compromiso - Stock Teórico Final
		//Compromiso = Vales + Encargos
		StringBuffer sb = new StringBuffer("** Sin Reposición **");
		BigDecimal compromiso = vales.add(encargos);
		// The compromise and stock lines appear only when those sums are non-zero.
		if (BigDecimalUtils.nonZero(compromiso)) {
			sb.append("\nVales: ").append(vales.intValue());
			sb.append(" + Encargos: ").append(encargos.intValue());
			sb.append(" = Compromiso: ").append(compromiso.intValue());
		}
		//Stock Teórico = Stock + Unidades Pendientes de Reposicion
		BigDecimal stockTeorico = stockTotal.add(unidadesPendientesReposicion);
		if (BigDecimalUtils.nonZero(stockTeorico)) {
			sb.append("\nStock total: ").append(stockTotal.intValue());
			sb.append(" + Unidades Pendientes de Reposición: ").append(unidadesPendientesReposicion.intValue());
			sb.append(" = Stock Teórico: ").append(stockTeorico.intValue());
		}
		//El Stock Teórico Final no puede ser negativo: si el stock teórico es negativo se considera 0
		BigDecimal stockTeoricoFinal = BigDecimal.ZERO.max(stockTeorico);
		if (BigDecimalUtils.nonZero(stockTeoricoFinal)) {
			sb.append("\nStock Teórico: ").append(stockTeorico.intValue());
			sb.append(" > 0 -> Stock Teórico Final = ").append(stockTeoricoFinal.intValue());
		} else {
			sb.append("\nStock Teórico Final = 0");
		}
		// In the text both stock and result are floored at zero. Stock -2 counts as 0, so a
		// compromise of 5 asks for 5, while a compromise of 3 against stock 8 gives 0.
		BigDecimal aPedir = BigDecimal.ZERO.max(compromiso.subtract(stockTeoricoFinal));
		sb.append("\nCompromiso: ").append(compromiso.intValue());
		// A zero quantity prints "<" even when compromise equals stock, for example when both are
		// 4.
		sb.append(BigDecimalUtils.positive(aPedir) ? " >" : " <");
		sb.append(" Stock Teórico Final: ").append(stockTeoricoFinal.intValue()).append(" ->");
		sb.append("\nCompromiso: ").append(compromiso.intValue());
		sb.append(" - Stock Teórico Final: ").append(stockTeoricoFinal.intValue());
		sb.append(" = A Pedir: ").append(aPedir.intValue());
		sb.append("\nCANTIDAD SUGERIDA = ").append(aPedir.intValue());
		return sb.toString();
	}

}
