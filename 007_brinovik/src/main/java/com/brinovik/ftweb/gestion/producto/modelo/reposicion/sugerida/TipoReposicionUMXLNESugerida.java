/*
 * Computes a suggested reorder quantity for the strict minimum-units-by-needed-lots replenishment
 * type, and also builds a readable trace of the same calculation. Both methods first derive a
 * final theoretical stock: stock on hand plus units pending replenishment, minus vouchers and
 * customer orders. They then replace a zero lot with one and choose one of three branches by
 * comparing that stock with the minimum and with the maximum plus one lot less one unit.
 */
package com.brinovik.ftweb.gestion.producto.modelo.reposicion.sugerida;

import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.ftweb.gestion.producto.modelo.reposicion.TipoReposicionEnum;

import java.math.BigDecimal;

public class TipoReposicionUMXLNESugerida extends AbstractTipoReposicionSugerida {

	public final static TipoReposicionEnum ID = TipoReposicionEnum.UNIDADES_MINIMAS_X_LOTES_NECESARIOS_ESTRICTO;

	@Override
	public BigDecimal resolveCantidadSugerida(BigDecimal ventas, BigDecimal vales, BigDecimal encargos, BigDecimal unidadesPendientesReposicion, BigDecimal stockTotal, BigDecimal unidadesMinima, BigDecimal unidadesMaxima, Integer diasMinima, Integer diasMaxima, BigDecimal ventaMediaDiaria, BigDecimal lote) {
		// Commitments already promised out of stock: vouchers plus customer orders.
		BigDecimal compromiso = vales.add(encargos);
		BigDecimal stockTeorico = stockTotal.add(unidadesPendientesReposicion);
		// Final theoretical stock is stock on hand plus pending units minus commitments, e.g. 3 +
		// 2 − 1 = 4; both branches below compare against this value.
		BigDecimal stockTeoricoFinal = stockTeorico.subtract(compromiso);

		BigDecimal aPedir = BigDecimal.ZERO;

		// A zero lot is treated as a lot of one, so the threshold arithmetic still has a unit to
		// work with. The reassignment changes only the local parameter.
		lote = BigDecimalUtils.nonZero(lote) ? lote : BigDecimal.ONE;

		// Upper threshold is the maximum plus one lot less one unit, e.g. maximum 10 with lot 6
		// gives 15.
		BigDecimal maximoMasLote = unidadesMaxima.add(lote).subtract(BigDecimal.ONE);

		// Below the minimum, order up to the maximum and then pass the amount through the
		// inherited considerarLote with the lot. For example, minimum 5, maximum 10 and final
		// stock 4 give 6 before that call.
		if (BigDecimalUtils.lowerThan(stockTeoricoFinal, unidadesMinima)) {
			aPedir = unidadesMaxima.subtract(stockTeoricoFinal);
			aPedir = considerarLote(lote, aPedir);
		} else if (BigDecimalUtils.lowerThan(maximoMasLote, stockTeoricoFinal)) {
			// This branch is reached only when final stock exceeds maximum + lot − 1, so the
			// result is negative: maximum 10, lot 6 and final stock 20 give 10 + 6 − 20 − 1 = −5.
			// Between the two thresholds the quantity stays zero.
			aPedir = unidadesMaxima.add(lote).subtract(stockTeoricoFinal).subtract(BigDecimal.ONE);
		}

		return aPedir;
	}

	@Override
	public String reglaCalculoCantidadSugerida(BigDecimal ventas, BigDecimal vales, BigDecimal encargos, BigDecimal unidadesPendientesReposicion, BigDecimal stockTotal, BigDecimal unidadesMinima, BigDecimal unidadesMaxima, Integer diasMinima, Integer diasMaxima, BigDecimal ventaMediaDiaria, BigDecimal lote) {

		// Builds the explanation step by step, mirroring resolveCantidadSugerida. Any change to
		// the formula there must be repeated here so the text and the returned quantity agree.
		StringBuffer sb = new StringBuffer("** Unidades Mínimas x Lotes Necesarios Estrictos **");

		BigDecimal compromiso = vales.add(encargos);
		// Each intermediate line is written only when its value is nonzero, so a product with no
		// commitments gives a shorter trace. intValue drops any fractional part in the text.
		if (BigDecimalUtils.nonZero(compromiso)) {
			sb.append("\nVales: ").append(vales.intValue());
			sb.append(" + Encargos: ").append(encargos.intValue());
			sb.append(" = Compromiso: ").append(compromiso.intValue());
		}

		BigDecimal stockTeorico = stockTotal.add(unidadesPendientesReposicion);
		if (BigDecimalUtils.nonZero(stockTeorico)) {
			sb.append("\nStock total: ").append(stockTotal.intValue());
			sb.append(" + Unidades Pendientes de Reposición: ").append(unidadesPendientesReposicion.intValue());
			sb.append(" = Stock Teórico: ").append(stockTeorico.intValue());
		}

		BigDecimal stockTeoricoFinal = stockTeorico.subtract(compromiso);
		if (BigDecimalUtils.nonZero(stockTeoricoFinal)) {
			sb.append("\nStock Teórico: ").append(stockTeorico.intValue());
			sb.append(" - Compromiso: ").append(compromiso.intValue());
			sb.append(" = Stock Teórico Final: ").append(stockTeoricoFinal.intValue());
		}

		BigDecimal aPedir = BigDecimal.ZERO;

		// Same zero-lot substitution as in the calculation, so both methods use identical
		// thresholds.
		lote = BigDecimalUtils.nonZero(lote) ? lote : BigDecimal.ONE;

		BigDecimal maximoMasLote = unidadesMaxima.add(lote).subtract(BigDecimal.ONE);

		if (BigDecimalUtils.lowerThan(stockTeoricoFinal, unidadesMinima)) {
			sb.append("\nStock Teórico Final: ").append(stockTeoricoFinal.intValue());
			sb.append(" < Unidades Mínima: ").append(unidadesMinima.intValue()).append(" ->");
			aPedir = unidadesMaxima.subtract(stockTeoricoFinal);
			sb.append("\n  Unidades Máxima: ").append(unidadesMaxima.intValue());
			sb.append(" - Stock Teórico Final: ").append(stockTeoricoFinal.intValue());
			sb.append(" = A Pedir: ").append(aPedir.intValue());
			// The helper receives sb, and its return value becomes the quantity reported at the
			// end.
			aPedir = considerarLoteDescripcion(lote, sb, aPedir);
		} else if (BigDecimalUtils.lowerThan(maximoMasLote, stockTeoricoFinal)) {
			aPedir = unidadesMaxima.add(lote).subtract(stockTeoricoFinal).subtract(BigDecimal.ONE);
			sb.append("\n  Unidades Máxima: ").append(unidadesMaxima.intValue());
			sb.append(" - Stock Teórico Final: ").append(stockTeoricoFinal.intValue());
			sb.append(" = A Pedir: ").append(aPedir.intValue());
		} else {
			// Between the two thresholds nothing is ordered.
			sb.append("\nStock Teórico Final: ").append(stockTeoricoFinal.intValue());
			sb.append(" >= Unidades Mínima: ").append(unidadesMinima.intValue()).append(" ->");
			sb.append("\n  A Pedir = 0");
		}

		// The final line always reports the quantity, truncated to an integer.
		sb.append("\nCANTIDAD SUGERIDA = ").append(aPedir.intValue());

		return sb.toString();
	}

	@Override
	public Long getId() {
		return ID.getId();
	}

}
